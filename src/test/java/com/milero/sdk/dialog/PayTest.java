/*
 * Checks paying from the platform balance through the game's pay bridge and password dialog, and
 * the age checks made at login and at pay. Each test launches the game and logs in first.
 * payDialog sends an order JSON built by order() through the bridge and waits for the
 * PayPasswordDialog. enter() then types a password and clicks ok. Results are read from the
 * dialog's tips view and toasts, the user's balance in AccountManager, the server's request
 * counts, the orders stored in OrderDao and the reports list kept by MutilSdk.
 */
package com.milero.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milero.game.H5GameActivity;
import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.db.OrderDao;
import com.milero.sdk.manager.AccountManager;
import com.yp.mutil.MutilSdk;
import com.zhss.msqbt.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Pay with the platform balance, and anti-addiction at login and at pay.
 */
public class PayTest extends AppTestBase {

    /**
     * Only amount and cpOrderId vary; amount is written as a bare JSON number. For example,
     * order(6, "c1") gives amount 6 and cpOrderId "c1". Values are concatenated without escaping,
     * so ids must not contain quotes.
     */
    private static String order(int amount, String cpOrderId) {
        return "{\"amount\":" + amount + ",\"productId\":\"p1\",\"productName\":\"Gems\",\"cpOrderId\":\"" + cpOrderId + "\"}";
    }

    /**
     * Pay runs asynchronously: the helper waits until the newest dialog is a PayPasswordDialog
     * that is showing, and only then casts it.
     */
    private static PayPasswordDialog payDialog(H5GameActivity game, String json) {
        bridge(game).pay(json);
        waitFor(() -> latestDialog() instanceof PayPasswordDialog && latestDialog().isShowing());
        return (PayPasswordDialog) latestDialog();
    }

    /**
     * Sets the password field and clicks ok; fields other than the password keep their earlier
     * values.
     */
    private static void enter(Dialog dialog, String password) {
        ((EditText) find(dialog, "et_passwd")).setText(password);
        find(dialog, "ok").performClick();
    }

    /** Unpaid shows the server's msg and keeps the dialog; with a balance it pays, closes, and the order reaches onCreateOrder (toast) and onPay. */
    @Test
    public void payAsksPasswordThenPaysFromBalance() throws Exception {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        // Swaps SdkCore's listener, by reflection, for a dynamic proxy. The proxy records onPay
        // and onCreateOrder calls as name:code:orderId, taken from their first two arguments, and
        // forwards every call to the real listener.
        Field field = SdkCore.class.getDeclaredField("listener");
        field.setAccessible(true);
        YPSdkListener real = (YPSdkListener) field.get(SdkCore.get());
        List<String> paid = new ArrayList<>();
        field.set(SdkCore.get(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{YPSdkListener.class}, (p, m, a) -> {
            if (m.getName().equals("onPay") || m.getName().equals("onCreateOrder")) {
                paid.add(m.getName() + ":" + a[0] + ":" + a[1]);
            }
            return m.invoke(real, a);
        }));

        // Opening the pay dialog already makes one checkindulege request, before any password is
        // typed.
        PayPasswordDialog dialog = payDialog(game, order(6, "c1"));
        assertEquals(1, server.count("checkindulege"));
        // With a zero balance the 6-unit charge is refused: the server's msg shows in tips, the
        // dialog stays open and no listener call is recorded.
        enter(dialog, "123456");
        TextView tips = (TextView) find(dialog, "tips");
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("平台币余额不足", tips.getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(0, AccountManager.get().getUser().getPlatform_currency());
        assertTrue(paid.isEmpty());

        // giveBalance sets the balance to 50. Clicking ok again, with 123456 still typed, pays 6:
        // 50 - 6 = 44, both for the local user and on the server account.
        server.giveBalance("player1", 50);
        find(dialog, "ok").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(44, AccountManager.get().getUser().getPlatform_currency());
        assertEquals(44, server.account("player1").get("platform_currency"));
        // The open request sends the game's order id as app_order_id.
        assertEquals("c1", server.lastRequest("open").get("app_order_id"));
        // onCreateOrder is recorded before onPay, both with CODE_SUCCESS and c1, and the
        // create-order toast is the latest one.
        assertEquals(List.of("onCreateOrder:CODE_SUCCESS:c1", "onPay:CODE_SUCCESS:c1"), paid);
        assertEquals("下单成功:c1", ShadowToast.getTextOfLatestToast());
        // The paid 6-unit order leaves no stored order, unlike the 100-unit orders below.
        assertNull(OrderDao.getInstance().findOrder("c1"));
    }

    /** Pay rules: a refused password sends nothing; an order at the report limit is kept, reported after 60 s and marked paid. */
    @Test
    public void badPasswordSendsNothingAndLargeOrderIsReportedLater() {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        // Balance and order are both 100, so the payment empties the balance exactly.
        server.giveBalance("player1", 100);
        PayPasswordDialog dialog = payDialog(game, order(100, "c2"));

        // A one-character password fails the local rule: the toast shows, no order is stored and
        // the dialog stays open.
        enter(dialog, "1");
        assertEquals("密码为6-20位字母或数字", ShadowToast.getTextOfLatestToast());
        assertNull(OrderDao.getInstance().findOrder("c2"));
        assertTrue(dialog.isShowing());

        // With a valid password, the 100-unit order is stored with status 1 during the click,
        // before the dialog closes. Only one open request follows, and the balance drops from 100
        // to 0.
        enter(dialog, "123456");
        assertEquals(1, OrderDao.getInstance().findOrder("c2").status);
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, server.count("open"));
        assertEquals(0, AccountManager.get().getUser().getPlatform_currency());
        // No purchase report yet. A report reads purchase:orderId:amount, with the amount as a
        // decimal, here 100.0.
        assertFalse(MutilSdk.get().reports.contains("purchase:c2:100.0"));

        // Counting matches instead of using contains shows the report is sent once, not repeated
        // over the longer idle; status 1000 marks the order as reported.
        idleFor(120);
        assertEquals(1, MutilSdk.get().reports.stream().filter("purchase:c2:100.0"::equals).count());
        assertEquals(1000, OrderDao.getInstance().findOrder("c2").status);
    }

