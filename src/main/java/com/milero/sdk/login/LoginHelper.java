/*
 * Runs phone-and-code login against the server and applies the outcome across the SDK. login posts
 * the request with a tag joining phone and code, and the success path hands that tag back to
 * handleLoginResult. handleLoginResult parses the JSON reply, stores user, token and account,
 * shows the float view, reports to MutilSdk, notifies the callback and the SDK listener, and
 * starts the heartbeat. A rejected reply clears account and login state instead. showLoading and
 * dismissLoading share the loadingDialog field.
 */
package com.milero.sdk.login;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.dialog.LoadingDialog;
import com.milero.sdk.floatwindow.OrientationHelper;
import com.milero.sdk.http.HttpClient;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.params.LoginRequest;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;
import com.yp.mutil.MutilSdk;

import java.util.Map;

/**
 * 处理登陆
 */

public class LoginHelper {

    public LoadingDialog loadingDialog;
    public static LoginHelper instance;

    public static LoginHelper getInstance() {
        synchronized (LoginHelper.class) {
            if (instance == null) {
                instance = new LoginHelper();
            }
        }
        return instance;
    }

    /**
     * Nulling the field after dismissing makes a second call do nothing.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 登出
     */
    public void notifyLogout(Activity activity) {
        dismissLoading();
        SdkCore.get().getYPSdkListener().onLogout(YPCode.CODE_SUCCESS);
    }

    /**
     * 登录
     */
    public void login(Activity activity, String phone, String code, LoginCallback callback) {
        Map<String, Object> params = LoginRequest.createLogin(activity, phone, code);
        // The tag carries phone and code through the request so handleLoginResult can save them,
        // which requires that neither contains '|'.
        String tag = phone + "|" + code;

        HttpClient.post(activity, params, tag, new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                handleLoginResult(activity, tag, response, callback);
            }

            @Override
            public void onFailed(int what, String error) {
                // A transport failure only reports false and leaves account and login state as
                // they were.
                callback.onComplete(false);
            }
        });
    }

    public void showLoading(Activity activity) {
        loadingDialog = LoadingDialog.show(activity, new LoadingDialog.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    public interface LoginCallback {
        void onComplete(boolean isLoginSuccess);
    }

    public void handleLoginResult(Activity activity, String tag, String response, LoginCallback callback) {
        JSONObject resObj = JSON.parseObject(response);
        int ret = resObj.getInteger("ret");
        // Any ret other than 0 counts as a rejection, and the server's msg becomes the toast.
        if (ret == 0) {
            UserInfo userInfo = JSON.parseObject(resObj.getJSONObject("data").toJSONString(), UserInfo.class);

            LogUtil.e("登录成功！");
            AccountManager.get().setUser(userInfo);

            // The bar is escaped because split takes a regex. Trailing empty strings are dropped,
            // so an empty code makes "phone|" yield one part, and the flow falls to the error
            // toast with the user already set.
            String[] tags = tag.split("\\|");
            if (tags.length == 2) {
                String phone = tags[0];
                String code = tags[1];
                //保存token
                LogUtil.e(userInfo.getGuid() + "");
                AccountManager.get().saveToken(userInfo.getSession_id());
                AccountManager.get().saveAccount(userInfo.getUser_id(), phone,
                        code, (System.currentTimeMillis() / 1000) + "",
                        phone, 0);
                if (Utils.isShowFloatView()) {
                    SdkCore.get().addMyFloatViewToWindow();
                    SdkCore.get().showFloatView();
                    if (OrientationHelper.hasUnreadMessages()) {
                        SdkCore.get().showMyFloatViewTips();
                    }
                }
                //更新mutil上报的唯一用户id
                MutilSdk.get().setUserUniqueID(userInfo.getUser_id());
                //上报登录
                MutilSdk.get().loginReport(userInfo.getUser_id());

                if (null != callback) {
                    callback.onComplete(true);
                }

                // The login flag and onLogin follow the caller's callback. The heartbeat message
                // is sent last, once user, token and flag are all in place.
                SdkCore.get().setLogin(true);
                YPSdkListener listener = SdkCore.get().getYPSdkListener();
                if (listener != null) {
                    listener.onLogin(YPCode.CODE_SUCCESS, new LoginInfo(userInfo.getUser_id(), userInfo.getSession_id()));
                }

                // 开启心跳
                SdkCore.get().getHandler().sendEmptyMessage(SdkCore.HANDLER_CODE_START_HEATBEAT);
            } else {
                SdkCore.get().showToast("登陆后异常");
            }
        } else {
            if (null != callback) {
                callback.onComplete(false);
            }
            // A rejection resets the stored account and the login flag so that no earlier session
            // is kept.
            AccountManager.get().logout();
            SdkCore.get().setLogin(false);
            SdkCore.get().showToast(resObj.getString("msg"));
        }
    }
}
