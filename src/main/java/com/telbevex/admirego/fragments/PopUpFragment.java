/*
 * Shows a dialog with the details of one sensor node: its protocol version, two firmware versions,
 * the MFD string and the battery level, with the device name as the title. newInstance packs these
 * values into the argument Bundle, onCreate reads them back into fields, and onCreateView formats
 * them into the layout's views. onAttach requires a host that implements IControlCallback, because
 * tapping the ping image hands the stored device address to that host. Tapping the update text
 * only closes the dialog.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.admirego.R;

public class PopUpFragment extends DialogFragment implements View.OnClickListener{


    public static final String FRAGMENT_TAG = "Popup Dialog Fragment";

    private static final String TAG = "PopUpFragment";

    // Define keys for incoming data
    private static final String ARG_PARAM1 = "param1";
    /**
     * newInstance writes under these keys and onCreate reads the same keys back, so both sides
     * must keep using these constants.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM_PROTO_VERSION = "param_proto_version";
    private static final String ARG_PARAM_MCU_VERSION = "param_mcu_version";
    private static final String ARG_PARAM_SIMBLEE_VERSION = "param_simblee_version";
    private static final String ARG_PARAM_MFD_DATA = "param_mfd_data";
    private static final String ARG_PARAM_BATTERY_LEVEL = "param_battery_level";

    // Sensor Node Info
    private String mdevName;
    private String mdevAddress;
    private int mProtoVersion;
    private int mMcuVersion;
    private int mSimbleeVersion;
    private String mMfdData;
    /**
     * Raw battery value: the low 7 bits are the percentage and bit 0x80 marks charging; -1 means
     * no value was supplied.
     */
    private int mBatteryLevel;

    // Textviews
    private TextView mtvUpdate;
    private TextView mtvProtoVersion;
    private TextView mtvMcuVersion;
    private TextView mtvSimbleeVersion;
    private TextView mtvMFDData;

    // Reference to ping image
    private ImageView mPingImage;

    /**
     * Set in onAttach from the host activity and used by onClick to request a ping.
     */
    IControlCallback mControlCallback;


    public PopUpFragment() {
        // empty constructor
    }



    // Static method to create new instance of this, calling this method passes all the required data
    public static PopUpFragment newInstance(String param1, String param2, SensorNodesListAdapter.SensorNodeListDevice sensornode) {

        // param1 becomes the dialog title and param2 the address sent on ping; sensornode must not
        // be null, since its fields are read directly.
        PopUpFragment fragment = new PopUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM_PROTO_VERSION,sensornode.protoVersion);
        args.putInt(ARG_PARAM_MCU_VERSION,sensornode.mcuVersion);
        args.putInt(ARG_PARAM_SIMBLEE_VERSION,sensornode.simbleeVersion);
        args.putString(ARG_PARAM_MFD_DATA,sensornode.mfdData);
        args.putInt(ARG_PARAM_BATTERY_LEVEL,sensornode.battery);
        // Arguments set here are kept when the system recreates the fragment, which plain
        // constructor parameters would not be.
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Store all the required data
        if (getArguments() != null) {
            mdevName = getArguments().getString(ARG_PARAM1);
            mdevAddress = getArguments().getString(ARG_PARAM2);
            // Missing keys fall back to 0 for the versions, an empty MFD string, and -1 for the
            // battery, which onCreateView shows as "Not Available".
            mProtoVersion = getArguments().getInt(ARG_PARAM_PROTO_VERSION, 0);
            mMcuVersion = getArguments().getInt(ARG_PARAM_MCU_VERSION, 0);
            mSimbleeVersion = getArguments().getInt(ARG_PARAM_SIMBLEE_VERSION, 0);
            mMfdData = getArguments().getString(ARG_PARAM_MFD_DATA, "");
            mBatteryLevel = getArguments().getInt(ARG_PARAM_BATTERY_LEVEL, -1);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement IControlCallback fails at once with a
        // RuntimeException, rather than failing later on a ping.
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

        View view = inflater.inflate(R.layout.layout_edit_node_popup, container);
        // Set background for dialog
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sensor_node_content_bg));
        // Set Title
        getDialog().setTitle(mdevName);

        // Get reference to the ping image
        mPingImage = (ImageView) view.findViewById(R.id.node_popup_ping);
        // Get reference to update button
        mtvUpdate = (TextView) view.findViewById(R.id.node_popup_update);
        // Get references to text views
        mtvProtoVersion = (TextView) view.findViewById(R.id.node_popup_proto_version);
        // The MCU version is unpacked below as three bytes; for example, 0x010203 is shown as
        // "1.2.3".
        mtvMcuVersion = (TextView) view.findViewById(R.id.node_popup_mcu_version);
        // The Simblee version is unpacked as one byte followed by two 4-bit fields; for example,
        // 0x123 is shown as "1.2.3".
        mtvSimbleeVersion = (TextView) view.findViewById(R.id.node_popup_simblee_version);
        mtvMFDData = (TextView) view.findViewById(R.id.node_popup_mfd_data);
        TextView battery_level = (TextView) view.findViewById(R.id.node_popup_battery_level);

        // Set Onclick listeners
        mPingImage.setOnClickListener(this);
        mtvUpdate.setOnClickListener(this);

        // Set protocol version text
        mtvProtoVersion.setText(String.format("%d", mProtoVersion));

        // Set Mcu firmware version
        mtvMcuVersion.setText(String.format("%d.%d.%d",
                (mMcuVersion>>16)&0xff,
                (mMcuVersion>>8)&0xff,
                mMcuVersion&0xff));

        // Set Simblee firmware version
        mtvSimbleeVersion.setText(String.format("%d.%d.%d",
                (mSimbleeVersion>>8)&0xff,
                (mSimbleeVersion>>4)&0xf,
                mSimbleeVersion&0xf));


        // Set MFD data
        if(mMfdData.length()>=10){
            // The MFD string is split into 5 characters, 5 characters and the rest; for example,
            // "123456789012" becomes "12345-67890-12". Exactly 10 characters leaves the last part
            // empty, and shorter strings show the all-zero placeholder.
            String first, second, third;
            first = mMfdData.substring(0,5);
            second = mMfdData.substring(5, 10);
            third = mMfdData.substring(10);
            mtvMFDData.setText(String.format("%s-%s-%s", first, second, third));
        } else {
            mtvMFDData.setText(String.format("00000-00000-000"));
        }

        // Set battery level
        if(mBatteryLevel>=0 && (mBatteryLevel&0x7f) <= 100 ){
            // check for charging
            if((mBatteryLevel&0x80) == 0x80){
                // This branch runs only when the raw value is non-negative and its low 7 bits are
                // at most 100. For example, 213 (0x80 | 85) shows "85% (Charging)" and 85 shows
                // "85%".
                battery_level.setText(String.format("%d%% (Charging)", mBatteryLevel&0x7f));
            } else {
                battery_level.setText(String.format("%d%%", mBatteryLevel&0x7f));
            }

        } else {
            // This covers the -1 default and any value whose low 7 bits exceed 100, such as 101.
            battery_level.setText("Not Available");
        }


        return view;
    }


    @Override
    public void onClick(View view) {
        // The update text only closes the dialog, while the ping image asks the host to ping the
        // node at mdevAddress.
        if(view.getId() == R.id.node_popup_update){
            // Dismiss this fragment
            dismiss();

        } else if(view.getId() == R.id.node_popup_ping){
            mControlCallback.pingSensorNode(this.mdevAddress);
        }
    }
}
