/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.listener;

/** Holds the names of the gestures an OnChartGestureListener is told about. */
public abstract class ChartTouchListener {

  public enum ChartGesture {
    NONE, DRAG, ROTATE
  }

  private ChartTouchListener() {
  }
}
