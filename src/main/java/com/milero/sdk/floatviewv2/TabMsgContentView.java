/*
 * Shows one message with its title, date and HTML body. During parsing, HtmlImageGetter hands out
 * empty drawables that fill in when ImageLoader finishes. Each link range gets a ClickableSpan
 * that opens its URL with ACTION_VIEW, and LinkMovementMethod delivers the taps. The back button
 * only sets this view to GONE, so it stays in its parent.
 */
package com.milero.sdk.floatviewv2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.util.ViewUtil;

public class TabMsgContentView extends RelativeLayout {

    public String layoutName = "ppa_floatwindow_tab_msg_content";

    public TabMsgContentView(final Context context, String title, String htmlContent, String date) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
        addView(contentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView backView = (ImageView)contentView.findViewById(ResourceUtil.getId(context, "back"));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        TextView titleView = (TextView) contentView.findViewById(ResourceUtil.getId(context, "title"));
        TextView contentText = (TextView) contentView.findViewById(ResourceUtil.getId(context, "content"));
        TextView dateView = (TextView) contentView.findViewById(ResourceUtil.getId(context, "dt"));
        titleView.setText(title);
        dateView.setText(date);

        // fromHtml calls getDrawable once for each image tag, passing its src.
        CharSequence fromHtmlContent = Html.fromHtml(htmlContent, new HtmlImageGetter(context, contentText), null);
        SpannableStringBuilder spannableContent = new SpannableStringBuilder(fromHtmlContent);
        // The URLSpans come from the anchor tags. Each gets a ClickableSpan over the same range
        // with the same flags.
        URLSpan[] urls = spannableContent.getSpans(0, fromHtmlContent.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            int start = spannableContent.getSpanStart(span);
            int end = spannableContent.getSpanEnd(span);
            int flags = spannableContent.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    try {
                        String url = span.getURL();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Any exception, such as no app to handle the URL, is printed and the
                        // click does nothing.
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            spannableContent.setSpan(clickable, start, end, flags);
        }
        contentText.setText(spannableContent);
        // Without this movement method, the ClickableSpans receive no taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The bitmap field holds the last image loaded for any tag in the text. The long-click
     * listener set in the constructor returns false in both branches, and each getDrawable call
     * replaces it.
     */
    public static class HtmlImageGetter implements Html.ImageGetter
    {
        public TextView textView;
        public Bitmap bitmap;
        public HtmlImageGetter(Context context, TextView textView)
        {
            this.textView = textView;
            textView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(bitmap == null) {
                        return false;
                    }
                    return false;
                }
            });
        }

        @Override
        public Drawable getDrawable(String source) {
            final ScaledBitmapDrawable drawable = new ScaledBitmapDrawable(textView);
            // Each image replaces the TextView's listener, so a long press saves the image from
            // the last getDrawable call.
            textView.setOnLongClickListener(new SaveBitmapLongClickListener(drawable, textView.getContext()));
            // Loading is asynchronous. The drawable is returned at once with no bitmap, so it
            // draws nothing until loading completes.
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    drawable.bitmap = loadedImage;
                    bitmap = loadedImage;
                    // Fixes the bounds at 100 dp square whatever the image size.
                    drawable.setBounds(0, 0, ViewUtil.dpToPx(100, textView), ViewUtil.dpToPx(100, textView));
                    textView.invalidate();
                    // Setting the same spanned text again makes the TextView lay out the image
                    // span with its new bounds; getDrawable is not called again.
                    textView.setText(textView.getText());
                }
            });
            return drawable;
        }
    }

    /**
     * Draws its own bitmap field at the origin, scaled to 100 dp square.
     */
    public static class ScaledBitmapDrawable extends BitmapDrawable {

        public Bitmap bitmap;
        public View targetView;

        public ScaledBitmapDrawable(TextView container) {
            targetView = container;
        }

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                // Replaces the field with the scaled result, so later draws, and a later save, use
                // the scaled image.
                bitmap = Utils.scaleBitmap(bitmap, ViewUtil.dpToPx(100, targetView), ViewUtil.dpToPx(100, targetView));
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }
}
