/*
 * Decoded readings from a BLE sensor board, made Parcelable so they can be passed between Android
 * components. Two notification layouts fill the object. The short one carries a light count, two
 * clear counts, eCo2 and tvoc, and the longer one adds three more 16-bit fields for
 * boardTemperature, compTemperature and compHumidity. Decoding never fills the timestamp, which is
 * set through setTime.
 */
package com.telbevex.admirego.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

public class SensorData implements Parcelable
{
    private int ambClear;
    private int eCo2;
    private int tvoc;
    private int reflClear;
    private int lightLevel;

    private int boardTemperature;

    private long timeStamp;
    private int compTemperature;
    private int compHumidity;

    public SensorData() {}

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly; compTemperature and compHumidity
     * are written before boardTemperature, unlike the field declarations.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ambClear);
        dest.writeInt(eCo2);
        dest.writeInt(tvoc);
        dest.writeInt(reflClear);
        dest.writeInt(lightLevel);
        dest.writeInt(compTemperature);
        dest.writeInt(compHumidity);
        dest.writeInt(boardTemperature);
        dest.writeLong(timeStamp);
    }

    /**
     * Required by the Parcelable contract to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SensorData> CREATOR = new Parcelable.Creator<SensorData>()
    {
        @Override
        public SensorData createFromParcel(Parcel in)
        {
            return new SensorData(in);
        }
        @Override
        public SensorData[] newArray(int i) {
            return new SensorData[i];
        }
    };

    private SensorData(Parcel in)
    {
        ambClear = in.readInt();
        eCo2 = in.readInt();
        tvoc = in.readInt();
        reflClear = in.readInt();
        lightLevel = in.readInt();
        compTemperature = in.readInt();
        compHumidity = in.readInt();
        boardTemperature = in.readInt();
        timeStamp = in.readLong();
    }

    /**
     * Expects at least 12 bytes, read little-endian as getIntValue does. The 32-bit count at
     * offset 0 loses its low byte through the shift, so 0x00012345 gives 0x123, and unsigned
     * 16-bit values follow at offsets 4, 6, 8 and 10. The temperature and humidity fields keep
     * their earlier values.
     */
    public void decode1sDataFromBLE(BluetoothGattCharacteristic characteristic)
    {
        // ALS_CNT
        int lightLevelRaw = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        lightLevel = lightLevelRaw >> 8;
        reflClear = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
        ambClear = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);
        eCo2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 8);
        tvoc = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 10);
    }

    /**
     * Reads the same first 12 bytes as decode1sDataFromBLE, plus a signed 16-bit boardTemperature
     * at offset 12 (0xFFFF reads as -1) and unsigned 16-bit values at 14 and 16, so it needs 18
     * bytes.
     */
    public void decode5sDataFromBLE(BluetoothGattCharacteristic characteristic)
    {
        // ALS_CNT
        lightLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) >> 8;
        reflClear = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
        ambClear = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);
        eCo2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 8);
        tvoc = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 10);
        boardTemperature = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 12);
        compTemperature = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 14);
        compHumidity = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 16);
    }

    public int getAmbClearData() {
        return ambClear;
    }
    public void setAmbClearData(int ambClear) {
        this.ambClear = ambClear;
    }

    public int geteCo2() {
        return eCo2;
    }

    public void seteCo2(int eCo2) {
        this.eCo2 = eCo2;
    }

    public int getTvoc() {
        return tvoc;
    }

    public void setTvoc(int tvoc) {
        this.tvoc = tvoc;
    }

    public int getReflClearData() {
        return reflClear;
    }

    public void setReflClearData(int reflClear) {
        this.reflClear = reflClear;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(int lightLevel) {
        this.lightLevel = lightLevel;
    }

    public int getCompTemperature() {
        return compTemperature;
    }
    public void setCompTemperature(int compTemperature) {
        this.compTemperature = compTemperature;
    }

    public int getCompHumidity() {
        return compHumidity;
    }

    public void setCompHumidity(int compHumidity) {
        this.compHumidity = compHumidity;
    }

    public int getBoardTemperature() {
        return boardTemperature;
    }
    public void setBoardTemperature(int boardTemperature) {
        this.boardTemperature = boardTemperature;
    }

    /**
     * Returns the value given to setTime or read from a Parcel; the BLE decoders never change it.
     */
    public long getTime() {
        return timeStamp;
    }

    public void setTime(long time) {
        this.timeStamp = time;
    }
}
