/*
 * Runs an Android bound service that scans for BLE devices advertising the sensor-node service
 * UUID, connects to them over GATT and runs each connection's reads and writes one at a time
 * through a per-connection operation queue. Scan results fill mDiscoveredDevicesMap, and every
 * SCAN_PERIOD a round compares it with mPrevDiscoveredDevicesMap to broadcast add and remove
 * intents. GATT callbacks keep connectedNodesMap current, start service discovery and notification
 * setup, and pass each completion to the running BleOperation before calling processQueue to start
 * the next one. Client commands become BleOperation objects handed to scheduleBleOperation, which
 * appends them to that connection's queue. Clients must call initialize() before deviceDiscovery
 * or connect, because those use the adapter, scanner, filters and settings that initialize() sets
 * up.
 */
package com.telbevex.admirego.services.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telbevex.admirego.C;
import com.telbevex.admirego.data.LightSensorData;
import com.telbevex.admirego.data.SensorData;
import com.telbevex.admirego.services.ble.operations.BleOperation;
import com.telbevex.admirego.services.ble.operations.BleOperationDescriptorWrite;
import com.telbevex.admirego.services.ble.operations.BleOperationMeasurement;
import com.telbevex.admirego.services.ble.operations.BleOperationRead;
import com.telbevex.admirego.services.ble.operations.BleOperationReadDeviceInfo;
import com.telbevex.admirego.services.ble.operations.BleOperationWrite;
import com.telbevex.admirego.services.ble.operations.BleOperationWriteRegister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Bound clients get this instance through LocalBinder and call its public methods directly. Its
 * state lives in plain HashMaps that are touched from GATT callbacks, scan callbacks and the
 * scan-round Handler, and its results reach clients only as broadcast intents.
 */
public class BluetoothLeService extends Service {
    /**
     * Each of these actions is sent through sendBroadcast with the device address in
     * EXTRA_DEVICE_ADDRESS. CONNECTED follows only a successful connection. DISCONNECTED follows
     * every disconnected state, whatever its status.
     */
    public static final String ACTION_GATT_CONNECTED = "com.telbevex.sensornode.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.telbevex.sensornode.ACTION_GATT_DISCONNECTED";

    /**
     * Sent after a successful onServicesDiscovered. connect() also sends it at once when it reuses
     * a gatt that is already in connectedNodesMap.
     */
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * Holds the whole received value, command byte included, in the low-battery report.
     */
    public static final String EXTRA_DATA = "com.telbevex.sensornode.EXTRA_DATA";
    public static final String EXTRA_DEVICE_ADDRESS = "com.telbevex.sensornode.EXTRA_DEVICE_ADDRESS";
    /**
     * The key prefixes differ between these extras, so receivers should read extras through these
     * constants and not through copied literals.
     */
    public static final String EXTRA_DEVICE_NAME = "com.telbevex.admirego.EXTRA_DEVICE_NAME";

    /**
     * Carries the last scanned RSSI, or C.BLE_RSSI_UNAVAILABLE when there is none, such as in a
     * remove broadcast.
     */
    public static final String EXTRA_DEVICE_RSSI = "com.telbevex.sensornode.EXTRA_DEVICE_RSSI";

    /**
     * Broadcast when byte 0 of a read or notified value equals CMD_LOW_BATTERY_ALERT.
     */
    public static final String ACTION_LOW_BATTERY_ALERT_REPORT = "com.telbevex.admirego.ACTION_LOW_BATTERY_ALERT_REPORT";

    /**
     * Sent by the scan callback on a device's first report in a round, and by
     * CheckAddRemoveDevices and deviceDiscovery.
     */
    public static final String ACTION_ADD_DEVICE = "com.telbevex.sensornode.ACTION_ADD_DEVICE";
    public static final String ACTION_REMOVE_DEVICE = "com.telbevex.sensornode.ACTION_REMOVE_DEVICE";


