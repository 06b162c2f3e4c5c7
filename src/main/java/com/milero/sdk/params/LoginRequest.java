/*
 * Builds the signed login map from the shared fields, the user name and a token derived from the
 * password and the same time value.
 */
package com.milero.sdk.params;

import android.content.Context;
import android.text.TextUtils;

import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest {

    public static Map<String, Object> createLogin(Context context, String userName, String password) {
        Map<String, Object> map = new HashMap<>();

        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "login");
        map.put("name", userName);
        map.put("token", RequestSigner.signToken(password, timeStr));
        // Reads stored user info at index 6 as an age. A value from 1 to 99, such as "18", adds
        // pkg_type "2", while "0" or "100" leaves it out. A non-numeric value makes parseInt throw
        // NumberFormatException.
        String age = Utils.readUserInfo(6);
        if (!TextUtils.isEmpty(age)) {
            int ageNum = Integer.parseInt(age);
            if (ageNum > 0 && ageNum < 100) {
                map.put("pkg_type", "2");
            }
        }
        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }


}
