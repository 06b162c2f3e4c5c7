/*
 * Tests the problem-feedback activity, built directly with Robolectric after logging in through
 * the game. The typed-phone test walks the form's checks one at a time, each submit expecting a
 * single toast, before the real code sends the ticket. The bound-phone test first binds the phone
 * through BindPhoneAction, so the form hides its phone fields and sends an empty code. Helpers
 * find views by id name in the activity's decor view.
 */
package com.milero.sdk.floatviewv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.milero.game.H5GameActivity;
import com.milero.sdk.action.BindPhoneAction;
import com.milero.sdk.db.MessageDao;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.provider.FileUriHelper;
import com.zhss.msqbt.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The problem-feedback form, its templates and checks, the code countdown, the ticket and its reply.
 */
public class WorkOrderTest extends AppTestBase {
    /**
     * One number serves both for sending codes and for binding; server.lastCode reads the last
     * code sent to it.
     */
    private static final String PHONE = "13800000000";

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void set(Activity a, String id, String text) {
        ((EditText) find(a.getWindow().getDecorView(), id)).setText(text);
    }

    private static View v(Activity a, String id) {
        return find(a.getWindow().getDecorView(), id);
    }

    /**
     * Fills title and content, clicks ok and asserts the latest toast. Other fields keep whatever
     * earlier steps set, so the order of calls decides which check fails.
     */
    private void submitExpecting(WorkOrderActivity wo, String title, String content, String tip) {
        set(wo, "wo_title", title);
        set(wo, "wo_content", content);
        v(wo, "ok").performClick();
        assertEquals(tip, toast());
    }

    /** Typed phone: templates per type, every form check, code countdown (one, for two sends), ticket, reply message. */
    @Test
    public void typedPhoneTicketReachesPlatformAndItsReplyArrives() {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        WorkOrderActivity wo = Robolectric.buildActivity(WorkOrderActivity.class).setup().get();
        Spinner spinner = (Spinner) v(wo, "template");
        // Each radio button selects a type with its own template count: r2 has 7, r3 3, r4 2, r1
        // 5. r1 is clicked last, so the selection below picks from its five templates.
        String[] radios = {"r2", "r3", "r4", "r1"};
        int[] counts = {7, 3, 2, 5};
        for (int i = 0; i < 4; i++) {
            v(wo, radios[i]).performClick();
            idleFor(0);
            assertEquals(counts[i], spinner.getAdapter().getCount());
        }
        // The title stays empty until a template is chosen; selecting index 2 fills both title and
        // content with that template's text.
        assertEquals("", ((TextView) v(wo, "wo_title")).getText().toString());
        spinner.setSelection(2);
        idleFor(0);
        assertEquals("提示 账号不能登录", ((TextView) v(wo, "wo_title")).getText().toString());
        assertEquals("提示 账号不能登录", ((TextView) v(wo, "wo_content")).getText().toString());

        // With no code requested yet, the first submit is refused for that reason, even though
        // title and content are valid.
        submitExpecting(wo, "标题标题", "内容内容内容", "未获取验证码");
        set(wo, "user_phone", PHONE);
        Button send = (Button) v(wo, "verifycode");
        int toasts = ShadowToast.shownToastCount();
        // Two quick clicks make two sends, seen as two more toasts, but leave a single countdown.
        // If the label holds 59, it must read 58 one second later, not 57.
        send.performClick();
        send.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2 && !send.isEnabled());
        int left = Integer.parseInt(send.getText().toString().replaceAll("\\D", ""));
        idleFor(1);
        assertEquals("重新发送 (" + (left - 1) + "S)", send.getText().toString());
        String code = server.lastCode(PHONE);
        // Each following submit breaks one field at a time: empty title, empty content, empty
        // phone, a two-character title, a four-character content and a two-digit code. No ticket
        // is sent, and the activity stays open.
        submitExpecting(wo, "", "内容内容内容", "未输入标题");
        submitExpecting(wo, "标题标题", "", "未输入内容");
        set(wo, "user_phone", "");
        submitExpecting(wo, "标题标题", "内容内容内容", "未输入手机号");
        set(wo, "user_phone", PHONE);
        submitExpecting(wo, "标题", "内容内容内容", "标题至少3个字");
        submitExpecting(wo, "标题标题", "内容内容", "内容至少输入5个字");
        set(wo, "verifycode_edt", "12");
        submitExpecting(wo, "标题标题", "内容内容内容", "请输入正确的验证码");
        assertEquals(0, server.count("add_work_order"));
        assertFalse(wo.isFinishing());
        // After idleFor(60) the send button is enabled again, so the countdown has ended.
        idleFor(60);
        assertTrue(send.isEnabled());

        set(wo, "verifycode_edt", code);
        // With the real code, the activity is finishing right after the click, while the success
        // toast only comes once the request returns.
        v(wo, "ok").performClick();
        assertTrue(wo.isFinishing());
        waitFor(() -> "提交成功".equals(toast()));
        assertEquals(1, server.count("add_work_order"));
        assertEquals("标题标题", server.lastRequest("add_work_order").get("order_title"));
        // The reply is polled among the guid's messages in state 0, after a further idleFor(60),
        // until one carries the reply title.
        long guid = AccountManager.get().getGuid();
        idleFor(60);
        waitFor(() -> {
            for (MessageInfo m : MessageDao.getInstance().queryMessages(guid, new int[]{0})) {
                if ("工单回复".equals(m.getTitle())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Bound account phone: no phone fields nor code; an image picked through a content Uri is uploaded and linked in the ticket. */
    @Test
    public void boundPhoneTicketWithPickedImageNeedsNoCode() throws Exception {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        // Binds the phone through BindPhoneAction's own fields and buttons, waiting first for the
        // code to be sent and then for the user to hold the phone.
        BindPhoneAction bind = new BindPhoneAction(game);
        bind.phoneView.setText(PHONE);
        find(bind.getWindow().getDecorView(), "verifycode").performClick();
        waitFor(() -> server.lastCode(PHONE) != null);
        bind.codeView.setText(server.lastCode(PHONE));
        find(bind.getWindow().getDecorView(), "ok").performClick();
        waitFor(() -> PHONE.equals(AccountManager.get().getUser().getUser_phone()));

        WorkOrderActivity wo = Robolectric.buildActivity(WorkOrderActivity.class).setup().get();
        // With a phone already bound, the phone section is GONE.
        assertEquals(View.GONE, v(wo, "phone_view").getVisibility());
        // Writes a 40 by 40 PNG into the activity's files directory, to be picked below.
        File png = new File(wo.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // add_image starts an activity for result with request code 2; the result is then passed
        // back by hand with a content Uri for the file.
        v(wo, "add_image").performClick();
        assertEquals(2, shadowOf(wo).getNextStartedActivityForResult().requestCode);
        wo.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(FileUriHelper.getUriForFile(wo, png)));
        set(wo, "wo_title", "闪退了");
        set(wo, "wo_content", "进游戏就闪退");
        v(wo, "ok").performClick();
        waitFor(() -> "提交成功".equals(toast()));
        assertTrue(wo.isFinishing());
        // The images field is a JSON array whose first entry is an upload URL on the test server,
        // and code is sent as an empty string.
        assertTrue(server.lastRequest("add_work_order").get("images").startsWith("[\"https://gw.example/upload/"));
        assertEquals("", server.lastRequest("add_work_order").get("code"));
    }
}
