/*
 * Holds one measured spectrum, its timestamp and a list of candidate materials with match
 * percentages. addMeasuredData clears the matches, so it is called before addMatchMaterial for
 * each new measurement.
 */
package com.telbevex.admirego.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeasurementMatchData {

    private Date timeStamp;
    private List<Float> measuredData;
    private List<MatchMaterial> matchMaterials;
    private Float threshold = 80.0f;

    public MeasurementMatchData()
    {
        // A capacity of 301 matches the number of values in a material spectrum.
        measuredData = new ArrayList<>(301);
        matchMaterials = new ArrayList<>(10);
    }

    /**
     * Copies the values into the existing list, so later changes to the caller's list don't show
     * here.
     */
    public void addMeasuredData(List<Float> data, Date timeStamp)
    {
        this.timeStamp = timeStamp;

        measuredData.clear();
        measuredData.addAll(data);

        matchMaterials.clear();
    }

    public void addMatchMaterial(String materialName, Float matchPercent)
    {
        addMatchMaterial(new MatchMaterial(materialName, matchPercent));
    }

    public void addMatchMaterial(MatchMaterial matchMaterial)
    {
        matchMaterials.add(matchMaterial);
    }

    /**
     * The top match is simply the first one added and the list is never sorted here, so callers
     * add matches in rank order. A null name and a percent of -1 mean there are no matches.
     */
    public String getTopMatchName()
    {
        if (matchMaterials.size() > 0)
        {
            return matchMaterials.get(0).getMaterialName();
        }

        return null;
    }
    public Float getTopMatchPercent()
    {
        if (matchMaterials.size() > 0)
        {
            return matchMaterials.get(0).getMatchPercent();
        }

        return -1.0f;
    }

    public int getMatchMaterialsCount()
    {
        return matchMaterials.size();
    }
    public MatchMaterial getMatchMaterial(int i)
    {
        return matchMaterials.get(i);
    }

    public Date getTimeStamp()
    {
        return timeStamp;
    }

    public List<Float> getMeasuredData()
    {
        return measuredData;
    }

    public Float getThreshold() {
        return threshold;
    }

    public void setThreshold(Float threshold) {
        this.threshold = threshold;
    }
}
