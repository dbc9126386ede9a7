/*
 * Carries one reading from a BLE light sensor: which of the two sensors sent it, and nine 16-bit
 * values. decodeLightDataFromBLE fills the object from a GATT characteristic. The Parcelable
 * methods let it travel in a Bundle or Intent, with the parcel holding the sensor id's ordinal
 * followed by the value array.
 */
package com.telbevex.admirego.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

public class LightSensorData implements Parcelable {
    // XWING Sensor Characteristic
    public enum XWINGSensorId{
        AMBIENT_LIGHT_SENSOR,
        SOIL_COLOR_SENSOR
    }
    private XWINGSensorId sensorId;
    private int [] sensorData;


    protected LightSensorData(Parcel in) {
        // Reading from parcel in the same order as writing.
        sensorId = XWINGSensorId.values()[in.readInt()];
        sensorData = in.createIntArray();
    }

    public LightSensorData() {
        sensorData = new int[9];
    }

    public static final Creator<LightSensorData> CREATOR = new Creator<LightSensorData>() {
        @Override
        public LightSensorData createFromParcel(Parcel in) {
            return new LightSensorData(in);
        }

        @Override
        public LightSensorData[] newArray(int size) {
            return new LightSensorData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // sensorId must be set before this runs, since the no-argument constructor leaves it null;
        // reordering the enum constants changes what parcelled ordinals mean.
        dest.writeInt(sensorId.ordinal());
        dest.writeIntArray(sensorData);
    }

    public void decodeLightDataFromBLE(BluetoothGattCharacteristic characteristic) {

        /* Decode async and id from characteristic */
        int async = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int id = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        // Byte 1 indexes the enum directly, so 0 is the ambient sensor and 1 the soil sensor; any
        // other value throws ArrayIndexOutOfBoundsException.
        sensorId = XWINGSensorId.values()[id];

        // Values are little-endian unsigned 16-bit at offsets 2, 4 through 18, so the payload
        // needs 20 bytes; getIntValue gives null past the end, which fails when unboxed into the
        // array.
        int offset = 2;
        for (int i = 0; i < 9; i++) {
            sensorData[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
            offset += 2;
        }
    }

    public XWINGSensorId getSensorId(){
        return sensorId;
    }

    /**
     * The getter and setSensorInfo both share the array reference, so changes a caller makes to it
     * show up here.
     */
    public int [] getSensorData(){
        return sensorData;
    }

    public void setSensorInfo( XWINGSensorId sensorId, int [] sensorData){
        this.sensorId = sensorId;
        this.sensorData = sensorData;
    }

}