    /**
     * This class reads only CMD_PING_DEVICE, CMD_ENABLE_MEASUREMENT, CMD_DISABLE_MEASUREMENT and
     * CMD_LOW_BATTERY_ALERT. The other codes are not referenced in this class.
     */
    public final static int CMD_INFO_REQUEST              = 0x01;
    public final static int CMD_INFO_MFD_REPORT           = 0x80;
    public final static int CMD_INFO_REPORT            = 0x81;
    public final static int CMD_ENABLE_MEASUREMENT            = 0x04;
    public final static int CMD_DISABLE_MEASUREMENT           = 0x05;
    public final static int CMD_TRIGGER_MEASUREMENT           = 0x03;
    public final static int CMD_TRIGGER_MEASUREMENT_CALIBRATION           = 0x07;
    public final static int CMD_SET_FIRMWARE_UPDATE_MODE      = 0x06;
    public final static int CMD_PING_DEVICE = 0x02;
    public final static int CMD_MEASUREMENT_STATUS            = 0x82;
    public final static int CMD_MEASUREMENT_DATA            = 0x83;
    public final static int CMD_MEASUREMENT_VALIDITY            = 0x84;
    public final static int CMD_LOW_BATTERY_ALERT            = 0x85;
    public final static int CMD_WRITE_REGISTER_STATUS            = 0x93;
    /**
     * The register addresses are typed byte, so they can be passed straight to the register
     * argument of cmdWriteRegister1 and cmdWriteRegister2.
     */
    public final static byte REGISTER_PD_AVERAGE            = 0x26;
    public final static byte REGISTER_LAMP_POWER            = 0x2B;
    public final static int CMD_WRITE_REGISTER_1            = 0x13;
    public final static int CMD_WRITE_REGISTER_2            = 0x14;

    /**
     * The value is in milliseconds. It sets both the delay before the first round and the gap
     * between rounds. A device that is not reported within one 3000 ms round is announced as
     * removed, unless it is connected.
     */
    private static final long SCAN_PERIOD = 3000;
    public static String TAG = "BluetoothLeService";
    /**
     * The same binder is returned to every onBind call.
     */
    private final IBinder binder = new LocalBinder();
    // Connection object for each node address.
    public Map<String, BluetoothGatt> connectedNodesMap = new HashMap<>();
    /**
     * The adapter, manager and scanner are assigned only in initialize(), and each stays null
     * until that call succeeds.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Holds the devices seen in the current scan round. CheckAddRemoveDevices empties it at the
     * end of each round.
     */
    private Map<String, BluetoothDevice> mDiscoveredDevicesMap = new HashMap<>();
    /**
     * Holds the devices counted as present: those seen in earlier rounds, plus connected ones.
     * Dropping an unconnected address from this map is what triggers ACTION_REMOVE_DEVICE.
     */
    private Map<String, BluetoothDevice> mPrevDiscoveredDevicesMap = new HashMap<>();
    private Map<String, Integer> addressBatteryMap = new HashMap<>();

    /**
     * Every scan report overwrites the entry, so it holds the last RSSI per address. The entry is
     * removed when the device is announced as removed, and deviceDiscovery reads it.
     */
    private Map<String, Integer> addressRssiMap = new HashMap<>();

    /**
     * Each connection gets its own FIFO of pending operations, created on connect or on the first
     * scheduled operation. synchronizedMap makes single gets and puts atomic, while the
     * get-then-put steps rely on the synchronized queue methods.
     */
    private Map<BluetoothGatt, ConcurrentLinkedQueue<BleOperation>> gattOperationsQueueMap = Collections.synchronizedMap(new WeakHashMap<>()); // keep the BluetoothGatt objects weak so that the objects can be removed from memory if necessary
    /**
     * Maps each connection to the operation that is executing, or to null when it is idle. All
     * GATT completion callbacks are forwarded to this entry.
     */
    private Map<BluetoothGatt, BleOperation> gattOperationRunningMap = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Guards startScan and stopScan so that repeated calls neither start a second scan nor post a
     * second round runnable.
     */
    boolean mBleScanning;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the service.
     */
    private Handler scanRoundHandler = new Handler();
    // Each scan round ends with CheckAddRemoveDevices, and the next one starts, while the scan runs.
    private Runnable scanRound = new Runnable() {
        @Override
        public void run() {
            CheckAddRemoveDevices();
            // Reposting keeps rounds running for as long as the scan does. stopScan removes the
            // pending post, which ends the loop.
            scanRoundHandler.postDelayed(this, SCAN_PERIOD);
        }
    };
    private SensorData sensorData = new SensorData();
    private LightSensorData lightSensorData = new LightSensorData();

    /**
     * Built once in initialize(). The single filter limits results to devices advertising the
     * sensor-node service UUID.
     */
    List<ScanFilter> scanFilters;
    ScanSettings scanSettings;

