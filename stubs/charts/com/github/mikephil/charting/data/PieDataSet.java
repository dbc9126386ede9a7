/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/** Entries drawn as pie slices, coloured in turn by the set's colours. */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

  private float sliceSpace;
  private float selectionShift = 18f;

  public PieDataSet(List<PieEntry> values, String label) {
    super(values, label);
  }

  /** In dp. */
  public void setSliceSpace(float space) {
    sliceSpace = space;
  }

  @Override
  public float getSliceSpace() {
    return sliceSpace;
  }

  /** In dp. */
  public void setSelectionShift(float shift) {
    selectionShift = shift;
  }

  @Override
  public float getSelectionShift() {
    return selectionShift;
  }
}
