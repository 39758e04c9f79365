/*
 * FragmentActivity counterpart of BaseActivity, with a guarded send path. onCreate registers with
 * the application, installs the crash handler, takes RequestManager.getInstance(app), seeds params
 * with an "IsSdk" entry, builds the loading dialog and registers a receiver for five actions.
 * sendRequest sends nothing unless the network, login and retryCount checks pass; it then passes
 * the Message to the request manager inside params. The receiver handles connectivity, the two
 * loading-dialog broadcasts and the cache broadcasts, which go to onCacheRefresh and onCacheReset.
 */
package com.dallatro.smarthomecellphone.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.dallatro.smarthomecellphone.alterwindow.AlterWindowService;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.sdk.login.LoginClient;
import com.sdk.login.RequestManager;

import java.util.HashMap;

public class BaseFragmentActivity extends FragmentActivity{
	/**
	 * One map is reused for every request: "IsSdk" stays in it, and each sendRequest overwrites
	 * "msg", so it holds only the latest Message.
	 */
	public HashMap<String, Object> params;
	private SysApplication app;
	public RequestManager dataCache;
	public SendDataDialog loadingDialog;
	private FragmentNetworkReceiver networkReceiver;
	public static int defaultValue = -1;
	private String tag="BaseFragmentActivity";
	/**
	 * Called for "com.dallatro.cache.refresh". The module extra can be null. It does nothing here.
	 */
	public void onCacheRefresh(String refreshMudule){
		
	}

	/**
	 * Called for "com.dallatro.cache.reset". It does nothing here.
	 */
	public void onCacheReset(){
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SysApplication) getApplication();
		//加载进行崩溃拦截
		app.initCrashHandler();
		app.addActivity(this);
		dataCache = RequestManager.getInstance(app);
		params = new HashMap<String, Object>();
		params.put("IsSdk", "smarthome_sola");
		initLoadingDialog();
		registerNetworkReceiver();	
	}
	
	@Override
	protected void onResume() {
		PushManager.activity = this;
		if (AppPreferences.isMenuShowing(this)) {
			startService(new Intent(this, AlterWindowService.class));
		}
		super.onResume();
	}

	/**
	 * 发送请求命令
	 * @param showDialog 是否要显示加载框
	 */
	public boolean sendRequest(String protocol,Message msg,boolean showDialog) {
		System.out.println("sendDatatoServer" + protocol);
		if (NetworkHelper.getNetworkType(this) == 0) {
			return false;
		}
		if (LoginClient.loginInProgress) {//登录的时候不可以做控制.
			return false;
		}
		if(SysApplication.retryCount != 1){//网络未准备好
			return false;
		}
		if(showDialog ){
			if(loadingDialog != null){
				if(SysApplication.retryCount == 1){
					Logger.logError("baseActivity2", "showDialog");
					loadingDialog.showDialog();
				}
			}
		}
		params.put("msg", msg);
		// The Message travels inside params under "msg"; the third argument is null.
		dataCache.sendRequest(protocol, params, null);
		return true;
	}

	/**
	 * Unlike BaseActivity, this receiver does not register the locale-change action.
	 */
	private void registerNetworkReceiver() {
		networkReceiver = new FragmentNetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("cancel.loading.dialog");
		filter.addAction("reconnect.loading");
		filter.addAction("com.dallatro.cache.refresh");
		filter.addAction("com.dallatro.cache.reset");
		registerReceiver(networkReceiver, filter);
	}
	
	public void initLoadingDialog(){
		loadingDialog = new SendDataDialog(this);
	}
	/**
	 * 经过网络判断，向服务器发送命令
	 * 
	 * @return 命令是否已发送
	 */
	public  boolean sendRequestWithDialog(String protocol, Message msg) {

		return sendRequest(protocol, msg, true);
	}
	
	/**
	 * Blocks the calling thread; onReceive calls it on the main thread.
	 */
	private void sleepMillis(int times) {
		try {
			Thread.sleep(times);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with onCreate: the activity leaves the application's activity list and its
		// receiver is unregistered.
		super.onDestroy();
		app.removeActivity(this);
		unregisterReceiver(networkReceiver);
	}
	
	public Runnable dismissDialogTask = new Runnable() {
		public void run() {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismissDialog();
			}
		}
	};
	
	class FragmentNetworkReceiver extends BroadcastReceiver {
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo;

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				networkInfo = connectivityManager.getActiveNetworkInfo();
				// network is ok
				if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
					NetworkHelper.getInstance().dismissDialog();
					// Reconnects only when retryCount is 2, the value BaseActivity's receiver sets
					// on disconnect; this receiver never changes retryCount itself.
					if(SysApplication.retryCount == 2){
						sleepMillis(500);
						new PushManager().reconnect();
					}
				} else {
					// network disconnected
					LoginClient.closeSocket();
					NetworkHelper.getInstance().showNetworkDialog(BaseFragmentActivity.this);
				}
			} else if (action.equals("reconnect.loading")) {
				loadingDialog.showDialog();
			} else if (action.equals("cancel.loading.dialog")) {
				loadingDialog.dismissDialog();
			}else if(action.equals("com.dallatro.cache.refresh")){
				String refreshMudule = intent.getStringExtra("refreshModule");
				onCacheRefresh(refreshMudule);
			}else if(action.equals("com.dallatro.cache.reset")){
				onCacheReset();
			}
		}
	}
	
}
