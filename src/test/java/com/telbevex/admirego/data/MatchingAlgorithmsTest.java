/*
 * Exercises the algorithms that score a measured spectrum against reference spectra.
 * MatchingDistanceAlgorithm is expected to min-max normalize both lists, report 100 times one
 * minus the mean absolute difference, and give the summed difference as the error.
 * MatchingCorrelationAlgorithm maps a correlation of -1..1 onto 0..100. RunAlgorithm is checked
 * end to end against materials saved through MaterialsReader, so the class runs under Robolectric
 * for the application context and storage.
 */
package com.telbevex.admirego.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchingAlgorithmsTest {

    /**
     * Normalized, this sample becomes 0, 1/3, 2/3, 1, the baseline for the worked numbers below.
     */
    private static final ArrayList<Float> SAMPLE = list(0, 1, 2, 3);

    /**
     * JUnit builds a new test instance per test method, so each test gets its own algorithm
     * object.
     */
    private final MatchingAlgorithm distance = new MatchingDistanceAlgorithm();

    /**
     * Boxes float varargs; int literals widen to float, so list(0, 1, 2, 3) holds 0f to 3f.
     */
    private static ArrayList<Float> list(float... values) {
        ArrayList<Float> out = new ArrayList<>();
        for (float v : values) out.add(v);
        return out;
    }

    @Test
    public void normalizeScalesLinearlyFromMinToMax() {
        // With min 2 and max 6 the range is 4, so 4 maps to (4-2)/4 = 0.5 and 5 to 0.75.
        List<Float> result = MatchingAlgorithm.normalize(list(4, 2, 6, 5));

        assertArrayEquals(new Float[]{0.5f, 0f, 1f, 0.75f}, result.toArray(new Float[0]));
    }

    @Test
    public void spectraOfTheSameShapeMatch100Percent() {
        assertEquals(100f, distance.CalculateMatchingPercent(SAMPLE, list(0, 1, 2, 3)).matchPercentage, 0f);
        // offset and scale are normalized away
        MatchingAlgorithm.Result scaled = distance.CalculateMatchingPercent(SAMPLE, list(10, 20, 30, 40));
        assertEquals(100f, scaled.matchPercentage, 0f);
        // Identical normalized shapes have no difference at any point, so the error is 0.
        assertEquals(0f, scaled.matchError, 0f);
    }

    @Test
    public void percentIs100TimesOneMinusTheMeanNormalizedDifference() {
        // normalized: sample [0,1/3,2/3,1], reference [0,1/3,1,2/3] -> differences sum 2/3, mean 1/6
        MatchingAlgorithm.Result near = distance.CalculateMatchingPercent(SAMPLE, list(0, 1, 3, 2));
        // Reversed normalizes to 1, 2/3, 1/3, 0; the differences 1, 1/3, 1/3, 1 average 2/3,
        // giving 100 * (1 - 2/3) = 100/3.
        MatchingAlgorithm.Result reversed = distance.CalculateMatchingPercent(SAMPLE, list(3, 2, 1, 0));

        assertEquals(100f * 5 / 6, near.matchPercentage, 1e-3f);
        // The error is the summed difference 2/3 rather than the mean 1/6, so it grows with the
        // number of points.
        assertEquals(2f / 3, near.matchError, 1e-5f);
        assertEquals(100f / 3, reversed.matchPercentage, 1e-3f);
        assertTrue(near.matchPercentage > reversed.matchPercentage);
    }

    @Test
    public void spectraOfDifferentLengthsMatch0PercentWithError100() {
        // Lengths 4 and 3 cannot be compared point by point, so the result is fixed at 0 percent
        // with error 100.
        MatchingAlgorithm.Result result = distance.CalculateMatchingPercent(SAMPLE, list(0, 1, 2));

        assertEquals(0f, result.matchPercentage, 0f);
        assertEquals(100f, result.matchError, 0f);
    }

    @Test
    public void correlationMapsPearsonMinusOneToOneOnto0To100Percent() {
        MatchingAlgorithm correlation = new MatchingCorrelationAlgorithm();

        // 2, 4, 6, 8 is a rising linear function of the sample (correlation 1, giving 100); 9, 6,
        // 3, 0 is a falling one (correlation -1, giving 0), so the mapping is (r + 1) * 50.
        assertEquals(100f, correlation.CalculateMatchingPercent(SAMPLE, list(2, 4, 6, 8)).matchPercentage, 1e-3f);
        assertEquals(0f, correlation.CalculateMatchingPercent(SAMPLE, list(9, 6, 3, 0)).matchPercentage, 1e-3f);
    }

    @Test
    public void runAlgorithmKeepsMaterialsAtOrOverTheThresholdBestFirst() {
        // freshReader empties the saved folder, so only these three and the asset materials take
        // part.
        MaterialsReader reader = MaterialsReaderTest.freshReader();
        reader.saveMaterialData("Near", list(0, 1, 3, 2));          // 83.3 %
        reader.saveMaterialData("Same", list(10, 20, 30, 40));      // 100 %
        reader.saveMaterialData("Reversed", list(3, 2, 1, 0));      // 33.3 %
        // Using Near's own 83.3 as the threshold shows that a score equal to the threshold is
        // kept.
        float threshold = distance.CalculateMatchingPercent(SAMPLE, list(0, 1, 3, 2)).matchPercentage;

        // the 301-point asset materials differ in length: 0 %, below the threshold
        ArrayList<MatchMaterial> result = distance.RunAlgorithm(SAMPLE, threshold);

        assertEquals(2, result.size());
        // Results are ordered by descending percentage: Same at 100 comes before Near.
        assertEquals("Same", result.get(0).getMaterialName());
        assertEquals("Near", result.get(1).getMaterialName());
        assertEquals(threshold, result.get(1).getMatchPercent(), 0f);
    }
}
