/*
 * Opens one SQLiteDatabase lazily and keeps it in static fields, so the DAOs that extend this
 * class share one helper and one connection.
 */
package com.milero.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao {
	public static DatabaseHelper helper;
	public static SQLiteDatabase database;
	
	public BaseDao(Context context) {
		if (null == helper) {
			helper = new DatabaseHelper(context);
		}
		if (null == database) {
			database = helper.getWritableDatabase();
		}
	}
}
