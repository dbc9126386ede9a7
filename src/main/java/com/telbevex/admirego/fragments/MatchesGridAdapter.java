/*
 * Feeds a grid with MatchMaterial entries, each cell showing the material name and its match
 * percentage, and draws the selected cell with a solid background and swapped colours. Callers
 * append entries with addMatchMaterial and move the highlight with setSelectedPosition, which
 * redraws the grid. getView reuses recycled cells through a ViewHolder stored in each cell's tag.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.MatchMaterial;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

public class MatchesGridAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The 5 is only an initial capacity; the list grows past five entries as needed.
     */
    private ArrayList<MatchMaterial> matchMaterials = new ArrayList<MatchMaterial>(5);
    /**
     * Starts at 0, so the first cell is highlighted until another position is set; the value is
     * not checked against the list size.
     */
    private int selectedPosition = 0;

    public MatchesGridAdapter(Context context){
        mContext = context;
        matchMaterials.clear();
    }

    @Override
    public int getCount() {
        return matchMaterials.size();
    }

    public void setSelectedPosition(int pos){
        selectedPosition = pos;
        notifyDataSetChanged();
    }
    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public Object getItem(int position) {
        return matchMaterials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        // A new cell is inflated and its child views are looked up once; a recycled cell gets them
        // back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_measurement_match_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvMatchName = convertView.findViewById(R.id.grid_match_name);
            viewHolder.tvMatchPercentage = convertView.findViewById(R.id.grid_match_percent);
            viewHolder.ivMatchIcon = convertView.findViewById(R.id.grid_match_image);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MatchMaterial material;
        material = matchMaterials.get(position);

        viewHolder.tvMatchName.setText(material.getMaterialName());
        // Example: 87.26 is shown as "87.3%", rounded to one decimal, and the decimal separator
        // follows the device locale.
        viewHolder.tvMatchPercentage.setText(String.format(Locale.getDefault(),"%.1f%%", material.getMatchPercent() ));

        // Both branches set the background and all three colours because a recycled cell still
        // carries the styling of the cell it last showed.
        if(selectedPosition == position) {

            convertView.setBackground(convertView.getResources().getDrawable(R.drawable.sensor_data_bg_solid));

            viewHolder.tvMatchName.setTextColor(convertView.getResources().getColor(R.color.SensorGridBg));
            viewHolder.tvMatchPercentage.setTextColor(convertView.getResources().getColor(R.color.SensorGridBg));
            viewHolder.ivMatchIcon.setBorderColor(convertView.getResources().getColor(R.color.SensorGridBg));
        }
        else{
            convertView.setBackground(convertView.getResources().getDrawable(R.drawable.sensor_data_bg_stroke));

            viewHolder.tvMatchName.setTextColor(convertView.getResources().getColor(R.color.SensorGridSelected));
            viewHolder.tvMatchPercentage.setTextColor(convertView.getResources().getColor(R.color.SensorGridSelected));
            viewHolder.ivMatchIcon.setBorderColor(convertView.getResources().getColor(R.color.SensorGridSelected));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvMatchName;
        TextView tvMatchPercentage;
        CircleImageView ivMatchIcon;
    }

    public void addMatchMaterial(MatchMaterial matchMaterial){
        // No change notification is sent here, so the grid shows new entries only after the next
        // notifyDataSetChanged, such as the one in setSelectedPosition.
        matchMaterials.add(matchMaterial);
    }
}
