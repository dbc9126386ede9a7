/*
 * Links PieChartView's chart field to the view with id pie_chart and unlinks it on unbind.
 * ButterKnife.bind(this) in PieChartView's init creates it.
 */
package com.telbevex.admirego.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;
import com.github.mikephil.charting.charts.PieChart;

public class PieChartView_ViewBinding implements Unbinder {
  private PieChartView target;

  @UiThread
  public PieChartView_ViewBinding(PieChartView target) {
    // Uses the target view itself as the tree to search.
    this(target, target);
  }

  @UiThread
  public PieChartView_ViewBinding(PieChartView target, View source) {
    this.target = target;

    // Throws if the layout has no PieChart with this id, so a missing or wrongly typed view fails
    // at construction.
    target.mPieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mPieChart'", PieChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PieChartView target = this.target;
    // A second unbind fails here, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPieChart = null;
  }
}
