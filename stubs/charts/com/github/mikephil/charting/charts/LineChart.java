/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;

/** Draws a line per visible line data set. */
public class LineChart extends BarLineChartBase<LineData> {

  public LineChart(Context context) {
    super(context);
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LineData getLineData() {
    return getData();
  }

  @Override
  protected LineData lineData() {
    return getData();
  }

  @Override
  protected BarData barData() {
    return null;
  }
}
