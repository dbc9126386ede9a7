/*
 * Binds the pie chart view holder's chart view from its item view, and clears that reference on
 * unbind. The chart view is required, so an item layout that lacks it fails when bound.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;
import com.telbevex.admirego.views.PieChartView;

public class QuantifyFragment$QuantifyViewHolderChart_ViewBinding implements Unbinder {
  private QuantifyFragment.QuantifyViewHolderChart target;

  @UiThread
  public QuantifyFragment$QuantifyViewHolderChart_ViewBinding(QuantifyFragment.QuantifyViewHolderChart target, View source) {
    this.target = target;

    target.pieChartView = Utils.findRequiredViewAsType(source, R.id.quantify_pie_chart, "field 'pieChartView'", PieChartView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuantifyFragment.QuantifyViewHolderChart target = this.target;
    // The first unbind nulls target, so a second call throws instead of silently clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pieChartView = null;
  }
}
