/*
 * A lazily created singleton ties the game activity, the game's listener and the platform requests
 * together. init must come first: it stores the activity used by every later request and dialog,
 * and reports config success or failure through onInit. Login goes through a login dialog and an
 * age check, and pay goes through a check-in and a password dialog before onCreateOrder and onPay.
 * A main-thread handler repeats the heartbeat and the message fetch every minute while isLogin is
 * set, and logout clears that flag, the loop and the float UI.
 */
package com.milero.sdk.cp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.YPApp;
import com.milero.sdk.bean.AnnouncementInfo;
import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.db.MessageDao;
import com.milero.sdk.db.OrderDao;
import com.milero.sdk.dialog.AddictionDialog;
import com.milero.sdk.dialog.LoginDialog;
import com.milero.sdk.dialog.PayPasswordDialog;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.floatwindow.FloatWindowManager;
import com.milero.sdk.floatwindow.OrientationHelper;
import com.milero.sdk.http.HttpClient;
import com.milero.sdk.login.LoginHelper;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.params.AgeCheckRequest;
import com.milero.sdk.params.ConfigRequest;
import com.milero.sdk.params.GuidRequest;
import com.milero.sdk.params.ServerRequest;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.view.dialog.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yp.mutil.MutilSdk;

import java.util.Map;

/**
 * The SDK's core: init, login state, role, pay, quit, heartbeat with message fetch, and the
 * float ball.
 */
public class SdkCore {
    /**
     * Message id for the heartbeat loop; only the handler below acts on it, and other code can
     * send it through getHandler.
     */
    public static final int HANDLER_CODE_START_HEATBEAT = 0x7001;
    public static final long HEARTBEAT_INTERVAL = 60 * 1000L;
    public static final String SDK_VERSION = "2.3.6";

    private static SdkCore instance;

    public AnnouncementInfo mAnnouncementInfo;
    private Activity gameActivity;
    private YPSdkListener listener;
    /**
     * Replaced by init; before that it carries only the SDK version, so getAppInfo never returns
     * null.
     */
    private AppInfo appInfo = new AppInfo("", "", SDK_VERSION);
    private RoleInfo role;
    /**
     * Set from outside through setLogin; it gates the heartbeat and the float view's pause and
     * resume handling.
     */
    private boolean isLogin;
    private MyFloatView floatView;

