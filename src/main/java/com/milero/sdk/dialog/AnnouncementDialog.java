/*
 * Shows the SDK announcement as a title and an HTML body, both read from SdkCore's announcement
 * info. The constructor inflates the layout and passes the body to setHtmlContent. That method
 * parses the HTML and uses replaceUrlSpan to swap every URLSpan for a UrlClickSpan, so tapping a
 * link opens it with an ACTION_VIEW intent. Unlike the other dialogs, this one closes on an
 * outside touch.
 */
package com.milero.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;

public class AnnouncementDialog extends Dialog {
    public void replaceUrlSpan(Context context, SpannableStringBuilder spannable, URLSpan span) {
        // Start, end and flags are read before the old span is removed, because those values can
        // no longer be read once it is gone. The new span gets the same range and flags.
        int start = spannable.getSpanStart(span);//span的起始位置
        int end = spannable.getSpanEnd(span);//span的结束位置
        int flags = spannable.getSpanFlags(span);//复制原有flag
        ClickableSpan clickableSpan = new UrlClickSpan(context, span);//自定义点击跳转
        spannable.setSpan(clickableSpan, start, end, flags);//替换原来的span
        spannable.removeSpan(span);//移除原来的span
    }

    /**
     * Keeps the original URLSpan only to read its URL at click time.
     */
    public static class UrlClickSpan extends ClickableSpan {
        public URLSpan span;
        public Context context;

        public UrlClickSpan(Context context, URLSpan span) {
            this.span = span;
            this.context = context;
        }

        @Override
        public void onClick(@NonNull View widget) {
            LogUtil.e(span.getURL());
            // Any exception from parsing or starting the activity, such as no app handling the
            // URI, is caught and shown as a failure toast instead of crashing the click.
            try {
                Uri uri = Uri.parse(span.getURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                SdkCore.get().showToast("打开失败，是否安装抖音");
                e.printStackTrace();
            }

        }
    }

    public void setHtmlContent(Context context, TextView contentView, String html) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(spanned);
        //获取到所有的超链接
        URLSpan[] spans = spannableString.getSpans(0, spanned.length(), URLSpan.class);
        // The spans are collected into an array before the loop, so replacing them one by one
        // doesn't disturb the iteration. HTML with no links is set unchanged.
        if (spans.length != 0) {
            for (URLSpan span : spans) {
                LogUtil.e(span.getURL());
                replaceUrlSpan(context, spannableString, span);
            }
        }
        contentView.setText(spannableString);
        //必须加这个 才能点击
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reads the title and content from SdkCore.get().mAnnouncementInfo, so that info must be
     * loaded before this dialog is built.
     */
    public AnnouncementDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "ppa_announcement_dialog"), null);
        setContentView(view);
        TextView titleView = view.findViewById(ResourceUtil.getId(context, "title"));
        TextView contentView = view.findViewById(ResourceUtil.getId(context, "content"));
        titleView.setText(SdkCore.get().mAnnouncementInfo.getTitle());
        setHtmlContent(context, contentView, SdkCore.get().mAnnouncementInfo.getContent());
    }

    @Override
    public void show() {
        AccountManager.get().getUser().getNotice_no_popup();
        super.show();
    }
}
