/*
 * Runs the game shell end to end against the test server. It covers splash into the game, a
 * refused config, the ad page and its timers, the ad-game jump dialog, and the page bridge. The
 * helpers start the shell through the splash, set the served ad fields, and read the last URL
 * loaded into the game's web view, returning "data:" when nothing has been loaded yet. Time is
 * advanced with idleFor, so each assertion pins what has happened after a given number of idle
 * steps.
 */
package com.milero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.dialog.PayPasswordDialog;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.sdk.view.dialog.ProtocolDialog;
import com.zhss.msqbt.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Map;

/**
 * The game shell's init, ad page, ad game and the page's YpOsUtil calls.
 */
public class GameShellTest extends AppTestBase {
    private static final String GAME = "https://gw.example/game/index.html";
    private static final String AD = "https://gw.example/ad/index.html";
    private H5GameActivity game;

    /**
     * Accepts the protocol dialog when it shows, idles four steps for the splash delay, then
     * builds the game activity from the intent the splash started.
     */
    private H5GameActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (ProtocolDialog.isShowDialog()) {
            find(ProtocolDialog.dialog, "ok").performClick();
        }
        idleFor(4);
        return Robolectric.buildActivity(H5GameActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Serves an ad page with play time 2, close time 3 and gift code GIFT1. It then checks that
     * the ad activity starts on the second idle step after the site info arrives, not on the
     * first.
     */
    private H5AdActivity showAd() {
        Map<String, Object> config = server.config(APP_ID);
        config.put("ad_h5_url", AD);
        config.put("ad_h5_play_time", "2");
        config.put("ad_h5_close_time", "3");
        config.put("ad_h5_gcode", "GIFT1");
        game = start();
        waitFor(() -> H5GameActivity.siteInfo != null);
        idleFor(1);
        assertNull(shadowOf(game).getNextStartedActivity());
        idleFor(1);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(H5AdActivity.class.getName(), intent.getComponent().getClassName());
        // Because gameUrl maps "no load" to "data:", this prefix check passes whether the game
        // view loaded a data: URL or nothing at all.
        assertEquals("data:", gameUrl().substring(0, 5));
        return Robolectric.buildActivity(H5AdActivity.class, intent).setup().get();
    }

    private String gameUrl() {
        String url = gameWebView(game).getLastLoadedUrl();
        return url != null ? url : "data:";
    }

    private static WebView webView(H5AdActivity ad) {
        return (WebView) ad.mWebView.getView();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    /** A served config loads the game; a refused one shows 异常提示, whose button exits. */
    @Test
    public void initLoadsTheGameOrOffersToQuit() {
        game = launchGame();
        assertEquals(GAME, gameUrl());
        // A wrong app key makes the server refuse the config. That yields the one-button error
        // dialog instead of the game.
        server.setAppKey(APP_ID, "other");
        game = start();
        waitFor(() -> latestDialog() instanceof CommonDialog);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("异常提示", text(dialog, "title"));
        assertEquals("退出游戏", text(dialog, "left"));
        assertEquals(View.GONE, find(dialog, "right").getVisibility());
        assertEquals("data:", gameUrl());
        // Any System.exit during the click becomes a SecurityException carrying its status. This
        // lets the exit button's status 0 be checked without ending the test JVM.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allowing every other permission keeps the manager from blocking unrelated calls,
            // including restoring the previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> find(dialog, "left").performClick()).getMessage());
        } finally {
            // Restored in finally so that later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
    }

    /** The ad page after its delay, back swallowed, close shown after its own delay, then the game; only once. */
    @Test
    public void adPageClosesIntoTheGameOnce() {
        H5AdActivity ad = showAd();
        assertEquals(AD, shadowOf(webView(ad)).getLastLoadedUrl());
        View close = ad.findViewById(com.zhss.msqbt.R.id.ad_close);
        // The ad page consumes the back key and is not finished by it.
        assertTrue(ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(ad.isFinishing());
        idleFor(2);
        // The close button stays hidden through two steps and appears at the third, matching
        // ad_h5_close_time 3.
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(ad.isFinishing());
        assertFalse(H5util.isShowAdh5());
        // The game page loads one step after the ad closes, not at once.
        idleFor(1);
        assertEquals("data:", gameUrl());
        idleFor(1);
        assertEquals(GAME, gameUrl());

        // A second start with the same config plays no ad, so the ad is shown only once.
        game = start();
        waitFor(() -> GAME.equals(gameUrl()));
        idleFor(3);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Ad links: http stays in the ad, an .apk wants a browser, the marker copies the gift code and closes. */
    @Test
    public void adPageLinks() {
        H5AdActivity ad = showAd();
        WebView view = webView(ad);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "https://gw.example/ad/next.html"));
        assertEquals("https://gw.example/ad/next.html", shadowOf(view).getLastLoadedUrl());
        // With no browser that can resolve it, an .apk link only shows a toast.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://gw.example/a.apk"));
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());
        // A non-http scheme is not intercepted. Instead it is handed to an activity started for
        // result with that URI.
        assertNull(client.shouldInterceptRequest(view, "weixin://open"));
        assertEquals("weixin://open", shadowOf(ad).getNextStartedActivityForResult().intent.getDataString());
        assertFalse(ad.isFinishing());
        // This marker URL copies the served gift code to the clipboard and closes the ad page.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://www.cccc.ccc/gift"));
        ClipboardManager clipboard = ad.getSystemService(ClipboardManager.class);
        assertEquals("GIFT1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ad.isFinishing());
        idleFor(2);
        assertEquals(GAME, gameUrl());
    }

    /** A play time without an ad page: the game, then the jump dialog reloads it and ends the ad game. */
    @Test
    public void adGameJumpsToTheGame() {
        // A play time with no ad URL runs the ad game inside the game view instead of on a
        // separate page.
        server.config(APP_ID).put("ad_h5_play_time", "2");
        game = launchGame();
        WebView view = systemWebView(game);
        WebViewClient client = gameWebView(game).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "https://gw.example/game/level2.html"));
        assertEquals("https://gw.example/game/level2.html", gameUrl());
        idleFor(1);
        // The jump dialog appears on the second step, not the first, matching the play time of 2.
        assertFalse(latestDialog() instanceof CommonDialog);
        idleFor(1);
        Dialog dialog = latestDialog();
        assertEquals("将跳转到新游戏", text(dialog, "title"));
        find(dialog, "left").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(GAME, gameUrl());
        assertFalse(H5util.isShowAdh5());
        // Reporting the game URL as visited clears the view's history.
        client.doUpdateVisitedHistory(view, GAME, false);
        assertTrue(gameWebView(game).wasClearHistoryCalled());
    }

