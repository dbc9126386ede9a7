/*
 * Connects the footer's DRI website view to the holder's onClickDriWebsite through a debouncing
 * click listener. It keeps that view in a field so unbind can detach the listener. The view is
 * required, so a footer layout without it fails when bound.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;

public class QuantifyFragment$QuantifyViewHolderListFooter_ViewBinding implements Unbinder {
  private QuantifyFragment.QuantifyViewHolderListFooter target;

  private View driWebsiteView;

  @UiThread
  public QuantifyFragment$QuantifyViewHolderListFooter_ViewBinding(
      final QuantifyFragment.QuantifyViewHolderListFooter target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.quantify_dri_website, "method 'onClickDriWebsite'");
    driWebsiteView = view;
    // The debouncing listener ignores rapid repeated taps, so the browser is not launched several
    // times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDriWebsite();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops its captured reference to the holder along with the stored view.
    driWebsiteView.setOnClickListener(null);
    driWebsiteView = null;
  }
}
