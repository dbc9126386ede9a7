/*
 * Base for algorithms that score a measured spectrum against stored reference spectra. Subclasses
 * implement CalculateMatchingPercent. RunAlgorithm fetches each material listed by
 * MaterialsReader, scores it, keeps those that reach the threshold and sorts them best first
 * through MatchMaterial's ordering. normalize is a shared helper for subclasses.
 */
package com.telbevex.admirego.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MatchingAlgorithm {
    /**
     * Inner (non-static) class, so instances are created from inside an algorithm instance.
     */
    public class Result {
        public Float matchPercentage;
        public Float matchError;

        public Result(Float percent, Float error) {
            matchPercentage = percent;
            matchError = error;
        }
    }

    public abstract Result CalculateMatchingPercent(List<Float> sample, ArrayList<Float> reference);

    public static List<Float> normalize(List<Float> input) {
        // Scales the values linearly to the range 0..1.
        Float minValue = Collections.min(input);
        Float maxValue = Collections.max(input);
        List<Float> output = new ArrayList<Float>(input.size());

        for (int i = 0; i < input.size(); i++) {
            output.add((input.get(i) - minValue) / (maxValue - minValue));
        }

        return output;
    }

    public ArrayList<MatchMaterial> RunAlgorithm(ArrayList<Float> sampleSpectrum, Float threshold) {
        ArrayList<MatchMaterial> resultList = new ArrayList<MatchMaterial>(10);

        MaterialsReader materialsReader = MaterialsReader.getInstance();
        ArrayList<String> materialList = materialsReader.getListOfMaterials();

        if (materialList.size() > 0) {
            for (String material : materialList) {
                ArrayList<Float> referenceSpectrum = materialsReader.getMaterialData(material);
                Result result = CalculateMatchingPercent(sampleSpectrum, referenceSpectrum);

                // A NaN percentage fails this comparison and is left out.
                if (result.matchPercentage >= threshold) {
                    resultList.add(new MatchMaterial(material, result.matchPercentage));
                }
            }
        }

        Collections.sort(resultList);

        return resultList;
    }
}
