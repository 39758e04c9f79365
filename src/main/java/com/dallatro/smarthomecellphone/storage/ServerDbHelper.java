/*
 * Creates and upgrades the serverlists table holding each saved host's LAN and WAN addresses,
 * ports, login details and display order.
 */
package com.dallatro.smarthomecellphone.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ServerDbHelper extends SQLiteOpenHelper {
	// 创建表的语句
	private String createTableSql ="create table serverlists"
			+ "(ID INTEGER primary key AUTOINCREMENT " + ",name text "
			+ ",floor_order INTEGER " + ",last_login_account text "
			+ ",last_login_password text " + ",ip_for_lan text "
			+ ",ip_for_wan text " 
			+ ",port_for_lan INTEGER"
			+ ",port_for_wan INTEGER"
			+ ",outside_account text " + ",outside_password text )";
	// 数据库版本
	public static int version;

	public ServerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// Static, so it holds the version passed by the most recently built helper.
		ServerDbHelper.version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all saved servers and recreates an empty table.
		db.execSQL("drop table  if exists serverlists");
		onCreate(db);
	}

}
