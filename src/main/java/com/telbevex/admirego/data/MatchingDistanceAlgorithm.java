/*
 * Scores a sample by normalizing both series to 0..1 and averaging their absolute differences: the
 * percentage is one minus that mean, times 100, and the error is the plain sum.
 */
package com.telbevex.admirego.data;

import java.util.ArrayList;
import java.util.List;

public class MatchingDistanceAlgorithm extends MatchingAlgorithm {
    @Override
    public Result CalculateMatchingPercent(List<Float> sampleRawdata, ArrayList<Float> referenceData) {
        // Different lengths give 0 percent with error 100 without any comparison.
        if (sampleRawdata.size() != referenceData.size()) {
            return new Result(0.0f, 100.0f);
        }

        List<Float> normalizedSample = normalize(sampleRawdata);
        List<Float> normalizedReference = normalize(referenceData);
        Float matchError = 0.0f;

        for (int i = 0; i < normalizedSample.size(); i++) {
            matchError += Math.abs(normalizedSample.get(i) - normalizedReference.get(i));
        }

        // E.g. normalized [0, 0.5, 1] and [0, 1, 1] give error 0.5 and a mean of about 0.167, so
        // about 83.3 percent.
        Float matchPercentage = (1.f - matchError / normalizedSample.size()) * 100;

        return new Result(matchPercentage, matchError);
    }
}