    // Various callback methods defined by the BLE API.
    private final ThreadLocal<BluetoothGattCallback> gattCallback = new ThreadLocal<BluetoothGattCallback>() {
        @Override
        protected BluetoothGattCallback initialValue() {
            // Implements callback methods for GATT events that the app cares about.  For example,
            // connection change and services discovered.
            return new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // The device address is the key used in every map in this service.
                    String address = gatt.getDevice().getAddress();
                    Log.d(TAG, "onConnectionStateChange: callback" +
                            String.format("Status: %02X ", status) +
                            String.format("State: %02X", newState));

                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                // Storing the gatt lets command methods find it by address. The
                                // entry in mPrevDiscoveredDevicesMap gives deviceDiscovery a
                                // device object to re-announce.
                                connectedNodesMap.put(address, gatt);
                                mPrevDiscoveredDevicesMap.put(address, gatt.getDevice());
                                broadcastUpdate(ACTION_GATT_CONNECTED, address);
                                Log.i(TAG, "Connected to GATT server.");

                                // Attempts to discover services after successful connection.
                                if (gatt.getServices().size() == 0) {
                                    Log.i(TAG, "Attempting to start service discovery for " + address);
                                    if (gatt.discoverServices()) {
                                        Log.i(TAG, "Service discovery started for " + address);
                                    } else {
                                        Log.e(TAG, "Service discovery NOT started for " + address);
                                    }
                                } else {
                                    Log.i(TAG, "Services already discovered for " + address);
                                }

                                // Initialize BLE queue for this BleNode, unless a reconnect or an
                                // early operation already made it
                                gattOperationsQueueMap.putIfAbsent(gatt, new ConcurrentLinkedQueue<BleOperation>());
                                // putIfAbsent leaves an operation that is already running
                                // untouched. Otherwise it records null, which processQueue treats
                                // as idle.
                                gattOperationRunningMap.putIfAbsent(gatt, null);

                            } else {
                                // A failed connection adds no map entries and sends no broadcast.
                                Log.w(TAG, "onConnectionStateChange: Connection Failed");
                            }
                            break;
                        // Both branches broadcast and close the gatt. The status only changes what
                        // is logged.
                        case BluetoothProfile.STATE_DISCONNECTED:
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                Log.i(TAG, "Disconnected from device " + address);
                                broadcastUpdate(ACTION_GATT_DISCONNECTED, address);
                                gatt.close();
                            } else {
                                Log.w(TAG, "onConnectionStateChange: Disconnected Failed");
                                broadcastUpdate(ACTION_GATT_DISCONNECTED, address);
                                gatt.close();
                            }

