/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

/** A data set drawn as pie slices. */
public interface IPieDataSet extends IDataSet<PieEntry> {

  /** Gap between slices, in dp. */
  float getSliceSpace();

  /** How far a selected slice grows outward, in dp. */
  float getSelectionShift();
}