    /** Pay refusals: a refused or unsent large order is marked failed and not reported until a retry pays it; a charge of 0 or below is refused. */
    @Test
    public void refusedOrdersAreNeitherReportedNorCharged() {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        server.giveBalance("player1", 50);
        // A balance of 50 against a 100 order is refused: the order is kept with status -1, and
        // idleFor(60) sends no report for it.
        PayPasswordDialog large = payDialog(game, order(100, "c5"));
        enter(large, "123456");
        TextView tips = (TextView) find(large, "tips");
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("平台币余额不足", tips.getText().toString());
        assertEquals(-1, OrderDao.getInstance().findOrder("c5").status);
        idleFor(60);
        assertTrue(MutilSdk.get().reports.stream().noneMatch(r -> r.startsWith("purchase:c5")));
        assertEquals(-1, OrderDao.getInstance().findOrder("c5").status);
        // giveBalance sets rather than adds: the final server balance of 50 only fits 150 - 100
        // for c5, not 50 + 150 - 100.
        server.giveBalance("player1", 150);
        find(large, "ok").performClick();
        waitFor(() -> !large.isShowing());
        // Retrying in the same dialog pays c5; after a further idleFor(60) it is reported and
        // marked 1000, so a failed order becomes reportable only once it is paid.
        idleFor(60);
        assertTrue(MutilSdk.get().reports.contains("purchase:c5:100.0"));
        assertEquals(1000, OrderDao.getInstance().findOrder("c5").status);

        PayPasswordDialog unsent = payDialog(game, order(100, "c6"));
        // Pointing UrlConfig.prodHost at a host in the reserved .invalid domain makes the order
        // request fail with the network-error tip; finally restores the host even if the wait or
        // an assertion fails.
        String host = UrlConfig.prodHost;
        UrlConfig.prodHost = "https://down.invalid";
        try {
            enter(unsent, "123456");
            TextView error = (TextView) find(unsent, "tips");
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("网络请求失败", error.getText().toString());
        } finally {
            UrlConfig.prodHost = host;
        }
        // An order whose request never reached the server is also kept at -1 and not reported.
        idleFor(60);
        assertEquals(-1, OrderDao.getInstance().findOrder("c6").status);
        assertTrue(MutilSdk.get().reports.stream().noneMatch(r -> r.startsWith("purchase:c6")));
        // The failed dialog is dismissed; otherwise the wait in payDialog could return this
        // dialog, still showing.
        unsent.dismiss();

        // Amounts 0 and -25 (cpOrderIds z0 and z-25) are each refused with the amount-error tip,
        // and the dialog stays until dismissed.
        for (int amount : new int[]{0, -25}) {
            PayPasswordDialog dialog = payDialog(game, order(amount, "z" + amount));
            enter(dialog, "123456");
            TextView msg = (TextView) find(dialog, "tips");
            waitFor(() -> msg.getVisibility() == View.VISIBLE);
            assertEquals("金额错误", msg.getText().toString());
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        // The server balance ends at 50: set to 150, minus 100 for c5, with nothing taken for c6,
        // z0 or z-25.
        assertEquals(50, server.account("player1").get("platform_currency"));
    }

    /** A minor gets the age dialog at login (its ok ends the game) and a refused check-in instead of the pay dialog. */
    @Test
    public void minorIsRefusedPayAndEndsTheGame() throws Exception {
        H5GameActivity game = launchGame();
        login(game, "player2", "abc123");
        // A birth date ten years back, in yyyyMMdd form, goes into an 18-character id number: a
        // six-digit prefix, the eight-digit date and four more characters. The account's holder is
        // therefore ten years old.
        String birth = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The real-name check is posted straight to the server as a form body, outside the SDK's
        // UI, and the reply must contain the success text.
        HttpURLConnection conn = (HttpURLConnection) new URL("https://gw.example/sdk/idauth.php").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("user_id=" + AccountManager.get().getUid() + "&real_name=" + URLEncoder.encode("张三", "UTF-8")
                    + "&id_no=110101" + birth + "0011").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("认证成功"));
        // Logs out so that the next login, made after the check, is the one that brings up the age
        // dialog.
        bridge(game).logout();
        idleFor(0);
        assertNull(AccountManager.get().getUser());

        login(game, "player2", "abc123");
        waitFor(() -> latestDialog() instanceof AddictionDialog);
        AddictionDialog age = (AddictionDialog) latestDialog();
        assertEquals("防沉迷提示", age.titleView.getText().toString());

        // Paying while the age dialog shows brings up a second AddictionDialog instead of the pay
        // dialog. Closing it leaves the age dialog showing, makes no open request, and no
        // PayPasswordDialog is ever shown.
        bridge(game).pay(order(6, "c3"));
        waitFor(() -> latestDialog() != age);
        AddictionDialog refused = (AddictionDialog) latestDialog();
        assertEquals("未成年人禁止充值", refused.contentView.getText().toString());
        refused.okButton.performClick();
        assertFalse(refused.isShowing());
        assertTrue(age.isShowing());
        assertEquals(0, server.count("open"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof PayPasswordDialog));

        // Intercepts System.exit as in the back-key test; here only the activity finishing is
        // checked, not the exit status.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            age.okButton.performClick();
            fail("no exit");
        } catch (SecurityException expected) {
            assertTrue(game.isFinishing());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
