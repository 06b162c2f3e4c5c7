/*
 * Exercises public SDK calls that no screen reaches. These are the request map builders and their
 * signatures, the account, order and message tables, and the APK installer's permission flow. They
 * also include the launchers, the browser opener and URL loader, UTF-8 size counting, and
 * H5SiteInfo parceling. Most checks read state straight from the database or from Robolectric
 * shadows rather than through the UI.
 */
package com.milero.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;

import com.milero.game.*;
import com.milero.game.model.H5SiteInfo;
import com.milero.sdk.cp.*;
import com.milero.sdk.db.*;
import com.milero.sdk.launch.ContextLauncher;
import com.milero.sdk.login.ApkInstaller;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.okhttp3.okio.Utf8;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.params.*;
import com.milero.sdk.provider.FileUriHelper;
import com.zhss.msqbt.AppTestBase;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** Public calls offered to callers that no screen uses. */
public class PublicCallsTest extends AppTestBase {

    /** Each request builder names its apitype and signs its other fields. */
    @Test
    public void requestBuildersSignTheirFields() {
        H5GameActivity g = launchGame();
        login(g, "player1", "abc123");
        String uid = AccountManager.get().getUid();
        // Built before enterGame, so this map carries an empty role_id to compare with the one
        // built later.
        Map<String, Object> noRole = ServerRequest.createEnterServer(g);
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        SdkCore.get().enterGame(role);
        // Waiting for the enterserver call makes sure the role is stored before the second
        // enter-server map is built.
        waitFor(() -> server.count("enterserver") == 1);
        // Each row pairs a freshly built request map with the apitype it must carry. Rows 9, 10
        // and 11 are checked again below by index.
        Object[][] table = {
            {LoginRequest.createLogin(g, "player1", "abc123"), "login"},
            {RegisterRequest.createRegister(g, "new", "pw"), "register"},
            {RegisterRequest.createRegisterWithCode(g, "138", "pw", "12"), "register"},
            {ResetPasswordRequest.createResetPassword(g, "player1", "abc123", "12"), "update"},
            {BindPhoneRequest.createBindPhone(g, "", "138", "12"), "update"},
            {UnbindPhoneRequest.createUnbindPhone(g, "138", "", "12"), "update"},
            {ConfigRequest.createConfig(g), "config"},
            {ServerRequest.createHeartbeat(g), "heartbeat"},
            {noRole, "enterserver"},
            {ServerRequest.createEnterServer(g), "enterserver"},
            {PayOrderRequest.createPayOrder(g, 6f, "a", "d", 1, "s", "S", "r", "R", 3, "x", "", 8), "open"},
            {PayOrderRequest.createPayOrder(g, 6f, "a", "d", 1, "s", "S", "r", "R", 3, "x", "", 0), "open"},
            {AgeCheckRequest.createAgeCheck(g), "check_under_age_action"},
            {AgeCheckRequest.createCheckIn(g, 6f), "checkindulege"},
            {WorkOrderRequest.createWorkOrder(g, "t", 1, "c", "138", "p", "x"), "add_work_order"},
            {WorkOrderSubmitRequest.createWorkOrderSubmit(g, "t", 1, "c", "138", "p", "x"), "add_work_order"},
        };
        for (Object[] row : table) {
            // Copied because the sign is removed below, which leaves the built map itself
            // untouched.
            Map<String, Object> map = new HashMap<>((Map) row[0]);
            assertEquals(row[1], map.get("apitype"));
            // The sign covers every other field, so it must equal a fresh computeSign of the map
            // without it.
            assertEquals(map.remove("sign"), RequestSigner.computeSign(map));
            // Every map except config that carries user_id must carry the logged-in uid.
            if (map.containsKey("user_id") && !"config".equals(row[1])) assertEquals(uid, map.get("user_id"));
        }
        assertEquals("", noRole.get("role_id"));
        assertEquals("r1", ((Map<?, ?>) table[9][0]).get("role_id"));
        // The order built with 8 as its last argument gets order_type 4. The one built with 0 has
        // no discount key at all.
        assertEquals(4, ((Map<?, ?>) table[10][0]).get("order_type"));
        assertFalse(((Map<?, ?>) table[11][0]).containsKey("discount"));

        Map<String, Object> guid = new HashMap<>(GuidRequest.createMessageList(g));
        assertEquals(AccountManager.get().getGuid(), guid.get("guid"));
        // Message-list maps use a separate secret sign, checked with the same
        // remove-then-recompute rule.
        assertEquals(guid.remove("sign"), GuidRequest.computeSecretSign(guid));
        AccountManager.get().getUser().setGuid(0);
        // With guid 0 the builder returns null instead of a map.
        assertNull(GuidRequest.createMessageList(g));

        // The -1 limit keeps trailing empty fields, so the tab-separated start log counts exactly
        // 18 fields. Fields 0, 9 and 12 hold start, the package and the SDK version.
        String[] log = ServerRequest.buildStartLog(g).split("\t", -1);
        assertEquals(List.of(18, "start", "com.zhss.msqbt", SdkCore.SDK_VERSION), List.of(log.length, log[0], log[9], log[12]));
    }

