/*
 * Stores per-user messages in tab_message and reads them back filtered by state. insertMessage
 * writes state 0 for every message, updateState changes one message's state by id, and hasMessages
 * asks queryMessages whether any state-0 message exists for a guid. getInstance builds one shared
 * instance on the application context, using the connection shared through BaseDao.
 */
package com.milero.sdk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milero.sdk.YPApp;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao {
	public static MessageDao instance;

	public static MessageDao getInstance() {
    	synchronized (MessageDao.class) {
			if (instance == null) {
				instance = new MessageDao(YPApp.getInstance());
			}
		}

        return instance;
    }

	public String tableName = "tab_message";

	public MessageDao(Context context) {
		super(context);
	}

	@SuppressLint("DefaultLocale")
	public List<MessageInfo> queryMessages(long guid, int[] states) {
		List<MessageInfo> items = new ArrayList<MessageInfo>();
		if (database.isOpen()) {
			String stateStr;
			if (states.length > 1) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < states.length; i++) builder.append(states[i]).append(",");
				stateStr = builder.substring(0, builder.length() - 1);
			} else
				stateStr = states[0] + "";

			Cursor cursor = database.rawQuery(String.format("select * from %s where guid=%d and state in (%s) order by create_time desc limit 0,100", tableName, guid, stateStr), null);
			while (cursor.moveToNext()) {
				MessageInfo message = new MessageInfo();
				message.setId(cursor.getString(cursor.getColumnIndex("id")));
				message.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				message.setTriggerType(cursor.getInt(cursor.getColumnIndex("trigger_type")));
				message.setTriggerNum(cursor.getInt(cursor.getColumnIndex("trigger_num")));
				message.setCreateTime(cursor.getInt(cursor.getColumnIndex("create_time")));
				message.setEffecttime(cursor.getInt(cursor.getColumnIndex("effect_time")));
				message.setState(cursor.getInt(cursor.getColumnIndex("state")));
				items.add(message);
			}
			cursor.close();
		}
		return items;
	}

	public void insertMessage(long guid, MessageInfo msg) {
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		values.put("id", msg.getId());
		values.put("msg_type", msg.getMsgType());
		values.put("title", msg.getTitle());
		values.put("message", msg.getMessage());
		values.put("trigger_type", msg.getTriggerType());
		values.put("trigger_num", msg.getTriggerNum());
		values.put("create_time", msg.getCreateTime());
		values.put("effect_time", msg.getEffecttime());
		values.put("state", 0);
		// insert returns the new row id, or -1 when it fails, for example when the id is already
		// stored, since the id column is UNIQUE. The result is only logged.
		long ret = database.insert(tableName, null, values);
		LogUtil.e("insert ret = " + ret);
	}

	public void updateState(String id, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		database.update(tableName, values, "id = ?", new String[]{id});
	}

	/**
	 * State 0 is the value insertMessage writes, so this returns true when the guid has at least
	 * one message that updateState has not moved to another state.
	 */
	public boolean hasMessages(long guid) {
		List<MessageInfo> msgs = queryMessages(guid, new int[]{0});
		return msgs.size() > 0;
	}
}
