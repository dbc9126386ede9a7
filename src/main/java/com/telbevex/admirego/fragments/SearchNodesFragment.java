/*
 * Shows nearby sensor nodes in a list and keeps it in step with Bluetooth LE broadcasts, leaving
 * scanning, connecting and device reads to the host activity through IControlCallback. On activity
 * creation it checks for an adapter, requests the Bluetooth and coarse location permissions and
 * asks for Bluetooth to be turned on. onResume registers a broadcast receiver and starts scanning
 * once all three permissions are held, and onPause undoes both. The receiver adds, removes and
 * marks nodes as they are found, connected and disconnected, and connects each new node right
 * away. Tapping a node stops scanning and hands it to the host, and a flag set there keeps onPause
 * from disconnecting every node.
 */
package com.telbevex.admirego.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.telbevex.admirego.R;

public class SearchNodesFragment extends Fragment {
    // Log
    static final String TAG = "SearchNodesFragment";
    // Fragment tag
    public final static String FRAGMENT_TAG = "Search Fragment";
    // Define and init variables for UI elements
    @BindView(R.id.search_nodes_listview)
    ListView listView;
    // Define Variables for BLE communication
    SensorNodesListAdapter snListAdapter;

    /**
     * Records whether this fragment last asked the host to scan, so a click stops scanning only
     * when a scan is running.
     */
    boolean scanning = false;
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * Request code that onRequestPermissionsResult checks to tell this fragment's permission
     * request apart from others.
     */
    private static final int PERMISSION_REQUEST_BLUETOOTH = 1;
    // Time-out for BLE device scanning in milli seconds.
    private static final long SCAN_PERIOD = 30000;
    private Handler handler;
    private BluetoothAdapter bleAdapter;
    /**
     * Set when the user picks a node, and while it is true onPause keeps connections open; it is
     * reset to false each time the view is created.
     */
    private boolean bShowGraphFragment;

    // Define and init callback to main activity and utility classes
    IControlCallback mControlCallback;

    // ARG_PARAM1 and ARG_PARAM2 are the arguments passed in
    // parameters to the fragment
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // Define and init parameters to be extracted from bundle
    private String mParam1;
    private String mParam2;

    /**
     * Fragments are recreated through a public no-argument constructor, so this one must remain.
     */
    public SearchNodesFragment() {

    }

