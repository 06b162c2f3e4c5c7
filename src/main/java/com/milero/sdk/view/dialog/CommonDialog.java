/*
 * Shows a message dialog that cannot be cancelled, built from layout and style resources looked up
 * by name. It fills in the title and content text and routes both buttons through one shared
 * handler. The left button reports BUTTON_NEGATIVE and the right one BUTTON_POSITIVE to whichever
 * listener is set when the click happens, so listeners and labels can be set after construction.
 * With no listener, a click only dismisses the dialog. In single-button mode the right button is
 * hidden and the left one gets a fixed label.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.util.ResourceUtil;

/**
 * Title, text and two buttons (or only the left one). A button without a listener just closes
 * the dialog.
 */
public class CommonDialog extends Dialog {
    private Button leftButton;
    private Button rightButton;
    /**
     * Null until a setter runs. The click handler reads it on every click, so a later setter
     * replaces an earlier one.
     */
    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;

    public CommonDialog(Context context, String title, String content) {
        this(context, title, content, false);
    }

    public CommonDialog(Context context, String title, String content, boolean singleButton) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel turned off, the dialog closes only through dismiss, which the default button
        // path calls.
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_common_dialog"), null);
        setContentView(view);
        ((TextView) view.findViewById(ResourceUtil.getId(context, "title"))).setText(title);
        ((TextView) view.findViewById(ResourceUtil.getId(context, "content"))).setText(content);
        leftButton = view.findViewById(ResourceUtil.getId(context, "left"));
        rightButton = view.findViewById(ResourceUtil.getId(context, "right"));
        // This label is set during construction, before any setLeftButtonText call, so a caller
        // can still override it.
        if (singleButton) {
            leftButton.setText("确定");
            rightButton.setVisibility(View.GONE);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(leftListener, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(rightListener, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * A listener that is set takes over completely: the dialog stays open unless that listener
     * dismisses it.
     */
    private void click(DialogInterface.OnClickListener listener, int which) {
        if (listener == null) {
            dismiss();
        } else {
            listener.onClick(this, which);
        }
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setOnLeftClickListener(DialogInterface.OnClickListener listener) {
        leftListener = listener;
    }

    public void setOnRightClickListener(DialogInterface.OnClickListener listener) {
        rightListener = listener;
    }
}
