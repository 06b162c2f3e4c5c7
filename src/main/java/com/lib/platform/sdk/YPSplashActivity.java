/*
 * A launch screen that goes full screen and shows a protocol dialog before anything else. It calls
 * startSplash with the bundle it received only after the user agrees. If the user declines, a
 * confirm dialog stacks on top. Its left button only dismisses that dialog, and its right button
 * finishes the activity and ends the process.
 */
package com.lib.platform.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.milero.sdk.YPActivity;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.sdk.view.dialog.ProtocolDialog;
import com.milero.sdk.view.dialog.ProtocolDialogListener;

public abstract class YPSplashActivity extends YPActivity {


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The title feature is requested before any content is added, because Android rejects
        // window feature requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //弹窗进行 协议选择
        ProtocolDialog.showProtocolDialog(this, new ProtocolDialogListener() {
            @Override
            public void onAgree(boolean isAgree) {
                // Agreement is the only path to startSplash. Refusal never starts the game,
                // whichever button the user picks next.
                if (isAgree) {
                    //隐藏用户协议框
                    ProtocolDialog.hideDialog();
                    //开始游戏
                    startSplash(bundle);
                } else {
                    //如果不同意游戏协议，退出游戏
                    CommonDialog commonDialog = new CommonDialog(YPSplashActivity.this, "退出游戏", "未同意隐私协议将退出游戏。");
                    commonDialog.setLeftButtonText("取消");
                    commonDialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm dialog is dismissed, so the user stays on this
                            // screen without the game starting.
                            commonDialog.dismiss();
                        }
                    });
                    commonDialog.setRightButtonText("确定");
                    commonDialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish() alone would close only this activity. System.exit(0)
                            // afterwards ends the whole process.
                            commonDialog.dismiss();
                            finish();
                            System.exit(0);
                        }
                    });
                    commonDialog.show();
                }
            }
        });
    }
}
