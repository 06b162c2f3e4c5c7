/*
 * Builds the ticket parameters with WorkOrderRequest and posts them to the API URL through
 * HttpClient with an empty tag. A reply with ret 0 shows a success toast; any other ret shows the
 * server's msg, and a network failure toasts the listener's error text.
 */
package com.milero.sdk.http;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.params.WorkOrderRequest;

/**
 * Sends a problem-feedback ticket and toasts the platform's answer.
 */
public class WorkOrderReporter {

    public static void createTicket(Activity activity, String title, int type, String content, String phone, String imgUrl, String code) {
        HttpClient.post(activity, WorkOrderRequest.createWorkOrder(activity, title, type, content, phone, imgUrl, code), "", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject obj = JSON.parseObject(response);
                SdkCore.get().showToast(obj.getIntValue("ret") == 0 ? "提交成功" : obj.getString("msg"));
            }

            @Override
            public void onFailed(int what, String error) {
                SdkCore.get().showToast(error);
            }
        });
    }
}