    /** The page's YpOsUtil calls reach the SDK with the page's fields. */
    @Test
    public void bridgeCallsReachTheSdk() {
        game = launchGame();
        // Field values arrive as strings; roleLevel "7" is stored as the int 7.
        bridge(game).enterGame("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"7\",\"serverId\":\"s1\",\"serverName\":\"S1\"}");
        // idleFor(0) runs the work the bridge posted before the role is read.
        idleFor(0);
        RoleInfo role = SdkCore.get().getRole();
        assertEquals("r1|Hero|7|s1|S1", role.getRoleId() + "|" + role.getRoleName() + "|" + role.getRoleLevel()
                + "|" + role.getServerId() + "|" + role.getServerName());
        bridge(game).roleUpgrade("9");
        idleFor(0);
        assertEquals(9, SdkCore.get().getRole().getRoleLevel());
        bridge(game).pay("{\"amount\":6,\"productId\":\"p1\",\"productName\":\"Gems\",\"cpOrderId\":\"c1\"}");
        waitFor(() -> server.count("checkindulege") == 1);
        // An integer amount of 6 reaches the server as "6.0", formatted as a floating-point value.
        assertEquals("6.0", server.lastRequest("checkindulege").get("money"));
        waitFor(() -> latestDialog() instanceof PayPasswordDialog && latestDialog().isShowing());
    }
}
