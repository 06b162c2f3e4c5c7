/*
 * Binds a typed-in phone to the account: the code goes to that number, no password is asked, and
 * on success the in-memory user is marked bound with the new phone.
 */
package com.milero.sdk.action;

import android.content.Context;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.params.BindPhoneRequest;

import java.util.Map;

public class BindPhoneAction extends PhoneCodeAction {

    public BindPhoneAction(Context context) {
        super(context, "绑定手机", "bindphone", false, false);
    }

    @Override
    public Map<String, Object> createRequest(String name, String phone, String code, String password) {
        return BindPhoneRequest.createBindPhone(activity, name, phone, code);
    }

    @Override
    public void onSuccess(UserInfo user, String phone, String password) {
        user.setIs_bindphone(1);
        user.setUser_phone(phone);
    }
}
