/*
 * Builds the signed heartbeat and enter-server maps, which carry the same fields and differ only
 * in apitype, plus a tab-separated start log line. Both maps put the user id under uid and take
 * the server and role fields from SdkCore's current role. When no role is set, those five fields
 * are sent as empty strings, so the key set stays the same.
 */
package com.milero.sdk.params;

import android.content.Context;

import com.milero.sdk.YPApp;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ServerRequest {


    public static Map<String, Object> createHeartbeat(Context context) {
        Map<String, Object> map = new HashMap<>();

        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "heartbeat");
        map.put("uid", AccountManager.get().getUid());
        if(SdkCore.get().getRole() != null){
            map.put("server_id", SdkCore.get().getRole().getServerId());
            map.put("role_id", SdkCore.get().getRole().getRoleId());
            map.put("role_name", SdkCore.get().getRole().getRoleName());
            // role_level keeps whatever type getRoleLevel returns, and the sign uses its string
            // form.
            map.put("role_level", SdkCore.get().getRole().getRoleLevel());
            map.put("server_name", SdkCore.get().getRole().getServerName());
        }else{
            map.put("server_id", "");
            map.put("role_id", "");
            map.put("role_name", "");
            // In this branch role_level is an empty String rather than the role's own value.
            map.put("role_level", "");
            map.put("server_name", "");
        }

        // Signed after the role fields, so both branches are covered.
        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }

    public static Map<String, Object> createEnterServer(Context context) {
        Map<String, Object> map = new HashMap<>();

        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = "" + timestamp;

        RequestSigner.addCommonParams(map, context, timeStr, "");

        map.put("apitype", "enterserver");
        map.put("uid", AccountManager.get().getUid());
        // Same role handling as the heartbeat map.
        if(SdkCore.get().getRole() != null){
            map.put("server_id", SdkCore.get().getRole().getServerId());
            map.put("role_id", SdkCore.get().getRole().getRoleId());
            map.put("role_name", SdkCore.get().getRole().getRoleName());
            map.put("role_level", SdkCore.get().getRole().getRoleLevel());
            map.put("server_name", SdkCore.get().getRole().getServerName());
        }else{
            map.put("server_id", "");
            map.put("role_id", "");
            map.put("role_name", "");
            map.put("role_level", "");
            map.put("server_name", "");
        }

        String sign = RequestSigner.computeSign(map);
        map.put("sign", sign);
        return map;
    }

    // Tab-separated start log line.
    public static String buildStartLog(Context context) {
        // Eighteen fields joined by tabs, with no tab after the last one. StringBuilder writes a
        // null value as the text "null", so missing device data appears as that word rather than
        // as an empty field.
        StringBuilder sb = new StringBuilder();

        sb.append("start").append("\t");
        sb.append(Utils.getTag1(context)).append("\t");
        sb.append(Utils.getTag2(context)).append("\t");
        sb.append(Utils.getTag3(context)).append("\t");
        sb.append(Utils.getTag4(context)).append("\t");
        sb.append(DeviceUtil.getUniqueID(context)).append("\t");
        sb.append("Android").append("\t");
        sb.append(DeviceUtil.getSystemVersion()).append("\t");
        // Spaces in the model name become hyphens, so "A B" is written as "A-B" and the field
        // stays a single token.
        sb.append(DeviceUtil.getSystemModel().replace(" ", "-")).append("\t");
        sb.append(DeviceUtil.getPackageName(context)).append("\t");
        sb.append(DeviceUtil.getVersionCode(context)).append("\t");
        sb.append(DeviceUtil.getVersionName(context)).append("\t");
        sb.append(SdkCore.get().getAppInfo().getSdkVersion()).append("\t");
        sb.append(DeviceUtil.getImei(context)).append("\t");
        sb.append(DeviceUtil.getDeviceId(context)).append("\t");
        sb.append(DeviceUtil.getSimSerialNumber(context)).append("\t");
        sb.append(Utils.isFirstStart()).append("\t");
        sb.append(YPApp.moaid);

        return sb.toString();
    }
}
