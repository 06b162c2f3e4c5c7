package com.milero.sdk;

import android.app.Application;

import com.lib.platform.sdk.YPSdk;

/**
 * The app's Application: keeps the instance the DAOs and preferences use, and starts the SDK.
 */
public class YPApp extends Application {
    /**
     * The device OAID. No OAID provider is built in, so it stays empty.
     */
    public static String moaid = "";

    private static YPApp instance;

    public static YPApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        YPSdk.get().initApp(this);
    }
}
