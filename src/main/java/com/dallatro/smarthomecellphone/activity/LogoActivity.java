/*
 * Launch splash screen that applies the saved language, starts a fade animation and, when it ends,
 * either opens the login screen or logs in automatically with the last saved account. onCreate
 * prepares the app and starts the animation, and onAnimationEnd picks the route from
 * AppPreferences.getLastLoginInfo. requestLogin stores the account record in the userInfo field
 * before starting LoginClient, because loginCallback and gotoMain later read that field. On a
 * status of 1 the callback copies preference values into SysApplication statics and opens
 * MainActivity; every other outcome ends on LoginActivity.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.DataBackupManager;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.f.a.callback.Callbacks;
import com.sdk.login.LoginClient;

import java.util.Locale;

import org.json.JSONObject;

public class LogoActivity extends BaseActivity implements Animation.AnimationListener {

	private static final String UPDATE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/boke/update/";

	private SysApplication app;
	private FloorInfo userInfo;
	private final String TAG = "LogoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_logo);
		Logger.logInfo("LogoActiivty", "Launch");
		setLanguage();

		// Backup runs only on a device with no recorded logins whose version name is not exactly
		// "2.5.0".
		if (AppPreferences.getLoginCount(this) == 0 && !VersionUtil2.getVersionName(this).equals("2.5.0")) {
			new DataBackupManager(LogoActivity.this).backUpData();
		}

		app = (SysApplication) getApplication();
		app.initCrashHandler();
		app.addActivity(LogoActivity.this);

		// CryptoUtils.getInstance is called on a separate thread so its first setup runs off the
		// UI thread while the animation plays.
		new Thread() {
			@Override
			public void run() {
				CryptoUtils.getInstance();
			}
		}.start();
		playWelcomeAnimation();
	}

	@SuppressWarnings("deprecation")
	private void setLanguage() {
		Logger.logVerbose("LogoActivity", "setShowLanuage:");
		int value = AppPreferences.getLanguage(this);
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		// A stored 1 selects English and 2 selects Simplified Chinese; 0 or any other value leaves
		// the configuration's current locale, which updateConfiguration then reapplies unchanged.
		switch (value) {
		case 0:
			Locale.getDefault().getLanguage();
			break;
		case 1:
			config.locale = Locale.ENGLISH;
			break;
		case 2:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		}
		resources.updateConfiguration(config, dm);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus change, gain or loss, and stores the top edge of the visible
		// frame in the application each time.
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int top = rect.top;
		app.setWindowTop(top);
	}

	@Override
	protected void onDestroy() {
		app.removeActivity(LogoActivity.this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void playWelcomeAnimation() {
		RelativeLayout main_ico = (RelativeLayout) this
				.findViewById(R.id.main_ico);
		Animation mHyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.welcome_alpha);
		mHyperspaceJumpAnimation.setFillEnabled(true);
		// Fill-after keeps the animation's last frame on screen once it ends, so the logo does not
		// snap back before the next activity opens.
		mHyperspaceJumpAnimation.setFillAfter(true);
		main_ico.setAnimation(mHyperspaceJumpAnimation);
		// The listener is attached to drive onAnimationEnd, which is the only place the next
		// screen is chosen.
		mHyperspaceJumpAnimation.setAnimationListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called, so Activity's default key handling is skipped and the keys on this
		// screen have no effect here.
		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// This local shadows the userInfo field; the field is set only inside requestLogin. With
		// no saved info, no next activity is started.
		FloorInfo userInfo = AppPreferences.getLastLoginInfo(this);
		if (userInfo != null) {
			if (userInfo.isLoginModel()) {
				gotoLogin();
			} else {
				String account = userInfo.getAccount();
				if (account == null) {
					gotoLogin();
				} else {
					String password = userInfo.getPassword();
					boolean isExit = AppPreferences.isUserExit(this);
					// Auto-login needs a non-empty account and password, and the stored user-exit
					// flag must be false; gotoMain resets that flag to false after each successful
					// login.
					if (account != null && !account.equals("")
							&& password != null && !password.equals("")
							&& !isExit) {
						this.account = account;
						requestLogin(account, password, userInfo);
					} else {
						gotoLogin();
					}
				}
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	private String account;

	private void requestLogin(String name, String pwd, FloorInfo info) {

		userInfo = info;
		new LoginClient.LoginBuilder().setContext(LogoActivity.this)
				.setAccount(name).setPassword(pwd).setHost(info.getIp())
				.setPort(info.getPort()).setClientId(info.getDevid())
				.setLoginType(1)
				.setSocketType(info.getRemoteModel())
				.setGatewayMode(info.getId()).setSolaUid(info.getUid())
				.setResultCallback(loginCallback)
				.setSocketCallback(new PushManager())
				.setLanguage(LanguageSwitcher.getLanguageSetting(this))
				.build().startLogin();
	}

	/**
	 * Shows any message it receives as a long toast.
	 */
	private Callbacks.StringCallback toastCallback = new Callbacks.StringCallback() {

		@Override
		public void onResult(final String message) {
			ToastUtil.showLong(LogoActivity.this, message);
		}
	};

	/**
	 * Handles the login reply as a JSON string, reading an int "status" plus "version" on success
	 * or "msg" on failure. A parse error or any missing key lands in the catch and opens the login
	 * screen.
	 */
	private Callbacks.ErrorCallback loginCallback = new Callbacks.ErrorCallback() {

		@Override
		public void onError(final String error) {
			try {

				JSONObject o = new JSONObject(error);
				Logger.logError("backJson=", error);
				int status = o.getInt("status");

				// retryCount is reset to 0 before the status check and set to 1 only on success.
				SysApplication.retryCount = 0;
				if (status == 1) {

					// A version with characters other than digits and dots throws
					// NumberFormatException here, skips every later assignment and ends on the
					// login screen.
					SysApplication.cameraVersion = parseVersion(o.getString("version"));
					SysApplication.getInstance().setCurrentUrl(
							o.getString("version"));
					SysApplication.getInstance().count = userInfo
							.getRemoteModel();

					SysApplication.retryCount = 1;
					// Each of these statics takes its value from the stored preference named in
					// the call, with null or false when that preference is missing.
					SysApplication.pushToken = AppPreferences.getString(
							"DevUserName", null);
					SysApplication.language = AppPreferences.getString("UUID",
							null);

					SysApplication.appVersion = AppPreferences.getString(
							"TenantCode", null);
					SysApplication.isLoggedIn = AppPreferences.getBoolean(
							"sipVerify", false);
					SysApplication.serverAddress = AppPreferences.getString(
							"sipAddress", null);
					AppPreferences.saveUserExit(false, app);
					gotoMain();
				} else {

					String msg = o.getString("msg");
					ToastUtil.showLong(app, msg);
					gotoLogin();
				}
			} catch (Exception e) {
				e.printStackTrace();
				gotoLogin();
			}
		}
	};

	// Removes the dots from a version string, e.g. "1.2.3" becomes 123
	private int parseVersion(String version) {
		StringBuilder sb = new StringBuilder();
		sb.append(version);
		// Each pass removes at most one dot. For "1.2.3" the length is 5: i=0 gives "12.3", i=1
		// gives "123", i=2 finds no dot, and i=3 ends the loop, so 123 is returned.
		for (int i = 0; i < sb.length(); i++) {
			if (sb.toString().contains(".")) {
				sb.deleteCharAt(sb.toString().indexOf("."));
			}
		}
		return Integer.parseInt(sb.toString());
	}

	private void gotoLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		// finish removes the splash from the back stack so Back on the next screen does not return
		// here.
		finish();
	}

	private void gotoMain() {
		SysApplication.retryCount = 1;
		SysApplication.index = 2;
		// accountId joins account and device id with trailing underscores, e.g. account "u1" and
		// devid "d9" give "u1_d9_".
		SysApplication.status = userInfo.getUid();
		SysApplication.accountId = userInfo.getAccount() + "_"
				+ userInfo.getDevid() + "_";
		SysApplication.accountInfo = userInfo;
		Logger.logInfo("PageUrl-", SysApplication.accountId);
		Intent intent = new Intent(LogoActivity.this, MainActivity.class);
		intent.putExtra("from", "logoActivity");

		AppPreferences.saveUserExit(false, LogoActivity.this);
		startActivity(intent);
		finish();
	}

	/**
	 * Routes messages by their what code; these two codes are the only ones handled, and any other
	 * code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1255:
				try {
					// A null payload shows the write-failure toast and opens the login screen;
					// status 1 goes to MainActivity, and any other status shows the conflict
					// toast.
					if (msg.obj == null) {
						ToastUtil.showLong(
								LogoActivity.this,
								getResources().getString(
										R.string.login_log_write_fail));
						gotoLogin();
						return;
					}
					JSONObject obj = (JSONObject) msg.obj;
					int status = obj.getInt("status");
					if (status == 1) {
						gotoMain();
					} else {
						ToastUtil
								.showLong(
										LogoActivity.this,
										getResources().getString(
												R.string.host_conflict_to_user));
						gotoLogin();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1066:// 申请网关连接
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					int status = obj.getInt("status");
					String data = "";
					// Nothing is kept from "msg"; only "status" and, on success, data.name are
					// used. A null obj makes the toString call throw, which the catch turns into a
					// trip to the login screen.
					if (!obj.isNull("msg")) {
						obj.getString("msg");
					}
					if (status == 1) {
						data = obj.getJSONObject("data").getString("name");
						checkGateway(data);
					} else {
						gotoLogin();
					}

				} catch (Exception e) {
					gotoLogin();
					e.printStackTrace();
				}
				break;

			}
		}
	};

	private void checkGateway(String result) {
		// Only logs the stored uid and devid; the passed name is not used.
		Logger.logError("gwCheck==", this.userInfo.getUid() + "/"
				+ this.userInfo.getDevid());
	}
}
