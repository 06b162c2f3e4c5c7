/*
 * Tests the float ball shown after login and the float window it opens: dragging and docking, the
 * account header, the menu grid's items and the message tab. FloatWindowManager's static fields,
 * such as popupWindow, isPopupShowing, the tabs and the buttons, are read directly. Most tests
 * therefore open the window with showFloatWindow after login before touching them. menu() clicks a
 * grid item by its label. Server state is changed through the test server or raw HTTP uploads.
 * Effects are checked through dialogs, started intents, toasts, the clipboard and MessageDao.
 */
package com.milero.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.milero.game.H5GameActivity;
import com.milero.sdk.YPApp;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.db.AccountDao;
import com.milero.sdk.db.MessageDao;
import com.milero.sdk.dialog.AnnouncementDialog;
import com.milero.sdk.floatview.FloatWebViewActivity;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.floatviewv2.TabMsgContentView;
import com.milero.sdk.floatviewv2.WorkOrderActivity;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.SystemUtils;
import com.zhss.msqbt.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The float ball, the float window, its menu items and its messages.
 */
public class FloatWindowTest extends AppTestBase {

    /**
     * Reads SdkCore's private floatView by reflection on each call, so the last assertion of the
     * switch-account test sees the ball as it is after logout.
     */
    private static MyFloatView ball() throws Exception {
        Field f = SdkCore.class.getDeclaredField("floatView");
        f.setAccessible(true);
        return (MyFloatView) f.get(SdkCore.get());
    }

    /**
     * Feeds one single-pointer MotionEvent straight to the ball's onTouchEvent, with down time and
     * event time both set to now, then recycles it. x and y are the coordinates passed to obtain.
     */
    private static void touch(MyFloatView ball, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        ball.onTouchEvent(e);
        e.recycle();
    }

    /**
     * Looks up a view by id in the current popup's content, so popupWindow must be set by an
     * earlier showFloatWindow or tap.
     */
    private static View window(String id) {
        return find(FloatWindowManager.popupWindow.getContentView(), id);
    }

    /**
     * Reads the menu labels from the menu tab's adapter; tabOne must be a FloatMenuTab for the
     * cast to hold.
     */
    private static List<String> labels() {
        return Arrays.asList(((FloatMenuTab) FloatWindowManager.tabOne).adapter.labels);
    }

    /**
     * Finds the label's index, asserting it exists with the label as the message, then clicks that
     * position with a view built by the adapter, and idles so the click's effects land.
     */
    private static void menu(String label) {
        GridView grid = (GridView) find(FloatWindowManager.tabOne.view, "grid");
        int pos = labels().indexOf(label);
        assertTrue(label, pos >= 0);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        idleFor(0);
    }

