/*
 * Lists stored measurements from the MeasurementHistoryDB singleton in a RecyclerView, one row per
 * measurement with its top match name, percentage and time. Rows are read from the store on every
 * bind. Tapping a row hands that measurement to the host through IControlCallback and asks it to
 * show the graph.
 */
package com.telbevex.admirego.fragments;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.MeasurementHistoryDB;
import com.telbevex.admirego.data.MeasurementMatchData;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MeasurementsListAdapter extends RecyclerView.Adapter<MeasurementsListAdapter.ViewHolder>{
    public static final String TAG = "MeasurementsAdapter";

    /**
     * Shared singleton store; the adapter reads every row from it and keeps no list of its own.
     */
    MeasurementHistoryDB historyDB;
    private IControlCallback mControlCallback;

    public MeasurementsListAdapter(IControlCallback contCallback) {
        mControlCallback = contCallback;
        this.historyDB = MeasurementHistoryDB.getInstance();
    }

    public void addNewMeasurement(MeasurementMatchData newItem){
        historyDB.addMeasurement(newItem);
        // The new row is reported at position 0, so addMeasurement must place the item first for
        // getMeasurement(0) to return it and for the rows to match the store.
        notifyItemInserted(0);
    }

    @Override
    public MeasurementsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_measurement_list_item, parent, false);
        MeasurementsListAdapter.ViewHolder vh = new MeasurementsListAdapter.ViewHolder(view,
                new MeasurementsListAdapter.ViewHolder.IMeasurementsItemClickListener() {
                    @Override
                    public void onMeasurementItemClick(View view, int pos) {
                        // pos is the adapter position from ViewHolder.onClick, which equals the
                        // store index because rows are bound by position.
                        Log.d(TAG, String.format("Clicked on %d", pos));

                        // The measurement must be set on the host before showMeasurementGraph,
                        // since MeasurementGraphFragment reads it back with
                        // getMeasurementMatchData when it builds its view.
                        mControlCallback.setMeasurementMatchData(historyDB.getMeasurement(pos));
                        mControlCallback.showMeasurementGraph();

                    }
                }
        );
        return vh;
    }

    @Override
    public void onBindViewHolder(MeasurementsListAdapter.ViewHolder holder, int position) {
        MeasurementMatchData item = historyDB.getMeasurement(position);
        // With no matches, the row shows a fixed name and "--" and the top-match getters are not
        // called.
        if(item.getMatchMaterialsCount() > 0){
            holder.mItemName.setText(item.getTopMatchName());
            // One decimal in the device locale, e.g. 92.46 shows as 92.5, or as 92,5 under a
            // German locale.
            holder.mItemPercent.setText(String.format(Locale.getDefault(),"%.1f",item.getTopMatchPercent()));
            // Time of day only, on a 24-hour clock, e.g. 14:05:09; the date is not shown.
            holder.mTimeStamp.setText(new SimpleDateFormat("HH:mm:ss").format(item.getTimeStamp()));
        }else {
            holder.mItemName.setText("UnKnown Material");
            holder.mItemPercent.setText("--");
            holder.mTimeStamp.setText(new SimpleDateFormat("HH:mm:ss").format(item.getTimeStamp()));
        }
    }

    @Override
    public int getItemCount() {
        return historyDB.getCount();
    }


    public static class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        /**
         * Lets the holder report taps to the adapter without knowing about the store or the host.
         */
        public interface IMeasurementsItemClickListener {
            void onMeasurementItemClick(View view ,int pos);
        }
        IMeasurementsItemClickListener mListener;
        TextView mItemName;
        TextView mItemPercent;
        TextView mTimeStamp;
        ImageView mImage;


        public ViewHolder(View itemView,IMeasurementsItemClickListener listener) {
            super(itemView);
            mItemName = (TextView) itemView.findViewById(R.id.product_match_item);
            mItemPercent = (TextView) itemView.findViewById(R.id.product_match_percent);
            mImage = (ImageView) itemView.findViewById(R.id.product_image);
            mTimeStamp = (TextView)itemView.findViewById(R.id.product_match_timestamp);
            itemView.setOnClickListener(this);
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out; such a tap is ignored.
            if(mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                mListener.onMeasurementItemClick(view, getAdapterPosition());
            }
        }
    }


}
