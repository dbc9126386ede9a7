/*
 * Holds the UUID strings of the sensor node's GATT service and its three characteristics, which
 * the operations turn into UUIDs with UUID.fromString.
 */
package com.telbevex.admirego.services.ble;

public class GattAttributes {

    // AMS Sensor Node profile services.
    public static final String SERVICE_SENSOR_NODE = "dcce8bd0-77cd-4898-9164-053e21841c9e";



    // SNPART AMS custom services characteristic Uuids
    public static final String SN_NOTIFY_READ_DATA = "dcce8bd1-77cd-4898-9164-053e21841c9e";
    public static final String SN_WRITE_DATA = "dcce8bd2-77cd-4898-9164-053e21841c9e";
    public static final String SN_WRITE_SERVICE_DATA = "dcce8bd3-77cd-4898-9164-053e21841c9e";

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor UUID; unlike the others it
     * is not final.
     */
    public static String SN_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";



}
