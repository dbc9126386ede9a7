/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

/** Bar data and line data drawn in one chart; its data sets are those of both. */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

  private LineData lineData;
  private BarData barData;

  public CombinedData() {
    super(new ArrayList<IDataSet<? extends Entry>>());
  }

  public void setData(LineData data) {
    lineData = data;
    collectDataSets();
  }

  public void setData(BarData data) {
    barData = data;
    collectDataSets();
  }

  public LineData getLineData() {
    return lineData;
  }

  public BarData getBarData() {
    return barData;
  }

  private void collectDataSets() {
    getDataSets().clear();
    if (barData != null) {
      getDataSets().addAll(barData.getDataSets());
    }
    if (lineData != null) {
      getDataSets().addAll(lineData.getDataSets());
    }
  }
}
