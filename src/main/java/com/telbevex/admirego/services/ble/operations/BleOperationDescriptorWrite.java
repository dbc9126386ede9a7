/*
 * Writes a byte value to one GATT descriptor and finishes when the write is over. execute puts the
 * value into the descriptor and asks the gatt to write it. If the request is refused, the
 * operation finishes at once and logs the debug label; otherwise onDescriptorWrite finishes it for
 * any status.
 */
package com.telbevex.admirego.services.ble.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telbevex.admirego.services.ble.BluetoothLeService;

public class BleOperationDescriptorWrite extends BleOperation <byte []> {

    private BluetoothGattDescriptor descriptor;
    private byte [] value;

    public BleOperationDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte [] value, @Nullable String debugDescription) {
        super(gatt, debugDescription);

        this.descriptor = descriptor;
        this.value = value;
    }

    @Override
    public void execute() {
        try {
            // A null gatt or descriptor, or a NullPointerException caught below, leaves the
            // operation unfinished.
            if (gatt != null && descriptor != null) {
                String address = gatt.getDevice().getAddress();

                // set value of descriptor.
                descriptor.setValue(value);

                //Write the descriptor.
                if (gatt.writeDescriptor(descriptor)) {
                    Log.d(BluetoothLeService.TAG, address + " write descriptor initiated");
                } else {
                    Log.e(BluetoothLeService.TAG, address + " write descriptor NOT initiated -> " + this.debugDescription);
                    setFinished();
                }
            }
        } catch( NullPointerException ex) {
            Log.w(BluetoothLeService.TAG, "trying to write  configuration but nullpointer occured. ", ex);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.w(BluetoothLeService.TAG, "onDescriptorWrite success with address " + gatt.getDevice().getAddress());
        } else {
            Log.w(BluetoothLeService.TAG, "onDescriptorWrite failed: " + status+ " with address " + gatt.getDevice().getAddress());
        }

        // Any status ends the operation; the status is only logged and is not passed on.
        setFinished();
    }
}