    /**
     * Returns the text of the first item of the primary clip.
     */
    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    /**
     * Runs the shared phone-dialog flow: optionally type a phone, send a code, and wait until a
     * new send_code request is counted and the button is disabled. It then types the code sent to
     * the phone shown in the dialog, types the password and confirms. Passing null keeps the phone
     * already in the dialog. The dialog must close with the success toast.
     */
    private void phoneDialog(String phone, String password) {
        Dialog dialog = latestDialog();
        if (phone != null) {
            ((EditText) find(dialog, "phone")).setText(phone);
        }
        int sent = server.count("send_code");
        find(dialog, "verifycode").performClick();
        waitFor(() -> server.count("send_code") > sent && !find(dialog, "verifycode").isEnabled());
        ((EditText) find(dialog, "verifycode_edt")).setText(server.lastCode(text(dialog, "phone")));
        ((EditText) find(dialog, "passwd")).setText(password);
        find(dialog, "ok").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    /** The ball parks past an edge, drags (a release at a side parks once, so no park moves a later drag), docks to the nearer edge, and a tap opens the window. */
    @Test
    public void ballDocksDragsAndOpensTheWindowOnTap() throws Exception {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        MyFloatView ball = ball();
        idleFor(1);
        // half is half the ball's width; a parked ball sits with x = -half, half past the left
        // edge, and a right-docked one with x = width - half.
        int half = ball.getWidth() / 2;
        int width = SystemUtils.getApplicationWidth(game);
        assertTrue(ball.isAttachedToWindow());
        // After login and idleFor(1), the ball is already parked at x = -half.
        assertEquals(-half, ball.layoutParams.x);
        // Pausing the Choreographer holds back frame callbacks while the ball is dragged, so the
        // drag positions are checked before frames run again.
        ShadowChoreographer.setPaused(true);
        // The first drag, from x = 1 to x = half, is released after a 150 ms sleep; its single
        // park must leave the second drag's position alone.
        touch(ball, MotionEvent.ACTION_DOWN, 1, 230);
        touch(ball, MotionEvent.ACTION_MOVE, half, 400);
        Thread.sleep(150);
        touch(ball, MotionEvent.ACTION_UP, half, 400);
        idleFor(1);
        // During the second drag to (250, 400), the ball's corner follows the finger minus half
        // its width: 250 - half and 400 - half, even after idleFor(5).
        touch(ball, MotionEvent.ACTION_DOWN, half, 400);
        touch(ball, MotionEvent.ACTION_MOVE, 250, 400);
        idleFor(5);
        assertEquals(250 - half, ball.layoutParams.x);
        assertEquals(400 - half, ball.layoutParams.y);
        // Frames resume before the release at x = 250. The expected x is width - half, so 250 lies
        // past the middle of the application width here, and y stays 400 - half.
        ShadowChoreographer.setPaused(false);
        Thread.sleep(150);
        touch(ball, MotionEvent.ACTION_UP, 250, 400);
        idleFor(5);
        assertFalse(FloatWindowManager.isPopupShowing);
        assertEquals(width - half, ball.layoutParams.x);
        assertEquals(400 - half, ball.layoutParams.y);

        // A tap on the docked ball leaves the window closed. Dragging to (100, 100) and then
        // tapping there opens it.
        touch(ball, MotionEvent.ACTION_DOWN, width - 5, 400);
        touch(ball, MotionEvent.ACTION_UP, width - 5, 400);
        assertFalse(FloatWindowManager.isPopupShowing);
        touch(ball, MotionEvent.ACTION_DOWN, width - 5, 400);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 100);
        Thread.sleep(150);
        touch(ball, MotionEvent.ACTION_UP, 100, 100);
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(FloatWindowManager.isPopupShowing);
        assertTrue(FloatWindowManager.popupWindow.isShowing());
        // With the window open, idleFor(5) still docks the ball from x = 100 to the nearer left
        // edge, x = -half, while y stays 100 - half.
        idleFor(5);
        assertEquals(-half, ball.layoutParams.x);
        assertEquals(100 - half, ball.layoutParams.y);
    }

    /** Account, guid and its copy, the auth label, and the tab buttons. */
    @Test
    public void windowShowsTheAccountAndSwitchesTabs() {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        FloatWindowManager.showFloatWindow(game, true);
        // The server keeps guid as a number; it is turned into a string to compare with the label.
        String guid = server.account("player1").get("guid") + "";
        assertEquals("player1", ((TextView) window("account")).getText().toString());
        assertEquals(guid, ((TextView) window("guid")).getText().toString());
        // guidcopy puts the guid on the clipboard and shows the copy toast.
        window("guidcopy").performClick();
        assertEquals(guid, clip(game));
        assertEquals("拷贝guid成功", ShadowToast.getTextOfLatestToast());
        // Before the user is marked as verified, the auth label shows and the menu has the
        // real-name item.
        assertEquals(View.VISIBLE, window("auth").getVisibility());
        assertTrue(labels().contains("实名认证"));

        // messageButton selects tab 1: tabTwo becomes visible, tabOne becomes INVISIBLE rather
        // than GONE, and the empty view shows, since there are no messages.
        FloatWindowManager.messageButton.performClick();
        assertEquals(1, FloatWindowManager.selectedTab);
        assertEquals(View.VISIBLE, FloatWindowManager.tabTwo.view.getVisibility());
        assertEquals(View.INVISIBLE, FloatWindowManager.tabOne.view.getVisibility());
        assertEquals(View.VISIBLE, find(FloatWindowManager.tabTwo.view, "empty").getVisibility());
        FloatWindowManager.menuButton.performClick();
        assertEquals(0, FloatWindowManager.selectedTab);
        assertEquals(View.INVISIBLE, FloatWindowManager.tabTwo.view.getVisibility());
        assertEquals(View.VISIBLE, FloatWindowManager.tabOne.view.getVisibility());

        // Dismissing clears isPopupShowing. After setIs_idauth(1) on the local user, the new
        // window hides the auth label and drops the real-name item, so both are decided when the
        // window is built.
        FloatWindowManager.popupWindow.dismiss();
        assertFalse(FloatWindowManager.isPopupShowing);
        AccountManager.get().getUser().setIs_idauth(1);
        FloatWindowManager.showFloatWindow(game, true);
        assertTrue(FloatWindowManager.isPopupShowing);
        assertEquals(View.INVISIBLE, window("auth").getVisibility());
        assertFalse(labels().contains("实名认证"));
    }

