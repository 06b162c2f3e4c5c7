/*
 * Builds the signed password-reset map: the new password's salted hash in data, the verification
 * code, and a token.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordRequest {

    public static Map<String, Object> createResetPassword(Context context, String name, String password, String code) {
        Map<String, Object> map = new HashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "update");
        map.put("code", code);
        map.put("data", MD5.md5sum(password + "YOUR_PASSWORD_SALT"));
        map.put("name", name);
        // The token uses the same timeStr as the time field, so both reflect the same second.
        map.put("token", RequestSigner.signToken(password, timeStr));
        map.put("type", "reset_passwd");

        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }
}
