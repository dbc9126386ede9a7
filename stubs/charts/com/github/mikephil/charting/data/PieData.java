/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.Arrays;

/** The one data set of a pie. */
public class PieData extends ChartData<IPieDataSet> {

  public PieData(IPieDataSet dataSet) {
    super(Arrays.asList(dataSet));
  }

  public IPieDataSet getDataSet() {
    return getDataSets().get(0);
  }
}
