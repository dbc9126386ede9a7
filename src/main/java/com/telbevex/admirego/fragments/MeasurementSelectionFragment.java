/*
 * Shows four buttons for the node passed in its arguments and hands each tap to the hosting
 * activity. The activity must implement IControlCallback, which onAttach checks. onCreate reads
 * the node's name and address from the arguments bundle. onResume puts the name in the action bar,
 * and onClick forwards the address and name to the callback method that matches the tapped button.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevex.admirego.R;

/**
 * Screen that lets the user choose which measurement to run on the selected sensor node.
 */
public class MeasurementSelectionFragment extends Fragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "Measurement Selection Fragment";
    /**
     * Bundle keys for the node's name and address, shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM_DEV_NAME = "param1";
    private static final String ARG_PARAM_DEV_ADDRESS = "param2";

    /**
     * Set in onAttach, so it is non-null from attach onward; onResume and onClick rely on that.
     */
    IControlCallback mControlCallback;

    /**
     * Both stay null when the fragment has no arguments, for example when it is built with the
     * empty constructor.
     */
    private String mdevName;
    private String mdevAddress;

    public MeasurementSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the device name, param2 the device address.
     */
    public static MeasurementSelectionFragment newInstance(String param1, String param2) {
        // newInstance takes the name first and the address second; the callback methods in onClick
        // take them in the opposite order.
        MeasurementSelectionFragment fragment = new MeasurementSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_DEV_NAME, param1);
        args.putString(ARG_PARAM_DEV_ADDRESS, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mdevName = getArguments().getString(ARG_PARAM_DEV_NAME);
            mdevAddress = getArguments().getString(ARG_PARAM_DEV_ADDRESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_measurement_selection, container, false);
        rootView.findViewById(R.id.btn_classify).setOnClickListener(this);
        rootView.findViewById(R.id.btn_quantify_chocolate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_quantify_oil).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_material).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach instead of on the first tap or resume, with a message naming the
        // host.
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
        // Runs on every resume, so the node name comes back as the title after returning from a
        // pushed screen.
        mControlCallback.setActionbarTitle(mdevName);
    }

    @Override
    public void onClick(View view) {
        // Each button maps to exactly one callback; a view with any other id does nothing.
        int id = view.getId();
        if (id == R.id.btn_classify) {
            mControlCallback.showClassification(mdevAddress, mdevName);
        } else if (id == R.id.btn_quantify_chocolate) {
            mControlCallback.showQuantificationChocolate(mdevAddress, mdevName);
        } else if (id == R.id.btn_quantify_oil) {
            mControlCallback.showQuantificationOil(mdevAddress, mdevName);
        } else if (id == R.id.btn_add_material) {
            mControlCallback.showAddMaterial(mdevAddress, mdevName);
        }
    }
}
