/*
 * Shows one web page in a full-screen activity with its own title bar and lets the page's script
 * call back into the app. newIntent packs the url and title as extras, and onCreate reads them,
 * builds the views and WebView through setupViews and initWebView, then loads the page. Script
 * calls reach a bridge object registered as "YpUtil", which posts numbered messages to
 * ActionHandler on the main looper. ActionHandler shows bind or identity-auth dialogs, or copies
 * text and launches another app. handler is assigned only after setupViews has started the first
 * load, and onDestroy clears it and destroys the WebView.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.action.BindPhoneAction;
import com.milero.sdk.action.IdAuthLauncher;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

public class FloatWebViewActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Log tag used by onPageStarted and onLoadResource.
     */
    public static final String TAG = FloatWebViewActivity.class.getSimpleName();
    public TextView titleView;
    public WebView webView;
    public LinearLayout webviewLayout;
    /**
     * Read from the "url" extra; it is the first page loaded by setupViews.
     */
    public String url;
    /**
     * Shown once in the title bar; onReceivedTitle does not replace it.
     */
    public String title;
    /**
     * An ActionHandler assigned at the end of onCreate and set to null in onDestroy; both bridge
     * methods post to it.
     */
    public Handler handler;

    /**
     * The extra keys "url" and "title" must match the ones onCreate reads back.
     */
    public static Intent newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, FloatWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by name at run time and must contain the ids strategy_layout,
        // strategy_layout_back, title, close and webviewLayout used below.
        this.setContentView(ResourceUtil.getLayoutId(this,"ppa_webview_float_acticity"));
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
		setupViews();
        handler = new ActionHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void setupViews() {
        initWebView();
        RelativeLayout layout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "strategy_layout"));
        layout.setVisibility(View.VISIBLE);
        LinearLayout backLayout= (LinearLayout) findViewById(ResourceUtil.getId(this, "strategy_layout_back"));
        backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(ResourceUtil.getId(this, "title"));
        titleView.setText(title);
        TextView closeView = (TextView) findViewById(ResourceUtil.getId(this, "close"));
        closeView.setOnClickListener(this);
        // webView is still null when its constructor threw in initWebView; then no page is loaded.
        if (webView != null)
            loadUrl(url);
    }


    //根据不同的系统
    public void loadUrl(String url){
        if(("4.4.3".equals(Build.VERSION.RELEASE))||
                ("4.4.4".equals(Build.VERSION.RELEASE))){
            webView.loadDataWithBaseURL("http://gw.publisher.example", "<script>window.location.href=\""+url+"\";</script>", "text/html", "utf-8", null);
        }else {
            Map<String,String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer","http://gw.publisher.example");
            webView.loadUrl(url,extraHeaders);
        }
    }

    /**
     * Creates the WebView inside webviewLayout, then sets its settings, its two clients and the
     * script bridge. If the constructor throws, a toast is shown and the method returns early,
     * leaving webView null and nothing else configured.
     */
    public final void initWebView() {
        webviewLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "webviewLayout"));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        try{
            webView = new WebView(this);
        }catch (Exception e) {
            e.printStackTrace();
            SdkCore.get().showToast("webview 初始化失败");
            return;
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webviewLayout.addView(webView, param);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setSafeBrowsingEnabled exists only from API 26 (O), hence the version check.
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each load go to the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            //页面加载完成
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") || url.startsWith("https")) {
                    loadUrl(url);
                }
                return true;
            }

            @Override
            // 参数：失败码，错误描述，失败的url
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource url="+url);
                super.onLoadResource(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once lets the page's alert() return without a dialog being shown.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // Exposed to page script as window.YpUtil, where only the @JavascriptInterface methods can
        // be called. These calls do not arrive on the UI thread, so any UI work is posted to
        // handler.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean canExtract() {
                if (AccountManager.get().getUser().getIs_bindphone() != 1) {
                    handler.sendEmptyMessage(1);
                } else if (AccountManager.get().getUser().getIs_idauth() != 1) {
                    handler.sendEmptyMessage(2);
                } else {
                    return true;
                }
                return false;
            }

            @JavascriptInterface
            public void jumpwx(String text){
                Message message = Message.obtain();
                message.what = 3;
                message.obj = text;
                handler.sendMessage(message);
            }

        }, "YpUtil");
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // Webview的返回事件。
        if (webView != null && webView.canGoBack()) {
            // The back key walks back through WebView history first and finishes the activity only
            // when there is none.
            webView.goBack();
        } else super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click; the back area and the close text both finish the
        // activity.
        if (view.getId() == ResourceUtil.getId(this, "strategy_layout_back")) {
            finish();
        } else if (view.getId() == ResourceUtil.getId(this, "refresh")) {
            if (webView != null)
                webView.reload();
        } else if (view.getId() == ResourceUtil.getId(this, "close")) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.dwithLine("float web activity finish");
        handler = null;
        if (webView != null) {
            // The view is detached from the layout before destroy is called on it.
            webviewLayout.removeView(webView);
            webView.destroy();
        }
    }

    public static void copyText(Activity context, String text) {
        copyToClipboard(context, text);
    }

    /**
     * 复制文字到剪贴板
     *
     * @param text 文字
     */
    public static void copyToClipboard(Activity context, String text) {
        // Replaces the primary clip with a plain-text clip carrying a fixed label.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("拷贝微信公众号", text);
        clipboard.setPrimaryClip(clipData);
    }

    /**
     * Bound to the main looper whatever thread creates it, so handleMessage runs on the UI thread
     * and can show dialogs for the held activity.
     */
    public static class ActionHandler extends Handler {
        public Activity activity;

        public ActionHandler(Activity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        /**
         * type 1 leads to phone binding and type 2 to identity auth, and it also picks the right
         * button's label. The left button only dismisses the dialog.
         */
        public final void showBindDialog(String title, String content, final int type) {
            CommonDialog dialog = new CommonDialog(activity, title, content);
            dialog.setLeftButtonText("取消");
            dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButtonText(type == 2 ? "前往认证" : "前往绑定");
            dialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (type == 1) {
                        // Constructing the action is the entire call; no reference to it is kept.
                        new BindPhoneAction(activity);
                    } else if (type == 2) {
                        new IdAuthLauncher(activity);
                    }
                }
            });
            dialog.show();
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes come from the bridge: 1 means the phone is not bound, 2 means identity
            // is not authenticated, and 3 means copy obj and launch the app. Any other code is
            // ignored.
            if (msg.what == 1) {
                showBindDialog("未绑定手机", "您未绑定手机，不能提现，是否前往绑定", 1);
            } else if (msg.what == 2) {
                showBindDialog("未实名认证", "您未实名认证，不能提现，是否前往实名认证", 2);
            } else if (msg.what == 3){
                String text = (String) msg.obj;
                copyText(activity, text);
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity; then only the copy takes effect.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                // WeChat may not be installed
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }

}
