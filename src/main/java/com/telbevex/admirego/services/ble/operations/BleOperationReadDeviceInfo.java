/*
 * Asks a sensor node for its device information and collects the answer into one DeviceInfo.
 * execute() writes a single request byte to the node's write-data characteristic. The node answers
 * with two separate notifications, a version report and an MFD string report, which
 * onCharacteristicChanged parses into the shared deviceInfo and marks in two flags. The listener
 * is called and the operation finished only once both flags are set. A write that cannot be
 * started, or that fails in onCharacteristicWrite, finishes the operation without calling the
 * listener.
 */
package com.telbevex.admirego.services.ble.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telbevex.admirego.services.ble.BluetoothLeService;
import com.telbevex.admirego.services.ble.GattAttributes;

import java.util.UUID;

public class BleOperationReadDeviceInfo extends BleOperation<BleOperationReadDeviceInfo.DeviceInfo> {

    /**
     * The defaults stay in place for anything the node does not report; batteryLevel remains -1
     * when the version report is 14 bytes or shorter.
     */
    public static class DeviceInfo {
        public int protoVersion = 0;
        public int appVersion = 0;
        public int admireVersion = 0;
        public int simbleeVersion = 0;
        public int fwUpdateMode = 0;
        public int batteryLevel = -1;
        public String mfdString = "";
    }
    public interface Listener {
        void OnSuccess(DeviceInfo data);
    }

    private Listener listener;
    private DeviceInfo deviceInfo;

    /**
     * Each flag records that one of the two reports has arrived; they may arrive in either order,
     * and success needs both.
     */
    private boolean hasDeviceInfo = false;
    private boolean hasDeviceMDF = false;

    public BleOperationReadDeviceInfo(BluetoothGatt gatt, @Nullable String debugDescription, @Nullable Listener l)
    {
        super(gatt, debugDescription);
        deviceInfo = new DeviceInfo();
        listener = l;

    }

    @Override
    public void execute() {

        try {
            if((gatt != null)) {

                // If the service or characteristic is missing, a NullPointerException is thrown
                // here. It is caught below, and the operation finishes without a result.
                BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE)).getCharacteristic(UUID.fromString(GattAttributes.SN_WRITE_DATA));
                // The request is only the command byte; the data does not come back through the
                // write callback but as notifications on the characteristic.
                characteristic.setValue(new byte[]{BluetoothLeService.CMD_INFO_REQUEST});

                // A false return means the write was never queued, so no callback will follow and
                // the operation must finish here.
                if(gatt.writeCharacteristic(characteristic)) {
                    Log.d(BluetoothLeService.TAG, gatt.getDevice().getAddress() + " read device info");
                } else {
                    Log.e(BluetoothLeService.TAG, gatt.getDevice().getAddress() + " read device NOT initiated for characteristic " + characteristic.getUuid().toString() + " -> " + debugDescription);
                    setFinished();
                }
            }
        } catch(NullPointerException e) {
            Log.w(BluetoothLeService.TAG, "trying to write  configuration but nullpointer occured. ", e);
            setFinished();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // A successful write only means the request was delivered; the operation keeps waiting for
        // the report notifications.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.w(BluetoothLeService.TAG, "onCharacteristicWrite success with address " + gatt.getDevice().getAddress());

        } else {
            Log.w(BluetoothLeService.TAG, "onCharacteristicWrite failed: " + status + " with sensor " + gatt.getDevice().getAddress());
            setFinished();
        }
    }
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        byte[] value= characteristic.getValue();

        // An empty notification is not parsed, but the completion check below still runs.
        if(value.length>0) {
            // Byte 0 is the command ID, read unsigned, and selects which of the two reports this
            // notification carries.
            int command = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (command == BluetoothLeService.CMD_INFO_REPORT) {
                // Android reads multi-byte fields little-endian, so bytes 2 and 3 of 0x34 0x12
                // give appVersion 0x1234; the layout is byte 1 protocol, bytes 2-3 app, 4-7 and
                // 8-11 the two 32-bit versions, byte 12 update mode.
                deviceInfo.protoVersion = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                deviceInfo.appVersion = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                deviceInfo.admireVersion = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
                deviceInfo.simbleeVersion = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 8);
                deviceInfo.fwUpdateMode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12);
                // battery level is optional and only present in longer packets
                if (value.length > 14)
                    deviceInfo.batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 14);
                hasDeviceInfo = true;
                Log.d(BluetoothLeService.TAG, String.format("VERSION: Proto: %x, MCU: %x,  Simblee: %x", deviceInfo.protoVersion, deviceInfo.appVersion, deviceInfo.admireVersion));
            } else if (command == BluetoothLeService.CMD_INFO_MFD_REPORT) {
                // The MFD text is everything after the command byte, decoded from offset 1 to the
                // end of the value.
                deviceInfo.mfdString = characteristic.getStringValue(1);
                hasDeviceMDF = true;
                Log.d(BluetoothLeService.TAG, String.format("MFD-DATA: %s", deviceInfo.mfdString));
            }
        }
        // This runs after every notification, including ones with other command IDs, so the
        // operation finishes right after whichever report arrives second.
        if(hasDeviceInfo && hasDeviceMDF) {
            // The listener is optional; with none set, the operation still finishes.
            if(listener!=null) listener.OnSuccess(deviceInfo);
            setFinished();
        }
    }

}
