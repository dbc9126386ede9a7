/*
 * Shows material names in a RecyclerView as one flat list. The filtered database materials come
 * first. Only when custom materials match, a "Custom Materials" header row follows them, then
 * those custom materials. The adapter keeps a full list and a displayed list for each group: the
 * displayed lists point at the full ones until DatabaseFilter publishes new lists, and
 * readDBFromExternalStorage points the material list back at the full list. getItemCount,
 * getItemViewType, onBindViewHolder and the click handler all map a row position onto the two
 * displayed lists with the same offset rule, so a change to one must be matched in the others.
 */
package com.telbevex.admirego.fragments;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.MaterialsReader;

import java.util.ArrayList;

public class DatabaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{
    public static final String TAG = "MeasurementsAdapter";
    /**
     * Every material name read from MaterialsReader, used as the source for filtering and as the
     * displayed list while no filter result is installed.
     */
    private ArrayList<String> mAllMaterials;
    /**
     * Materials currently shown at positions 0 to size-1; either the same object as mAllMaterials
     * or a list built by the filter.
     */
    private ArrayList<String> mFilteredMaterials;
    private ArrayList<String> mCustomMaterials;
    /**
     * Custom materials currently shown, starting one position after the header row.
     */
    private ArrayList<String> mFilteredCustomMaterials;
    private IControlCallback mControlCallback;

    private DatabaseFilter mFilter = new DatabaseFilter();
    MaterialsReader materialsDB;

    public DatabaseListAdapter(IControlCallback controlCallback){
        mControlCallback = controlCallback;

        materialsDB = MaterialsReader.getInstance();
        mAllMaterials = new ArrayList<>();
        // Because both names refer to one list, refilling mAllMaterials in
        // readDBFromExternalStorage changes what is displayed.
        mFilteredMaterials = mAllMaterials;

        mCustomMaterials = new ArrayList<>();
        mFilteredCustomMaterials = mCustomMaterials;

        readDBFromExternalStorage();
    }

    /**
     * Replaces the material list with the reader's current list; a null result leaves both the
     * list and the display as they are. On success any active filter result for materials is
     * dropped and every material is shown again, while the custom lists are not touched.
     */
    public void readDBFromExternalStorage(){
        ArrayList<String> materialNameList = materialsDB.getListOfMaterials();

        if(materialNameList != null) {

            mAllMaterials.clear();
            mAllMaterials.addAll(materialNameList);

            mFilteredMaterials = mAllMaterials;

            notifyDataSetChanged();
        }
    }

    public void addMaterialItem(String materialName){
        // Once a filter has been applied the displayed list is a separate object, so the new
        // item is added to it as well and reported at its last position.
        mAllMaterials.add(materialName);
        if (mFilteredMaterials != mAllMaterials) {
            mFilteredMaterials.add(materialName);
        }
        // The position is the end of the material group, so the header and any custom rows below
        // it shift down by one.
        notifyItemInserted(mFilteredMaterials.size()-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 comes from getItemViewType for the header row; every other type gets a clickable
        // material row.
        if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_database_list_section_item, parent, false);
            DatabaseSectionVH sectionVH = new DatabaseSectionVH(view);
            return sectionVH;
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_database_list_item, parent, false);

