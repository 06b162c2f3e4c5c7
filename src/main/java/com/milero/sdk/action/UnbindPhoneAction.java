/*
 * Unbinds the account's phone: the code goes to the bound number shown read-only, no password is
 * asked, and on success the in-memory user is marked unbound with its phone cleared.
 */
package com.milero.sdk.action;

import android.content.Context;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.params.UnbindPhoneRequest;

import java.util.Map;

public class UnbindPhoneAction extends PhoneCodeAction {

    public UnbindPhoneAction(Context context) {
        super(context, "解绑手机", "unbind_phone", true, false);
    }

    @Override
    public Map<String, Object> createRequest(String name, String phone, String code, String password) {
        return UnbindPhoneRequest.createUnbindPhone(activity, name, phone, code);
    }

    @Override
    public void onSuccess(UserInfo user, String phone, String password) {
        user.setIs_bindphone(0);
        user.setUser_phone("");
    }
}
