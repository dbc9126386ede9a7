/*
 * Keeps an in-memory, newest-first list of at most 30 measurement results, shared through a lazily
 * created instance; nothing is persisted.
 */
package com.telbevex.admirego.data;

import java.util.ArrayList;

public class MeasurementHistoryDB
{
    private static MeasurementHistoryDB instance = null;
    private static int historySizeLimit = 30;

    ArrayList<MeasurementMatchData> measuredMaterials;

    public static MeasurementHistoryDB getInstance()
    {
        if (instance == null)
        {
            instance = new MeasurementHistoryDB();
        }
        return instance;
    }

    public MeasurementHistoryDB()
    {
        measuredMaterials = new ArrayList<>();
    }

    public int getCount()
    {
        return measuredMaterials.size();
    }

    /**
     * Index 0 is the newest entry, and an out-of-range index throws IndexOutOfBoundsException.
     */
    public MeasurementMatchData getMeasurement(int i)
    {
        return measuredMaterials.get(i);
    }

    /**
     * Newest entries go to index 0, and the oldest is dropped from the end so the size stays at
     * most historySizeLimit.
     */
    public void addMeasurement(MeasurementMatchData data)
    {
        // Removing one entry per call is enough, because the size never rises above the limit.
        if (measuredMaterials.size() >= historySizeLimit)
        {
            measuredMaterials.remove(measuredMaterials.size() - 1);
        }

        measuredMaterials.add(0, data);

    }

}