            DatabaseListItemVH measurementListItemVH = new DatabaseListItemVH(view, new DatabaseListItemVH.IDatabaseItemClickListener() {
                @Override
                public void onDatabaseItemClick(View view, int position) {
                    Log.d(TAG, String.format("Clicked on %d", position));
                    // custom materials follow the section header row
                    if (position < mFilteredMaterials.size()) {
                        mControlCallback.showDatabaseDetail(mFilteredMaterials.get(position));
                    } else {
                        // Example: with 3 materials shown, the header sits at position 3, and a
                        // tap at position 5 opens custom item 5-3-1 = 1.
                        mControlCallback.showDatabaseDetail(mFilteredCustomMaterials.get(position - mFilteredMaterials.size() - 1));
                    }
                }
            });
            return measurementListItemVH;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder.getItemViewType() == 1){
            DatabaseSectionVH sectionVH = (DatabaseSectionVH) holder;
            sectionVH.mSectionName.setText("Custom Materials");
        }else {

            DatabaseListItemVH mrholder = (DatabaseListItemVH) holder;
            if (position < mFilteredMaterials.size()) {
                mrholder.mItemName.setText(mFilteredMaterials.get(position));
            } else {
                mrholder.mItemName.setText(mFilteredCustomMaterials.get(position-mFilteredMaterials.size()-1));
            }
        }
    }
    @Override
    public int getItemCount(){
        // Example: 4 materials and 2 custom materials give 4+2+1 = 7 rows; with no custom matches
        // there are 4 rows and no header.
        int size =  mFilteredMaterials.size();

        // custom materials plus one section header row
        if(mFilteredCustomMaterials.size() > 0)
            size+=(mFilteredCustomMaterials.size()+1);

        return size;
    }

    @Override
    public Filter getFilter(){
        return mFilter;
    }

    /**
     * Carries both filtered lists together because FilterResults.values holds a single object.
     */
    public class MaterialsFilterResults{
        public ArrayList<String> filteredMaterials;
        public ArrayList<String> filteredCustomMaterials;
    }

    private class DatabaseFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String prefix = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            MaterialsFilterResults materialsResults = new MaterialsFilterResults();

            ArrayList<String> materials = mAllMaterials;

            final int count = materials.size();
            final ArrayList<String> nlist = new ArrayList<String>(count);

            for (int i = 0; i < count; i++){
                String filterableString = materials.get(i);
                if (filterableString.toLowerCase().startsWith(prefix)){
                    nlist.add(filterableString);
                }
            }

            materialsResults.filteredMaterials = nlist;

            ArrayList<String> custommaterials = mCustomMaterials;

            final int customcount = custommaterials.size();
            final ArrayList<String> nCustomlist = new ArrayList<String>(customcount);

            // "-c" prefix: filter custom materials by the text after the first space
            if(prefix.startsWith("-c")){
                // The material list has already been filtered with the whole query. Example: "-c
                // oak" filters custom materials by "oak", and "-c" alone gives an empty prefix
                // that keeps all custom materials.
                if(prefix.indexOf(" ") >= 0){
                    prefix = prefix.substring(prefix.indexOf(" ")+1);
                }else{
                    prefix = "";
                }
            }
            for (int i = 0; i < customcount; i++){
                String filterableString = custommaterials.get(i);
                if (filterableString.toLowerCase().startsWith(prefix)){
                    nCustomlist.add(filterableString);
                }
            }

            materialsResults.filteredCustomMaterials = nCustomlist;

            results.values = materialsResults;
            // The count is fixed at 1 whatever matched; publishResults reads only values.
            results.count = 1;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Installs the new lists on the UI thread and redraws everything, since rows may have
            // been both added and removed.
            MaterialsFilterResults materialsResults = (MaterialsFilterResults)results.values;
            mFilteredMaterials = materialsResults.filteredMaterials;
            mFilteredCustomMaterials = materialsResults.filteredCustomMaterials;
            notifyDataSetChanged();
        }
    }

    /**
     * View Holder class
     */
    public static class DatabaseListItemVH extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mItemName;
        public ImageView mImage;

        IDatabaseItemClickListener mListener;

        public DatabaseListItemVH(View v, IDatabaseItemClickListener listener){
            super(v);
            mItemName = v.findViewById(R.id.product_name);
            mImage = v.findViewById(R.id.product_image);

            v.setOnClickListener(this);
            mListener = listener;
        }

        @Override
        public void onClick(View view){
            // NO_POSITION means the row is not currently bound to an adapter position, so the tap
            // is ignored.
            if(mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                mListener.onDatabaseItemClick(view, getAdapterPosition());
        }

        public interface IDatabaseItemClickListener{
            void onDatabaseItemClick(View view, int position);
        }
    }

    /**
     * View Holder class for the section header item
     */
    public static class DatabaseSectionVH extends RecyclerView.ViewHolder{

        public TextView mSectionName;

        public DatabaseSectionVH(View v){
            super(v);
            mSectionName = v.findViewById(R.id.database_list_section_name);
        }
    }

    @Override
    public int getItemViewType(int position){
        // The row right after the last material is the header; every other row uses the default
        // type 0 from the superclass.
        if(position == mFilteredMaterials.size()){
            return 1;
        }
        else
            return super.getItemViewType(position);
    }
}
