/*
 * Pins down the numeric behaviour of NormalizationAlgorithm's static helpers. These cover z-score
 * and max scaling, two moving averages with different edge handling, and remap, which adds a
 * reference scaled by the sensor data's spread. Each test builds Float lists with list and
 * compares them through array with a small tolerance; the worked numbers show how each expected
 * value arises.
 */
package com.telbevex.admirego.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class NormalizationAlgorithmTest {

    /**
     * Tolerance for float results built from divisions and square roots.
     */
    private static final float EPS = 1e-4f;

    private static List<Float> list(float... values) {
        List<Float> out = new ArrayList<>();
        for (float v : values) out.add(v);
        return out;
    }

    private static float[] array(List<Float> values) {
        float[] out = new float[values.size()];
        for (int i = 0; i < out.length; i++) out[i] = values.get(i);
        return out;
    }

    @Test
    public void normalizeUniformIsZScoreWithSampleDeviationOnACopy() {
        List<Float> input = list(1, 2, 3, 6);   // mean 3, sample sd sqrt(14/3)
        float sd = (float) Math.sqrt(14.0 / 3.0);

        List<Float> result = NormalizationAlgorithm.normalizeUniform(input);

        // Each value becomes (x - 3) / sd: (1-3), (2-3), 0, (6-3) over sd, where the squared
        // deviations 4+1+0+9 = 14 are divided by n-1 = 3.
        assertArrayEquals(new float[]{-2 / sd, -1 / sd, 0, 3 / sd}, array(result), EPS);
        // The input list must be unchanged, so the result has to be a separate list.
        assertEquals(list(1, 2, 3, 6), input);
    }

    @Test
    public void normalizeUniformLeavesConstantInputUnchanged() {
        // Equal values have zero deviation, which would divide by zero; they come back unchanged.
        assertEquals(list(4, 4, 4), NormalizationAlgorithm.normalizeUniform(list(4, 4, 4)));
    }

    @Test
    public void normalizeMaxDividesByTheLargestValue() {
        // The largest value is 8: 2/8, 4/8, 8/8, 1/8.
        assertArrayEquals(new float[]{0.25f, 0.5f, 1f, 0.125f},
                array(NormalizationAlgorithm.normalizeMax(list(2, 4, 8, 1))), EPS);
    }

    @Test
    public void normalizeMaxUsesTheLargestValueEvenWhenNoneIsPositive() {
        // For -2 and -4 the largest value is -2, so -2/-2 = 1 and -4/-2 = 2.
        assertArrayEquals(new float[]{1f, 2f}, array(NormalizationAlgorithm.normalizeMax(list(-2, -4))), EPS);
        // A largest value of 0 would divide by zero, so the list comes back unchanged.
        assertEquals(list(0, -1), NormalizationAlgorithm.normalizeMax(list(0, -1)));
    }

    @Test
    public void smoothAveragesAWindowThatGrowsAtTheStartAndShiftsLeftAtTheEnd() {
        // interval 3: i=1 -> {1}, i=2 -> {1,2}, i=3 -> {2,3,4}, i=4 -> {3,4,10}, i=5 -> {3,4,10}
        List<Float> result = NormalizationAlgorithm.smooth(list(1, 2, 3, 4, 10), 3);

        // At i=4, (3+4+10)/3 = 17/3; the last index reuses the same three values.
        assertArrayEquals(new float[]{1f, 1.5f, 3f, 17f / 3, 17f / 3}, array(result), EPS);
    }

    @Test
    public void smoothWithIntervalOneKeepsTheData() {
        // A window of one value averages each value with itself.
        assertEquals(list(5, 1, 7), NormalizationAlgorithm.smooth(list(5, 1, 7), 1));
    }

    @Test
    public void smooth2IsACentredAverageNarrowedSymmetricallyAtBothEnds() {
        List<Float> input = list(1, 2, 3, 4, 5, 6, 30);
        // Index 4 averages indices 2 to 6 (3+4+5+6+30 = 48) over 5; index 5 has one neighbour on
        // its right, so its radius shrinks to 1 (5+6+30 = 41) over 3; both end values stay as they
        // are.
        float[] expected = {1f, 2f, 3f, 4f, 48f / 5, 41f / 3, 30f};

        assertArrayEquals(expected, array(NormalizationAlgorithm.smooth2(input, 5)), EPS);
        // an even interval has the same radius as the next odd one
        assertArrayEquals(expected, array(NormalizationAlgorithm.smooth2(input, 4)), EPS);
    }

    @Test
    public void remapAddsTheReferenceScaledByTheSensorDeviation() {
        // sensor [1,3]: mean 2, sd sqrt(2); result = sensor + reference * sd
        List<Float> result = NormalizationAlgorithm.remap(list(1, 3), list(1, 0));

        // Only the first value changes, by 1 * sqrt(2); the second adds 0 * sqrt(2).
        assertArrayEquals(new float[]{1 + (float) Math.sqrt(2), 3f}, array(result), EPS);
    }

    @Test
    public void remapReturnsTheSensorDataItselfWhenTheReferenceDoesNotFit() {
        List<Float> sensor = list(1, 2, 3);

        // When the lengths differ or the reference is empty, the very same list object comes back,
        // not a copy.
        assertSame(sensor, NormalizationAlgorithm.remap(sensor, list(1, 2)));
        assertSame(sensor, NormalizationAlgorithm.remap(sensor, new ArrayList<>()));
    }

    @Test
    public void remapLeavesConstantSensorDataUnchanged() {
        // Constant sensor data has zero deviation, so the scaled reference adds nothing.
        assertEquals(Arrays.asList(2f, 2f), NormalizationAlgorithm.remap(list(2, 2), list(5, -5)));
    }
}
