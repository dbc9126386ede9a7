/*
 * Scores a sample against a reference with the Pearson correlation coefficient, built from running
 * sums gathered in one pass.
 */
package com.telbevex.admirego.data;

import java.util.ArrayList;
import java.util.List;

public class MatchingCorrelationAlgorithm extends MatchingAlgorithm {

    @Override
    public Result CalculateMatchingPercent(List<Float> sample, ArrayList<Float> reference) {
        double sum_sample = 0, sum_reference = 0, sum_sample_reference = 0;
        double sum_square_sample = 0, sum_square_reference = 0;
        // The length comes from the sample, so the reference must be at least as long.
        int size = sample.size();
        double numerator, denominator;

        for (int i = 0; i < size; i++) {
            double sampleItem = sample.get(i), referenceItem = reference.get(i);

            sum_sample += sampleItem;
            sum_reference += referenceItem;
            sum_square_sample += sampleItem * sampleItem;
            sum_square_reference += referenceItem * referenceItem;
            sum_sample_reference += sampleItem * referenceItem;
        }

        // Numerator and denominator each carry a factor of n squared times covariance or standard
        // deviations, so the factors cancel and the ratio is the coefficient.
        numerator = (size * sum_sample_reference - sum_sample * sum_reference);
        denominator = Math.sqrt(size * sum_square_sample - sum_sample * sum_sample) * Math.sqrt(size * sum_square_reference - sum_reference * sum_reference);

        // The coefficient r in -1..1 is mapped linearly to 0..100: r = 1 gives 100, 0 gives 50, -1
        // gives 0. A constant series gives 0/0 and so NaN, and the error is always reported as 0.
        Float matchPercentage = ((float)(numerator / denominator) + 1.0f) / 2.0f * 100.f;
        float matchError = 0.0f;

        return new Result(matchPercentage, matchError);
    }
}
