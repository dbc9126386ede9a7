/*
 * Fills a RecyclerView from an in-memory list of names, each row showing three consecutive names
 * and three fixed percentages. The constructor seeds nine names and addMeasurementItem puts new
 * names at the top. Tapping any row asks the host to show the measurement graph without passing it
 * any data.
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

import java.util.ArrayList;
import java.util.Arrays;

public class MeasurementsListAdapter2 extends RecyclerView.Adapter<MeasurementsListAdapter2.ViewHolder>{
    public static final String TAG = "MeasurementsAdapter";

    /**
     * Source of row order; index 0 is the top row.
     */
    ArrayList<String> items;
    private IControlCallback mControlCallback;

    public MeasurementsListAdapter2(IControlCallback contCallback) {
        items = new ArrayList<>();
        mControlCallback = contCallback;
        items.addAll(Arrays.asList("MilkPowder","CornFlour","Paracetamol", "Wheat","Cotton","Wool", "Silk","soap","multiVitamin"));
    }

    public void addMeasurementItem(String text){
        // Inserting at 0 shifts every existing row down by one, which notifyItemInserted(0)
        // reports to the list.
        this.items.add(0,text);
        notifyItemInserted(0);
    }

    @Override
    public MeasurementsListAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_measurement_list_item2, parent, false);
        MeasurementsListAdapter2.ViewHolder vh = new MeasurementsListAdapter2.ViewHolder(view,
                new MeasurementsListAdapter2.ViewHolder.IMeasurementsItemClickListener() {
                    @Override
                    public void onMeasurementItemClick(View view, int pos) {
                        Log.d(TAG, String.format("Clicked on %d", pos));
                        // pos is only logged; the same graph request is made for every row.
                        mControlCallback.showMeasurementGraph();
                    }
                }
        );
        return vh;
    }

    @Override
    public void onBindViewHolder(MeasurementsListAdapter2.ViewHolder holder, int position) {
        holder.mItemName1.setText(items.get(position));
        // The second and third names wrap around with modulo: with the nine seeded names, position
        // 8 shows items 8, 0 and 1. With a single item, all three labels show the same name.
        holder.mItemName2.setText(items.get((position+1)%items.size()));
        holder.mItemName3.setText(items.get((position+2)%items.size()));

        // Every row gets the same three percentage texts, whatever names it shows.
        holder.mItemPercent1.setText("95.3%");
        holder.mItemPercent2.setText("89.5%");
        holder.mItemPercent3.setText("76.1%");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        public interface IMeasurementsItemClickListener {
            void onMeasurementItemClick(View view ,int pos);
        }
        IMeasurementsItemClickListener mListener;
        TextView mItemName1;
        TextView mItemName2;
        TextView mItemName3;

        TextView mItemPercent1;
        TextView mItemPercent2;
        TextView mItemPercent3;

        ImageView mImage;


        public ViewHolder(View itemView,IMeasurementsItemClickListener listener) {
            super(itemView);
            mItemName1 = (TextView) itemView.findViewById(R.id.product_match_item1);
            mItemName2 = (TextView) itemView.findViewById(R.id.product_match_item2);
            mItemName3 = (TextView) itemView.findViewById(R.id.product_match_item3);
            mItemPercent1 = (TextView) itemView.findViewById(R.id.product_match_percent1);
            mItemPercent2 = (TextView) itemView.findViewById(R.id.product_match_percent2);
            mItemPercent3 = (TextView)itemView.findViewById(R.id.product_match_percent3);
            mImage = (ImageView) itemView.findViewById(R.id.product_image);
            itemView.setOnClickListener(this);
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            // Forwards the tap with the row's current adapter position.
            if(mListener != null){
                mListener.onMeasurementItemClick(view, getAdapterPosition());
            }
        }
    }

}
