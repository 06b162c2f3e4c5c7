/*
 * Builds a one-button dialog naming the official account; a tap dismisses it and hands a message
 * carrying the name straight to a new FloatWebViewActivity.ActionHandler.
 */
package com.milero.sdk.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.milero.sdk.floatview.FloatWebViewActivity;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.dialog.CommonDialog;

/**
 * Shows the official account's name; its button copies the name and opens WeChat if installed.
 */
public class OfficialAccountAction {

    public static void show(final Context context) {
        final String name = Utils.getOfficialAccountName();
        final CommonDialog dialog = new CommonDialog(context, "公众号", "关注公众号「" + name + "」，获取更多福利", true);
        dialog.setLeftButtonText("复制并打开微信");
        dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = name;
                // handleMessage is called directly, not through a message queue, so the action
                // runs synchronously; the context must be an Activity or the cast throws.
                new FloatWebViewActivity.ActionHandler((Activity) context).handleMessage(msg);
            }
        });
        dialog.show();
    }
}
