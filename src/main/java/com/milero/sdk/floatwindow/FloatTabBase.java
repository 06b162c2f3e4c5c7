/*
 * Shared base for float window tabs. It holds the context, the parent layout, the tab's root view
 * and a margin of 10 dp converted to pixels, which subclasses apply to each side. Subclasses
 * assign view; visibility changes and removal act on that view, and refresh does nothing unless
 * overridden.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.milero.sdk.util.ViewUtil;

public class FloatTabBase {
    public Context context;
    public View view;
    public RelativeLayout layout;
    public int margin;

    public FloatTabBase(Context context, RelativeLayout layout) {
    	this.context = context;
        this.layout = layout;
        margin = ViewUtil.dpToPx(10, layout);
    }

    public void refresh() {
    }

    public void setTabVisibility(int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }

    }

    public void removeFromLayout() {
        if (layout != null && view != null) {
            layout.removeView(view);
        }
        // view is cleared even when nothing was removed, so later visibility calls on this tab do
        // nothing and removing it again is harmless.
        view = null;
    }
}