    public static SearchNodesFragment newInstance(String param1, String param2) {
        SearchNodesFragment fragment = new SearchNodesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails immediately when the host does not implement IControlCallback, because nearly
        // every other method calls through mControlCallback.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_search_nodes, container, false);
        ButterKnife.bind(this, view);

        // A new adapter is built with every view, using the application context and the host
        // callback.
        snListAdapter = new SensorNodesListAdapter(getActivity().getApplicationContext(), mControlCallback);

        listView.setAdapter(snListAdapter);

        bShowGraphFragment = false;

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing adapter only shows a toast and leaves bleAdapter null, which resumeScanning
        // checks before scanning.
        bleAdapter = bluetoothManager.getAdapter();

        // Check if Bluetooth is supported
        if (bleAdapter == null) {
            Toast.makeText(getActivity(), "Bluetooth LE not supported", Toast.LENGTH_SHORT).show();
        } else {
            // If any of the three permissions is missing, all three are requested together. A
            // rationale dialog comes first only when the system reports one is due for coarse
            // location, and the answer arrives in onRequestPermissionsResult.
            if ((ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    ) {

                Log.i(TAG, "request permission from onActivityCreated");

                if (shouldShowRequestPermissionRationale(
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.ble_coarse_location_rationale_title)
                            .setMessage(R.string.ble_coarse_location_rationale_text)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(
                                            new String[]{android.Manifest.permission.BLUETOOTH,
                                                    android.Manifest.permission.BLUETOOTH_ADMIN,
                                                    android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                            PERMISSION_REQUEST_BLUETOOTH);
                                }
                            }).show();
                } else {
                    requestPermissions(
                            new String[]{android.Manifest.permission.BLUETOOTH,
                                    android.Manifest.permission.BLUETOOTH_ADMIN,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSION_REQUEST_BLUETOOTH);
                }
            }
            // Check for enabled Bluetooth
            if (!bleAdapter.isEnabled()) {
                // This check runs whether or not permissions were just requested, and asks the
                // user to turn Bluetooth on under REQUEST_ENABLE_BT.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume; unregistering a receiver that
        // is not registered throws.
        getContext().unregisterReceiver(gattUpdateReceiver);
        scanLeService(false);

        // Pausing without a picked node drops all connections; after a click, bShowGraphFragment
        // is true and the connections are kept.
        if (bShowGraphFragment == false) {
            Log.i(TAG, "Disconnect all nodes, navigating to non graph fragment");
            mControlCallback.disconnectAllNodes();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // These are the actions gattUpdateReceiver is set up to receive; the registration is
        // renewed on every resume.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbevex.admirego.ACTION_LOW_BATTERY_ALERT_REPORT");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_ADD_DEVICE");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_REMOVE_DEVICE");
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(gattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(gattUpdateReceiver, intentFilter);
        }
        Log.i(TAG, "Registered Broadcast Receiver");
        // Scanning starts here only if all three permissions are held; otherwise it waits for
        // onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                ) {
            resumeScanning();
        }

        mControlCallback.setActionbarTitle("Select Node");

    }

    private void resumeScanning() {
        // Does nothing when there is no adapter or Bluetooth is off.
        if (bleAdapter != null && bleAdapter.isEnabled()) {
            Log.i(TAG, "scan for BLE devices");
            scanLeService(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Shows a toast for each denied entry and resumes scanning only when none was denied; an
        // empty result array leaves the flag true. Any other request code goes to the superclass.
        if (requestCode == PERMISSION_REQUEST_BLUETOOTH) {
            boolean grantedAllPermissions = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getActivity(), "Please allow access to bluetooth", Toast.LENGTH_LONG).show();
                    grantedAllPermissions = false;
                }
            }
            if (grantedAllPermissions) {
                resumeScanning();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The host does the scanning itself; this only records the state and forwards the request.
     */
    private void scanLeService(boolean start) {
        scanning = start;
        mControlCallback.bleScan(start);
    }

    private BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            // The address is read before the action is checked, so every broadcast handled here is
            // expected to carry EXTRA_DEVICE_ADDRESS.
            final String address = bundle.getString("com.telbevex.sensornode.EXTRA_DEVICE_ADDRESS");

            Log.d(TAG, "onReceive: gattUpdateReceiver" + action);
            if ("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Services discovered marks the node connected and asks the host for device info.
                // The reply is applied to the list on the UI thread and dropped if the fragment
                // has no activity by then.
                snListAdapter.setConnected(address, true);
                // On Device Info read, show versions, battery level and manufacturing data of the device
                mControlCallback.readDeviceInfo(address, deviceDetails -> {
                    // Write to UI
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            Log.d(TAG, "cmd readDeviceInfo ");
                            snListAdapter.setVersions(address, deviceDetails.protoVersion, deviceDetails.admireVersion, deviceDetails.simbleeVersion);

                            snListAdapter.setBattery(address, deviceDetails.batteryLevel);
                            snListAdapter.setMfdData(address, deviceDetails.mfdString);
                        });
                    }

                });

            } else if ("com.telbevex.admirego.ACTION_LOW_BATTERY_ALERT_REPORT".equals(action)) {
                // The name comes from the adapter's entry for this address, not from the
                // broadcast.
                String name = snListAdapter.getName(address);
                mControlCallback.showLowBatteryPopUp(address, name);

            } else if ("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED".equals(action)) {
                snListAdapter.setConnected(address, false);

            } else if ("com.telbevex.sensornode.ACTION_ADD_DEVICE".equals(action)) {
                final String name = bundle.getString("com.telbevex.admirego.EXTRA_DEVICE_NAME");
                final int rssi = bundle.getInt("com.telbevex.sensornode.EXTRA_DEVICE_RSSI");
                // A newly found node is added to the list and connected straight away; the
                // services-discovered broadcast later marks it connected.
                snListAdapter.addDevice(address, name, rssi);
                mControlCallback.connectSensorNode(address);
                Log.i(TAG, "Connect Sensor Node");
            } else if ("com.telbevex.sensornode.ACTION_REMOVE_DEVICE".equals(action)) {
                snListAdapter.removeDevice(address);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @OnItemClick(R.id.search_nodes_listview)
    protected void click(int position) {
        SensorNodesListAdapter.SensorNodeListDevice item = snListAdapter.getDevice(position);
        // A position with no device ignores the click.
        if (item == null) return;

        // Stops the scan only if one is running.
        if (scanning)
            scanLeService(false);


        String address = item.address;
        String name = item.name;

        mControlCallback.showMeasurementSelection(address, name);
        // Set after the host call so the next onPause skips disconnectAllNodes.
        bShowGraphFragment = true;
    }

}
