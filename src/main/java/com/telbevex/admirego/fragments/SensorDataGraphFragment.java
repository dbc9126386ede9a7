/*
 * Shows live readings from one remote sensor node as a six-cell value grid plus a chart for the
 * selected cell, and can log readings through a saver object. Broadcasts fill one shared
 * latest-reading object. updateSensorData then writes the grid text, appends timed entries to
 * eleven line datasets, refreshes the spectral bars, hands the reading to the saver and rescales
 * the chart. Cells 2 and 5 use a combined bar-and-line chart; the rest use a line chart whose
 * x-axis is in minutes. onResume must run updateSensorDataPreferred before anything indexes
 * preferredDataSet.
 */
package com.telbevex.admirego.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.LightSensorData;
import com.telbevex.admirego.data.SensorData;
import com.telbevex.admirego.data.SensorDataSaver;
import com.telbevex.admirego.data.SpectralSensorConfig;
import com.telbevex.admirego.utils.UnitHelper;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Implements the saver's event interface so the saver can call onStartRecording and
 * onStopRecording, which switch the record button's icon and blinking.
 */
public class SensorDataGraphFragment extends Fragment implements SensorDataSaver.DataSaverEvent {
    public static final String FRAGMENT_TAG = "Sensor Graph Fragment";

    private static final String TAG = "SensorDataGraphFragment";

    // the fragment initialization parameters
    private static final String ARG_PARAM_DEV_NAME = "param1";
    /**
     * Keys for the arguments bundle: newInstance stores the device name and address under them and
     * onCreate reads them back.
     */
    private static final String ARG_PARAM_DEV_ADDRESS = "param2";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 2;

    /**
     * Set when the record button had to ask for storage permission, so the result handler knows to
     * start recording once access is granted; cleared after that start.
     */
    boolean isStartRecordingafterGrant;

    private String mdevName;
    private String mdevAddress;

    private Context mContext;

    /**
     * Becomes true on the services-discovered broadcast and false on the disconnected broadcast;
     * onResume uses it to choose between starting the stream and connecting, and onPause stops the
     * stream only when it is true.
     */
    private boolean bDeviceConnected = false;
    GridView gvSensorDataGrid;
    private SensorDataGridAdapter gridAdapter;

    @BindView(R.id.combined_chart)
    CombinedChart tnCombinedChart;
    @BindView(R.id.line_chart)
    LineChart tnLineChart;
    @BindView(R.id.sensor_name)
    TextView tvSensorName;
    @BindView(R.id.sensor_parameter)
    TextView tvSensorParameter;
    @BindView(R.id.sensor_data_record_stop)
    ImageView ivRecordStop;
    @BindView(R.id.node_disconnected_text)
    TextView tvNodeDisconnected;

    /**
     * Record count handed to the saver's startRecording; readPreferences overwrites it from
     * "pref_no_of_records_to_save" with the same default of 50.
     */
    int mNoOfRecords = 50;

    private IControlCallback mControlCallback;

    /**
     * Blinking effect for the record button while recording, built in onCreate and started or
     * cleared by the saver callbacks.
     */
    Animation mRecordAnimation;

    /**
     * Constants
     **/
    final String sensorName[] = {"ENS210", "ENS210", "AS7341", "AS6200", "CCS811", "AS7341"};
    /**
     * Parallel arrays indexed by grid position 0 to 5: sensorName and sensorDataLongDesc feed the
     * header in updateSelection, and sensorData gives each cell's text until the first reading
     * arrives. updateSensorDataPreferred later replaces the descriptions of cells 0, 2, 3, 4 and
     * 5.
     */
    final String sensorDataDesc[] = {"Temperature ( °C )", "Rel. Humidity ( % )", "Amb. Spectrum", "Board Temp ( °C )", "eCO2 ( ppm )", "Color Temp ( K )"};
    final String sensorDataLongDesc[] = {"Ambient Temperature ( °C )", "Relative Humidity ( % )", "Ambient Light Spectrum", "Soil Temperature ( °C )", "eCO2 ( ppm )", "Soil Color"};
    final String sensorData[] = {"23.7", "42.3", "980", "32.13", "6000", "255"};

    /**
     * One constant per line dataset. EnumMap iterates in this declaration order, so ENS210_T_F is
     * slot 0 and LIGHT_CCT slot 10 of bkupList, which therefore needs eleven slots.
     */
    public enum DATASETS {
        ENS210_T_F,
        ENS210_T_C,
        ENS210_H,
        AS6200_T_F,
        AS6200_T_C,
        PRESSURE_HG,
        PRESSURE_MBAR,
        AIRQUALITY_ECO2,
        AIRQUALITY_ETVOC,
        LIGHT_LUX,
        LIGHT_CCT
    }


    /**
     * private members
     **/
    private static int maxDataEntryCount = 1800;
    /**
     * Reused rather than replaced, and overwritten field by field. Fields copied only from the
     * 5-second report keep their last values while 1-second reports refresh the others.
     */
    SensorData mLatestSensorData;
    /**
     * Both stay null until the first spectral report of that kind; the bar datasets are rebuilt
     * only after both arrays have arrived.
     */
    int[] mLatestAmbienceLightData;
    int[] mLatestSoilColorData;
    /**
     * Set at the end of onCreateView once the datasets exist. Together with isDataReceived, which
     * turns true on the first 1-second or soil-spectral report, it gates every graph update.
     */
    boolean isDatasetReady;
    /**
     * Set true only in onCreate, so the time origin taken from the first report survives pause and
     * resume, and the x-axis keeps counting from that first report.
     */
    boolean isStartatZeroSeconds;
    boolean isDataReceived;

    /**
     * Grid position saved in onPause and restored in onResume so the same cell and chart come
     * back.
     */
    int gridDataSelection;
    long zeroTimeMillis;

    // data set
    List<Entry> ens210TempFahrenheit;
    List<Entry> ens210TempCelsius;

    /**
     * Fields acquired from preference: Begin
     **/
    String[] barChartLabels;
    String temperatureUnit;
    String ambientLightUnit;
    /**
     * Visible x-window width in minutes, parsed from "pref_x_axis"; it also chooses the axis label
     * spacing in setChartXaxisGridCount.
     */
    int xAxisDuration;
    /**
     * True makes the y-axis follow the data with a 10% margin and a minimum span; false uses the
     * fixed bounds from DataSetRange.
     */
    boolean yAxisautoScale;

    String gasType;
    String soilColorType;

    // xWing configuration variables
    SpectralSensorConfig xWingConfig;
    /**
     * Recomputed on every readPreferences call; onResume acts on it only when returning from the
     * settings screen, to resend the spectral configuration.
     */
    boolean isXwingConfigPreferencesChanged = false;

    /**
     * Width of the visible x-window in minutes; onCreate and onResume replace this initial 10 with
     * xAxisDuration.
     */
    private float xMaxVisibleDefault = 10;     // x-axis 10 minutes
    private static float xGranularity = 1.0f;  // 1 min interval

    /**
     * End: Of user configurable fields acquired from preference
     **/

    long mLastEntryInChart;
    /**
     * Left and right visible x-bounds stored when a drag ends away from the newest data.
     */
    float mDragAxisMin;
    float mDragAxisMax;
    /**
     * While true, new data rescales the y-axis and scrolls to the newest point. Panning clears it;
     * a drag ending near the end, a grid selection and onResume set it again.
     */
    boolean bLiveScrolling;
    boolean bDragStart;

    /**
     * Line Data Set Objects
     */
    EnumMap<DATASETS, LineDataSet> dataSetMap;
    /**
     * Fixed y-bounds and the minimum visible y-span for each dataset, read through
     * preferredDataSetRange by chartShowLiveData.
     */
    EnumMap<DATASETS, DataSetRange> dataSetRangeMap;


    LineDataSet celsiusDataset, as6200celsiusDataset;   // left side axis
    LineDataSet fahrenheitDataset, as6200fahrenheitDataset;
    LineDataSet humidityDataset;
    LineDataSet pressureinHgDataset;
    LineDataSet pressurembarDataset;
    LineDataSet eCo2Dataset;
    LineDataSet eTVOCDataset;
    LineDataSet luxDataset;
    LineDataSet cctDataset;

    // for 6 sensors => maximum possible selection
    LineDataSet[] preferredDataSet;
    /**
     * Six slots, one per grid position, pointing at the dataset and range chosen by the current
     * preferences. Both arrays are allocated in onCreateView and filled by
     * updateSensorDataPreferred.
     */
    DataSetRange[] preferredDataSetRange;

