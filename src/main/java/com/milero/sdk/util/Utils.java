/*
 * Collects helpers used across the SDK: channel tags from YPSdk's configuration, input checks that
 * toast a reason on failure, date formatting, bitmap scaling, an emulator check, a first-start
 * flag and a user-info reader kept in the preferences. It also reads switches and values from the
 * app config held by SdkCore, as strings, with a default when the key is absent.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.lib.platform.sdk.YPSdk;
import com.milero.sdk.cp.SdkCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Channel tags come from the manifest meta-data yp_tag1..yp_tag4; empty where the build sets none.
     */
    private static String getTag(int index) {
        return YPSdk.get().getConfig("yp_tag" + index);
    }

    public static String getTag1(Context context) {
        return getTag(1);
    }

    public static String getTag2(Context context) {
        return getTag(2);
    }

    public static String getTag3(Context context) {
        return getTag(3);
    }

    public static String getTag4(Context context) {
        return getTag(4);
    }

    public static boolean isNumeric(String str) {
        // Needs at least one digit and nothing else, so an empty string, a sign or a decimal point
        // gives false.
        return str != null && str.matches("\\d+");
    }

    private static boolean check(Context context, String value, String regex, String error) {
        // matches() tests the whole string, so a valid value with extra characters around it still
        // fails.
        if (value == null || !value.matches(regex)) {
            ToastUtil.show(context, error);
            return false;
        }
        return true;
    }

    public static boolean checkPassword(Context context, String password) {
        // For example abc123 passes, while abc12 (five characters) or abc_123 fails.
        return check(context, password, "[A-Za-z0-9]{6,20}", "密码为6-20位字母或数字");
    }

    public static boolean checkPhone(Context context, String phone) {
        return check(context, phone, "1\\d{10}", "请输入正确的手机号");
    }

    public static boolean checkVerifyCode(Context context, String code) {
        return check(context, code, "\\d{4,6}", "请输入正确的验证码");
    }

    /**
     * Formats Unix seconds with the given pattern.
     */
    public static String getDate(int seconds, String pattern) {
        // Multiplying by 1000L widens to long first; in int, any seconds value above about 2.1
        // million would overflow.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /**
     * Shrinks the bitmap by ratio on both sides.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        // For ratio 2, a 100x50 bitmap becomes 50x25; Math.max keeps each side at least 1 pixel,
        // and a ratio below 1 enlarges.
        int width = Math.max(1, (int) (bitmap.getWidth() / ratio));
        int height = Math.max(1, (int) (bitmap.getHeight() / ratio));
        return scaleBitmap(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Codes are not sent to emulators.
     */
    public static boolean isAllowRegister(Context context) {
        return !(Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE));
    }

    /**
     * True on the first call after install, false from then on.
     */
    public static boolean isFirstStart() {
        boolean first = SharePrefUtil.getBoolean("first_start", true);
        if (first) {
            SharePrefUtil.putBoolean("first_start", false);
        }
        return first;
    }

    /**
     * Field index of the stored user info ("|"-separated), or "" when it is not there.
     */
    public static String readUserInfo(int index) {
        String[] fields = SharePrefUtil.getString("user_info", "").split("\\|");
        // split drops trailing empty fields, so "a|b|" has two fields and index 2 gives ""; index
        // must not be negative.
        return index < fields.length ? fields[index] : "";
    }

    private static String getConfig(String key, String defValue) {
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        Object value = config.get(key);
        // Non-string values are converted with +"", so a number 0 becomes "0".
        return value == null ? defValue : value + "";
    }

    public static boolean isShowFloatView() {
        // Only an explicit "0" hides it; a missing key falls back to "1" and any other value shows
        // it.
        return !"0".equals(getConfig("float_view", "1"));
    }

    public static boolean isShowFloatViewCustomer() {
        return !"0".equals(getConfig("show_customer", "1"));
    }

    public static String getQQCustomerNum() {
        return getConfig("qq_customer", "");
    }

    public static String getOfficialAccountName() {
        return getConfig("gzh_name", "");
    }

    /**
     * Orders of at least this amount are kept and reported later.
     */
    public static int getJRTTReportLimit() {
        // A non-numeric config value makes parseInt throw NumberFormatException.
        return Integer.parseInt(getConfig("jrtt_report_limit", "100"));
    }
}
