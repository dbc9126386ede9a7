/*
 * Base for one GATT request that takes its own results as a BluetoothGattCallback. A subclass
 * starts the request in execute and marks itself finished from a callback or on a failed start;
 * callers read this through isFinished. The gatt handle and a debug label, which defaults when
 * null, are fixed at construction.
 */
package com.telbevex.admirego.services.ble.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.support.annotation.Nullable;

public abstract class BleOperation<T> extends BluetoothGattCallback {

    final BluetoothGatt gatt;
    final String debugDescription;
    private boolean finished = false;

    public BleOperation(BluetoothGatt gatt, @Nullable String debugDescription) {
        this.gatt = gatt;
        if(debugDescription != null)
            this.debugDescription = debugDescription;
        else
            this.debugDescription = "Description Not Available";
    }

    public boolean isFinished() {
        return finished;
    }



    void setFinished() {
        this.finished = true;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     *
     * @return Name of target BLE node.
     */
    public String getName() {
        // Falls back to a fixed label when there is no gatt or device; the device's own name may
        // still be null.
        if (gatt != null && gatt.getDevice() != null) {
            return gatt.getDevice().getName();
        } else {
            return "UNKNOWN DEVICE";
        }
    }

    public abstract void execute();
}
