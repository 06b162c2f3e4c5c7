/*
 * Resolves a resource id from its name and type in the running app's package, with a typed
 * shortcut for each kind the SDK uses.
 */
package com.milero.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceUtil {

    public static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists, so callers get 0 rather than an
        // exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }
}
