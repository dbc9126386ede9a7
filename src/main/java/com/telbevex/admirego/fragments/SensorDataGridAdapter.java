/*
 * Backs a grid of sensor readings with parallel arrays of names, values, short descriptions and
 * long descriptions, plus a per-cell display type. The number of cells comes from the name array,
 * so each other array must be at least that long. Callers change single cells through setItem,
 * setItemDescription and setDisplayType. They change the highlighted cell through
 * setSelectedPosition, the only method here that calls notifyDataSetChanged. getView reuses cell
 * views through ViewHolder, styles the selected cell differently and shows either the value text
 * or the icon.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.admirego.R;

public class SensorDataGridAdapter extends BaseAdapter {

    /**
     * The arrays are kept by reference, so setItem and setItemDescription write straight into the
     * caller's arrays.
     */
    private final String[] sensorName;
    private final String[] sensorValue;
    private final String[] sensorValueDescription;
    private final String[] sensorValueLongDescription;
    private final int [] dispType; // 0=Text String, 1 = Image
    private Context mContext;
    /**
     * Starts at 0, so the first cell is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition=0;

    public SensorDataGridAdapter( Context context, String[] sensorName, String [] sensorValueDescription, String[] sensorValue) {
        mContext = context;
        this.sensorName = sensorName;
        this.sensorValueDescription = sensorValueDescription;
        // The clone starts equal to the short descriptions but is a separate array, so a later
        // three-argument setItemDescription can give a cell a different long text without touching
        // the short one.
        this.sensorValueLongDescription = sensorValueDescription.clone();
        this.sensorValue = sensorValue;

        // dispType is sized from the description array, not the name array, while getView indexes
        // it up to getCount() - 1. With 4 names and 3 descriptions, drawing position 3 throws
        // ArrayIndexOutOfBoundsException.
        dispType = new int[sensorValueDescription.length];
        for(int i=0;i<dispType.length;i++){
            dispType[i]= 0;
        }
    }

    public SensorDataGridAdapter( Context context, String[] sensorName, String [] sensorValueDescription, String[] sensorValue, String [] sensorValueLongDescription) {
        mContext = context;
        this.sensorName = sensorName;
        this.sensorValueDescription = sensorValueDescription;
        // The long description array may be null here; both setItemDescription overloads check for
        // that before writing to it.
        this.sensorValueLongDescription = sensorValueLongDescription;
        this.sensorValue = sensorValue;

        dispType = new int[sensorValueDescription.length];
        for(int i=0;i<dispType.length;i++){
            dispType[i] = 0;
        }
    }

    @Override
    public int getCount() {
        return sensorName.length;
    }

    public void setDisplayType(int position, int type) {
        // Only 0 (text) and 1 (image) are stored; setDisplayType(2, 5) leaves cell 2 as it was.
        if(type == 0 || type==1) {
            dispType[position] = type;
        }
    }

    public void setItemDescription(int position, String desc) {
        // With a single text, the short and long descriptions of the cell are kept equal.
        sensorValueDescription[position] = desc;
        if(sensorValueLongDescription!=null){
            sensorValueLongDescription[position] = desc;
        }
    }

    public void setItemDescription(int position, String shortDesc, String longDesc) {
        sensorValueDescription[position] = shortDesc;
        if(sensorValueLongDescription!=null){
            sensorValueLongDescription[position] = longDesc;
        }
    }

    /**
     * No notify here, so the new value shows only after the adapter is notified, for example
     * through setSelectedPosition.
     */
    public void setItem(int position, String value) {
        sensorValue[position] = value;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void addItem(String name, String description, String value ) {
    }

    @Override
    public Object getItem(int position) {
        return sensorName[position];
    }

    @Override
    public long getItemId(int position) {
        // Cell ids are just positions, so an id is stable only while the arrays keep their order.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        ViewHolder holder;
        // A new view gets its child lookups cached in a ViewHolder tag; a recycled view reuses
        // that tag and skips the findViewById calls.
        if (convertView == null) {
            v = inflater.inflate(R.layout.layout_sensor_data_item, parent, false);

            holder = new ViewHolder();
            holder.tvSensorName = (TextView) v.findViewById(R.id.sensor_data_name);
            holder.tvSensorDataDesc = (TextView) v.findViewById(R.id.sensor_data_description);
            holder.tvSensorData = (TextView) v.findViewById(R.id.sensor_data_value);
            holder.layout = v.findViewById(R.id.sensor_data_item_layout);
            holder.ivSensorIcon = (ImageView)v.findViewById(R.id.sensor_data_icon);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background and all three text colours, so a recycled view never
        // keeps the highlight of the cell it showed before.
        if (selectedPosition == position) {
            v.setBackground(v.getResources().getDrawable(R.drawable.sensor_data_bg_solid));
            holder.tvSensorName.setTextColor(v.getResources().getColor(R.color.SensorGridBg));
            holder.tvSensorDataDesc.setTextColor(v.getResources().getColor(R.color.SensorGridBg));
            holder.tvSensorData.setTextColor(v.getResources().getColor(R.color.SensorGridBg));
        } else {
            v.setBackground(v.getResources().getDrawable(R.drawable.sensor_data_bg_stroke));
            holder.tvSensorName.setTextColor(v.getResources().getColor(R.color.SensorGridSelected));
            holder.tvSensorDataDesc.setTextColor(v.getResources().getColor(R.color.SensorGridSelected));
            holder.tvSensorData.setTextColor(v.getResources().getColor(R.color.SensorGridSelected));
        }

        holder.tvSensorName.setText(sensorName[position]);
        holder.tvSensorDataDesc.setText(sensorValueDescription[position]);

        // In image mode the value text is made INVISIBLE, which keeps its space, and the icon is
        // shown; getView does not set the icon's image, so it is whatever the layout provides.
        if(dispType[position]==0) {
            holder.tvSensorData.setVisibility(View.VISIBLE);
            holder.tvSensorData.setText(sensorValue[position]);
            holder.ivSensorIcon.setVisibility(View.GONE);
        }
        else {
            holder.tvSensorData.setVisibility(View.INVISIBLE);
            holder.ivSensorIcon.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Holds the child views of one cell so getView can restyle a reused view without looking them
     * up again.
     */
    static class ViewHolder {
        TextView tvSensorName;
        TextView tvSensorDataDesc;
        TextView tvSensorData;
        ImageView ivSensorIcon;
        View layout;
    }


}