    /**
     * Bound to the main looper, so the heartbeat, the fetch scheduling and the delayed pay check
     * run on the UI thread whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Ignores the message while logged out, which ends the loop because nothing is
            // re-queued.
            if (msg.what == HANDLER_CODE_START_HEATBEAT && isLogin) {
                // Drops any other queued heartbeat first, so a second start message cannot create
                // a second loop; the one delayed resend then leaves exactly one pending.
                removeMessages(HANDLER_CODE_START_HEATBEAT);
                HttpClient.post(gameActivity, ServerRequest.createHeartbeat(gameActivity), "heartbeat", logListener);
                fetchMessages();
                sendEmptyMessageDelayed(HANDLER_CODE_START_HEATBEAT, HEARTBEAT_INTERVAL);
            }
        }
    };

    private final HttpListener logListener = new HttpListener() {
        @Override
        public void onSucceed(int what, String tag, String response) {
            LogUtil.d(tag + ": " + response);
        }

        @Override
        public void onFailed(int what, String error) {
            LogUtil.e(error);
        }
    };

    public static synchronized SdkCore get() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    /**
     * Keeps the game activity and its listener, then asks the platform for the app's config.
     */
    public void init(Activity activity, String appId, String appKey, YPSdkListener listener) {
        this.gameActivity = activity;
        this.listener = listener;
        appInfo = new AppInfo(appId, appKey, SDK_VERSION);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
        HttpClient.post(activity, ConfigRequest.createConfig(activity), "config", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject obj = JSON.parseObject(response);
                // A non-zero ret reports failure through onInit and leaves the config map as it
                // was.
                if (obj.getIntValue("ret") != 0) {
                    LogUtil.e("config: " + obj.getString("msg"));
                    SdkCore.this.listener.onInit(YPCode.CODE_FAIL);
                    return;
                }
                JSONObject data = obj.getJSONObject("data");
                // fastjson's JSONObject is a Map, so the config object is stored as is. The notice
                // is optional, and when it is missing mAnnouncementInfo stays unchanged.
                appInfo.getAppConfigInfo().setConfig(data.getJSONObject("config"));
                JSONObject notice = data.getJSONObject("notice");
                if (notice != null) {
                    mAnnouncementInfo = notice.toJavaObject(AnnouncementInfo.class);
                }
                SdkCore.this.listener.onInit(YPCode.CODE_SUCCESS);
            }

            @Override
            public void onFailed(int what, String error) {
                SdkCore.this.listener.onInit(YPCode.CODE_FAIL);
            }
        });
    }

    /**
     * Requires init first, since the dialog uses the stored game activity; the age check runs only
     * after a successful login.
     */
    public void login() {
        new LoginDialog(gameActivity, new LoginHelper.LoginCallback() {
            @Override
            public void onComplete(boolean isLoginSuccess) {
                if (isLoginSuccess) {
                    checkAge();
                }
            }
        }).show();
    }

    /**
     * A minor refused play gets the dialog that ends the game.
     */
    private void checkAge() {
        HttpClient.post(gameActivity, AgeCheckRequest.createAgeCheck(gameActivity), "age", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject obj = JSON.parseObject(response);
                if (obj.getIntValue("ret") != 0) {
                    new AddictionDialog(gameActivity, "防沉迷提示", obj.getString("msg"), 2, true).show();
                }
            }

            // A network failure is only logged, so it never blocks play; only a non-zero ret shows
            // the dialog.
            @Override
            public void onFailed(int what, String error) {
                LogUtil.e(error);
            }
        });
    }

    /**
     * Order: the account is logged out, the flag is cleared and pending heartbeats are removed
     * before the float UI is torn down and the login listeners are told.
     */
    public void logout() {
        AccountManager.get().logout();
        isLogin = false;
        handler.removeMessages(HANDLER_CODE_START_HEATBEAT);
        if (floatView != null) {
            floatView.hide();
        }
        if (FloatWindowManager.popupWindow != null) {
            FloatWindowManager.popupWindow.dismiss();
            FloatWindowManager.popupWindow = null;
            FloatWindowManager.tabTwo = null;
            FloatWindowManager.tabThree = null;
        }
        LoginHelper.getInstance().notifyLogout(gameActivity);
    }

    /**
     * Only the confirm button reports onQuit with success; no cancel listener is set here, and the
     * game's listener decides what quitting does.
     */
    public void quit(Activity activity) {
        final CommonDialog dialog = new CommonDialog(activity, "退出游戏", "确定要退出游戏吗？");
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                listener.onQuit(YPCode.CODE_SUCCESS, "");
            }
        });
        dialog.show();
    }

    /**
     * The anti-addiction check-in comes first; a refusal shows its dialog instead of the pay one.
     */
    public void pay(final Payinfo payinfo) {
        // The amount is sent for check-in; on success both listener callbacks fire in order,
        // creation then payment, with the game's own order id.
        HttpClient.post(gameActivity, AgeCheckRequest.createCheckIn(gameActivity, payinfo.getAmount()), "checkin", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject obj = JSON.parseObject(response);
                if (obj.getIntValue("ret") != 0) {
                    new AddictionDialog(gameActivity, "防沉迷提示", obj.getString("msg"), 1, false).show();
                    return;
                }
                new PayPasswordDialog(gameActivity, payinfo, new PayPasswordDialog.PayCallback() {
                    @Override
                    public void onSuccess() {
                        listener.onCreateOrder(YPCode.CODE_SUCCESS, payinfo.getCpOrderId());
                        listener.onPay(YPCode.CODE_SUCCESS, payinfo.getCpOrderId());
                    }
                }).show();
            }

            @Override
            public void onFailed(int what, String error) {
                // A network failure only shows a toast, and neither listener callback fires, so
                // the game hears nothing about this purchase.
                showToast(error);
            }
        });
    }

    /**
     * After the delay the pending order is reported and marked paid.
     */
    public void checkPayDelay(int seconds) {
        // Runs on the main looper after the delay, e.g. 5 seconds becomes 5000 ms; the long
        // multiply keeps large second counts from overflowing int.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrderDao.OrderRecord order = OrderDao.getInstance().getPendingOrder();
                if (order != null) {
                    MutilSdk.get().purchaseReport(order.getOrderId(), order.getProductName(), order.getProductId(),
                            order.getMoney(), order.getPayType());
                    OrderDao.getInstance().markPaid(order.getOrderId());
                }
            }
        }, seconds * 1000L);
    }

    /**
     * The role object is kept for later level updates; the result of the enter-server request is
     * only logged.
     */
    public void enterGame(RoleInfo roleInfo) {
        role = roleInfo;
        HttpClient.post(gameActivity, ServerRequest.createEnterServer(gameActivity), "enterserver", logListener);
    }

    public RoleInfo getRole() {
        return role;
    }

    public void updateRoleLevel(int level) {
        if (role != null) {
            role.setRoleLevel(level);
        }
    }

    /**
     * Fetches the user's messages; new ones are stored (the id is unique) and the red dots follow.
     */
    private void fetchMessages() {
        Map<String, Object> params = GuidRequest.createMessageList(gameActivity);
        // A null parameter map means the request cannot be built, so nothing is fetched this
        // round.
        if (params == null) {
            return;
        }
        // Read before the request so the messages are stored under the account that asked for
        // them, even if the account changes before the reply.
        final long guid = AccountManager.get().getGuid();
        HttpClient.post(UrlConfig.getMessageUrl(), params, "message", new HttpListener() {
            @Override
            public void onSucceed(int what, String tag, String response) {
                JSONObject obj = JSON.parseObject(response);
                if (obj.getIntValue("ret") != 0) {
                    LogUtil.e("message: " + obj.getString("msg"));
                    return;
                }
                // Each item is inserted under the captured guid, and the red dots are recomputed
                // after the loop even when the list is empty.
                for (MessageInfo info : JSON.parseArray(obj.getString("data"), MessageInfo.class)) {
                    MessageDao.getInstance().insertMessage(guid, info);
                }
                showMyFloatViewTips();
            }

            @Override
            public void onFailed(int what, String error) {
                LogUtil.e(error);
            }
        });
    }

    public void addMyFloatViewToWindow() {
        if (floatView == null) {
            floatView = new MyFloatView(gameActivity, 0, 200, null);
        }
        floatView.show();
    }

    public void showFloatView() {
        if (floatView != null) {
            floatView.showFloatView();
        }
    }

    public void showMyFloatViewTips() {
        // The ball icons and the float window dot take the same flag, so they stay in step; the
        // window dot updates even before the ball exists.
        boolean show = OrientationHelper.hasUnreadMessages();
        if (floatView != null) {
            floatView.updateRoundIcons(show);
        }
        FloatWindowManager.setMessageRedDot(show);
    }

    public void onPause() {
        // Hidden on pause and shown on resume only while logged in, so these lifecycle calls never
        // bring the ball up before login.
        if (isLogin && floatView != null) {
            floatView.hide();
        }
    }

    public void onResume() {
        if (isLogin && floatView != null) {
            floatView.show();
        }
    }

    public void showToast(final String msg) {
        // Falls back to the application context when init has not stored an activity yet.
        final Context context = gameActivity != null ? gameActivity : YPApp.getInstance();
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtil.show(context, msg);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, msg);
            }
        });
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public YPSdkListener getYPSdkListener() {
        return listener;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Handler getHandler() {
        return handler;
    }
}
