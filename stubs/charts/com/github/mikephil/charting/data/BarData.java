/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

import java.util.Arrays;

/** Bar data sets. */
public class BarData extends ChartData<BarDataSet> {

  public BarData(BarDataSet... dataSets) {
    super(Arrays.asList(dataSets));
  }
}
