/*
 * Reads and writes four cached strings (sight list, security mode, room list, camera list) through
 * a shared CacheManager, scoping each entry to the last logged-in account and device. init must
 * run before any other call, because it sets both static fields that every getter, setter and
 * buildKey uses.
 */
package com.dallatro.smarthomecellphone.cache;

import android.content.Context;

import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.Logger;

/**
 * 缓存信息储存类，封装了对账号缓存的相关操作
 * 
 */
public class CacheUtil {

	private static final String CACHE_SIGHT_LIST = "SightList";
	private static final String CACHE_SECURITY_MODEL = "SecurityModel";
	private static final String CACHE_ROOM_LIST = "RoomList";
	private static final String CACHE_CAMER_LIST = "CamerList";
	
	/**
	 * Both fields are null until init runs, so any earlier call throws a NullPointerException.
	 */
	private static CacheManager store;
	private static Context context;

	public static void init(Context context) {
		CacheUtil.context = context;
		CacheUtil.store = CacheManager.getInstance(context);
	}

	/** 从缓存数据库取出账号景点列表内容 **/
	public static String getSightList() {
		String key = buildKey(CACHE_SIGHT_LIST);
		return store.get(key);
	}

	/** 从缓存数据库取出安防模式 **/
	public static String getSecurityModel() {
		String key = buildKey(CACHE_SECURITY_MODEL);
		return store.get(key);
	}

	/** 从缓存当中取出房间信息 */
	public static String getRoomList() {
		String key = buildKey(CACHE_ROOM_LIST);
		return store.get(key);
	}

	/** 从缓存当中取出摄像机列表 **/
	public static String getCameraList() {
		String key = buildKey(CACHE_CAMER_LIST);
		return store.get(key);
	}

	/** 将内容设置到对应的key里面 */
	public static void setSightList(String content) {
		String key = buildKey(CACHE_SIGHT_LIST);
		store.put(key, content);
	}

	public static void setRoomList(String content) {
		String key = buildKey(CACHE_ROOM_LIST);
		store.put(key, content);
	}

	public static void setSecurityModel(String content) {
		String key = buildKey(CACHE_SECURITY_MODEL);
		store.put(key, content);
	}

	/** 生成存储关键字 **/
	public static String buildKey(String name) {
		// The key is rebuilt on every call, so entries follow whichever account and device were
		// saved as the last login at that moment.
		FloorInfo floor = AppPreferences.getLastLoginInfo(context);
		// For example, account "a1", device "d9" and name "RoomList" give the key
		// "a1_d9_RoomList", which keeps different accounts and devices apart.
		String key = String.format("%s_%s_%s", floor.getAccount(),
				floor.getDevid(), name);
		Logger.logInfo("CacheUtil", "key="+key);
		return key;
	}

}