    /** One row per uid, newest first, passwords stored encoded, read back, cleared; renames. */
    @Test
    public void accountDaoKeepsOneRowPerUid() {
        AccountDao dao = new AccountDao(RuntimeEnvironment.getApplication());
        // The third argument is read back as the password, the fourth as lasttime, and the last
        // one orders the rows.
        dao.saveAccount("u1", "alice", "old", "t1", "", 0, 100);
        dao.saveAccount("u2", "bob", "pw2", "t2", "", 0, 300);
        // Saving u1 again replaces its row, so alice's password becomes secret1 and her order
        // value becomes 200.
        dao.saveAccount("u1", "alice", "secret1", "t3", "", 0, 200);
        // Rows are ordered by the last save argument, highest first: bob at 300 comes before alice
        // at 200.
        assertEquals(List.of("bob", "alice"), dao.getAccountNames());
        assertEquals("t3", dao.getRecentAccounts().get(1).get("lasttime"));
        // The quick login account is the first row, bob, with its login type read back as text.
        assertEquals(Map.of("account", "bob", "password", "pw2", "logintype", "0"), dao.getQuickLoginAccount());
        assertEquals("secret1", dao.getPassword("alice"));
        // The raw pss column differs from the plain password, while getPassword decodes it back.
        assertNotEquals("secret1", DatabaseUtils.stringForQuery(BaseDao.database, "select pss from tab_account where strUid='u1'", null));

        // Clearing by name, or below by uid, empties the stored password, which then reads back as
        // "".
        dao.clearPasswordByName("alice", "gone");
        assertEquals("", dao.getPassword("alice"));
        dao.clearPasswordByUid("u2");
        assertEquals("", dao.getQuickLoginAccount().get("password"));
        // Renaming keeps the row in its place in the order.
        dao.updateAccountName("u2", "bob", "carol");
        assertEquals(List.of("carol", "alice"), dao.getAccountNames());
    }

    private static OrderDao.OrderRecord order(String id) {
        OrderDao.OrderRecord r = new OrderDao.OrderRecord();
        r.orderId = id;
        return r;
    }

    private static MessageInfo message(String id, int time) {
        MessageInfo m = new MessageInfo();
        m.setId(id);
        m.setCreateTime(time);
        return m;
    }

    private static List<String> ids(List<MessageInfo> list) {
        return list.stream().map(MessageInfo::getId).toList();
    }

    /** Orders pending by lowest retry until paid, failed or retried 10 times; messages by state; no duplicates. */
    @Test
    public void orderAndMessageTables() {
        OrderDao orders = OrderDao.getInstance();
        orders.saveOrder(order("o1"));
        orders.saveOrder(order("o2"));
        // A second save of o1 adds no row.
        orders.saveOrder(order("o1"));
        assertEquals(2, DatabaseUtils.queryNumEntries(BaseDao.database, "tab_order"));
        orders.incrementRetry("o1");
        // The pending order is the one with the lowest retry count, so o2 at 0 beats o1 at 1.
        assertEquals("o2", orders.getPendingOrder().orderId);
        orders.markPaid("o2");
        // A paid order gets status 1000 and is no longer pending.
        assertEquals(1000, orders.findOrder("o2").status);
        assertEquals("o1", orders.getPendingOrder().orderId);
        for (int i = 0; i < 9; i++) orders.incrementRetry("o1");
        assertEquals(10, orders.findOrder("o1").retry);
        orders.saveOrder(order("o3"));
        // o3, at retry 0, is picked first. After it fails with status -1 nothing is pending, so o1
        // with 10 retries is no longer offered.
        assertEquals("o3", orders.getPendingOrder().orderId);
        orders.markFailed("o3");
        assertEquals(-1, orders.findOrder("o3").status);
        assertNull(orders.getPendingOrder());

        MessageDao msgs = MessageDao.getInstance();
        msgs.insertMessage(7, message("m1", 100));
        msgs.insertMessage(7, message("m2", 200));
        // Repeating m1 under the same key inserts nothing new.
        msgs.insertMessage(7, message("m1", 100));
        msgs.insertMessage(8, message("m3", 100));
        // Results come with the newest create time first (m2 at 200 before m1 at 100) and include
        // only the states listed in the array.
        assertEquals(List.of("m2", "m1"), ids(msgs.queryMessages(7, new int[]{0})));
        msgs.updateState("m2", 1);
        assertEquals(List.of("m1"), ids(msgs.queryMessages(7, new int[]{0})));
        assertEquals(List.of("m2", "m1"), ids(msgs.queryMessages(7, new int[]{0, 1})));
        assertTrue(msgs.hasMessages(7));
        msgs.updateState("m1", 1);
        // With both of key 7's messages at state 1 it reports none, while key 8 still has m3
        // untouched.
        assertFalse(msgs.hasMessages(7));
        assertTrue(msgs.hasMessages(8));
    }

