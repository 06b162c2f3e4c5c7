/*
 * Creates and versions the SDK's SQLite file, which holds tables for accounts, orders and
 * messages. onCreate builds all three tables. onUpgrade drops only tab_message before rebuilding,
 * and the IF NOT EXISTS clauses keep the existing tab_account and tab_order data.
 */
package com.milero.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "YPSDKDB.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older file is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 104;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public final void createTables(SQLiteDatabase db) {
		createSchema(db);
	}
	
	public final void createSchema(SQLiteDatabase db) {
		// strUid and order_id are UNIQUE, so each key has at most one row, and a second insert
		// with the same key fails instead of adding a duplicate.
		db.execSQL("create table IF NOT EXISTS tab_account("
				+ "nId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "strUid varchar(32) UNIQUE, "
				+ "strName varchar(128), "
                + "pss varchar(128), "
                + "loginType integer, "
                + "loginTime varchar(64), "
                + "thirdNickName varchar(128),"
                + "timestemp integer)");
		db.execSQL("create table IF NOT EXISTS tab_order("
				+ "nId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid varchar(64),"
				+ "order_id varchar(64) UNIQUE,"
				+ "productname varchar(64),"
				+ "productid varchar(64),"
				+ "producttype varchar(64),"
				+ "paytype varchar(10),"
				+ "money float,"
				+ "status integer,"
				+ "createtime integer,"
				+ "retry integer)");
		db.execSQL("create table IF NOT EXISTS tab_message("
				+ "guid integer,"
				+ "id varchar(64) UNIQUE,"
				+ "msg_type smallint,"
				+ "title varchar(64),"
				+ "message text,"
				+ "trigger_type smallint,"
				+ "trigger_num smallint,"
				+ "create_time integer,"
				+ "effect_time integer,"
				+ "state integer)");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tab_message");
		createTables(db);
	}
}
