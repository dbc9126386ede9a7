/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.components;

/** The horizontal axis. The stand-in draws its labels below the chart. */
public class XAxis extends AxisBase {

  public enum XAxisPosition {
    BOTTOM
  }

  private float labelRotationAngle;

  public void setPosition(XAxisPosition position) {
  }

  /** Degrees, clockwise; -45 turns the labels to rise to the right. */
  public void setLabelRotationAngle(float angle) {
    labelRotationAngle = angle;
  }

  public float getLabelRotationAngle() {
    return labelRotationAngle;
  }
}
