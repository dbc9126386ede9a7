/*
 * Ties MeasurementFragment to its inflated layout: it finds the start/stop button, progress bar
 * and progress text, stores them in the fragment's fields, and forwards button clicks to
 * onStartStop; unbind undoes all of this.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;

public class MeasurementFragment_ViewBinding implements Unbinder {
  private MeasurementFragment target;

  private View startStopView;

  @UiThread
  public MeasurementFragment_ViewBinding(final MeasurementFragment target, View source) {
    this.target = target;

    View view;
    // A required view missing from source makes binding fail at once, with the field and method
    // named in the message.
    view = Utils.findRequiredView(source, R.id.measurement_start_stop, "field 'ivStartStop' and method 'onStartStop'");
    target.ivStartStop = Utils.castView(view, R.id.measurement_start_stop, "field 'ivStartStop'", ImageButton.class);
    // Kept so that unbind can detach the click listener after the fragment's field is cleared.
    startStopView = view;
    // DebouncingOnClickListener folds rapid repeat taps into one call, so a double tap does not
    // start onStartStop twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStartStop();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.measurement_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressBarText = Utils.findRequiredViewAsType(source, R.id.measurement_progress_text, "field 'mProgressBarText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeasurementFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivStartStop = null;
    target.mProgressBar = null;
    target.mProgressBarText = null;

    startStopView.setOnClickListener(null);
    startStopView = null;
  }
}
