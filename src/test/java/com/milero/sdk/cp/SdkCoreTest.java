/*
 * Drives the SDK end to end from a launched game activity to check login, logout, role reporting
 * and quitting. The path runs through the page bridge, the SDK's dialogs and a test server that
 * counts requests and keeps their bodies. Most tests log in with the shared login helper before
 * acting. Assertions read the AccountManager and SdkCore singletons, the game WebView's last
 * loaded URL and the server's counts. SdkCore's private float view is reached by reflection,
 * because no getter for it is used.
 */
package com.milero.sdk.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.milero.game.H5GameActivity;
import com.milero.sdk.YPApp;
import com.milero.sdk.db.AccountDao;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.manager.AccountManager;
import com.zhss.msqbt.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;

/**
 * Login, logout, role and quit, through SdkCore from the game's start.
 */
public class SdkCoreTest extends AppTestBase {

    /**
     * Reads SdkCore's private floatView field by reflection on every call, so a check made after
     * logout sees whatever SdkCore holds at that moment.
     */
    private static MyFloatView floatView() throws Exception {
        Field field = SdkCore.class.getDeclaredField("floatView");
        field.setAccessible(true);
        return (MyFloatView) field.get(SdkCore.get());
    }

    /**
     * Casts the view found by id to TextView before reading its text, so an id naming a view of
     * another kind fails with a ClassCastException.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    /** Login tells the page, saves the account, shows the float ball, starts the heartbeat; the next login is prefilled with the last account. */
    @Test
    public void loginReachesThePageAndTheLastAccountIsPrefilled() throws Exception {
        H5GameActivity game = launchGame();
        // The first login uses player2, so the prefill check below can show that the saved account
        // is the most recent one (player1) and not the first.
        login(game, "player2", "abc123");
        String uid = AccountManager.get().getUid();
        assertEquals(server.account("player2").get("user_id"), uid);
        String token = AccountManager.get().getUser().getSession_id();
        assertEquals(server.account("player2").get("session_id"), token);
        // The page learns of login through a javascript: URL calling YpUtil.onLogin with the uid
        // and session id, each in single quotes; the expected string is built from the values just
        // read.
        assertEquals("javascript:YpUtil.onLogin('" + uid + "','" + token + "')", gameWebView(game).getLastLoadedUrl());
        // The quick-login entry keeps the password exactly as typed, here abc123.
        Map<String, String> saved = new AccountDao(YPApp.getInstance()).getQuickLoginAccount();
        assertEquals("player2", saved.get("account"));
        assertEquals("abc123", saved.get("password"));
        assertTrue(floatView().isAttachedToWindow());
        // The heartbeat is polled with waitFor instead of asserted at once; at least one request
        // must arrive, and the last one must carry the logged-in uid.
        waitFor(() -> server.count("heartbeat") >= 1);
        assertEquals(uid, server.lastRequest("heartbeat").get("uid"));

        // Logs player2 out and player1 in, then logs out again, so the next login dialog is filled
        // from the last account saved.
        bridge(game).logout();
        idleFor(0);
        Thread.sleep(1000);
        login(game, "player1", "abc123");
        bridge(game).logout();
        idleFor(0);
        // Opening the login dialog through the bridge with no credentials shows it prefilled;
        // clicking login with those values must sign player1 in.
        bridge(game).login();
        idleFor(0);
        Dialog dialog = latestDialog();
        assertEquals("player1", text(dialog, "account"));
        assertEquals("abc123", text(dialog, "password"));
        find(dialog, "login").performClick();
        waitFor(() -> !dialog.isShowing());
        // Three login requests in all: player2, then player1, then the prefilled player1 just
        // clicked.
        assertEquals(3, server.count("login"));
        assertEquals(server.account("player1").get("user_id"), AccountManager.get().getUid());
    }

    /** Login errors: a bad password is refused locally; a wrong one shows the server's msg and keeps the dialog. */
    @Test
    public void refusedPasswordsLeaveTheUserLoggedOut() {
        H5GameActivity game = launchGame();
        bridge(game).login();
        idleFor(0);
        // The newest dialog here is the login dialog opened by the bridge.
        Dialog dialog = latestDialog();
        ((EditText) find(dialog, "account")).setText("player1");
        ((EditText) find(dialog, "password")).setText("12");
        // A two-character password fails the local 6 to 20 letters-or-digits rule, so the toast
        // appears during the click itself, and after idleFor(1) still no login request has reached
        // the server.
        find(dialog, "login").performClick();
        assertEquals("密码为6-20位字母或数字", ShadowToast.getTextOfLatestToast());
        idleFor(1);
        assertEquals(0, server.count("login"));

        ((EditText) find(dialog, "password")).setText("wrong123");
        // wrong123 passes the local rule, so exactly one request is sent; the toast then carries
        // the server's msg.
        find(dialog, "login").performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.count("login"));
        assertTrue(dialog.isShowing());
        // The newest dialog differs from the login dialog and is already closed, while the login
        // dialog still shows.
        assertFalse(latestDialog().isShowing());
        // Nothing of a login took effect: no user, no javascript: call to the page and no
        // heartbeat.
        assertNull(AccountManager.get().getUser());
        assertFalse(gameWebView(game).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals(0, server.count("heartbeat"));
    }

