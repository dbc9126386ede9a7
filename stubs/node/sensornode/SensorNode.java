/*
 * Stand-in for the Bluetooth LE sensor node (a device, which is not rebuilt here). It plays one
 * node on Robolectric's Bluetooth shadows: it advertises the node's service, accepts the
 * connection and service discovery, and answers the commands the app writes, later on the main
 * looper as a device does. Its measurements come from a sample spectrum in an .ard file.
 */
package sensornode;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SensorNode {
    public static final UUID SERVICE = UUID.fromString("dcce8bd0-77cd-4898-9164-053e21841c9e");
    public static final UUID NOTIFY = UUID.fromString("dcce8bd1-77cd-4898-9164-053e21841c9e");
    public static final UUID WRITE = UUID.fromString("dcce8bd2-77cd-4898-9164-053e21841c9e");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int SAMPLES = 301;
    public static final int PACKET_SAMPLES = 9;
    public static final long ADVERTISING_INTERVAL = 1000;

    public final String name;
    public final String address;
    private final int rssi;
    private float[] spectrum;
    /** Battery percent; bit 7 set means charging. */
    public int battery = 85;
    /** Status byte of the measurement report: 0 is fine, 4 and 5 are errors. */
    public int measurementStatus = 0;
    /** A validity warning (0x40 or 0x80) sent before the data, or 0 for none. */
    public int measurementWarning = 0;
    /** When true the node never answers a trigger. */
    public boolean silent = false;
    /** Every command the app wrote to the node, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;

    public SensorNode(String name, String address, int rssi, Path sample) throws IOException {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        setSample(sample);
    }

    /** Reads an .ard file: rows "x, value" after the header rows; the values are the spectrum. */
    public void setSample(Path sample) throws IOException {
        List<Float> values = new ArrayList<>();
        for (String line : Files.readAllLines(sample)) {
            String[] cells = line.split(",");
            if (cells.length >= 2 && cells[0].trim().matches("[0-9.]+")) {
                values.add(Float.parseFloat(cells[1].trim()));
            }
        }
        spectrum = new float[values.size()];
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = values.get(i);
        }
    }

    /**
     * Starts advertising: while the node is not connected, a running scan sees it every
     * ADVERTISING_INTERVAL ms. Robolectric's scanner also keeps this advertisement and hands it to
     * each scan that starts.
     */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi, 0);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(result);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                handler.postDelayed(this, ADVERTISING_INTERVAL);
            }
        });
    }

    /** True while the app holds an open connection to this node. */
    public boolean isConnected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** Sends the unsolicited low-battery report. */
    public void sendLowBattery() {
        notifyApp(new byte[] {(byte) 0x85, (byte) battery});
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06}, 0, 3);
        out.write(17);
        out.write(0x07);
        long[] halves = {SERVICE.getLeastSignificantBits(), SERVICE.getMostSignificantBits()};
        for (long half : halves) {
            for (int i = 0; i < 8; i++) {
                out.write((int) (half >> (8 * i)));
            }
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyCharacteristic);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Relay());
        shadowOf(gatt).notifyConnection(address);
    }

    /** Runs later on the main looper, and not at all once the app has closed the connection. */
    private void later(Runnable callback) {
        BluetoothGatt current = gatt;
        handler.post(() -> {
            if (!shadowOf(current).isClosed()) {
                callback.run();
            }
        });
    }

    private void notifyApp(byte[] value) {
        later(() -> {
            notifyCharacteristic.setValue(value);
            app.onCharacteristicChanged(gatt, notifyCharacteristic);
        });
    }

    private void answer(byte[] command) {
        switch (command[0] & 0xFF) {
            case 0x01:
                notifyApp(new byte[] {(byte) 0x81, 3, 0x02, 0x01, 0x03, 0x02, 0x01, 0x00,
                        0x12, 0x01, 0x00, 0x00, 0, 0, (byte) battery});
                notifyApp(("\u0080" + "1234567890ABCDE").getBytes(StandardCharsets.ISO_8859_1));
                break;
            case 0x13:
            case 0x14:
                notifyApp(new byte[] {(byte) 0x93, command[1]});
                break;
            case 0x07:
                sendMeasurement();
                break;
            default:
                // ping (0x02) and measurement on / off (0x04, 0x05) are acknowledged by the write
                break;
        }
    }

    private void sendMeasurement() {
        if (silent) {
            return;
        }
        int packets = (SAMPLES + PACKET_SAMPLES - 1) / PACKET_SAMPLES;
        if (measurementStatus == 4 || measurementStatus == 5) {
            notifyApp(new byte[] {(byte) 0x82, (byte) measurementStatus, 0});
            return;
        }
        notifyApp(new byte[] {(byte) 0x82, (byte) measurementStatus, (byte) packets});
        if (measurementWarning != 0) {
            notifyApp(new byte[] {(byte) 0x84, (byte) measurementWarning, (byte) packets});
        }
        for (int p = 0; p < packets; p++) {
            byte[] packet = new byte[2 + 2 * PACKET_SAMPLES];
            packet[0] = (byte) 0x83;
            packet[1] = (byte) p;
            for (int i = 0; i < PACKET_SAMPLES; i++) {
                int index = p * PACKET_SAMPLES + i;
                int value = index < spectrum.length ? Math.round(spectrum[index] * 100) : 0;
                packet[2 + 2 * i] = (byte) value;
                packet[3 + 2 * i] = (byte) (value >> 8);
            }
            notifyApp(packet);
        }
    }

    /** Sits between Robolectric's gatt and the app's callback and delivers each event later. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            later(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            later(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] command = characteristic.getValue().clone();
            received.add(command);
            later(() -> app.onCharacteristicWrite(g, characteristic, status));
            answer(command);
        }
    }
}
