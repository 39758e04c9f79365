/*
 * Reads and writes saved hosts in the serverlists table through ServerDbHelper, mapping rows to
 * FloorInfo. Every public operation calls openDatabase, does its work and closes the database
 * again, so no connection stays open between calls. addServer depends on getAllServers through
 * hasDuplicate, which opens and closes on its own before the insert reopens.
 */
package com.dallatro.smarthomecellphone.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dallatro.smarthomecellphone.model.FloorInfo;

import java.util.ArrayList;

public class ServerListDao {
	private ServerDbHelper helper;
	private SQLiteDatabase database;
	// 数据库版本
	private int version = 8;
	private Context context;

	public ServerListDao(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The helper is made once and reused, while the database field is replaced on every call. If a
	 * writable database can't be opened it falls back to a read-only one, so later writes may
	 * fail.
	 */
	public void openDatabase() {
		if (helper == null) {
			helper = new ServerDbHelper(context, "bokeSmarthome.db", null,
					version);
		}
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			database = helper.getReadableDatabase();
		}
	}

	public void closeDatabase(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	public boolean addServer(FloorInfo model) {
		boolean isSuccess = false;
		// A host needs a LAN IP or an outside account that is non-null and non-empty; otherwise
		// nothing is written and false is returned.
		if ((model.getIp() != null && !model.getIp().equals(""))
				|| (model.getOutAccount() != null && !model.getOutAccount()
						.equals(""))) {
			if (hasDuplicate(model)) {
				isSuccess = false;
				Log.v("FloorManageDAO", "楼层添加失败 已经存在相同楼层");
			} else
			{
				openDatabase();
				ContentValues values = new ContentValues();
				values.put("name", model.getName());
				values.put("last_login_account", model.getAccount());
				values.put("last_login_password", model.getPassword());
				values.put("ip_for_lan", model.getIp());
				values.put("port_for_lan", model.getPort());
				values.put("ip_for_wan", model.getOutIp());
				values.put("port_for_wan", model.getOutPort());
				values.put("outside_account", model.getOutAccount());
				values.put("outside_password", model.getOutPassword());

				// insert returns -1 on failure, so only a positive row id counts as success.
				// floor_order is not set here.
				long unm = database.insert("serverlists", null, values);
				if (unm > 0) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
				this.closeDatabase(database);
				Log.i("FloorManager", "insert" + isSuccess);

			}
		} else {
			Log.v("FloorManageDAO", "楼层添加失败 没有主机数据");
		}
		return isSuccess;
	}

	public boolean hasDuplicate(FloorInfo model) {
		boolean hasDuplicate = false;
		ArrayList<FloorInfo> models = getAllServers();
		if (models != null) {
			for (int i = 0; i < models.size(); i++) {
				FloorInfo fm = models.get(i);
				if (isValidAddress(fm.getIp())
						&& isValidAddress(model.getIp())
						&& fm.getIp().equals(model.getIp())) {
					hasDuplicate = true;
				}
				if (isNotEmpty(fm.getOutAccount())
						&& isNotEmpty(model.getOutAccount())
						&& fm.getOutAccount().equals(model.getOutAccount())) {
					hasDuplicate = true;
				}
			}
		}

		return hasDuplicate;
	}

	public boolean isNotEmpty(String data) {
		return data != null && !data.equals("");
	}

	public boolean isValidAddress(String address) {
		return address != null && !address.equals("0.0.0.0")
				&& !address.equals("");
	}

	public ArrayList<FloorInfo> getAllServers() {
		ArrayList<FloorInfo> list = new ArrayList<FloorInfo>();
		openDatabase();
		// Rows come back sorted by floor_order ascending.
		Cursor cursor = database.query("serverlists", null, null, null, null,
				null, "floor_order");

		while (cursor.moveToNext()) {
			FloorInfo model = new FloorInfo();
			model.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
			model.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			model.setAccount(cursor.getString(cursor
					.getColumnIndexOrThrow("last_login_account")));
			model.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("last_login_password")));
			model.setIp(cursor.getString(cursor
					.getColumnIndexOrThrow("ip_for_lan")));
			model.setPort(cursor.getInt(cursor
					.getColumnIndexOrThrow("port_for_lan")));
			model.setOutAccount(cursor.getString(cursor
					.getColumnIndexOrThrow("outside_account")));
			model.setOutPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("outside_password")));
			model.setOutIp(cursor.getString(cursor
					.getColumnIndexOrThrow("ip_for_wan")));
			model.setOutPort(cursor.getInt(cursor
					.getColumnIndexOrThrow("port_for_wan")));
			model.setOrder(cursor.getInt(cursor
					.getColumnIndexOrThrow("floor_order")));
			list.add(model);
			System.out.println("order:" + model.getOrder());
		}

		cursor.close();
		// The database is closed before returning, so callers get FloorInfo objects that hold no
		// cursor or connection.
		this.closeDatabase(database);
		return list;
	}

	public boolean deleteServer(int serverId) {
		long unm = 0;
		openDatabase();
		// Returns true only if a row with this ID existed.
		unm = database.delete("serverlists", "ID=?",
				new String[] { serverId + "" });
		System.out.println("delete:" + serverId + unm);
		closeDatabase(database);
		return unm > 0 ? true : false;
	}

	public boolean updateServer(FloorInfo model) {
		long unm = 0;

		openDatabase();
		ContentValues values = new ContentValues();
		values.put("name", model.getName());
		values.put("last_login_account", model.getAccount());
		values.put("last_login_password", model.getPassword());
		values.put("ip_for_lan", model.getIp());
		values.put("port_for_lan", model.getPort());
		values.put("outside_account", model.getOutAccount());
		values.put("outside_password", model.getOutPassword());

		// Writes the name, login fields, LAN address and outside account; ip_for_wan, port_for_wan
		// and floor_order keep their stored values.
		unm = database.update("serverlists", values, "ID=?",
				new String[] { model.getId() + "" });
		System.out.println("update:" + unm);
		this.closeDatabase(database);
		return unm > 0 ? true : false;
	}

	public boolean updateFloorOrder(int serverId, int order) {
		boolean isSuccess = true;
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("floor_order", order);
		// Returns false when no row has this ID; the database is closed either way.
		long count = database.update("serverlists", values, "ID=?",
				new String[] { serverId + "" });
		if (count > 0) {
			isSuccess = true;
			closeDatabase(database);
		} else {
			isSuccess = false;
			closeDatabase(database);
		}
		return isSuccess;
	}

}