    /** Logout clears the user, stops the heartbeat, hides the float ball and tells the page. */
    @Test
    public void logoutStopsHeartbeatAndHidesTheFloatBall() throws Exception {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        // One heartbeat arrives soon after login, and a second only once idleFor(60) has run.
        waitFor(() -> server.count("heartbeat") == 1);
        idleFor(60);
        waitFor(() -> server.count("heartbeat") == 2);

        // Logout runs through the bridge; idleFor(0) lets its effects land before the user, ball
        // and page are checked.
        bridge(game).logout();
        idleFor(0);
        assertNull(AccountManager.get().getUser());
        assertFalse(floatView().isAttachedToWindow());
        // The page learns of logout through a javascript: call of YpUtil.onLogout with no
        // arguments.
        assertEquals("javascript:YpUtil.onLogout()", gameWebView(game).getLastLoadedUrl());
        // idleFor(120), a real 500 ms sleep and a final idle give any leftover heartbeat a chance
        // to fire; the count must stay at the two sent while logged in.
        idleFor(120);
        Thread.sleep(500);
        idleFor(0);
        assertEquals(2, server.count("heartbeat"));
    }

    /** The page's role is kept, reported on entering and its level follows upgrades into the heartbeat. */
    @Test
    public void enterGameKeepsTheRoleAndUpgradesItsLevel() {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        // The role arrives as a JSON string whose values are all strings; roleLevel "3" is read
        // back as the int 3.
        bridge(game).enterGame("{\"roleId\":\"r7\",\"roleName\":\"hero\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"one\"}");
        idleFor(0);
        RoleInfo role = SdkCore.get().getRole();
        assertEquals("r7", role.getRoleId());
        assertEquals("hero", role.getRoleName());
        assertEquals(3, role.getRoleLevel());
        assertEquals("s1", role.getServerId());
        // The enterserver request must carry role_id, server_id and the uid of the logged-in user.
        waitFor(() -> server.count("enterserver") == 1);
        Map<String, String> sent = server.lastRequest("enterserver");
        assertEquals("r7", sent.get("role_id"));
        assertEquals("s1", sent.get("server_id"));
        assertEquals(AccountManager.get().getUid(), sent.get("uid"));

        // roleUpgrade takes the level as a string, here "12", and the stored role's level becomes
        // the int 12.
        bridge(game).roleUpgrade("12");
        idleFor(0);
        assertEquals(12, SdkCore.get().getRole().getRoleLevel());
        // The heartbeat sent after the upgrade carries role_level 12 and role_id r7, so heartbeats
        // take their values from the current role.
        waitFor(() -> server.count("heartbeat") == 1);
        idleFor(60);
        waitFor(() -> server.count("heartbeat") == 2);
        assertEquals("12", server.lastRequest("heartbeat").get("role_level"));
        assertEquals("r7", server.lastRequest("heartbeat").get("role_id"));
    }

    /** Back asks to quit; 取消 closes the dialog, 确定 finishes the game and exits. */
    @Test
    public void backKeyAsksThenQuits() {
        H5GameActivity game = launchGame();
        // Back shows the quit dialog; its left button only closes the dialog and leaves the
        // activity running.
        game.onBackPressed();
        Dialog dialog = latestDialog();
        assertEquals("退出游戏", text(dialog, "title"));
        assertEquals("取消", text(dialog, "left"));
        find(dialog, "left").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        // A second back press shows the quit dialog again.
        game.onBackPressed();
        Dialog again = latestDialog();
        assertTrue(again.isShowing());
        // A SecurityManager whose checkExit throws with the status intercepts System.exit, so the
        // test JVM survives and the status can be read; checkPermission allows everything else.
        // The previous manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Clicking the right button must reach System.exit(0); reaching fail means exit was
            // never called.
            find(again, "right").performClick();
            fail("System.exit not reached");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The exit threw out of the click, yet the dialog is closed and the activity is finishing,
        // so dismissing and finishing both happen before the exit call.
        assertFalse(again.isShowing());
        assertTrue(game.isFinishing());
    }
}
