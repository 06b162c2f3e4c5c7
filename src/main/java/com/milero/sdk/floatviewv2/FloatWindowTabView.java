/*
 * Builds one tab of the float window's tab bar, inflating the horizontal item layout or, in
 * portrait, the vertical one. It keeps references to the selection marker, title, icon and tip
 * badge, and the setters update them. Both visibility setters switch between VISIBLE and
 * INVISIBLE, so hidden parts keep their space and the title does not shift.
 */
package com.milero.sdk.floatviewv2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.floatwindow.OrientationHelper;
import com.milero.sdk.util.ResourceUtil;

public class FloatWindowTabView extends RelativeLayout {
    public ImageView selectIcon;
    public TextView titleView;
    public ImageView icon;
    public ImageView tipView;

    public FloatWindowTabView(Context context) {
        super(context);
        String layoutName = "ppa_floatwindow_tab_item";
        // Portrait uses the vertical layout; any other orientation keeps the default one.
        if(OrientationHelper.isPortrait(context)) {
            layoutName = "ppa_floatwindow_tab_item_vertical";
        }
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
        addView(contentView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Both layouts must contain the ids select, text, icon and tip, because every setter uses
        // these references.
        selectIcon = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "select"));
        titleView = (TextView) contentView.findViewById(ResourceUtil.getId(context, "text"));
        icon = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "icon"));
        tipView = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "tip"));
    }

    /**
     * Resolves the drawable by name through ResourceUtil.
     */
    public void setIconResource(Context context, String iconName) {
        icon.setImageResource(ResourceUtil.getDrawableId(context, iconName));
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setTipVisible(boolean visible) {
        if(visible) {
            tipView.setVisibility(View.VISIBLE);
        }else {
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The onDraw, onLayout and onMeasure overrides only call super.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSelect(boolean selected) {
        if(selected) {
            selectIcon.setVisibility(View.VISIBLE);
        }else {
            selectIcon.setVisibility(View.INVISIBLE);
        }
    }
}
