/*
 * One nutrient's model parameters, filled column by column by NutrientCoeffReader.
 */
package com.telbevex.admirego.data;

public class NutrientCoeff {
    public String name;
    public String unit;
    public float min;
    public float max;
    public float bias;
    public float[] coeff;
}
