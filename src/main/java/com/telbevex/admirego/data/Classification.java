/*
 * Holds one classification model as Gson parses it from JSON: the candidate entries with their
 * mean vectors u_gp, a shared matrix Sp_I used for distances, calibration values and three integer
 * settings. Fields with initializers keep those values when the JSON leaves the key out.
 */
package com.telbevex.admirego.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Classification {
    public static class Entry {
        @SerializedName("name")
        public String name;

        @SerializedName("u_gp")
        public double[] u_gp;

        @SerializedName("code")
        public String code;
    }

    @SerializedName("entries")
    public Entry[] entries;

    @SerializedName("Sp_I")
    public double[][] Sp_I;

    @SerializedName("calibration")
    public List<Float> calibration;

    @SerializedName("LAMP_PWR")
    public int lampPower = 0x7D;

    @SerializedName("PD_AVG")
    public int pdAverage = 0;

    @SerializedName("SMOOTH")
    public int smooth = 0;
}
