/*
 * Wraps Android SharedPreferences for app settings and saved login state. The methods without a
 * Context argument use the "settings" file through the static context given to setContext, and
 * resolveHost rewrites fixed hosts with that file's server_host value. The other methods use their
 * own named files, opened from the Context passed in or, for login info, appCache and
 * isNoHomeRoom, from the SysApplication instance. The per-user flags in appCache and isNoHomeRoom
 * are keyed by values read back from getLastLoginInfo, so they follow whoever saveLastLoginInfo
 * stored last. Every write uses commit, which writes synchronously before returning.
 */
package com.dallatro.smarthomecellphone.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;

@SuppressLint("CommitPrefEdits")
public class AppPreferences {

	/**
	 * Name of the file behind getPrefs and the typed save and get helpers.
	 */
	private static String prefsName = "settings";
	/**
	 * Must be set through setContext before getPrefs or the typed helpers run; only resolveHost
	 * accepts a null context, and then it returns its input.
	 */
	private static Context context;

	public static void setContext(Context context) {
		AppPreferences.context = context;
	}

	/**
	 * The fixed hosts the code names; resolveHost points them at the "server_host" setting.
	 */
	private static final String[] FIXED_HOSTS = { "203.0.113.10", "203.0.113.75", "203.0.113.5",
			"www.camera-host.example", "www.account-service.example", "255.255.255.255",
			"192.168.0.1", "www.baidu.com" };

	/**
	 * Returns the url or address with any fixed host replaced by the "server_host" setting when
	 * that is set, else unchanged.
	 */
	public static String resolveHost(String urlOrAddress) {
		// With no context, or with server_host unset or empty, the input comes back untouched.
		if (urlOrAddress == null || context == null) {
			return urlOrAddress;
		}
		String host = getPrefs().getString("server_host", null);
		if (host == null || host.length() == 0) {
			return urlOrAddress;
		}
		for (String fixed : FIXED_HOSTS) {
			// Only the whole host: 192.168.0.1 must not match inside 192.168.0.10.
			urlOrAddress = urlOrAddress.replaceAll("(?<![\\w.-])" + java.util.regex.Pattern.quote(fixed)
					+ "(?![\\w-]|\\.\\w)", java.util.regex.Matcher.quoteReplacement(host));
		}
		return urlOrAddress;
	}

