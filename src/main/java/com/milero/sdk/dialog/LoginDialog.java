/*
 * Shows a login form the user cannot cancel, prefilled from the last quick-login account in the
 * account store. Pressing login checks the password format, shows LoginHelper's loading indicator
 * and calls LoginHelper.login. When that completes the indicator goes away, the form closes only
 * on success, and the caller's callback gets the result either way.
 */
package com.milero.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.milero.sdk.YPApp;
import com.milero.sdk.db.AccountDao;
import com.milero.sdk.login.LoginHelper;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.Map;

/**
 * Account and password, filled in with the last account used.
 */
public class LoginDialog extends Dialog {

    public LoginDialog(final Activity activity, final LoginHelper.LoginCallback callback) {
        super(activity, ResourceUtil.getStyleId(activity, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "ppa_login_dialog"), null);
        setContentView(view);
        final EditText accountView = view.findViewById(ResourceUtil.getId(activity, "account"));
        final EditText passwordView = view.findViewById(ResourceUtil.getId(activity, "password"));
        Map<String, String> last = new AccountDao(YPApp.getInstance()).getQuickLoginAccount();
        // The password is filled only together with a stored account; with no saved account both
        // fields stay empty.
        if (last.containsKey("account")) {
            accountView.setText(last.get("account"));
            passwordView.setText(last.get("password"));
        }
        view.findViewById(ResourceUtil.getId(activity, "login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordView.getText().toString();
                // Only the password is checked here; a bad one toasts the reason and sends no
                // request.
                if (!Utils.checkPassword(activity, password)) {
                    return;
                }
                final LoginHelper helper = LoginHelper.getInstance();
                helper.showLoading(activity);
                helper.login(activity, accountView.getText().toString(), password, new LoginHelper.LoginCallback() {
                    @Override
                    public void onComplete(boolean isLoginSuccess) {
                        helper.dismissLoading();
                        // On failure the form stays open so the user can correct the input and
                        // retry.
                        if (isLoginSuccess) {
                            dismiss();
                        }
                        callback.onComplete(isLoginSuccess);
                    }
                });
            }
        });
    }
}
