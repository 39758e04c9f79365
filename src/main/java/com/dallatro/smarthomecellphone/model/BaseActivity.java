/*
 * Wires each activity into app-wide services and network handling. onCreate registers the activity
 * with AppExitUtils and the application, applies the saved language, installs the crash handler,
 * builds the login helper and loading dialog, then registers a broadcast receiver; onDestroy
 * undoes those registrations. sendDatatoServer optionally shows the loading dialog, then hands the
 * protocol and Message to the helper. The receiver tracks connectivity, shows or hides the loading
 * dialog on two app broadcasts, forwards cache broadcasts to overridable hooks and reapplies the
 * language when the locale changes.
 */
package com.dallatro.smarthomecellphone.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.dallatro.smarthomecellphone.alterwindow.AlterWindowService;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.AppExitUtils;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.LoginPromptHelper;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.sdk.login.LoginClient;
import com.sdk.login.RequestManager;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {
	public static int defaultValue = -1;
	private String tag="BaseActivity";
	private SysApplication app;
	public HashMap<String, Object> params;
	public RequestManager dataCache;
	public SendDataDialog loadingDialog;
	private ActivityNetworkReceiver networkReceiver;
	public Context context;
	public LoginPromptHelper sender;
	
	
	/**
	 * Called for the "com.dallatro.cache.refresh" broadcast with its "refreshModule" extra, which can
	 * be null. It does nothing here and is meant to be overridden.
	 */
	public void refreshCacheData(String refreshMudule){
		
	}

	/**
	 * Called for the "com.dallatro.cache.reset" broadcast. It does nothing here.
	 */
	public void resetCacheData(){
		
	}
	/**
	 * Order matters here: app must be set before initCrashHandler, and initSendDataDialog runs
	 * before initReceiver so that a broadcast arriving right after registration finds
	 * loadingDialog already built.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppExitUtils.addActivity(this);
		LanguageSwitcher.switchLanguage(this);
		context = this;
		app = (SysApplication) getApplication();
		//加载进行崩溃拦截
		app.initCrashHandler();
		
		app.addActivity(this);
		// Takes the application's existing request manager instead of making a new one, so every
		// screen built on this class uses the same instance.
		dataCache = app.httpRequester;
		params = new HashMap<String, Object>();
		sender = new LoginPromptHelper(this);
		initSendDataDialog();
		initReceiver();
	}
	
	@Override
	protected void onResume() {
		// PushManager.activity is static, so it always names the most recently resumed screen; the
		// floating window service starts only when the saved menu flag is on.
		PushManager.activity = this;
		if (AppPreferences.isMenuShowing(this)) {
			startService(new Intent(this, AlterWindowService.class));
		}
		super.onResume();
	}
	@Override
    public Resources getResources() {//apply the saved font scale
        Resources resource = super.getResources();
        Configuration cfg = resource.getConfiguration();
        cfg.fontScale = AppPreferences.getFloat("fontsize", 1.0f);
        resource.updateConfiguration(cfg, resource.getDisplayMetrics());
        return resource;
    }
	/**
	 * The dialog is shown before the helper is called, so it is up while the request is under way.
	 * The method returns true whatever the helper does, and it makes no network check here.
	 */
	public boolean sendDatatoServer(String protocol,Message msg,boolean showDialog){
		if(showDialog){
			loadingDialog.showDialog();
		}
		sender.sendMessage(protocol, msg);
		return true;
	}

	private void initReceiver() {
		networkReceiver = new ActivityNetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("cancel.loading.dialog");
		filter.addAction("reconnect.loading");
		filter.addAction("com.dallatro.cache.refresh");
		filter.addAction("com.dallatro.cache.reset");
		filter.addAction("android.intent.action.LOCALE_CHANGED");
		// The receiver is registered against this activity, so it must be unregistered in
		// onDestroy; each instance gets its own receiver.
		registerReceiver(networkReceiver, filter);
	}

	/**
	 * find some view in this method
	 */
	public void findView(){
		
	}
	/**
	 * init some value in this method;
	 */
	public void initValue(){
		
	}
	
	public void initSendDataDialog(){
		loadingDialog = new SendDataDialog(this);
	}
	/**
	 * 向服务器发送命令并显示加载框
	 * 
	 * @return 总是返回true
	 */
	public  boolean sendDatatoServer(String protocol, Message msg) {
		sendDatatoServer(protocol, msg, true);
		return true;
	}
	
	/**
	 * 网络可用且界面未结束时显示加载框
	 */
	public void sendDatatoServer(String protocol, boolean showDialog) {
		SysApplication.getInstance();
		if (SysApplication.retryCount == 0 ) {//如果用户关闭了网络，那就不弹出提示框
			return ;
		}
		// A finishing activity gets no dialog, since the dialog would outlive its window.
		if (isFinishing()){
			return ;
		}
		loadingDialog.showDialog();
	}
	
	/**
	 * Blocks the calling thread; the receiver calls it from onReceive, which runs on the main
	 * thread.
	 */
	private void threadSleep(int times) {
		try {
			Thread.sleep(times);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppExitUtils.removeActivity(this);
		app.removeActivity(this);
		// Closes any network dialog that NetworkHelper still shows, before the receiver is
		// dropped.
		NetworkHelper.getInstance().dismissDialog();
		unregisterReceiver(networkReceiver);
	}
	
	/**
	 * Checks isShowing first, so posting this task when the dialog is already closed does nothing.
	 */
	public Runnable dismissDialogTask = new Runnable() {
		public void run() {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismissDialog();
			}
		}
	};
	
	class ActivityNetworkReceiver extends BroadcastReceiver {
		
		/**
		 * Fetched when the receiver is built inside onCreate, once the activity context is usable.
		 */
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo;

		public void onReceive(Context context, Intent intent) {
			Logger.logInfo("BaseActivity:","onReceive="+intent.getAction());
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				networkInfo = connectivityManager.getActiveNetworkInfo();
				// network is ok
				if (networkInfo != null && networkInfo.isAvailable()
						&& networkInfo.isConnected()) {
					
					// Recovery means an active network that is both available and connected. The
					// push link is rebuilt only if LoginClient reports no connection, and only
					// after a 500 ms pause.
					Logger.logInfo(tag, "网络恢复,tag:" + SysApplication.retryCount+",connected:"+LoginClient.isConnected());
					NetworkHelper.getInstance().dismissDialog();
					if(!LoginClient.isConnected()){
						threadSleep(500);
						new PushManager().reconnect();
					}
				} else {
					// network disconnected
					Logger.logInfo(tag, "网络断开");
					// On loss only the value 1 moves to 2; BaseFragmentActivity's receiver
					// reconnects only when it sees 2.
					if(SysApplication.retryCount == 1){
						SysApplication.retryCount = 2;
					}
					LoginClient.closeSocket();
					NetworkHelper.getInstance().showNetworkDialog(BaseActivity.this);
				}
			} else if (action.equals("reconnect.loading")) {
				loadingDialog.showDialog();
			} else if (action.equals("cancel.loading.dialog")) {
				loadingDialog.dismissDialog();
			}else if(action.equals("com.dallatro.cache.refresh")){
				String refreshMudule = intent.getStringExtra("refreshModule");
				refreshCacheData(refreshMudule);
			}else if(action.equals("com.dallatro.cache.reset")){
				resetCacheData();
			}else if(action.equals(Intent.ACTION_LOCALE_CHANGED)){
				 // The language is reapplied and stored in the application only while retryCount
				 // is 1.
				 if(SysApplication.retryCount == 1){
					 LanguageSwitcher.switchLanguage(BaseActivity.this);
					 SysApplication.getInstance().setLanguage(LanguageSwitcher.getLanguageSetting(BaseActivity.this));
				 }
			}
		}
	}
}
