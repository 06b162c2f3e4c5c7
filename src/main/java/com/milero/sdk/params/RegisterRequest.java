/*
 * Builds signed registration maps in two variants that differ only in the code field: empty in
 * one, supplied by the caller in the other.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest {

    public static Map<String, Object> createRegister(Context context, String userName, String password) {
        Map<String, Object> map = new HashMap<>();

        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "register");
        map.put("name", userName);
        // The password is never sent as typed. It is salted with a fixed constant and MD5 hashed,
        // the same hash RequestSigner.signToken starts from.
        map.put("passwd", MD5.md5sum(password + "YOUR_PASSWORD_SALT"));
        map.put("code", "");

        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }

    public static Map<String, Object> createRegisterWithCode(Context context, String userName, String password, String code) {
        Map<String, Object> map = new HashMap<>();

        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "register");
        map.put("name", userName);
        map.put("passwd", MD5.md5sum(password + "YOUR_PASSWORD_SALT"));
        // A null code stays in the map. computeSign treats it as an empty string, so it signs the
        // same as the empty-code variant.
        map.put("code", code);

        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }
}
