/*
 * Ranks the entries of a Classification against a measured vector. For each entry it computes a
 * quadratic-form distance between the sample and that entry's u_gp, using the shared Sp_I matrix.
 * It then returns entry-distance pairs sorted from nearest to farthest.
 */
package com.telbevex.admirego.data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassificationAlgorithm {

    private static double squaredDistance(List<Float> XYZ, double[][] A, double[] u_gp) {

        double result = 0.0;
        int dimension = XYZ.size();

        // Mismatched lengths skip the computation and give 0.0; only the row count of A is
        // checked, so each row needs at least dimension columns.
        if ((dimension != u_gp.length) || (A.length != u_gp.length)) {
            return result;
        }

        double[] XYZ_minus_u_gp = new double[dimension];
        double[] A_times_XYZ_minus_u_gp = new double[dimension];

        for (int i = 0; i < u_gp.length; i++) {
            XYZ_minus_u_gp[i] = XYZ.get(i) - u_gp[i];
        }

        // Computes (x - u) transposed times A, then takes the dot product with (x - u). E.g. A
        // identity, x = (1, 2), u = (0, 0) gives 1 + 4 = 5.
        for (int i = 0; i < u_gp.length; i++) {
            A_times_XYZ_minus_u_gp[i] = 0;
            for (int j = 0; j < u_gp.length; j++) {
                A_times_XYZ_minus_u_gp[i] += XYZ_minus_u_gp[j] * A[j][i];
            }
        }

        float result2 = 0f;

        for (int i = 0; i < u_gp.length; i++) {
            result2 += A_times_XYZ_minus_u_gp[i] * XYZ_minus_u_gp[i];
        }

        return result2;
    }

    public static List<Pair<Classification.Entry, Float>> runClassification(List<Float> sample_XYZs, Classification classi) {

        List<Pair<Classification.Entry, Float>> distances = new ArrayList<Pair<Classification.Entry, Float>>();

        for (Classification.Entry material : classi.entries) {
            float distance = (float) squaredDistance(sample_XYZs, classi.Sp_I, material.u_gp);
            distances.add(new Pair<>(material, distance));
        }

        // Ascending, so the first pair is the closest entry; Collections.sort is stable, so equal
        // distances keep entry order.
        Collections.sort(distances, (o1, o2) -> Float.compare(o1.second, o2.second));

        return distances;
    }
}
