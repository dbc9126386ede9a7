/*
 * Holds the rows of a node-search ListView, one per device address, and draws each row. Device
 * state is kept in two places. An ordered list of SensorNodeListDevice records gives the row
 * order, and per-address maps hold the name, ready flag, battery and RSSI that getView reads when
 * drawing. Callers add a device once with addDevice and then push updates through the setters,
 * some of which call notifyDataSetChanged to redraw. The ping icon and the edit area of each row
 * pass clicks to the IControlCallback given at construction.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevex.admirego.R;
import com.telbevex.admirego.utils.MediaHelper;
import com.telbevex.admirego.utils.UnitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SensorNodesListAdapter extends BaseAdapter {

    /**
     * Row order: position i in getView, getItem and getDevice indexes this list.
     */
    private ArrayList<SensorNodeListDevice> mLeDevices;
    /**
     * Addresses in the list. addDevice uses this set to reject repeats, and getCount returns its
     * size, so it must grow and shrink together with mLeDevices.
     */
    private Set<String> deviceAddresses;
    private Map<String,String> devNameMap;
    private Map<String,Boolean> readyMap;
    private Map<String,Integer> batteryMap;
    private Map<String,Integer> rssiMap;
    /**
     * Receives the ping and edit clicks from the listeners that getView installs on each row.
     */
    IControlCallback controlCallback;

    private Context myContext;

    /**
     * Per-row record. battery starts at -1, ready at false, rgbMode at 0 and mfdData empty until
     * setters fill them in. The whole record is handed to showPopUp when the row's edit area is
     * clicked.
     */
    public class SensorNodeListDevice {

        String address;
        String name;
        int battery;
        int rssi;
        int rgbMode;
        boolean ready;

        int protoVersion;
        int mcuVersion;
        int simbleeVersion;
        String mfdData;

        public SensorNodeListDevice(String address, String name, int rssi) {
            this.address = address;
            this.name = name;
            this.rssi = rssi;
            this.battery = -1;
            this.ready = false;
            this.rgbMode = 0;
            this.mfdData = "";
        }

    }

    public SensorNodesListAdapter(Context context, IControlCallback controlCallback) {

        super();

        deviceAddresses = new HashSet<>();
        mLeDevices = new ArrayList<SensorNodeListDevice>();

        devNameMap = new HashMap<String, String>();
        readyMap = new HashMap<String, Boolean>();
        batteryMap = new HashMap<String, Integer>();
        rssiMap = new HashMap<String, Integer>();

        this.myContext = context;
        this.controlCallback = controlCallback;

    }

    /**
     * Returns true only for an address not seen before. A repeat call with a known address changes
     * nothing, not even the stored name or RSSI.
     */
    public boolean addDevice(String address, String name, int rssi) {
        boolean isNewDevice = false;

        // Check if device already in list

        if (!deviceAddresses.contains(address)) {
            isNewDevice = true;
            mLeDevices.add(new SensorNodeListDevice(address, name, rssi));
            deviceAddresses.add(address);
            devNameMap.put(address, name);
            rssiMap.put(address, rssi);
            readyMap.put(address, false);
            // A new device starts as not ready, so its row shows the progress bar until setReady
            // or setConnected passes true.
            notifyDataSetChanged();
        }

        return isNewDevice;
    }

    public void removeDevice(String address) {
        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(address)) {
                mLeDevices.remove(device);
                // The loop breaks right after remove, so the for-each iterator is never advanced
                // over the changed list; only the first matching entry is removed.
                break;
            }
        }

        deviceAddresses.remove(address);
        readyMap.remove(address);
        batteryMap.remove(address);
        rssiMap.remove(address);

        notifyDataSetChanged();
    }

    public boolean containsDeviceAddress(String address) {
        return deviceAddresses.contains(address);
    }

    /**
     * Writes the same readyMap entry as setReady. true turns the row name blue and shows the ping
     * icon in place of the progress bar.
     */
    public void setConnected(String address, boolean isConnected) {
        readyMap.put(address, isConnected);
        notifyDataSetChanged();
    }

    /**
     * Stores the value for the row's battery icon. getView treats -1 as unknown and bit 0x80 as a
     * charging flag.
     */
    public void setBattery(String address, int percent) {
        batteryMap.put(address, percent);

        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(address)) {
                device.battery = percent;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Updates the RSSI only for devices already in the list.
     */
    public void setRssi(String address, int rssi) {
        // Unlike setBattery and setReady, this leaves an unknown address out of the map.
        if (deviceAddresses.contains(address)) {
            rssiMap.put(address, rssi);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps devNameMap, which getView shows, and the record's name, which the popup receives, in
     * step.
     */
    public void setName(String address, String name) {
        devNameMap.put(address, name);
        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(address)) {
                device.name = name;
                break;
            }
        }
    }

    /**
     * Returns null for an address that was never named.
     */
    public String getName(String address) {
        return devNameMap.get(address);
    }

    /**
     * This setter and the next two change only the matching record; an unknown address is ignored
     * and no redraw is requested.
     */
    public void setrgbMode(String address, int rgbMode) {
        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(address)) {
                device.rgbMode = rgbMode;
                break;
            }
        }
    }

    public void setVersions(String address, int protoVer, int mcuVer, int simVer) {
        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(address)) {
                device.protoVersion = protoVer;
                device.mcuVersion = mcuVer;
                device.simbleeVersion = simVer;
                break;
            }
        }
    }

    public void setMfdData(String address, String mfdData) {
        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(address)) {
                device.mfdData = mfdData;
                break;
            }
        }
    }

    public void setReady(String address, boolean isReady) {
        readyMap.put(address, isReady);
        notifyDataSetChanged();
    }

    /**
     * Returns null when the list is empty. Otherwise position must be a valid index, or get throws
     * IndexOutOfBoundsException.
     */
    public SensorNodeListDevice getDevice(int position) {
        SensorNodeListDevice device = null;
        if (mLeDevices.size() > 0) {
            device = mLeDevices.get(position);
        }
        return device;
    }

    /**
     * Emptying the address set makes getCount return 0, and notifyDataSetInvalidated tells the
     * ListView that the old rows are no longer valid.
     */
    public void clear() {
        deviceAddresses.clear();
        mLeDevices.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return deviceAddresses.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids shift when an earlier device is removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The shown name comes from devNameMap and not from device.name; setName and addDevice
        // write both.
        final SensorNodeListDevice device = mLeDevices.get(i);
        final String deviceAddress = device.address;
        final String deviceName = devNameMap.get(deviceAddress);

        ViewHolder viewHolder;

        // General ListView optimization code.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_search_nodes_list_item, viewGroup, false);
            // A row is inflated only when no recycled view is given. The ViewHolder stored as its
            // tag spares the findViewById lookups on reuse.
            viewHolder = new ViewHolder();

            viewHolder.deviceName = (TextView)view.findViewById(R.id.selectnode_name);
            viewHolder.address = (TextView)view.findViewById(R.id.selectnode_address);
            viewHolder.pingImage = (ImageView)view.findViewById(R.id.selectnode_ping);
            viewHolder.rssiImage = (ImageView)view.findViewById(R.id.select_node_rssi);
            viewHolder.batteryImage = (ImageView)view.findViewById(R.id.select_node_battery);
            viewHolder.editImage = (ImageView) view.findViewById(R.id.select_node_edit);
            viewHolder.editImageLayout = view.findViewById(R.id.select_node_edit_layout);

            viewHolder.progress = (ProgressBar)view.findViewById(R.id.selectnode_progress);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set on every call, as a reused row view may now show another device.
        viewHolder.pingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deviceAddress is captured for this binding, so a click acts on the device the
                // row shows now.
                controlCallback.pingSensorNode(deviceAddress);
            }
        });

        viewHolder.editImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlCallback.showPopUp(deviceAddress, device.name, device);
            }
        });

        // A missing or empty name shows the unknown_device string.
        if (deviceName != null && deviceName.length() > 0) {
            viewHolder.deviceName.setVisibility(View.VISIBLE);
            viewHolder.deviceName.setText(deviceName);
        }
        else
            viewHolder.deviceName.setText(R.string.unknown_device);


        // There are three cases. No stored value, or -1, tints the icon grey. Any other value
        // picks its image and then checks bit 0x80: for example 0x85 has the bit set and is tinted
        // blue as charging, while 0x45 clears the tint.
        if (batteryMap.containsKey(deviceAddress)) {
            int bat = batteryMap.get(deviceAddress);
            viewHolder.batteryImage.setImageResource(MediaHelper.getBatteryImageResource(UnitHelper.getBatteryEnum(bat)));
            if (bat != -1){
                boolean charging = ((bat & 0x80) == 0) ? false : true;
                if (charging) viewHolder.batteryImage.setColorFilter(ContextCompat.getColor(viewGroup.getContext(), R.color.colorAmsBlue));
                else viewHolder.batteryImage.clearColorFilter();
            }
            else viewHolder.batteryImage.setColorFilter(ContextCompat.getColor(viewGroup.getContext(), R.color.AmsGrayDisabled));
        }
        else
            viewHolder.batteryImage.setColorFilter(ContextCompat.getColor(viewGroup.getContext(), R.color.AmsGrayDisabled));

        // The RSSI icon is shown once an RSSI is stored; addDevice stores one for each new device.
        if (rssiMap.containsKey(deviceAddress)) {
            viewHolder.rssiImage.setVisibility(View.VISIBLE);
            viewHolder.rssiImage.setImageResource(MediaHelper.getRssiImageResource(UnitHelper.getRssiEnum(rssiMap.get(deviceAddress))));
        }

        viewHolder.address.setText(deviceAddress);

        // addDevice puts false for each new address, so a listed device has an entry here.
        if(readyMap.get(deviceAddress)){
            //Service connection initiated
            viewHolder.deviceName.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.colorAmsBlue));
            viewHolder.pingImage.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.GONE);
        } else {
            viewHolder.deviceName.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.AmsGray));
            viewHolder.pingImage.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Cached child views of one row, kept as the row view's tag.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView address;

        View pingLayout;
        ImageView pingImage;

        ImageView rssiImage;
        ImageView batteryImage;
        ImageView editImage;
        View editImageLayout;

        ProgressBar connectingBar;
        ProgressBar progress;

    }
}
