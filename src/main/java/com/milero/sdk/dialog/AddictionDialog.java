/*
 * Shows a modal message dialog with a caller-supplied title and text and one OK button whose
 * action depends on buttonType. Back and outside touches are ignored, so the button is the only
 * way out of the dialog.
 */
package com.milero.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.ResourceUtil;

public class AddictionDialog extends Dialog {

    public TextView titleView;
    public TextView contentView;
    public Button okButton;

    public AddictionDialog(final Context context, String title, String content, int buttonType, final boolean isExist) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);//点击外部不关闭
        setCancelable(false);//点击back不关闭
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "ppa_fangchenmi_dialog"), null);
        setContentView(view);
        titleView = view.findViewById(ResourceUtil.getId(context, "title"));
        contentView = view.findViewById(ResourceUtil.getId(context, "content"));
        okButton = view.findViewById(ResourceUtil.getId(context, "ok"));

        titleView.setText(title);
        contentView.setText(content);
        //根据标志设置
        if (buttonType == 1) {
            // Type 1 only closes the dialog. Any buttonType other than 1 or 2 leaves the button
            // without a listener.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (buttonType == 2) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isExist set, this finishes the game activity and exits the process, so
                    // the logout below runs only when isExist is false.
                    if (isExist) {
                        SdkCore.get().getGameActivity().finish();
                        System.exit(0);
                    }
                    SdkCore.get().logout();
                    dismiss();
                }
            });
        }
    }
}
