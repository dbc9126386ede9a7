/*
 * Shows a finished measurement as a line chart against a reference material picked from a grid of
 * matches. onCreateView takes the MeasurementMatchData from the host, fills the grid with its
 * matched materials, creates the two chart data sets, plots the measured values, then plots the
 * first match's reference curve. Tapping a grid cell selects it and replaces the reference curve
 * and material name with that material's stored data from MaterialsReader. A shared preference
 * decides whether both curves are normalized before plotting.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.MatchMaterial;
import com.telbevex.admirego.data.MatchingAlgorithm;
import com.telbevex.admirego.data.MaterialsReader;
import com.telbevex.admirego.data.MeasurementMatchData;
import com.telbevex.admirego.views.LineChartView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class MeasurementGraphFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    public static final String FRAGMENT_TAG = "Measurement Graph Fragment";

    /**
     * Set in onAttach, which runs before onCreateView, so it is available when the measurement is
     * read.
     */
    private IControlCallback mControlCallback;

    @BindView(R.id.measurement_chart) LineChartView measurementChart;
    @BindView(R.id.measurement_material_name) TextView mtvMaterialName;
    @BindView(R.id.measurement_match_grid) GridView mMatchesGridView;

    /**
     * materialData is the measurement on screen; measurementDataSet and dbMaterialDataSet are the
     * measured and the selected reference curves on measurementChart.
     */
    MeasurementMatchData materialData;
    LineDataSet measurementDataSet, dbMaterialDataSet;
    MatchesGridAdapter matchesGridAdapter;

    public MeasurementGraphFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeasurementGraphFragment.
     */
    public static MeasurementGraphFragment newInstance(String param1, String param2) {
        MeasurementGraphFragment fragment = new MeasurementGraphFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_measurement_graph, container, false);

        // Fills the @BindView fields from view; every view access below depends on it.
        ButterKnife.bind(this, view);

        // Grid View
        matchesGridAdapter = new MatchesGridAdapter(getContext());
        mMatchesGridView.setAdapter(matchesGridAdapter);
        // A tap selects the cell and swaps only the reference curve; the measured curve is left as
        // is.
        mMatchesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                matchesGridAdapter.setSelectedPosition(position);
                updateDatabaseMaterialToChart(position);
            }
        });

        // Reads back the measurement the host was given, for example by MeasurementsListAdapter
        // just before it asks for the graph.
        materialData = mControlCallback.getMeasurementMatchData();

        // Updating the grid values
        if(materialData.getMatchMaterialsCount() > 0)
        {
            // Matches are added in index order, so grid position i shows match i and
            // updateDatabaseMaterialToChart(i) plots that match.
            for(int i = 0 ; i < materialData.getMatchMaterialsCount(); ++i){
                MatchMaterial item = materialData.getMatchMaterial(i);
                matchesGridAdapter.addMatchMaterial(item);
            }
        }

        // Initializing DataSet
        createDataSets();

        // update measurement data
        updateDataSet(measurementDataSet, materialData.getMeasuredData());

        // update reference material data
        updateDatabaseMaterialToChart(0);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement IControlCallback fails here with a RuntimeException.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }


    private void createDataSets()
    {
        // Both sets must exist before onCreateView calls updateDataSet and
        // updateDatabaseMaterialToChart.
        measurementDataSet   = createMeasurementDataSet("newData");
        dbMaterialDataSet = createDatabaseDataSet("ReferenceData");

    }

    private LineDataSet createMeasurementDataSet(String setName) {
        LineDataSet dataSet = measurementChart.addDataset(setName);
        int color = getResources().getColor(R.color.amsPrimaryBlue);
        // Keeps the RGB bits and forces the alpha byte to 0xF0 (240 of 255), e.g. 0xFF123456
        // becomes 0xF0123456, so the line is slightly translucent.
        color &= 0x00FFFFFF;
        color |= 0xF0000000;
        dataSet.setColor(color);
        return dataSet;
    }

    private LineDataSet createDatabaseDataSet(String setName) {
        LineDataSet dataSet = measurementChart.addDataset(setName);
        // Same alpha replacement as the measured curve, applied to the AmsDarkGray color.
        int color = getResources().getColor(R.color.AmsDarkGray);
        color &= 0x00FFFFFF;
        color |= 0xF0000000;
        dataSet.setColor(color);

        int[] mColorPalette = getResources().getIntArray(R.array.reference_material_colorPalette);

        // Setting fill in reference data
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mColorPalette);
        // 96 of 255, about 38 percent opacity, keeps the measured line visible over the filled
        // reference area.
        gradient.setAlpha(96);
        dataSet.setFillDrawable(gradient);
        dataSet.setDrawFilled(true);

        return dataSet;
    }

    private void updateDataSet(LineDataSet dataSet, List<Float> fData){

        // Old entries are removed first, so a second call replaces the curve instead of appending
        // to it.
        dataSet.clear();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Normalization is on unless the preference was switched off; since both curves pass
        // through here, they are always scaled the same way.
        boolean bNormalizedData = preferences.getBoolean("pref_y_axis_normalized", true);

        if(bNormalizedData){
            fData = MatchingAlgorithm.normalize(fData);
        }

        int dataIndex = 0;
        // X values start at 1350 and rise by one per sample: a list of 4 values is plotted at x =
        // 1350, 1351, 1352 and 1353.
        float startWavelength = 1350.0f;
        for( float value : fData) {
            dataSet.addEntry(new Entry(startWavelength + dataIndex, value));
            dataIndex++;
        }

        measurementChart.notifyDataSetChanged();

    }

    private void updateDatabaseMaterialToChart(int index){
        // Three outcomes: an empty grid hides the reference curve and shows "Unknown Material"; a
        // match with no stored data hides it and says so; otherwise the curve and name are shown.
        // A non-empty grid needs index to be a valid position.
        if(matchesGridAdapter.getCount() > 0) {
            // Material Name
            String strMaterialName =  (((MatchMaterial)matchesGridAdapter.getItem(index)).getMaterialName());

            // Material Values
            ArrayList<Float> inputData = MaterialsReader.getInstance().getMaterialData(strMaterialName);

            if(inputData.size() > 0){
                // set data to Graph
                updateDataSet(dbMaterialDataSet, inputData);
                dbMaterialDataSet.setVisible(true);

                // Setting Material Name
                mtvMaterialName.setText(strMaterialName);

            } else {
                dbMaterialDataSet.setVisible(false);
                mtvMaterialName.setText("Material Data Not Available");
            }
        }else {
            dbMaterialDataSet.setVisible(false);
            mtvMaterialName.setText("Unknown Material");
        }
        // The redraw runs in every case, so visibility changes show even when no data was
        // replaced.
        measurementChart.notifyDataSetChanged();
    }

}
