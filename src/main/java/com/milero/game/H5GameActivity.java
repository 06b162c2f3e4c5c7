/*
 * Hosts an H5 game in a WebView and connects it to the YPSdk platform SDK. onCreate builds the
 * WebView, creates the static H5Handler and registers a YPSdkListener. A successful SDK init posts
 * STARTGAME to the handler, which uses isShowSite and isShowAdGame to choose between a delayed ad
 * site, a timed ad game and the configured game URL. Those two methods fill the static siteInfo
 * and gameInfo, which the handler reads afterwards, so they must run before it touches them. SDK
 * login and logout results are passed back to the page by running JavaScript on YpUtil, and each
 * lifecycle callback is forwarded to YPSdk after the super call.
 */
package com.milero.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.platform.sdk.YPSdk;
import com.milero.game.model.H5GameInfo;
import com.milero.game.model.H5SiteInfo;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.CommonDialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.yp.sdk.R;

import java.util.HashMap;

public class H5GameActivity extends Activity {
    public static final String TAG = "ypgame";
    public WebView mWebView;
    public LinearLayout webviewLayout;
    public LinearLayout mNetWorkLayout;
    public TextView mTextView;
    public String mUrl;
    /**
     * Appended straight to the getFilesDir() path, which is why it starts with a slash.
     */
    public static final String APP_CACHE_DIRNAME = "/webcache";

    /**
     * Static so other classes can post through H5GameActivity.mHandler. onCreate replaces it each
     * time, so it refers to the newest activity instance.
     */
    public static H5Handler mHandler;
    /**
     * siteInfo is filled by isShowSite and gameInfo by isShowAdGame. Both stay null until those
     * run, and H5Handler reads them directly.
     */
    public static H5SiteInfo siteInfo;
    public static H5GameInfo gameInfo;
    public static JSONObject ConfigContent;
    //关闭按钮广告界面
    public TextView closeTextView;
    //网络加载异常刷新按钮
    public ImageView refreshImageView;

    public String mTitle;

    /**
     * Set to true just before the jump dialog loads the main game URL.
     */
    public boolean needClearHistory = false;

    //消息相关
    public static int HANDLER_MESSAGE_CODE_STARTGAME = 0x5001;
    /**
     * Posted with a delay equal to the ad game's play time. When it fires, H5Handler shows the
     * jump-to-game dialog.
     */
    public static int HANDLER_MESSAGE_CODE_AD_H5_TIME = 0x5002;
    /**
     * Posted when SDK init fails. H5Handler answers it with a dialog whose only wired button ends
     * the process.
     */
    public static int HANDLER_MESSAGE_CODE_INIT_FAIL = 0x5003;

    public static int HANDLER_MESSAGE_CODE_SDK_INIT = 0x6001;
    /**
     * Codes 0x6002 to 0x6006 make H5Handler call YPSdk login, logout, enterGame, pay and
     * roleUpgrade. ENTER, PAY and UPGRADE expect msg.obj to carry an H5ServerInfo, an H5PayInfo
     * and a level value.
     */
    public static int HANDLER_MESSAGE_CODE_SDK_LOGIN = 0x6002;
    public static int HANDLER_MESSAGE_CODE_SDK_LOGOUT = 0x6003;
    public static int HANDLER_MESSAGE_CODE_SDK_ENTER = 0x6004;
    public static int HANDLER_MESSAGE_CODE_SDK_PAY = 0x6005;
    public static int HANDLER_MESSAGE_CODE_SDK_UPGRADE = 0x6006;
    /**
     * Scheduled by isShowSite after the configured delay. H5Handler then calls showSite.
     */
    public static int HANDLER_MESSAGE_CODE_SHOW_SITE = 0x6007;
    public static int HANDLER_MESSAGE_CODE_SHOW_SITE_CLOSE = 0x6008;

    public FragmentManager fragmentManager;