	private static SharedPreferences getPrefs() {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * commit's boolean result is discarded here and in the other typed save helpers.
	 */
	public static void saveString(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}

	public static void saveBoolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	/**
	 * The Float is unboxed for putFloat, so a null value throws NullPointerException; getFloat
	 * unboxes its default the same way.
	 */
	public static void saveFloat(String key, Float value) {
		getPrefs().edit().putFloat(key, value).commit();
	}

	public static String getString(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		return getPrefs().getInt(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getPrefs().getBoolean(key, defaultValue);
	}

	public static Float getFloat(String key, Float defaultValue) {
		return getPrefs().getFloat(key, defaultValue);
	}

	/**
	 * 保存服务器是否更新成功标志
	 */
	public static void saveHostUpdate(Context context, String ip, String port,
			boolean isUpdate) {
		Editor editor = context.getSharedPreferences("showHostUpdate",
				Context.MODE_PRIVATE).edit();
		// The flag is keyed by ip and port joined with &, e.g. ip "h" and port "80" give "h&80";
		// getHostUpdate builds the same key.
		editor.putBoolean(String.format("%s&%s", ip, port), isUpdate);
		editor.commit();
	}

	/**
	 * 获取服务器是否更新成功标志
	 */
	public static boolean getHostUpdate(Context context, String ip, String port) {
		// A pair that was never saved reads as true.
		return context.getSharedPreferences("showHostUpdate",
				Context.MODE_PRIVATE).getBoolean(
				String.format("%s&%s", ip, port), true);
	}

	public static void saveLastLoginModel(Context context, boolean model) {
		Editor editor = context.getSharedPreferences("lastLoginModel",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("lastLoginModel", model);
		editor.commit();
	}

	public static boolean getLastLoginModel(Context context) {
		// Java evaluates the default argument first, so every call queries the user database
		// through getLastUserFlag, even when a value is stored.
		return context.getSharedPreferences("lastLoginModel",
				Context.MODE_PRIVATE).getBoolean("lastLoginModel",
				UserInfoManager.getInstance(context).getLastUserFlag());
	}

	/**
	 * 保存最后登录的信息
	 */
	public static void saveLastLoginInfo(Context context, FloorInfo floorInfo) {
		// Each FloorInfo field goes under its own key; getLastLoginInfo reads the same key names
		// back, so the two methods must change together.
		Editor editor = context.getSharedPreferences("lastLoginInfo",
				Context.MODE_PRIVATE).edit();
		editor.putString("name", floorInfo.getAccount());
		editor.putString("password", floorInfo.getPassword());
		editor.putString("ip", floorInfo.getIp());
		editor.putInt("port", floorInfo.getPort());
		editor.putString("out_name", floorInfo.getOutAccount());
		editor.putString("out_password", floorInfo.getOutPassword());
		editor.putString("devid", floorInfo.getDevid());
		editor.putInt("remoteModel", floorInfo.getRemoteModel());
		editor.putBoolean("loginModel", floorInfo.isLoginModel());
		editor.putInt("uid", floorInfo.getUid());
		editor.putInt("gid", floorInfo.getGid());
		editor.putString("groupDevid", floorInfo.getGroupDevid());
		editor.putInt("id", floorInfo.getId());
		editor.putString("homeid", floorInfo.getGatewayHomeId());
		editor.putString("serverName", floorInfo.getGatewayName());
		editor.commit();

		getLastLoginInfo(context);
	}

	/**
	 * 最后登录的信息
	 */
	public static FloorInfo getLastLoginInfo(Context context) {
		// The context parameter is not used here. The file is read through
		// the SysApplication instance instead.
		SharedPreferences sp = null;
		// Missing keys come back as "" or 0/false, except groupDevid, which defaults to null.
		FloorInfo info = new FloorInfo();
		try {
			sp = SysApplication.getInstance().getSharedPreferences(
					"lastLoginInfo", Context.MODE_PRIVATE);
			info.setIp(sp.getString("ip", ""));
			info.setPort(sp.getInt("port", 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.setOutAccount(sp.getString("out_name", ""));
		info.setOutPassword(sp.getString("out_password", ""));
		info.setAccount(sp.getString("name", ""));
		info.setPassword(sp.getString("password", ""));
		info.setDevid(sp.getString("devid", ""));

		info.setRemoteModel(sp.getInt("remoteModel", 0));
		info.setLoginModel(sp.getBoolean("loginModel", false));
		info.setUid(sp.getInt("uid", 0));
		info.setGid(sp.getInt("gid", 0));
		info.setGroupDevid(sp.getString("groupDevid", null));
		info.setId(sp.getInt("id", 0));

		info.setGatewayHomeId(sp.getString("homeid", ""));

		info.setGatewayName(sp.getString("serverName", ""));
		return info;
	}

	/**
	 * 获取节点检测开关状态
	 */
	public static boolean getNodeCheck(Context context) {
		// Only a reader is here; node checking counts as on until some other code writes false.
		SharedPreferences sp = context.getSharedPreferences("savenodecheck",
				Context.MODE_PRIVATE);
		return sp.getBoolean("ischeck", true);
	}

	/**
	 * 菜单是否已显示
	 */
	public static boolean isMenuShowing(Context context) {
		SharedPreferences sp = context.getSharedPreferences("saveshowmenu",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isShowing", false);
	}

	/**
	 * 获取登录次数
	 */
	public static int getLoginCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("savelogincount",
				Context.MODE_PRIVATE);
		return sp.getInt("LoginCount", 0);
	}

	/**
	 * 保存语言种类
	 */
	public static void saveLanguage(Context context, int language) {
		Editor editor = context.getSharedPreferences("Locale_Lanuage",
				Context.MODE_PRIVATE).edit();
		editor.putInt("Lanuage", language);
		editor.commit();
	}

	/**
	 * 获取当前语言种类
	 */
	public static int getLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Locale_Lanuage",
				Context.MODE_PRIVATE);
		// 0 is returned until saveLanguage has stored a value.
		return sp.getInt("Lanuage", 0);
	}

	/**
	 * 保存修复漏电标志
	 */
	public static void saveRepairFlag(Context context, boolean repair) {
		Editor editor = context.getSharedPreferences("getBreakEleCount",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("repair", repair);
		editor.commit();
	}

	/**
	 * 保存温湿度检测器的显示状态
	 */
	public static void saveAirDetectorShowing(Context context, boolean is) {
		Editor editor = context.getSharedPreferences("airdetector",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("isShowing", is);
		editor.commit();
	}

	/**
	 * 是否显示温湿度检测器
	 */
	public static boolean isAirDetectorShowing(Context context) {
		SharedPreferences sp = context.getSharedPreferences("airdetector",
				Context.MODE_PRIVATE);
		// The detector counts as shown until false is saved.
		return sp.getBoolean("isShowing", true);
	}

	public static void saveSelfCheckData(Context context, String strBreak) {
		Editor editor = context.getSharedPreferences("saveSelfCheckData",
				Context.MODE_PRIVATE).edit();
		editor.putString("selfcheck", strBreak);
		editor.commit();
	}

	public static String getSelfCheckData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("saveSelfCheckData",
				Context.MODE_PRIVATE);
		return sp.getString("selfcheck", "");
	}

	/**
	 * 保存健康监测设备信息表
	 */
	public static void saveHealthDeviceList(Context context, String lstDevice) {
		Editor editor = context.getSharedPreferences("HealthDeviceList",
				Context.MODE_PRIVATE).edit();
		editor.putString("HealthDeviceList", lstDevice);
		editor.commit();
	}
	
	public static void saveSwitchUser(Context context,boolean is){
		Editor editor = context.getSharedPreferences("isSwitchUser",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("isSwitchUser", is);
		editor.commit();
	}
	
	public static void saveUserExit(boolean is,Context context){
		Editor editor = context.getSharedPreferences("userExit",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("userExit", is);
		editor.commit();
	}
	
	public static boolean isUserExit(Context context){
		return context.getSharedPreferences("userExit", Context.MODE_PRIVATE).getBoolean("userExit", false);
	}
	
	public static void saveAlarmModelPos(int id,int pos,Context context){
		Editor editor = context.getSharedPreferences("alarmModelPos",
				Context.MODE_PRIVATE).edit();
		// One file holds a position per id, keyed by the id as text; getAlarmModelPos returns -1
		// for an id never saved, as getAlarmTimePos does for its own file.
		editor.putInt(String.valueOf(id), pos);
		editor.commit();
	}
	
	public static int getAlarmModelPos(Context context,int id){
		SharedPreferences sp = context.getSharedPreferences("alarmModelPos",
				Context.MODE_PRIVATE);
		return sp.getInt(String.valueOf(id), -1);
	}
	
	public static void saveAlarmTimePos(int id,int pos,Context context){
		Editor editor = context.getSharedPreferences("alarmTimePos",
				Context.MODE_PRIVATE).edit();
		editor.putInt(String.valueOf(id), pos);
		editor.commit();
	}
	
	public static int getAlarmTimePos(Context context,int id){
		SharedPreferences sp = context.getSharedPreferences("alarmTimePos",
				Context.MODE_PRIVATE);
		return sp.getInt(String.valueOf(id), -1);
	}
	
	
	/**
	 * 保存登录用户账号名
	 */
	public static void saveUsername(Context context,String username){
		Editor editor = context.getSharedPreferences("username", Context.MODE_PRIVATE).edit();
		editor.putString("username", username);
		// The commit result is logged, so a failed write shows up in the log.
		Log.i("保存云登录用户名", "" + editor.commit());
	}
	/**
	 * 获取登录用户账号名
	 */
	public static String getUsername(Context context){
		SharedPreferences sp = context.getSharedPreferences("username", Context.MODE_PRIVATE);
		return sp.getString("username", "");
	}
	/**
	 * 保存devid
	 */
	public static void saveDevid(Context context,String devid){
		Editor editor = context.getSharedPreferences("devid", Context.MODE_PRIVATE).edit();
		editor.putString("devid", devid);
		editor.commit();
	}
	
	public static void saveAppCache(Context context,boolean isCache){
		// The key is the last login's account plus devid, e.g. "a1" and "d9" give "a1d9", so each
		// pair has its own flag; isAppCached reads the same key and defaults to true.
		FloorInfo floorInfo = AppPreferences.getLastLoginInfo(context);
		Editor editor = SysApplication.getInstance().getSharedPreferences("appCache", Context.MODE_PRIVATE).edit();
		editor.putBoolean(floorInfo.getAccount()+floorInfo.getDevid(), isCache);
		editor.commit();
	}
	
	public static boolean isAppCached(Context context){
		FloorInfo floorInfo = AppPreferences.getLastLoginInfo(context);
		SharedPreferences sp = SysApplication.getInstance().getSharedPreferences("appCache", Context.MODE_PRIVATE);
		Logger.logInfo("app缓存 --", sp.getBoolean(floorInfo.getAccount()+floorInfo.getDevid(), true)+"");
		return sp.getBoolean(floorInfo.getAccount()+floorInfo.getDevid(), true);
	}
	
	public static void saveNoHomeRoom(Context context,boolean hasRoom){
		// Unlike appCache, the key is the account alone, so all devids of one account share this
		// flag, and isNoHomeRoom reads it as true until it is saved.
		FloorInfo floorInfo = AppPreferences.getLastLoginInfo(context);
		Editor editor = SysApplication.getInstance().getSharedPreferences("isNoHomeRoom", Context.MODE_PRIVATE).edit();
		editor.putBoolean(floorInfo.getAccount(), hasRoom);
		editor.commit();
	}
	
	public static boolean isNoHomeRoom(Context context){
		FloorInfo floorInfo = AppPreferences.getLastLoginInfo(context);
		SharedPreferences sp =  SysApplication.getInstance().getSharedPreferences("isNoHomeRoom", Context.MODE_PRIVATE);
		return sp.getBoolean(floorInfo.getAccount(), true);
	}
}
