/*
 * Launches the activity that the package manager reports as this package's launcher, runs the work
 * queued on the main looper, then draws the activity's window into a bitmap, with any dialog that
 * is still showing drawn centred on top, and writes the result as a PNG.
 */
package com.zhss.msqbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.yp.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * Starts the app as the device would: the manifest's launcher activity, with the platform
 * stand-in listening. Prints the log and saves what the screen shows to target/screenshot.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric captures android.util.Log calls, and this makes them print to the test's
        // standard output.
        ShadowLog.stream = System.out;
        // The server is started before the activity is built so that any request made while the
        // activity is created finds it listening.
        PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the getComponent call then throws a NullPointerException.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // idle() runs only the main-looper tasks that are due now, so work posted during resume is
        // finished before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which a window that was never laid out
        // reports, so each size is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A dialog has its own window, so it is not part of the decor view drawn above and must be
        // drawn separately.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // This centres the dialog: a 1080x1920 screen with an 800x600 dialog shifts the canvas
            // by (140, 660).
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + "; screen saved to target/screenshot.png");
    }
}
