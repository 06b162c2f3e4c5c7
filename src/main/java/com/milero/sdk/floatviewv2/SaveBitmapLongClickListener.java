/*
 * Saves the image held by a ScaledBitmapDrawable when its view is long-pressed, using a file name
 * built from epoch seconds, and shows a toast on success.
 */
package com.milero.sdk.floatviewv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.screenshot.ScreenShotUtil;

public class SaveBitmapLongClickListener implements View.OnLongClickListener{
    public final TabMsgContentView.ScaledBitmapDrawable drawable;
    public final Context context;

    @Override
    public boolean onLongClick(View v) {
        // Read at press time, so nothing is saved until the image loader has filled it.
        Bitmap bitmap = drawable.bitmap;
        if (bitmap != null) {
            try {
                // Example: 12345678 ms gives the name "12345.jpg".
                ScreenShotUtil.saveBitmap(context, bitmap, System.currentTimeMillis() / 1000 + ".jpg");
                ToastUtil.show(context, "保存成功");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Returns false, leaving the long press unconsumed.
        return false;
    }

    public SaveBitmapLongClickListener(TabMsgContentView.ScaledBitmapDrawable drawable, Context context) {
        this.drawable = drawable;
        this.context = context;
    }
}
