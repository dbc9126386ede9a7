/*
 * Copies the ListView with id product_info_list from the inflated view into ProductInfoFragment's
 * productInfoList field, and unbind clears that field again.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;

public class ProductInfoFragment_ViewBinding implements Unbinder {
  private ProductInfoFragment target;

  @UiThread
  public ProductInfoFragment_ViewBinding(ProductInfoFragment target, View source) {
    this.target = target;

    target.productInfoList = Utils.findRequiredViewAsType(source, R.id.product_info_list, "field 'productInfoList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductInfoFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productInfoList = null;
  }
}
