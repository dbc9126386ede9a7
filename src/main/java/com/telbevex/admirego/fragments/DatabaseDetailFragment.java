package com.telbevex.admirego.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.MatchingAlgorithm;
import com.telbevex.admirego.data.MaterialsReader;
import com.telbevex.admirego.views.LineChartView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a single material from the database and allows renaming or deleting it.
 */
public class DatabaseDetailFragment extends Fragment  {


    //Fragment Tag for Fragment Manager
    public static final String FRAGMENT_TAG = "Database Detail Fragment";

    // Bundle - storing current Material name
    private static final String ARG_MATERIAL_NAME = "param1";

    //current Material name
    private String mMaterialName;

    //boolen checking is current object in default Material database
    boolean isDefaultDatabaseItem = false;

    /** Activit Callback object */
    private IControlCallback mControlCallback;

    /** UI Chart displaing data in Database  */
    @BindView(R.id.database_edit_chart)
    LineChartView mLineChartView;

    /** UI Edit name of current item  */
    @BindView(R.id.database_edit_name)
    EditText editName;

    /** UI  button for saving current item name */
    @BindView(R.id.database_edit_save)
    Button  buttonSave;

    /** UI  button for deleting current item */
    @BindView(R.id.database_edit_delete)
    Button  buttonDelete;


    /** data set  for current joined with name label */
    LineDataSet mDBMaterialDataset;



    public DatabaseDetailFragment() {
        // Required empty public constructor
    }

    /**
     * @param MaterialLabel Parameter 1.
     * @return A new instance of fragment DatabaseDetailFragment.
     */
    public static DatabaseDetailFragment newInstance(String MaterialLabel) {
        // The material name is stored under the key "param1" (ARG_MATERIAL_NAME).
        DatabaseDetailFragment fragment = new DatabaseDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATERIAL_NAME, MaterialLabel);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMaterialName = getArguments().getString(ARG_MATERIAL_NAME);
        }
        // This is reset here and recomputed from the database in onCreateView.
        isDefaultDatabaseItem = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =   inflater.inflate(R.layout.fragment_database_detail, container, false);

        //Bind views
        ButterKnife.bind(this, v);
        //get database list reader
        MaterialsReader dbReader = MaterialsReader.getInstance();


        //set name for database item
        editName.setText(mMaterialName);
        //update instance variable if this item is read only - from default Database
        isDefaultDatabaseItem = dbReader.isExistsInDefaultDatabase(mMaterialName);
        //disable many UI features for default database items
        editName.setEnabled(!isDefaultDatabaseItem);
        buttonSave.setEnabled(!isDefaultDatabaseItem);
        buttonDelete.setEnabled(!isDefaultDatabaseItem);


        //create data
        ArrayList<Float> mData = dbReader.getMaterialData(mMaterialName);
        //add data in to chart
        createDataSet(mMaterialName,mData);


        return v;
    }

    /**
     * checks that the context implements IControlCallback
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // To make sure Activity/Fragment is implementing Callback Interface
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;


        } else {


            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //change action Bar Title
        mControlCallback.setActionbarTitle(mMaterialName);


    }

    @Override
    public void onPause() {


        super.onPause();
    }



    /**
     *   Creates data set  for current measurements
     * @param name Material name
     * @param DBData data to show in chart
     */
    private void createDataSet(String name, List<Float>DBData) {


        //create additional line in chart view
        mDBMaterialDataset = mLineChartView.addDataset(name);

        //set color
        int color  = 0xf0000000 | getResources().getColor(R.color.amsPrimaryBlue) & 0xffffff;
        mDBMaterialDataset.setColor(color);

        SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean normalizedYAxis = sharedPref.getBoolean("pref_y_axis_normalized",true);

        // The normalized list replaces the local reference only; what normalize does to its input
        // is not decided here.
        if (normalizedYAxis) {
            DBData = MatchingAlgorithm.normalize(DBData);
        }

        //add entries in the dataset
        int size =  DBData.size();
        for (int i = 0; i < size; i++) {
            // The x value starts at 1350 and rises by 1 per point. Index 0 maps to 1350 and index
            // 300 to 1650.
            Entry entry = new Entry(1350+i,DBData.get(i));
            mDBMaterialDataset.addEntry(entry);
        }

        //notify adapter for view update
        mLineChartView.notifyDataSetChanged();
    }


    @OnClick(R.id.database_edit_save)
    public void onSave(){

        String newMaterialName = editName.getText().toString();
        if ((!newMaterialName.equals("")) && ( newMaterialName.length() > 0) ) {
            MaterialsReader dbReader =MaterialsReader.getInstance();
            //check  material with same name already exists
            ArrayList<String> databaseList = dbReader.getListOfMaterials();
            // Any existing name is rejected, including the current one. Saving an unchanged name
            // therefore shows "Choose different name".
            if (!databaseList.contains(newMaterialName)) {

                boolean isSuccess = dbReader.renameMaterial(mMaterialName,newMaterialName);
                //if save completed, update class variable, action bar and information for user
                if (isSuccess) {
                    // mMaterialName changes only after a successful rename, so the title and later
                    // lookups follow the stored name.
                    mMaterialName = newMaterialName;
                    mControlCallback.setActionbarTitle(mMaterialName);
                    Toast.makeText(getContext(), "Data Saved to database", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getContext(), "Error saving data to database", Toast.LENGTH_SHORT).show();
                }
            } else {
                //different name should be selected
                Toast.makeText(getContext(), "Choose different name to save to custom database", Toast.LENGTH_SHORT).show();
            }

        } else {
            //empty name and information for the user about the problem
            Toast.makeText(getContext(), "Please Enter Material Name", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     *  deleting data for the current material item
     * show confirmation dialog
     */
    @OnClick(R.id.database_edit_delete)
    public void onDelete(){
          // Delete uses mMaterialName, the material shown, not an unsaved edit in the name field.
          String materialName = mMaterialName;

        if (!(materialName.equals("")) && (materialName.length() > 0)) {

            //create alert dialog for the user confirmation
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("Do you really want to delete this material?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MaterialsReader dbReader = MaterialsReader.getInstance();

                            boolean isSuccess = (dbReader.deleteMaterial(materialName));
                                if (isSuccess) {
                                    Toast.makeText(getContext(), "Material was deleted", Toast.LENGTH_SHORT).show();
                                    // After a successful delete the fragment is popped, since its
                                    // material no longer exists.
                                    mControlCallback.popFragment();
                                } else {
                                    //deletion failed
                                    Toast.makeText(getContext(), "Material cannot be deleted", Toast.LENGTH_SHORT).show();
                                }


                        }}).create();
            dialog.show();
        } else {
            //no name for the item, report to the user
            Toast.makeText(getContext(), "No data To delete", Toast.LENGTH_SHORT).show();
        }
    }


}
