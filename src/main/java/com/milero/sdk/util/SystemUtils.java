/*
 * Reports screen and window sizes and navigation-bar facts for an activity's display, plus a
 * manufacturer check. Real metrics count the whole panel, including system bars, while getSize
 * gives the app's area, and isNavBarVisible compares the visible window frame with the real size.
 */
package com.milero.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

public class SystemUtils {

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Width of the app's area, without a side navigation bar.
     */
    public static int getApplicationWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Falls back to 0 when the platform defines no navigation_bar_height dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The navigation bar shows when the window's visible frame is smaller than the real screen.
     */
    public static boolean isNavBarVisible(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Either dimension being smaller counts, which covers a bar at the bottom and one at a
        // side in landscape.
        return frame.width() < getScreenWidth(activity) || frame.height() < getScreenHeight(activity);
    }

    public static boolean isHuawei() {
        // Case-insensitive, so HUAWEI and Huawei both match.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
