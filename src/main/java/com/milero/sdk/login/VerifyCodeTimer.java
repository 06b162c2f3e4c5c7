/*
 * Requests a verification code and runs the resend countdown on the given button. sendCode builds
 * and signs the request, and on a ret of 0 it calls start. start posts countdownTask on handler to
 * count secondsLeft down and drives the button through updateButtonState. stop cancels the pending
 * tick, drops handler and task, and restores the initial button, so the next start builds both
 * again.
 */
package com.milero.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.http.HttpClient;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.params.RequestSigner;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 验证码倒计时
 */

public class VerifyCodeTimer {

    public Runnable countdownTask;
    public Handler handler;
    /**
     * Counts down from 60. The end of a countdown and stop both put it back to 60.
     */
    public int secondsLeft = 60;

    public Button button;
    public Context context;
    /**
     * Drawable name used in the enabled states; the constructor always overwrites this default.
     */
    public String buttonBackground = "ppa_verifycode_btn_bg";

    public SendCallback callback;

    public interface SendCallback {
        void onCodeSent();
    }

    public VerifyCodeTimer(Context context, Button button, String buttonBackground) {
        this.context = context;
        this.button = button;
        this.buttonBackground = buttonBackground;
    }

    public final void start() {
        // 启动计时器需要循环执行，采用 Handler 机制
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so the first start must run on a
            // thread that has one.
            handler = new Handler();
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    // 倒计时逻辑
                    if (secondsLeft > 1) {
                        secondsLeft--;     // 剩余秒数减1
                        updateButtonState(1);
                        button.setText(String.format(Locale.CHINESE, "重新发送 (%dS)", secondsLeft));
                        handler.postDelayed(this, 1000);  // 每隔1秒执行一次
                    } else {
                        // 倒计时结束，重置剩余秒数，回到初始状态
                        secondsLeft = 60;
                        updateButtonState(2);
                    }
                }
            };
        }
        // The first tick runs at once, so the button disables immediately rather than after a
        // second. A pending tick is dropped first, so a second start keeps one chain running.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 0);
    }

    /**
     * 重置按钮状态
     *
     * @param status <br/>0初始化,
     *               <br/>1倒计时，
     *               <br/>2倒计时恢复
     */
    public void updateButtonState(int status) {
        // A null button makes every status a no-op, and any status other than 0, 1 or 2 changes
        // nothing.
        if (null != button) {
            if (status == 0) {
                button.setBackgroundResource(ResourceUtil.getDrawableId(context, buttonBackground));
                button.setEnabled(true);
                button.setText("发送验证码");
                button.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ppa_vc_color")));
            } else if (status == 1) {
                button.setBackgroundResource(ResourceUtil.getDrawableId(context, "ppa_verifycode_btn_gray_bg"));
                button.setEnabled(false);
                button.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ppa_gray_2")));
            }else if (status == 2) {
                button.setBackgroundResource(ResourceUtil.getDrawableId(context, buttonBackground));
                button.setEnabled(true);
                button.setText("重新发送");
                button.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ppa_vc_color")));
            }
        }
    }


    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    public void sendCode(String name, String phone, String type, SendCallback callback) {
        // Read from the field when the response arrives, so a later sendCode made before an
        // earlier reply replaces the callback that reply will call.
        this.callback = callback;
        // An invalid phone returns before any request, leaving the button and countdown untouched.
        if (!Utils.checkPhone(context, phone)) {
            return;
        }
        String time = (System.currentTimeMillis() / 1000) + "";
        Map<String, Object> params = new HashMap<>();
        params.put("apitype", "send_code");
        params.put("app_id", SdkCore.get().getAppInfo().getAppId());
        params.put("device", DeviceUtil.getUniqueID(context));
        params.put("name", name);
        params.put("phone", phone);
        params.put("time", time);
        params.put("type", type);
        // The signature is computed last over the other seven entries, so it never covers itself.
        params.put("sign", RequestSigner.computeSign(params));

        // The context must be an Activity here, or this cast throws.
        HttpClient.post((Activity) context, params, "", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject resObj = JSON.parseObject(response);
                int ret = resObj.getInteger("ret");
                if (ret == 0) {
                    SdkCore.get().showToast("请求验证码成功！");
                    // The countdown starts before onCodeSent, so the caller already sees a
                    // disabled button. A nonzero ret leaves the button enabled for another try.
                    start();
                    VerifyCodeTimer.this.callback.onCodeSent();
                } else {
                    SdkCore.get().showToast(resObj.getString("msg"));
                }
            }

            @Override
            public void onFailed(int what, String error) {
                SdkCore.get().showToast("请求验证码失败！");
            }
        });
    }

    /**
     * 停止倒计时
     */
    public void stop() {
        updateButtonState(0);
        // handler is only nulled together with countdownTask, so calling stop before any start
        // just resets the button and the count.
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
            handler = null;
        }
        secondsLeft = 60;
    }

}
