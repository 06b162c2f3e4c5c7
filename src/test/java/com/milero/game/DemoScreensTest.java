/*
 * Drives the demo game and login fragments under Robolectric and checks what each button leaves in
 * the SDK: the stored role, its level, the pay amount and the request it sends, and the logged-in
 * user. Each fragment is attached to a fresh host activity before its views are used.
 */
package com.milero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.dialog.PayPasswordDialog;
import com.milero.sdk.manager.AccountManager;
import com.zhss.msqbt.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The demo screens' buttons drive the SDK: role, upgrade, amount and pay, logout.
 */
public class DemoScreensTest extends AppTestBase {

    /**
     * Adds the fragment to a newly set-up activity's content view and runs the transaction at
     * once, so the fragment's views exist when this returns.
     */
    private static <T extends Fragment> T host(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /** The game screen's role, upgrade, amount, pay and logout buttons; the login screen's image. */
    @Test
    public void demoButtonsDriveTheSdk() {
        H5GameActivity game = launchGame();
        login(game, "player1", "abc123");
        GameFragment screen = host(new GameFragment());

        screen.levelEditText.setText("r100");
        screen.subRoleButton.performClick();
        RoleInfo role = SdkCore.get().getRole();
        assertEquals("r100", role.getRoleId());
        // An empty role id is ignored: afterwards the SDK still holds the very same role instance.
        screen.levelEditText.setText("");
        screen.subRoleButton.performClick();
        assertSame(role, SdkCore.get().getRole());
        screen.upgradeButton.performClick();
        assertEquals(5, SdkCore.get().getRole().getRoleLevel());

        // Only "30.5" parses. The empty and non-numeric entries leave the stored amount at 30.5.
        for (String amount : new String[]{"30.5", "", "abc"}) {
            screen.moneyEditText.setText(amount);
            screen.subMoneyButton.performClick();
        }
        assertEquals(30.5f, screen.payMoney, 0f);
        screen.payButton.performClick();
        waitFor(() -> latestDialog() instanceof PayPasswordDialog && latestDialog().isShowing());
        // Paying first sends the checkindulege request, with the amount as text.
        assertEquals("30.5", server.lastRequest("checkindulege").get("money"));

        screen.logoutButton.performClick();
        assertNull(AccountManager.get().getUser());

        LoginFragment loginFragment = host(new LoginFragment());
        // The login screen's image view must be bound to the layout's image id and show a
        // drawable.
        assertNotNull(loginFragment.imageview.getDrawable());
        assertTrue(loginFragment.imageview == find(loginFragment.getView(), "image"));
    }
}
