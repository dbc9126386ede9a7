/*
 * Finds AddMaterialFragment's chart and save button in the inflated view and sends clicks on the
 * button to onSave; the superclass constructor binds MeasurementFragment's views first. unbind
 * clears the fields and the click listener, and calling it a second time throws
 * IllegalStateException.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;
import com.telbevex.admirego.views.LineChartView;

public class AddMaterialFragment_ViewBinding extends MeasurementFragment_ViewBinding {
  private AddMaterialFragment target;

  private View view2131296289;

  @UiThread
  public AddMaterialFragment_ViewBinding(AddMaterialFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mLineChart = Utils.findRequiredViewAsType(source, R.id.add_material_chart, "field 'mLineChart'", LineChartView.class);
    View view;
    // findRequiredView throws when the id is missing; the message names the field and method for
    // that error.
    view = Utils.findRequiredView(source, R.id.add_material_save, "field 'buttonSave' and method 'onSave'");
    target.buttonSave = Utils.castView(view, R.id.add_material_save, "field 'buttonSave'", Button.class);
    // Kept so unbind can remove the click listener.
    view2131296289 = view;
    // The debouncing listener drops quick repeat clicks, so a double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
  }

  @Override
  public void unbind() {
    AddMaterialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind hits the check above.
    this.target = null;

    target.mLineChart = null;
    target.buttonSave = null;

    view2131296289.setOnClickListener(null);
    view2131296289 = null;

    super.unbind();
  }
}
