package com.telbevex.admirego.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.MatchMaterial;
import com.telbevex.admirego.data.MatchingAlgorithm;
import com.telbevex.admirego.data.MatchingDistanceAlgorithm;
import com.telbevex.admirego.data.MaterialsReader;
import com.telbevex.admirego.data.MeasurementMatchData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Shows measurements in a list and classifies them against the material database
 * in a background task.
 */

public class ClassifyFragment extends MeasurementFragment {

    //Fragment TAG for FragmentManager
    public static final String FRAGMENT_TAG = "Measurement Screen";

    //Permision Callback
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE_MEASUREMENT_FRAGMENT = 4;

    //Callback to Activity
    IControlCallback mControlCallback;

    //Recycle Viewer for measurements and classification list
    private RecyclerView rvMeasurementList;

    //LayoutManager for linear layout of recycle viewer items
    private RecyclerView.LayoutManager mrvLayoutManager;

    //Adaptar for recycle viewer
    private MeasurementsListAdapter mrvAdapter;

    //measurement count
    int mCounter = 0;

    //saved Matching Percentage threshold
    float matchPercentThreshold = 80.0f;

    // indicate are storage permissions available
    boolean storagePermissions = false;

    //number of Matches to show in  Recycle Viewer
    private static final int LimitMatchesSize = 4;


    public ClassifyFragment() {
        // Required empty public constructor
    }

    /**
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClassifyFragment.
     */
    public static ClassifyFragment newInstance(String param1, String param2) {
        ClassifyFragment fragment = new ClassifyFragment();
        Bundle args = new Bundle();
        args.putString("param2", param2);
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_classify, container, false);
        //Bind views
        ButterKnife.bind(this, v);

        //Create recycle viewer
        rvMeasurementList = (RecyclerView) v.findViewById(R.id.measurements_list);
        //Layout manager
        mrvLayoutManager = new LinearLayoutManager(getActivity());
        //linear layout mode
        rvMeasurementList.setLayoutManager(mrvLayoutManager);
        //Adapter for Recycle view. List of measurement
        mrvAdapter = new MeasurementsListAdapter(mControlCallback);
        //save the adapter to recycle viewer
        rvMeasurementList.setAdapter(mrvAdapter);
        //reset counter
        mCounter = 0;

