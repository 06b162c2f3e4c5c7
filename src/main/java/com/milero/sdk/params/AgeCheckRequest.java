/*
 * Builds signed maps for two calls tied to the current user id: an under-age check and a check
 * carrying a money amount. Each map first gets the shared device and app fields from
 * RequestSigner, then its own fields. The sign is computed last, so it covers every other field.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.manager.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class AgeCheckRequest {

    public static Map<String, Object> createAgeCheck(Context context) {
        Map<String, Object> map = new HashMap<>();

        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "check_under_age_action");
        map.put("user_id", AccountManager.get().getUid());
        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }

    public static Map<String, Object> createCheckIn(Context context, float money) {
        Map<String, Object> map = new HashMap<>();

        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "checkindulege");
        map.put("user_id", AccountManager.get().getUid());
        // Stored as a Float. The sign uses its string form, so 6f enters the signature as "6.0".
        map.put("money", money);

        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }
}
