/*
 * Maps display states to drawable resource IDs: signal strength and battery enums to sensor-node
 * icons, and an animation frame index to a signal animation frame. Each method is a single switch
 * with a fallback icon for any value it does not list, so callers always get a resource ID. The
 * RSSI and Battery values are the ones UnitHelper derives from raw readings.
 */
package com.telbevex.admirego.utils;

import com.telbevex.admirego.R;
import com.telbevex.admirego.enums.Battery;
import com.telbevex.admirego.enums.RSSI;

public class MediaHelper {

    /**
     * RSSI_OK uses the "strong" icon and RSSI_POOR the "weak" icon; a null rssi throws a
     * NullPointerException in the enum switch.
     */
    public static int getRssiImageResource(RSSI rssi)
    {
        switch(rssi) {
            case RSSI_GOOD:
                return R.drawable.ic_sensor_node_signal_good;
            case RSSI_OK:
                return R.drawable.ic_sensor_node_signal_strong;
            case RSSI_POOR:
                return R.drawable.ic_sensor_node_signal_weak;
            case RSSI_BAD:
                return R.drawable.ic_sensor_node_signal_bad;
            default:
                // Any constant not listed above falls back to the bad-signal icon.
                return R.drawable.ic_sensor_node_signal_bad;

        }
    }

    public static int getBatteryImageResource(final Battery battery)
    {
        // The TC, CC, CV and RESUME charging states share the 75% charging icon; only EOC shows
        // the full charging icon.
        switch(battery) {
            case BATTERY_FULL:
                return R.drawable.ic_sensor_node_battery_100;
            case BATTERY_HIGH:
                return R.drawable.ic_sensor_node_battery_75;
            case BATTERY_MID:
                return R.drawable.ic_sensor_node_battery_50;
            case BATTERY_LOW:
                return R.drawable.ic_sensor_node_battery_25;
            case BATTERY_EMPTY:
                return R.drawable.ic_sensor_node_battery_0;
            case BATTERY_DISABLED:
                return R.drawable.ic_sensor_node_battery_disabled;
            case BATTERY_DRAINING:
                return R.drawable.ic_sensor_node_battery_draining;
            case BATTERY_CHARGING_TC:
                return R.drawable.ic_sensor_node_battery_charging75;
            case BATTERY_CHARGING_CC:
                return R.drawable.ic_sensor_node_battery_charging75;
            case BATTERY_CHARGING_CV:
                return R.drawable.ic_sensor_node_battery_charging75;
            case BATTERY_CHARGING_EOC:
                return R.drawable.ic_sensor_node_battery_charging100;
            case BATTERY_RESUME:
                return R.drawable.ic_sensor_node_battery_charging75;
            case CHARGER_CONNECTED:
                return R.drawable.ic_sensor_node_battery_charger;
            default:
                // Any state not listed above falls back to the empty-battery icon.
                return R.drawable.ic_sensor_node_battery_0;

        }
    }

    /**
     * Frames 0 to 3 map directly; any other index, such as 7 or -1, gives the last frame.
     */
    public static int getAnimImageResource(int idx)
    {
        switch(idx) {
            case 0:
                return R.drawable.ic_animate_signal_0;
            case 1:
                return R.drawable.ic_animate_signal_1;
            case 2:
                return R.drawable.ic_animate_signal_2;
            case 3:
                return R.drawable.ic_animate_signal_3;
            default:
                return R.drawable.ic_animate_signal_3;
        }
    }
}
