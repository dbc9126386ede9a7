/*
 * Four signal-strength grades ordered from worst to best, so ordinal order follows quality.
 */
package com.telbevex.admirego.enums;

public enum RSSI {
    RSSI_BAD,
    RSSI_POOR,
    RSSI_OK,
    RSSI_GOOD,
}
