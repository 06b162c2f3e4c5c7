package com.milero.sdk.config;

/**
 * Drawable names of the float ball and the float window, and whether the activity item shows.
 */
public class IconConfig {
    public static String iconName = "ppa_float_icon";
    public static String strategyIcon = "ppa_floatwindow_bg";
    public static boolean showActivity = false;
}
