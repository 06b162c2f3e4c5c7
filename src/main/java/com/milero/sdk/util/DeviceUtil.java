/*
 * Gathers device and app details: hardware identifiers, which are all returned empty, a stable
 * install id, the app's package and version, the OS release and model, and the screen orientation.
 * Both version getters share one PackageManager lookup.
 */
package com.milero.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    /**
     * Since Android 10 apps get no IMEI, SIM serial or hardware MAC, so these identifiers are
     * reported empty.
     */
    public static String getImei(Context context) {
        return "";
    }

    public static String getDeviceId(Context context) {
        return "";
    }

    public static String getSimSerialNumber(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    /**
     * ANDROID_ID, or a random id kept in the preferences where the system gives none.
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharePrefUtil.getString("unique_id", "");
            if (TextUtils.isEmpty(id)) {
                // A UUID without its dashes, 32 hex characters, saved so later calls return the
                // same id while ANDROID_ID stays empty.
                id = UUID.randomUUID().toString().replace("-", "");
                SharePrefUtil.putString("unique_id", id);
            }
        }
        return id;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // null here lets getVersionCode return 0 and getVersionName an empty string instead of
            // throwing.
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static boolean isLandscape(Activity activity) {
        // Only LANDSCAPE counts; portrait and undefined orientations both give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