    /** Change password asks to bind first; bind, change password, unbind; switch account closes its confirm and logs out. */
    @Test
    public void menuBindsChangesPasswordUnbindsAndSwitchesAccount() throws Exception {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        FloatWindowManager.showFloatWindow(game, true);
        // Without a bound phone, change password first asks to go to binding; the prompt's right
        // button closes it and opens the bind-phone dialog.
        menu("修改密码");
        Dialog prompt = latestDialog();
        assertEquals("确认跳转绑定手机？", text(prompt, "title"));
        find(prompt, "right").performClick();
        assertFalse(prompt.isShowing());
        assertEquals("绑定手机", text(latestDialog(), "title"));
        // Binding with an empty password sets is_bindphone to 1 on the server and replaces the
        // bind item with unbind in the menu.
        phoneDialog("13800000001", "");
        assertEquals(1, server.account("player1").get("is_bindphone"));
        assertTrue(labels().contains("解绑手机") && !labels().contains("绑定手机"));

        // With a phone bound, change password opens directly with the bound phone filled in; the
        // new password is then saved in AccountDao for player1.
        menu("修改密码");
        assertEquals("修改密码", text(latestDialog(), "title"));
        assertEquals("13800000001", text(latestDialog(), "phone"));
        phoneDialog(null, "newpw789");
        assertEquals("newpw789", new AccountDao(YPApp.getInstance()).getPassword("player1"));

        // Unbinding sets is_bindphone back to 0 and brings back the bind item.
        menu("解绑手机");
        phoneDialog(null, "");
        assertEquals(0, server.account("player1").get("is_bindphone"));
        assertTrue(labels().contains("绑定手机"));

        // Switch account: the confirm's left button keeps the user, and its right button logs out,
        // sets popupWindow to null and detaches the ball. The closing login with newpw789 shows
        // the changed password took effect on the server.
        menu("切换账号");
        Dialog confirm = latestDialog();
        find(confirm, "left").performClick();
        assertTrue(AccountManager.get().getUser() != null);
        menu("切换账号");
        Dialog quit = latestDialog();
        find(quit, "right").performClick();
        assertFalse(quit.isShowing());
        assertNull(AccountManager.get().getUser());
        assertNull(FloatWindowManager.popupWindow);
        assertFalse(ball().isAttachedToWindow());
        login(game, "player1", "newpw789");
    }

