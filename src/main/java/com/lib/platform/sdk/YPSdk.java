/*
 * Connects the PlatformBaseSdk lifecycle to SdkCore. Each overridden call runs the base
 * implementation first and then forwards to the matching SdkCore method, so the base class handles
 * the event before the platform does. get() hands out one lazily built instance. The app id and
 * key are read from configuration on first use and then cached. onCreate initialises SdkCore with
 * those credentials and the listener, so it must run before the calls that forward to SdkCore.
 */
package com.lib.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.util.ToastUtil;
import com.yp.platform.PlatformBaseSdk;

public class YPSdk extends PlatformBaseSdk {
    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static YPSdk get() {
        if (masterSDK == null) {
            synchronized (YPSdk.class) {
                if (masterSDK == null) {
                    masterSDK = new YPSdk();
                }
            }
        }
        return masterSDK;
    }

    private static YPSdk masterSDK;

    @Override
    protected void requestOrderResult(String extra, String userId, JSONObject orderJson) {
    }

    private Handler handler = new Handler();
    private String appid;
    private String appkey;

    /**
     * Reads the "s_appid" config value once and caches it. An empty or null result is not kept, so
     * the next call looks it up again.
     */
    private String getAppid() {
        if (TextUtils.isEmpty(appid)) {
            appid = getConfig("s_appid");
        }
        return appid;
    }

    /**
     * Same caching as getAppid, for "s_appkey".
     */
    private String getAppkey() {
        if (TextUtils.isEmpty(appkey)) {
            appkey = getConfig("s_appkey");
        }
        return appkey;
    }

    @Override
    public void initApp(Context context) {
        super.initApp(context);
    }

    @Override
    public void onCreate(Activity activity, YPSdkListener listener) {
        super.onCreate(activity, listener);
        // Configuration must be readable at this point because the credentials are fetched here.
        // The toast then checks isSDKInitSuccess, a field from the base class, as it stands right
        // after init returns.
        SdkCore.get().init(activity, getAppid(), getAppkey(), listener);
        if (!isSDKInitSuccess) {
            ToastUtil.show(activity, "未初始化成功");
        }
    }

    @Override
    public void login() {
        super.login();
        SdkCore.get().login();
    }

    @Override
    public void logout() {
        super.logout();
        SdkCore.get().logout();
    }

    @Override
    public void quit() {
        super.quit();
        // mContext is cast to Activity, so quit needs the context held by the base class to be an
        // Activity.
        SdkCore.get().quit((Activity) mContext);
    }

    @Override
    public void enterGame(RoleInfo roleInfo) {
        super.enterGame(roleInfo);
        SdkCore.get().enterGame(roleInfo);
    }

    @Override
    public void roleUpgrade(int level) {
        super.roleUpgrade(level);
        SdkCore.get().updateRoleLevel(level);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        SdkCore.get().onPause();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        SdkCore.get().onResume();
    }

    @Override
    public void pay(Payinfo payinfo) {
        super.pay(payinfo);
        SdkCore.get().pay(payinfo);
    }

    @Override
    public String getPlatformPayType() {
        return "";
    }

    @Override
    public String getPlatformVersion() {
        return "";
    }

    @Override
    public String getPlatformId() {
        return "0";
    }

    @Override
    public String getPlatformName() {
        return "yp";
    }

    @Override
    public boolean isFanchenmi() {
        return true;
    }

    @Override
    public boolean hadQuitUI() {
        return true;
    }
}
