/*
 * Holds the ambient and reflectance acquisition settings as raw integer codes and formats them
 * into the readable fields of the CSV rows. The copy constructor and the five-field equals let
 * callers keep a snapshot of the settings and tell when any of them changed.
 */
package com.telbevex.admirego.data;

public class SpectralSensorConfig {
    public int ambientSensorIntegrationTime;
    public int ambientSensorGain;
    public int reflectanceSensorIntegrationTime;
    public int reflectanceSensorGain;
    public int reflectanceSensorLedIntensity;

    public SpectralSensorConfig() {
        ambientSensorIntegrationTime = 0;
        ambientSensorGain = 0;
        reflectanceSensorIntegrationTime = 0;
        reflectanceSensorGain = 0;
        reflectanceSensorLedIntensity = 0 ;
    }
    public SpectralSensorConfig(SpectralSensorConfig sensorConfig) {
        ambientSensorIntegrationTime = sensorConfig.ambientSensorIntegrationTime;
        ambientSensorGain = sensorConfig.ambientSensorGain;
        reflectanceSensorIntegrationTime = sensorConfig.reflectanceSensorIntegrationTime;
        reflectanceSensorGain = sensorConfig.reflectanceSensorGain;
        reflectanceSensorLedIntensity = sensorConfig.reflectanceSensorLedIntensity;
    }
    @Override
    public boolean equals(Object o) {
        if(o instanceof SpectralSensorConfig) {
            SpectralSensorConfig sensorConfig = (SpectralSensorConfig) o;
            if((ambientSensorGain == sensorConfig.ambientSensorGain)&&(ambientSensorIntegrationTime == sensorConfig.ambientSensorIntegrationTime)&&(reflectanceSensorIntegrationTime == sensorConfig.reflectanceSensorIntegrationTime) && (reflectanceSensorGain == sensorConfig.reflectanceSensorGain) && (reflectanceSensorLedIntensity == sensorConfig.reflectanceSensorLedIntensity)){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Integration time is the code times 2.7777 ms and gain is 2 to the power of code minus one.
     * Example: time 100 and gain 3 give "277.7700ms,4x". Gain code 0 gives 0.5, so that case
     * prints one decimal, "0.5x", since the int cast would write 0.
     */
    public String toStringAmbiance(String delim) {
        String string;
        if(ambientSensorGain == 0) {
            string = String.format("%.4fms%s%.1fx", 2.7777f*ambientSensorIntegrationTime, delim, Math.pow(2, ambientSensorGain -1));
        } else {
            string = String.format("%.4fms%s%dx", 2.7777f*ambientSensorIntegrationTime, delim,(int) Math.pow(2, ambientSensorGain -1));
        }
        return string;
    }
    public String toStringReflectance(String delim) {
        String string;
        if(reflectanceSensorGain == 0) {
            // Gain code 0 is written as a fixed 0.5x, matching 2 to the power of minus one; the
            // LED intensity follows as a percent, for example 25 gives "25%".
            string = String.format("%.4fms%s%.1fx%s%d%%", 2.7777f*reflectanceSensorIntegrationTime, delim, 0.5f,delim,reflectanceSensorLedIntensity);
        } else {
            string = String.format("%.4fms%s%dx%s%d%%", 2.7777f*reflectanceSensorIntegrationTime, delim, (int)Math.pow(2, reflectanceSensorGain -1),delim,reflectanceSensorLedIntensity);

        }
        return string;
    }
}
