/*
 * Evaluates one property model: the bias plus coeff[i]*input[i] over all coefficients, clamped to
 * [min,max]. Bias 1, coefficients [2,3] and input [1,1] give 6, or 5 if max is 5.
 */
package com.telbevex.admirego.data;

import java.util.List;

public class QuantificationAlgorithm
{
    public static float runQuantification(List<Float> input, Quantification.Coefficient coefficient,
                                          Quantification algorithm)
    {
        float result = coefficient.bias;

        for (int i = 0; i < coefficient.coeff.length; i++)
        {
            result += coefficient.coeff[i] * input.get(i);
        }

        if (result < coefficient.min)
        {
            result = coefficient.min;
        }

        if (result > coefficient.max)
        {
            result = coefficient.max;
        }

        return result;
    }
}
