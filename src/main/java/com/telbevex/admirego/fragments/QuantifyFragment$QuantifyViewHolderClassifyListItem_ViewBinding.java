/*
 * Binds the classification list holder's name view, which must exist in the item layout and be a
 * TextView. unbind releases the name view.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;

public class QuantifyFragment$QuantifyViewHolderClassifyListItem_ViewBinding implements Unbinder {
  private QuantifyFragment.QuantifyViewHolderClassifyListItem target;

  @UiThread
  public QuantifyFragment$QuantifyViewHolderClassifyListItem_ViewBinding(QuantifyFragment.QuantifyViewHolderClassifyListItem target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.quantify_classify_item_name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuantifyFragment.QuantifyViewHolderClassifyListItem target = this.target;
    // target is cleared before the field, so any repeated unbind fails with IllegalStateException
    // rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
