/*
 * Shows a dialog for one sensor node with a single OK button that dismisses it. newInstance stores
 * the device name and address in the arguments bundle, onCreate reads them back, and onCreateView
 * uses the name as the dialog title. onAttach requires the host Context to implement
 * IControlCallback.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevex.admirego.R;

/**
 * Dialog telling the user that a sensor node's battery is low.
 */

public class LowBatteryPopUpFragment extends DialogFragment implements View.OnClickListener{
    public static final String FRAGMENT_TAG = "LowBattery Popup Dialog Fragment";
    private static final String ARG_DEVICE_NAME = "device_name";
    private static final String ARG_DEVICE_ADDRESS = "device_address";

    private String mdeviceAddress;
    private String mdeviceName;

    IControlCallback mControlCallback;

    TextView mtvButtonOk;

    /**
     * Returns a new instance of this fragment for the given device.
     */
    public static LowBatteryPopUpFragment newInstance(String deviceName, String deviceAddress) {
        LowBatteryPopUpFragment fragment = new LowBatteryPopUpFragment();
        // Values go through the arguments bundle rather than fields, so they are restored when the
        // framework re-creates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ADDRESS, deviceAddress);
        args.putString(ARG_DEVICE_NAME, deviceName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so setup belongs in
     * newInstance and onCreate.
     */
    public LowBatteryPopUpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mdeviceAddress = getArguments().getString(ARG_DEVICE_ADDRESS);
            mdeviceName = getArguments().getString(ARG_DEVICE_NAME);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainLayout = inflater.inflate(R.layout.fragment_low_battery_pop_up, container, false);

        // Requires the fragment to be shown as a dialog, because getDialog() is null otherwise.
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sensor_node_content_bg));
        getDialog().setTitle(mdeviceName);
        mtvButtonOk = mainLayout.findViewById(R.id.low_battery_popup_button_ok);
        mtvButtonOk.setOnClickListener(this);

        return mainLayout;
    }

    // Initialization for any element that must be performed only ONCE on fragment creation
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof IControlCallback){
            mControlCallback = (IControlCallback) context;
        } else {
            // Failing at attach time reports a missing interface at once instead of at the first
            // callback.
            throw  new RuntimeException(context.toString() + " must implement IControlCallback");
        }
    }

    @Override
    public void onClick(View view){
        int id = view.getId();

        // Clicks from any other view are ignored.
        if(id == R.id.low_battery_popup_button_ok){
            dismiss();
        }
    }

}