    /**
     * Created in onCreate with this fragment as its event listener and mContext, which onAttach
     * has already set by then.
     */
    SensorDataSaver logSensorData;

    /**
     * Set by the host through setShowingGraphviewSettings before the settings screen opens.
     * onPause then keeps the receiver and stream running, and onResume skips reconnecting and
     * clears the flag.
     */
    boolean isShowingGraphViewSettings;
    /**
     * Holds each line dataset's value list across onPause and onResume, indexed in DATASETS order.
     */
    List<Entry>[] bkupList;


    /**
     * Methods
     */
    public static SensorDataGraphFragment newInstance(String devName, String devAddress) {
        // Puts the device name and address into the arguments bundle so they are restored with the
        // fragment and read in onCreate.
        SensorDataGraphFragment fragment = new SensorDataGraphFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_DEV_NAME, devName);
        args.putString(ARG_PARAM_DEV_ADDRESS, devAddress);
        fragment.setArguments(args);
        return fragment;
    }

    public SensorDataGraphFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the name and address stay null and are passed on as null to the host
        // callbacks.
        if (getArguments() != null) {
            mdevName = getArguments().getString(ARG_PARAM_DEV_NAME);
            mdevAddress = getArguments().getString(ARG_PARAM_DEV_ADDRESS);
            bDeviceConnected = false;
        }

        gridDataSelection = 0;

        isDatasetReady = false;
        isStartatZeroSeconds = true;
        isDataReceived = false;

        bLiveScrolling = true;
        bDragStart = false;

        mLatestSensorData = new SensorData();

        // Needs the attached activity for the default preferences, which holds here because
        // onAttach runs before onCreate.
        readPreferences();

        logSensorData = new SensorDataSaver(this, mContext);

        // The initial drag bound equals the window width, so both start at the preferred duration.
        xMaxVisibleDefault = xAxisDuration;
        mDragAxisMax = xMaxVisibleDefault;

        isShowingGraphViewSettings = false;

        // Eleven slots, one per DATASETS constant.
        bkupList = new List[11];

        // Fades opacity from 1 to 0 over 500 ms and reverses endlessly, so the button completes
        // one blink each second until the animation is cleared.
        mRecordAnimation = new AlphaAnimation(1, 0);
        mRecordAnimation.setDuration(500);
        mRecordAnimation.setInterpolator(new LinearInterpolator());
        mRecordAnimation.setRepeatCount(Animation.INFINITE);
        mRecordAnimation.setRepeatMode(Animation.REVERSE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sensor_data_graph, container, false);
        // Binding must come before any use of the chart and text views, which AddDataSetsToGraph
        // below configures.
        ButterKnife.bind(this, rootView);     // bind butterknife reference

        mToast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_SHORT);

        /* Establish Sensor Data Grid view */
        gvSensorDataGrid = rootView.findViewById(R.id.sensor_data_grid);
        // The adapter receives the parallel arrays, so cell i shows sensorName[i],
        // sensorDataDesc[i] and sensorData[i].
        gridAdapter = new SensorDataGridAdapter(getContext(), sensorName, sensorDataDesc, sensorData, sensorDataLongDesc);

        gridAdapter.setSelectedPosition(gridDataSelection);

        tvSensorName.setText(sensorName[0]);
        tvSensorParameter.setText(sensorDataDesc[0]);

        gvSensorDataGrid.setAdapter(gridAdapter);
        gvSensorDataGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // A tap marks the cell checked, then refreshes the header text and swaps or rescales the
        // chart for that position.
        gvSensorDataGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                gridAdapter.setSelectedPosition(position);
                gvSensorDataGrid.setItemChecked(position, true);
                updateSelection(position);
            }
        });

        // Configures both charts, creates the eleven line datasets and the spectral datasets, and
        // attaches them before the first reading can arrive.
        AddDataSetsToGraph();

        mLastEntryInChart = 0;

        // Allocated only; the slots stay null until updateSensorDataPreferred runs in onResume,
        // before the first selection update.
        preferredDataSet = new LineDataSet[6];  // 6 senor datapoints
        preferredDataSetRange = new DataSetRange[6];
        isDatasetReady = true;

        // Toggles logging. A start happens here only if storage permission is already held;
        // otherwise the permission result handler starts it after a grant.
        ivRecordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (logSensorData.isRecording())
                {
                    logSensorData.stopRecording();
                }
                else
                {
                    if(CheckStoragePermissions())
                    {
                        logSensorData.startRecording(mNoOfRecords);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true when write access is granted. Otherwise it raises the system request, marks
     * recording as pending and returns false, leaving the start to onRequestPermissionsResult.
     */
    private boolean CheckStoragePermissions() {
        if (ContextCompat.checkSelfPermission(
                mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            Log.i(TAG, "request permission from onResume");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_EXTERNAL_STORAGE);
            isStartRecordingafterGrant = true;
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // start the pending recording once external storage access is granted

        if (requestCode != PERMISSION_REQUEST_EXTERNAL_STORAGE)
            return;

        // permissions and grantResults are parallel arrays. Any denial of the storage permission
        // shows a toast and blocks the pending start.
        boolean bAllPermissionGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    Toast.makeText(mContext, "Please Allow Access to External storage to Log Data", Toast.LENGTH_LONG).show();
                    bAllPermissionGranted = false;
                }
            }
        }
        // Starts only when recording was requested through the button, then clears the pending
        // flag so a later result cannot start it again.
        if(bAllPermissionGranted && isStartRecordingafterGrant)
        {
            logSensorData.startRecording(mNoOfRecords);
            isStartRecordingafterGrant = false;
        }
    }


    /**
     * Maps spectral bar positions to wavelength labels by casting the axis value to an index into
     * barChartLabels, for example 3.0 to label 3. The cast truncates toward zero, so -0.5 also
     * maps to index 0.
     */
    private class SpectralAxisFormatter implements IAxisValueFormatter {
        public SpectralAxisFormatter() {
            // do nothing
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            String result;
            result = String.format("%s nm", barChartLabels[(int) value]);
            return result;
        }
    }

    /**
     * Turns minute-based x values into text. For example, 2.5 becomes 150 s, shown as "2:30min",
     * while 3.0 becomes "3min".
     */
    private class TimeAxisFormatter implements IAxisValueFormatter {
        public TimeAxisFormatter() {
        }

        public String getFormattedValue(float value, AxisBase axis) {
            String result;
            int totalTimeSec = (int) (value * 60);   // x-axis value are in minute unit
            // The int cast truncates, so 0.999 min becomes 59 s and is shown as "0:59min".
            int sec = totalTimeSec % 60;
            if (sec == 0)
                result = String.format("%dmin", totalTimeSec / 60);
            else
                result = String.format("%d:%02dmin", totalTimeSec / 60, sec);

            return result;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The host activity must implement IControlCallback; any other host makes attach fail with
        // a RuntimeException.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-read so that changes made on the settings screen take effect before the datasets and
        // axes are rebuilt below.
        readPreferences();

        // Normal resume: register the broadcast receiver, then either start streaming or connect.
        // On return from settings, the receiver registered earlier is still active.
        if (!isShowingGraphViewSettings) {
            // Register notification of Gatt connection change publish
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("com.telbevex.sensornode.ACTION_NODE_INFO");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_DATA_AVAILABLE");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_SENSOR_DATA_1S_REPORT");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_SENSOR_DATA_5S_REPORT");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_SENSOR_DATA_XWING_REPORT");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_CONNECTED");

            // On newer platform levels, registerReceiver needs an export flag;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(graphFragmentGattReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(graphFragmentGattReceiver, intentFilter);
            }

            // When already connected, the spectral configuration is pushed before streaming
            // starts; otherwise connection is requested, and streaming begins from the
            // services-discovered broadcast.
            if (bDeviceConnected) {
                mControlCallback.setXwingConfig(mdevAddress, xWingConfig);
                mControlCallback.sendCmdStartData(mdevAddress, true);
            } else {
                mControlCallback.connectSensorNode(mdevAddress);
            }
        } else {
            // Back from settings: resend the spectral configuration only if readPreferences found
            // it changed.
            if (isXwingConfigPreferencesChanged) {
                mControlCallback.setXwingConfig(mdevAddress, xWingConfig);
            }
            isShowingGraphViewSettings = false;
        }

        mControlCallback.showAddMaterialIcon(true);
        mControlCallback.setActionbarTitle(mdevName);

        // Restores the saved values in the same EnumMap order onPause used; slots still null, as
        // on the first resume, are skipped.
        int i = 0;
        for (LineDataSet dataSets : dataSetMap.values()) {
            if (bkupList[i] != null) {
                dataSets.setValues(bkupList[i]);
            }
            i++;
        }

        // Re-applies the window width and label spacing, since the x-axis preference may have
        // changed.
        xMaxVisibleDefault = xAxisDuration;
        setChartXaxisGridCount(xAxisDuration);

        // Must precede updateSelection, because updateSelectedChart and chartShowLiveData index
        // preferredDataSet, which this fills.
        updateSensorDataPreferred();

        bLiveScrolling = true;

        gridAdapter.setSelectedPosition(gridDataSelection);
        updateSelection(gridDataSelection);

        chartScrollToEnd();
    }

    /**
     * Cells 2 and 5 use the combined chart and pick which bar and clear-line pair is visible.
     * Other cells use the line chart: every preferred dataset is hidden, then only the selected
     * one is shown.
     */
    private void updateSelectedChart(int pos)
    {
        if ((pos == 2) || (pos == 5))
        {
            tnLineChart.setVisibility(View.GONE);
            tnCombinedChart.setVisibility(View.VISIBLE);

            if (pos == 2) {
                ambienceLightDataset.setVisible(true);
                soilColorDataset.setVisible(false);
                ambienceClearDataset.setVisible(true);
                soilClearDataset.setVisible(false);
            } else {
                ambienceLightDataset.setVisible(false);
                soilColorDataset.setVisible(true);
                ambienceClearDataset.setVisible(false);
                soilClearDataset.setVisible(true);
            }
        }
        else
        {
            // if not selectec datset then make invisible.
            // this will not affect display because onyl selected chart will show
            tnLineChart.setVisibility(View.VISIBLE);
            tnCombinedChart.setVisibility(View.GONE);

            // Only the six preferred datasets are hidden here; updateSensorDataPreferred hides the
            // unused unit alternatives.
            for (LineDataSet dataset : preferredDataSet) {
                dataset.setVisible(false);
            }
            preferredDataSet[pos].setVisible(true);
        }
    }
    /**
     * Re-enables live scrolling so that choosing a cell always jumps to the newest data with fresh
     * y-scaling.
     */
    private void updateSelection(int pos)
    {
        tvSensorName.setText(sensorName[pos]);
        tvSensorParameter.setText(sensorDataLongDesc[pos]);
        bLiveScrolling = true;

        updateSelectedChart(pos);
        chartShowLiveData();
    }


    private Toast mToast;
    /**
     * Dispatches on the action string. Only the 1-second report and the soil spectral report lead
     * to a full refresh through updateSensorData.
     */
    private BroadcastReceiver graphFragmentGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();

            extras.getString("com.telbevex.sensornode.EXTRA_DEVICE_ADDRESS");
            // Connection is usable: mark it connected, send the spectral configuration, then ask
            // the node to start streaming.
            if ("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                bDeviceConnected = true;
                mControlCallback.setXwingConfig(mdevAddress, xWingConfig);
                mControlCallback.sendCmdStartData(mdevAddress, true);

            } else if ("com.telbevex.sensornode.ACTION_NODE_INFO".equals(action)
                    || "com.telbevex.sensornode.ACTION_DATA_RSSI".equals(action)) {
                // nothing to do
            } else if ("com.telbevex.sensornode.ACTION_SENSOR_DATA_1S_REPORT".equals(action)) {
                // update the necessary information
                SensorData tmpBuff = extras.getParcelable("com.telbevex.sensornode.EXTRA_DATA");
                // The 1-second report copies only clear light, eCO2, TVOC, reflected clear and
                // light level; temperature and humidity come from the 5-second report.
                mLatestSensorData.setAmbClearData(tmpBuff.getAmbClearData());
                mLatestSensorData.seteCo2(tmpBuff.geteCo2());
                mLatestSensorData.setTvoc(tmpBuff.getTvoc());
                mLatestSensorData.setReflClearData(tmpBuff.getReflClearData());
                mLatestSensorData.setLightLevel(tmpBuff.getLightLevel());

                // The first report of either kind sets the time origin, so its own time is 0.
                long millisnow = System.currentTimeMillis();
                if (isStartatZeroSeconds) {
                    zeroTimeMillis = millisnow;
                    isStartatZeroSeconds = false;
                }
                // For example, a report 90000 ms after the origin is stored as 90000 ms and later
                // plotted at 1.5 min.
                mLatestSensorData.setTime(millisnow - zeroTimeMillis);

                isDataReceived = true;

                updateSensorData();

            } else if ("com.telbevex.sensornode.ACTION_SENSOR_DATA_5S_REPORT".equals(action)) {
                // update the necessary information
                SensorData tmpBuff = extras.getParcelable("com.telbevex.sensornode.EXTRA_DATA");
                // Copies every field including temperatures and humidity and sets the time, but
                // does not refresh; these values show up with the next 1-second or soil report.
                mLatestSensorData.setAmbClearData(tmpBuff.getAmbClearData());
                mLatestSensorData.seteCo2(tmpBuff.geteCo2());
                mLatestSensorData.setTvoc(tmpBuff.getTvoc());
                mLatestSensorData.setReflClearData(tmpBuff.getReflClearData());
                mLatestSensorData.setLightLevel(tmpBuff.getLightLevel());
                mLatestSensorData.setCompTemperature(tmpBuff.getCompTemperature());
                mLatestSensorData.setCompHumidity(tmpBuff.getCompHumidity());
                mLatestSensorData.setBoardTemperature(tmpBuff.getBoardTemperature());

                long millisnow = System.currentTimeMillis();
                if (isStartatZeroSeconds) {
                    zeroTimeMillis = millisnow;
                    isStartatZeroSeconds = false;
                }
                mLatestSensorData.setTime(millisnow - zeroTimeMillis);

            } else if ("com.telbevex.sensornode.ACTION_SENSOR_DATA_XWING_REPORT".equals(action)) {
                LightSensorData msgFromSensorNode = extras.getParcelable("com.telbevex.sensornode.EXTRA_DATA");

                // The ambient spectrum is only stored; it is drawn when the next soil report or
                // 1-second report triggers updateSensorData.
                if (msgFromSensorNode.getSensorId() == LightSensorData.XWINGSensorId.AMBIENT_LIGHT_SENSOR) {
                    mLatestAmbienceLightData = msgFromSensorNode.getSensorData();
                }
                // A soil spectrum both stores its array and triggers a full refresh.
                if (msgFromSensorNode.getSensorId() == LightSensorData.XWINGSensorId.SOIL_COLOR_SENSOR) {
                    mLatestSoilColorData = msgFromSensorNode.getSensorData();

                    isDataReceived = true;
                    updateSensorData();
                }

            } else if ("com.telbevex.sensornode.ACTION_DATA_AVAILABLE".equals(action)) {
                // nothing to do
            } else if ("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Only clears the flag; the datasets and any recording keep their state.
                bDeviceConnected = false;
            }
        }
    };

    // Updated preferences may be used as follows:
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Only the temperature key is handled here; every other preference is picked up by
        // readPreferences on the next onResume.
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("pref_temperature".equals(key)) {
                temperatureUnit = prefs.getString(key, getString(R.string.temp_unit_celsius));
                Log.d(TAG, "Temperature unit " + temperatureUnit);
            }
        }
    };

    /**
     * Loads all chart and logging preferences and works out whether the spectral sensor settings
     * changed. Numeric settings are stored as strings, and Integer.parseInt throws
     * NumberFormatException on a non-numeric value.
     */
    private void readPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        temperatureUnit = prefs.getString("pref_temperature", getString(R.string.temp_unit_default));
        ambientLightUnit = prefs.getString("pref_ambient_light_spectrum", getString(R.string.ambient_light_unit_default));
        gasType = prefs.getString("pref_gas", getString(R.string.gas_type_default));
        soilColorType = prefs.getString("pref_soil_color", getString(R.string.soil_color_type_default));
        // The minutes value chooses the window width and, through setChartXaxisGridCount, the
        // label spacing.
        xAxisDuration = Integer.parseInt(prefs.getString("pref_x_axis", "1"));
        yAxisautoScale = prefs.getBoolean("pref_y_axis", true);

        // Created once; later calls overwrite this same object, so the config handed to the host
        // is always this instance.
        if (xWingConfig == null) {
            xWingConfig = new SpectralSensorConfig();
        }

        // compare xWingConfig current value with previous
        SpectralSensorConfig prevXwingConfig = new SpectralSensorConfig(xWingConfig);

        // ambient and soil (spectral sensor) settings
        xWingConfig.ambientSensorIntegrationTime = Integer.parseInt(prefs.getString("pref_ambient_sensor_int_time", "32"));
        // Integration time, gain and LED intensity for the two spectral sensors are parsed with
        // the defaults 32, 6 and 25.
        xWingConfig.ambientSensorGain = Integer.parseInt(prefs.getString("pref_ambient_sensor_gain", "6"));

        xWingConfig.reflectanceSensorIntegrationTime = Integer.parseInt(prefs.getString("pref_soil_sensor_int_time", "32"));
        xWingConfig.reflectanceSensorGain = Integer.parseInt(prefs.getString("pref_soil_sensor_gain", "6"));
        xWingConfig.reflectanceSensorLedIntensity = Integer.parseInt(prefs.getString("pref_soil_sensor_led_intensity", "25"));

        mNoOfRecords = Integer.parseInt(prefs.getString("pref_no_of_records_to_save", "50"));

        // The copy taken before the overwrite is compared with equals; any difference sets the
        // flag that onResume uses after settings.
        if (!prevXwingConfig.equals(xWingConfig))
            isXwingConfigPreferencesChanged = true;
        else
            isXwingConfigPreferencesChanged = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // When leaving for settings, streaming and the receiver stay active. Otherwise a connected
        // node is told to stop streaming, and any recording is stopped.
        if (!isShowingGraphViewSettings) {
            if (bDeviceConnected) {
                mControlCallback.sendCmdStartData(mdevAddress, false);
                if (logSensorData.isRecording())
                    logSensorData.stopRecording();
            }
            // Paired with the registration in onResume; both are gated by the same settings flag,
            // so each registration is matched by one unregistration.
            getContext().unregisterReceiver(graphFragmentGattReceiver);
        }

        // Saves the selected cell so onResume can restore it.
        gridDataSelection = gridAdapter.getSelectedPosition();
        mControlCallback.showAddMaterialIcon(false);

        // Stores each dataset's value list in DATASETS order for onResume to put back.
        int i = 0;
        for (LineDataSet dataSets : dataSetMap.values()) {
            bkupList[i] = dataSets.getValues();
            i++;
        }
    }

    /**
     * The host calls this before showing the settings screen, so the next pause and resume keep
     * the connection and receiver in place.
     */
    public void setShowingGraphviewSettings(boolean isShowing) {
        isShowingGraphViewSettings = isShowing;
    }

    // Stop Recording
    @Override
    public void onStopRecording() {
        // Called by the saver when logging ends: shows the record icon and stops the blinking.
        ivRecordStop.setImageDrawable(getResources().getDrawable(R.drawable.ic_graph_record));
        ivRecordStop.clearAnimation();
    }

    // start Recording
    @Override
    public void onStartRecording() {
        // Called by the saver when logging starts: shows the stop icon and starts the endless
        // blink.
        ivRecordStop.setImageDrawable(getResources().getDrawable(R.drawable.ic_graph_stop));
        ivRecordStop.startAnimation(mRecordAnimation);
    }

    /**
     * Must run after createSensorDataSet has filled the dataset fields, because it stores those
     * references. A null field would become a null map value.
     */
    private void populateDatasetMap() {
        // set up EnumMap for datasets
        dataSetMap = new EnumMap<>(DATASETS.class);
        dataSetMap.put(DATASETS.ENS210_T_C, celsiusDataset);
        dataSetMap.put(DATASETS.ENS210_T_F, fahrenheitDataset);
        dataSetMap.put(DATASETS.ENS210_H, humidityDataset);
        dataSetMap.put(DATASETS.AS6200_T_C, as6200celsiusDataset);
        dataSetMap.put(DATASETS.AS6200_T_F, as6200fahrenheitDataset);
        dataSetMap.put(DATASETS.PRESSURE_HG, pressureinHgDataset);
        dataSetMap.put(DATASETS.PRESSURE_MBAR, pressurembarDataset);
        dataSetMap.put(DATASETS.AIRQUALITY_ECO2, eCo2Dataset);
        dataSetMap.put(DATASETS.AIRQUALITY_ETVOC, eTVOCDataset);
        dataSetMap.put(DATASETS.LIGHT_LUX, luxDataset);
        dataSetMap.put(DATASETS.LIGHT_CCT, cctDataset);

        // fixed y-axis range (min, max) and minimum visible span per dataset
        dataSetRangeMap = new EnumMap<>(DATASETS.class);
        // Each DataSetRange holds the fixed minimum, the fixed maximum and the minimum autoscale
        // span; for example, ENS210_T_C is fixed at -20 to 50 and never autoscales to a span below
        // 2.
        dataSetRangeMap.put(DATASETS.ENS210_T_C, new DataSetRange(-20, 50, 2));
        dataSetRangeMap.put(DATASETS.ENS210_T_F, new DataSetRange(0, 130, 4));
        dataSetRangeMap.put(DATASETS.ENS210_H, new DataSetRange(0, 100, 2));
        dataSetRangeMap.put(DATASETS.AS6200_T_C, new DataSetRange(-20, 70, 2));
        dataSetRangeMap.put(DATASETS.AS6200_T_F, new DataSetRange(0, 160, 4));

        dataSetRangeMap.put(DATASETS.PRESSURE_HG, new DataSetRange(20, 35, 2));
        dataSetRangeMap.put(DATASETS.PRESSURE_MBAR, new DataSetRange(700, 1100, 100));
        dataSetRangeMap.put(DATASETS.AIRQUALITY_ECO2, new DataSetRange(400, 1600, 800));
        dataSetRangeMap.put(DATASETS.AIRQUALITY_ETVOC, new DataSetRange(0, 150, 50));
        dataSetRangeMap.put(DATASETS.LIGHT_LUX, new DataSetRange(0, 10000, 100));
        dataSetRangeMap.put(DATASETS.LIGHT_CCT, new DataSetRange(1000, 10000, 4000));
    }


    /**
     * Configures both charts first, then creates and names the eleven line datasets, maps them and
     * attaches them to the line chart, and finally builds the combined chart's data.
     */
    private void AddDataSetsToGraph() {

        setChartConfiguration();

        celsiusDataset = createSensorDataSet("Ens210_Celsius");
        fahrenheitDataset = createSensorDataSet("ENS210_Fahrenheit");
        humidityDataset = createSensorDataSet("ENS210_Humidity");
        as6200celsiusDataset = createSensorDataSet("AS6200_Celsius");
        as6200fahrenheitDataset = createSensorDataSet("AS6200_FAhrenheit");
        pressureinHgDataset = createSensorDataSet("Pressure_inHg");
        pressurembarDataset = createSensorDataSet("Pressure_mbar");
        eCo2Dataset = createSensorDataSet("AirQuality_eCO2");
        eTVOCDataset = createSensorDataSet("AirQuality_eTVOC");
        luxDataset = createSensorDataSet("Light Level Lux");
        cctDataset = createSensorDataSet("Light CCT");

        // The color-temperature dataset alone gets a gradient fill drawn bottom to top at alpha
        // 128 of 255.
        int[] colorfill = getActivity().getResources().getIntArray(R.array.temperature_colorPalette);
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorfill);
        gradient.setAlpha(128);
        cctDataset.setFillDrawable(gradient);
        cctDataset.setDrawFilled(true);

        populateDatasetMap();

        // add dataset to graph
        List<ILineDataSet> entryList = new ArrayList<>(dataSetMap.values());
        // All eleven datasets sit in one LineData; the visibility flags decide which one appears.
        LineData data = new LineData(entryList);
        tnLineChart.setData(data);

        chartScrollToEnd();

        addBarChartDataSet();
    }

    /**
     * Creates an empty line dataset on the left axis with a smoothed line and no points or values.
     */
    private LineDataSet createSensorDataSet(String title) {

        LineDataSet dataSet = new LineDataSet(null, title);

        int dataSetColor = getResources().getColor(R.color.amsPrimaryBlue);
        // Keeps the RGB bits and replaces alpha; for example, 0xFF336699 becomes 0x00336699 and
        // then 0xF0336699.
        dataSetColor = dataSetColor & 0x00FFFFFF;
        dataSetColor = dataSetColor | 0xF0000000;     // alpha 0xF0 (94% opacity)

        dataSet.setValueTextColor(getResources().getColor(R.color.AmsGray));
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(true);
        // Horizontal bezier smooths between samples; the cubic intensity of 0.3 sets how strongly.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setCubicIntensity(0.3f);    // the smaller the softer the curve
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        dataSet.setLineWidth(4);
        dataSet.setColor(dataSetColor);

        return dataSet;
    }

    LineDataSet ambienceClearDataset;
    LineDataSet soilClearDataset;
    BarDataSet ambienceLightDataset;
    BarDataSet soilColorDataset;

    /**
     * Loads the wavelength labels used by SpectralAxisFormatter and creates hidden ambient and
     * soil bar datasets with matching clear-level lines; updateSelectedChart makes one pair
     * visible.
     */
    private void addBarChartDataSet() {
        barChartLabels = getActivity().getResources().getStringArray(R.array.spectral_colorLabels);
        ambienceLightDataset = createBarChartDataSet("AmbienceLight");
        soilColorDataset = createBarChartDataSet("SoilColor");
        ambienceLightDataset.setVisible(false);
        soilColorDataset.setVisible(false);

        BarData barData = new BarData(ambienceLightDataset, soilColorDataset);

        ambienceClearDataset = createCombinedChartLineDataSet("Ambiance Clear");
        soilClearDataset = createCombinedChartLineDataSet("Soil Clear");
        ambienceClearDataset.setVisible(false);
        soilClearDataset.setVisible(false);

        LineData lineData = new LineData(ambienceClearDataset, soilClearDataset);
        CombinedData theData = new CombinedData();
        theData.setData(barData);
        // Bar and line data share one combined chart; the bars use the left axis and the clear
        // lines the right.
        theData.setData(lineData);

        tnCombinedChart.setData(theData);
    }

    /**
     * A two-point horizontal line from x = -1 to 9, spanning the bar area, at a placeholder height
     * of 200 until updateBarChartDataSets replaces it with the measured clear level. It uses the
     * right axis so it scales apart from the bars.
     */
    private LineDataSet createCombinedChartLineDataSet(String title)
    {
        List<Entry> clearBarEntries = new ArrayList<>();
        clearBarEntries.add(new Entry(-1, 200));
        clearBarEntries.add(new Entry(9, 200));
        LineDataSet clearDataset = new LineDataSet(clearBarEntries, title);

        int dataSetColor = getResources().getColor(R.color.AmsGray);
        dataSetColor = dataSetColor & 0x00FFFFFF;
        dataSetColor = dataSetColor | 0xF0000000;     // alpha 0xF0 (94% opacity)

        clearDataset.setDrawValues(false);
        clearDataset.setDrawCircles(false);
        clearDataset.setDrawCircleHole(false);

        clearDataset.setAxisDependency(YAxis.AxisDependency.RIGHT);

        clearDataset.setLineWidth(4);
        clearDataset.setColor(dataSetColor);
        // Dashes are 10 units drawn and 5 units skipped, with no phase offset.
        clearDataset.enableDashedLine(10f, 5f, 0f);

        return clearDataset;
    }

    /**
     * Placeholder bars: x is read before ++i, so the bars run (0,2), (1,4) up to (8,18), nine in
     * all, until real spectra replace them.
     */
    private BarDataSet createBarChartDataSet(String title) {

        List<BarEntry> barValues = new ArrayList<>();

        int i = 0;
        while (i < 9)
        {
            // put some dummy values
            barValues.add(new BarEntry(i, (++i)*2));
        }
        BarDataSet barDataSet = new BarDataSet(barValues, title);

        int[] colors = getActivity().getResources().getIntArray(R.array.spectral_colorPalette);

        barDataSet.setValueTextColor(getResources().getColor(R.color.AmsGray));
        barDataSet.setDrawValues(true);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColors(colors);

        return barDataSet;
    }

    /**
     * When the data ends before the window width, the x-axis is pinned from 0 to the width.
     * Otherwise the bounds are released, the visible range is fixed at the width and the view
     * moves to the last x. For example, with a 10-minute window, data up to 4 min shows 0 to 10.
     */
    private void chartScrollToEnd() {
        LineData theData = tnLineChart.getData();
        float dataSetXmax = theData.getXMax();
        if (dataSetXmax < xMaxVisibleDefault) {
            tnLineChart.getXAxis().setAxisMinimum(0);
            tnLineChart.getXAxis().setAxisMaximum(xMaxVisibleDefault);
        } else {
            tnLineChart.getXAxis().resetAxisMaximum();
            tnLineChart.getXAxis().resetAxisMinimum();

            tnLineChart.setVisibleXRange(xMaxVisibleDefault, xMaxVisibleDefault);   // show only the configured duration
            tnLineChart.moveViewToX(dataSetXmax);        // jump to last pt
        }

        // Both charts are redrawn, since either may be the one on screen.
        tnLineChart.invalidate();
        tnCombinedChart.invalidate();
    }

    /**
     * Chooses the label count and minimum label step for the window width in minutes; for example,
     * a 20-minute window gets 6 labels spaced at least 5 minutes apart.
     */
    private void setChartXaxisGridCount(int xStepSize) {

        int xAxisCount = 5;     // 5 grid
        float granularity = 5;

        switch (xStepSize) {
            case 1:
                xAxisCount = 5;
                granularity = 0.25f;
                break; // x1 min
            case 5:
                xAxisCount = 5;
                granularity = 1.0f;
                break; //x5 min
            case 10:
                xAxisCount = 5;
                granularity = 2.0f;
                break; //x10 min
            case 20:
                xAxisCount = 6;
                granularity = 5.0f;
                break; //x20 min
            case 30:
                xAxisCount = 7;
                granularity = 5.0f;
                break; //x30 min
            default:
                xAxisCount = 5;
                // Integer division: a 15-minute window gives a step of 3.
                granularity = xStepSize / 5;
                break;
        }

        tnLineChart.getXAxis().setGranularity(granularity);
        tnLineChart.getXAxis().setLabelCount(xAxisCount);
    }

    /**
     * Adds one temperature sample to both temperature datasets and, while live scrolling, shows
     * the set matching the unit and sets the y-axis. Autoscale keeps a span of at least 1; fixed
     * mode uses 25.5 to 35.5 °C, converted and widened outward to whole numbers for Fahrenheit.
     */
    private void addTemperatureValToGraph(long vTimeAxis, int ens210DegC) {
        float ens210TempCelsius = UnitHelper.ens210ToCelsius(ens210DegC);
        float ens210TempFahrenheit = UnitHelper.celsiusToFahrenheit(ens210TempCelsius);

        float minuteTime = vTimeAxis / 60000.f;
        Entry celsiusEntry = new Entry(minuteTime, ens210TempCelsius);
        Entry fahrenheitEntry = new Entry(minuteTime, ens210TempFahrenheit);

        // The entries are built before this check, but nothing is added until the datasets exist
        // and a reading has arrived.
        if (!isDatasetReady || !isDataReceived)
            return;

        AddEntryToDataset(celsiusDataset, celsiusEntry);
        AddEntryToDataset(fahrenheitDataset, fahrenheitEntry);

        if (bLiveScrolling) {
            LineData data = tnLineChart.getData();
            data.notifyDataChanged();
            tnLineChart.notifyDataSetChanged();

            // manual axis scaling
            LineDataSet theMinMaxSet = celsiusDataset;
            float axisMinimum = 25.5f;
            float axisMaximum = 35.5f;
            if (temperatureUnit.equals(getString(R.string.temp_unit_fahrenheit))) {
                theMinMaxSet = fahrenheitDataset;
                celsiusDataset.setVisible(false);
                fahrenheitDataset.setVisible(true);
                axisMinimum = (float) Math.floor(UnitHelper.celsiusToFahrenheit(axisMinimum));
                axisMaximum = (float) Math.ceil(UnitHelper.celsiusToFahrenheit(axisMaximum));
            } else {
                fahrenheitDataset.setVisible(false);
                celsiusDataset.setVisible(true);
            }

            if (yAxisautoScale) {
                float minVal = theMinMaxSet.getYMin();
                float maxVal = theMinMaxSet.getYMax();
                float margin = (maxVal - minVal) * 0.1F;  // plus 10% spaces
                minVal -= margin;
                maxVal += margin;
                float diff = maxVal - minVal;
                // For example, a constant 22.0 gives a margin of 0, a diff of 0 and bounds of 21.5
                // to 22.5.
                if (diff < 1) {
                    minVal -= ((1.f - diff) / 2.f);
                    maxVal += ((1.f - diff) / 2.f);
                }

                YAxis yAxisLeft = tnLineChart.getAxis(YAxis.AxisDependency.LEFT);
                yAxisLeft.setAxisMinimum(minVal);
                yAxisLeft.setAxisMaximum(maxVal);

            } else {
                // fixed scaling
                YAxis yAxisLeft = tnLineChart.getAxis(YAxis.AxisDependency.LEFT);
                yAxisLeft.setAxisMinimum(axisMinimum);
                yAxisLeft.setAxisMaximum(axisMaximum);
            }

            chartScrollToEnd();
        }
    }


    /**
     * Appends one entry, first dropping the oldest once the count exceeds 1800, so a dataset peaks
     * at 1801 entries. A null dataset or entry is ignored.
     */
    private void AddEntryToDataset(LineDataSet dataset, Entry entry) {
        if (dataset == null || entry == null) {
            // maybe dataset class no longer available
            return;
        }
        // For example, a count of 1801 drops one entry to 1800 and then adds one back to 1801,
        // while a count of 1800 adds without dropping.
        if (dataset.getEntryCount() > maxDataEntryCount) {
            dataset.removeFirst();
        }
        dataset.addEntry(entry);
    }

    private void setChartConfiguration()
    {
        setLineChartConfiguration();
        setBarChartConfiguration();
    }

    /**
     * The x-axis runs from -0.5 to 8.5 so the nine bars at 0 to 8 get half a bar of margin. The
     * right axis starts at 0 for the clear line, and labels are rotated for the wavelength text.
     */
    private void setBarChartConfiguration()
    {
        // enable scaling and dragging
        tnCombinedChart.setDragEnabled(true);
        tnCombinedChart.setDragDecelerationEnabled(false);
        tnCombinedChart.setScaleEnabled(false);
        tnCombinedChart.setScaleXEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        tnCombinedChart.setPinchZoom(false);
        tnCombinedChart.setDoubleTapToZoomEnabled(false);

        tnCombinedChart.setHighlightPerDragEnabled(false);
        tnCombinedChart.setHighlightPerTapEnabled(false);

        tnCombinedChart.setDrawBorders(true);

        Description desc = new Description();
        desc.setText("");
        tnCombinedChart.setDescription(desc);

        // enable auto scale in y-axis
        tnCombinedChart.setAutoScaleMinMaxEnabled(true);

        Legend l = tnCombinedChart.getLegend();
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setDrawInside(true);
        l.setEnabled(false);

        XAxis xAxis = tnCombinedChart.getXAxis();
        YAxis yLeftAxis = tnCombinedChart.getAxisLeft();
        YAxis yRightAxis = tnCombinedChart.getAxisRight();

        yLeftAxis.setDrawAxisLine(true);
        yLeftAxis.setDrawLabels(true);
        yLeftAxis.setDrawZeroLine(true);
        yLeftAxis.setDrawGridLines(true);

        yRightAxis.setDrawGridLines(false);
        yRightAxis.setDrawAxisLine(true);
        yRightAxis.setDrawLabels(true);
        yRightAxis.setGranularity(1f);
        yRightAxis.setAxisMinimum(0f);

        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45f);

        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(8.5f);
        // Asks for nine labels without forcing them, so the chart may place them differently.
        xAxis.setLabelCount(9, false);

        xAxis.setValueFormatter(new SpectralAxisFormatter());
    }
    /**
     * Sets up the time chart. The initial y-bounds of 25.5 to 35.5 are replaced by
     * chartShowLiveData, and the label count and granularity are replaced by
     * setChartXaxisGridCount in onResume.
     */
    private void setLineChartConfiguration() {

        // enable scaling and dragging
        tnLineChart.setDragEnabled(true);
        tnLineChart.setDragDecelerationEnabled(false);
        tnLineChart.setScaleEnabled(false);
        tnLineChart.setScaleXEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        tnLineChart.setPinchZoom(false);
        tnLineChart.setDoubleTapToZoomEnabled(false);

        tnLineChart.setHighlightPerDragEnabled(false);
        tnLineChart.setHighlightPerTapEnabled(false);

        tnLineChart.setDrawBorders(true);

        Description desc = new Description();
        desc.setText("");
        tnLineChart.setDescription(desc);


        // User Post-processing gesture
        tnLineChart.setOnChartGestureListener(new GraphLineChartGestureListener());

        // enable auto scale in y-axis
        tnLineChart.setAutoScaleMinMaxEnabled(true);

        Legend l = tnLineChart.getLegend();
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setDrawInside(true);
        l.setEnabled(false);

        XAxis xAxis = tnLineChart.getXAxis();
        YAxis yLeftAxis = tnLineChart.getAxisLeft();
        YAxis yRightAxis = tnLineChart.getAxisRight();

        yLeftAxis.setDrawAxisLine(true);
        yLeftAxis.setDrawLabels(true);
        yLeftAxis.setDrawZeroLine(true);
        yLeftAxis.setAxisMaximum(35.5f);
        yLeftAxis.setAxisMinimum(25.5f);
        yLeftAxis.setGranularity(0.3f);
        yLeftAxis.setDrawGridLines(true);

        yRightAxis.setDrawGridLines(false);
        yRightAxis.setDrawAxisLine(true);
        yRightAxis.setDrawLabels(false);

        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisMaximum(xMaxVisibleDefault);
        xAxis.setGranularityEnabled(true);
        xAxis.setLabelCount(6, true);
        xAxis.setGranularity(xGranularity); //1f == 60 seconds
        xAxis.setDrawAxisLine(true);
        xAxis.setValueFormatter(new TimeAxisFormatter());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only a pan and the end of a drag do anything: a pan pauses live scrolling, and the end of a
     * drag decides whether to resume it.
     */
    private class GraphLineChartGestureListener implements OnChartGestureListener {
        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            if (lastPerformedGesture == ChartTouchListener.ChartGesture.DRAG) {
                float axisMax = tnLineChart.getHighestVisibleX();   // x-axis in minutes
                float axisMin = tnLineChart.getLowestVisibleX();
                float dataSetXmax = celsiusDataset.getXMax();
                // Live scrolling resumes when the right edge lies within 5 s of the newest point;
                // for example, an edge at 8.0 min with data up to 8.05 gives 8.083 ≥ 8.05, so it
                // resumes.
                if ((axisMax + (5f / 60f)) < dataSetXmax) {   // 5 seconds difference from end
                    // latest gesture is "Drag". Dragging the view overrides live-scrolling
                    bLiveScrolling = false;
                    mDragAxisMax = axisMax;
                    mDragAxisMin = axisMin;                     // for debug purposes
                } else {
                    bLiveScrolling = true;
                }
                bDragStart = false;
                Log.i("Chart Gesture", me.getAction() + " Drag End  " + mDragAxisMax);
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
            float axisMax = tnLineChart.getHighestVisibleX();
            // Any pan stops live scrolling at once, so incoming data doesn't pull the view back
            // while the user moves it.
            bLiveScrolling = false;
            bDragStart = true;
            tnLineChart.getXAxis().resetAxisMinimum(); // Allow "drag" mode to use its own values. Else fragment reload will have wrong x-axis
            tnLineChart.getXAxis().resetAxisMaximum();

            Log.i("Chart Gesture", me.getAction() + " Drag motion  " + axisMax);
        }
    }

    /**
     * Does nothing while the user has panned away. Otherwise it sets the y-bounds for the selected
     * cell, tells both charts their data changed and scrolls to the end.
     */
    private void chartShowLiveData()
    {
        if (!bLiveScrolling) {
            return;
        }

        int dataSetSelect = gridAdapter.getSelectedPosition();
        // Requires updateSensorDataPreferred to have filled this slot; a null slot would fail on
        // the min and max calls below.
        LineDataSet theMinMaxSet = preferredDataSet[dataSetSelect];

        float axisMinimum = preferredDataSetRange[dataSetSelect].min;
        float axisMaximum = preferredDataSetRange[dataSetSelect].max;
        float rangeMin = preferredDataSetRange[dataSetSelect].rangeMin;

        // Spectral cells: the left axis spans from -1 to 1.2 times the tallest bar, and the right
        // axis is scaled to the clear line.
        if ((dataSetSelect == 2) || (dataSetSelect == 5))
        {
            YAxis yCombinedAxisLeft, yCombinedAxisRight;
            BarDataSet barDataSet;
            LineDataSet lineDataSet;

            lineDataSet = (dataSetSelect == 2 ) ? ambienceClearDataset : soilClearDataset;
            barDataSet = (dataSetSelect == 2 ) ? ambienceLightDataset : soilColorDataset;

            axisMaximum = barDataSet.getYMax() * 1.2f;             // expand by 20%
            float theClearRowMax = lineDataSet.getYMax() * 1.2f;   // expand by 20%
            // The right axis reaches at least 5; for example, a clear max of 3 gives 3.6, which is
            // raised to 5, while 100 gives 120.
            float clearAxisMaximum = (theClearRowMax < 5) ? 5 : theClearRowMax;

            yCombinedAxisLeft = tnCombinedChart.getAxisLeft();
            yCombinedAxisLeft.setAxisMaximum(axisMaximum);
            yCombinedAxisLeft.setAxisMinimum(-1);

            yCombinedAxisRight = tnCombinedChart.getAxisRight();
            yCombinedAxisRight.setAxisMaximum(clearAxisMaximum);
        }

        // Autoscale adds 10% of the data span on each side, then widens symmetrically to the
        // dataset's minimum span. For example, eCO2 values from 500 to 600 give 490 to 610, a span
        // of 120, which widens by 340 on each side to reach 800.
        if (yAxisautoScale) {
            float minVal = theMinMaxSet.getYMin();
            float maxVal = theMinMaxSet.getYMax();
            float gap = (maxVal - minVal) * 0.1F;   // add 10% spacing
            minVal -= gap;
            maxVal += gap;
            float diff = maxVal - minVal;
            if (diff < rangeMin) {
                minVal -= ((rangeMin - diff) / 2.f);
                maxVal += ((rangeMin - diff) / 2.f);
            }

            YAxis yLeftAxis = tnLineChart.getAxisLeft();
            yLeftAxis.setAxisMinimum(minVal);
            yLeftAxis.setAxisMaximum(maxVal);
        } else {
            // fixed scaling
            YAxis yLeftAxis = tnLineChart.getAxisLeft();
            // For cells 2 and 5, axisMaximum already holds the bar-based value computed above
            // rather than the range maximum.
            yLeftAxis.setAxisMinimum(axisMinimum);
            yLeftAxis.setAxisMaximum(axisMaximum);
        }

        // Notifying both data objects and charts makes the library recompute bounds after the
        // entries added since the last draw.
        LineData theData = tnLineChart.getData();
        theData.notifyDataChanged();
        tnLineChart.notifyDataSetChanged();

        CombinedData theCombinedData = tnCombinedChart.getData();
        theCombinedData.notifyDataChanged();
        tnCombinedChart.notifyDataSetChanged();

        chartScrollToEnd();
    }

    /**
     * Binds each grid position to the dataset and range that match the unit and type preferences,
     * updates the cell labels, and hides the alternative dataset that was not chosen.
     */
    private void updateSensorDataPreferred() {
        // update the preferred sensor data
        if (temperatureUnit.equals(getString(R.string.temp_unit_fahrenheit))) {
            gridAdapter.setItemDescription(0, "Temperature ( °F )", "Ambient Temperature ( °F )");
            gridAdapter.setItemDescription(3, "Board Temp ( °F )", "Sensor Board Temperature ( °F )");
            preferredDataSet[0] = dataSetMap.get(DATASETS.ENS210_T_F);
            preferredDataSet[3] = dataSetMap.get(DATASETS.AS6200_T_F);
            preferredDataSetRange[0] = dataSetRangeMap.get(DATASETS.ENS210_T_F);
            preferredDataSetRange[3] = dataSetRangeMap.get(DATASETS.AS6200_T_F);
            dataSetMap.get(DATASETS.ENS210_T_C).setVisible(false);
            dataSetMap.get(DATASETS.AS6200_T_C).setVisible(false);
        } else {
            gridAdapter.setItemDescription(0, "Temperature ( °C )", "Ambient Temperature ( °C )");
            gridAdapter.setItemDescription(3, "Board Temp ( °C )", "Sensor Board Temperature ( °C )");
            preferredDataSet[0] = dataSetMap.get(DATASETS.ENS210_T_C);
            preferredDataSet[3] = dataSetMap.get(DATASETS.AS6200_T_C);
            preferredDataSetRange[0] = dataSetRangeMap.get(DATASETS.ENS210_T_C);
            preferredDataSetRange[3] = dataSetRangeMap.get(DATASETS.AS6200_T_C);
            dataSetMap.get(DATASETS.ENS210_T_F).setVisible(false);
            dataSetMap.get(DATASETS.AS6200_T_F).setVisible(false);
        }
        preferredDataSet[1] = dataSetMap.get(DATASETS.ENS210_H);
        preferredDataSetRange[1] = dataSetRangeMap.get(DATASETS.ENS210_H);

        // The spectrum setting puts the mbar dataset behind cell 2 with display type 1; any other
        // value uses the Hg dataset with display type 0.
        if (ambientLightUnit.equals(getString(R.string.ambient_light_unit_spectrum))) {
            gridAdapter.setItemDescription(2, "Amb. Spectrum", "Ambient Light Spectrum");
            gridAdapter.setDisplayType(2, 1);
            preferredDataSet[2] = dataSetMap.get(DATASETS.PRESSURE_MBAR);
            preferredDataSetRange[2] = dataSetRangeMap.get(DATASETS.PRESSURE_MBAR);
            dataSetMap.get(DATASETS.PRESSURE_HG).setVisible(false);
        } else {
            gridAdapter.setItemDescription(2, "Color Temp ( K )", "Ambient Light Spectrum");
            gridAdapter.setDisplayType(2, 0);
            preferredDataSet[2] = dataSetMap.get(DATASETS.PRESSURE_HG);
            preferredDataSetRange[2] = dataSetRangeMap.get(DATASETS.PRESSURE_HG);

            dataSetMap.get(DATASETS.PRESSURE_MBAR).setVisible(false);
        }

        // Cell 4 shows either eCO2 or eTVOC; the dataset not chosen is hidden.
        if (gasType.equals(getString(R.string.gas_type_eCo2))) {
            gridAdapter.setItemDescription(4, "eCO2 ( ppm )");
            preferredDataSet[4] = dataSetMap.get(DATASETS.AIRQUALITY_ECO2);
            preferredDataSetRange[4] = dataSetRangeMap.get(DATASETS.AIRQUALITY_ECO2);
            dataSetMap.get(DATASETS.AIRQUALITY_ETVOC).setVisible(false);

        } else {
            gridAdapter.setItemDescription(4, "eTVOC ( ppb )");
            preferredDataSet[4] = dataSetMap.get(DATASETS.AIRQUALITY_ETVOC);
            preferredDataSetRange[4] = dataSetRangeMap.get(DATASETS.AIRQUALITY_ETVOC);
            dataSetMap.get(DATASETS.AIRQUALITY_ECO2).setVisible(false);
        }

        // Both branches set the same labels and display type for cell 5; only the dataset behind
        // the cell differs, color temperature or lux.
        if (soilColorType.equals(getString(R.string.soil_color_type_color))) {
            gridAdapter.setItemDescription(5, "Refl.Spectrum", "Reflectance Light Spectrum");
            gridAdapter.setDisplayType(5, 1);
            preferredDataSet[5] = dataSetMap.get(DATASETS.LIGHT_CCT);
            preferredDataSetRange[5] = dataSetRangeMap.get(DATASETS.LIGHT_CCT);
            dataSetMap.get(DATASETS.LIGHT_LUX).setVisible(false);

        } else {
            gridAdapter.setItemDescription(5, "Refl.Spectrum", "Reflectance Light Spectrum");
            gridAdapter.setDisplayType(5, 1);
            preferredDataSet[5] = dataSetMap.get(DATASETS.LIGHT_LUX);
            preferredDataSetRange[5] = dataSetRangeMap.get(DATASETS.LIGHT_LUX);
            dataSetMap.get(DATASETS.LIGHT_CCT).setVisible(false);
        }
    }

    /**
     * Rebuilds the spectral bars from the stored arrays and redraws the two clear lines at the
     * latest clear values. It does nothing before the datasets exist and a reading has arrived.
     */
    private void updateBarChartDataSets(SensorData sensorData, int ambienceData[], int soilData[]) {
        if (!isDatasetReady || !isDataReceived) {
            return;
        }

        // spectral data may not have arrived yet
        if (ambienceData != null && soilData != null) {
            ambienceLightDataset.clear();
            soilColorDataset.clear();
            // Reads indices 0 to 8 of both arrays, so each must hold at least nine values; a bar
            // is placed at each index.
            for (int i=0; i<9; i++)
            {
                ambienceLightDataset.addEntry(new BarEntry(i, ambienceData[i]));
                soilColorDataset.addEntry(new BarEntry(i, soilData[i]));
            }
        }
        // Each clear line is replaced by a flat line from x = -1 to 9 at the current clear value.
        ambienceClearDataset.clear();
        ambienceClearDataset.addEntry(new Entry(-1, sensorData.getAmbClearData()));
        ambienceClearDataset.addEntry(new Entry(9, sensorData.getAmbClearData()));

        soilClearDataset.clear();
        soilClearDataset.addEntry(new Entry(-1, sensorData.getReflClearData()));
        soilClearDataset.addEntry(new Entry(9, sensorData.getReflClearData()));
    }

    /**
     * Converts one reading into eleven entries at the same x in minutes and appends each to its
     * dataset, skipping readings that are not newer than the last one plotted.
     */
    private void updateGraphDataSets(SensorData sensorData) {
        float ens210TempCelsius;
        float ens210TempFahrenheit;
        float ens210Humidity;

        float as6200TempCelsius;
        float as6200TempFahrenheit;

        float pressureHg;
        float pressurembar;
        float vEco2;
        float vEtvoc;
        float vLux;

        long vTime = sensorData.getTime();

        if (!isDatasetReady || !isDataReceived) {
            return;
        }

        // For example, with a last time of 5000 ms, a reading at 5000 is dropped, while time 0
        // always passes, so the first sample at the origin is plotted.
        if ((mLastEntryInChart >= vTime) && (vTime != 0)) {
            return;
        }

        // Humidity is a raw value divided by 512; for example, 21760 becomes 42.5.
        ens210TempCelsius = UnitHelper.ens210ToCelsius(sensorData.getCompTemperature());
        ens210TempFahrenheit = UnitHelper.celsiusToFahrenheit(ens210TempCelsius);
        ens210Humidity = sensorData.getCompHumidity();
        ens210Humidity = ens210Humidity / 512.0f;

        as6200TempCelsius = UnitHelper.as6200ToCelsius(sensorData.getBoardTemperature());
        as6200TempFahrenheit = UnitHelper.celsiusToFahrenheit(as6200TempCelsius);

        pressurembar = UnitHelper.pressureTomBar(sensorData.getAmbClearData());
        pressureHg = UnitHelper.pressureToinHg(sensorData.getAmbClearData());

        vEco2 = sensorData.geteCo2();
        vEtvoc = sensorData.getTvoc();
        vLux = sensorData.getLightLevel();
        // The color-temperature dataset is fed from the reflected clear reading.
        float mColorTemperature = sensorData.getReflClearData();    // temp. solution color by LED clear

        // log data to memory
        float minuteTime = vTime / 60000.f;
        // The time is in milliseconds; for example, 90000 ms becomes x = 1.5 min.
        Entry celsiusEntry = new Entry(minuteTime, ens210TempCelsius);
        Entry fahrenheitEntry = new Entry(minuteTime, ens210TempFahrenheit);
        Entry humidityEntry = new Entry(minuteTime, ens210Humidity);
        Entry as6200CelsiusEntry = new Entry(minuteTime, as6200TempCelsius);
        Entry as6200FahrenheitEntry = new Entry(minuteTime, as6200TempFahrenheit);
        Entry pressurembarEntry = new Entry(minuteTime, pressurembar);
        Entry pressureHgEntry = new Entry(minuteTime, pressureHg);
        Entry eCO2Entry = new Entry(minuteTime, vEco2);
        Entry eTVOCEntry = new Entry(minuteTime, vEtvoc);
        Entry luxEntry = new Entry(minuteTime, vLux);
        Entry cctEntry = new Entry(minuteTime, mColorTemperature);

        AddEntryToDataset(celsiusDataset, celsiusEntry);
        AddEntryToDataset(fahrenheitDataset, fahrenheitEntry);
        AddEntryToDataset(humidityDataset, humidityEntry);
        AddEntryToDataset(as6200celsiusDataset, as6200CelsiusEntry);
        AddEntryToDataset(as6200fahrenheitDataset, as6200FahrenheitEntry);
        AddEntryToDataset(pressurembarDataset, pressurembarEntry);
        AddEntryToDataset(pressureinHgDataset, pressureHgEntry);
        AddEntryToDataset(eTVOCDataset, eTVOCEntry);
        AddEntryToDataset(eCo2Dataset, eCO2Entry);
        AddEntryToDataset(luxDataset, luxEntry);
        AddEntryToDataset(cctDataset, cctEntry);

        // Recorded only after a reading has been appended, so the next call compares against it.
        mLastEntryInChart = vTime;
    }

    /**
     * Per-dataset y-axis settings: fixed min and max for non-autoscale mode, and rangeMin as the
     * smallest span autoscale may show.
     */
    private class DataSetRange {
        public float min;
        public float max;
        public float rangeMin;

        public DataSetRange(float min, float max, float rangeMin) {
            this.min = min;
            this.max = max;
            this.rangeMin = rangeMin;
        }
    }

    /**
     * Runs the full refresh for one reading: grid text, line datasets, spectral bars, the saver,
     * then y-scaling and scrolling.
     */
    private void updateSensorData() {
        /* Temperature */
        if (temperatureUnit.equals(getString(R.string.temp_unit_fahrenheit))) {
            float ens210Fahrenheit = (UnitHelper.ens210ToFahrenheit(mLatestSensorData.getCompTemperature()));
            float as6200Fahrenheit = UnitHelper.as6200ToFahrenheit(mLatestSensorData.getBoardTemperature());
            // Temperatures are shown with one decimal in the unit the preference selects.
            gridAdapter.setItem(0, String.format("%.1f", ens210Fahrenheit));
            gridAdapter.setItem(3, String.format("%.1f", as6200Fahrenheit));
        } else {
            float ens210Celsius = (UnitHelper.ens210ToCelsius(mLatestSensorData.getCompTemperature()));
            float as6200Celsius = UnitHelper.as6200ToCelsius(mLatestSensorData.getBoardTemperature());
            gridAdapter.setItem(0, String.format("%.1f", ens210Celsius));
            gridAdapter.setItem(3, String.format("%.1f", as6200Celsius));
        }

        /* Humidity */
        float ens210Humidity = mLatestSensorData.getCompHumidity();
        ens210Humidity = ens210Humidity / 512.0f;
        // The int cast truncates, so 42.5 % is shown as "42".
        gridAdapter.setItem(1, String.format("%d", (int) ens210Humidity));

        /* Ambient Light Spectrum */
        int colorTemperature;
        if (ambientLightUnit.equals(getString(R.string.ambient_light_unit_spectrum))) {
            colorTemperature = mLatestSensorData.getAmbClearData();
            gridAdapter.setItem(2, String.format("%d", colorTemperature));
        } else {
            colorTemperature = mLatestSensorData.getAmbClearData();
            gridAdapter.setItem(2, String.format("%d", colorTemperature));
        }

        /* Eco2 / etvOc */
        int vEco2;
        int vEtvoc;
        if (gasType.equals(getString(R.string.gas_type_eCo2))) {
            vEco2 = mLatestSensorData.geteCo2();
            gridAdapter.setItem(4, String.format("%d", vEco2));
        } else {
            vEtvoc = mLatestSensorData.getTvoc();
            gridAdapter.setItem(4, String.format("%d", vEtvoc));
        }

        /* Soil */ // Color or Level
        if (soilColorType.equals(getString(R.string.soil_color_type_color))) {
            int colorTemp = mLatestSensorData.getReflClearData();    // temp. solution color by LED clear
            gridAdapter.setItem(5, String.format("%d", colorTemp));
        } else {
            int vLux = mLatestSensorData.getReflClearData();
            gridAdapter.setItem(5, String.format("%d", vLux));
        }

        // The adapter is notified before the charts change, so the grid updates even when the
        // graph updaters return early.
        gridAdapter.notifyDataSetChanged();
        updateGraphDataSets(mLatestSensorData);

        updateBarChartDataSets(mLatestSensorData, mLatestAmbienceLightData, mLatestSoilColorData);

        // The saver receives the spectral arrays as they are, including null before the first
        // spectral report.
        logSensorData.AddEntry(xWingConfig, mLatestAmbienceLightData, mLatestSoilColorData, mLatestSensorData);
        // Runs last, so the scaling and scrolling use the entries just added.
        chartShowLiveData();
    }

}
