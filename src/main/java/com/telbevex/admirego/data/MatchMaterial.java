/*
 * Pairs a material name with its match percentage and orders instances from the highest percentage
 * to the lowest.
 */
package com.telbevex.admirego.data;

import android.support.annotation.NonNull;

public class MatchMaterial implements Comparable {
    private String materialName;
    private Float matchPercent;

    public MatchMaterial(String name, Float percent) {
        materialName = name;
        matchPercent = percent;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public Float getMatchPercent() {
        return matchPercent;
    }

    public void setMatchPercent(Float matchPercent) {
        this.matchPercent = matchPercent;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        if (o.getClass() == getClass()) {
            // The arguments are swapped compared with ascending order, so 90 sorts before 80; an
            // object of any other class compares as equal.
            return Float.compare(((MatchMaterial) o).matchPercent, matchPercent);
        } else {
            return 0;
        }
    }
}
