/*
 * Declares what the host activity does for its fragments: opening screens and dialogs, pushing and
 * popping fragments, setting the action bar and drawer, and sending commands to sensor nodes
 * identified by an address string. Fragments obtain it in onAttach by casting their Context, and
 * throw a RuntimeException when the activity does not implement it.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.telbevex.admirego.data.MeasurementMatchData;
import com.telbevex.admirego.data.SpectralSensorConfig;
import com.telbevex.admirego.services.ble.operations.BleOperationMeasurement;
import com.telbevex.admirego.services.ble.operations.BleOperationReadDeviceInfo;

/**
 * Implemented by the host activity so that fragments can call back into it
 */
public interface IControlCallback {
    void showClassification(String address, String name);
    void showMeasurementSelection(String address, String name);
    void showQuantificationOil(String address, String name);
    void showQuantificationChocolate(String address, String name);
    /**
     * DatabaseListFragment calls this in onResume to set its screen title.
     */
    void setActionbarTitle(String title);
    void showMeasurementGraph();
    void showPopUp(String address, String name, SensorNodesListAdapter.SensorNodeListDevice device);
    void setMeasurementMatchData(MeasurementMatchData data);
    MeasurementMatchData getMeasurementMatchData();
    void sendCmdWriteRegister1(String address, byte register, byte value);
    void sendCmdWriteRegister2(String address, byte register, short value);
    void sendCmdEnableMeasurement(String address, boolean enable);
    /**
     * The listener may be null, so a caller can trigger a measurement without receiving its
     * result.
     */
    void sendCmdTriggerMeasurement(String address, @Nullable BleOperationMeasurement.Listener measurementListener);
    void readDeviceInfo(String address, @Nullable BleOperationReadDeviceInfo.Listener deviceInfoListener);
    void pingSensorNode(String address);
    void bleScan(boolean start);
    void showSelectNodes();
    void connectSensorNode(String address);
    void disconnectAllNodes();
    void showLowBatteryPopUp(String address, String name);

    void pushFragment(Fragment fragment);
    boolean popFragment();

    /**
     * DatabaseListAdapter calls this with the name of the tapped material row.
     */
    void showDatabaseDetail(String name);
    void showAddMaterial(String address, String name);

    void setShowDrawerIndicator(boolean show);
    void setHomeBackIndicator(boolean show);
    void showAddMaterialIcon(boolean show);
    void sendCmdStartData(String address, boolean enable);
    void setXwingConfig(String address, SpectralSensorConfig config);
}
