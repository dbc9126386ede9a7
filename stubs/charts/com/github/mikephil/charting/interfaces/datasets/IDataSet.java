/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

/** What a chart reads from any data set. */
public interface IDataSet<T extends Entry> {

  String getLabel();

  int getEntryCount();

  T getEntryForIndex(int index);

  float getXMin();

  float getXMax();

  float getYMin();

  float getYMax();

  /** Sets y minimum and maximum to those of the entries with fromX <= x <= toX. */
  void calcMinMaxY(float fromX, float toX);

  int getColor();

  int getColor(int index);

  boolean isVisible();

  YAxis.AxisDependency getAxisDependency();
}
