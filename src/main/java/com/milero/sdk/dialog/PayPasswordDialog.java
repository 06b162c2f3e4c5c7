/*
 * Collects a payment password and submits a payment order for the given Payinfo. The OK button
 * checks the typed password with Utils.checkPassword and then calls requestPayment with pay type
 * 9. requestPayment may first record the order in OrderDao, then sends it through HttpClient. When
 * ret is 0, the user's platform currency balance is updated, the dialog closes and the PayCallback
 * runs. Otherwise the order is marked failed and the error text appears in tipsView. The dialog
 * closes only through the close icon or a successful payment.
 */
package com.milero.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.db.OrderDao;
import com.milero.sdk.http.HttpClient;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.params.PayOrderRequest;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.MD5;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.Map;

public class PayPasswordDialog extends Dialog {

    /**
     * The OK listener reads this field when it is clicked, so reassigning it before the click
     * changes which order is paid.
     */
    public Payinfo payinfo;
    public PayCallback callback;
    public TextView tipsView;


    public PayPasswordDialog(final Context context, Payinfo payinfo, PayCallback callback) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);//点击外部不关闭
        setCancelable(false);//点击back不关闭
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "ppa_pay_passwd_dialog"), null);
        setContentView(view);
        this.payinfo = payinfo;
        this.callback = callback;
        tipsView = view.findViewById(ResourceUtil.getId(context, "tips"));
        ImageView closeView = view.findViewById(ResourceUtil.getId(context, "close"));

        Button okButton = view.findViewById(ResourceUtil.getId(context, "ok"));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final EditText editText = view.findViewById(ResourceUtil.getId(context, "et_passwd"));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passString = editText.getText().toString();
                // Nothing is sent when checkPassword rejects the input. The cast requires the
                // dialog to be built with an Activity context.
                if (Utils.checkPassword(context, passString)) {
                    requestPayment((Activity) context, PayPasswordDialog.this.payinfo, 9, passString);
                }
            }
        });

    }

    /**
     * pwye is sent as the order's pay type and also stored on the record as a string, for example
     * 9 becomes "9".
     */
    public final void requestPayment(Activity context, Payinfo pay, int pwye, String paypwd) {
        OrderDao.OrderRecord dbRecord = new OrderDao.OrderRecord();
        dbRecord.setUid(AccountManager.get().getUid());
        dbRecord.setOrderId(pay.getCpOrderId());
        dbRecord.setProductName(pay.getProductName());
        dbRecord.setProductId(pay.getProductId());
        dbRecord.setProductType("gift");
        dbRecord.setPayType("" + pwye);
        dbRecord.setMoney(pay.getAmount());
        int delayTime = Utils.getJRTTReportLimit();
        // Only amounts at or above the limit are saved locally and start checkPayDelay(60). For
        // example, with a limit of 100, an amount of 100 is saved and 99 is not.
        if (pay.getAmount() >= delayTime) {
            OrderDao.getInstance().saveOrder(dbRecord);
            SdkCore.get().checkPayDelay(60);
        }

        // The typed password never goes into the request as entered; only the MD5 of the password
        // followed by a fixed suffix is passed.
        Map<String, Object> data =
                PayOrderRequest.createPayOrder(context, pay.getAmount(),
                        pay.getCpOrderId(), pay.getProductName(),
                        pwye, pay.getServerId(),
                        pay.getServerName(), pay.getRoleId(), pay.getRoleName(),
                        pay.getRoleLevel(), pay.getExtend(),
                        MD5.md5sum(paypwd + "YOUR_PAY_SALT"), 0);

        StringBuilder sb = new StringBuilder();
        sb.append(UrlConfig.getPayUrl()).append("?");
        for (String key : data.keySet()) {
            sb.append(key).append("=");
            sb.append(data.get(key)).append("&");
        }

        HttpClient.request(context, data, "", new HttpListener() {
            @Override
            public void onSucceed(int what, String url, String content) {
                LogUtil.e(content);
                // Only a request code of 0 is handled; any other code does nothing.
                switch (what) {
                    case 0:
                        JSONObject object = JSON.parseObject(content);
                        // Success needs a ret key equal to 0. A missing ret counts as failure: the
                        // order is marked failed, and text is shown only if the response has msg.
                        if (object.containsKey("ret") && object.getInteger("ret") == 0) {
                            LogUtil.e(object.getString("msg"));
                            // The new balance comes from data.platform_currency and is stored on
                            // the current user before the dialog closes and the callback runs.
                            int balance = object.getJSONObject("data").getInteger("platform_currency");
                            AccountManager.get().getUser().setPlatform_currency(balance);
                            dismiss();
                            if (callback != null) {
                                callback.onSuccess();
                            }

                        } else {
                            OrderDao.getInstance().markFailed(pay.getCpOrderId());
                            if (object.containsKey("msg")) {
                                tipsView.setVisibility(View.VISIBLE);
                                tipsView.setText(object.getString("msg"));
                            }
                        }
                        break;
                }
            }

            @Override
            public void onFailed(int what, String error) {
                // Network failures also mark the order failed and show the error in the dialog,
                // which stays open so the user can try again.
                OrderDao.getInstance().markFailed(pay.getCpOrderId());
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(error);
            }
        });
    }

    public interface PayCallback {
        void onSuccess();
    }
}
