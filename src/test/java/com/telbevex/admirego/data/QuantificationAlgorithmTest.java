/*
 * Checks QuantificationAlgorithm.runQuantification, expected to compute the coefficient's bias
 * plus coefficient-weighted inputs and clamp the result to its min and max. run wraps the inputs
 * in a list and passes an empty Quantification.
 */
package com.telbevex.admirego.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class QuantificationAlgorithmTest {

    /**
     * The fields are set directly; the length of coeff, not of the input, decides how many inputs
     * count.
     */
    private static Quantification.Coefficient coefficient(float bias, float min, float max, float... coeff) {
        Quantification.Coefficient c = new Quantification.Coefficient();
        c.bias = bias;
        c.min = min;
        c.max = max;
        c.coeff = coeff;
        return c;
    }

    private static float run(Quantification.Coefficient c, Float... input) {
        return QuantificationAlgorithm.runQuantification(Arrays.asList(input), c, new Quantification());
    }

    @Test
    public void resultIsBiasPlusWeightedInputsWithinBounds() {
        // 1 + 2*1 + 3*2 = 9; the third input has no coefficient and is ignored
        assertEquals(9f, run(coefficient(1, 0, 100, 2, 3), 1f, 2f, 50f), 1e-6f);
    }

    @Test
    public void resultIsClampedToMinAndMax() {
        Quantification.Coefficient c = coefficient(1, 0, 5, 2, 3);

        assertEquals(5f, run(c, 1f, 1f), 0f);      // 6 -> MAX
        assertEquals(0f, run(c, -1f, -1f), 0f);    // -4 -> MIN
    }
}
