/*
 * Builds the message tab of the floating window. It inflates its layout into the given parent,
 * lists the current user's messages from MessageDao, and marks a message as read when its row is
 * tapped. The constructor queries once and then fills the list or shows the empty view. refresh
 * queries again, builds a new adapter, and if needed looks up the list and attaches a listener. A
 * tap opens the detail through FloatWindowManager.showDetail, writes state 1 to the database, asks
 * SdkCore to update its tips and hides that row's new-message icon.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.db.MessageDao;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.List;

public class MessageTab extends FloatTabBase {

    public String layoutName = "ppa_floatwindow_tab_msg";
    public MessageAdapter adapter;
    public List<MessageInfo> messages;
    public ListView listView;

    public MessageTab(final Context context, final RelativeLayout layout) {
        super(context, layout);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the XML root's layout params are ignored and the params
        // built below are used.
        view = inflater.inflate(ResourceUtil.getLayoutId(context, layoutName), null);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // margin comes from FloatTabBase and is applied on all four sides.
        param.setMargins(margin, margin, margin, margin);
        layout.addView(view, param);

        MessageDao dao = MessageDao.getInstance();
        // Queries the messages of the current user's guid, passing the state list {0, 1}.
        messages = dao.queryMessages(AccountManager.get().getUser().getGuid(), new int[]{0, 1});
        // With no messages at construction, listView stays null and no listener is attached;
        // refresh covers that case.
        if (messages.size() > 0) {
            listView = (ListView) view.findViewById(ResourceUtil.getId(context, "list"));
            adapter = new MessageAdapter(context, ResourceUtil.getLayoutId(context, "ppa_floatwindow_tab_msg_item"), messages);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MessageInfo message = messages.get(position);
                    FloatWindowManager.showDetail(context, layout, 0, message);
                    MessageDao dao = MessageDao.getInstance();
                    // Only the database row gets state 1. The row's icon is hidden directly below,
                    // without going through the adapter.
                    dao.updateState(message.getId(), 1);
                    SdkCore.get().showMyFloatViewTips();
                    ImageView newmsg = (ImageView) view.findViewById(ResourceUtil.getId(context, "newmsgtab"));
                    newmsg.setVisibility(View.INVISIBLE);
                }
            });

        } else {
            RelativeLayout empty = (RelativeLayout) view.findViewById(ResourceUtil.getId(context, "empty"));
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An ArrayAdapter that draws each MessageInfo from layoutId and reuses rows through a
     * ViewHolder kept in the row's tag.
     */
    public static class MessageAdapter extends ArrayAdapter<MessageInfo> {

        public Context context;
        public int layoutId;

        public MessageAdapter(@NonNull Context context, int resource, @NonNull List<MessageInfo> objects) {
            super(context, resource, objects);
            this.context = context;
            layoutId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            MessageInfo message = getItem(position);
            View view;
            MessageAdapter.ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view, and its holder is stored so
            // later calls skip findViewById.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
                viewHolder = new MessageAdapter.ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(ResourceUtil.getId(context, "title"));
                viewHolder.dateView = (TextView) view.findViewById(ResourceUtil.getId(context, "dt"));
                viewHolder.stateIcon = (ImageView) view.findViewById(ResourceUtil.getId(context, "newmsgtab"));
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (MessageAdapter.ViewHolder) view.getTag();
            }
            viewHolder.titleView.setText(message.getTitle());
            // Shows the creation time as month-day hour:minute.
            String date = Utils.getDate(message.getCreateTime(), "MM-dd HH:mm");
            viewHolder.dateView.setText(date);
            // State 0 shows the new-message icon and any other state hides it. Both branches set
            // visibility so a recycled row does not keep the previous row's icon.
            if (message.getState() == 0) {
                viewHolder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.stateIcon.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        public static class ViewHolder {
            public TextView titleView;
            public TextView dateView;
            public ImageView stateIcon;
        }
    }

    @Override
    public void refresh() {
        if (view != null) {
            if (listView == null) {
                listView = (ListView) view.findViewById(ResourceUtil.getId(context, "list"));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onMessageClick(parent, view, position, id);
                    }
                });
            }
            MessageDao dao = MessageDao.getInstance();
            messages = dao.queryMessages(AccountManager.get().getUser().getGuid(), new int[]{0, 1});
            View childView = view.findViewById(ResourceUtil.getId(context, "empty"));
            // The empty view is shown or hidden on each refresh, depending on whether any messages
            // came back.
            childView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
            adapter = new MessageAdapter(context, ResourceUtil.getLayoutId(context, "ppa_floatwindow_tab_msg_item"), messages);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does the same steps as the constructor's item listener, indexing the messages list last
     * loaded by refresh.
     */
    public final void onMessageClick(AdapterView<?> parent, View view, int position, long id) {
        MessageInfo message = messages.get(position);
        FloatWindowManager.showDetail(context, layout, 0, message);
        MessageDao dao = MessageDao.getInstance();
        dao.updateState(message.getId(), 1);
        SdkCore.get().showMyFloatViewTips();
        ImageView newmsg = (ImageView) view.findViewById(ResourceUtil.getId(context, "newmsgtab"));
        newmsg.setVisibility(View.INVISIBLE);
    }
}
