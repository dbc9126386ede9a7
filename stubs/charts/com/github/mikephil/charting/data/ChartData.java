/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a chart shows. Its x minimum and maximum are read from the sets when asked for
 * (Float.MAX_VALUE and -Float.MAX_VALUE with no entries).
 */
public class ChartData<T extends IDataSet<? extends Entry>> {

  private final List<T> dataSets;

  /** Keeps the given list. */
  public ChartData(List<T> dataSets) {
    this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
  }

  /** Nothing to redo: minimum and maximum are always read from the sets. */
  public void notifyDataChanged() {
  }

  public List<T> getDataSets() {
    return dataSets;
  }

  public int getEntryCount() {
    int count = 0;
    for (T set : dataSets) {
      count += set.getEntryCount();
    }
    return count;
  }

  public float getXMin() {
    float min = Float.MAX_VALUE;
    for (T set : dataSets) {
      min = Math.min(min, set.getXMin());
    }
    return min;
  }

  public float getXMax() {
    float max = -Float.MAX_VALUE;
    for (T set : dataSets) {
      max = Math.max(max, set.getXMax());
    }
    return max;
  }
}
