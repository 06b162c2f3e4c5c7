/*
 * Builds a dialog with no title that the user cannot cancel, whose only content is a progress
 * spinner, styled by a resource looked up by name. The static show builds, shows and returns it,
 * and forwards its dismissal to a DismissListener so the caller learns when it closes.
 */
package com.milero.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;

import com.milero.sdk.util.ResourceUtil;

/**
 * A spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    public LoadingDialog(Context context, int style) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside taps cannot close it; only dismiss() does.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }

    public static LoadingDialog show(Activity activity, final DismissListener listener) {
        LoadingDialog dialog = new LoadingDialog(activity, ResourceUtil.getStyleId(activity, "ppa_waite_dialog"));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onDismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
