/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: the limits the app set (else the chart takes them from the data), labels and lines. */
public abstract class AxisBase extends ComponentBase {

  private IAxisValueFormatter valueFormatter;
  private boolean drawGridLines = true;
  private boolean drawAxisLine = true;
  private boolean drawLabels = true;
  private float axisMinimum;
  private float axisMaximum;
  private boolean customAxisMin;
  private boolean customAxisMax;
  private float granularity = 1f;
  private boolean granularityEnabled;
  private int labelCount = 6;
  private boolean forceLabels;

  public void setValueFormatter(IAxisValueFormatter formatter) {
    valueFormatter = formatter;
  }

  /** Null unless set; then labels are plain numbers. */
  public IAxisValueFormatter getValueFormatter() {
    return valueFormatter;
  }

  public void setDrawGridLines(boolean enabled) {
    drawGridLines = enabled;
  }

  public boolean isDrawGridLinesEnabled() {
    return drawGridLines;
  }

  public void setDrawAxisLine(boolean enabled) {
    drawAxisLine = enabled;
  }

  public boolean isDrawAxisLineEnabled() {
    return drawAxisLine;
  }

  public void setDrawLabels(boolean enabled) {
    drawLabels = enabled;
  }

  public boolean isDrawLabelsEnabled() {
    return drawLabels;
  }

  public void setAxisMinimum(float min) {
    customAxisMin = true;
    axisMinimum = min;
  }

  public void setAxisMaximum(float max) {
    customAxisMax = true;
    axisMaximum = max;
  }

  public void resetAxisMinimum() {
    customAxisMin = false;
  }

  public void resetAxisMaximum() {
    customAxisMax = false;
  }

  public boolean isAxisMinCustom() {
    return customAxisMin;
  }

  public boolean isAxisMaxCustom() {
    return customAxisMax;
  }

  public float getAxisMinimum() {
    return axisMinimum;
  }

  public float getAxisMaximum() {
    return axisMaximum;
  }

  /** The smallest step between labels; setting it also turns it on. */
  public void setGranularity(float granularity) {
    this.granularity = granularity;
    granularityEnabled = true;
  }

  public float getGranularity() {
    return granularity;
  }

  public void setGranularityEnabled(boolean enabled) {
    granularityEnabled = enabled;
  }

  public boolean isGranularityEnabled() {
    return granularityEnabled;
  }

  /** About count labels, at round steps. */
  public void setLabelCount(int count) {
    setLabelCount(count, false);
  }

  /** With force, exactly count labels spread evenly from the axis minimum to its maximum. */
  public void setLabelCount(int count, boolean force) {
    labelCount = count;
    forceLabels = force;
  }

  public int getLabelCount() {
    return labelCount;
  }

  public boolean isForceLabelsEnabled() {
    return forceLabels;
  }
}
