/*
 * Float window helpers: isPortrait compares the activity's screen width and height, and
 * hasUnreadMessages asks MessageDao whether the current account's guid has messages.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.milero.sdk.db.MessageDao;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.SystemUtils;

public class OrientationHelper {
	public static boolean isPortrait(Context context) {
        int screenWidth = SystemUtils.getScreenWidth((Activity)context);
        int screenHeight = SystemUtils.getScreenHeight((Activity)context);
        // The comparison is strict, so a square screen counts as landscape, while 1080 by 2340
        // counts as portrait. The context must be an Activity, or the cast fails.
        return screenWidth < screenHeight;
    }
	
	public static boolean hasUnreadMessages() {
        return MessageDao.getInstance().hasMessages(AccountManager.get().getGuid());
    }
}
