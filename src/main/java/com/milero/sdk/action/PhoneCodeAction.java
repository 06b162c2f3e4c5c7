/*
 * Shared dialog for the phone-code account actions: the constructor inflates the layout, wires the
 * send, close and confirm buttons, and shows itself. Confirm validates the input, posts the
 * request that createRequest builds, and on a zero ret calls onSuccess before refreshing the float
 * window tabs.
 */
package com.milero.sdk.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.floatwindow.FloatWindowManager;
import com.milero.sdk.http.HttpClient;
import com.milero.sdk.login.VerifyCodeTimer;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.Map;

/**
 * The account dialogs that need a code sent to a phone: phone, code with its send button, and
 * a new password where the action needs one. Shown as soon as it is made.
 */
public abstract class PhoneCodeAction extends Dialog {
    public Activity activity;
    public EditText phoneView;
    public EditText codeView;
    public EditText passwdView;
    public VerifyCodeTimer codeTimer;

    /**
     * @param usePhone the account's bound phone gets the code, instead of one typed in
     */
    public PhoneCodeAction(Context context, String title, final String codeType, boolean usePhone, final boolean needPassword) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        // Callers must pass an Activity or this cast throws; the field is used for the input
        // checks, the request and the subclasses' request builders.
        activity = (Activity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_phone_dialog"), null);
        setContentView(view);
        ((TextView) view.findViewById(ResourceUtil.getId(context, "title"))).setText(title);
        phoneView = view.findViewById(ResourceUtil.getId(context, "phone"));
        codeView = view.findViewById(ResourceUtil.getId(context, "verifycode_edt"));
        passwdView = view.findViewById(ResourceUtil.getId(context, "passwd"));
        // Read once here; the send, confirm and success paths all use this same object, so
        // onSuccess edits the instance the account manager returned.
        final UserInfo user = AccountManager.get().getUser();
        // With usePhone the bound number is filled in and locked, so the code can only go to it;
        // otherwise the user types the phone.
        if (usePhone) {
            phoneView.setText(user.getUser_phone());
            phoneView.setEnabled(false);
        }
        passwdView.setVisibility(needPassword ? View.VISIBLE : View.GONE);
        Button sendButton = view.findViewById(ResourceUtil.getId(context, "verifycode"));
        codeTimer = new VerifyCodeTimer(context, sendButton, "ppa_verifycode_btn_bg");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends to whatever the phone field holds, which is the locked bound number when
                // usePhone is set; the callback does nothing.
                codeTimer.sendCode(user.getUser_name(), phoneView.getText().toString(), codeType, new VerifyCodeTimer.SendCallback() {
                    @Override
                    public void onCodeSent() {
                    }
                });
            }
        });
        view.findViewById(ResourceUtil.getId(context, "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeTimer.stop();
                dismiss();
            }
        });
        view.findViewById(ResourceUtil.getId(context, "ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneView.getText().toString();
                String code = codeView.getText().toString();
                final String password = passwdView.getText().toString();
                // Stops at the first failing check, and the password is checked only when the
                // action needs one, e.g. bind phone skips it.
                if (!Utils.checkPhone(activity, phone) || !Utils.checkVerifyCode(activity, code)
                        || (needPassword && !Utils.checkPassword(activity, password))) {
                    return;
                }
                // The subclass decides which of the four values go into the request: bind and
                // unbind send the phone, while change password sends the password instead.
                HttpClient.post(activity, createRequest(user.getUser_name(), phone, code, password), "", new HttpListener() {
                    @Override
                    public void onSucceed(int what, String tag, String response) {
                        JSONObject obj = JSON.parseObject(response);
                        // Any non-zero ret shows the server's msg and leaves the dialog open for
                        // another try.
                        if (obj.getIntValue("ret") != 0) {
                            SdkCore.get().showToast(obj.getString("msg"));
                            return;
                        }
                        // Success order: the subclass updates the user, a toast shows, the float
                        // window tabs refresh, then the timer stops and the dialog closes.
                        onSuccess(user, phone, password);
                        SdkCore.get().showToast("操作成功");
                        FloatWindowManager.refreshTabs();
                        codeTimer.stop();
                        dismiss();
                    }

                    @Override
                    public void onFailed(int what, String error) {
                        // A network failure only shows the error; the dialog and the countdown
                        // stay as they are.
                        SdkCore.get().showToast(error);
                    }
                });
            }
        });
        show();
    }

    public abstract Map<String, Object> createRequest(String name, String phone, String code, String password);

    public abstract void onSuccess(UserInfo user, String phone, String password);
}