    /** Real-name page (alerts answered, back through its history, WebView destroyed), announcement links, customer service, official account, feedback. */
    @Test
    public void menuOpensPagesDialogsAndCustomerService() throws Exception {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        FloatWindowManager.showFloatWindow(game, true);
        // The real-name item starts FloatWebViewActivity with a url extra; the page behind that
        // URL is fetched directly and must contain an id_no field.
        menu("实名认证");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith("https://gw.example/sdk/idauth.php?"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("id_no"));
        }
        ActivityController<FloatWebViewActivity> pageController = Robolectric.buildActivity(FloatWebViewActivity.class, page).setup();
        FloatWebViewActivity web = pageController.get();
        boolean[] answered = {false};
        // The chrome client's onJsAlert must return true and confirm the JsResult, so a page alert
        // is answered at once.
        assertTrue(shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, url, "ok?", new JsResult(r -> answered[0] = true)));
        assertTrue(answered[0]);
        // With two history entries, the first back goes back inside the WebView and keeps the
        // activity open; the second finishes it.
        shadowOf(web.webView).pushEntryToHistory(url);
        shadowOf(web.webView).pushEntryToHistory("https://gw.example/sdk/next.php");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // Destroying the activity destroys its WebView and leaves webviewLayout with no children.
        pageController.destroy();
        assertTrue(shadowOf(web.webView).wasDestroyCalled());
        assertEquals(0, web.webviewLayout.getChildCount());

        // The announcement's content holds exactly one link; clicking it starts an activity whose
        // data is the game page's URL.
        menu("公告");
        Dialog notice = latestDialog();
        assertTrue(notice instanceof AnnouncementDialog);
        TextView content = (TextView) find(notice, "content");
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        assertEquals("https://gw.example/game/index.html", shadowOf(game).getNextStartedActivity().getDataString());
        notice.dismiss();

        // With no customer-service value configured, a toast shows and no activity starts. An http
        // value opens as ACTION_VIEW of that URL, while a bare number becomes a chat-scheme URI
        // with the number as uin.
        menu("在线客服");
        assertEquals("未配置qq客服号码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        SdkCore.get().getAppInfo().getAppConfigInfo().getConfig().put("qq_customer", "http://kf.example/chat");
        menu("在线客服");
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("http://kf.example/chat", chat.getDataString());
        SdkCore.get().getAppInfo().getAppConfigInfo().getConfig().put("qq_customer", "12345");
        menu("在线客服");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", shadowOf(game).getNextStartedActivity().getDataString());

        // The official-account dialog's left button closes it and copies the account name shown in
        // its content.
        menu("公众号");
        Dialog gzh = latestDialog();
        assertTrue(text(gzh, "content").contains("游戏服务号"));
        find(gzh, "left").performClick();
        assertFalse(gzh.isShowing());
        assertEquals("游戏服务号", clip(game));

        menu("问题反馈");
        assertEquals(WorkOrderActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** A fetched message lights the dots (the ball's on its visible half), opens read with links, and its loaded image saves on long press; the next account without messages gets no dot. */
    @Test
    public void messageIsStoredShownReadAndItsImageSaved() throws Exception {
        H5GameActivity game = launchGame();
        // A 16 by 16 PNG is uploaded straight to the server; the data.url in the reply becomes the
        // img src of a message that also holds one link.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpURLConnection upload = (HttpURLConnection) new URL("https://gw.example/sdk/file_upload.php").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "image/png");
        try (OutputStream out = upload.getOutputStream()) {
            out.write(png.toByteArray());
        }
        String img = JSON.parseObject(new String(upload.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("url");
        long guid = ((Number) server.account("player1").get("guid")).longValue();
        // The message is added before login, and waitFor confirms that logging in leads to it
        // being stored for the guid.
        server.addMessage(guid, "t", "<p>hi <a href=\"https://gw.example/x\">link</a> <img src=\"" + img + "\"></p>");
        login(game, "player1", "abc123");
        waitFor(() -> MessageDao.getInstance().hasMessages(guid));
        MyFloatView ball = ball();
        // An unread message shows the ball's round1 dot. After idleFor(4) the ball parks at x =
        // -width/2, and round1's left is at least width/2, inside the half still on screen.
        assertEquals(View.VISIBLE, find(ball.contentView, "round1").getVisibility());
        idleFor(4);
        assertEquals(-ball.getWidth() / 2, ball.layoutParams.x);
        assertTrue(find(ball.contentView, "round1").getLeft() >= ball.getWidth() / 2);
        FloatWindowManager.showFloatWindow(game, true);
        // The window's message button shows its tip while a message is unread.
        assertEquals(View.VISIBLE, FloatWindowManager.messageButton.tipView.getVisibility());
        FloatWindowManager.messageButton.performClick();
        ListView list = (ListView) find(FloatWindowManager.tabTwo.view, "list");
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("t", ((TextView) find(item, "title")).getText().toString());
        assertEquals(View.VISIBLE, find(item, "newmsgtab").getVisibility());
        // Opening the item shows the detail tab and hides the item's new mark. It also moves the
        // message to state 1, so no unread message remains, and clears both the ball's dot and the
        // button's tip.
        list.performItemClick(item, 0, 0);
        assertTrue(FloatWindowManager.detailTab.view instanceof TabMsgContentView);
        assertEquals(View.INVISIBLE, find(item, "newmsgtab").getVisibility());
        assertEquals(1, MessageDao.getInstance().queryMessages(guid, new int[]{1}).size());
        assertFalse(MessageDao.getInstance().hasMessages(guid));
        assertEquals(View.INVISIBLE, find(ball.contentView, "round1").getVisibility());
        assertEquals(View.INVISIBLE, FloatWindowManager.messageButton.tipView.getVisibility());
        // A second message, fetched after idleFor(60), is stored unread next to the read one, and
        // the tip shows again.
        server.addMessage(guid, "t2", "x");
        idleFor(60);
        waitFor(() -> MessageDao.getInstance().queryMessages(guid, new int[]{0, 1}).size() == 2);
        assertEquals(1, MessageDao.getInstance().queryMessages(guid, new int[]{1}).size());
        assertEquals(View.VISIBLE, FloatWindowManager.messageButton.tipView.getVisibility());

        // The detail content is HTML rendered to spans; the last clickable span is the message's
        // link and opens its href.
        TextView content = (TextView) find(FloatWindowManager.detailTab.view, "content");
        Spanned html = (Spanned) content.getText();
        ClickableSpan[] links = html.getSpans(0, html.length(), ClickableSpan.class);
        assertTrue(links.length > 0);
        links[links.length - 1].onClick(content);
        assertEquals("https://gw.example/x", shadowOf(game).getNextStartedActivity().getDataString());
        // The image span's drawable gets its bitmap only later, so the long press waits for it;
        // the save must write exactly one non-empty .jpg to the external pictures directory.
        TabMsgContentView.ScaledBitmapDrawable drawable = (TabMsgContentView.ScaledBitmapDrawable) html.getSpans(0, html.length(), ImageSpan.class)[0].getDrawable();
        waitFor(() -> drawable.bitmap != null);
        content.performLongClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = game.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // Logging in as player2, who has no messages, shows no dot; pausing and resuming the game
        // keeps the ball attached, still without a dot.
        bridge(game).logout();
        idleFor(0);
        login(game, "player2", "abc123");
        idleFor(1);
        assertNoDot(ball);
        game.onPause();
        game.onResume();
        idleFor(1);
        assertTrue(ball.isAttachedToWindow());
        assertNoDot(ball);
    }

    /** Where no WebView can be made the page still opens, tells so, and back closes it. */
    @Test
    @Config(shadows = NoWebView.class)
    public void pageWithoutWebViewOpensAndCloses() {
        // With the NoWebView shadow no WebView can be built, yet the page starts, shows the
        // init-failure toast, and back finishes it.
        FloatWebViewActivity web = Robolectric.buildActivity(FloatWebViewActivity.class,
                FloatWebViewActivity.newIntent(YPApp.getInstance(), "https://gw.example/sdk/idauth.php", "实名认证")).setup().get();
        assertEquals("webview 初始化失败", ShadowToast.getTextOfLatestToast());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /**
     * Shadow for WebView whose ensureProviderCreated always throws IllegalStateException; it is
     * applied through the Config on the test above.
     */
    @Implements(WebView.class)
    public static class NoWebView extends ShadowWebView {
        @Implementation
        @Override
        public void ensureProviderCreated() {
            throw new IllegalStateException("no WebView provider");
        }
    }

    /**
     * The ball must hold a single child, and both its round1 and round2 dots must be INVISIBLE.
     */
    private static void assertNoDot(MyFloatView ball) {
        assertEquals(1, ball.getChildCount());
        assertEquals(View.INVISIBLE, find(ball.contentView, "round1").getVisibility());
        assertEquals(View.INVISIBLE, find(ball.contentView, "round2").getVisibility());
    }
}
