package com.milero.sdk.dock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

import com.milero.sdk.util.SystemUtils;

import java.util.List;

/**
 * Where the float ball docks: the nearer side, at a y kept on screen and clear of a notch.
 */
public class EdgeDockHelper {

    /**
     * The screen state the dock is computed for: notch rectangles (may be null), the view's
     * width and the notch insets of the two sides.
     */
    public static class ScreenState {
        public List<Rect> notchRects;
        public int viewWidth;
        public int notchLeft;
        public int notchRight;

        public ScreenState(List<Rect> notchRects, int viewWidth, int notchLeft, int notchRight) {
            this.notchRects = notchRects;
            this.viewWidth = viewWidth;
            this.notchLeft = notchLeft;
            this.notchRight = notchRight;
        }
    }

    public static boolean isOnLeftSide(Context context, int x) {
        return x < SystemUtils.getApplicationWidth((Activity) context) / 2;
    }

    /**
     * The current y clamped to the screen; a y that would put the view over a notch rectangle
     * moves just below it.
     */
    public static int computeEdgeY(Context context, WindowManager.LayoutParams params, ScreenState state) {
        int maxY = Math.max(0, SystemUtils.getScreenHeight((Activity) context) - state.viewWidth);
        int y = Math.max(0, Math.min(params.y, maxY));
        if (state.notchRects != null) {
            for (Rect rect : state.notchRects) {
                if (y < rect.bottom && y + state.viewWidth > rect.top) {
                    y = Math.min(rect.bottom, maxY);
                }
            }
        }
        return y;
    }
}
