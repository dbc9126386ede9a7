/*
 * Converts raw sensor readings into physical units and sorts raw signal and battery values into
 * display enums. The temperature converters chain, from raw sensor value to Kelvin or Celsius and
 * then to Fahrenheit. getRssiEnum uses fixed dBm thresholds. getBatteryEnum masks off the top bit
 * and reads 101-108 as status codes and 0-100 as percentage bands.
 */
package com.telbevex.admirego.utils;

import com.telbevex.admirego.enums.Battery;
import com.telbevex.admirego.enums.RSSI;

public class UnitHelper {



    public static float as6200ToCelsius(int rawData) {
        // AS-6200 returns temperature value in unit of 1/16th Celsius
        float temperature = (float)rawData;
        // Multiplying by 1/16 gives Celsius: raw 400 becomes 25.0 °C, and a negative raw value
        // gives a negative temperature.
        temperature *= .0625f;
        return temperature;
    }

    // Celsius = (Kelvin - 273.15)
    public static float kelvinToCelsius(float kelvin) {
        return kelvin - 273.15f;
    }

    public static float celsiusToFahrenheit(float celsius) {
        // For example 25 °C becomes 25 * 1.8 + 32 = 77 °F.
        return celsius * 1.8f + 32.0f;
    }

    // scales a temperature difference, so no offset is added
    public static float rangeToFahrenheit(float celsiusRange) {
        return celsiusRange * 1.8f;
    }

    // converting pressure to mbar

    public static float pressureTomBar(int rawData) {

        // The raw value is already in mbar, so it is returned unchanged apart from the conversion
        // to float.
        float pressure = (float)rawData;

        return pressure;
    }

    public static float pressureToinHg(int rawData) {

        // For example 1013 mbar times 0.02953 is about 29.91 inHg.
        return pressureTomBar(rawData)*0.0295299830714F;
    }

    public static float as6200ToFahrenheit(int rawData) {
        // Raw 400 gives 25.0 °C and then 77 °F.
        return celsiusToFahrenheit(as6200ToCelsius(rawData));
    }

    public static float ens210ToKelvin(int rawData) {
        // The ENS210 value counts 1/64 Kelvin: raw 19081 gives 298.14 K, which ens210ToCelsius
        // turns into about 24.99 °C.
        return (float)rawData / 64.0f;
    }

    public static float ens210ToCelsius(int rawData) {
        return kelvinToCelsius(ens210ToKelvin(rawData));
    }

    public static float ens210ToFahrenheit(int rawData) {
        return celsiusToFahrenheit(ens210ToCelsius(rawData));
    }

    public static RSSI getRssiEnum(int rssiValue)
    {
        // Bands: below -95 is bad, -95 to -81 poor, -80 to -71 OK, and -70 and above good; for
        // example -75 gives RSSI_OK.
        if(rssiValue < -95)
            return RSSI.RSSI_BAD;
        else if(rssiValue < -80)
            return RSSI.RSSI_POOR;
        else if(rssiValue < -70)
            return RSSI.RSSI_OK;
        else
            return RSSI.RSSI_GOOD;
    }

    public static Battery getBatteryEnum(Integer batteryValue)
    {
        // Only the low seven bits count, so 0xE4 (228) reads as 100; a null batteryValue throws on
        // unboxing.
        int value = batteryValue & 0x7F;
        if(value > 100)
        {
            // Codes 109 to 127 match no case and keep this default of BATTERY_DISABLED.
            Battery state = Battery.BATTERY_DISABLED;
            switch(value)
            {
                case 101:
                    state = Battery.BATTERY_DISABLED;
                    break;
                case 102:
                    state = Battery.BATTERY_DRAINING;
                    break;
                case 103:
                    state = Battery.CHARGER_CONNECTED;
                    break;
                case 104:
                    state = Battery.BATTERY_CHARGING_TC;
                    break;
                case 105:
                    state = Battery.BATTERY_CHARGING_CC;
                    break;
                case 106:
                    state = Battery.BATTERY_CHARGING_CV;
                    break;
                case 107:
                    state = Battery.BATTERY_CHARGING_EOC;
                    break;
                case 108:
                    state = Battery.BATTERY_RESUME;
                    break;
            }
            return state;
        }
        // Percentage bands: 91-100 full, 75-90 high, 50-74 mid, 25-49 low, 0-24 empty; for example
        // 80 gives BATTERY_HIGH.
        if(value > 90)
        {
            return Battery.BATTERY_FULL;
        }
        else if(value >= 75)
        {
            return Battery.BATTERY_HIGH;
        }
        else if(value >= 50)
        {
            return Battery.BATTERY_MID;
        }
        else if(value >= 25)
        {
            return Battery.BATTERY_LOW;
        }
        else
        {
            return Battery.BATTERY_EMPTY;
        }
    }

}
