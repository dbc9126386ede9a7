/*
 * Checks ClassificationAlgorithm.runClassification against small hand-built Classification models
 * and compares the returned entry/distance pairs in order. Helpers fill an entry's name and mean
 * vector and a model's matrix and entries directly. The expected distance is the quadratic form
 * d^T A d of the difference between the sample and an entry's mean, and the list is expected
 * nearest first.
 */
package com.telbevex.admirego.data;

import static org.junit.Assert.assertEquals;

import android.util.Pair;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ClassificationAlgorithmTest {

    /**
     * Sets the public fields directly; the varargs become the mean vector the sample is compared
     * with, so their count decides whether the dimensions match.
     */
    private static Classification.Entry entry(String name, double... mean) {
        Classification.Entry e = new Classification.Entry();
        e.name = name;
        e.u_gp = mean;
        return e;
    }

    /**
     * The matrix plays A in d^T A d; with a diagonal matrix each distance is a weighted sum of
     * squared differences.
     */
    private static Classification model(double[][] matrix, Classification.Entry... entries) {
        Classification c = new Classification();
        c.Sp_I = matrix;
        c.entries = entries;
        return c;
    }

    /**
     * Arguments alternate name and expected distance, so the pair count is half the varargs
     * length; distances must be Float literals such as 4f, because casting a boxed Double to Float
     * throws.
     */
    private static void assertRanking(List<Pair<Classification.Entry, Float>> result, Object... nameThenDistance) {
        assertEquals(nameThenDistance.length / 2, result.size());
        for (int i = 0; i < result.size(); i++) {
            assertEquals(nameThenDistance[2 * i], result.get(i).first.name);
            assertEquals((Float) nameThenDistance[2 * i + 1], result.get(i).second, 1e-4f);
        }
    }

    @Test
    public void entriesAreRankedByWeightedSquaredDistanceNearestFirst() {
        // d^T A d with A = diag(1, 4) and sample (1, 1)
        Classification c = model(new double[][]{{1, 0}, {0, 4}},
                entry("origin", 0, 0),    // 1 + 4 = 5
                entry("far", 1, 3),       // 0 + 4*4 = 16
                entry("near", 3, 1));     // 4 + 0 = 4

        // For near, d = (1-3, 1-1) = (-2, 0), giving 1*4 + 4*0 = 4, which ranks it before origin
        // at 5.
        assertRanking(ClassificationAlgorithm.runClassification(Arrays.asList(1f, 1f), c),
                "near", 4f, "origin", 5f, "far", 16f);
    }

    @Test
    public void entryWithMismatchedDimensionGetsDistanceZeroAndComesFirst() {
        // A one-element mean cannot pair with the two-value sample; its distance of 0 places it
        // ahead of the real match instead of removing it from the ranking.
        Classification c = model(new double[][]{{1, 0}, {0, 1}},
                entry("match", 1, 1),       // distance 1
                entry("short", 7));         // wrong length -> 0

        // For match, d = (0, 1) under the identity matrix gives 1.
        assertRanking(ClassificationAlgorithm.runClassification(Arrays.asList(1f, 2f), c),
                "short", 0f, "match", 1f);
    }
}
