/*
 * Writes a one- or two-byte value to a register on the node. execute() builds a frame of command
 * byte, register address and value bytes and writes it to the given characteristic. A failed or
 * unstarted write finishes the operation early. Otherwise the operation waits in
 * onCharacteristicChanged for a notification whose first byte is the register-write status
 * command, and finishes on it without reading the rest of that notification.
 */
package com.telbevex.admirego.services.ble.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telbevex.admirego.services.ble.BluetoothLeService;

public class BleOperationWriteRegister extends BleOperation<Void> {


    private BluetoothGattCharacteristic characteristic;
    private byte[] value;
    private byte address;

    public BleOperationWriteRegister(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte address, byte[] value, @Nullable String debugDescription)
    {
        super(gatt, debugDescription);
        this.characteristic = characteristic;
        this.address = address;
        this.value = value;
    }

    @Override
    public void execute() {

        try {
            if((gatt != null)&&(characteristic!=null)) {

                // The frame is two header bytes plus the value; value {0x12, 0x34} for address
                // 0x05 gives [CMD_WRITE_REGISTER_2, 0x05, 0x12, 0x34].
                byte[] byteData = new byte[value.length + 2];
                // The command byte tells the node the register width, so only lengths 1 and 2 are
                // accepted.
                if(value.length == 1) {
                    byteData[0] = BluetoothLeService.CMD_WRITE_REGISTER_1;
                } else if(value.length == 2) {
                    byteData[0] = BluetoothLeService.CMD_WRITE_REGISTER_2;
                } else {
                    // Any other length, including an empty array, is caught below and logged, and
                    // nothing is written.
                    throw new Exception("Only 1-byte and 2-byte registers are supported");
                }
                byteData[1] = address;
                System.arraycopy(value, 0, byteData, 2, value.length);

                characteristic.setValue(byteData);

                if(gatt.writeCharacteristic(characteristic)) {
                    Log.d(BluetoothLeService.TAG, gatt.getDevice().getAddress() + " write initiated");
                } else {
                    Log.e(BluetoothLeService.TAG, gatt.getDevice().getAddress() + " write NOT initiated for characteristic " + characteristic.getUuid().toString() + " -> " + debugDescription);
                    setFinished();
                }
            }
        } catch (Exception e) {
            Log.w(BluetoothLeService.TAG, "trying to write " +gatt.getDevice().getAddress()+   " configuration but nullpointer occured. ", e);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // A successful write is not the end: the node confirms with a status notification handled
        // in onCharacteristicChanged.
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
        // Empty notifications are ignored rather than read, since getIntValue at offset 0 needs at
        // least one byte.
        if(characteristic.getValue().length>0) {
            int command = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            // Any notification carrying the status command ends the operation; the status it
            // reports is not inspected.
            if(command == BluetoothLeService.CMD_WRITE_REGISTER_STATUS) {
                setFinished();
            }
        }

    }

}
