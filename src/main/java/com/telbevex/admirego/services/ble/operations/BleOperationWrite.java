/*
 * Writes a caller-supplied byte array to a given characteristic as one BLE operation. execute()
 * puts the bytes on the characteristic and starts the write, finishing at once if the write cannot
 * be started. onCharacteristicWrite then finishes the operation on both success and failure, so no
 * notification is awaited.
 */
package com.telbevex.admirego.services.ble.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telbevex.admirego.services.ble.BluetoothLeService;

public class BleOperationWrite extends BleOperation<byte[]> {

    private BluetoothGattCharacteristic characteristic;
    private byte[] value;

    public BleOperationWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, @Nullable String debugDescription)
    {
        super(gatt, debugDescription);
        this.characteristic = characteristic;
        this.value = value;
    }

    @Override
    public void execute() {

        try {
            // With a null gatt or characteristic nothing is sent.
            if((gatt != null)&&(characteristic!=null)) {
                String mac = gatt.getDevice().getAddress();
                // setValue only stores the bytes on the characteristic object; writeCharacteristic
                // is what sends them.
                characteristic.setValue(value);

                // A false return means no write callback will arrive, so the operation is finished
                // immediately.
                if(gatt.writeCharacteristic(characteristic)) {
                    Log.d(BluetoothLeService.TAG, mac + " write initiated");
                } else {
                    Log.e(BluetoothLeService.TAG, mac + " write NOT initiated for characteristic " + characteristic.getUuid().toString() + " -> " + debugDescription);
                    setFinished();
                }
            }
        } catch(NullPointerException e) {
            Log.w(BluetoothLeService.TAG, "trying to write  configuration but nullpointer occured. ", e);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.w(BluetoothLeService.TAG, "onCharacteristicWrite success with address " + gatt.getDevice().getAddress());

        } else {
            Log.w(BluetoothLeService.TAG, "onCharacteristicWrite failed: " + status + " with sensor " + gatt.getDevice().getAddress());
        }
        // Finishing regardless of status means a failed write ends the operation just like a
        // successful one.
        setFinished();
    }

}
