/*
 * Links LineChartView's chart field to the view with id line_chart and unlinks it on unbind.
 * ButterKnife.bind(this) in LineChartView's init creates it.
 */
package com.telbevex.admirego.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;
import com.github.mikephil.charting.charts.LineChart;

public class LineChartView_ViewBinding implements Unbinder {
  private LineChartView target;

  @UiThread
  public LineChartView_ViewBinding(LineChartView target) {
    // Uses the target view itself as the tree to search.
    this(target, target);
  }

  @UiThread
  public LineChartView_ViewBinding(LineChartView target, View source) {
    this.target = target;

    // Throws if the layout has no LineChart with this id, so a missing or wrongly typed view fails
    // at construction.
    target.mLineChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'mLineChart'", LineChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LineChartView target = this.target;
    // A second unbind fails here, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLineChart = null;
  }
}
