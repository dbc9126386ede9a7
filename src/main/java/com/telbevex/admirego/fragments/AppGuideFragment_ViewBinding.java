/*
 * Links the fragment's annotated view fields to views in its inflated layout and clears them
 * again. ButterKnife.bind reaches the constructor, which looks up each id in the source view and
 * casts it to the field's type, failing when a required view is missing or of another type; unbind
 * nulls every field and can succeed only once.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;
import com.github.mikephil.charting.charts.PieChart;

public class AppGuideFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are bound; set to null by unbind, which is how a second unbind is
   * detected.
   */
  private AppGuideFragment target;

  @UiThread
  public AppGuideFragment_ViewBinding(AppGuideFragment target, View source) {
    this.target = target;

    target.pieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'pieChart'", PieChart.class);
    target.tvSelectionFeatures = Utils.findRequiredViewAsType(source, R.id.sensor_info_selection_features, "field 'tvSelectionFeatures'", CheckedTextView.class);
    target.tvSelectionApplications = Utils.findRequiredViewAsType(source, R.id.sensor_info_selection_applications, "field 'tvSelectionApplications'", CheckedTextView.class);
    target.tvSelectionPackage = Utils.findRequiredViewAsType(source, R.id.sensor_info_selection_package, "field 'tvSelectionPackage'", CheckedTextView.class);
    target.tvSelectionParameters = Utils.findRequiredViewAsType(source, R.id.sensor_info_selection_parameters, "field 'tvSelectionParameters'", CheckedTextView.class);
    target.tvSelectedHeader = Utils.findRequiredViewAsType(source, R.id.sensor_info_selected_header, "field 'tvSelectedHeader'", TextView.class);
    target.tvSelectedName = Utils.findRequiredViewAsType(source, R.id.sensor_info_selected_name, "field 'tvSelectedName'", TextView.class);
    target.ivSelectedImage = Utils.findRequiredViewAsType(source, R.id.sensor_info_selected_image, "field 'ivSelectedImage'", ImageView.class);
    target.sensorDescriptionListView = Utils.findRequiredViewAsType(source, R.id.sensor_info_description_list, "field 'sensorDescriptionListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppGuideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes any later unbind throw rather than run
    // again.
    this.target = null;

    target.pieChart = null;
    target.tvSelectionFeatures = null;
    target.tvSelectionApplications = null;
    target.tvSelectionPackage = null;
    target.tvSelectionParameters = null;
    target.tvSelectedHeader = null;
    target.tvSelectedName = null;
    target.ivSelectedImage = null;
    target.sensorDescriptionListView = null;
  }
}
