/*
 * Reads and writes saved user accounts in a local database through RecordStore, as a process-wide
 * singleton. Each method opens the database, works on it and closes it again, so callers do not
 * manage the connection. getUserInfoMap turns the rows into four index-aligned lists of names,
 * passwords, flags and devids, with one entry per distinct name. getLastUserFlag takes the flag of
 * the last of them, and AppPreferences uses it as the default login model.
 */
package com.dallatro.smarthomecellphone.storage;

import android.content.Context;
import android.database.Cursor;

import com.dallatro.smarthomecellphone.model.UserInfo;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户数据管理类
 */
public class UserInfoManager {

	private Context context;
	private RecordStore db;
	private static UserInfoManager instance;

	public static UserInfoManager getInstance(Context context) {
		if (instance == null) {
			synchronized (UserInfoManager.class) {
				if (instance == null) {
					instance = new UserInfoManager(context);
				}
			}
		}
		return instance;
	}

	private UserInfoManager(Context context) {
		// Keeps the application context so the long-lived singleton does not hold on to the
		// Context of its first caller.
		this.context = context.getApplicationContext();
		db = new RecordStore(this.context);
	}

	public HashMap<String, ArrayList> getUserInfoMap() {
		HashMap<String, ArrayList> map = new HashMap<String, ArrayList>();
		try {
			// 用户名列表
			ArrayList nameList = new ArrayList();
			// 用户密码列表
			ArrayList passworkList = new ArrayList();
			// 标志位列表
			ArrayList flagList = new ArrayList();
			ArrayList devidList = new ArrayList();
			db.open();
			Cursor cursor = db.queryRecords();

			// Columns used: 1 name, 2 password, 3 devid and 4 flag, with 1 read as true. A name
			// already seen is skipped, so the first row for each name wins and the four lists stay
			// aligned by index.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (!nameList.contains(cursor.getString(1).toString())) {
					// 添加用户名
					nameList.add(cursor.getString(1).toString());
					// 添加用户密码
					passworkList.add(cursor.getString(2));
					// 添加devid
					devidList.add(cursor.getString(3));
					// 标志位
					if (cursor.getInt(4) == 1) {
						flagList.add(true);
					} else {
						flagList.add(false);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			map.put("nameArray", nameList);
			map.put("passwork", passworkList);
			map.put("flag", flagList);
			map.put("devid", devidList);
			Logger.logError("getUserInfoArray", nameList + "/" + flagList
					+ "/" + devidList);
		} catch (Exception e) {
			// The lists go into the map only after the loop, so a failure before that returns an
			// empty map; finally still closes the database.
			return map;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return map;
	}

	/**
	 * 最后一条记录的标志位，无记录时为true
	 */
	public boolean getLastUserFlag() {
		HashMap<String, ArrayList> map = getUserInfoMap();
		if (map != null && map.get("flag") != null
				&& map.get("flag").size() >= 1) {
			// The last entry is the flag of the last distinct name in cursor order.
			return (boolean) map.get("flag").get(map.get("flag").size() - 1);
		} else {
			return true;
		}
	}

	/**
	 * 获取用户列表
	 */
	public ArrayList<UserInfo> getUserList() {
		ArrayList<UserInfo> userlist = new ArrayList<UserInfo>();
		db.open();
		Cursor cursor = db.queryRecords();
		// moveToNext from the cursor's starting position visits every row, the first included.
		while (cursor.moveToNext()) {
			UserInfo user = new UserInfo();
			String name = cursor.getString(1);
			String password = cursor.getString(2);
			boolean flag = cursor.getInt(4) == 0 ? false : true;
			if (cursor.getCount() > 0) {
				user.setName(name);
				user.setPassword(password);
				user.setFlag(flag);
			}
			userlist.add(user);
		}
		cursor.close();
		db.close();
		return userlist;
	}

	/**
	 * 保存用户，同名的旧记录先删除
	 */
	public boolean insertUser(String name, String password, boolean flag,
			String devid) {
		db.open();
		// Deleting by name first keeps one row per name, so saving an existing name replaces its
		// password, flag and devid.
		db.deleteRecord(name);
		int flagValue = flag ? 1 : 0;
		long id = db.insertRecord(name, password, flagValue, devid);
		db.close();
		return id > 0;
	}

	/**
	 * 保存用户
	 */
	public boolean saveUser(UserInfo userInfo) {
		// A null user saves nothing and returns false.
		if (userInfo != null) {
			return insertUser(userInfo.getName(), userInfo.getPassword(),
					userInfo.isFlag(), userInfo.getDevid());
		}
		return false;
	}
}