    /** No install permission: dialog -> settings; once granted: the installer gets a served content Uri, from API 24 on. */
    @Test
    public void apkInstallerAsksForPermissionThenInstalls() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(act.getFilesDir(), "update.apk");
        // Three known bytes let the served content be compared with the file at the end.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        ApkInstaller installer = ApkInstaller.getInstance();
        // The field is set directly so the dialog and intents come from this activity.
        installer.activity = act;
        shadowOf(act.getPackageManager()).setCanRequestPackageInstalls(false);
        installer.checkAndInstall(apk.getPath());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("安装权限", shadowOf(dialog).getTitle().toString());
        // Accepting the dialog opens the unknown-sources settings screen for this package, started
        // for result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        IntentForResult settings = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(List.of(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, "package:com.zhss.msqbt"),
                List.of(settings.intent.getAction(), settings.intent.getDataString()));

        shadowOf(act.getPackageManager()).setCanRequestPackageInstalls(true);
        // Returning with the settings request code, now with install permission granted, starts
        // the install intent.
        installer.onActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_VIEW, "application/vnd.android.package-archive", "content"),
                List.of(install.getAction(), install.getType(), install.getData().getScheme()));
        // Registering the provider under this authority lets the content URI be opened and its
        // bytes compared.
        Robolectric.setupContentProvider(FileUriHelper.class, "com.zhss.msqbt.fileprovider");
        assertArrayEquals(new byte[]{1, 2, 3}, act.getContentResolver().openInputStream(install.getData()).readAllBytes());
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 24 exercises that API level's path. The real value is restored in
        // finally so other tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            installer.installApk(apk.getPath());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("content", shadowOf(act).getNextStartedActivity().getData().getScheme());
    }

    /** Launchers, the browser chooser (or its toast), the Referer on loaded pages. */
    @Test
    public void launchersBrowserAndLoadUrl() {
        H5GameActivity game = launchGame();
        // From an activity, the launcher starts for result with the given request code.
        new ContextLauncher(game).launch(new Intent("a"), 7);
        assertEquals(7, shadowOf(game).getNextStartedActivityForResult().requestCode);
        shadowOf(game).clearNextStartedActivities();
        Application app = game.getApplication();
        new ContextLauncher(app).launch(new Intent("b"), 8);
        // From the application context it adds FLAG_ACTIVITY_NEW_TASK, which starting an activity
        // from a non-activity context requires.
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        String url = "http://site.example/";
        // No activity resolves the URL yet, so openBrowser only shows a toast.
        H5util.openBrowser(game, url);
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        ResolveInfo browser = ShadowResolveInfo.newResolveInfo("browser", "com.browser", "com.browser.Main");
        // Once a browser is registered for the VIEW intent, openBrowser wraps that intent in a
        // chooser.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        H5util.openBrowser(game, url);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());

        H5util.loadUrl(game.mWebView, url);
        assertEquals(url, gameWebView(game).getLastLoadedUrl());
        // loadUrl sends a Referer header along with the URL.
        assertEquals("http://gw.game.example", gameWebView(game).getLastAdditionalHttpHeaders().get("Referer"));
    }

    /** UTF-8 sizes, lone surrogates and bad ranges; H5SiteInfo through a Parcel. */
    @Test
    public void utf8SizeAndSiteInfoParcel() {
        // The count is a=1, é=2, 中=3, the surrogate pair 😀=4, each lone surrogate 1, and x=1, for
        // 13 bytes in total.
        assertEquals(13, Utf8.size("aé中😀\uD800x\uDC00"));
        // Only 中 lies in the range [1,2), giving 3.
        assertEquals(3, Utf8.size("a中", 1, 2));
        // A high surrogate whose pair falls outside the range counts as a lone one, 1 byte.
        assertEquals(1, Utf8.size("😀", 0, 1));
        // Null text, a negative begin, an end before the begin and an end past the length each
        // throw.
        for (Object[] bad : new Object[][]{{null, 0, 0}, {"ab", -1, 1}, {"ab", 2, 1}, {"ab", 0, 3}}) {
            assertThrows(IllegalArgumentException.class, () -> Utf8.size((String) bad[0], (int) bad[1], (int) bad[2]));
        }

        H5SiteInfo info = new H5SiteInfo();
        info.miniGameUrl = "m";
        info.siteUrl = "s";
        info.delayTime = 5;
        info.showCloseBtntime = 3;
        info.giftCode = "g";
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        // Rewinds to position 0 before reading, since writing leaves the position at the end of
        // the data.
        p.setDataPosition(0);
        H5SiteInfo b = H5SiteInfo.CREATOR.createFromParcel(p);
        assertEquals(List.of("m", "s", 5, 3, "g"), List.of(b.miniGameUrl, b.siteUrl, b.delayTime, b.showCloseBtntime, b.giftCode));
    }
}
