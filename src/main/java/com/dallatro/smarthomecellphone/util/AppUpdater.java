/*
 * Checks a web service for a newer build of this app on a background thread and reports progress
 * to a caller-supplied Handler as messages with what = 1 and a string resource id in obj. Call
 * getInstance(context, handler) before checkUpdate, because the worker reads the static instance
 * and handler. checkUpdate posts UP_ING at once. When the worker finishes, it posts GO_VERSION or
 * whatever state fetchDownloadUrl left. Results stay in static fields, so showDownloadDialog can
 * later pass the stored description, version and URL to the dialog class in the unit package.
 */
package com.dallatro.smarthomecellphone.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.unit.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {

	// 服务器版本描述及版本名称
	private static String description = "";
	private static String latestVersion = "";
	// 当前安装(已运行)的版本名称
	private static String currentVersionName = "";
	// 当前安装(已运行)的版本号
	private static int currentVersionCode = -1;

	/**
	 * Holds a string resource id used as a state code; both the caller thread and the worker
	 * thread write it.
	 */
	private static int updateState;
	private static String downloadUrl;

	private boolean silentCheck;// 是否为静默检测，默认为静默检测

	private static Handler handler;
	private Runnable updateRunnable;
	private static Context context;
	private static AppUpdater instance;

	private AppUpdater(Context context) {
		this.context = context;
		initRunnable();
	}

	private void initRunnable() {
		updateState = R.string.NO_GO_UP;
		downloadUrl = null;
		silentCheck = true;
		updateRunnable = new Runnable() {
			public void run() {
				// Runs off the main thread. A null URL leaves updateState as fetchDownloadUrl set
				// it, for example NO_VERSION when status is not 1 or UP_FAIL when the request
				// failed.
				downloadUrl = instance.fetchDownloadUrl();
				Logger.logInfo("更新apk版本url", "" + downloadUrl);
				Message msg = handler.obtainMessage();
				if (downloadUrl != null) {
					updateState = R.string.GO_VERSION;
				}
				msg.what = 1;
				msg.obj = updateState;

				if (context == null) {
					System.out.println("activityHandler位空");
				}
				handler.sendMessage(msg);
			}
		};
	}

	/**
	 * 显示下载提示
	 */
	public static void showDownloadDialog(Context ctx) {
		if (downloadUrl != null && description != null && updateState == R.string.GO_VERSION) {
			Logger.logInfo("VersionUpdate:", "showDown");
			com.dallatro.smarthomecellphone.unit.AppUpdater appUpdater = new com.dallatro.smarthomecellphone.unit.AppUpdater(ctx);
			appUpdater.checkUpdate(description, latestVersion, downloadUrl);
		}
	}

	public int checkUpdate(boolean silentCheck) {
		this.silentCheck = silentCheck;
		return startUpdateCheck(); // 开启独立线程
	}

	public int startUpdateCheck() {
		updateState = R.string.NO_GO_UP;
		switch (updateState) {
		case R.string.NO_GO_UP: // 状态为空
			updateState = R.string.UP_ING; // 正在更新检测...
			// There is no break, so control falls through and at once posts the current state
			// (normally UP_ING) before the worker reports its own result.
			new Thread(updateRunnable).start();
		case R.string.NO_VERSION: // 不需要更新
		case R.string.NETWORK_ERRO:
		case R.string.UP_ING:
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = updateState;
			handler.sendMessage(msg);
			updateState = (updateState == R.string.NETWORK_ERRO ? R.string.NO_GO_UP
					: updateState);
			break;
		}
		return updateState;
	}

	public static AppUpdater getInstance(Context context, Handler handler) {
		// Double-checked creation. On the first call the context goes to the constructor and the
		// handler is stored; later calls only replace the shared handler and context.
		if (instance == null) {
			synchronized (AppUpdater.class) {
				if (instance == null) {
					instance = new AppUpdater(context);
					AppUpdater.handler = handler;
				}
			}
		} else {
			AppUpdater.handler = handler;
			AppUpdater.context = context;
		}
		return instance;
	}

	/**
	 * 获取版本json
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static JSONObject requestUpdateInfo(String path) throws Exception {
		JSONObject object = null;
		// Sends the installed version code and package name; a null reply marks the check as
		// UP_FAIL and returns null.
		String json = WebServiceApi.checkAppVersion(SysApplication.getInstance(), loadCurrentVersion(context),
				context.getPackageName());
		if (json != null) {
			object = new JSONObject(json);
		} else {
			System.out.println("检测失败");
			updateState = R.string.UP_FAIL;
		}
		return object;
	}

	/**
	 * @方法描述：获取版本更新地址
	 */
	private String fetchDownloadUrl() {
		String url = null;
		JSONObject serverInfo;
		try {
			serverInfo = requestUpdateInfo("");
		} catch (Exception e) {
			e.printStackTrace();
			serverInfo = null;
		}
		if (serverInfo != null) {
			Logger.logDebug("getUpDataUrl", serverInfo.toString());
			try {
				// Only status 1 carries data with description, version and downloadUrl. A missing
				// key throws JSONException, which is logged and leaves url null.
				if (serverInfo.getInt("status") == 1) {
					description = serverInfo.getJSONObject("data").getString(
							"description");
					latestVersion = serverInfo.getJSONObject("data").getString(
							"version");
					url = serverInfo.getJSONObject("data").getString(
							"downloadUrl");
				} else {
					updateState = R.string.NO_VERSION;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			updateState = R.string.UP_FAIL;
		}

		return url;
	}

	/**
	 * 返回当前程序版本号
	 *
	 * @param context
	 */
	public static int loadCurrentVersion(Context context) {
		try {
			final PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			currentVersionName = pi.versionName;
			currentVersionCode = pi.versionCode;
			System.out.println("curVersionCode" + currentVersionCode);
			System.out.println("curVersion" + currentVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError("update", e.getMessage());
			// Fallback values for a failed package lookup, so the request still carries a version
			// code.
			currentVersionName = "1.0.0";
			currentVersionCode = 100;
		}
		return currentVersionCode;
	}

}
