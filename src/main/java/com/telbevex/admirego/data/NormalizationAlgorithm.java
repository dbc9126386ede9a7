/*
 * Stateless list operations on spectra: mean and sample deviation, z-score and max scaling, two
 * moving-average smoothers, and a remap that blends a reference shape into sensor data. Each
 * operation returns a new list and leaves its input unchanged, except remap, which hands back its
 * input when it can't proceed.
 */
package com.telbevex.admirego.data;

import java.util.ArrayList;
import java.util.List;

public class NormalizationAlgorithm {

    public static Float mean(List<Float> list)
    {
        // Empty input gives 0 instead of a division by zero.
        if (list.size() == 0)
        {
            return 0.0f;
        }

        float sum = 0;
        for (int i = 0; i < list.size(); i++)
        {
            sum += list.get(i);
        }
        float mean = sum / list.size();

        return mean;
    }

    /**
     * Sample deviation, dividing by n-1 (by 1 for a single value, which gives 0). For [1,2,3] with
     * mean 2 this gives 1.
     */
    public static Float stdDeviation(List<Float> list, Float mean)
    {
        double accum = 0.0;

        for (int i = 0; i < list.size(); i++)
        {
            float diff = list.get(i) - mean;
            accum += (diff * diff);
        }

        double sampleVar = accum / Math.max(list.size() - 1, 1);

        float sampleStdDev = (float) Math.sqrt(sampleVar);
        return sampleStdDev;
    }

    /**
     * Z-score scaling: [1,2,3] has mean 2 and deviation 1, giving [-1,0,1]. Constant or empty
     * input has deviation 0 and comes back as an unchanged copy.
     */
    public static List<Float> normalizeUniform(List<Float> data)
    {
        List<Float> result = new ArrayList<>(data);

        float mean = mean(result);
        float stdDev = stdDeviation(result, mean);

        if (stdDev == 0.0f)
        {
            return result;
        }

        for (int i = 0; i < data.size(); i++)
        {
            result.set(i, (data.get(i) - mean) / stdDev);
        }

        return result;
    }

    /**
     * Divides by the largest value, so [2,4] becomes [0.5,1].
     */
    public static List<Float> normalizeMax(List<Float> data)
    {
        List<Float> result = new ArrayList<>(data);

        float maxValue = -Float.MAX_VALUE;
        for (int i = 0; i < data.size(); i++)
        {
            if (data.get(i) > maxValue)
            {
                maxValue = data.get(i);
            }
        }

        // A largest value of 0 would divide by 0, so such input is returned unchanged.
        if (maxValue == 0.0f)
        {
            return result;
        }

        for (int i = 0; i < data.size(); i++)
        {
            result.set(i, data.get(i) / maxValue);
        }

        return result;
    }




    /**
     * Trailing moving average over 1-based positions. The window grows from 1 to interval over the
     * first positions, then keeps width interval and slides left near the end. For [1,2,3,4,5] and
     * interval 3 the result is 1, 1.5, 3, 4, 4.
     */
    public static List<Float> smooth(List<Float> input, int interval)
    {
        List<Float> result = new ArrayList<>(input);

        for(int i = 1; i <= input.size(); i++)
        {
            int intervalNew = interval;
            if(i < interval) intervalNew = i;

            int span = intervalNew - 1;

            // Near the end the window is shifted left so it keeps its width
            int halfAfter = span / 2;
            if(i > input.size() - halfAfter) halfAfter = input.size() - i;
            int halfBefore = span - halfAfter;

            float sum = 0;
            for(int j = i - halfBefore; j <= i + halfAfter; j++)
            {
                sum += input.get(j - 1);
            }

            float avg = sum / intervalNew;

            result.set(i - 1, avg);
        }

        return result;
    }

    /**
     * Centered moving average with a half-width of interval/2, so an even interval of 4 gives a
     * window of 5. Near the ends the window shrinks equally on both sides, which leaves the first
     * and last values unchanged. For [1,5,3,7,5] and interval 3 the result is 1, 3, 5, 5, 5.
     */
    public static List<Float> smooth2(List<Float> input, int interval)
    {
        int startIdx = 0;
        int endIdx = input.size() - 1;
        int intervalForFunc = interval / 2;

        List<Float> res = new ArrayList<>(input);

        for (int k = startIdx; k <= endIdx; k++)
        {
            // The offset is the smaller of the room to the left and the room to the right, each
            // capped at interval/2.
            int offset = Math.min(k - Math.max(startIdx, k - intervalForFunc), Math.min(k + intervalForFunc, endIdx) - k);

            float sum = 0;
            for (int idx = k - offset; idx <= k + offset; idx++)
            {
                sum += input.get(idx);
            }

            float average = sum / (2 * offset + 1);

            res.set(k, average);
        }

        return res;
    }

    /**
     * Per element the net result is sensor + reference * stdDev, because standardizing, adding the
     * reference and undoing the scaling cancel the mean. Sensor [1,2,3] with reference
     * [0.5,0,-0.5] gives [1.5,2,2.5]. Empty or unequal-length inputs return sensorData itself, and
     * constant sensor data returns a copy.
     */
    public static List<Float> remap(List<Float> sensorData, List<Float> referenceData)
    {
        if (sensorData.isEmpty() || referenceData.isEmpty())
        {
            return sensorData;
        }

        if (sensorData.size() != referenceData.size())
        {
            return sensorData;
        }

        List<Float> result = new ArrayList<>(sensorData);

        float mean = mean(result);
        float stdDev = stdDeviation(result, mean);

        if (stdDev == 0.0f)
        {
            return result;
        }

        for (int i = 0; i < result.size(); i++)
        {
            result.set(i, (result.get(i) - mean) / stdDev);
        }

        for (int i = 0; i < result.size(); i++)
        {
            result.set(i, result.get(i) + referenceData.get(i));
        }

        for (int i = 0; i < result.size(); i++)
        {
            result.set(i, (result.get(i) * stdDev) + mean);
        }

        return result;
    }
}
