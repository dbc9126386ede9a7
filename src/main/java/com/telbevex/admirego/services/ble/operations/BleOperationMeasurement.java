/*
 * Runs one measurement on a sensor node. execute writes the bytes {7, 0} to the SN_WRITE_DATA
 * characteristic and starts a 12-second timer. Notifications then arrive in
 * onCharacteristicChanged, sorted by their first byte: status and validity reports set how many
 * packets to expect, and each data packet adds nine UINT16 samples to a 301-slot buffer at its
 * packet index. When the expected count is reached, the buffer goes to the listener as floats
 * divided by 100. A failed write, status error 4 or 5, or the timer running out calls OnError
 * instead, and setFinished stops the timer.
 */
package com.telbevex.admirego.services.ble.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telbevex.admirego.services.ble.BluetoothLeService;
import com.telbevex.admirego.services.ble.GattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Operation requesting a measurement from the sensor node and collecting the sample packets
 */
public class BleOperationMeasurement extends BleOperation<int[]> {

    // 9 shorts per packet (18 bytes), up to 301 samples in total
    private static final int PACKET_LEN = 9;
    private static final int MAX_DATA_LEN = 301;
    /**
     * Fresh for each operation, so slots that no packet fills stay 0.
     */
    private int[] latestMeasurement = new int[MAX_DATA_LEN];

    // parse packet header
    int packetsTotal = 0;
    /**
     * packetsTotal is set from byte 2 of each status or validity report, which also resets
     * packetsRead to 0; while packetsTotal is 0, no progress is reported.
     */
    int packetsRead = 0;

    /**
     * May be null; each call below checks it first.
     */
    private Listener listener;

    public interface Listener {
        void OnSuccess(List<Float> samples);
        void OnError(int lastStatus);
        void OnWarning(int lastWarningCode);
        void OnProgress(int progress);
    }


    public BleOperationMeasurement(BluetoothGatt gatt, @Nullable String debugDescription, @Nullable Listener listener) {
        super(gatt, debugDescription);
        this.listener = listener;
    }



    /**
     * Initiate the measurement request.
     */
    @Override
    public void execute() {
        try {
            // A missing service or characteristic throws NullPointerException, which is caught
            // below, so the timer never starts and the operation stays unfinished.
            if (gatt != null) {
                // set value of characteristic.
                BluetoothGattCharacteristic txCharacteristic = gatt
                        .getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE))
                        .getCharacteristic(UUID.fromString(GattAttributes.SN_WRITE_DATA));


                txCharacteristic.setValue(new byte[]{7, 0x00});

                //Write the characteristic.
                if (gatt.writeCharacteristic(txCharacteristic)) {
                    Log.d(BluetoothLeService.TAG, gatt.getDevice().getAddress() + " read device info");
                } else {
                    Log.e(BluetoothLeService.TAG, gatt.getDevice().getAddress() +" read device NOT initiated for characteristic "
                            + txCharacteristic.getUuid().toString() +  " -> " + this.debugDescription);
                }
                // The timer starts even when the write was refused, so a refused write ends
                // through the timeout error.
                startCountDown();
            }
        } catch( NullPointerException ex) {
            Log.w(BluetoothLeService.TAG, "trying to write  configuration but nullpointer occured. ", ex);
        }
    }


    // Made with the operation, on the thread that schedules it: a CountDownTimer needs a Looper,
    // and execute may run on a GATT callback thread, which has none.
    private CountDownTimer countDownTimer = new CountDownTimer(12000, 12000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (listener!=null) {
                    // A timeout is reported as error code 6 before finishing.
                    listener.OnError(6);
                }
                setFinished();
            }
        };
    private void startCountDown() {
        countDownTimer.start();
    }
    /**
     * The field is set to null, so the timer runs at most once per operation and later calls do
     * nothing.
     */
    private void stopCountDown() {
        if (countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * Every way of finishing also cancels the timeout, so onFinish cannot report an error after a
     * result.
     */
    @Override
    void setFinished() {
        super.setFinished();
        stopCountDown();
    }

    /**
     * Only a failed write ends the operation here; on success it waits for notifications.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.w(BluetoothLeService.TAG, "onCharacteristicWrite success with address " + gatt.getDevice().getAddress());
        } else {
            Log.w(BluetoothLeService.TAG, "onCharacteristicWrite failed: " + status + " with sensor " + gatt.getDevice().getAddress());

            if (listener!=null) listener.OnError(status);
            setFinished();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // Empty notifications are ignored.
        if (characteristic.getValue().length > 0) {

            final int statusReportResult = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            if (statusReportResult == BluetoothLeService.CMD_MEASUREMENT_STATUS) {
                // Byte 1 is the last error. Codes 4 and 5 end the operation and any other value
                // lets it go on; byte 2 is read as the packet count in both cases.
                final int lastError = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                switch (lastError)
                {
                    case 4:
                    case 5:
                        if (listener!=null) listener.OnError(lastError);
                        setFinished();
                        break;
                }

                packetsTotal = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                packetsRead = 0;

                Log.d(BluetoothLeService.TAG,String.format("Measurement Status Report: %d (%d)", lastError,packetsTotal));
            } else if (statusReportResult == BluetoothLeService.CMD_MEASUREMENT_VALIDITY) {

                // Warnings 0x40 and 0x80 go to OnWarning, while 0x01 and any other code are
                // ignored.
                final int warningCode  = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                switch (warningCode)
                {
                    case 0x40:
                    case 0x80:
                        if (warningCode != 0x01 && listener!=null) listener.OnWarning(warningCode);
                        break;
                    // 0x01: no warnings
                    case 0x01:
                    default:
                        break;
                }

                packetsTotal = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                packetsRead = 0;

                Log.d(BluetoothLeService.TAG,String.format("Measurement Validity Report: %x (%d)", warningCode,packetsTotal));

            } else if (statusReportResult == BluetoothLeService.CMD_MEASUREMENT_DATA) {

                // parse packet header
                final int iPacket = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);

                // parse 9 samples
                int[] samples = new int[PACKET_LEN];
                for(int i = 0; i < PACKET_LEN; i++) {
                    samples[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2 + i * 2);
                }

                // store packet in current buffer
                int index    = iPacket * PACKET_LEN;
                // Packet n fills slots n*9 to n*9+8. Packet 33 starts at 297, so arrayLen is
                // min(4, 9) = 4 and only slots 297 to 300 are kept. Packet 34 gives index 306 and
                // arrayLen -5, so it is dropped.
                int arrayLen = Math.min((MAX_DATA_LEN - index), PACKET_LEN);
                if(arrayLen >= 0) {
                    System.arraycopy(samples, 0, latestMeasurement, index, arrayLen);
                }

                // progress callback
                packetsRead++;

                if(packetsTotal > 0 ) {
                    // Integer percent: for example, 10 of 34 packets gives 1000/34 = 29.
                    int progressPercent = (packetsRead * 100) / packetsTotal;
                    if (listener!=null) listener.OnProgress(progressPercent);
                }

                // emit list
                if(packetsRead == packetsTotal) {
                    List<Float> samplesList = new ArrayList<>();
                    for(int i = 0; i < MAX_DATA_LEN; i++) {
                        // Each raw value is divided by 100, for example 981 becomes 9.81; all 301
                        // slots are emitted.
                        float sampleG = ((float)latestMeasurement[i]) / 100;
                        samplesList.add(sampleG);
                    }
                    if (listener!=null) listener.OnSuccess(samplesList);
                    setFinished();
                }
            }
        }
    }
}
