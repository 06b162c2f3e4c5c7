/*
 * Holds the helpers shared by the request builders: common device and app fields, the password
 * token and the MD5 sign. Builders call addCommonParams first, then add their own fields, then
 * call computeSign and put the result under sign.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.YPApp;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.MD5;
import com.milero.sdk.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestSigner {

    // Token: MD5 of app id, app key, salted password hash and time.
    public static String signToken(String password, String time) {
        // This salted hash matches the passwd and data fields sent by register and reset.
        String pw = MD5.md5sum(password + "YOUR_PASSWORD_SALT");

        String token = MD5.md5sum(SdkCore.get().getAppInfo().getAppId() + SdkCore.get().getAppInfo().getAppKey() + pw + time);

        return token;
    }

    // Sign: MD5 of all values ordered by key, followed by the app key.
    public static String computeSign(Map<String, Object> map) {
        // Keys are sorted in String natural order, so case matters and uppercase sorts before
        // lowercase. Values are joined with no separator: {b:"2", a:"1"} gives "12" followed by
        // the app key. A null value adds nothing, the same as an empty string.
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            sb.append(map.get(key) == null ? "" : (map.get(key) + ""));
        }
        sb.append(SdkCore.get().getAppInfo().getAppKey());
        String result = sb.toString();
        String sign = MD5.md5sum(result);
        return sign;
    }

    public static void addCommonParams(Map<String, Object> map, Context context, String timeStr, String uid) {
        String mac = DeviceUtil.getMacAddress(context);
        String imei = DeviceUtil.getImei(context);

        map.put("app_id", SdkCore.get().getAppInfo().getAppId());
        map.put("tag1", Utils.getTag1(context));
        map.put("tag2", Utils.getTag2(context));
        map.put("tag3", Utils.getTag3(context));
        map.put("tag4", Utils.getTag4(context));
        map.put("time", timeStr);
        map.put("ver", 1);
        map.put("os", "Android");
        map.put("pkg_name", DeviceUtil.getPackageName(context));
        map.put("sdk_ver", SdkCore.get().getAppInfo().getSdkVersion());
        // A null imei or mac becomes an empty string. The oaid is stored as read, and a null oaid
        // still signs as empty.
        map.put("imei", imei == null ? "" : imei);
        map.put("oaid", YPApp.moaid);
        map.put("mac", mac == null ? "" : mac);
        map.put("device", DeviceUtil.getUniqueID(context));
    }
}
