/*
 * Gson model of a quantification file: lamp and averaging settings, a calibration list and one
 * linear model per property. Keys missing from the JSON keep the field initializers.
 */
package com.telbevex.admirego.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Quantification {
    @SerializedName("LAMP_PWR")
    public int lampPower = 125;

    @SerializedName("PD_AVG")
    public int pdAverage = 0;

    @SerializedName("SMOOTH")
    public int smooth = 0;

    @SerializedName("calibration")
    public List<Float> calibration;

    @SerializedName("PROPERTIES")
    public List<Coefficient> coefficients;

    /**
     * One property model: OFFSET plus the dot product of COEFFICIENTS with the input, clamped to
     * MIN..MAX by QuantificationAlgorithm.
     */
    public static class Coefficient {

        @SerializedName("NAME")
        public String name;

        @SerializedName("UNIT")
        public String unit;

        @SerializedName("OFFSET")
        public float bias;

        @SerializedName("MIN")
        public float min;

        @SerializedName("MAX")
        public float max;

        @SerializedName("COEFFICIENTS")
        public float[] coeff;
    }
}
