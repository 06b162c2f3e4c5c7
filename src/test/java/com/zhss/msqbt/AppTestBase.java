package com.zhss.msqbt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.milero.game.H5GameActivity;
import com.milero.game.H5WebInterface;
import com.milero.game.SplashActivity;
import com.milero.sdk.db.BaseDao;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.ProtocolDialog;
import com.yp.standin.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the platform stand-in, clears the app's singletons that outlive a Robolectric test, and
 * drives the app from its launcher the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String APP_ID = "10001";
    protected PlatformServer server;

    @Before
    public void startStandIn() throws Exception {
        // start() always returns the same process-wide server, so reset() is what removes the
        // accounts, codes, counters and requests left by the previous test.
        server = PlatformServer.start();
        server.reset();
        for (String name : new String[]{"com.milero.sdk.cp.SdkCore", "com.milero.sdk.manager.AccountManager",
                "com.milero.sdk.login.LoginHelper", "com.milero.sdk.db.BaseDao", "com.milero.sdk.db.MessageDao",
                "com.milero.sdk.db.OrderDao", "com.milero.sdk.login.ApkInstaller", "com.yp.mutil.MutilSdk",
                "com.milero.sdk.view.dialog.ProtocolDialog", "com.milero.sdk.floatwindow.FloatWindowManager",
                "com.milero.game.H5GameActivity"}) {
            // If a name here no longer matches a class, Class.forName throws, and every test then
            // fails in setup.
            clearStatics(Class.forName(name));
        }
    }

    @After
    public void closeDatabase() {
        // The field is null when a test never opened the database. The database is closed here
        // because the next test's setup sets the field to null, which would leave the old handle
        // open.
        if (BaseDao.database != null) {
            BaseDao.database.close();
        }
    }

    /**
     * Static object fields back to null, booleans to false (constants stay).
     */
    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Final statics are left alone because they are constants, and setting a static final
            // field by reflection throws IllegalAccessException.
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                continue;
            }
            field.setAccessible(true);
            // Only booleans and references are reset. Other primitives, such as int or long
            // counters, keep their values from earlier tests.
            if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (!field.getType().isPrimitive()) {
                field.set(null, null);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, letting worker threads (HTTP) finish.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds of wall-clock time, because worker threads run in real time
        // and not on Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs whatever background threads have posted to the main looper, then
            // checks the condition. The 20 ms sleep gives those threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError, so the test stops here if the condition is still false
        // after 10 seconds.
        fail("condition not reached");
    }

    public static void idleFor(int seconds) {
        // This advances Robolectric's simulated clock without any real waiting, running delayed
        // tasks as they fall due. idleFor(0) runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static View find(View root, String id) {
        // The string id is turned into a resource id by ResourceUtil using the view's context.
        // findViewById returns null when no view in the tree has that id.
        return root.findViewById(ResourceUtil.getId(root.getContext(), id));
    }

    public static View find(Dialog dialog, String id) {
        return find(dialog.getWindow().getDecorView(), id);
    }

    public static Dialog latestDialog() {
        // This is the most recently created dialog, which may be null or may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Launcher -> protocol dialog agreed (on the first start) -> splash -> the game activity,
     * waited until the platform's config has been loaded into the game WebView.
     */
    public H5GameActivity launchGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (ProtocolDialog.isShowDialog()) {
            // The click goes to the dialog held in ProtocolDialog's static field, which
            // startStandIn resets before each test.
            find(ProtocolDialog.dialog, "ok").performClick();
        }
        // Four seconds of simulated time give the splash time to start its next activity. If it
        // needs longer, getNextStartedActivity returns null.
        idleFor(4);
        Intent next = shadowOf(splash).getNextStartedActivity();
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, next).setup().get();
        // A data: URL counts as not yet loaded, so the wait ends at the first non-data URL the
        // WebView loads. If none arrives, waitFor fails after 10 seconds.
        waitFor(() -> gameWebView(game).getLastLoadedUrl() != null && !gameWebView(game).getLastLoadedUrl().startsWith("data:"));
        return game;
    }

    public static android.webkit.WebView systemWebView(H5GameActivity game) {
        // The cast assumes that mWebView wraps a platform android.webkit.WebView, and it throws if
        // the wrapped view is any other kind.
        return (android.webkit.WebView) game.mWebView.getView();
    }

    public static org.robolectric.shadows.ShadowWebView gameWebView(H5GameActivity game) {
        return shadowOf(systemWebView(game));
    }

    /**
     * The page's YpOsUtil bridge object.
     */
    public static H5WebInterface bridge(H5GameActivity game) {
        // This returns the object that the activity registered under the name YpOsUtil, or null if
        // nothing is registered under that name.
        return (H5WebInterface) gameWebView(game).getJavascriptInterface("YpOsUtil");
    }

    /**
     * The page's login call, the login dialog filled in and sent; waits for the login to end.
     */
    public static void login(H5GameActivity game, String name, String password) {
        // This calls login as the page's script would. idleFor(0) then runs the main-looper task
        // that shows the dialog.
        bridge(game).login();
        idleFor(0);
        // The code assumes the login dialog is now the latest dialog. If it is not, the find calls
        // return null and throw.
        Dialog dialog = latestDialog();
        ((EditText) find(dialog, "account")).setText(name);
        ((EditText) find(dialog, "password")).setText(password);
        find(dialog, "login").performClick();
        // The dialog is expected to close when the login ends. If it stays open, for example after
        // a rejected password, waitFor fails after 10 seconds.
        waitFor(() -> !dialog.isShowing());
        assertTrue(AccountManager.get().getUser() != null);
    }
}
