/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.components;

/** A vertical axis, left or right; each data set names the one it is drawn against. */
public class YAxis extends AxisBase {

  public enum AxisDependency {
    LEFT, RIGHT
  }

  /** The stand-in draws no separate zero line. */
  public void setDrawZeroLine(boolean enabled) {
  }
}