        // The counter is reset every time the view is recreated, not only when the fragment is
        // first created.
        return v;
    }

    //called from MeasurementFragment when measurement sensor data are available
    @Override
    public void OnSuccess(List<Float> data) {
        // The superclass handles the data first, then the measurement is added to the list.
        super.OnSuccess(data);

        //add result to recycle viewer
        addNewMeasurement(data);
    }

    /**
     * check storage permissions and add measurement data to adapter or show message if permissions are not available
     *
     * @param data measured data
     */
    private void addNewMeasurement(List<Float> data) {

        //check are permissions allow to save data to external storage
        if (storagePermissions) {

            // Each measurement is stamped with the current time and the threshold last read in
            // onResume.
            MeasurementMatchData matchData = new MeasurementMatchData();
            matchData.addMeasuredData(data, Calendar.getInstance().getTime());
            matchData.setThreshold(matchPercentThreshold);
            //start background task to find match from list of materials
            if (MaterialsReader.getInstance().getListOfMaterials() != null) {
                new FindMatchingMaterials().execute(matchData);
            } else {
                //add measurement without matches to recycle viewer
                mrvAdapter.addNewMeasurement(matchData);
                //smooth scroll to top
                rvMeasurementList.smoothScrollToPosition(0);
                //show warning about missing database
                Toast.makeText(getContext(), "No Database List Available", Toast.LENGTH_SHORT).show();
            }
        } else {
            //No permission to  read database

            Toast.makeText(getContext(), "Enable Storage Permissions from Android Settings", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * background task for calculation material matching percentages
     * to list of material from database
     */
    private class FindMatchingMaterials extends AsyncTask<MeasurementMatchData, Integer, MeasurementMatchData> {

        /**
         * Runs off the UI thread. Only the first parameter is used.
         */
        @Override
        protected MeasurementMatchData doInBackground(MeasurementMatchData... params) {

            //measurement UI item
            MeasurementMatchData measData = params[0];

            //object for matching algorithm
            MatchingAlgorithm calcs = new MatchingDistanceAlgorithm();

            //variable for sorted list of matched materials
            ArrayList<MatchMaterial> rankedMatches = new ArrayList<>(10);
            //reading database
            MaterialsReader materialsReader = MaterialsReader.getInstance();

            //loop all material names from database
            ArrayList<String> listMaterials = materialsReader.getListOfMaterials();
            int materialSize = listMaterials.size();
            if (materialSize > 0) {
                for (int i = 0; i < materialSize; i++) {
                    //get material name
                    String matName = listMaterials.get(i);
                    //get material data
                    ArrayList<Float> DBData = materialsReader.getMaterialData(matName);
                    //Returns matching percentage
                    Float matchValue = calcs.CalculateMatchingPercent(measData.getMeasuredData(),
                            DBData).matchPercentage;
                    //if matched percentage much than threshold, than add it to rank list
                    if (matchValue >= (measData.getThreshold())) {
                        rankedMatches.add(new MatchMaterial(matName, matchValue));
                    }
                    //background task progress display
                    int progress = (int) ((float) i / (materialSize + 1) * 100);
                    publishProgress(progress);
                    // After cancellation the loop stops. AsyncTask then calls onCancelled instead
                    // of onPostExecute, so the partial result never reaches the list.
                    if (this.isCancelled()) {
                        break;
                    }
                }
            }

            //sort rank list
            Collections.sort(rankedMatches);


            // Only the first LimitMatchesSize (4) sorted matches are attached; fewer if fewer
            // passed the threshold.
            int topRankCount = LimitMatchesSize;
            if (rankedMatches.size() < LimitMatchesSize) {
                topRankCount = rankedMatches.size();
            }
            //add top ranked matches to data object - measurement UI item
            for (int k = 0; k < topRankCount; k++) {
                MatchMaterial val = rankedMatches.get(k);
                measData.addMatchMaterial(val);
            }
            //set progress to 100% and return data to UI
            publishProgress(100);
            return measData;
        }

        /**
         * Runs on the UI thread. The list is scrolled to position 0 after the new result is added.
         */
        @Override
        protected void onPostExecute(MeasurementMatchData measData) {
            //send new data for addition to recycle viewer
            mrvAdapter.addNewMeasurement(measData);
            //smooth scroll to top
            rvMeasurementList.smoothScrollToPosition(0);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            //not used
        }

    }

    /**
     * check external storage permissions and request it if permissions are not available
     *
     * @return true if permissions are available
     */
    private boolean checkStoragePermissions() {


        // Only WRITE_EXTERNAL_STORAGE is checked. storagePermissions is refreshed only in
        // onResume, so a grant takes effect the next time onResume runs.
        if (ContextCompat.checkSelfPermission(this.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i(FRAGMENT_TAG, "request permission from onResume");
            // The cast requires the fragment's context to be an Activity.
            ActivityCompat.requestPermissions((Activity) this.getContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_EXTERNAL_STORAGE_MEASUREMENT_FRAGMENT);
            return false;

        } else {
            return true;
        }
    }

    /**
     * display message if storage permission is missing
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE_MEASUREMENT_FRAGMENT:
                // permissions and grantResults are parallel arrays. This handler only shows a
                // message; it does not update storagePermissions.
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(getContext(), "Please Allow Access to External storage to Log Data", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // To make sure Activity/Fragment is implementing Callback Interface
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            // Attaching to a host that does not implement IControlCallback fails immediately,
            // instead of failing at the first callback.
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        //get matching percent threshold from preference View
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The threshold is stored as a string. A value that does not parse as a float makes
        // Float.valueOf throw NumberFormatException.
        String matchPercentage = sharedPref.getString("pref_algorithm_acceptance_percent2", "80.0");
        matchPercentThreshold = Float.valueOf(matchPercentage);

        //check storage permissions
        storagePermissions = checkStoragePermissions();


    }
}
