/*
 * Stores rows of num, data, devid and flag in table1 of a local SQLite file. open must run before
 * insertRecord, deleteRecord or queryRecords, since it creates the helper and the writable
 * database they use; close releases it.
 */
package com.dallatro.smarthomecellphone.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallatro.smarthomecellphone.util.Logger;

public class RecordStore {

	private Context context = null;

	private SQLiteDatabase database = null;

	private RecordDbHelper helper = null;

	public RecordStore(Context context) {

		this.context = context;

	}

	public void open() throws SQLException {

		helper = new RecordDbHelper(context);

		database = helper.getWritableDatabase();
	}

	public void close() {

		// Calling close before open throws, because helper is still null.
		helper.close();

	}

	/**
	 * 
	 * 插入一条数据
	 * 
	 */

	public long insertRecord(String num, String data, int flag,String devid) {

		ContentValues cv = new ContentValues();

		cv.put("num", num);

		cv.put("data", data);
		
		cv.put("devid", devid);

	    cv.put("flag", flag);

		// Returns the new row id, or -1 when the insert fails; _id names the column SQLite may
		// fill with null if the values were empty.
		return database.insert("table1", "_id", cv);

	}

	public void deleteRecord(String num) {
		// Removes every row with this num, not just one.
		database.execSQL("delete from table1 where num = ?", new Object[] { num });
	}

	/**
	 * 
	 * 查询所有数据
	 * 
	 */

	public Cursor queryRecords() {

		// The caller owns the returned cursor and must close it.
		return database.query("table1", new String[] { "_id", "num", "data","devid","flag" }, null, null, null, null, null);

	}

	/**
	 * 
	 * 定义一个私有类
	 * 
	 * @创建TABLE1表
	 * 
	 */

	private static class RecordDbHelper extends SQLiteOpenHelper {

		// 保存数据库文件名

		RecordDbHelper(Context context) {

			super(context, "test.db", null, 5);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("CREATE TABLE table1 (_id INTEGER PRIMARY KEY,"

			+ "num TEXT," + "data TEXT,devid TEXT,flag INTEGER)");

			// 执行创建数据库

		}

		@Override
		// 版本更新
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Any upgrade drops table1, so stored records are lost.
			db.execSQL("DROP TABLE IF EXISTS table1");

			onCreate(db);

		}
		
		/**
		 * 数据库降级
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Overriding this and only logging keeps a downgrade from throwing, which the
			// SQLiteOpenHelper default does; the table is left as it is.
			Logger.logInfo("onDowngrade:", "oldVersion"+oldVersion+"/newVersion="+newVersion);
			
		}

	}

}
