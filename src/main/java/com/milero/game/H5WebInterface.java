/*
 * Exposes five page-callable methods that each turn a JavaScript call into an Android Message and
 * post it to the game activity's static handler. JSON arguments are parsed into model objects
 * here, so the handler receives typed payloads rather than strings.
 */
package com.milero.game;

import android.os.Message;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.milero.game.model.H5PayInfo;
import com.milero.game.model.H5ServerInfo;

/**
 * The page's "YpOsUtil": each call is handed to H5Handler on the main thread.
 */
public class H5WebInterface {
    public H5GameActivity mActivity;

    public H5WebInterface(H5GameActivity activity) {
        mActivity = activity;
    }

    /**
     * Message.obtain reuses a pooled message. The handler switches on what and reads obj as the
     * payload, which is null for login and logout.
     */
    private void send(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        H5GameActivity.mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void login() {
        send(H5GameActivity.HANDLER_MESSAGE_CODE_SDK_LOGIN, null);
    }

    @JavascriptInterface
    public void logout() {
        send(H5GameActivity.HANDLER_MESSAGE_CODE_SDK_LOGOUT, null);
    }

    @JavascriptInterface
    public void enterGame(String json) {
        send(H5GameActivity.HANDLER_MESSAGE_CODE_SDK_ENTER, JSON.parseObject(json, H5ServerInfo.class));
    }

    @JavascriptInterface
    public void pay(String json) {
        send(H5GameActivity.HANDLER_MESSAGE_CODE_SDK_PAY, JSON.parseObject(json, H5PayInfo.class));
    }

    @JavascriptInterface
    public void roleUpgrade(String level) {
        send(H5GameActivity.HANDLER_MESSAGE_CODE_SDK_UPGRADE, level);
    }
}
