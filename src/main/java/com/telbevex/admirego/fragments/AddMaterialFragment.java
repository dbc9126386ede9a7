/*
 * Lets the user take a measurement, see it on a chart and save it as a new named material. Results
 * come in through OnSuccess from MeasurementFragment: they are kept in newMeasurementData, drawn
 * into one reused dataset, and they enable the save button. onSave asks for a name; a non-empty
 * name not yet in MaterialsReader's list is saved, and the button is disabled until the next
 * measurement. The host must implement IControlCallback, which onAttach checks.
 */
package com.telbevex.admirego.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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

import java.util.List;

public class AddMaterialFragment extends MeasurementFragment {

    public final static String FRAGMENT_TAG = "Add Material Fragment";
    private IControlCallback mControlCallback;

    @BindView(R.id.add_material_chart)
    LineChartView mLineChart;

    @BindView(R.id.add_material_save)
    Button buttonSave;

    /**
     * newMeasurementData is the last measurement received and is what the save dialog stores;
     * mDBMaterialDataset is the chart line, made on first use.
     */
    List<Float> newMeasurementData;    LineDataSet mDBMaterialDataset;

    public AddMaterialFragment() {
        // Required empty public constructor
    }

    public static AddMaterialFragment newInstance(String param1, String param2) {
        AddMaterialFragment fragment = new AddMaterialFragment();
        Bundle args = new Bundle();
        args.putString("param2", param2);
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_material, container, false);
        ButterKnife.bind(this, rootView);
        // A new view has a new chart, so the next measurement makes its dataset again.
        mDBMaterialDataset = null;
        // Save starts disabled because this view has no measurement yet.
        onUpdateStateChanged(false);

        return rootView;
    }

    @OnClick(R.id.add_material_save)
    public void onSave() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add Material");

// Set up the input
        final EditText input = new EditText(getContext());
// Specify the type of input expected: text with each word capitalized
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setHint("Material Name");
        input.setSingleLine();
        // The margins are FrameLayout parameters, so the input is wrapped in a FrameLayout for
        // them to take effect inside the dialog.
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        input.setLayoutParams(params);
        container.addView(input);
        builder.setView(container);

// Set up the buttons
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String materialName = input.getText().toString();
                // Only an empty string is rejected; a name made only of spaces passes.
                if(materialName.equals("") || materialName.length() <= 0) {
                    Toast.makeText(getContext(), "Please Enter Material Name", Toast.LENGTH_SHORT).show();
                } else {
                    // Dialog buttons close the dialog, so after the empty-name toast the user must
                    // press save again to retry.
                    onSaveDatatoDatabase(materialName);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void onUpdateStateChanged(boolean isReflectanceAvailable) {
        buttonSave.setEnabled(isReflectanceAvailable);
    }

    /**
     * If the name is already in the list, nothing is saved and the button stays enabled so another
     * name can be tried.
     */
    private void onSaveDatatoDatabase(String materialName) {
        MaterialsReader materialsReader = MaterialsReader.getInstance();
        if(!materialsReader.getListOfMaterials().contains(materialName)) {
            materialsReader.saveMaterialData(materialName, this.newMeasurementData);
            // Disabling here stops the same measurement from being saved again under a second name
            // until a new one arrives.
            onUpdateStateChanged(false);
            Toast.makeText(getContext(), "Data Saved to database", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Choose different name to save to custom database", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mControlCallback.setActionbarTitle("Add New Material");
    }

    /**
     * Sample i is drawn at x = 1350 + i, so three values appear at 1350, 1351 and 1352. The color
     * keeps the RGB of amsPrimaryBlue and sets alpha to 0xf0.
     */
    private void updateDataset(List<Float> data) {
        if(this.mDBMaterialDataset == null) {
            this.mDBMaterialDataset = mLineChart.addDataset("newData");
            int color = 0xf0000000 | (getResources().getColor(R.color.amsPrimaryBlue) & 0x00ffffff);
            this.mDBMaterialDataset.setColor(color);
        }
        // The dataset is created once per view and reused, so clearing it keeps old
        // measurements from piling up on the chart.
        mDBMaterialDataset.clear();
        // The preference defaults to true. The normalized list replaces only the local variable;
        // newMeasurementData still refers to the list OnSuccess received.
        boolean isYNormalized = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_y_axis_normalized", true);
        if(isYNormalized)
            data = MatchingAlgorithm.normalize(data);
        int len = data.size();
        for(int i=0;i<len;i++) {
            int xAxis = i+1350;
            Entry e = new Entry(xAxis, data.get(i));
            mDBMaterialDataset.addEntry(e);
        }
        mLineChart.notifyDataSetChanged();
    }
    /**
     * The data is stored before plotting and enabling save, so the dialog always writes the
     * measurement now on the chart.
     */
    @Override
    public void OnSuccess(List<Float> data) {
        super.OnSuccess(data);
        this.newMeasurementData = data;
        updateDataset(data);
        onUpdateStateChanged(true);
    }
}
