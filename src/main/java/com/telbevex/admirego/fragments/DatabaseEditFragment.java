/*
 * Lets the user view, name, save, delete and re-measure one material's measurement curve, drawn on
 * a line chart at x positions 1350 to 1650. The curve comes from a float list passed through
 * newInstance, from DatabaseReader for an existing name, or from a fresh read off a connected
 * sensor node. onResume registers a broadcast receiver and asks the host, through
 * IControlCallback, to connect. The receiver enables measurement once services are discovered,
 * collects packets indexed 0 to 33 into latestMeasurement, and on packet 33 replaces
 * newMeasurementData and redraws the chart. Save writes newMeasurementData under the typed name,
 * and onPause disables measurement and unregisters the receiver.
 */
package com.telbevex.admirego.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.DatabaseReader;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Random;

public class DatabaseEditFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the arguments that onCreate reads back.
     */
    private static final String ARG_MATERIAL_NAME = "param1";
    private static final String ARG_DEV_ADDRESS = "param2";
    private static final String ARG_NEW_DATA = "param3";
    public static final String FRAGMENT_TAG = "Database Edit Fragment";

    private String mMaterialName;               // To Display material data if existing
    private String mDevAddress;                 // Connected Device to record new data
    private ArrayList<Float> mNewMaterialData;   // To Display New Measured data

    private IControlCallback mControlCallback;
    LineChart mLineChart;
    LineDataSet mDBMaterialDataset;
    EditText mETMaterialName;
    ImageView ivMaterialImage, ivSave, ivDelete, ivStartStop;
    ProgressBar progressBar;
    TextView progressBarText;

    final String[] itemName = { "MilkPowder", "CornFlour", "Paracetamol", "Wheat"};
    final String[] matchPercent = { "93.5%", "90.2%", "85.1%", "60.2%"};
    final String[] imageString = { "image1", "image2", "image3", "image4"};


    /**
     * True only between registering the receiver in onResume and unregistering it in onPause, so
     * neither step runs twice.
     */
    boolean bleReceiveIntent;
    /**
     * Set when GATT services are discovered and cleared on disconnect; the read button sends a
     * measurement trigger only while this is true.
     */
    boolean bDeviceConnected;
    /**
     * Set by a first save attempt on an existing custom name so that the second press overwrites;
     * cleared by any name edit or a completed save.
     */
    boolean isOverwrite;
    /**
     * True when no stored material was loaded; it grays the delete icon until the first save.
     */
    boolean isnewMaterial = false;
    /**
     * True when the loaded name is in the default database, which also grays the delete icon.
     */
    boolean isDefaultDatabaseItem = false;

    /**
     * 301 values per measurement, plotted at x = 1350 to 1650 and sent in packets of 9, so packet
     * indices run 0 to 33 (33 * 9 = 297, leaving 4 values for the last packet).
     */
    private static final int MAX_DATA_LEN = 301;
    /**
     * Raw integer buffer filled packet by packet; it persists across reads, so slots that no
     * packet overwrote keep the values of the previous read.
     */
    int latestMeasurement[];
    /**
     * The list Save writes: passed-in data, data loaded for mMaterialName, or the latest completed
     * read.
     */
    ArrayList<Float> newMeasurementData;
    /**
     * Cleared when packet 0 arrives and set when packet 33 arrives.
     */
    boolean isRecevedAllPackets;

    /**
     * A Bundle holds primitive float arrays, so the list is copied into a float[] here and rebuilt
     * into an ArrayList in onCreate; a null list leaves the key absent, so mNewMaterialData stays
     * null.
     */
    public static DatabaseEditFragment newInstance(String materialName, String devAddress, ArrayList<Float> newMaterialData) {
        DatabaseEditFragment fragment = new DatabaseEditFragment();
        // Supply parameters as an argument.
        Bundle args = new Bundle();
        args.putString(ARG_MATERIAL_NAME, materialName);
        args.putString(ARG_DEV_ADDRESS, devAddress);
        if (newMaterialData != null) {
            float fArray[] = new float[newMaterialData.size()];
            for (int i = 0; i < newMaterialData.size(); i++) {
                fArray[i] = newMaterialData.get(i);
            }
            args.putFloatArray(ARG_NEW_DATA, fArray);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public DatabaseEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMaterialName = getArguments().getString(ARG_MATERIAL_NAME);
            mDevAddress   = getArguments().getString(ARG_DEV_ADDRESS);
            float fArray[] = getArguments().getFloatArray(ARG_NEW_DATA);
            if (fArray != null) {
                mNewMaterialData = new ArrayList<Float>(fArray.length);
                for (int i = 0; i < fArray.length; i++) {
                    mNewMaterialData.add(fArray[i]);
                }
            }
        }
        // Flags are reset here so a recreated fragment starts disconnected, unregistered and with
        // no pending overwrite.
        bleReceiveIntent = false;
        bDeviceConnected  = false;
        isRecevedAllPackets = false;
        isDefaultDatabaseItem = false;
        // Zeroed buffer of MAX_DATA_LEN values for incoming packets.
        latestMeasurement = new int[MAX_DATA_LEN];
        isOverwrite = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_database_edititem, container, false);
        mLineChart = (LineChart) view.findViewById(R.id.database_item_line_chart);
        mETMaterialName = (EditText) view.findViewById(R.id.database_edit_name);
        ivMaterialImage = (ImageView) view.findViewById(R.id.database_edit_material_icon);
        // Tapping the icon opens a chooser for local images; the result comes back to
        // onActivityResult under RC_PHOTO_PICKER.
        ivMaterialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), RC_PHOTO_PICKER);
            }
        });


        //Get The Data from database or if we add new material Measurement, from mNewMaterialData
        setLineChartConfiguration();
        // Creates mDBMaterialDataset with a computed curve and attaches it to the chart; the
        // branches below replace its entries when real data exists.
        addDatatoChart();

        // Three sources in priority: data passed via newInstance counts as a new material;
        // otherwise a non-empty name loads the stored curve and checks the default database;
        // otherwise the computed curve stays and newMeasurementData is null until a read
        // completes.
        if (mNewMaterialData != null) {
            newMeasurementData = mNewMaterialData;
            addDataToDataset(mDBMaterialDataset, mNewMaterialData);
            autoScaleChart();
            isnewMaterial = true;
        } else if ((mMaterialName != null) && (!mMaterialName.equals(""))) {
            // setText runs before the TextWatcher is added below, so loading a name does not mark
            // the data as changed.
            mETMaterialName.setText(mMaterialName);
            DatabaseReader db = DatabaseReader.getInstance();
            newMeasurementData = db.getData(mMaterialName);
            addDataToDataset(mDBMaterialDataset, newMeasurementData);
            autoScaleChart();
            isnewMaterial = false;
            isDefaultDatabaseItem = db.isExistsInDefaultDatabase(mMaterialName);
        } else {
            isnewMaterial = true;
        }

        ivSave = (ImageView) view.findViewById(R.id.database_edit_save);
        ivDelete = (ImageView) view.findViewById(R.id.database_edit_delete);

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = mETMaterialName.getText().toString();

                if ((newName.equals("")==false) && (newName.length() > 0)) {
                    onSaveDatatoDatabase(newName);
                } else {
                    Toast toast = Toast.makeText(getContext(), "Please Enter Material Name", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = mETMaterialName.getText().toString();

                if ((newName.equals("")==false) &&
                        (newName.length() > 0)) {
                    // Delete uses the name currently typed, which may differ from the loaded
                    // mMaterialName.
                    onDeleteDataFromDatabase(newName);
                } else {
                    Toast toast = Toast.makeText(getContext(), "No data To delete", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        ivStartStop = (ImageView) view.findViewById(R.id.database_edit_read_new_data);

        // Without a device address the read button is grayed, disabled and given no listener, so
        // only data that was passed in or loaded can be saved or deleted.
        if ((mDevAddress == null) || (mDevAddress.equals(""))) {
            ivStartStop.setColorFilter(ContextCompat.getColor(getContext(), R.color.AmsGrayDisabled));
            ivStartStop.setEnabled(false);
        } else {
            ivStartStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDevAddress == "") {
                        Toast toast = Toast.makeText(getContext(), "Device not connected", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (bDeviceConnected == true) {
                        // Only sends the trigger; progress comes back through the status and data
                        // broadcasts handled by databaseEditFragmentGattReceiver. While not
                        // connected a click does nothing.
                        mControlCallback.sendCmdTriggerMeasurement(mDevAddress, null);

                    }

                }
            });
        }

        progressBar = (ProgressBar) view.findViewById(R.id.database_edit_progressbar);
        progressBarText = (TextView) view.findViewById(R.id.database_edit_progressbar_text);

        // Determinate bar from 0 to 100, matching the percentage onReadData computes from the
        // packet index.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
        progressBar.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.amsPrimaryBlue), android.graphics.PorterDuff.Mode.SRC_IN);

        // Mark the data as changed when the material name is edited, which enables the save button
        mETMaterialName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A pending overwrite was confirmed for the previous name only.
                isOverwrite = false;
                // Any typing colors the save icon active.
                onUpdateStateChanged(true);
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,int before, int count) {
            }
        });

        // Initial state: save icon grayed, delete icon colored from isnewMaterial and
        // isDefaultDatabaseItem.
        onUpdateStateChanged(false);

        return view;
    }

    /**
     * Only recolors the icons and never enables or disables them, so save and delete stay
     * clickable and do their own checks. Delete is gray for a new or default-database material;
     * save is dark gray when dataChanged is true.
     */
    private void onUpdateStateChanged(boolean dataChanged) {

        if ((isnewMaterial == true) || (isDefaultDatabaseItem == true)) {
            ivDelete.setColorFilter(ContextCompat.getColor(getContext(), R.color.AmsGrayDisabled));
        } else {
            ivDelete.setColorFilter(ContextCompat.getColor(getContext(), R.color.AmsDarkGray));
        }

        if (dataChanged == true) {
            ivSave.setColorFilter(ContextCompat.getColor(getContext(), R.color.AmsDarkGray));
        } else {
            ivSave.setColorFilter(ContextCompat.getColor(getContext(), R.color.AmsGrayDisabled));
        }
    }

    /**
     * Three outcomes: a name not yet listed, or any name once isOverwrite is set, is saved; a
     * listed name in the default database is refused; any other listed name only sets isOverwrite.
     * So saving over an existing custom name takes two presses, and typing between them cancels
     * the overwrite.
     */
    private void onSaveDatatoDatabase(String matName) {
        Toast toast;
        DatabaseReader db = DatabaseReader.getInstance();
        ArrayList<String> matNameList = db.getListOfMaterials();

        if ((!matNameList.contains(matName)) || (isOverwrite == true)) {
            // newMeasurementData is what gets written: a new read, the data passed in, or the
            // stored data loaded for mMaterialName.
            db.saveData(matName, newMeasurementData);
            isOverwrite = false;
            isnewMaterial = false;

            // After a save the material is no longer new, so the delete icon darkens unless it is
            // a default item, and save grays until the next change.
            onUpdateStateChanged(false);
            toast = Toast.makeText(getContext(), "Data Saved to database", Toast.LENGTH_SHORT);
            toast.show();
        } else if (db.isExistsInDefaultDatabase(matName) == true){
            toast = Toast.makeText(getContext(), "Choose different name to save to custom database", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(getContext(), "File Already Exists, Press again to overwrite", Toast.LENGTH_SHORT);
            toast.show();
            isOverwrite = true;
        }
    }

    /**
     * Relies on deleteData returning false for default-database materials; on success the fragment
     * leaves the back stack at once.
     */
    private void onDeleteDataFromDatabase(String matName) {
        DatabaseReader db = DatabaseReader.getInstance();
        boolean isDeleted = db.deleteData(matName);

        if (isDeleted == true) {
            Toast toast = Toast.makeText(getContext(), "Data Deleted", Toast.LENGTH_SHORT);
            toast.show();
            getFragmentManager().popBackStackImmediate();
        } else {
            Toast toast = Toast.makeText(getContext(), "Default Material database cannot be Deleted", Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    void autoScaleChart() {
        // Y range of the entries between x = 1350 and x = 1650, padded by a tenth of its span
        mDBMaterialDataset.calcMinMaxY(1350.0f, 1650.0f);
        float minY = mDBMaterialDataset.getYMin();
        float maxY = mDBMaterialDataset.getYMax();
        float diff = maxY - minY;
        // Example: entries spanning 0 to 2265 give diff 2265 and padding 226.5, so the left axis
        // runs from -226.5 to 2491.5.
        float scaleYDistance = diff / 10.0f;

        YAxis yaxisLeft = mLineChart.getAxisLeft();
        yaxisLeft.setAxisMaximum(maxY + scaleYDistance);
        yaxisLeft.setAxisMinimum(minY - scaleYDistance);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every BLE command and action bar change goes through this callback, so attaching to a
        // context that does not implement it fails at once.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IControlCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No name means the fragment was opened to add a material.
        if ((mMaterialName == null) || (mMaterialName.equals(""))) {
            mControlCallback.setActionbarTitle("Add New Material");
        } else {
            mControlCallback.setActionbarTitle("Edit Material");

    /*When Database item is opened to view, then it will automatically enable device notification so that any new read data will
    be shown in the edit page. This can be used to save the new data
    * */
        }

        // Device setup happens only when an address was supplied.
        if ((mDevAddress != null) && (!mDevAddress.equals(""))) {
            if (bleReceiveIntent == false) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.telbevex.admirego.ACTION_MEASUREMENT_STATUS_REPORT");
                filter.addAction("com.telbevex.admirego.ACTION_MEASUREMENT_DATA");
                filter.addAction("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED");
                filter.addAction("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED");
                filter.addAction("com.telbevex.sensornode.ACTION_GATT_CONNECTED");
                // RECEIVER_NOT_EXPORTED, available from API 33, keeps the receiver from getting
                // broadcasts sent by other apps; older versions use the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getContext().registerReceiver(databaseEditFragmentGattReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getContext().registerReceiver(databaseEditFragmentGattReceiver, filter);
                }
                bleReceiveIntent = true;
            }

            // Connection is requested on every resume while not connected; the receiver then
            // enables measurement when services are discovered.
            if (bDeviceConnected == false) {
                mControlCallback.connectSensorNode(mDevAddress);
            }
        }

        mControlCallback.setShowDrawerIndicator(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mControlCallback.setShowDrawerIndicator(true);
        if (bleReceiveIntent == true) {
            bleReceiveIntent = false;
            // Measurement notifications are switched off before unregistering, and only when the
            // receiver was registered, which also means a device address was set.
            mControlCallback.sendCmdEnableMeasurement(mDevAddress, false);
            getContext().unregisterReceiver(databaseEditFragmentGattReceiver);
        }
    }

    // Handles various events fired by the Service.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services, enables measurement.
    // ACTION_MEASUREMENT_STATUS_REPORT: measurement started or failed.
    // ACTION_MEASUREMENT_DATA: one packet of measurement data.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    private final BroadcastReceiver databaseEditFragmentGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle extras;

            extras = intent.getExtras();
            // Every handled broadcast carries extras, so one without extras is ignored whatever
            // its action.
            if (extras == null) {
                return;
            }
            String devAddress = extras.getString("com.telbevex.sensornode.EXTRA_DEVICE_ADDRESS");

            if ("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Measurement is enabled only on the first discovery after connecting; later
                // discoveries while connected just keep the flag set.
                if (bDeviceConnected == false) {
                    mControlCallback.sendCmdEnableMeasurement(mDevAddress, true);

                }
                bDeviceConnected = true;
            } else if ("com.telbevex.admirego.ACTION_MEASUREMENT_STATUS_REPORT".equals(action)) {

                int statusByte = extras.getInt("com.telbevex.sensornode.EXTRA_DATA");
                int packetCount = extras.getInt("com.amd.admirego.EXTRA_DATA_PACKET_COUNT");

                // Status 0 or 1 enters the busy state, 4 or 5 ends it with an error message, and
                // other values are ignored.
                switch (statusByte) {

                    case 0:
                    case 1:
                        onMeasurementStart();
                        break;
                    case 4:
                    case 5:
                        onMeasurementError(statusByte);
                        break;
                    default:
                        break;
                }

            } else if ("com.telbevex.admirego.ACTION_MEASUREMENT_DATA".equals(action)) {
                int index;
                int r_data[], tempCount;

                index = extras.getInt("com.telbevex.sensornode.EXTRA_DATA");
                r_data = extras.getIntArray("com.telbevex.admirego.EXTRA_PKT_DATA");

                // The packet index must be 0 to 33, since (301 - 1) / 9 = 33 in integer division;
                // packets without data or out of range are dropped.
                if ((r_data == null) || (index < 0) || (index > (MAX_DATA_LEN - 1) / 9)) {
                    return;
                }

                // Each packet carries 9 values; packet 33 is the last one
                tempCount = 0;
                index = index * 9;
                // Worked case: packet 32 starts at 288 and copies 9 values (288 to 296); packet 33
                // starts at 297, and 297 + 9 = 306 > 301, so only 4 values (297 to 300) are
                // copied.
                if ((index + 9) > MAX_DATA_LEN) {
                    tempCount = MAX_DATA_LEN - index;
                } else {
                    tempCount = 9;
                }
                // A shorter packet copies only the values it carries, keeping reads inside r_data.
                tempCount = Math.min(tempCount, r_data.length);

                for (int i = 0; i < tempCount; i++) {
                    latestMeasurement[index + i] = r_data[i];
                }

                // The extra is read again because index now holds the scaled offset, not the
                // packet number.
                if (extras.getInt("com.telbevex.sensornode.EXTRA_DATA") == 0) {
                    isRecevedAllPackets = false;
                }
                // Progress is the packet index over 33 as a percentage: packet 0 gives 0, 16 gives
                // 48 (1600 / 33), and 33 gives 100.
                onReadData((extras.getInt("com.telbevex.sensornode.EXTRA_DATA") * 100) / 33);

                // Completion is keyed to packet 33 alone, so the curve is built from whatever the
                // buffer holds at that moment.
                if (extras.getInt("com.telbevex.sensornode.EXTRA_DATA") == 33) {
                    isRecevedAllPackets = true;

                    float tempData;
                    // When newMeasurementData is the list passed in via newInstance, clearing it
                    // also empties mNewMaterialData, since both fields refer to the same list.
                    if (newMeasurementData == null) {
                        newMeasurementData = new ArrayList<Float>(MAX_DATA_LEN);
                    } else {
                        newMeasurementData.clear();
                    }

                    // Ints are widened to float and appended in order, giving 301 points.
                    for (int i = 0; i < MAX_DATA_LEN; i++) {
                        tempData = latestMeasurement[i];
                        newMeasurementData.add(i, tempData);
                    }
                    onReadComplete();
                }
            } else if ("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Only the flag changes; the next onResume asks the host to reconnect.
                bDeviceConnected = false;
            }
        }
    };

    /**
     * Built with no entries; addDataToDataset adds the points later. Values and circles are
     * hidden, so only a smoothed horizontal-bezier line bound to the left axis is drawn.
     */
    private LineDataSet createMeasurementDataSet(String label) {

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(null, label);

        int blue = getResources().getColor(R.color.amsPrimaryBlue);
        // Keeps the RGB of amsPrimaryBlue and forces alpha to 0xF0 (240 of 255), a nearly opaque
        // line.
        int color = 0xF0000000 | (blue & 0xFFFFFF);


        set1.setValueTextColor(getResources().getColor(R.color.AmsGray));

        set1.  setDrawValues (false);
        set1.  setDrawCircles(false);
        set1.  setDrawCircleHole(false);
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        set1.setCubicIntensity(0.3f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setLineWidth(1f);
        set1.setColor(color);

        return set1;
    }

    /**
     * Must run after setLineChartConfiguration and before any addDataToDataset(dataset, data)
     * call, because it creates mDBMaterialDataset and makes it the chart's only dataset.
     */
    private void addDatatoChart() {
        // create a data object with the data sets
        mDBMaterialDataset = createMeasurementDataSet("newData");
        addDataToDataset(mDBMaterialDataset);
        LineData data = new LineData(mDBMaterialDataset);

        // set data to chart

        mLineChart.setData(data);

    }

    /**
     * Replaces all entries; index i is plotted at x = 1350 + i, so 301 values span 1350 to 1650,
     * the range autoScaleChart measures. A longer list extends past 1650.
     */
    private void addDataToDataset(LineDataSet dataset, ArrayList<Float> data) {
        dataset.clear();
        for (int i = 0, size = data.size(); i < size; i++) {
            dataset.addEntry(new Entry((i+1350), data.get(i)));
        }
    }

    /**
     * Fills 301 entries with y = (-(i - 150)^2 + 150^2 + i) / 10, a parabola: i = 0 gives 0, i =
     * 150 (x = 1500) gives 2265, and i = 300 gives 30. It remains when neither passed-in nor
     * stored data exists.
     */
    private void addDataToDataset(LineDataSet dataset) {
        dataset.clear();
        Random rand = new Random(5000);

        for (int i = 0; i < 301; i++) {
            dataset.addEntry(new Entry((i+1350), (-1 *((float) Math.pow((i-150), 2)) + ((float) Math.pow((150), 2)) + i) / 10));
        }
    }

    /**
     * Only horizontal scaling and dragging are enabled, without fling deceleration, pinch or
     * double-tap zoom; highlighting is off and the legend and description text are hidden.
     */
    private void setLineChartConfiguration() {
        mLineChart.setDragEnabled(true);
        mLineChart.setDragDecelerationEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setScaleXEnabled(true);
        mLineChart.setPinchZoom(false);
        mLineChart.setDoubleTapToZoomEnabled(false);
        mLineChart.setHighlightPerDragEnabled(false);
        mLineChart.setHighlightPerTapEnabled(false);
        mLineChart.setDrawBorders(true);
        Description desc = new Description();
        desc.setText("");
        mLineChart.setDescription(desc);

        mLineChart.setAutoScaleMinMaxEnabled(true);

        Legend l = mLineChart.getLegend();

        // modify the legend ...
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setDrawInside(true);
        l.setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        YAxis yLeftAx = mLineChart.getAxisLeft();
        YAxis yRightAx = mLineChart.getAxisRight();

        yLeftAx.setDrawAxisLine(true);
        yLeftAx.setDrawLabels(true);
        yLeftAx.setDrawZeroLine(true);
        yLeftAx.setDrawGridLines(true);

        yRightAx.setDrawGridLines(false);
        yRightAx.setDrawAxisLine(true);
        yRightAx.setDrawLabels(false);

        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);

        // Labels are truncated to integers, so x = 1350.0 shows as 1350.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.format("%d", (int) value);
            }
        });
    }

    /*
        Material Image Select Activity
     */
    public static final int RC_PHOTO_PICKER = 5;   // Request code for picking an image from local storage
    public void onImageSelected(Uri fileUri) {
        ivMaterialImage.setImageURI(fileUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image view is updated from the picked URI; a canceled picker or another request
        // code changes nothing.
        if (requestCode == RC_PHOTO_PICKER && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            onImageSelected(selectedImageUri);
        }
    }

    /**
     * Grays and disables the read button and shows an indeterminate bar while the device measures;
     * onReadComplete or onMeasurementError turns the button back on.
     */
    void onMeasurementStart() {
        ivStartStop.setColorFilter(ContextCompat.getColor(getContext(), R.color.AmsGrayDisabled));
        ivStartStop.setEnabled(false);

        progressBar.setIndeterminate(true);
        progressBarText.setText("Measuring Material..");
    }

    /**
     * Packet 0 switches the label to receiving; every packet makes the bar determinate again with
     * the computed percentage.
     */
    void onReadData(int percentage) {
        if (percentage == 0) {
            progressBarText.setText("Receiving Data..");
        }
        progressBar.setIndeterminate(false);
        progressBar.setProgress(percentage);
    }

    /**
     * Steps run in order: entries are replaced, the dataset and LineData recompute their bounds,
     * the axis is rescaled from them, and invalidate redraws. The save icon turns active since the
     * new read is unsaved.
     */
    void onReadComplete() {
        ivStartStop.setColorFilter(ContextCompat.getColor(getContext(), R.color.AmsDarkGray));
        ivStartStop.setEnabled(true);

        progressBar.setProgress(100);
        progressBarText.setText("Done");


        addDataToDataset(mDBMaterialDataset, newMeasurementData);
        mDBMaterialDataset.notifyDataSetChanged();
        mLineChart.getLineData().notifyDataChanged();
        autoScaleChart();
        mLineChart.invalidate();
        onUpdateStateChanged(true);
    }

    /**
     * Restores the read button and an empty determinate bar; code 4 asks for a retry, 5 reports
     * the PC connection, and any other code shows Timeout.
     */
    void onMeasurementError(int errorCode) {
        ivStartStop.setColorFilter(ContextCompat.getColor(getContext(), R.color.AmsDarkGray));
        ivStartStop.setEnabled(true);

        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
        if (errorCode == 4) {
            progressBarText.setText("Measurement Error (Try again)");
        } else if (errorCode == 5) {
            progressBarText.setText("Measurement not available when connected to PC");
        } else {
            progressBarText.setText("Timeout");
        }
    }
};
