/*
 * Construction alone does the work: it builds a signed query from the app id, the current user id
 * and the time, then launches the float web view activity with REQUEST_CODE.
 */
package com.milero.sdk.action;

import android.content.Context;

import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.floatview.FloatWebViewActivity;
import com.milero.sdk.launch.ContextLauncher;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.params.RequestSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the platform's real-name page for the current user.
 */
public class IdAuthLauncher extends ContextLauncher {
    public static final int REQUEST_CODE = 0x3001;

    public IdAuthLauncher(Context context) {
        super(context);
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", SdkCore.get().getAppInfo().getAppId());
        map.put("user_id", AccountManager.get().getUid());
        // The time is in whole seconds, and the same map feeds both the query values and
        // computeSign, so the sign covers exactly the three values the URL carries.
        map.put("time", System.currentTimeMillis() / 1000);
        String url = UrlConfig.getBaseUrl() + "/sdk/idauth.php?app_id=" + map.get("app_id") + "&user_id=" + map.get("user_id")
                + "&time=" + map.get("time") + "&sign=" + RequestSigner.computeSign(map);
        launch(FloatWebViewActivity.newIntent(context, url, "实名认证"), REQUEST_CODE);
    }
}
