/*
 * Walks through a first launch: the protocol dialog with its two page links, declining into an
 * exit confirm that can be backed out of, agreeing into the splash image, and the timed hand-off
 * to the game activity. A second launch in the same process checks that agreement is not asked for
 * again.
 */
package com.milero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.milero.sdk.floatview.FloatWebViewActivity;
import com.milero.sdk.view.dialog.ProtocolDialog;
import com.zhss.msqbt.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher's protocol dialog, its links, decline and agree, splash, then the game.
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksForAgreementThenSplashesIntoTheGame() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog protocol = ProtocolDialog.dialog;
        assertTrue(protocol.isShowing());

        // each link opens its page
        TextView text = (TextView) find(protocol, "text1");
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // There are two clickable spans. The first opens yp_protocol.html and the second opens
        // yp_private.html, both in FloatWebViewActivity through the url extra.
        assertEquals(2, links.length);
        links[0].onClick(text);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(FloatWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/yp_protocol.html", page.getStringExtra("url"));
        links[1].onClick(text);
        assertEquals("file:///android_asset/yp_private.html", shadowOf(splash).getNextStartedActivity().getStringExtra("url"));

        // decline -> exit confirm; its 取消 only closes it
        find(protocol, "cancel").performClick();
        Dialog confirm = latestDialog();
        assertEquals("退出游戏", ((TextView) find(confirm, "title")).getText().toString());
        // The confirm's left button only dismisses the confirm, leaving the protocol dialog up for
        // another choice.
        find(confirm, "left").performClick();
        assertFalse(confirm.isShowing());
        assertTrue(protocol.isShowing());

        // agree -> splash image -> the game
        find(protocol, "ok").performClick();
        assertFalse(protocol.isShowing());
        ImageView image = (ImageView) find(splash.getWindow().getDecorView(), "iv_splash");
        assertNotNull(image.getDrawable());
        // Nothing starts until the splash delay of four idle steps has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(4);
        assertEquals(H5GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself once it has started the game activity.
        assertTrue(splash.isFinishing());

        // a second start skips the dialog
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Agreement from the first run is remembered, so the dialog is not shown again.
        assertFalse(ProtocolDialog.isShowDialog());
        idleFor(4);
        assertEquals(H5GameActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
