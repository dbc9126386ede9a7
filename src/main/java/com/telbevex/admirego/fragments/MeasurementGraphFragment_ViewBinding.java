/*
 * Binds MeasurementGraphFragment's material name label, chart and match grid from the inflated
 * layout when ButterKnife.bind runs in onCreateView, and clears those fields on unbind. It sets no
 * click listener; the fragment adds the grid's item listener itself.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;
import com.telbevex.admirego.views.LineChartView;

public class MeasurementGraphFragment_ViewBinding implements Unbinder {
  private MeasurementGraphFragment target;

  @UiThread
  public MeasurementGraphFragment_ViewBinding(MeasurementGraphFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the view is missing or has a different type.
    target.mtvMaterialName = Utils.findRequiredViewAsType(source, R.id.measurement_material_name, "field 'mtvMaterialName'", TextView.class);
    target.measurementChart = Utils.findRequiredViewAsType(source, R.id.measurement_chart, "field 'measurementChart'", LineChartView.class);
    target.mMatchesGridView = Utils.findRequiredViewAsType(source, R.id.measurement_match_grid, "field 'mMatchesGridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeasurementGraphFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mtvMaterialName = null;
    target.measurementChart = null;
    target.mMatchesGridView = null;
  }
}
