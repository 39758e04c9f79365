/*
 * Shows the member hosts of a host group passed in through the intent and lets the user log into
 * one of them. readIntent copies the group's child hosts into hostList, and GroupDetailAdapter
 * renders that list. A row whose host has no socket yet starts a HostConnector; its result is
 * merged back by updateHost, and refreshTask then redraws the list. A row tap either opens
 * LocalLoginActivity or, in mode 2, runs login, whose JSON reply arrives in loginCallback and on
 * success leads to enterMainScreen. SysApplication.retryCount is shared state: login clears it, a
 * successful reply sets it to 1, and getView then highlights the host whose home id equals
 * currentAccount.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.FirstRunChecker;
import com.dallatro.smarthomecellphone.util.HostConnector;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.TextUtil;
import com.dallatro.smarthomecellphone.dialog.ProgressTextDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheSyncManager;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.f.a.callback.Callbacks.ErrorCallback;
import com.sdk.login.LoginClient;

import java.util.ArrayList;

import org.json.JSONObject;

public class HostGroupLoginDetail extends BaseActivity {
	private GatewayInfo group;
	private ArrayList<GatewayInfo> hostList;
	private GroupDetailAdapter adapter;
	private ProgressTextDialog loginDialog;
	/**
	 * Devid of the last saved login, read once in onCreate and not refreshed afterwards; getView
	 * compares each host's home id with it to mark the current host.
	 */
	private String currentAccount;
	/**
	 * Login mode from the intent, 0 when absent. Mode 1 sends a tapped host to LocalLoginActivity.
	 * Mode 2 logs in here and also masks IP addresses and hides the online-person count. With any
	 * other value a tap does nothing.
	 */
	private int loginModel;
	private String userName;
	private String password;
	/**
	 * Built by login on top of the last saved login record, but persisted only by enterMainScreen
	 * after the server reports success.
	 */
	private FloorInfo loginSession;
	private GatewayInfo selectedHost;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_hostgroup_logindetail);
		context = this;
		readIntent();
		currentAccount = AppPreferences.getLastLoginInfo(this).getDevid();
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back),
				getString(R.string.host_merge_detail));
		ListView listView = (ListView) findViewById(R.id.groupdetaillist);
		adapter = new GroupDetailAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * The group extra must be present, otherwise getChildHosts throws a NullPointerException; a
	 * null child list just leaves hostList, and so the screen, empty.
	 */
	private void readIntent() {
		hostList = new ArrayList<GatewayInfo>();
		Intent intent = getIntent();
		group = (GatewayInfo) intent.getSerializableExtra("group");
		if (group.getChildHosts() != null) {
			hostList.addAll(group.getChildHosts());
		}
		loginModel = intent.getIntExtra("loginModel", 0);
		userName = intent.getStringExtra("userName");
		password = intent.getStringExtra("password");
	}

	class GroupDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hostList.size();
		}

		@Override
		public Object getItem(int position) {
			return hostList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			view = View.inflate(HostGroupLoginDetail.this, R.layout.adapter_groupchild, null);

			TextView hostName = (TextView) view.findViewById(R.id.hostName);
			TextView hostType = (TextView) view.findViewById(R.id.hostType);
			TextView hostVersion = (TextView) view.findViewById(R.id.hostVersion);
			TextView hostIP = (TextView) view.findViewById(R.id.hostIP);
			TextView hostP = (TextView) view.findViewById(R.id.hostP);
			TextView hostPersion = (TextView) view.findViewById(R.id.hostPersion);
			TextView hostState = (TextView) view.findViewById(R.id.hostState);
			ImageView ic_hoststate = (ImageView) view.findViewById(R.id.ic_hoststate);
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.childhost_progress);
			final GatewayInfo host = hostList.get(position);
			hostName.setText(host.getGatewayName());
			hostType.setText(host.getHostModel());
			hostVersion.setText(host.getHostVersion());
			// In mode 2 the address goes through TextUtil.maskIpAddress, and the online-person
			// count is hidden together with its label hostP; other modes show both in full.
			if (loginModel == 2) {
				hostIP.setText(TextUtil.maskIpAddress(host.getGatewayIp()));
			} else {
				hostIP.setText(host.getGatewayIp());
			}
			hostPersion.setText("" + host.getOnLinePerson());
			if (loginModel == 2) {
				hostPersion.setVisibility(View.GONE);
				hostP.setVisibility(View.GONE);
			} else {
				hostPersion.setVisibility(View.VISIBLE);
				hostP.setVisibility(View.VISIBLE);
			}
			// A host without a socket has no known state yet, so its row keeps the layout's
			// default look and a HostConnector is started. Until updateHost marks the host as
			// connected, every redraw of this row starts another connector. A null result leaves
			// the host unchanged.
			if (!host.isHasSocket()) {
				HostConnector connector = new HostConnector(host);
				connector.setCallback(new HostConnector.ConnectCallback() {

					@Override
					public void onResult(GatewayInfo groupHost1) {
						if (groupHost1 != null) {
							updateHost(groupHost1);
							runOnUiThread(refreshTask);
						}
					}
				}).setConnectMode(loginModel).start();
			} else {
				if (host.isHostOnline()) {
					progress.setVisibility(View.GONE);
					hostState.setTextColor(getResources().getColor(R.color.blue));
					hostState.setText(String.format("(%s)", getString(R.string.online)));
					ic_hoststate.setVisibility(View.VISIBLE);
					ic_hoststate.setImageResource(R.drawable.icon_gateway_state);
				} else {
					progress.setVisibility(View.GONE);
					hostState.setTextColor(getResources().getColor(R.color.red_light));
					hostState.setText(String.format("(%s)", getString(R.string.gateway_off)));
					ic_hoststate.setVisibility(View.VISIBLE);
					ic_hoststate.setImageResource(R.drawable.icon_gateway_state_off);
				}
				// When retryCount is 1, the host matching currentAccount gets a blue name and the
				// selected icon, which replaces the state icon set just above.
				if (SysApplication.retryCount == 1 && host.getHomeId().equals(currentAccount)) {
					hostName.setTextColor(getResources().getColor(R.color.blue));
					ic_hoststate.setImageResource(R.drawable.scene_type_selected);
				}
			}
			return view;
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps are ignored in every mode when the intent carried no userName or password.
			if (userName == null || password == null) {
				return;
			}
			GatewayInfo host = hostList.get(position);
			if (loginModel == 1) {
				Intent intent = new Intent(HostGroupLoginDetail.this, LocalLoginActivity.class);
				intent.putExtra("gatewayitem", host);
				startActivity(intent);
			} else if (loginModel == 2) {
				Logger.logInfo("child=", userName + "/" + host.toString());
				selectedHost = host;
				login(host);
			}
		}

	};

	/**
	 * Shows a progress dialog that loginCallback dismisses, then copies the host's address, port,
	 * ids and sort values into loginSession. LoginClient is started with the same values, and its
	 * outcome comes back only through loginCallback.
	 */
	private void login(GatewayInfo host) {
		loginDialog = new ProgressTextDialog(this, getString(R.string.login_ing));
		loginDialog.show();

		loginSession = AppPreferences.getLastLoginInfo(this);
		SysApplication.retryCount = 0;
		loginSession.setAccount(userName);
		loginSession.setPassword(password);
		loginSession.setDevid(host.getHomeId());
		loginSession.setRemoteModel(host.getSort());
		loginSession.setLoginModel(false);
		loginSession.setIp(host.getGatewayIp());
		loginSession.setPort(host.getGatewayPort());
		loginSession.setGid(host.getGroupId());
		loginSession.setGroupDevid(host.getGroupDevId());
		loginSession.setUid(SysApplication.status);
		loginSession.setId(host.getHostSort());
		loginSession.setGatewayName(host.getGatewayName());
		loginSession.setGatewayHomeId(host.getDevId());

		new LoginClient.LoginBuilder().setContext(this).setAccount(userName).setPassword(password).setHost(host.getGatewayIp())
				.setPort(host.getGatewayPort()).setClientId(host.getHomeId()).setLoginType(1)
				.setSocketType(host.getSort()).setGatewayMode(host.getHostSort()).setSolaUid(SysApplication.status)
				.setResultCallback(loginCallback).setSocketCallback(new PushManager())
				.setLanguage(LanguageSwitcher.getLanguageSetting(this)).build().startLogin();
		SysApplication.userName="demo@mail.example";
		SysApplication.password="YOUR_PASSWORD";
	}

	/**
	 * Receives every login reply, not just errors, as a JSON string with an integer status. The
	 * dialog is dismissed first, so it closes even when parsing then throws and the catch swallows
	 * the exception.
	 */
	private ErrorCallback loginCallback = new ErrorCallback() {

		@Override
		public void onError(String result) {
			try {
				if (loginDialog != null && loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				JSONObject jsonObject = new JSONObject(result);
				Logger.logError("loginJson=", result);
				int status = jsonObject.getInt("status");
				SysApplication.retryCount = 0;
				if (status == 1) {
					// The version string is parsed as an integer after its dots are removed, e.g.
					// "1.0.7" becomes 107. Any other non-digit character throws
					// NumberFormatException, which skips every later step, including
					// enterMainScreen.
					SysApplication.cameraVersion = Integer
							.parseInt(jsonObject.getString("version").replace(".", "").trim());
					SysApplication.getInstance().setCurrentUrl(jsonObject.getString("version"));
					SysApplication.getInstance().setForeground(false);

					AppPreferences.saveDevid(context, selectedHost.getHomeId());
					AppPreferences.saveLastLoginModel(context, false);

					AppPreferences.saveUserExit(false, context);

					CacheSyncManager.getInstance(context).clearAllCache();
					SysApplication.retryCount = 1;
					enterMainScreen();
					
				} else if (status != 215) {
					// Status 1 is handled above and status 215 shows nothing; every other status
					// shows the server's msg text and leaves retryCount at 0.
					ToastUtil.showLong(context, jsonObject.getString("msg"));
					SysApplication.retryCount = 0;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Persists loginSession, publishes it and derived values through SysApplication statics,
	 * broadcasts the cache reset action and then starts the next screen. It relies on login having
	 * filled loginSession first.
	 */
	protected void enterMainScreen() {
		AppPreferences.saveLastLoginInfo(context, loginSession);
		AppPreferences.saveLastLoginModel(context, false);
		SysApplication.index = 2;
		SysApplication.getInstance().count = loginSession.getRemoteModel();
 		SysApplication.accountInfo = loginSession;
		SysApplication.getInstance().mode = 1;
		SysApplication.getInstance().show315Security = false;
		// Account, devid and a trailing underscore, e.g. account user1 with devid H7 gives
		// user1_H7_.
		SysApplication.accountId = loginSession.getAccount() + "_" + loginSession.getDevid() + "_";

		Logger.logInfo("登录result......:", "" + SysApplication.accountId);
		if (MainActivity.loginFlag != null) {
			MainActivity.loginFlag = null;
		}
		Intent intent = new Intent();
		// On a first launch where the introduction has not been shown yet, the introduction screen
		// opens with tag MainActivity. Otherwise MainActivity starts with CLEAR_TOP and
		// SINGLE_TOP, so an existing instance is reused and the activities above it are closed.
		if (FirstRunChecker.isFirstLaunch(context) && !VersionUtil2.isIntroduceShown(context)) {
			intent.setClass(context, FunctionIntroduceActivity.class);
			intent.putExtra("tag", "MainActivity");
		} else {
			intent.putExtra("from", "loginActivity");
			intent.putExtra("switchHost", true);
			intent.putExtra("flag", true);
			intent.setClass(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
 		AppPreferences.saveUserExit(false, context);
		context.sendBroadcast(new Intent("com.dallatro.cache.reset"));
		((Activity) context).startActivity(intent);
	}

	/**
	 * Matches by home id and copies only the online flag; setting hasSocket makes the next getView
	 * draw the state instead of connecting again. Only the first match is updated, and an unknown
	 * home id changes nothing.
	 */
	private void updateHost(GatewayInfo host) {
		for (int i = 0; i < hostList.size(); i++) {
			if (host.getHomeId().equals(hostList.get(i).getHomeId())) {
				hostList.get(i).setHostOnline(host.isHostOnline());
				hostList.get(i).setHasSocket(true);
				break;
			}
		}
	}

	/**
	 * Posted through runOnUiThread from the connector callback because the adapter has to be
	 * notified on the UI thread.
	 */
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
}
