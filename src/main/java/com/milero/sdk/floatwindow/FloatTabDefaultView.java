/*
 * A placeholder tab that only inflates the ppa_floatwindow_tab_1 layout into the parent, with the
 * base margin on every side. FloatWindowManager.createTab returns it for any index other than 0 or
 * 1.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.milero.sdk.util.ResourceUtil;

public class FloatTabDefaultView extends FloatTabBase {
    public String layoutName = "ppa_floatwindow_tab_1";

    public FloatTabDefaultView(Context context, RelativeLayout parentLayout) {
        super(context, parentLayout);
        view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(margin, margin, margin, margin);
        parentLayout.addView(view, params);
    }
}
