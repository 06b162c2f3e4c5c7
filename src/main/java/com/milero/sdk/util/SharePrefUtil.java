/*
 * Reads and writes the SDK's private preferences file, fetched from the application on each call,
 * so YPApp.getInstance() must return the application before any use.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.milero.sdk.YPApp;

/**
 * The SDK's preferences, kept on the application.
 */
public class SharePrefUtil {
    private static final String NAME = "yp_sdk";

    private static SharedPreferences prefs() {
        return YPApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getDealId() {
        return getString("deal_id", "");
    }

    public static void putPhone(String phone) {
        putString("phone", phone);
    }
}
