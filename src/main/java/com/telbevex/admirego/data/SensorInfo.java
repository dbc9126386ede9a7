/*
 * Mutable holder for display data about one sensor: a name, text arrays for features, electrical
 * parameters, applications and package details, and an image. Only the name is set by the
 * constructor; every other field stays null until its setter runs.
 */
package com.telbevex.admirego.data;

import android.graphics.drawable.Drawable;

public class SensorInfo {

    private String mSensorName;
    private String[] mSensorFeatures;
    private String[] mSensorElectricalParameters;
    private String mSensorDescription;
    private String[] mSensorApplications;
    /**
     * Exposed through getSensorPackageInfo and setSensorPackageInfo.
     */
    private String[] mPackageInfo;
    private Drawable mSensorImage;

    public SensorInfo( String name) {
        mSensorName = name;
    }

    public String getSensorName() {
        return mSensorName;
    }

    public void setSensorName(String sensorName) {
        mSensorName = sensorName;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this object; the same
     * holds for the other array getters.
     */
    public String[] getSensorFeatures() {
        return mSensorFeatures;
    }

    public void setSensorFeatures(String[] sensorFeatures) {
        mSensorFeatures = sensorFeatures;
    }

    public String[] getSensorElectricalParameters() {
        return mSensorElectricalParameters;
    }

    public void setSensorElectricalParameters(String[] sensorElectricalParameters) {
        mSensorElectricalParameters = sensorElectricalParameters;
    }

    public String[] getSensorApplications() {
        return mSensorApplications;
    }

    public void setSensorApplications(String[] sensorApplications) {
        mSensorApplications = sensorApplications;
    }

    public String[] getSensorPackageInfo() {
        return mPackageInfo;
    }

    public void setSensorPackageInfo(String[] sensorPackageInfo) {
        mPackageInfo = sensorPackageInfo;
    }

    public Drawable getSensorImage() {
        return mSensorImage;
    }

    public void setSensorImage(Drawable sensorImage) {
        mSensorImage = sensorImage;
    }
}
