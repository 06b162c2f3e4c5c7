/*
 * Builds the signed map for filing a support work order under the current user id, with a title,
 * type, content, contact phone, code and one picture.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.manager.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class WorkOrderRequest {

    public static Map<String, Object> createWorkOrder(Context context, String title, int type, String content, String phone, String pictureUrl, String code) {
        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;
        String uid = AccountManager.get().getUid();
        Map<String, Object> map = new HashMap<>();
        RequestSigner.addCommonParams(map, context, timeStr, uid);
        map.put("apitype", "add_work_order");
        map.put("order_title", title);
        map.put("order_type", type);
        map.put("user_id", uid);
        map.put("code", code);
        map.put("content", content);
        map.put("user_phone", phone);
        // Wraps the single picture URL in a one-element bracketed list of quoted text: "a.png"
        // becomes ["a.png"], and null becomes ["null"].
        map.put("images", String.format("[\"%s\"]", pictureUrl));
        map.put("video", "");
        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }
}
