/*
 * Uses the shared phone-code dialog with the bound phone locked and the password field shown; the
 * request carries the account name, the new password and the code, but not the phone.
 */
package com.milero.sdk.action;

import android.content.Context;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.params.ResetPasswordRequest;

import java.util.Map;

/**
 * A code to the bound phone and a new password; the stored account takes the new password.
 */
public class ChangePasswordAction extends PhoneCodeAction {

    public ChangePasswordAction(Context context) {
        super(context, "修改密码", "reset_passwd", true, true);
    }

    @Override
    public Map<String, Object> createRequest(String name, String phone, String code, String password) {
        return ResetPasswordRequest.createResetPassword(activity, name, password, code);
    }

    @Override
    public void onSuccess(UserInfo user, String phone, String password) {
        // The time is saved in whole seconds as a string, with the integer division dropping the
        // milliseconds, e.g. 12345678 ms becomes "12345".
        AccountManager.get().saveAccount(user.getUser_id(), user.getUser_name(), password,
                (System.currentTimeMillis() / 1000) + "", user.getUser_name(), 0);
    }
}
