/*
 * Runs one measurement on a BLE sensor node whose name and address arrive in the fragment
 * arguments, sending every command through the host activity's IControlCallback. onResume
 * registers gattReceiver and asks the host to connect. When the services-discovered broadcast
 * arrives, the fragment marks the device connected and enables measurement. A start tap writes the
 * lamp power and PD average registers, triggers the measurement with this fragment as listener,
 * and disables the button. OnProgress, OnSuccess, OnWarning and OnError then update the bar, the
 * text and dialogs on the UI thread. onPause and onDestroy switch measurement off and unregister
 * the receiver, and bDeviceConnected and bleReceiveIntent keep connection and registration in
 * step.
 */
package com.telbevex.admirego.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.telbevex.admirego.R;
import com.telbevex.admirego.services.ble.BluetoothLeService;
import com.telbevex.admirego.services.ble.operations.BleOperationMeasurement;

import java.util.List;

public class MeasurementFragment extends Fragment implements BleOperationMeasurement.Listener{

    /**
     * Set true only by the services-discovered broadcast and cleared on disconnect, pause and
     * destroy; it gates both starting a measurement and sending the disable command when leaving.
     */
    boolean bDeviceConnected = false;

    /**
     * Filled by MeasurementFragment_ViewBinding, which also routes clicks on this button to
     * onStartStop.
     */
    @BindView(R.id.measurement_start_stop) ImageButton ivStartStop;
    @BindView(R.id.measurement_progress) ProgressBar mProgressBar;
    @BindView(R.id.measurement_progress_text) TextView mProgressBarText;

    //Variables
    static final String ARG_PARAM_DEV_NAME = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    static final String ARG_PARAM_DEV_ADDRESS = "param2";


    protected String mDeviceName;
    protected String mDeviceAddress;

    /**
     * Starting values for the two registers written before every measurement; lampPower and
     * pdAverage begin with them and nothing shown here changes them.
     */
    final byte defaultLampPower = 0x7D;
    final short defaultPDAverage = 0;

    protected byte lampPower = defaultLampPower;
    protected short pdAverage = defaultPDAverage;

    /**
     * The host activity, set in onAttach; device commands, the action bar title and the
     * low-battery pop-up all go through it.
     */
    IControlCallback mControlCallback;

    // Constructors
    public MeasurementFragment() {}

