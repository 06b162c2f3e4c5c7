/*
 * Turns message codes from the activity and the page bridge into UI and SDK actions. It runs on
 * the looper of the thread that built it, which is the main thread in H5GameActivity.onCreate.
 * Game-flow codes and SDK codes are checked in two separate if-chains, so every message is tested
 * against both. For STARTGAME it relies on isShowSite and isShowAdGame to fill the activity's
 * static siteInfo and gameInfo. ENTER, PAY and UPGRADE convert msg.obj into the SDK's RoleInfo,
 * Payinfo and int level.
 */
package com.milero.game;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lib.platform.sdk.YPSdk;
import com.milero.game.model.H5PayInfo;
import com.milero.game.model.H5ServerInfo;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.view.dialog.CommonDialog;

public class H5Handler extends Handler {

    /**
     * The instance passed at construction, used for callbacks into the activity. Delayed posts go
     * through the static H5GameActivity.mHandler instead.
     */
    public H5GameActivity mActivity;

    public H5Handler(H5GameActivity activity) {
        mActivity = activity;
    }


    @Override
    public void handleMessage(Message msg) {
        Object objMessage = msg.obj;
        int messageCode = msg.what;

        if (messageCode == H5GameActivity.HANDLER_MESSAGE_CODE_SHOW_SITE) {
            mActivity.showSite();
        } else if (messageCode == H5GameActivity.HANDLER_MESSAGE_CODE_STARTGAME) {
            // When the ad site is scheduled, no game URL is loaded here at all. Otherwise the ad
            // game takes precedence over the main game.
            if (!mActivity.isShowSite()) {
                if (mActivity.isShowAdGame()) {
                    // Cancels any pending play-time timer first, so a repeated STARTGAME leaves
                    // only one jump-dialog timer.
                    H5GameActivity.mHandler.removeMessages(H5GameActivity.HANDLER_MESSAGE_CODE_AD_H5_TIME);
                    if (TextUtils.isEmpty(H5GameActivity.gameInfo.getGameUrl())) {
                        mActivity.mWebView.loadUrl(H5GameActivity.siteInfo.getMiniGameUrl());
                    } else {
                        mActivity.mWebView.loadUrl(H5GameActivity.gameInfo.getGameUrl());
                    }
                    // Example: a play time of 30 posts AD_H5_TIME 30000 ms later, which opens the
                    // jump dialog.
                    H5GameActivity.mHandler.sendEmptyMessageDelayed(H5GameActivity.HANDLER_MESSAGE_CODE_AD_H5_TIME, H5GameActivity.gameInfo.getPlayTime() * 1000L);
                } else {
                    // With no ad game, the configured h5url is loaded directly.
                    mActivity.mWebView.loadUrl(H5util.getConfigH5Url());
                }
            }
        } else if (messageCode == H5GameActivity.HANDLER_MESSAGE_CODE_AD_H5_TIME) {
            mActivity.showJumpToGameDialog();
        }
        if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_LOGIN) {
            YPSdk.get().login();
        } else if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_LOGOUT) {
            YPSdk.get().logout();
        } else if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_ENTER) {
            H5ServerInfo serverInfo = (H5ServerInfo) objMessage;
            // An empty role level falls back to 0. A non-numeric one makes parseInt throw
            // NumberFormatException.
            int roleLevel = 0;
            if (!TextUtils.isEmpty(serverInfo.getRoleLevel())) {
                roleLevel = Integer.parseInt(serverInfo.getRoleLevel());
            }
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(serverInfo.getRoleId());
            roleInfo.setRoleName(serverInfo.getRoleName());
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setServerId(serverInfo.getServerId());
            roleInfo.setServerName(serverInfo.getServerName());
            YPSdk.get().enterGame(roleInfo);
        } else if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_PAY) {
            H5PayInfo payInfo = (H5PayInfo) objMessage;
            Payinfo payinfo = new Payinfo();
            payinfo.setAmount(payInfo.getAmount());
            payinfo.setProductId(payInfo.getProductId());
            payinfo.setProductName(payInfo.getProductName());
            payinfo.setServerId(payInfo.getServerId());
            payinfo.setServerName(payInfo.getServerName());
            payinfo.setCpOrderId(payInfo.getCpOrderId());
            // Role fields are copied from the role SdkCore holds, and stay unset when it holds
            // none.
            if (SdkCore.get().getRole() != null) {
                payinfo.setRoleId(SdkCore.get().getRole().getRoleId());
                payinfo.setRoleName(SdkCore.get().getRole().getRoleName());
                payinfo.setRoleLevel(SdkCore.get().getRole().getRoleLevel());
            }
            payinfo.setExtend(payInfo.getExtend());
            YPSdk.get().pay(payinfo);

        } else if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_SDK_UPGRADE) {
            // Concatenation turns any obj into text, for example Integer 12 becomes "12" and then
            // 12. A null obj becomes "null", which is not empty, so parseInt throws on it.
            String levelStr = objMessage + "";
            int level = 0;
            if (!TextUtils.isEmpty(levelStr)) {
                level = Integer.parseInt(levelStr);
            }
            YPSdk.get().roleUpgrade(level);
        } else if (msg.what == H5GameActivity.HANDLER_MESSAGE_CODE_INIT_FAIL) {
            // Only the left button, labelled to quit the game, is wired, and it ends the process
            // at once.
            final CommonDialog dialog = new CommonDialog(mActivity, "异常提示", "初始化失败，检查网络是否异常，稍后尝试重启游戏！", true);
            dialog.setLeftButtonText("退出游戏");
            dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            dialog.show();
        }
    }

}
