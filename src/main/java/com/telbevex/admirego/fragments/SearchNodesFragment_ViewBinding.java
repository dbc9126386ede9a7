/*
 * Connects the fragment's list view to the fragment. The constructor looks up the required list
 * view in the source view, stores it in the target's listView field and sends each item click's
 * position to target.click. unbind then releases the field and the click listener.
 */
package com.telbevex.admirego.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.admirego.R;

public class SearchNodesFragment_ViewBinding implements Unbinder {
    private SearchNodesFragment target;
    private View view2131296493;

    @UiThread
    public SearchNodesFragment_ViewBinding(SearchNodesFragment target, View source) {
        this.target = target;

        // The lookup is required, so findRequiredView fails at once if the layout has no
        // search_nodes_listview.
        View view = Utils.findRequiredView(source, R.id.search_nodes_listview, "field 'listView' and method 'click'");
        target.listView = Utils.castView(view, R.id.search_nodes_listview, "field 'listView'", ListView.class);
        view2131296493 = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                target.click(p2);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchNodesFragment target = this.target;
        // target is cleared on the first call, so a second unbind throws here instead of unbinding
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

        ((AdapterView<?>)view2131296493).setOnItemClickListener(null);
        view2131296493 = null;
    }
}
