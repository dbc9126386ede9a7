/*
 * Shows a sensor guide: a pie chart with one equal slice per sensor, four checkable tabs that
 * choose a description category (package, electrical parameters, applications, features), and a
 * panel with the chosen sensor's image and a list of its text lines. onCreate loads the sensor
 * data and builds the slice set. onCreateView binds the views, wires the listeners and attaches
 * that data to the chart. Selecting a slice, tapping a tab, or finishing a drag rotation all lead
 * to updateSensorPieRotation, which spins the chart so the slice's center sits at the pointer
 * angle of the current category and then refreshes the panel through updateSensorDescription.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.SensorInfo;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AppGuideFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppGuideFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String FRAGMENT_TAG = "App Guide Fragment";

    private String mParam1;
    private String mParam2;

    /**
     * Views filled in by ButterKnife.bind in onCreateView; they are null until then, so any method
     * that touches them needs the view to exist.
     */
    @BindView(R.id.pie_chart)
    PieChart pieChart;

    /**
     * Category tabs; while a sensor is shown, updateSensorDescription leaves exactly one of them
     * checked, and onClick maps each to a description index.
     */
    @BindView(R.id.sensor_info_selection_features)
    CheckedTextView tvSelectionFeatures;
    @BindView(R.id.sensor_info_selection_applications)
    CheckedTextView tvSelectionApplications;
    @BindView(R.id.sensor_info_selection_package)
    CheckedTextView tvSelectionPackage;
    @BindView(R.id.sensor_info_selection_parameters)
    CheckedTextView tvSelectionParameters;

    /**
     * Info panel; updateSensorDescription switches it between the sensor image with its list and a
     * text prompt.
     */
    @BindView(R.id.sensor_info_selected_header)
    TextView tvSelectedHeader;
    @BindView(R.id.sensor_info_selected_name)
    TextView tvSelectedName;
    @BindView(R.id.sensor_info_selected_image)
    ImageView ivSelectedImage;
    @BindView(R.id.sensor_info_description_list)
    ListView sensorDescriptionListView;

    String[] descriptionArray;
    SensorDescriptionAdapter listAdapter;
    PieDataSet pieDataSet;
    /**
     * Host activity, set in onAttach; onResume calls it without a null check.
     */
    IControlCallback mControlCallback;

    /**
     * Current description category: 0 package, 1 electrical parameters, 2 applications, 3
     * features. It is also the index into pointerAngles.
     */
    int mSelectedDescriptionIndex = 3;
    /**
     * Screen angle, in chart degrees, where a slice's center is parked for each category index;
     * for example, features (3) parks it at 315.
     */
    float pointerAngles[] = {45, 135, 225, 315};

    /**
     * Sensors in slice order: a sensor's position here equals its pie entry index, which
     * Highlight.getX returns.
     */
    ArrayList<SensorInfo> sensorInfos = new ArrayList<>(5);


    public AppGuideFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AppGuideFragment.
     */
    public static AppGuideFragment newInstance(String param1, String param2) {
        AppGuideFragment fragment = new AppGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Must run before the loop below, which makes one entry per loaded sensor; it appends, so
        // the list grows if it runs more than once on the same instance.
        populateSensorInfoList();

        List<PieEntry> values = new ArrayList<>();
        for (SensorInfo sensorInfo : sensorInfos) {
            // Every slice has weight 1, so four sensors give four 90-degree slices.
            values.add(new PieEntry(1, sensorInfo.getSensorName()));
        }

        // Kept as a field so each onCreateView can wrap it in a new PieData; values are not drawn,
        // and a highlighted slice is pushed outward by the selection shift.
        pieDataSet = new PieDataSet(values, "Sensor Node");
        pieDataSet.setDrawValues(false);
        pieDataSet.setColors(getResources().getColor(R.color.pie1),
                getResources().getColor(R.color.pie2),
                getResources().getColor(R.color.pie3),
                getResources().getColor(R.color.pie4),
                getResources().getColor(R.color.pie5)
        );
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setSelectionShift(12f);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_guide, container, false);

        // Binding must come before any view access. The call after it shows the empty prompt, and
        // its negative-index branch never touches listAdapter, which is only created at the end of
        // this method.
        ButterKnife.bind(this, view);
        updateSensorDescription(-1, -1);

        // Each time the view is rebuilt, the category resets to features to match the checked tab.
        mSelectedDescriptionIndex = 3;
        tvSelectionFeatures.setChecked(true);
        tvSelectionFeatures.setOnClickListener(this);
        tvSelectionApplications.setOnClickListener(this);
        tvSelectionPackage.setOnClickListener(this);
        tvSelectionParameters.setOnClickListener(this);

        //Configure Pie Chart.
        PieData pieData = new PieData(pieDataSet);
        pieChart.setEntryLabelColor(getResources().getColor(R.color.AmsGray));
        pieChart.setData(pieData);

        pieChart.getCenter();
        pieChart.getCircleBox();

        Description chartDescription = new Description();
        chartDescription.setText("");
        pieChart.setDescription(chartDescription);
        // Center text is stored but not drawn while drawCenterText is false; the selection
        // listener still keeps it current.
        pieChart.setDrawCenterText(false);
        pieChart.setCenterText("Select a Sensor");
        pieChart.getLegend().setEnabled(false);
        // User rotation is on and deceleration is off, so a drag stops where the finger lifts and
        // onChartGestureEnd can snap from that angle.
        pieChart.setRotationEnabled(true);
        pieChart.setOnChartGestureListener(new SensorPieChartGestureListener());
        pieChart.setDragDecelerationEnabled(false);

        pieChart.invalidate();

        // Tapping a slice spins it to the current category's pointer angle over 1000 ms; tapping
        // empty space clears the selection and restores the prompt.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pieEntry = (PieEntry) e;
                pieChart.setCenterText(pieEntry.getLabel());
                updateSensorPieRotation(mSelectedDescriptionIndex, h, 1000);
            }

            @Override
            public void onNothingSelected() {
                pieChart.setCenterText("Select a Sensor");
                updateSensorDescription(-1, -1);
            }
        });

        // Initial list items, shown only until setListItems receives a sensor's strings.
        descriptionArray = new String[]{"Android List View", "Adapter implementation", "Simple List View In Android",
                "Create List View Android",};
        listAdapter = new SensorDescriptionAdapter(getContext(), descriptionArray);
        sensorDescriptionListView.setAdapter(listAdapter);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        mControlCallback.setActionbarTitle("App Guide");

    }

    @Override
    public void onAttach(Context context) {
        // Fails at attach time when the host lacks IControlCallback, because onResume calls it
        // unconditionally.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IControlCallback");
        }
        super.onAttach(context);
    }

    /**
     * Builds four SensorInfo objects, each filled from four string-array resources and a drawable,
     * then appends them to sensorInfos.
     */
    private void populateSensorInfoList() {
        getResources().getStringArray(R.array.devices_names);
        SensorInfo sensorInfoENS210 = new SensorInfo("ENS210");
        sensorInfoENS210.setSensorFeatures(getResources().getStringArray(R.array.ens210_features));
        sensorInfoENS210.setSensorPackageInfo(getResources().getStringArray(R.array.ens210_package));
        sensorInfoENS210.setSensorElectricalParameters(getResources().getStringArray(R.array.ens210_electrical));
        sensorInfoENS210.setSensorApplications(getResources().getStringArray(R.array.ens210_applications));
        sensorInfoENS210.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_ens210));

        SensorInfo sensorInfoAS7341 = new SensorInfo("AS7341");
        sensorInfoAS7341.setSensorFeatures(getResources().getStringArray(R.array.as7341_features));
        sensorInfoAS7341.setSensorPackageInfo(getResources().getStringArray(R.array.as7341_package));
        sensorInfoAS7341.setSensorElectricalParameters(getResources().getStringArray(R.array.as7341_electrical));
        sensorInfoAS7341.setSensorApplications(getResources().getStringArray(R.array.as7341_applications));
        sensorInfoAS7341.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_as7341));

        SensorInfo sensorInfoCCS811 = new SensorInfo("CCS811");
        sensorInfoCCS811.setSensorFeatures(getResources().getStringArray(R.array.ccs811_features));
        sensorInfoCCS811.setSensorPackageInfo(getResources().getStringArray(R.array.ccs811_package));
        sensorInfoCCS811.setSensorElectricalParameters(getResources().getStringArray(R.array.ccs811_electrical));
        sensorInfoCCS811.setSensorApplications(getResources().getStringArray(R.array.ccs811_applications));
        sensorInfoCCS811.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_ccs811));

        SensorInfo sensorInfoAS6200 = new SensorInfo("AS6200");
        sensorInfoAS6200.setSensorFeatures(getResources().getStringArray(R.array.as6200_features));
        sensorInfoAS6200.setSensorPackageInfo(getResources().getStringArray(R.array.as6200_package));
        sensorInfoAS6200.setSensorElectricalParameters(getResources().getStringArray(R.array.as6200_electrical));
        sensorInfoAS6200.setSensorApplications(getResources().getStringArray(R.array.as6200_applications));
        sensorInfoAS6200.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_as6200));

        // Insertion order, not construction order, fixes each sensor's slice index and therefore
        // the value Highlight.getX returns for it.
        sensorInfos.add(sensorInfoAS7341);
        sensorInfos.add(sensorInfoENS210);
        sensorInfos.add(sensorInfoCCS811);
        sensorInfos.add(sensorInfoAS6200);
    }

    @Override
    public void onClick(View v) {
        // Only the four tabs are handled; the switch turns the clicked tab into its category
        // index.
        if (v.getId() == R.id.sensor_info_selection_features || v.getId() == R.id.sensor_info_selection_applications ||
                v.getId() == R.id.sensor_info_selection_parameters || v.getId() == R.id.sensor_info_selection_package) {

            switch (v.getId()) {
                case R.id.sensor_info_selection_features:
                    mSelectedDescriptionIndex = 3;
                    break;
                case R.id.sensor_info_selection_applications:
                    mSelectedDescriptionIndex = 2;
                    break;
                case R.id.sensor_info_selection_parameters:
                    mSelectedDescriptionIndex = 1;
                    break;
                case R.id.sensor_info_selection_package:
                    mSelectedDescriptionIndex = 0;
                    break;
            }

            // With a slice highlighted, the chart spins it to the new category's angle and the
            // panel refreshes; with none highlighted, the panel falls back to the prompt.
            Highlight[] highlights = pieChart.getHighlighted();
            if (highlights != null && highlights.length > 0) {
                Highlight highlight = highlights[0];
                updateSensorPieRotation(mSelectedDescriptionIndex, highlight, 1000);
            } else {
                updateSensorDescription(-1, -1);
            }
        }
    }

    /**
     * With both indices non-negative, shows the sensor's image and list, checks only the matching
     * tab and loads that category's strings into the adapter; any negative index hides the image
     * and list and shows the prompts. A descriptionIndex above 3 leaves every tab unchecked and
     * the header and list as they were.
     */
    private void updateSensorDescription(int sensorIndex, int descriptionIndex) {
        if (sensorIndex >= 0 && descriptionIndex >= 0) {
            SensorInfo sensorInfo = sensorInfos.get(sensorIndex);
            tvSelectedName.setText(sensorInfo.getSensorName());
            // The name is set but hidden; the image is shown in its place.
            tvSelectedName.setVisibility(View.GONE);
            ivSelectedImage.setVisibility(View.VISIBLE);
            sensorDescriptionListView.setVisibility(View.VISIBLE);

            ivSelectedImage.setImageDrawable(sensorInfo.getSensorImage());

            // Clearing all four tabs first lets the switch leave exactly one checked.
            tvSelectionFeatures.setChecked(false);
            tvSelectionApplications.setChecked(false);
            tvSelectionParameters.setChecked(false);
            tvSelectionPackage.setChecked(false);

            switch (descriptionIndex) {
                case 0:
                    tvSelectionPackage.setChecked(true);
                    tvSelectedHeader.setText("Package Information");
                    listAdapter.setListItems(sensorInfo.getSensorPackageInfo());
                    break;
                case 1:
                    tvSelectionParameters.setChecked(true);
                    tvSelectedHeader.setText("Electrical Parameters");
                    listAdapter.setListItems(sensorInfo.getSensorElectricalParameters());
                    break;
                case 2:
                    tvSelectionApplications.setChecked(true);
                    tvSelectedHeader.setText("Applications");
                    listAdapter.setListItems(sensorInfo.getSensorApplications());
                    break;
                case 3:
                    tvSelectionFeatures.setChecked(true);
                    tvSelectedHeader.setText("Features");
                    listAdapter.setListItems(sensorInfo.getSensorFeatures());
                    break;
            }
        } else {
            tvSelectedHeader.setText("Please Select Description Info");
            tvSelectedName.setText("Select Sensor");
            tvSelectedName.setVisibility(View.VISIBLE);
            ivSelectedImage.setVisibility(View.GONE);
            sensorDescriptionListView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the screen angle of a slice's center. absoluteAngles holds each slice's cumulative
     * end angle, so subtracting half of its draw angle gives the center, which is then offset by
     * the chart rotation. With four 90-degree slices and rotation 0, index 1 ends at 180, and 180
     * - 45 gives 135.
     */
    private float getCurrentDisplayAngle(int sensorIndex) {

        float rotationAngle = pieChart.getRotationAngle();
        float drawAngle = pieChart.getDrawAngles()[sensorIndex];
        float absoluteAngles = pieChart.getAbsoluteAngles()[sensorIndex];

        float angle = (rotationAngle + absoluteAngles - drawAngle / 2f) % 360f;

        return angle;
    }

    private void updateSensorPieRotation(int descriptionIndex, Highlight highlight, int duration) {

        // Entry index of the highlighted slice, which is also its position in sensorInfos.
        int sensorIndex = (int) highlight.getX();

        float rotationAngle = pieChart.getRotationAngle();
        float angle = getCurrentDisplayAngle(sensorIndex);

        float from = rotationAngle;
        // Target rotation that moves the slice center from its current angle to the category's
        // pointer angle; the two checks below wrap the change into the range -180 to 180, so the
        // spin takes the shorter way.
        float to = from + (pointerAngles[descriptionIndex] - angle);

        //Check Path Shortcut
        if (to - from > 180) {
            // Example: from 0 with the center at 45 and the pointer at 315, the change of +270
            // becomes -90.
            to = to - 360;
        }

        if (to - from < -180) {
            // Example: from 0 with the center at 315 and the pointer at 45, the change of -270
            // becomes +90.
            to = to + 360;
        }

        // Animates from the current to the target rotation with ease-in-out; the panel update
        // after it runs at once, not when the animation ends.
        pieChart.spin(duration, from, to, Easing.EasingOption.EaseInOutQuad);
        updateSensorDescription(sensorIndex, descriptionIndex);
    }

    /**
     * List adapter over a string array that can be replaced in place; each row shows one string.
     */
    public class SensorDescriptionAdapter extends BaseAdapter {

        private String[] sensorDescription;
        private Context mContext;

        public SensorDescriptionAdapter(Context context, String[] description) {
            mContext = context;
            sensorDescription = description;
        }

        @Override
        public int getCount() {
            // The array must be non-null, because its length is read directly.
            return sensorDescription.length;
        }

        /**
         * Replaces the backing array and notifies the list so the visible rows redraw with the new
         * strings.
         */
        public void setListItems(String[] stringArray) {
            sensorDescription = stringArray;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return sensorDescription[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            // Rows are recycled: a row is inflated and its TextView cached in a ViewHolder tag
            // only when convertView is null, and reused rows read the holder back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_pie_description_list_item,
                        parent, false);
                holder = new ViewHolder();
                holder.tvSensorDataDesc = (TextView) convertView.findViewById(R.id.pie_description_text_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSensorDataDesc.setText(sensorDescription[position]);

            return convertView;
        }

        private class ViewHolder {
            TextView tvSensorDataDesc;
        }
    }

    /**
     * Only the end of a gesture does anything: after a rotate drag with a slice highlighted, it
     * picks the nearest category and snaps the slice to it.
     */
    private class SensorPieChartGestureListener implements OnChartGestureListener {

        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            Highlight[] highlights = pieChart.getHighlighted();

            if (highlights != null && highlights.length > 0) {

                Highlight highlight = highlights[0];

                if (lastPerformedGesture == ChartTouchListener.ChartGesture.ROTATE) {

                    int selectedSensorIndex;

                    selectedSensorIndex = (int) highlight.getX();
                    float angle = getCurrentDisplayAngle(selectedSensorIndex);
                    int selectedDescriptionIndex = 0;

                    // Finds the nearest pointer angle by plain absolute difference, starting from
                    // index 0; the strict comparison keeps the lower index on ties. With the
                    // center at 100, the differences are 55, 35, 125 and 215, so index 1
                    // (electrical parameters) wins.
                    for (int i = 1; i < pointerAngles.length; i++) {
                        //check for minimum difference
                        if (Math.abs(angle - pointerAngles[i]) < Math.abs(angle - pointerAngles[selectedDescriptionIndex])) {
                            selectedDescriptionIndex = i;
                        }
                    }
                    if (mSelectedDescriptionIndex != selectedDescriptionIndex) {
                        mSelectedDescriptionIndex = selectedDescriptionIndex;
                    }

                    // When the finger lifts, the slice snaps to its pointer angle in 500 ms; other
                    // gesture ends only refresh the panel.
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        updateSensorPieRotation(mSelectedDescriptionIndex, highlight, 500);
                    } else {
                        updateSensorDescription(selectedSensorIndex, mSelectedDescriptionIndex);
                    }
                }
            }
        }

        @Override
        public void onChartLongPressed(MotionEvent me) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {

        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {

        }

    }

}
