/*
 * Signs guid-based requests with a fixed string constant in place of the app key, and builds the
 * message-list map from the current user's guid.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuidRequest {


    /**
     * Joins the values in sorted key order, with null as empty, appends the constant and MD5s the
     * result. For {time:1700, guid:5} the input is "51700" followed by the constant.
     */
    public static String computeSecretSign(Map<String, Object> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            sb.append(map.get(key) == null ? "" : (map.get(key) + ""));
        }
        sb.append("YOUR_GUID_SIGN_KEY");
        String result = sb.toString();
        return MD5.md5sum(result);
    }

    // Returns null when the user has no guid.
    public static Map<String, Object> createMessageList(Context context) {
        long guid = AccountManager.get().getUser().getGuid();
        if (guid != 0) {
            Map<String, Object> map = new HashMap<>();
            // Seconds since the epoch, narrowed to int, so the map carries an Integer rather than
            // a String.
            int time = (int) (System.currentTimeMillis() / 1000);
            map.put("time", time);
            map.put("guid", guid);
            String sign = computeSecretSign(map);
            map.put("sign", sign);

            return map;
        } else {
            return null;
        }
    }
}
