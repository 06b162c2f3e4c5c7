/*
 * Static helpers around the SDK's app configuration, a shared-preference flag and a few Android
 * intents. Each getConfig method reads one key from the config map in SdkCore's app info and
 * returns its string or int form. When the key is absent it returns an empty string or 0. The
 * is_show_ad_h5 flag defaults to true, so ads keep showing until setShowAdH5(false) is called.
 */
package com.milero.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.SharePrefUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class H5util {

    public static String getAppId() {
        return SdkCore.get().getAppInfo().getAppId();
    }

    public static String getAppKey() {
        return SdkCore.get().getAppInfo().getAppKey();
    }

    /**
     * A present key is converted with string concatenation, so a null value comes back as "null"
     * rather than an empty string.
     */
    public static String getConfigAdH5Url() {
        Map configs = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (configs.containsKey("ad_h5_url")) {
            return configs.get("ad_h5_url") + "";
        }
        return "";
    }

    /**
     * Example: a config value of 15 or "15" returns 15, while a non-numeric value makes parseInt
     * throw. H5GameActivity uses this value both as the ad-site delay and as the ad-game play
     * time.
     */
    public static int getConfigAdH5Time() {
        Map configs = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (configs.containsKey("ad_h5_play_time")) {
            String timeStr = configs.get("ad_h5_play_time") + "";
            return Integer.parseInt(timeStr);
        }
        return 0;
    }

    /**
     * isShowSite stores this as siteInfo's show-close-button time, in the same units the config
     * gives.
     */
    public static int getConfigAdH5ShowCloseTime() {
        Map configs = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (configs.containsKey("ad_h5_close_time")) {
            String timeStr = configs.get("ad_h5_close_time") + "";
            return Integer.parseInt(timeStr);
        }
        return 0;
    }

    public static String getConfigGiftCode() {
        Map configs = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (configs.containsKey("ad_h5_gcode")) {
            return configs.get("ad_h5_gcode") + "";
        }
        return "";
    }

    /**
     * h5游戏url
     */
    public static String getConfigH5Url() {
        Map configs = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        if (configs.containsKey("h5url")) {
            return configs.get("h5url") + "";
        }
        return "";
    }

    public static boolean isShowAdh5() {
        return SharePrefUtil.getBoolean("is_show_ad_h5", true);
    }

    public static void setShowAdH5(boolean showAdH5) {
        SharePrefUtil.putBoolean("is_show_ad_h5", showAdH5);
    }


    public static void showAd(Activity context) {
        Intent intent = new Intent(context, H5AdActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the chooser only when some installed activity can handle ACTION_VIEW for the URI.
     * Otherwise it shows a toast, so no ActivityNotFoundException is thrown.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On Android 4.4.3 and 4.4.4 this loads a small HTML page under a fixed base URL that
     * redirects through window.location. On other versions it loads the URL directly, sending that
     * same base URL as the Referer header.
     */
    public static void loadUrl(WebView webView, String url) {
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            webView.loadDataWithBaseURL("http://gw.game.example", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
        } else {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", "http://gw.game.example");
            webView.loadUrl(url, extraHeaders);
        }
    }
}
