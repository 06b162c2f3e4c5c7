/*
 * Builds the signed map for removing a phone from an account. It adds an update call of type
 * unbind_phone, with the phone, user name and verification code, on top of the shared fields.
 */
package com.milero.sdk.params;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UnbindPhoneRequest {

    public static Map<String, Object> createUnbindPhone(Context context, String userName, String phone, String code) {
        Map<String, Object> map = new HashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "update");
        map.put("code", code);
        map.put("data", phone);
        map.put("name", userName);
        map.put("type", "unbind_phone");
        // Signed last, so every field set above takes part.
        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }
}
