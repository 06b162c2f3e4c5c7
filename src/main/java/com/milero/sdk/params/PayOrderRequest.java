/*
 * Builds the signed order map for a payment from the shared fields, the order, role and server
 * details, and the current user id.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.manager.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class PayOrderRequest {

    public static Map<String, Object> createPayOrder(Context context, float amount, String appOrderId, String desc, int payType, String serverId, String serverName, String roleId, String roleName, int roleLevel, String extra, String userPasswd, int discount) {
        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;
        String uid = AccountManager.get().getUid();
        Map<String, Object> map = new HashMap<>();
        RequestSigner.addCommonParams(map, context, timeStr, uid);
        map.put("apitype", "open");
        map.put("is_h5_pay", "1");
        map.put("app_data", extra);
        map.put("app_order_id", appOrderId);
        map.put("desc", desc);
        // Money is sent as a string made from the float, so 6f becomes "6.0", and the signature
        // uses the same text.
        map.put("money", "" + amount);
        map.put("pay_type", payType);
        map.put("server_id", serverId);
        map.put("server_name", serverName);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("user_coupon_id", "");
        map.put("user_id", AccountManager.get().getUid());
        map.put("user_passwd", userPasswd);
        // The discount and order_type 4 are added together, and only for a positive discount. With
        // zero or less, neither key exists and neither enters the sign.
        if (discount > 0) {
            map.put("discount", discount);
            map.put("order_type", 4);
        }

        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }
}
