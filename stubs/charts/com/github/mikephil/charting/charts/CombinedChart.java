/* Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

/** Draws the bars of its bar data, then the lines of its line data on top. */
public class CombinedChart extends BarLineChartBase<CombinedData> {

  public CombinedChart(Context context) {
    super(context);
  }

  public CombinedChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected LineData lineData() {
    return getData() == null ? null : getData().getLineData();
  }

  @Override
  protected BarData barData() {
    return getData() == null ? null : getData().getBarData();
  }
}