    public static MeasurementFragment newInstance(String deviceName, String deviceAddress) {
        MeasurementFragment fragment = new MeasurementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_DEV_NAME, deviceName);
        args.putString(ARG_PARAM_DEV_ADDRESS, deviceAddress);
        fragment.setArguments(args);
        return fragment;
    }

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDeviceName = getArguments().getString(ARG_PARAM_DEV_NAME);
            mDeviceAddress = getArguments().getString(ARG_PARAM_DEV_ADDRESS);
            this.bDeviceConnected = false;
        }
        // Marks the receiver as not registered, so the first onResume registers it.
        this.bleReceiveIntent = false;
    }

    @OnClick(R.id.measurement_start_stop)
    public void onStartStop() {
        // An empty address means no device was chosen, so only a toast is shown.
        if(mDeviceAddress.equals("")){
            // Toast
            Toast.makeText(getContext(),
                    "Device not connected",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // With an address set but services not yet discovered, the tap does nothing.
        if(bDeviceConnected) {
            // Both register writes are queued before the trigger, so the measurement uses the
            // current lampPower and pdAverage. The trigger passes this fragment as the listener
            // that later gets OnProgress, OnSuccess, OnWarning or OnError.
            this.mControlCallback.sendCmdWriteRegister1(this.mDeviceAddress,
                    BluetoothLeService.REGISTER_LAMP_POWER,
                    this.lampPower);
            this.mControlCallback.sendCmdWriteRegister2(this.mDeviceAddress,
                    BluetoothLeService.REGISTER_PD_AVERAGE,
                    this.pdAverage);
            this.mControlCallback.sendCmdTriggerMeasurement(this.mDeviceAddress, this);
            // The button stays disabled until OnSuccess or OnError turns it back on, so a second
            // measurement cannot be started while one runs.
            onMeasurementStart();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement IControlCallback fails here with a RuntimeException
        // rather than later with a null callback.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    /**
     * True while gattReceiver is registered; it pairs each registerReceiver with one
     * unregisterReceiver, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    boolean bleReceiveIntent = false;
    @Override
    public void onResume() {
        super.onResume();
        mControlCallback.setActionbarTitle( mDeviceName);

        if( !mDeviceAddress.equals("") ){
            // Register callbacks for ble device.
            if(!this.bleReceiveIntent) {
                // gattReceiver acts only on the services-discovered, low-battery and disconnected
                // actions; any other action it receives falls through unhandled.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.telbevex.admirego.ACTION_LOW_BATTERY_ALERT_REPORT");
                intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED");
                intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED");
                intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_CONNECTED");
                // From API 33 the receiver is registered as not exported, so broadcasts sent by
                // other apps do not reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getContext().registerReceiver(gattReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getContext().registerReceiver(gattReceiver, intentFilter);
                }
                this.bleReceiveIntent = true;
            }
            // A connection is requested on each resume while not connected; the
            // services-discovered broadcast that follows finishes the setup in gattReceiver.
            if(!this.bDeviceConnected) {
                this.mControlCallback.connectSensorNode(this.mDeviceAddress);
            }
        } else {
            Toast.makeText(getContext(),
                    "Please Select a device",
                    Toast.LENGTH_SHORT).show();
        }
        return;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Measurement is switched off on the device before the fragment stops listening for
        // broadcasts.
        if(this.bDeviceConnected) {
            this.mControlCallback.sendCmdEnableMeasurement(this.mDeviceAddress, false);
        }
        // Connection state is cleared together with the registration, so the next onResume
        // requests a connection again and measurement is re-enabled once services are
        // rediscovered.
        if(this.bleReceiveIntent) {
            getContext().unregisterReceiver(gattReceiver);
            this.bleReceiveIntent = false;
            this.bDeviceConnected = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.bDeviceConnected) {
            this.mControlCallback.sendCmdEnableMeasurement(this.mDeviceAddress, false);
        }
        // After a normal onPause both flags are already false, so this branch acts only if onPause
        // did not clear them.
        if(this.bleReceiveIntent) {
            getContext().unregisterReceiver(gattReceiver);
            this.bleReceiveIntent = false;
            this.bDeviceConnected = false;
        }
    }

    // Action Performed
    void onMeasurementStart() {
        // Disable start button while measuring
        ivStartStop.setEnabled(false);
        // The bar spins until the first OnProgress call switches it to a determinate value.
        mProgressBar.setIndeterminate(true);
        mProgressBarText.setText("Measuring Material..");
    }

    @Override
    public void OnProgress(int progress) {
        // Listener callbacks are posted to the UI thread because views may only change there; once
        // the fragment is detached getActivity returns null and the update is dropped.
        final Activity activity = getActivity();
        if(activity != null){
            activity.runOnUiThread(()->{
                mProgressBar.setProgress(progress);
                mProgressBar.setIndeterminate(false);
            });
        }
    }

    @Override
    public void OnSuccess(List<Float> data) {
        final Activity activity = getActivity();
        if(activity != null){
            activity.runOnUiThread(()->{
                ivStartStop.setEnabled(true);
                mProgressBarText.setText("Measurement complete");
            });
        }
    }

    @Override
    public void OnWarning(int warning) {
        final Activity activity = getActivity();
        if(activity != null){
            activity.runOnUiThread(()->{
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle("Warning");
                // Only 0x40 and 0x80 have a message; any other code shows a dialog with just the
                // title and the OK button.
                if(warning == 0x40)
                    builder.setMessage("Unreliable measurement: saturated");
                else if(warning == 0x80)
                    builder.setMessage("Unreliable measurement: low power");

                // A null listener means OK only dismisses the dialog.
                builder.setPositiveButton("OK", null);
                builder.create().show();
            });
        }
    }

    @Override
    public void OnError(int errorCode) {
        final Activity activity = getActivity();
        if(activity != null){
            activity.runOnUiThread(()->{
                ivStartStop.setEnabled(true);
                mProgressBar.setProgress(0);
                mProgressBar.setIndeterminate(false);
                // The button is re-enabled and the bar reset to an empty determinate state first.
                // Code 4 asks for a retry, 5 reports a PC connection, and every other code is
                // shown as a timeout.
                if (errorCode == 4) {
                    mProgressBarText.setText("Measurement Error (Try again)");
                } else if (errorCode == 5) {
                    mProgressBarText.setText("Measurement not available when connected to PC");
                } else {
                    mProgressBarText.setText("Timeout");
                }
            });
        }
    }

    /**
     * Registered in onResume; a receiver registered this way gets its broadcasts on the main
     * thread, so it may update views directly.
     */
    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // The enable command is sent only on the change from disconnected, so a repeated
                // services-discovered broadcast does not send it twice.
                if(!bDeviceConnected) {
                    mControlCallback.sendCmdEnableMeasurement(mDeviceAddress, true);
                }
                bDeviceConnected = true;
            } else if ("com.telbevex.admirego.ACTION_LOW_BATTERY_ALERT_REPORT".equals(action)) {
                mControlCallback.showLowBatteryPopUp(mDeviceAddress, mDeviceName);
            } else if ("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Start taps are ignored from here until services are discovered again.
                bDeviceConnected = false;
                mProgressBarText.setText("Device Disconnected");
            }

        }
    };
}
