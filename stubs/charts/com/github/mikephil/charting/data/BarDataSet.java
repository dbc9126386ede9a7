/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

import java.util.List;

/** Entries drawn as bars, coloured in turn by the set's colours. */
public class BarDataSet extends DataSet<BarEntry> {

  public BarDataSet(List<BarEntry> values, String label) {
    super(values, label);
  }
}
