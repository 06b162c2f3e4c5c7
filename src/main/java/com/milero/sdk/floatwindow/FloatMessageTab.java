/*
 * Shows one message in full as a detail overlay inside the float window's tab area. For type 0 the
 * extra is cast to MessageInfo, and its title, body and creation time, formatted as yyyy-MM-dd
 * HH:mm:ss, fill a TabMsgContentView. That view is added to fill the layout, inset by the base
 * margin. FloatWindowManager.showDetail creates this tab and removeDetail takes it out.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.milero.sdk.floatviewv2.TabMsgContentView;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.util.Utils;

public class FloatMessageTab extends FloatTabBase {
    public FloatMessageTab(Context context, RelativeLayout layout, int type, Object extra) {
        super(context, layout);
        if (type == 0) {
            // The cast throws ClassCastException when extra is not a MessageInfo.
            MessageInfo info = (MessageInfo) extra;
            String title = info.getTitle();
            String message = info.getMessage();
            String time = Utils.getDate(info.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            view = new TabMsgContentView(context, title, message, time);
        }
        // consume clicks so they do not reach the views below
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(margin, margin, margin, margin);
        layout.addView(view, params);
    }
}
