/*
 * Extends the measurement fragment's binding by looking up the fragment's required RecyclerView.
 * unbind clears that reference and then calls super.unbind, so the inherited bindings are released
 * too.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.telbevex.admirego.R;

public class QuantifyFragment_ViewBinding extends MeasurementFragment_ViewBinding {
  private QuantifyFragment target;

  @UiThread
  public QuantifyFragment_ViewBinding(QuantifyFragment target, View source) {
    // The parent binding runs first, so inherited fields are bound before this class adds its own.
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    QuantifyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
