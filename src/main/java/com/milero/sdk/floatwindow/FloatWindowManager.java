/*
 * Runs the in-game float window as a PopupWindow, with all state held in static fields shared by
 * every caller. showFloatWindow is the entry point: the first call builds the popup through
 * showPopup, which fills the account header and calls setupTabs; later calls re-show the same
 * popup and refresh it. setupTabs builds only the menu tab plus two tab buttons, and switchTab
 * creates other tabs on first use, keeping them for reuse and showing one at a time. A message
 * detail can be layered on top through showDetail and is removed on the next tab switch or by
 * removeDetail.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.config.IconConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.db.MessageDao;
import com.milero.sdk.floatviewv2.FloatWindowTabView;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SystemUtils;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.ViewUtil;

public class FloatWindowManager {
    /**
     * Set true after each show and set back to false by the popup's dismiss listener.
     */
    public static boolean isPopupShowing;
    /**
     * Kept after dismissal so showFloatWindow can show the same popup again instead of rebuilding
     * it.
     */
    public static PopupWindow popupWindow;
    
    /**
     * The index of the tab currently shown. switchTab ignores a request for this same index.
     */
    public static int selectedTab;
    /**
     * tabOne is the menu tab, tabTwo the message tab and tabThree the default tab, following
     * createTab's index mapping. Each is built at most once per setupTabs and then reused.
     */
    public static FloatTabBase tabOne;
    public static FloatTabBase tabTwo;
    public static FloatTabBase tabThree;
    public static FloatWindowTabView menuButton;
    public static FloatWindowTabView messageButton;
    public static FloatTabBase detailTab;

    /**
     * Index 0 gives the menu tab, 1 the message tab and any other value the default placeholder.
     */
    public static FloatTabBase createTab(int index, Context context, final RelativeLayout layout) {
        switch (index) {
        case 0:
            return new FloatMenuTab(context, layout);
        case 1:
            return new MessageTab(context, layout);
        default:
            return new FloatTabDefaultView(context, layout);
        }
    }

    public static FloatWindowTabView createTabButton(Context context, boolean isSelect, String text, String icon, boolean needTips) {
        FloatWindowTabView button = new FloatWindowTabView(context);
        button.setSelect(isSelect);
        button.setText(text);
        button.setIconResource(context, icon);
        button.setTipVisible(needTips);
        return button;
    }

    /**
     * Only the menu and message tabs have refresh logic, so tabThree is skipped.
     */
    public static void refreshTabs() {
        if (tabOne != null) {
            tabOne.refresh();
        }
        if (tabTwo != null) {
            tabTwo.refresh();
        }
    }

    /**
     * Hides the tabs other than the one at index, which the caller then shows. Tabs that have
     * not been built are skipped.
     */
    public static void hideTabs(int index) {
        switch (index) {
        case 0:
            if (tabTwo != null) {
                tabTwo.setTabVisibility(View.INVISIBLE);
            }
            if (tabThree != null) {
                tabThree.setTabVisibility(View.INVISIBLE);
                return;
            }
            break;

        case 1:
            if (tabOne != null) {
                tabOne.setTabVisibility(View.INVISIBLE);
            }
            if (tabThree != null) {
                tabThree.setTabVisibility(View.INVISIBLE);
                return;
            }
            break;

        default:
            if (tabOne != null) {
                tabOne.setTabVisibility(View.INVISIBLE);
            }
            if (tabTwo == null) {
                return;
            }
            tabTwo.setTabVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * The popup is sized by orientation. In portrait it takes the full screen width and 548 dp of
     * height. In landscape it takes 526 dp of width and the full screen height. Each orientation
     * also has its own animation style.
     */
    public static void showPopup(final Context context) {
        final Activity act = (Activity) context;
        int width = SystemUtils.getScreenWidth(act);
        int height = SystemUtils.getScreenHeight(act);

        View content = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_floatwindow_select"), null);
        
        String animatorName = "ppaPopupAnimation";
        if (OrientationHelper.isPortrait(context)) {
            height = ViewUtil.dpToPx(548, content);
            animatorName = "ppaPopupAnimation2";
        } else {
            width = ViewUtil.dpToPx(526, content);
        }

        LogUtil.e("floatwindowview height: " + height);
        popupWindow = new PopupWindow(content, width, height);
        
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopupShowing = false;
            }
        });
        popupWindow.setAnimationStyle(ResourceUtil.getStyleId(context, animatorName));

        // The popup is shown before its header is filled. That works because the views below
        // belong to the same content view the popup already holds.
        showPopupAt(act, act.getWindow().getDecorView(), popupWindow);

        content.findViewById(ResourceUtil.getId(context, "strategy_layout")).setBackgroundResource(ResourceUtil.getDrawableId(context, IconConfig.strategyIcon));
        ((TextView) content.findViewById(ResourceUtil.getId(context, "version"))).setText("v" + SdkCore.SDK_VERSION);

        TextView authView = (TextView) content.findViewById(ResourceUtil.getId(context, "auth"));
        int idAuthState = AccountManager.get().getUser().getIs_idauth();
        // Only state 1 hides the auth label.
        if (idAuthState == 1) {
            authView.setVisibility(View.INVISIBLE);
        }

        ((TextView) content.findViewById(ResourceUtil.getId(context, "account"))).setText(AccountManager.get().getUser().getUser_name());
        ((TextView) content.findViewById(ResourceUtil.getId(context, "guid"))).setText(AccountManager.get().getUser().getGuid() + "");
        ((TextView) content.findViewById(ResourceUtil.getId(context, "guidcopy"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The guid is read when the copy is tapped, so a user switched in the meantime
                    // is copied correctly. The toast appears only when the clipboard service
                    // exists.
                    ClipData clip = ClipData.newPlainText("simple text", AccountManager.get().getUser().getGuid() + "");
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.show(context, "拷贝guid成功");
                }
            }
        });
        
        // Reset to 0 to match the menu button, which setupTabs creates already selected. A first
        // tap on it is then ignored by switchTab.
        selectedTab = 0;
        setupTabs(context, content);
        isPopupShowing = true;
    }

    public static void setupTabs(final Context context, View content) {
        // Picks the tab-strip layout by orientation, then places tab content inside its
        // content_layout.
        String layoutName = OrientationHelper.isPortrait(context) ? "ppa_floatwindow_tab_vertical" : "ppa_floatwindow_tab";
        RelativeLayout root = (RelativeLayout) content.findViewById(ResourceUtil.getId(context, "content"));
        View first = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
        root.addView(first, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        final RelativeLayout layout = (RelativeLayout) first.findViewById(ResourceUtil.getId(context, "content_layout"));
        
        tabOne = createTab(0, context, layout);
        menuButton = createTabButton(context, true, "功能", "ppa_floatview_icon_menu", false);
        // The message button's red dot starts on when MessageDao reports messages for the current
        // user's guid.
        messageButton = createTabButton(context, false, "消息", "ppa_floatview_icon_msg", MessageDao.getInstance().hasMessages(AccountManager.get().getUser().getGuid()));
        LinearLayout tabParent = (LinearLayout) first.findViewById(ResourceUtil.getId(context, "group_tab"));
        tabParent.addView(menuButton);
        tabParent.addView(messageButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(context, layout, 0);
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(context, layout, 1);
            }
        });
    }

    public static void showPopupAt(Context act, View view, PopupWindow window) {
        // In landscape the popup is anchored at the start edge; in portrait it is anchored at the
        // bottom.
        if (!OrientationHelper.isPortrait(act)) {
            window.showAtLocation(view, Gravity.START, 0, 0);
        } else {
            window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public static void selectTab(Context context, RelativeLayout layout, int index) {
        switchTab(context, layout, index);
    }

    public static void switchTab(final Context context, RelativeLayout layout,int index) {
        // Repeated taps on the current tab do nothing, so detail removal and tab creation run only
        // on a real change.
        if (selectedTab == index) {
            return;
        }
        selectedTab = index;
        // Any open message detail is taken off the layout before the new tab appears.
        if (detailTab != null) {
            detailTab.removeFromLayout();
        }
        hideTabs(index);
        // For example, going from 0 to 1 hides tabOne and tabThree, builds tabTwo if needed, shows
        // it, and moves the selection highlight to the message button.
        switch (index) {
        case 0:
            if (tabOne == null) {
                tabOne = createTab(index, context, layout);
            }
            tabOne.setTabVisibility(View.VISIBLE);
            menuButton.setSelect(true);
            messageButton.setSelect(false);
            break;

        case 1:
            if (tabTwo == null) {
                tabTwo = createTab(index, context, layout);
            }
            tabTwo.setTabVisibility(View.VISIBLE);
            menuButton.setSelect(false);
            messageButton.setSelect(true);
            break;
        // Indexes other than 0 or 1 show the placeholder tab, and neither button is highlighted.
        default:

            if (tabThree == null) {
                tabThree = createTab(index, context, layout);
            }
            tabThree.setTabVisibility(View.VISIBLE);
            menuButton.setSelect(false);
            messageButton.setSelect(false);
            break;
        }
    }

    public static void showDetail(Context context, RelativeLayout layout, int tab, Object extra) {
        // At most one detail exists at a time; any previous detail is removed first.
        removeDetail();
        detailTab = new FloatMessageTab(context, layout, tab, extra);
    }

    public static void showFloatWindow(final Context context, boolean refreshAll) {
        // Without a user nothing is shown. This check keeps the later user reads in this method
        // and in showPopup from running on null.
        if (AccountManager.get().getUser() == null) {
            LogUtil.e("show floatwindow error: user is null");
        } else if (popupWindow != null) {
            final Activity act = (Activity) context;
            showPopupAt(act, act.getWindow().getDecorView(), popupWindow);
            isPopupShowing = true;
            refreshTabs();
            // The header is rewritten on every re-show because the user may have changed since the
            // popup was built, for example after switching accounts.
            TextView account = (TextView) popupWindow.getContentView().findViewById(ResourceUtil.getId(context, "account"));
            TextView guid = (TextView) popupWindow.getContentView().findViewById(ResourceUtil.getId(context, "guid"));
            account.setText(AccountManager.get().getUser().getUser_name());
            guid.setText(AccountManager.get().getUser().getGuid() + "");
            TextView authView = (TextView) popupWindow.getContentView().findViewById(ResourceUtil.getId(context, "auth"));
            // Set in both directions here, since the verification state can change between
            // showings.
            authView.setVisibility(AccountManager.get().getUser().getIs_idauth() == 1 ? View.INVISIBLE : View.VISIBLE);
        } else {
            // no popup window yet, create a new one
            showPopup(context);
        }
    }

    public static void setMessageRedDot(boolean show) {
        if (messageButton != null) {
            messageButton.setTipVisible(show);
        }
        // Refreshes the message tab, if it has been built, so it reflects the same message state.
        if (tabTwo != null) {
            tabTwo.refresh();
        }
    }

    public static void removeDetail() {
        if (detailTab != null) {
            detailTab.removeFromLayout();
            // Cleared so the next switchTab or showDetail call does not act on the removed tab.
            detailTab = null;
        }
    }
}
