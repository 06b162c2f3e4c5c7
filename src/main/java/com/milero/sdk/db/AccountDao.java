/*
 * Reads and writes remembered login accounts in tab_account, using the database connection shared
 * through BaseDao. Rows are keyed by strUid: saveAccount updates the row when the uid exists and
 * inserts one when it does not. The list queries order by the timestemp column, newest first, and
 * take at most 20 rows, or 1 for quick login. Passwords pass through DecryptUtil when stored and
 * when read, and an empty password is stored as "" without encryption.
 */
package com.milero.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.milero.sdk.util.DecryptUtil;
import com.milero.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDao extends BaseDao {

	public AccountDao(Context context) {
		super(context);
	}
	
	/**
	 * Returns up to 20 maps with the keys username and lasttime, taken from the strName and
	 * loginTime columns; when the database is closed the list is empty.
	 */
	public List<Map<String, String>> getRecentAccounts(){
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		if(database.isOpen()){
			String sql = "select * from tab_account order by timestemp desc limit 0,20";
			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Map<String,String> map = new HashMap<String,String>();
				String lasttime = cursor.getString(cursor.getColumnIndex("loginTime"));
				map.put("username", cursor.getString(cursor.getColumnIndex("strName")));
				map.put("lasttime",lasttime);
				list.add(map);
			}
			cursor.close();
		}
		return list;
	}

	public boolean hasAccountUid(String uid) {
		String sql = "select * from tab_account where strUid = ? ";
		Cursor cursor = database.rawQuery(sql, new String[] { uid });
		boolean retValue = cursor.getCount() > 0;
		cursor.close();
		return retValue;
	}
	
	public boolean hasAccountName(String name){
		String sql = "select * from tab_account where strName = ? ";
		Cursor cursor = database.rawQuery(sql, new String[] { name });
		boolean retValue = cursor.getCount() > 0;
		cursor.close();
		return retValue;
	}
	
	/**
	 * The timestamp argument sets the order used by getRecentAccounts, getAccountNames and
	 * getQuickLoginAccount, so passing a larger value moves this account to the top. An existing
	 * strUid row has every column overwritten; a new uid gets a new row.
	 */
	public void saveAccount(String uid, String name, String password, String loginTime, String thirdNickName,int loginType,int timestamp) {
		ContentValues values = new ContentValues();
		values.put("strUid", uid);
		values.put("strName", name);
		values.put("pss", TextUtils.isEmpty(password) ? "" : DecryptUtil.encrypt(password));
		values.put("loginTime", loginTime);
		values.put("loginType", loginType);
		values.put("thirdNickName", thirdNickName);
		values.put("timestemp", timestamp);
		if (hasAccountUid(uid)) {
			// 更新账号
			database.update("tab_account", values, "strUid = ?",  new String[] { uid });
		} else {
			// 添加记录
			database.insert("tab_account", null, values);
		}
	}
	
	public void updateAccountName(String uid, String oldname, String newname) {
		if (hasAccountUid(uid)) {
			ContentValues values = new ContentValues();
			values.put("strName", newname);
			database.update("tab_account", values, "strUid = ?",
					new String[] { uid });
		}
	}
	
	/**
	 * Works out which name to clear. oldName is kept only if some row has it, newName falls back
	 * to that oldName when no row has it, and nothing changes if both are missing. Example: "a"
	 * exists and "b" does not, so the password stored for "a" is cleared.
	 */
	public void clearPasswordByName(String oldName, String newName) {
		if (!hasAccountName(oldName)) oldName = "";
		if (!hasAccountName(newName)) newName = oldName;
		if (!TextUtils.isEmpty(newName)) {
			ContentValues values = new ContentValues();
			values.put("pss", "");
			database.update("tab_account", values, "strName = ?",  new String[] {newName });
		}
	}
	
	public void clearPasswordByUid(String uid) {

		if (hasAccountUid(uid)) {
			ContentValues values = new ContentValues();
			values.put("pss", "");
			database.update("tab_account", values, "strUid = ?",   new String[] { uid });
			LogUtil.dwithLine("update uid = %s", uid);
		}
	}
	
	/**
	 * The loop runs once per matching row but reads the row the cursor sits on, which is the
	 * first, so several rows with the same name return the first row's pss. When no row matches,
	 * the result is "".
	 */
	public String getPassword(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		String strPassword = "";
		String sql = "select pss from tab_account where  strName = ? ";
		Cursor cursor = database.rawQuery(sql,  new String[] {   name });
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			strPassword = cursor.getString(0);
		}
		cursor.close();
		return TextUtils.isEmpty(strPassword) ? "" : DecryptUtil.decrypt(strPassword);
	}
	
	/**
	 * The result has the keys account, password (decrypted) and logintype, where logintype is read
	 * as a string from an integer column. An empty map means there is no saved account or the
	 * database is closed.
	 */
	public Map<String, String> getQuickLoginAccount() {
		Map<String, String> map = new HashMap<String, String>();
		if (database.isOpen()) {
			String sql = "select strName,pss,loginType from tab_account order by timestemp desc limit 0,1";
			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex("strName"));
				String password = cursor.getString(cursor.getColumnIndex("pss"));
				String loginType = cursor.getString(cursor.getColumnIndex("loginType"));
				map.put("account", username);
				map.put("password", TextUtils.isEmpty(password) ? "" : DecryptUtil.decrypt(password));
				map.put("logintype", loginType);
				LogUtil.d(username);
			}
			cursor.close();
		}
		LogUtil.dwithLine("quickLoginAccount Size = %d", map.size());
		return map;
	}
	
	/**
	 * Works like getRecentAccounts but returns only non-empty names, in the same newest-first
	 * order.
	 */
	public List<String> getAccountNames() {
		List<String> list = new ArrayList<String>();
		if (database.isOpen()) {
			String sql = "select * from tab_account order by timestemp desc limit 0,20";
			Cursor cursor = database.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("strName"));
				if (!TextUtils.isEmpty(name)) {
					list.add(name);
				}
			}
			cursor.close();
		}
		return list;
	}
}
