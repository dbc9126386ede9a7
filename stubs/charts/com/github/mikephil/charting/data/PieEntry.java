/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.data;

/** One pie slice: its value (kept as y; x is 0) and its label. */
public class PieEntry extends Entry {

  private final String label;

  public PieEntry(float value, String label) {
    super(0f, value);
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
