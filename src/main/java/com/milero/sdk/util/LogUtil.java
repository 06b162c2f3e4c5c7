/*
 * Logs debug and error messages under the single tag ypsdk.
 */
package com.milero.sdk.util;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "ypsdk";

    public static void d(String msg) {
        // Appending "" turns a null message into the text null.
        Log.d(TAG, msg + "");
    }

    public static void e(String msg) {
        Log.e(TAG, msg + "");
    }

    /**
     * Formats the message and prefixes the caller's file and line.
     */
    public static void dwithLine(String format, Object... args) {
        // Index 0 is dwithLine itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + String.format(format, args));
    }
}
