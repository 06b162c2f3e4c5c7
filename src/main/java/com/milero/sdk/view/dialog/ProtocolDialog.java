/*
 * Shows a blocking personal-information notice whose first sentence links to the user agreement
 * and privacy policy pages, and remembers acceptance in shared preferences. showProtocolDialog
 * checks the stored flag: on first run it builds and shows a dialog kept in a static field,
 * otherwise it reports agreement at once without any UI. The agree button clears the flag and
 * reports true, while the cancel button reports false and stores nothing, so the dialog appears
 * again next time. hideDialog cancels and forgets the static instance.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.floatview.FloatWebViewActivity;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SharePrefUtil;

public class ProtocolDialog extends Dialog {

    /**
     * Most recently shown instance, set by showProtocolDialog and cleared by hideDialog, which can
     * only close the instance stored here.
     */
    public static ProtocolDialog dialog;

    public Context mContext;

    public final ProtocolDialogListener clickListener;

    public static boolean isShowLogin = false;

    public ProtocolDialog(Context context, ProtocolDialogListener listener) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        clickListener = listener;
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"ppa_protocol"), null);
        setContentView(view);
        TextView tvTitle = view.findViewById(ResourceUtil.getId(mContext, "title"));
        tvTitle.setText("个人信息保护指引");

        // Together with the outside-touch setting, this keeps the back key from closing the
        // dialog, so it closes only when code cancels it.
        setCancelable(false);

        TextView dialogMsg = view.findViewById(ResourceUtil.getId(mContext, "text1"));

        StringBuilder sb = new StringBuilder();
        sb.append("本个人信息保护指引将通过《用户协议》与《隐私政策》帮助你了解我们如何收集、处理个人信息。").append("\n");
        sb.append("1.我们可能会申请系统设备权限收集国际移动设备识别码，以及收集其他设备信息如网络设备硬件地址、日志信息，用于识别设备，进行信息推送和安全风控，并申请存储权限，用于下载及缓存相关文件。").append("\n");
        sb.append("2.上述权限以及摄像头、麦克风、相册(存储)、GPS、日历等权限均不会默认或强制开启收集信息。你有权拒绝开启，拒绝授权不会影响App提供基本服务。").append("\n");
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(sb.append("3.为实现信息分享、第三方登录、参加相关活动、综合统计分析等目的所必需，我们可能会调用剪切板并使用与功能相关的最小必要信息(口令、链接、统计参数等）。").toString());
        // 点击《用户协议》与《隐私政策》打开对应页面
        AgreementSpan userAgreement = new AgreementSpan(mContext,0);
        AgreementSpan privacyAgreement = new AgreementSpan(mContext,1);
        // Offsets count characters from the start of the first sentence: the 《 of 《用户协议》 is at
        // index 12 and its 》 at 17, so the exclusive end is 18, and 《隐私政策》 runs from 19 to 24.
        // Editing the leading text shifts these and misplaces the links.
        str.setSpan(userAgreement,12,18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(privacyAgreement,19,25,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogMsg.setText(str);

        // Without a link movement method, the clickable spans are drawn but never receive taps.
        dialogMsg.setMovementMethod(LinkMovementMethod.getInstance());

        Button confirmBtn = view.findViewById(ResourceUtil.getId(mContext, "ok"));
        Button cancelBtn = view.findViewById(ResourceUtil.getId(mContext, "cancel"));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing false makes isShow return false later, so showProtocolDialog skips the
                // dialog on future calls. Neither button dismisses the dialog itself.
                setProtocolShow(false);
                if(clickListener != null){
                    clickListener.onAgree(true);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onAgree(false);
                }
            }
        });
    }

    public static void hideDialog(){
        if (isShowDialog()){
            dialog.cancel();
            dialog = null;
        }
    }

    public static boolean isShowDialog(){
        return dialog != null && dialog.isShowing();
    }

    public static class AgreementSpan extends ClickableSpan{
        public Context context;
        public int linkType = 0;
        public AgreementSpan(Context context,int type){
            this.context = context;
            linkType = type;
        }
        @Override
        public void onClick(@NonNull View widget) {
            // Type 0 opens the bundled user agreement page, and any other value opens the privacy
            // page.
            if(linkType == 0) {
                Intent i = FloatWebViewActivity.newIntent(context, "file:///android_asset/yp_protocol.html", "用户协议");
                context.startActivity(i);
            }else{
                Intent i = FloatWebViewActivity.newIntent(context, "file:///android_asset/yp_private.html", "隐私协议");
                context.startActivity(i);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);      //设置链接颜色
            ds.setUnderlineText(false);      //去掉下划线
        }
    }

    public static boolean isShow(){
        // Defaults to true when the key was never written, so a fresh install shows the dialog.
        return SharePrefUtil.getBoolean("protocol_show",true);
    }

    private void setProtocolShow(boolean show){
        SharePrefUtil.putBoolean("protocol_show",show);
    }

    public static void showProtocolDialog(Context context,ProtocolDialogListener listener){
        if(isShow()) {
            dialog = new ProtocolDialog(context,listener);
            dialog.show();
        }else{
            listener.onAgree(true);
        }
    }
}
