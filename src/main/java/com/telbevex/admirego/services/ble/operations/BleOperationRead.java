/*
 * Reads one GATT characteristic and finishes when the read is over. execute asks the gatt to read
 * it. If the request is refused, the operation finishes at once and logs the characteristic UUID
 * with the debug label; otherwise onCharacteristicRead finishes it for any status. This class only
 * logs the outcome and does not store or pass on the value read.
 */
package com.telbevex.admirego.services.ble.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telbevex.admirego.services.ble.BluetoothLeService;

/**
 * Operation to read characteristic data from ble device
 */
public class BleOperationRead extends BleOperation<byte[]> {

    private BluetoothGattCharacteristic characteristic;

    public BleOperationRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, @Nullable String debugDescription) {
        super(gatt, debugDescription);

        this.characteristic = characteristic;
    }

    /**
     * Initiate the Read operation.
     */
    @Override
    public void execute() {
        try {
            // A null gatt or characteristic, or a NullPointerException caught below, leaves the
            // operation unfinished.
            if (gatt != null && characteristic != null) {
                String address = gatt.getDevice().getAddress();
                 //Read the characteristic.
                if (gatt.readCharacteristic(characteristic)) {
                    Log.d(BluetoothLeService.TAG, address + " read initiated");
                } else {
                    Log.e(BluetoothLeService.TAG, address +" read NOT initiated for characteristic "
                            + characteristic.getUuid().toString() +  " -> " + this.debugDescription);
                    setFinished();
                }
            }
        } catch( NullPointerException ex) {
            Log.w(BluetoothLeService.TAG, "trying to write  configuration but nullpointer occured. ", ex);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.w(BluetoothLeService.TAG, "onCharacteristicRead success with address " + gatt.getDevice().getAddress());
        } else {
            Log.w(BluetoothLeService.TAG, "onCharacteristicRead failed: " + status + " with address " + gatt.getDevice().getAddress());
        }

        // Any status ends the operation, so one failed read does not keep it waiting.
        setFinished();
    }
}