                            // Once the address is out of mPrevDiscoveredDevicesMap,
                            // CheckAddRemoveDevices sends no ACTION_REMOVE_DEVICE for it.
                            connectedNodesMap.remove(address);
                            mPrevDiscoveredDevicesMap.remove(address);
                            break;
                        // Intermediate states are ignored. Only the final connected and
                        // disconnected states change any state.
                        case BluetoothProfile.STATE_CONNECTING:
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            break;
                        default:
                            Log.d(TAG, "onConnectionStateChange: Undefined State" + newState);
                            break;
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                    // enableNotification queues its descriptor write before the broadcast goes
                    // out, so any command a receiver schedules in response lands behind the
                    // notification setup in the queue.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String address = gatt.getDevice().getAddress();
                        Log.d(TAG, "onServicesDiscovered: No. of Gatt Services discovered  for " + address + " - " + gatt.getServices().size());
                        enableNotification(gatt);
                        broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, address);
                    } else {
                        Log.w(TAG, "onServicesDiscovered received: " + status);
                    }
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                    // Forwarding the result lets the operation mark itself finished. processQueue
                    // then starts the next queued operation only if isFinished() is true;
                    // otherwise the queue waits for a later callback.
                    BleOperation operation = gattOperationRunningMap.get(gatt);
                    if (operation != null)
                        operation.onDescriptorWrite(gatt, descriptor, status);
                    processQueue(gatt);

                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                    BleOperation operation = gattOperationRunningMap.get(gatt);
                    if (operation != null)
                        operation.onCharacteristicRead(gatt, characteristic, status);

                    // Only successful reads are passed to the value parser. Failed reads still
                    // reach the running operation and advance the queue.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String address = gatt.getDevice().getAddress();
                        broadcastUpdate(address, characteristic);
                    }

                    processQueue(gatt);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {


                    BleOperation operation = gattOperationRunningMap.get(gatt);
                    if (operation != null)
                        operation.onCharacteristicWrite(gatt, characteristic, status);

                    processQueue(gatt);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {


                    // Every notification is handed to the running operation and also parsed for
                    // alerts, whether or not an operation is waiting. The processQueue call lets
                    // an operation that finishes on a notification release the queue.
                    BleOperation operation = gattOperationRunningMap.get(gatt);
                    if (operation != null)
                        operation.onCharacteristicChanged(gatt, characteristic);

                    String address = gatt.getDevice().getAddress();
                    broadcastUpdate(address, characteristic);
                    processQueue(gatt);

                }
            };
        }
    };
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                private static final long INTERVAL_BROADCAST = 1000;
                private long lastUpdate = 0;

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

                    if (!mDiscoveredDevicesMap.containsKey(device.getAddress())) {
                        Log.i(TAG, "device name " + device.getName());
                        if (device.getUuids() != null) {
                            for (ParcelUuid mparcelUuid : device.getUuids()) {
                                Log.i(TAG, "device uuid " + mparcelUuid.getUuid().toString());
                            }
                        }
                        AddRemoveDeviceBroadcastUpdate(ACTION_ADD_DEVICE, device.getAddress(), device.getName(), rssi);
                        mDiscoveredDevicesMap.put(device.getAddress(), device);
                        addressRssiMap.put(device.getAddress(), rssi);
                    } else {
                        addressRssiMap.put(device.getAddress(), rssi);
                    }
                }
            };


    /**
     * Receives results from bluetoothLeScanner.startScan. With a report delay of 0, results arrive
     * one at a time in onScanResult, and the batch handler processes any batched delivery the same
     * way.
     */
    private ScanCallback bleScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            addScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                addScanResult(result);
            }

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        // The first report of an address in a round sends ACTION_ADD_DEVICE. mDiscoveredDevicesMap
        // is emptied at each round's end, so a device that keeps advertising is announced again
        // about every 3000 ms, and receivers must tolerate duplicate adds.
        public void addScanResult(ScanResult result) {
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();

            if (!mDiscoveredDevicesMap.containsKey(device.getAddress())) {
                Log.i(TAG, "device name " + device.getName());
                if (device.getUuids() != null) {
                    for (ParcelUuid mparcelUuid : device.getUuids()) {
                        Log.i(TAG, "device uuid " + mparcelUuid.getUuid().toString());
                    }
                }
                AddRemoveDeviceBroadcastUpdate(ACTION_ADD_DEVICE, device.getAddress(), device.getName(), rssi);
                mDiscoveredDevicesMap.put(device.getAddress(), device);
                addressRssiMap.put(device.getAddress(), rssi);
            } else {
                // Later reports within the same round only refresh the RSSI.
                addressRssiMap.put(device.getAddress(), rssi);
            }

        }
    };


    /**
     * Safe to call repeatedly: the manager and adapter are fetched only while null, and the
     * scanner, filters and settings are built only in the call that first gets the adapter. It
     * returns false, without throwing, when the system service or adapter is unavailable.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                return false;
            }


            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            scanFilters = new ArrayList<>();

            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(GattAttributes.SERVICE_SENSOR_NODE))
                    .build();
            scanFilters.add(filter);

            // Low-latency mode with no report delay delivers each result as soon as it is seen, so
            // devices land in the round they were actually seen in.
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();
        }

        // The value is reset on every call and is only logged, in cmdTriggerNewMeasurement.
        mTriggerMeasurementCode = (byte) 1;
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand ");
        // START_STICKY asks the system to recreate the service if it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind Service");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When clients unbind, the scan stops, every connection is closed and the discovery maps
        // are cleared.
        stopScan();
        disconnectAllSensors();
        return super.onUnbind(intent);
    }


    /**
     * Only byte 0 is examined. getIntValue with FORMAT_UINT8 reads it unsigned, so a first byte of
     * 0x85 compares as 133 and matches CMD_LOW_BATTERY_ALERT instead of becoming negative.
     */
    private void broadcastUpdate(final String address, final BluetoothGattCharacteristic characteristic) {

        byte[] data = characteristic.getValue();
        if (data.length > 0) {
            StringBuilder stringBuilder = new StringBuilder(data.length);
            stringBuilder.append("Rcvd Data:");
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));


            int command = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            if (command == CMD_LOW_BATTERY_ALERT) {
                final Intent intent = new Intent(ACTION_LOW_BATTERY_ALERT_REPORT);
                // The receiver gets the full value, including the command byte at index 0.
                intent.putExtra(EXTRA_DATA, data);
                intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
                this.sendBroadcast(intent);
                Log.d(TAG, String.format("Lowbattery Alert Report: from device %s", address));
            } else {
                Log.d(TAG, String.format("Unhandled Command: %d, from device %s", command, address));
            }
        } else {
            Log.i(TAG, "No data Available");
        }
    }


    private void broadcastUpdate(final String action, final String address) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

        this.sendBroadcast(intent);
    }

    /**
     * Add intents carry the device name and the reported RSSI. Remove intents from
     * CheckAddRemoveDevices pass " " as the name and C.BLE_RSSI_UNAVAILABLE as the RSSI.
     */
    private void AddRemoveDeviceBroadcastUpdate(final String action, final String address, final String name, final int rssi) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(EXTRA_DEVICE_NAME, name);
        intent.putExtra(EXTRA_DEVICE_RSSI, rssi);

        this.sendBroadcast(intent);
    }

    /**
     * Requires initialize(), because it uses bluetoothLeScanner, scanFilters and scanSettings. The
     * first round check runs SCAN_PERIOD after the scan starts.
     */
    private void startScan()
    {
        if (!mBleScanning) {
            mBleScanning = true;
            bluetoothLeScanner.startScan(scanFilters, scanSettings, bleScanCallback);
            scanRoundHandler.postDelayed(scanRound, SCAN_PERIOD);
        }
    }

    /**
     * The maps keep their contents, so a partial round stays in mDiscoveredDevicesMap until the
     * next round ends.
     */
    private void stopScan()
    {
        if (mBleScanning) {
            mBleScanning = false;
            bluetoothLeScanner.stopScan(bleScanCallback);
            scanRoundHandler.removeCallbacks(scanRound);
        }
    }

    /**
     * Passing false only stops the scan. Passing true re-announces connected devices first and
     * then starts the scan.
     */
    public void deviceDiscovery(boolean enable) {
        if (enable) {

            //Check for Previously connected devices
            if ( connectedNodesMap.size() > 0) {

                // Connected devices are re-announced with their last recorded RSSI (0 if none was
                // scanned), because a connected device may not advertise and so would not be
                // reported by the scan.
                for (String address :connectedNodesMap.keySet()){

                    // The device object comes from mPrevDiscoveredDevicesMap. A connected address
                    // that is missing there is only logged and is not announced.
                    BluetoothDevice mDevice = mPrevDiscoveredDevicesMap.get(address);
                    if (mDevice != null){
                        AddRemoveDeviceBroadcastUpdate(ACTION_ADD_DEVICE,mDevice.getAddress(),mDevice.getName(), addressRssiMap.getOrDefault(mDevice.getAddress(), C.BLE_RSSI_UNAVAILABLE));
                        Log.i(TAG,"Add Existing Connected Device - " + mDevice.getAddress());
                    } else {
                        Log.i(TAG,"No Device object for Connected Device - " + address);
                    }

                }

            } else {
                Log.i(TAG,"No Existing Connected Devices");
            }
        }

        scanLeService(enable);
    }

    private void scanLeService(final boolean enable) {
        if (enable) {
            startScan();

        } else {
            stopScan();

        }


    }

    /**
     * Example: round 1 sees A and B, so prev becomes {A, B}. Round 2 sees A and C. B is
     * unconnected, so ACTION_REMOVE_DEVICE is sent for B, its RSSI is dropped and prev becomes
     * {A}. Then C is copied in, prev becomes {A, C}, and the current-round map is emptied.
     */
    private void CheckAddRemoveDevices()
    {
        // Removals are collected first and applied after the loop, because removing from a HashMap
        // while iterating its keySet throws ConcurrentModificationException.
        Set<String> deletedSet = new HashSet<>();
        for(String key : mPrevDiscoveredDevicesMap.keySet()){
            if(!mDiscoveredDevicesMap.containsKey(key))  {
                if ( !connectedNodesMap.containsKey(key)){
                    //do not remove device if it has been connected...
                    //in the case a scanned devices does not advertised, but connected devices are still there
                    AddRemoveDeviceBroadcastUpdate(ACTION_REMOVE_DEVICE,key," ", C.BLE_RSSI_UNAVAILABLE);
                    addressRssiMap.remove(key);
                    deletedSet.add(key);
                }
            }
        }

        for(String key : deletedSet) {
            mPrevDiscoveredDevicesMap.remove(key);
            Log.i(TAG,"removed address  from prevDiscMap - " + key);
        }

        // Devices seen this round for the first time become part of the previous-round set.
        for(String key : mDiscoveredDevicesMap.keySet()){
            if(!mPrevDiscoveredDevicesMap.containsKey(key))  {
                mPrevDiscoveredDevicesMap.put(key,mDiscoveredDevicesMap.get(key));
            }
        }

        // Emptying the map makes the next round start from nothing, which is why an advertising
        // device gets a fresh ACTION_ADD_DEVICE each round.
        mDiscoveredDevicesMap.clear();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Bluetooth control Functions
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean connect(String address) {
        // Requires initialize(), because bluetoothAdapter is dereferenced directly.
        BluetoothDevice mDevice = bluetoothAdapter.getRemoteDevice(address);
        if (mDevice == null) {
            Log.w(TAG, "Device not found. unable to connect");
            return false;
        }
        // A new address gets a new GATT connection. A known address reuses its stored gatt object
        // through connect().
        if (!connectedNodesMap.containsKey(address)) {
            // Connect to remote device.
            Log.d(TAG, "trying to connect new connection");
            // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
            mDevice.connectGatt(this, false, gattCallback.get());
        } else {
            // Previously connected device.  Try to reconnect.
            connectedNodesMap.get(address).connect();
            // Sent at once, without waiting for a connection callback. Commands that receivers
            // schedule in response go into the existing gatt's queue.
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, address);
        }
        // true only means a connection was requested. The outcome arrives later as an
        // ACTION_GATT_CONNECTED broadcast, or as no broadcast at all.
        return true;
    }

    /**
     * Pending operations are cleared before disconnecting so that none starts on a closing
     * connection. The running-operation entry is left as it is.
     */
    public void disconnect(String address) {

        BluetoothGatt gatt = connectedNodesMap.get(address);

        // An unknown address or an uninitialized adapter only logs and leaves all maps untouched.
        if (bluetoothAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized on disconnect Nodes " + address);
            return;
        } else {
            Log.i(TAG, "disconnect Node " + address);
            clearQueue(gatt);
            gatt.disconnect();
            gatt.close();
            // close() unregisters the callback, so no disconnect event will remove the entries.
            connectedNodesMap.remove(address);
            mPrevDiscoveredDevicesMap.remove(address);
            return;
        }
    }

    /**
     * Nothing is removed while iterating, and the maps are cleared afterwards. Clearing
     * mPrevDiscoveredDevicesMap means the next scan round sends no remove broadcasts for these
     * devices.
     */
    public void disconnectAllSensors() {
        Log.i(TAG, "disconnect all sensors");
        if (bluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        for (String address : connectedNodesMap.keySet()) {
            BluetoothGatt gatt = connectedNodesMap.get(address);
            if (gatt != null) {
                clearQueue(gatt);
                gatt.disconnect();
                gatt.close();
            }
        }

        connectedNodesMap.clear();
        mPrevDiscoveredDevicesMap.clear();
        mDiscoveredDevicesMap.clear();
        Log.i(TAG,"Clear all address  from prevDiscMap ");
    }

    /**
     * Keeps only the connection for the given address. Removals are applied after the loop to
     * avoid a ConcurrentModificationException, and null gatt entries are dropped as well.
     */
    public void disconnectOtherSensors(String address) {
        Log.i(TAG, "disconnect Other unused sensors" + address);
        if (bluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Set<String> deletedSet = new HashSet<>();
        for (String key : connectedNodesMap.keySet()) {
            if (!key.equals(address)) {
                BluetoothGatt gatt = connectedNodesMap.get(key);
                if (gatt != null) {
                    deletedSet.add(key);
                    clearQueue(gatt);
                    gatt.disconnect();
                    gatt.close();
                } else {
                    Log.w(TAG, "disconnecting but gatt is null for address " + key);
                    deletedSet.add(key);
                }

            }

        }
        for(String key : deletedSet) {
            connectedNodesMap.remove(key);
            mPrevDiscoveredDevicesMap.remove(key);
            Log.i(TAG,"removed address  from prevDiscMap - " + key);
        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // write command functions
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void pingSensorNode(String address) {

        // Does nothing when the address is not connected. The ping is a single command byte
        // written through the operation queue.
        BluetoothGatt gatt = connectedNodesMap.get(address);
        if (gatt != null) {
            try {
                // getService returns null before services are discovered, so the next line throws
                // a NullPointerException, which is caught and logged below.
                BluetoothGattService gattService = gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE));
                BluetoothGattCharacteristic mCharacteristic = gattService.getCharacteristic(UUID.fromString(GattAttributes.SN_WRITE_DATA));

                writeCharacteristic(gatt, mCharacteristic, new byte[]{(byte) CMD_PING_DEVICE}, "ping device with address " + address);
                Log.d(TAG, "Ping Device for " + address);

            } catch (NullPointerException e) {
                Log.w(TAG, "trying to ping " + address + " but nullpointer occured", e);
            }
        }
    }

    /**
     * Queues the device-info operation on this connection's queue. The listener may be null, and
     * unconnected addresses are ignored.
     */
    public void readDeviceInfo(String address, @Nullable BleOperationReadDeviceInfo.Listener listener) {

        BluetoothGatt gatt = connectedNodesMap.get(address);
        if (gatt != null) {
            try {
                scheduleBleOperation(new BleOperationReadDeviceInfo(gatt, "Write Info Request " + address, listener));
                Log.d(TAG, "Write Command Info Request for " + address);

            } catch (NullPointerException e) {
                Log.w(TAG, "trying to read " + address + " battery but nullpointer occured.", e);
            }
        }
    }

    /**
     * true sends CMD_ENABLE_MEASUREMENT and false sends CMD_DISABLE_MEASUREMENT, each as a single
     * queued write.
     */
    public void cmdEnableMeasurement(String address, boolean value) {

        BluetoothGatt gatt = connectedNodesMap.get(address);

        if (gatt != null) {
            try {
                BluetoothGattService gattService = gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE));
                BluetoothGattCharacteristic mCharacteristic = gattService.getCharacteristic(UUID.fromString(GattAttributes.SN_WRITE_DATA));
                byte command = (byte) (value ? CMD_ENABLE_MEASUREMENT : CMD_DISABLE_MEASUREMENT);

                writeCharacteristic(gatt, mCharacteristic, new byte[]{command}, "Start Sending Data for " + address);
                Log.d(TAG, "Cmd Enable Measurement=" + (value ? "true" : "false") + " for " + address);

            } catch (NullPointerException e) {
                Log.w(TAG, "trying to Send Command to start data  for" + address + " but nullpointer occured", e);
            }
        }
    }

    /**
     * Queues a measurement operation. Like the other commands, it is ignored when the address has
     * no connection.
     */
    public void cmdTriggerNewMeasurement(String address, @Nullable BleOperationMeasurement.Listener listener) {
        BluetoothGatt gatt = connectedNodesMap.get(address);

        if (gatt != null) {
            try {

                scheduleBleOperation(new BleOperationMeasurement(gatt, "Start Sending Data for " + address, listener));
                Log.d(TAG, "Cmd Trigger New Measurement-" + mTriggerMeasurementCode + " for " + address);


            } catch (NullPointerException e) {
                Log.w(TAG, "trying to Send Command to start data  for" + address + " but nullpointer occured", e);
            }
        }
    }

    /**
     * Boxed, so it stays null until initialize() sets it to 1.
     */
    Byte mTriggerMeasurementCode;

    /**
     * Sends a one-byte register value through the queued register write.
     */
    public void cmdWriteRegister1(String address, byte register, byte value) {

        BluetoothGatt gatt = connectedNodesMap.get(address);

        if (gatt != null) {
            try {
                writeRegister(gatt, register, new byte[]{value}, "Start Sending Data for " + address);
                Log.d(TAG, "Cmd Set Lamp Power = " + value + " for " + register + " on " + address);

            } catch (NullPointerException e) {
                Log.w(TAG, "trying to Send Command to start data  for" + address + " but nullpointer occured", e);
            }
        }
    }

    /**
     * Sends the short big-endian. For example, 300 is 0x012C and becomes {0x01, 0x2C}, and -1
     * becomes {0xFF, 0xFF}.
     */
    public void cmdWriteRegister2(String address, byte register, short value) {

        BluetoothGatt gatt = connectedNodesMap.get(address);

        if (gatt != null) {
            byte MSB = (byte) ((value >> 8) & 0xFF);
            byte LSB = (byte) (value & 0xFF);

            try {
                writeRegister(gatt, register, new byte[]{MSB, LSB}, "Start Sending Data for " + address);
                Log.d(TAG, "Cmd Write Reg (2 byte) = " + value +" for " + register + " on "+ address );

            } catch (NullPointerException e) {
                Log.w(TAG, "trying to Send Command to start data  for" + address + " but nullpointer occured", e);
            }
        }
    }

    /**
     * Notifications are enabled in two steps: locally at once, and on the device through a queued
     * write to the client configuration descriptor.
     */
    private void enableNotification(BluetoothGatt gatt) {

        String address = gatt.getDevice().getAddress();
        Log.d(TAG, "Enable Read notification " + address);

        BluetoothGattCharacteristic mCharacteristic = gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE)).getCharacteristic(UUID.fromString(GattAttributes.SN_NOTIFY_READ_DATA));

        // setCharacteristicNotification only turns on local delivery. The peer starts sending
        // notifications once the configuration descriptor holds ENABLE_NOTIFICATION_VALUE.
        gatt.setCharacteristicNotification(mCharacteristic, true);

        UUID uuid = UUID.fromString(GattAttributes.SN_CHARACTERISTIC_CONFIG);
        BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(uuid);

        writeDescriptor(gatt, descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, "Enable Read Notifications");

    }

    /**
     * Checks only the adapter and the gatt, then queues the write. Nothing is written before the
     * queue reaches it.
     */
    private void writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value, @Nullable String description) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized on write characteristic, or gatt is null, or characteristic is null");
            return;
        }

        scheduleBleOperation(new BleOperationDescriptorWrite(gatt, descriptor, value, description));


    }

    private void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, @Nullable String description) {
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            Log.w(TAG, "BluetoothAdapter not initialized on read characteristic, or gatt is null, or characteristic is null");
            return;
        }

        scheduleBleOperation(new BleOperationRead(gatt, characteristic, description));

    }


    /**
     * Nothing is sent here. The write runs when processQueue reaches it, after every operation
     * queued before it on the same gatt.
     */
    private void writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, @Nullable String description) {
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            Log.w(TAG, "BluetoothAdapter not initialized on write characteristic, or gatt is null, or characteristic is null");
            return;
        }


        scheduleBleOperation(new BleOperationWrite(gatt, characteristic, value, description));

    }

    /**
     * Looks up the write characteristic itself. A missing service throws a NullPointerException,
     * which cmdWriteRegister1 and cmdWriteRegister2 catch.
     */
    private void writeRegister(BluetoothGatt gatt, byte register, byte[] value, @Nullable String description) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized on write characteristic, or gatt is null");
            return;
        }
        BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE)).getCharacteristic(UUID.fromString(GattAttributes.SN_WRITE_DATA));

        if (characteristic == null) {
            Log.w(TAG, "Characteristic is null");
            return;
        }
        scheduleBleOperation(new BleOperationWriteRegister(gatt, characteristic, register, value, description));

    }

    /***
     * Adds the BLE operation to the queue for the selected node.
     *
     * @param bleOperation to be processed
     */
    private synchronized void scheduleBleOperation(BleOperation bleOperation) {
        // Synchronized on the service, the same lock as processQueue, so appending and starting an
        // operation cannot interleave with a callback that starts the next one.
        BluetoothGatt gatt = bleOperation.getGatt();
        if(gatt != null) {

            ConcurrentLinkedQueue<BleOperation> ble_op_queue = gattOperationsQueueMap.get(gatt);

            // An operation scheduled before onConnectionStateChange has set up a queue gets one
            // created here, so it is not lost. The connect handler keeps this queue.
            if(ble_op_queue == null) {
                Log.w(TAG, "queue is null, create new queue for operation " + bleOperation.getName());
                // Initialize BLE queue for this BleNode
                ble_op_queue = new ConcurrentLinkedQueue<>();
                gattOperationsQueueMap.put(gatt,ble_op_queue);
            }

            //add operation to this Node's queue
            ble_op_queue.add(bleOperation);

            // The queue has no size limit, and nothing is dropped. At 15 items it logs a warning,
            // and at 25 it logs an error.
            if(ble_op_queue.size() > 10) {
                if (ble_op_queue.size() > 20) {
                    Log.e(TAG, ble_op_queue.size() + " items in queue");
                } else {
                    Log.w(TAG, ble_op_queue.size() + " items in queue");
                }
            }
            // start processing the queue for this BleNode
            processQueue(gatt);

        } else {
            Log.e(TAG,"Gatt is null, cannot process queue");
        }

    }

    /**
     * Empties only the pending queue. An operation already running keeps its entry in
     * gattOperationRunningMap, and a connection without a queue is ignored.
     */
    private void clearQueue(BluetoothGatt gatt) {

        Queue<BleOperation> queueop =  gattOperationsQueueMap.get(gatt);
        if (queueop != null)
            queueop.clear();

    }

    /***
     * Starts the next BLE operation from the queue if there's no other operation still running.
     **/
    private synchronized void processQueue(BluetoothGatt gatt) {
        // A connection with no queue logs and returns, so callbacks that arrive before a queue
        // exists start nothing.
        Queue<BleOperation> ble_op_queue = gattOperationsQueueMap.get(gatt);

        if(ble_op_queue == null) {
            Log.w(TAG,"cannot process queue, queue is null");
            return;
        }

        // check if there is an operation is still running
        BleOperation runningOperation = gattOperationRunningMap.get(gatt);
        if(runningOperation != null && !runningOperation.isFinished()) {
            // there is an operation still in progress, do nothing: it will call processQueue again when it finishes
            return;
        }

        // no operations are busy, set running operation to null
        gattOperationRunningMap.put(gatt, null);
        // get next operation from queue
        BleOperation operation = ble_op_queue.poll();

        // The operation is marked as running before execute(), so a callback fired during execute
        // finds it in gattOperationRunningMap.
        if (operation != null) {
            gattOperationRunningMap.put(gatt, operation);
            operation.execute();
            // An operation the stack refused is finished already, and no callback follows it.
            if (operation.isFinished())
                processQueue(gatt);
        } else {
            Log.d(TAG, "all ble operations processed");
        }
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Bind Service
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class LocalBinder extends Binder {
        /**
         * Returns the outer service, so clients in the same process can call its public methods
         * directly.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

}
