/*
 * Builds the grid of account functions shown in the float window's menu tab and routes taps on it.
 * The constructor inflates the tab layout into the parent. It then fills a MenuAdapter with two
 * parallel arrays, icon resource names and labels, chosen from the current user's state and SDK
 * settings. Finally it attaches that adapter and a click listener to the grid. A tap reads the
 * icon name at the tapped position and dispatches on it, so behaviour follows the name rather than
 * the slot. refresh rebuilds the arrays so the grid follows later changes to account state.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.config.IconConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.action.BindPhoneAction;
import com.milero.sdk.action.ChangePasswordAction;
import com.milero.sdk.action.IdAuthLauncher;
import com.milero.sdk.action.OfficialAccountAction;
import com.milero.sdk.action.UnbindPhoneAction;
import com.milero.sdk.dialog.AnnouncementDialog;
import com.milero.sdk.floatviewv2.WorkOrderActivity;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class FloatMenuTab extends FloatTabBase {
    /**
     * Resolved by name through ResourceUtil in the constructor only, so changing it after
     * construction has no effect.
     */
    public String layoutName = "ppa_floatwindow_tab_menu";
    /**
     * Shared by loadMenuItems, which overwrites its arrays, and by bindItemClicks and refresh,
     * which attach it to the grid.
     */
    public MenuAdapter adapter;

    public FloatMenuTab(final Context context, RelativeLayout parentLayout) {
        super(context, parentLayout);
        view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(margin, margin, margin, margin);
        parentLayout.addView(view, params);
        // The adapter must exist before loadMenuItems, because that method writes straight into
        // its fields. getCount reads iconNames.length, so it starts with empty arrays rather than
        // nulls.
        adapter = new MenuAdapter(context, new String[0], new String[0]);
        loadMenuItems(context);
        // Runs after loadMenuItems so the grid is first attached to an adapter that already holds
        // the menu items.
        bindItemClicks(context, view);
    }

    @Override
    public void refresh() {
        // view becomes null after removeFromLayout, so a removed tab ignores refresh.
        if (view != null) {
            GridView gridView = (GridView) view.findViewById(ResourceUtil.getId(context, "grid"));

            // The arrays are replaced, then the adapter is re-set and notified so the grid
            // redraws. For example, once the user binds a phone, the bind slot becomes unbind.
            loadMenuItems(context);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds each icon name and its label in the same step and in a fixed order, so index i of both
     * arrays always describes one item. Five items are always present: password, bind or unbind,
     * switch, official account and problem. Four are conditional: activity, real-name,
     * announcement and customer. The grid therefore holds 5 to 9 items. For example, with only the
     * announcement enabled, a bound phone and is_idauth 1, it is pwd, unbind, announcement,
     * switch, gzh, problem, which is six items.
     */
    public final void loadMenuItems(Context context) {
        List<String> iconNames = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        if (IconConfig.showActivity) {
            iconNames.add("ppa_floatview_icon_activity");
            labels.add("活动红包");
        }
        iconNames.add("ppa_floatview_icon_pwd");
        labels.add("修改密码");
        // A value of 1 offers unbinding; any other value offers binding.
        if (AccountManager.get().getUser().getIs_bindphone() == 1) {
            iconNames.add("ppa_floatview_icon_unbind");
            labels.add("解绑手机");
        } else {
            iconNames.add("ppa_floatview_icon_bind");
            labels.add("绑定手机");
        }
        // Only states 0 and 2 offer real-name verification. State 1, or any other value, hides it.
        if (AccountManager.get().getUser().getIs_idauth() == 0 || AccountManager.get().getUser().getIs_idauth() == 2) {
            iconNames.add("ppa_floatview_icon_realname");
            labels.add("实名认证");
        }

        // The null check comes first so isShow is never called on missing announcement info.
        if (SdkCore.get().mAnnouncementInfo != null && SdkCore.get().mAnnouncementInfo.isShow()) {
            iconNames.add("ppa_floatview_icon_announcement");
            labels.add("公告");
        }
        iconNames.add("ppa_floatview_icon_switch");
        labels.add("切换账号");

        if (Utils.isShowFloatViewCustomer()) {
            iconNames.add("ppa_floatview_icon_customer");
            labels.add("在线客服");
        }
        iconNames.add("ppa_floatview_icon_gzh");
        labels.add("公众号");
        iconNames.add("ppa_floatview_icon_problem");
        labels.add("问题反馈");
        String[] iconArray = new String[iconNames.size()];
        iconNames.toArray(iconArray);
        String[] labelArray = new String[labels.size()];
        labels.toArray(labelArray);
        // The adapter is not notified here; callers that need the grid to redraw must call
        // notifyDataSetChanged, as refresh does.
        adapter.iconNames = iconArray;
        adapter.labels = labelArray;
    }

    /**
     * Attaches the adapter and one listener. The listener reads the adapter's arrays at tap time,
     * so it stays correct after loadMenuItems replaces them.
     */
    public final void bindItemClicks(final Context context, View parent) {
        GridView gridView = (GridView) parent.findViewById(ResourceUtil.getId(context, "grid"));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the tapped position to the icon name in the current array. The branches
                // below compare against those names.
                String name = adapter.getItem(position);
                // The activity and person names lead to no action when tapped.
                if ("ppa_floatview_icon_activity".equals(name)) {
                    // no action for this item
                } else if ("ppa_floatview_icon_person".equals(name)) {
                    // no action for this item
                } else if ("ppa_floatview_icon_pwd".equals(name)) {
                    // A password change needs a bound phone. Without one, the user is asked to
                    // confirm and is then sent to the binding flow instead.
                    if (AccountManager.get().getUser().getIs_bindphone() != 1) {
                        CommonDialog dialog = new CommonDialog(context, "确认跳转绑定手机？", "您未绑定手机，不能修改密码，请先绑定手机，是否跳转绑定手机页面");

                        dialog.setLeftButtonText("取消");
                        dialog.setRightButtonText("确认");

                        dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed before BindPhoneAction is constructed.
                                dialog.cancel();
                                new BindPhoneAction(context);
                            }
                        });
                        dialog.show();
                    } else {
                        new ChangePasswordAction(context);
                    }
                } else if ("ppa_floatview_icon_unbind".equals(name)) {
                    new UnbindPhoneAction(context);
                } else if ("ppa_floatview_icon_bind".equals(name)) {
                    new BindPhoneAction(context);
                } else if ("ppa_floatview_icon_realname".equals(name)) {
                    new IdAuthLauncher(context);
                } else if ("ppa_floatview_icon_announcement".equals(name)) {
                    new AnnouncementDialog(context).show();
                } else if ("ppa_floatview_icon_customer".equals(name)) {
                    // Three outcomes. An empty or null value shows a toast. A value starting with
                    // http is opened as a web URI. Anything else is appended as the uin of a chat
                    // URI, so 12345 becomes ...&uin=12345, opened with ACTION_VIEW.
                    String qqNum = Utils.getQQCustomerNum();
                    if (TextUtils.isEmpty(qqNum)) {
                        SdkCore.get().showToast("未配置qq客服号码！");
                    } else if (qqNum.startsWith("http")) { // http开头
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqNum));
                        context.startActivity(intent);
                    } else {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } else if ("ppa_floatview_icon_gzh".equals(name)) {
                    OfficialAccountAction.show(context);

                } else if ("ppa_floatview_icon_switch".equals(name)) {
                    // Only the right button gets a listener here; the left button is just given
                    // its text.
                    CommonDialog dialog = new CommonDialog(context, "切换账号", "是否退出当前账号？");
                    dialog.setLeftButtonText("继续游戏");
                    dialog.setRightButtonText("确认退出");

                    dialog.setOnRightClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before logout begins.
                            SdkCore.get().logout();
                        }
                    });
                    dialog.show();
                } else if ("ppa_floatview_icon_problem".equals(name)) {
                    Intent intent = new Intent(context, WorkOrderActivity.class);
                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Serves one grid cell per entry in iconNames. labels must be at least as long, because
     * getView reads labels[i] for every counted position.
     */
    public static class MenuAdapter extends BaseAdapter {
        public String[] iconNames;
        public LayoutInflater inflater;
        public Context context;
        public String[] labels;

        public MenuAdapter(Context context, String[] iconNames, String[] labels) {
            this.iconNames = iconNames;
            this.labels = labels;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public int getCount() {
            return iconNames.length;
        }

        public String getItem(int i) {
            // Returns the icon resource name, not a view or label; the click dispatch relies on
            // this.
            return iconNames[i];
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call instead of reusing convertView, then looks up the
            // drawable by the icon name at i.
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "ppa_grid_item"), null);
            ImageView imageView = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "activity_image"));
            TextView textView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "activity_text"));
            imageView.setImageResource(ResourceUtil.getDrawableId(context, iconNames[i]));
            textView.setText(labels[i]);
            return convertView;
        }

    }
}
