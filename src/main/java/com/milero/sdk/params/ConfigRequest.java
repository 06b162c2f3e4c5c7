/*
 * Builds the signed config request. It fills the device and app fields itself instead of calling
 * RequestSigner.addCommonParams, and leaves tag1, tag3, tag4 and user_id empty.
 */
package com.milero.sdk.params;

import android.content.Context;
import android.text.TextUtils;

import com.milero.sdk.YPApp;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ConfigRequest {

    public static Map<String, Object> createConfig(Context context) {

        String dealId = SharePrefUtil.getDealId();
        // A stored deal id is kept only if it is non-empty, numeric per Utils.isNumeric and at
        // least 10 characters long. For example, "12345" fails the length test and is sent as an
        // empty string.
        if ((TextUtils.isEmpty(dealId) || !Utils.isNumeric(dealId)) || dealId.length() < 10) {
            dealId = "";
        }
        Map<String, Object> map = new HashMap<>();
        String timeStr = System.currentTimeMillis() / 1000 + "";
        String mac = DeviceUtil.getMacAddress(context);
        String imei = DeviceUtil.getImei(context);

        map.put("app_id", SdkCore.get().getAppInfo().getAppId());
        map.put("tag1", "");
        map.put("tag2", Utils.getTag2(context));
        map.put("tag3", "");
        map.put("tag4", "");
        map.put("time", timeStr);
        map.put("ver", 1);
        map.put("os", "Android");
        map.put("pkg_name", DeviceUtil.getPackageName(context));
        map.put("sdk_ver", SdkCore.get().getAppInfo().getSdkVersion());
        // A null imei or mac becomes an empty string, so the map never holds null for these keys.
        map.put("imei", imei == null ? "" : imei);
        map.put("oaid", YPApp.moaid);
        map.put("mac", mac == null ? "" : mac);
        map.put("device", DeviceUtil.getUniqueID(context));

        map.put("deal_id", dealId);
        map.put("apitype", "config");
        map.put("pkg_ver", DeviceUtil.getVersionCode(context));

        map.put("user_id", "");

        // Signed last. The empty tag and user_id values still take part but add nothing to the
        // joined string.
        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }
}