    /**
     * Must run after setContentView because it depends on findViewById. It turns on JavaScript,
     * DOM storage, databases and app cache, installs the page clients and the JavaScript bridge,
     * and ends by showing a placeholder page.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    private void initWebView() {
        webviewLayout = (LinearLayout) findViewById(R.id.webviewLayout);

        // The WebView is looked up by resource name through ResourceUtil, while webviewLayout uses
        // the generated R id.
        mWebView = (WebView) findViewById(ResourceUtil.getId(this, "webview"));

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        // A wide viewport together with overview mode makes the page scale to the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // The same directory under the app's private files dir backs both the database path and
        // the app cache path.
        String dir = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        Log.e(TAG, "cacheDirPath=" + dir);
//设置数据库缓存路径
        mWebView.getSettings().setDatabasePath(dir);
        //设置  Application Caches 缓存目录
        mWebView.getSettings().setAppCachePath(dir);
        //开启 Application Caches 功能
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setVisibility(View.VISIBLE);

        mWebView.setWebViewClient(new H5WebClient(this));
        mWebView.setWebChromeClient(new H5WebChromeClient(this));
        // Exposes H5WebInterface to page scripts as window.YpOsUtil.
        mWebView.addJavascriptInterface(new H5WebInterface(this), "YpOsUtil");
        Log.e("yp", mWebView.getX5WebViewExtension() != null ? "使用x5" : "使用webview");


        // Placeholder content that stays until H5Handler loads a real URL after SDK init succeeds.
        mWebView.loadData("加载中...", "text/html;charset=utf-8", "utf-8");
    }


    /**
     * API 12 to 18 get plain hide flags. API 19 and up also get IMMERSIVE_STICKY, so a swipe shows
     * the bars only briefly. On API 11 and below nothing is changed, and any exception is only
     * printed.
     */
    public void hideBottomUIMenu() {
        try {
            //隐藏虚拟按键，并且全屏
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when h5url is non-empty, ad_h5_play_time is above zero and the
     * is_show_ad_h5 preference is still true. Example: h5url set, play time 30 and the preference
     * unset (defaults to true) give true, and H5Handler opens the jump dialog 30 s later. An empty
     * h5url returns false before gameInfo is replaced.
     */
    public boolean isShowAdGame() {
        boolean isShowAdGame = false;
        String url = H5util.getConfigH5Url();
        if ("".equals(url)) {
            return false;
        }
        // A non-numeric ad_h5_play_time makes parseInt throw here.
        int time = H5util.getConfigAdH5Time();

        gameInfo = new H5GameInfo();
        gameInfo.setGameUrl(url);
        gameInfo.setPlayTime(time);
        isShowAdGame = !TextUtils.isEmpty(gameInfo.getGameUrl())
                && gameInfo.getPlayTime() > 0;

        isShowAdGame = isShowAdGame && H5util.isShowAdh5();

        return isShowAdGame;

    }

    /**
     * Returns false without scheduling anything when the ad preference is off or ad_h5_url is
     * empty. Otherwise it posts SHOW_SITE after the delay, for example 5 s gives 5000 ms. A true
     * result makes H5Handler skip loading any game at STARTGAME.
     */
    public boolean isShowSite() {
        if (!H5util.isShowAdh5()) {
            return false;
        }

        // siteInfo is replaced before the URL check, so after this point it is non-null even on
        // the empty-URL false path.
        siteInfo = new H5SiteInfo();
        siteInfo.setSiteUrl(H5util.getConfigAdH5Url());
        siteInfo.setDelayTime(H5util.getConfigAdH5Time());
        siteInfo.setShowCloseBtntime(H5util.getConfigAdH5ShowCloseTime());
        siteInfo.setGiftCode(H5util.getConfigGiftCode());

        if (TextUtils.isEmpty(H5util.getConfigAdH5Url())) {
            return false;
        }

        Message message = Message.obtain();
        message.what = HANDLER_MESSAGE_CODE_SHOW_SITE;
        // Multiplying by a long keeps a large delay in seconds from overflowing int.
        mHandler.sendMessageDelayed(message, siteInfo.getDelayTime() * 1000L);

        return true;
    }

    /**
     * Opens H5AdActivity through H5util.showAd, but only once isShowSite has filled siteInfo.
     */
    public void showSite() {
        if (siteInfo != null) {
            H5util.showAd(this);
        }
    }

    /**
     * Only the left button is wired. It loads the main h5url and clears is_show_ad_h5, so on later
     * starts isShowSite and isShowAdGame both return false.
     */
    public void showJumpToGameDialog() {
        // 弹出对话框
        final CommonDialog dialog = new CommonDialog(this, "将跳转到新游戏", "单机游戏体验完成，将跳转至新游戏", true);
        dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                LogUtil.d("left click!");
                needClearHistory = true;
                mWebView.loadUrl(H5util.getConfigH5Url());
                // 关闭跳转到新游戏的广告。
                H5util.setShowAdH5(false);
            }
        });
        dialog.show();
    }

    /**
     * 转发给SDK
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YPSdk.get().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 优先调用第三方SDK的退出UI，没有则调用游戏自己的退出界面。
        if (YPSdk.get().hadQuitUI()) { // 第三方SDK提供的退出UI
            YPSdk.get().quit();
        } else { // 第三方的SDK没有提供退出UI
            new AlertDialog.Builder(this)
                    .setTitle("模拟游戏的退出UI\n确认退出游戏？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The process is ended right after finish, the same way onQuit ends it
                            // after the SDK's own quit UI.
                            H5GameActivity.this.finish();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * Order matters here. requestWindowFeature must come before setContentView, initWebView needs
     * the layout already set, and mHandler must exist before YPSdk can call the listener that
     * posts to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //隐藏状态栏
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // Hides the bars once at creation. The layout listener registered below applies the flags
        // again later.
        getWindow().getDecorView().setSystemUiVisibility(flags);

        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //设置布局界面
        setContentView(com.zhss.msqbt.R.layout.activity_main);

        //初始化handler
        mHandler = new H5Handler(this);
        //初始化webview
        initWebView();


        YPSdkListener listener = new YPSdkListener() {
            @Override
            public void onInit(YPCode code) {
                if (code == YPCode.CODE_SUCCESS) { // 初始化成功
                    LogUtil.e("初始化成功");
                    mHandler.sendEmptyMessage(HANDLER_MESSAGE_CODE_STARTGAME);
                } else {
                    LogUtil.e("初始化失败");
                    mHandler.sendEmptyMessage(HANDLER_MESSAGE_CODE_INIT_FAIL);
                }
            }

            @Override
            public void onLogin(YPCode code, LoginInfo loginInfo) {
                // On success the user id and token are passed to the page's YpUtil.onLogin as two
                // single-quoted string arguments.
                if (code == YPCode.CODE_SUCCESS) {
                    // 在此处获取用户ID及TOKEN
                    mWebView.loadUrl(String.format("javascript:YpUtil.onLogin('%s','%s')", loginInfo.getUserId(), loginInfo.getToken()));

                } else if (code == YPCode.CODE_CANCEL) {
                    Log.i("ypsdk", "登录取消");
                } else if (code == YPCode.CODE_FAIL) {
                    Log.i("ypsdk", "登录失败");
                }
            }

            @Override
            public void onLogout(YPCode code) {
                if (code == YPCode.CODE_SUCCESS) {
                    Log.e("ypsdk", "登出");
                    // 在此处监听登出操作
                    mWebView.loadUrl("javascript:YpUtil.onLogout()");
                }
            }

            @Override
            public void onQuit(YPCode code, String extension) {
                // Reached after the SDK's quit UI confirms. The activity is finished and the
                // process is ended, as in the fallback dialog in onBackPressed.
                if (code == YPCode.CODE_SUCCESS) {
                    H5GameActivity.this.finish();
                    System.exit(0);
                }
            }

            @Override
            public void onPay(YPCode code, String extension) {
                if (code == YPCode.CODE_SUCCESS) {
                    // 在此处监听购买操作
                }
            }

            @Override
            public void onCreateOrder(YPCode code, String orderId) {
                if (code == YPCode.CODE_SUCCESS) {
                    // 在此处监听下单操作
                    Log.e("yingpai", "下单成功：" + orderId);
                    Toast.makeText(H5GameActivity.this, "下单成功:" + orderId, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Registers the listener. onInit later posts STARTGAME or INIT_FAIL to mHandler.
        YPSdk.get().onCreate(this, listener);

        // Options for the QbSdk WebView core, handed over after the WebView has already been built
        // above.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);


        // Calls hideBottomUIMenu on every layout pass of the content view, so bars the system
        // brings back get hidden again.
        ViewTreeObserver viewTreeObserver = ((FrameLayout) this.findViewById(android.R.id.content)).getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hideBottomUIMenu();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YPSdk.get().onDestroy(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YPSdk.get().onNewIntent(this, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        YPSdk.get().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YPSdk.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        YPSdk.get().onResume(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        YPSdk.get().onSaveInstanceState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        YPSdk.get().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        YPSdk.get().onStop(this);
    }
}
