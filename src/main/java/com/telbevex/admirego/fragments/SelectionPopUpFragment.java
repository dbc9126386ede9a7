/*
 * Shows a dialog where the user picks classification or quantification for one device, named by a
 * device name and address, and passes the choice to the hosting activity. newInstance puts the
 * name and address into the arguments, onCreate reads them back and sets the default choice, and
 * onAttach requires the host to implement IControlCallback. onCreateView titles the dialog with
 * the name and wires the OK view and the radio group, whose listener keeps the current choice up
 * to date. onClick then calls the matching callback with the address and name and dismisses the
 * dialog; a click on the ping id pings the node instead.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbevex.admirego.R;


public class SelectionPopUpFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Argument keys under which newInstance stores the device name and address; onCreate reads
     * them back with the same keys.
     */
    private static final String ARG_PARAM_DEV_NAME = "param1";
    private static final String ARG_PARAM_DEV_ADDRESS = "param2";
    private static final String ARG_PARAM_PROTO_VERSION = "param_proto_version";
    private static final String ARG_PARAM_MCU_VERSION = "param_mcu_version";
    private static final String ARG_PARAM_SIMBLEE_VERSION = "param_simblee_version";
    private static final String ARG_PARAM_MFD_DATA = "param_mfd_data";
    private static final String TAG = "SelectionPopUpFragment";
    private String mdevName;
    private String mdevAddress;
    private RadioGroup mSelectionGroup;
    private TextView mtvOk;
    ArrayAdapter<String> arrayAdapter;
    IControlCallback mControlCallback;
    public static final String FRAGMENT_TAG = "Selection Dialog Fragment";

    private enum MEASUREMENT_SELECTION {
        MS_NONE,
        MS_CLASSIFICATION,
        MS_QUANTIFICATION,
    }

    public SelectionPopUpFragment(){
    }

    public static SelectionPopUpFragment newInstance(String param1, String param2) {
        SelectionPopUpFragment fragment = new SelectionPopUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_DEV_NAME, param1);
        args.putString(ARG_PARAM_DEV_ADDRESS, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Current choice, written by the radio group listener and read by onClick when OK is pressed.
     */
    private MEASUREMENT_SELECTION mMeasurementSelection;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mdevName = getArguments().getString(ARG_PARAM_DEV_NAME);
            mdevAddress = getArguments().getString(ARG_PARAM_DEV_ADDRESS);
        }
        // The choice is reset to classification on every onCreate, so pressing OK without touching
        // the radio group opens classification.
        mMeasurementSelection  = MEASUREMENT_SELECTION.MS_CLASSIFICATION;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here rather than later means mControlCallback is set before any click can reach
        // onClick.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_measurement_selection_popup,
            container);

        // getDialog() supplies both the window and the title, so this assumes the fragment is
        // being shown as a dialog.
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sensor_node_content_bg));
        getDialog().setTitle(mdevName);

        mtvOk = (TextView) v.findViewById(R.id.selection_popup_ok);
        mSelectionGroup = (RadioGroup) v.findViewById(R.id.selection_popup_radio_group);
        mtvOk.setOnClickListener(this);
        mSelectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves the previous choice unchanged.
                if(checkedId == R.id.selection_popup_classification){
                    mMeasurementSelection = MEASUREMENT_SELECTION.MS_CLASSIFICATION;
                }
                else if(checkedId == R.id.selection_popup_quantification){
                    mMeasurementSelection = MEASUREMENT_SELECTION.MS_QUANTIFICATION;
                }
            }
        });
        return v;
    }

    @Override
    public void onClick(View view) {
        // OK sends the current choice and closes the dialog; if the choice were neither value, no
        // callback is made but the dialog still closes.
        if(view.getId() == R.id.selection_popup_ok){
            if (mMeasurementSelection == MEASUREMENT_SELECTION.MS_CLASSIFICATION) {
                mControlCallback.showClassification(mdevAddress, mdevName);
            }
            else if (mMeasurementSelection == MEASUREMENT_SELECTION.MS_QUANTIFICATION) {
                mControlCallback.showQuantificationChocolate(mdevAddress, mdevName);
            }
            this.dismiss();
        }
        else if(view.getId() == R.id.node_popup_ping){
            mControlCallback.pingSensorNode(mdevAddress);
        }
    }
}
