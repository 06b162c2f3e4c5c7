/*
 * Writes a bitmap as a JPEG at quality 90 into the app's external pictures folder, or its internal
 * files folder when external storage is unavailable.
 */
package com.milero.sdk.util.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil {
    /**
     * Saves the bitmap as JPEG in the app's pictures folder and returns the file.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // A file with the same name is overwritten.
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }
}
