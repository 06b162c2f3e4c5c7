/*
 * Holds the shared state of a platform adapter: the context, the game's listener, an init flag and
 * the application's manifest meta-data Bundle, which is read back as strings. initApp must run
 * first; it loads the Bundle and sets the init flag. onCreate then replaces the stored context
 * with the game activity and keeps the listener. The login, payment, role and lifecycle methods do
 * nothing here and are meant to be overridden. The platform identity and order-result methods must
 * be supplied by each subclass.
 */
package com.yp.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.listener.YPSdkListener;

/**
 * Base of a channel adapter: reads the app's platform settings from the manifest meta-data and
 * keeps the game activity and its listener. The game and lifecycle calls are hooks that the
 * adapter extends.
 */
public abstract class PlatformBaseSdk {
    protected Context mContext;
    protected YPSdkListener mListener;
    /**
     * True only after initApp finds both s_appid and s_appkey in the meta-data. A missing key or a
     * failed lookup leaves it false.
     */
    protected boolean isSDKInitSuccess = false;
    private Bundle metaData;

    /**
     * The manifest meta-data value of key, as text; "" when it is not set.
     */
    public String getConfig(String key) {
        // Loads lazily for callers that arrive here with a context but without initApp having
        // filled the Bundle. If an earlier lookup failed, it is retried on each call.
        if (metaData == null && mContext != null) {
            loadMetaData(mContext);
        }
        Object value = metaData == null ? null : metaData.get(key);
        // String concatenation turns any stored type into text, so an integer meta-data value of
        // 100 comes back as "100".
        return value == null ? "" : value + "";
    }

    private void loadMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
    }

    public void initApp(Context context) {
        mContext = context;
        loadMetaData(context);
        isSDKInitSuccess = metaData != null && metaData.containsKey("s_appid") && metaData.containsKey("s_appkey");
    }

    public void onCreate(Activity activity, YPSdkListener listener) {
        // Replaces the context set by initApp. getConfig keeps using the Bundle that was already
        // loaded.
        mContext = activity;
        mListener = listener;
    }

    public void login() {
    }

    public void logout() {
    }

    public void quit() {
    }

    public void enterGame(RoleInfo roleInfo) {
    }

    public void roleUpgrade(int level) {
    }

    public void pay(Payinfo payinfo) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    protected abstract void requestOrderResult(String extra, String userId, JSONObject orderJson);

    public abstract String getPlatformPayType();

    public abstract String getPlatformVersion();

    public abstract String getPlatformId();

    public abstract String getPlatformName();

    public abstract boolean isFanchenmi();

    public abstract boolean hadQuitUI();
}
