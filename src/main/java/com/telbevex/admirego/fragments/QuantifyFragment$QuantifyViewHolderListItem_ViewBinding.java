/*
 * Binds the list item holder's color swatch, name, percent and DRI views. Name and percent are
 * required TextViews. Color and DRI may be absent from a given layout, and are then left null,
 * which the holder's update method checks for. unbind clears all four references.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;

public class QuantifyFragment$QuantifyViewHolderListItem_ViewBinding implements Unbinder {
  private QuantifyFragment.QuantifyViewHolderListItem target;

  @UiThread
  public QuantifyFragment$QuantifyViewHolderListItem_ViewBinding(QuantifyFragment.QuantifyViewHolderListItem target,
      View source) {
    this.target = target;

    // Plain findViewById returns null for a missing view instead of failing, which makes the color
    // swatch optional.
    target.color = source.findViewById(R.id.quantify_item_color);
    target.name = Utils.findRequiredViewAsType(source, R.id.quantify_item_name, "field 'name'", TextView.class);
    target.percent = Utils.findRequiredViewAsType(source, R.id.quantify_item_percent, "field 'percent'", TextView.class);
    // An optional lookup leaves dri null when the layout has no DRI column.
    target.dri = Utils.findOptionalViewAsType(source, R.id.quantify_item_dri, "field 'dri'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuantifyFragment.QuantifyViewHolderListItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.color = null;
    target.name = null;
    target.percent = null;
    target.dri = null;
  }
}
