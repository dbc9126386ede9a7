/*
 * Connects CalibrationFragment's annotated fields and click handlers to views in its inflated
 * layout, and undoes this in unbind. The constructor looks up the four views by id and stores them
 * in the fragment. It then attaches debounced click listeners to the start and close buttons,
 * which call onButtonStart and onButtonClose. It keeps both button views so unbind can detach
 * their listeners. unbind clears the target reference first, so a second call throws.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;

public class CalibrationFragment_ViewBinding implements Unbinder {
  private CalibrationFragment target;

  /**
   * Button views kept only so unbind can remove their listeners.
   */
  private View view2131296302;

  private View view2131296300;

  @UiThread
  public CalibrationFragment_ViewBinding(final CalibrationFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes binding throw instead of leaving a null field.
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
    target.progressLabel = Utils.findRequiredViewAsType(source, R.id.progressLabel, "field 'progressLabel'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.completedLabel = Utils.findRequiredViewAsType(source, R.id.completedLabel, "field 'completedLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonStart, "method 'onButtonStart'");
    view2131296302 = view;
    // The debouncing listener filters rapid repeated clicks, so one tap does not start the
    // measurement sequence twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonClose, "method 'onButtonClose'");
    view2131296300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CalibrationFragment target = this.target;
    // A null target means unbind already ran; calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewFlipper = null;
    target.progressLabel = null;
    target.progressBar = null;
    target.completedLabel = null;

    // Listeners are removed so the views no longer call back into the fragment.
    view2131296302.setOnClickListener(null);
    view2131296302 = null;
    view2131296300.setOnClickListener(null);
    view2131296300 = null;
  }
}
