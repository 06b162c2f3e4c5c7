/*
 * A full-screen ad page in a WebView, loaded from the site URL in H5GameActivity.siteInfo.
 * shouldOverrideUrlLoading routes link taps. A marker host copies the gift code and closes the
 * page, download links open in the browser, and other http(s) URLs load in place. The close button
 * appears after a configured delay. close() tears down the WebView, clears H5util's ad flag and
 * posts a start-game message to H5GameActivity.mHandler. siteInfo must be non-null when this
 * activity is created and when it closes.
 */
package com.milero.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milero.game.model.H5SiteInfo;
import com.milero.sdk.util.ResourceUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yp.sdk.R;

public class H5AdActivity extends Activity {
    public static final String TAG = "ypgame";
    public LinearLayout mNetWorkLayout;
    public TextView mTextView;
    public ImageView refreshImageView;
    public String mUrl;
    public String mTitle;
    public static final String APP_CACHE_DIRNAME = "/webcache";

    public TextView closeTextView;
    public WebView mWebView;
    public LinearLayout webviewLayout;
    public boolean needClearHistory = false;
    public static JSONObject ConfigContent;

    /**
     * 复制内容到粘贴板
     *
     * @param mActivity 当前activity
     * @param str       复制的内容
     */
    public static void copyToClipboard(Activity mActivity, String str) {
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever is on the primary clip with str as plain text.
        cmb.setPrimaryClip(ClipData.newPlainText("label", str));
    }


    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    private void initWebView() {
        webviewLayout = (LinearLayout) findViewById(R.id.webviewLayout);
        // The WebView is looked up by name through ResourceUtil, while webviewLayout above uses a
        // generated id.
        mWebView = (WebView) findViewById(ResourceUtil.getId(this, "webview"));
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE sends every load to the network. DOM storage and the database stay enabled
        // below, and app cache stays off.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置本地缓存
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Builds the storage folder by appending "/webcache" to the app's files directory, e.g.
        // ".../files" becomes ".../files/webcache".
        String dir = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        mWebView.getSettings().setDatabasePath(dir);
        mWebView.getSettings().setAppCachePath(dir);
        mWebView.getSettings().setAppCacheEnabled(false);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setVisibility(View.VISIBLE);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page is not shown.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                Log.i(TAG, "onLoadResource1 url=" + url);
                super.onLoadResource(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "onReceivedError" + failingUrl);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A URL that does not start with "http", which also covers "https", is handed to
                // an external app through ACTION_VIEW. Clearing the component and selector leaves
                // the system to pick the target. A failure to start it is only logged.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Returning null lets the WebView carry on with the request as it normally
                    // would.
                    return null;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                //判断复制文案链接
                if (url.contains("www.cccc.ccc")) {
                    H5SiteInfo siteInfo = H5GameActivity.siteInfo;
                    // Without siteInfo nothing is copied, but the page still closes.
                    if(siteInfo!=null) {
                        copyToClipboard(H5AdActivity.this, siteInfo.getGiftCode());
                    }
                    close();
                    return true;
                }
                //特殊格式广告
                else if(url.startsWith("https://apps.bytesfield.com/download/extend") ||url.endsWith(".apk")){
                    H5util.openBrowser(H5AdActivity.this, url);
                    return true;
                }
                else if (url.startsWith("http") || url.startsWith("https")) {
                    H5util.loadUrl(webview, url);
                    return true;
                }
                // Any other scheme is consumed: returning true stops the WebView from loading it
                // itself.
                return true;
            }

        });
        // Page scripts reach an ADJsWebInterface holding this activity under the name
        // "YpADH5OsUtil".
        mWebView.addJavascriptInterface(new ADJsWebInterface(this), "YpADH5OsUtil");
    }


    public static class ADJsWebInterface {

        public H5AdActivity activity;

        public ADJsWebInterface(H5AdActivity activity) {
            this.activity = activity;
        }

    }

    public void close() {
        // The WebView is detached and destroyed before finish().
        webviewLayout.removeView(mWebView);
        mWebView.destroy();
        finish();
        // finish() only schedules teardown, so the flag reset and the message below still run.
        H5util.setShowAdH5(false);

        Message msg = Message.obtain();
        msg.what = H5GameActivity.HANDLER_MESSAGE_CODE_STARTGAME;
        // The delay is in seconds and converted to milliseconds, e.g. 3 becomes 3000. siteInfo
        // being null here would throw before the message is sent.
        H5GameActivity.mHandler.sendMessageDelayed(msg,H5GameActivity.siteInfo.getDelayTime()*1000L);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up back events are consumed, so the back key never leaves this page.
        // close() is the way out.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(com.zhss.msqbt.R.layout.ad_activity_main);
        // Must come after setContentView, because initWebView looks its views up in this layout.
        initWebView();

        final ImageView closeIv = findViewById(com.zhss.msqbt.R.id.ad_close);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        //延迟显示关闭按钮
        closeIv.setVisibility(View.INVISIBLE);
        closeIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeIv.setVisibility(View.VISIBLE);
            }
        }, H5GameActivity.siteInfo.getShowCloseBtntime() * 1000L);
        // Loading starts last, after the client is installed, so the first navigation already goes
        // through the routing above.
        H5util.loadUrl(mWebView,H5GameActivity.siteInfo.getSiteUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
