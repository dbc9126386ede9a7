/*
 * Connects DatabaseDetailFragment's annotated fields and click handlers to views in its inflated
 * layout, and undoes this in unbind. The constructor stores the name field and chart in the
 * fragment. Each of the two buttons is found once, cast into its Button field, and given a
 * debounced listener that calls onSave or onDelete. unbind clears the target first, then nulls the
 * four fields and detaches both listeners, so a second call throws.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;
import com.telbevex.admirego.views.LineChartView;

public class DatabaseDetailFragment_ViewBinding implements Unbinder {
  private DatabaseDetailFragment target;

  /**
   * The save and delete button views, kept so unbind can remove their listeners.
   */
  private View view2131296328;

  private View view2131296326;

  @UiThread
  public DatabaseDetailFragment_ViewBinding(final DatabaseDetailFragment target, View source) {
    this.target = target;

    View view;
    target.editName = Utils.findRequiredViewAsType(source, R.id.database_edit_name, "field 'editName'", EditText.class);
    target.mLineChartView = Utils.findRequiredViewAsType(source, R.id.database_edit_chart, "field 'mLineChartView'", LineChartView.class);
    // The view is looked up once and then used both as the buttonSave field and as the click
    // source for onSave.
    view = Utils.findRequiredView(source, R.id.database_edit_save, "field 'buttonSave' and method 'onSave'");
    // castView fails if the view under this id is not a Button.
    target.buttonSave = Utils.castView(view, R.id.database_edit_save, "field 'buttonSave'", Button.class);
    view2131296328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.database_edit_delete, "field 'buttonDelete' and method 'onDelete'");
    target.buttonDelete = Utils.castView(view, R.id.database_edit_delete, "field 'buttonDelete'", Button.class);
    view2131296326 = view;
    // Debounced so rapid repeated taps call onDelete, and open its confirmation dialog, only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DatabaseDetailFragment target = this.target;
    // A cleared target means unbind already ran, so this throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editName = null;
    target.mLineChartView = null;
    target.buttonSave = null;
    target.buttonDelete = null;

    // Removing the listeners stops the buttons from calling into the fragment after unbinding.
    view2131296328.setOnClickListener(null);
    view2131296328 = null;
    view2131296326.setOnClickListener(null);
    view2131296326 = null;
  }
}
