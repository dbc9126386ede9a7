/*
 * Binds the views of a SensorDataGraphFragment layout to that fragment's fields, and clears those
 * fields again, through the ButterKnife Unbinder interface. The constructor finds each view by id
 * inside source and assigns it to the matching field. unbind nulls every one of those fields and
 * drops the reference to the fragment, so it may be called only once for each binding.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;

public class SensorDataGraphFragment_ViewBinding implements Unbinder {
  private SensorDataGraphFragment target;

  @UiThread
  public SensorDataGraphFragment_ViewBinding(SensorDataGraphFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted field name is used only in that error message.
    target.tvSensorName = Utils.findRequiredViewAsType(source, R.id.sensor_name, "field 'tvSensorName'", TextView.class);
    target.tvSensorParameter = Utils.findRequiredViewAsType(source, R.id.sensor_parameter, "field 'tvSensorParameter'", TextView.class);
    target.gvSensorDataGrid = Utils.findRequiredViewAsType(source, R.id.sensor_data_grid, "field 'gvSensorDataGrid'", GridView.class);
    target.tnLineChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'tnLineChart'", LineChart.class);
    target.tnCombinedChart = Utils.findRequiredViewAsType(source, R.id.combined_chart, "field 'tnCombinedChart'", CombinedChart.class);
    target.tvNodeDisconnected = Utils.findRequiredViewAsType(source, R.id.node_disconnected_text, "field 'tvNodeDisconnected'", TextView.class);
    target.ivRecordStop = Utils.findRequiredViewAsType(source, R.id.sensor_data_record_stop, "field 'ivRecordStop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the member makes a second unbind hit the null check
    // and throw, instead of clearing the fields twice.
    SensorDataGraphFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSensorName = null;
    target.tvSensorParameter = null;
    target.gvSensorDataGrid = null;
    target.tnLineChart = null;
    target.tnCombinedChart = null;
    target.tvNodeDisconnected = null;
    target.ivRecordStop = null;
  }
}
