/*
 * Drives the BLE operation classes against a Robolectric GATT connection whose sensor-node service
 * has a notify characteristic and a write characteristic. Each test installs the operation as the
 * GATT callback, calls execute and inspects the last bytes written. It then feeds device answers
 * by setting the notify characteristic's value and calling onCharacteristicChanged directly.
 * Timeouts are triggered by advancing the main looper's clock. The tests cover the request bytes,
 * how answer packets are decoded and assembled, when an operation counts as finished, and the
 * listener callbacks for success, errors, warnings and progress.
 */
package com.telbevex.admirego.services.ble.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import com.telbevex.admirego.services.ble.GattAttributes;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleOperationsTest {

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyCh;
    private BluetoothGattCharacteristic writeCh;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and the adapter enabled up front, so connecting and the later
        // GATT calls are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        gatt = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01").connectGatt(app, false, new BluetoothGattCallback() {});

        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCh = new BluetoothGattCharacteristic(UUID.fromString(GattAttributes.SN_NOTIFY_READ_DATA),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        writeCh = new BluetoothGattCharacteristic(UUID.fromString(GattAttributes.SN_WRITE_DATA),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notifyCh);
        service.addCharacteristic(writeCh);
        // Without this discovered service the device-info operation finishes with no result, as
        // the last refused-operation check shows.
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
    }

    /** Runs the operation with the gatt reporting writes to it; returns the bytes it wrote. */
    private byte[] execute(BleOperation<?> op) {
        // Setting the callback first routes the shadow's write results back into the operation,
        // which advances on onCharacteristicWrite.
        shadowOf(gatt).setGattCallback(op);
        op.execute();
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /**
     * int varargs allow packet values above 0x7F to be written plainly; each is cut to its low
     * byte.
     */
    private void notify(BleOperation<?> op, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        notify(op, value);
    }

    private void notify(BleOperation<?> op, byte[] value) {
        // The value is stored on the characteristic object, since the operation receives that
        // object in the change callback.
        notifyCh.setValue(value);
        op.onCharacteristicChanged(gatt, notifyCh);
    }

    private static void idle(long seconds) {
        // Moves the main looper's clock forward and runs any delayed tasks that fall due within
        // that span; this is how the timeouts are fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // ---- device info (01 -> 81 version packet + 80 manufacturing string) ----

    private static final int[] VERSION_PACKET = {0x81, 3, 0x02, 0x01, 0x03, 0x02, 0x01, 0x00,
            0x06, 0x05, 0x04, 0x00, 1, 0, 0x80 | 55};

    /**
     * Collects the DeviceInfo results; an empty list means none was delivered.
     */
    private final List<BleOperationReadDeviceInfo.DeviceInfo> infos = new ArrayList<>();

    @Test
    public void deviceInfoIsDecodedOnceBothPacketsArrivedInAnyOrder() {
        // The info request is the single byte 1.
        BleOperationReadDeviceInfo op = new BleOperationReadDeviceInfo(gatt, null, infos::add);
        assertArrayEquals(new byte[]{1}, execute(op));

        // The manufacturing packet is tag 0x80 followed by ASCII characters that form the string.
        byte[] mfdPacket = new byte[]{(byte) 0x80, '1', '2', '3', '4', '5', '-', '6', '7', '8', '9', '0'};
        notify(op, mfdPacket);
        // One packet alone does not finish the operation; it waits for both.
        assertTrue(infos.isEmpty());
        assertFalse(op.isFinished());

        notify(op, VERSION_PACKET);

        assertTrue(op.isFinished());
        assertEquals(1, infos.size());
        BleOperationReadDeviceInfo.DeviceInfo info = infos.get(0);
        // Traced from VERSION_PACKET: byte 1 is the protocol 3; bytes 2-3 (02 01) read
        // little-endian give 0x0102; bytes 4-7 and 8-11 read as 32-bit little-endian give 0x010203
        // and 0x040506; byte 12 is the update mode; byte 14 is the battery.
        assertEquals(3, info.protoVersion);
        assertEquals(0x0102, info.appVersion);
        assertEquals(0x010203, info.admireVersion);
        assertEquals(0x040506, info.simbleeVersion);
        assertEquals(1, info.fwUpdateMode);
        assertEquals(0x80 | 55, info.batteryLevel);          // bit 7 = charging, kept for the UI
        // The leading 0x80 tag is not part of the decoded string.
        assertEquals("12345-67890", info.mfdString);
    }

    @Test
    public void batteryIsNotAvailableWhenTheVersionPacketIsShort() {
        BleOperationReadDeviceInfo op = new BleOperationReadDeviceInfo(gatt, null, infos::add);
        execute(op);

        notify(op, 0x81, 3, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0);   // 14 bytes, no battery byte
        notify(op, 0x80, 'A');

        // -1 stands for a missing battery byte.
        assertEquals(-1, infos.get(0).batteryLevel);
    }

    @Test
    public void failedInfoRequestWriteFinishesWithoutResult() {
        BleOperationReadDeviceInfo op = new BleOperationReadDeviceInfo(gatt, null, infos::add);

        // A failed request write ends the operation without calling the listener.
        op.onCharacteristicWrite(gatt, writeCh, BluetoothGatt.GATT_FAILURE);

        assertTrue(op.isFinished());
        assertTrue(infos.isEmpty());
    }

    // ---- measurement (07 00 -> 82 status, 34 x 83 data packets) ----

    private static class Recorder implements BleOperationMeasurement.Listener {
        /**
         * Stays null until OnSuccess, so it shows whether a result arrived.
         */
        List<Float> samples;
        /**
         * Counted so that a second delivery would be noticed.
         */
        int successes;
        final List<Integer> errors = new ArrayList<>();
        final List<Integer> warnings = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();

        @Override public void OnSuccess(List<Float> s) { samples = s; successes++; }
        @Override public void OnError(int status) { errors.add(status); }
        @Override public void OnWarning(int code) { warnings.add(code); }
        @Override public void OnProgress(int p) { progress.add(p); }
    }

    private final Recorder recorder = new Recorder();

    /**
     * Steps of 0.25 are exact in binary, so the value survives the encoding as raw = value * 100
     * and the decoding by 100.
     */
    private static float spectrum(int i) {
        return 300f + 0.25f * i;        // up to 375.00 -> 37500, above the signed 16-bit range
    }

    /**
     * Tag 0x83, packet index, then nine 16-bit values in bytes 2 to 19; 34 packets hold 306 slots,
     * so packet 33 carries 301 - 297 = 4 real values and five 0xFFFF fillers.
     */
    private static byte[] dataPacket(int index) {
        byte[] p = new byte[20];
        p[0] = (byte) 0x83;
        p[1] = (byte) index;
        for (int k = 0; k < 9; k++) {
            int i = index * 9 + k;
            int raw = i < 301 ? Math.round(spectrum(i) * 100) : 0xFFFF;
            p[2 + 2 * k] = (byte) raw;           // little-endian
            p[3 + 2 * k] = (byte) (raw >> 8);
        }
        return p;
    }

    @Test
    public void measurementCollects34PacketsInto301ValuesDividedBy100() {
        BleOperationMeasurement op = new BleOperationMeasurement(gatt, null, recorder);
        // The measurement request is 07 00.
        assertArrayEquals(new byte[]{7, 0}, execute(op));

        // Status packet 0x82 with status 0 and count 34 announces the data packets.
        notify(op, 0x82, 0, 34);
        for (int index = 33; index >= 0; index--) {     // placed by index, not arrival order
            assertNull(recorder.samples);
            notify(op, dataPacket(index));
        }

        // Success comes exactly once, after the last of the 34 packets; only the first 301 values
        // are kept, each raw divided by 100.
        assertEquals(1, recorder.successes);
        assertEquals(301, recorder.samples.size());
        for (int i = 0; i < 301; i++) assertEquals(spectrum(i), recorder.samples.get(i), 1e-4f);
        // There is one progress report per data packet, and the last one reaches 100.
        assertEquals(34, recorder.progress.size());
        assertEquals(100, (int) recorder.progress.get(33));
        assertTrue(op.isFinished());

        idle(13);                                       // the timeout was cancelled
        assertTrue(recorder.errors.isEmpty());
    }

    @Test
    public void measurementStatus4Or5IsAnError() {
        // Status 4 or 5 in the status packet goes to OnError unchanged and ends the operation.
        for (int status : new int[]{4, 5}) {
            Recorder r = new Recorder();
            BleOperationMeasurement op = new BleOperationMeasurement(gatt, null, r);
            execute(op);

            notify(op, 0x82, status, 34);

            assertEquals(List.of(status), r.errors);
            assertTrue(op.isFinished());
        }
    }

    @Test
    public void measurementWithoutAnswerFailsWithStatus6After12Seconds() {
        BleOperationMeasurement op = new BleOperationMeasurement(gatt, null, recorder);
        execute(op);

        // At 11 seconds the operation is still waiting; 2 more seconds pass the 12-second limit.
        idle(11);
        assertFalse(op.isFinished());
        idle(2);

        // The timeout is reported as status 6 through OnError.
        assertEquals(List.of(6), recorder.errors);
        assertTrue(op.isFinished());
    }

    @Test
    public void failedMeasurementRequestWriteIsAnError() {
        BleOperationMeasurement op = new BleOperationMeasurement(gatt, null, recorder);
        execute(op);

        // A failed request write passes the GATT status itself to OnError.
        op.onCharacteristicWrite(gatt, writeCh, BluetoothGatt.GATT_FAILURE);

        assertEquals(List.of(BluetoothGatt.GATT_FAILURE), recorder.errors);
        assertTrue(op.isFinished());
    }

    @Test
    public void measurementStartedOnAGattCallbackThreadStillTimesOut() throws InterruptedException {
        BleOperationMeasurement op = new BleOperationMeasurement(gatt, null, recorder);
        shadowOf(gatt).setGattCallback(op);
        Thread callbackThread = new Thread(op::execute);    // the queue moves on from GATT callbacks
        callbackThread.start();
        callbackThread.join();

        // The error fires when the main looper is idled, although execute ran on a thread without
        // a looper, so the timeout is posted to the main looper.
        idle(13);

        assertEquals(List.of(6), recorder.errors);
    }

    @Test
    public void validityReportWarnsOnlyFor0x40And0x80() {
        BleOperationMeasurement op = new BleOperationMeasurement(gatt, null, recorder);
        execute(op);

        // In validity report 0x84, flag 0x01 is ignored, while 0x40 and 0x80 each raise a warning;
        // none of them ends the measurement.
        notify(op, 0x84, 0x01, 34);
        notify(op, 0x84, 0x40, 34);
        notify(op, 0x84, 0x80, 34);

        assertEquals(List.of(0x40, 0x80), recorder.warnings);
        assertFalse(op.isFinished());
    }

    // ---- operations the stack does not start: no callback follows, so they finish at once ----

    @Test
    public void operationsThatCannotStartAreFinished() {
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);   // the stack is busy
        // Each of these must finish at once when its first GATT call is refused, because no write
        // or read callback will follow.
        BleOperation<?>[] refused = {
                new BleOperationWrite(gatt, writeCh, new byte[]{2}, null),
                new BleOperationWriteRegister(gatt, writeCh, (byte) 0x2B, new byte[]{1}, null),
                new BleOperationReadDeviceInfo(gatt, null, infos::add),
                new BleOperationRead(gatt, writeCh, null),                      // not readable
                new BleOperationDescriptorWrite(gatt, new BluetoothGattDescriptor(
                        UUID.fromString(GattAttributes.SN_CHARACTERISTIC_CONFIG), 0), new byte[]{1, 0}, null)};
        for (BleOperation<?> op : refused) {
            execute(op);
            // The class name is the failure message, so a failing case can be identified.
            assertTrue(op.getClass().getSimpleName(), op.isFinished());
        }

        // A second connection with no discovered services: the info operation cannot find its
        // characteristics, so it finishes and delivers nothing.
        BluetoothGatt withoutService = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02")
                .connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {});
        BleOperationReadDeviceInfo info = new BleOperationReadDeviceInfo(withoutService, null, infos::add);
        info.execute();
        assertTrue(info.isFinished());
        assertTrue(infos.isEmpty());
    }

    // ---- register writes (13 reg v / 14 reg hi lo -> 93) ----

    @Test
    public void registerWriteIsFramedByValueLength() {
        // A one-byte value is framed as 0x13, register, value; a two-byte value as 0x14, register,
        // then both bytes in the given order.
        assertArrayEquals(new byte[]{0x13, 0x2B, 0x05},
                execute(new BleOperationWriteRegister(gatt, writeCh, (byte) 0x2B, new byte[]{0x05}, null)));
        assertArrayEquals(new byte[]{0x14, 0x26, 0x12, 0x34},
                execute(new BleOperationWriteRegister(gatt, writeCh, (byte) 0x26, new byte[]{0x12, 0x34}, null)));

        BleOperationWriteRegister tooLong = new BleOperationWriteRegister(gatt, writeCh, (byte) 1, new byte[3], null);
        // A three-byte value has no framing: nothing is written, the latest bytes are still the
        // previous packet, and the operation stays unfinished.
        assertArrayEquals(new byte[]{0x14, 0x26, 0x12, 0x34}, execute(tooLong));   // nothing new sent
        assertFalse(tooLong.isFinished());
    }

    @Test
    public void registerWriteFinishesOnlyOnAcknowledgement0x93() {
        BleOperationWriteRegister op = new BleOperationWriteRegister(gatt, writeCh, (byte) 0x2B, new byte[]{1}, null);
        execute(op);
        assertFalse(op.isFinished());                   // a successful write alone is not enough

        // Other notify packets, such as a data packet, leave the operation waiting.
        notify(op, 0x83, 0);
        assertFalse(op.isFinished());

        // Only the 0x93 acknowledgement finishes it.
        notify(op, 0x93);
        assertTrue(op.isFinished());
    }
}
