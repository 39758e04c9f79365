/*
 * Shows a dialog that lists smart-home gateways and logs the user into one of them, either through
 * the cloud account (loginMode 2) or on the local network (loginMode 1). In cloud mode, onCreate
 * asks the web service for the account's gateways. parseGatewayList fills addedHosts and
 * addedDevIds and posts 1104 to the handler, which shows those gateways and then starts a LAN
 * search through refreshGateways. Search replies reach the same handler, are de-duplicated by IP
 * into localGateways, and are split by groupGateways into not-yet-added entries that drive the
 * new-gateway notice. Tapping a cloud entry runs cloudLogin; its callback saves the login record,
 * and enterMain then opens the main screen, either after a delay or on message 1123.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.AddGatewayActivity;
import com.dallatro.smarthomecellphone.activity.EditAdminPwdActivity;
import com.dallatro.smarthomecellphone.activity.EditGatewayAct;
import com.dallatro.smarthomecellphone.activity.FunctionIntroduceActivity;
import com.dallatro.smarthomecellphone.activity.HostGroupLoginDetail;
import com.dallatro.smarthomecellphone.activity.LocalLoginActivity;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.adapter.GatewayAdapter2;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.model.UserInfo;
import com.dallatro.smarthomecellphone.network.DeviceSearcher;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheSyncManager;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.FirstRunChecker;
import com.dallatro.smarthomecellphone.util.HostConnector;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.f.a.callback.Callbacks;
import com.f.a.callback.ResultCallback;
import com.sdk.login.LoginClient;
import com.sdk.login.WebService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 多网关切换类
 */

public class GatewayLoginDialog extends MessageDialog {
	private LinearLayout headLayout;
	private GatewayAdapter2 gatewayAdapter;
	private Activity hostActivity;
	private TextView usernameView;
	/**
	 * Shared by every instance and created lazily by getHandlers; no code in this class adds
	 * handlers to it.
	 */
	private static ArrayList<Handler> handlerList;
	private String userName;
	private String password;

	private String version = "0.0.0";
	/**
	 * Bound in bindViews; shows how many searched gateways are not yet bound to the cloud account,
	 * and its click opens AddGatewayActivity.
	 */
	public static TextView newHostNotice;

	/** 待编辑的数据项 */
	private GatewayInfo editItem;
	/** 登录中提示框 */
	public static ProgressTextDialog loginingDialog;
	/** 已添加的网关列表 */
	public static ArrayList<GatewayInfo> addedHosts = null;

	/** 搜索到但尚未添加的网关列表 */
	public static ArrayList<GatewayInfo> newSearchedGateways;
	/**
	 * Device ids already bound to the account, including the id of each child host inside a merged
	 * group; groupGateways drops search results whose id is listed here.
	 */
	public static ArrayList<String> addedDevIds;
	/**
	 * Gateways found by the LAN search, at most one per IP address; refreshGateways empties it
	 * before each new search.
	 */
	public static ArrayList<GatewayInfo> localGateways;
	/**
	 * Copied from SysApplication.index in onCreate: 1 selects the full-screen local layout and the
	 * local list, 2 the cloud list; it stays -1 until a dialog has been created.
	 */
	public static int loginMode = -1;
	public static int networkTypeNone = 0;

	public static int networkType = 1;// 当前网络类型
	public static ArrayList<Activity> openActivities = new ArrayList<Activity>();
	private PullDownToRefreshGridView gridView;

	/**
	 * IP addresses already taken into localGateways, so a host that answers the search more than
	 * once is added only the first time.
	 */
	private ArrayList<String> seenIps;
	/**
	 * Local hosts that carry a groupDevId, keyed by their int group id; showLocalGateways rebuilds
	 * it on each call.
	 */
	private HashMap<Integer, ArrayList<GatewayInfo>> groupedLocalHosts;
	/**
	 * Rows shown in local mode: ungrouped hosts first, then one synthetic entry per group. Item
	 * clicks and long clicks index into this list.
	 */
	private ArrayList<GatewayInfo> localHostList;
	private SysApplication app;
	/**
	 * Last login record, loaded in onCreate. cloudLogin fills it, loginCallback saves it on
	 * success, and enterMain publishes it application-wide.
	 */
	private FloorInfo loginConfig;
	/**
	 * The socket and the reader, writer and listener thread below are used only by the delete
	 * flow: connectSelected opens them, SocketListener reads from them, and closeSocket tears them
	 * down.
	 */
	private Socket socket;
	public static GatewayInfo currentCloudHost;
	public static GatewayInfo selectedHost; //当前选中本地主机
	private BufferedReader socketReader;
	private PrintWriter socketWriter;
	private Thread listenThread;
	/**
	 * Increases by one on each sendCommand and is appended to the command as its funcid.
	 */
	private int requestId;
	private String addedHostName;
	/**
	 * Size of localGateways when a handler message arrives; it is compared after parsing to decide
	 * whether new hosts were found.
	 */
	private int previousGatewayCount = 0;
	/**
	 * Non-null only while registered. onStop unregisters it and sets it to null so that onStart
	 * can register it again.
	 */
	private AddHostReceiver addHostReceiver;
	
	/**
	 * hostActivity stays null if the context is not an Activity, yet the rest of the class uses it
	 * without a check, so the dialog must be built with an Activity.
	 */
	public GatewayLoginDialog(Context context) {
		super(context, R.style.dialog2);
		if (context instanceof Activity) {
			hostActivity = (Activity) context;
		}
	}

	public static ArrayList<Handler> getHandlers() {
		if (handlerList == null) {
			handlerList = new ArrayList<Handler>();
		}
		return handlerList;
	}

	/**
	 * Rebuilds newSearchedGateways from search results. Entries with a null devId are kept as new,
	 * entries whose devId is already bound are dropped, ungrouped ones are kept, and entries with
	 * a positive group id are merged. Example: A(devId a, group 0), B(b, group 7) and C(c, group
	 * 7), with a bound, produce a single group entry holding B and C.
	 */
	private void groupGateways(ArrayList<GatewayInfo> gateways) {
		newSearchedGateways.clear();
		Map<String, List<GatewayInfo>> groups = new HashMap<>();
		for (int i = 0; i < gateways.size(); i++) {
			GatewayInfo host = gateways.get(i);
			if (host.getDevId() != null) {	
				if (!addedDevIds.contains(host.getDevId())) {
					if (host.getGroupId() > 0) {
						addToGroup(groups, host);
					} else {
						newSearchedGateways.add(host);
					}
				}
			} else { //devId为null,新添加网关
				newSearchedGateways.add(host);
			}
		}
		// Each merged entry copies its name, ids, address and port from the group's first member
		// and keeps the whole member list as its child hosts.
		if (groups.isEmpty() == false) {
			Iterator iterator = groups.values().iterator();
			while (iterator.hasNext()) {
				// The cast holds because addToGroup stores only ArrayList instances.
				ArrayList<GatewayInfo> item = (ArrayList<GatewayInfo>) iterator.next();
				GatewayInfo group = new GatewayInfo();
				GatewayInfo firstHost = item.get(0);
				group.setGroupName(firstHost.getGroupName());
				group.setGatewayName(firstHost.getGroupName());
				group.setGroupDevId(firstHost.getGroupDevId());
				group.setGroupId(firstHost.getGroupId());
				group.setHomeId(firstHost.getHomeId());
				group.setGatewayIp(firstHost.getGatewayIp());
				group.setGatewayPort(firstHost.getGatewayPort());
				group.setDevId(firstHost.getDevId());
				group.setChildHosts(item);
				newSearchedGateways.add(group);
			}
		}
	}

	/**
	 * Groups are keyed by the group id as text. A host whose devId is already in its group is
	 * ignored, so repeated search replies do not add a child twice. groupGateways calls this only
	 * when devId is non-null.
	 */
	private void addToGroup(Map<String, List<GatewayInfo>> groups, GatewayInfo host) {
		String key = String.valueOf(host.getGroupId());
		List<GatewayInfo> groupItem = groups.get(key);
		if (groupItem != null) {
			for (int i = 0;i<groupItem.size();i++) {
				if (host.getDevId().equals(groupItem.get(i).getDevId())) {
					return;
				}
			}
			groupItem.add(host);
		} else {
			groupItem = new ArrayList<>();
			groupItem.add(host);
		}
		// Putting an existing list again changes nothing; the put is needed the first time, when
		// the list has just been created.
		groups.put(key, groupItem);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginMode = SysApplication.index;// 获取登录模式
		// The local mode uses a layout sized to the full screen width and height, with its own
		// entry animation.
		if (loginMode == 1) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ScreenUtil.getScreenWidth(getContext()),
					ScreenUtil.getScreenHeight(getContext()));

			setContentView(View.inflate(getContext(),
					R.layout.dialog_user_local, null), lp);// 加载
			getWindow().setWindowAnimations(R.style.authorityListDilogStyle);// 设置窗口弹出动画
		} else {
			setContentView(R.layout.dialog_user);
			getWindow().setWindowAnimations(R.style.dialog_anim_left);
		}
		// NetworkHelper reports 0 when offline, and the adapter click handler checks for that
		// value.
		networkType = NetworkHelper.getNetworkType(hostActivity);
		// 初始化变量
		app = (SysApplication) hostActivity.getApplication();
		loginConfig = AppPreferences
				.getLastLoginInfo(SysApplication.getInstance());
		// The static lists are replaced for every new dialog, so each dialog starts with empty
		// gateway and search state.
		newSearchedGateways = new ArrayList<>();
		addedHosts = new ArrayList<GatewayInfo>();
		addedDevIds = new ArrayList<String>();
		seenIps = new ArrayList<String>();
		localGateways = new ArrayList<>();
		groupedLocalHosts = new HashMap<>();
		localHostList = new ArrayList<>();
		// Cloud credentials come from the first saved UserInfo row with loginType "2" whose name
		// matches the lastCloudUser preference; if there is none, userName and password stay null.
		if (loginMode == 2) { // 云端底部弹出模式
			List<UserInfo> userlList = DataSupport.where("loginType = ? and name = ?",
					"2", AppPreferences.getString("lastCloudUser", "")).find(UserInfo.class);
			if (userlList.size() > 0) {
				userName = userlList.get(0).getName();
				password = userlList.get(0).getPassword();
			}
				
		} else {
			// retryCount 1 marks a completed login (loginCallback sets it), so the saved account
			// name is shown; otherwise the "not logged in" text is shown.
			if (SysApplication.retryCount == 1) {
				userName = AppPreferences.getLastLoginInfo(hostActivity).getAccount();
			} else {
				userName = hostActivity.getString(R.string.login_local_unlogin);
			}
		}
		bindViews();

		// While the login client has no connection, touching outside does not dismiss the dialog;
		// a successful cloud login turns this back on.
		if (!LoginClient.isConnected()) {
			setCanceledOnTouchOutside(false);
		}

		// The receiver is registered before the list is requested so that a gateway-added
		// broadcast reloads the list. onStart's null check stops a second registration, since
		// onStart runs after onCreate.
		if (loginMode == 2) { // 云端
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dallatro.addhost.success");
			addHostReceiver = new AddHostReceiver();
			hostActivity.registerReceiver(addHostReceiver, filter);
			loadCloudGateways();
		} else {
			refreshGateways();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-registers after an onStop in cloud mode, because onStop set the receiver to null.
		if (loginMode == 2 && addHostReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dallatro.addhost.success");
			addHostReceiver = new AddHostReceiver();
			hostActivity.registerReceiver(addHostReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (addHostReceiver != null) {
			hostActivity.unregisterReceiver(addHostReceiver);
			addHostReceiver = null;
		}
	}

	/**
	 * 初始化控件
	 */
	private void bindViews() {
		// The pull-to-refresh grid supplies its own view, which is added into the head layout with
		// weight 17 below.
		gridView = (PullDownToRefreshGridView) findViewById(R.id.lsv_gateways_dialog);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		headLayout = (LinearLayout) findViewById(R.id.head);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
		headLayout.addView(gridView.getView(), params);
		usernameView = (TextView) findViewById(R.id.username);
		newHostNotice = (TextView) findViewById(R.id.tv_notice_new_gateways);

		usernameView.setText(userName);
		findViewById(R.id.btn_exit).setOnClickListener(exitClickListener);
		// The collapse button exists only in local mode. It marks the user as exited, resets
		// retryCount, closes the login socket, opens LoginActivity and finishes the host, which
		// must be a MainActivity for the cast to succeed.
		if (loginMode == 1) {
			findViewById(R.id.btn_collapse).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPreferences.saveUserExit(true, hostActivity);
							SysApplication.retryCount = 0;
							Intent intent = new Intent();
							intent.setClass(hostActivity, LoginActivity.class);
							LoginClient.closeSocket();
							hostActivity.startActivity(intent);
							dismiss();
							((MainActivity) hostActivity).finish();
						}
					});
		}

		newHostNotice.setOnClickListener(addClickListener);
		// A pull-down re-reads the network type and reloads the list for the current mode: the
		// cloud list plus search in mode 2, the search alone otherwise.
		gridView.setonRefreshListener(new PullDownToRefreshGridView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						networkType = NetworkHelper
								.getNetworkType(hostActivity);
						if (loginMode == 2) {
							loadCloudGateways();
						} else {
							refreshGateways();
						}
					}
				});
		
	}

	/**
	 * Binds addedHosts to the grid, reusing the adapter if one exists, and installs the edit,
	 * delete and login click handlers. It runs from handler message 1104 after a successful cloud
	 * list load.
	 */
	public void showAddedGateways() {

		if (gatewayAdapter == null) {
			gatewayAdapter = new GatewayAdapter2(hostActivity, addedHosts,
					loginMode, SysApplication.status);
			gridView.setAdapter(gatewayAdapter);
			Logger.logInfo("showHadGws", "setAdapter/");
		} else {
			gatewayAdapter.gateways = addedHosts;
			gridView.setAdapter(gatewayAdapter);
			Logger.logInfo("adapter:", "refresh/");
		}

		// Every entry is marked offline without a socket before testConnection(0), so the
		// adapter's check starts from a known state.
		for (int i = 0; i < gatewayAdapter.gateways.size(); i++) {
			GatewayInfo host = gatewayAdapter.gateways.get(i);
			host.setHostOnline(false);
			host.setHasSocket(false);
		}
		gatewayAdapter.testConnection(0);
		// The notice appears when the LAN search found more gateways than are bound. The number
		// shown is newSearchedGateways.size(), not that difference; for example, 5 local, 3 bound
		// and 2 new show 2.
		if (loginMode == 2 && localGateways.size() - addedHosts.size() > 0) { //有新网关
			newHostNotice.setVisibility(View.VISIBLE);
			String text = String.format("%s%d%s",
					hostActivity.getResources().getString(R.string.new_detect),
					newSearchedGateways.size(),
					hostActivity.getResources().getString(R.string.server));
			newHostNotice.setText(text);
		}

		gatewayAdapter.setOnPrimaryClickListener(editClickListener);
		gatewayAdapter.setOnSecondaryClickListener(deleteClickListener);
		// 连接选中网关并登录
		gatewayAdapter.setClickCallback(new GatewayAdapter2.ItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				if (NetworkHelper.getNetworkType(hostActivity) == 0) {
					// 当前为离线模式，提示框
					NetworkHelper.getInstance().showNetworkDialog(hostActivity);
				} else {
					// Clicks outside the range of addedHosts are ignored; otherwise the loading
					// dialog stays up until login succeeds or fails.
					if (position < addedHosts.size()) {
						showLoading();
						currentCloudHost = addedHosts.get(position);
						Logger.logInfo("cloudLoginItem=", currentCloudHost.toString());
						// A group entry (groupDevId set) first has its child hosts tried in
						// connect mode 2. The reported host replaces currentCloudHost, and message
						// 1106 makes the handler run cloudLogin.
						if (currentCloudHost.getGroupDevId() != null) {
							// 测试连接合并组子机集合
							new HostConnector(currentCloudHost.getChildHosts()).setConnectMode(2).setCallback(new HostConnector.ConnectCallback() {
								@Override
									public void onResult(GatewayInfo group) {
										Logger.logInfo("测试连接合并组子机集合==", group.getGatewayName() + (group.isHostOnline() ? "可连接" : "不可连接"));
										currentCloudHost = group;
										handler.sendEmptyMessage(1106);
									}
								}).connectNextHost();
						} else {
							cloudLogin();
						}
					}
				}
			}
		});
		
	}

	/**
	 * Copies the chosen gateway's account, ids, address and modes into loginConfig, which
	 * loginCallback saves on success, then starts LoginClient with the same values. retryCount is
	 * reset to 0 first, so the dialog counts as logged out until loginCallback reports success.
	 */
	private void cloudLogin() {
		SysApplication.retryCount = 0;
		loginConfig.setAccount(userName);
		loginConfig.setPassword(password);
		loginConfig.setDevid(currentCloudHost.getDevId());
		loginConfig.setGatewayHomeId(currentCloudHost.getHomeId());
		loginConfig.setGatewayName(currentCloudHost.getGatewayName());
		loginConfig.setRemoteModel(currentCloudHost.getRemoteModel());
		loginConfig.setLoginModel(false);
		loginConfig.setIp(currentCloudHost.getGatewayIp());
		loginConfig.setPort(currentCloudHost.getGatewayPort());
		loginConfig.setGid(currentCloudHost.getGroupId());
		loginConfig.setUid(SysApplication.status);
		loginConfig.setGroupDevid(currentCloudHost.getGroupDevId());
		loginConfig.setId(currentCloudHost.getHostSort());
		
		new LoginClient.LoginBuilder()
				.setContext(hostActivity)
				.setAccount(userName)
				.setPassword(password)
				.setHost(currentCloudHost.getGatewayIp())
				.setPort(currentCloudHost.getGatewayPort())
				.setClientId(currentCloudHost.getDevId())
				.setLoginType(1)
				.setSocketType(currentCloudHost.getRemoteModel())
				.setGatewayMode(currentCloudHost.getHostSort())
				.setSolaUid(SysApplication.status)
				.setResultCallback(loginCallback)
				.setSocketCallback(new PushManager())
				.setLanguage(LanguageSwitcher.getLanguageSetting(hostActivity)).build()
				.startLogin();

		SysApplication.userName = "account@mail.example";
		SysApplication.password = "YOUR_PASSWORD";
	}

	/**
	 * Removes every dot and parses what remains as an int; for example, "1.2.3" becomes "12.3" and
	 * then "123", giving 123. Text that is not digits after the dots are removed throws
	 * NumberFormatException, which loginCallback's catch absorbs.
	 */
	private int parseVersion(String str) {
		StringBuilder version = new StringBuilder();
		version.append(str);
		for (int i = 0; i < version.length(); i++) {
			if (version.toString().contains(".")) {
				String myDelete = ".";
				version.deleteCharAt(version.toString().indexOf(myDelete));
			}
		}
		return Integer.parseInt(version.toString());
	}

	// 加载云端的网关列表
	private void loadCloudGateways() {
		// The request is asynchronous; its text reply reaches localCallback, which hands it to
		// parseGatewayList.
		new WebService(hostActivity).listGateways(
				SysApplication.status,
				LanguageSwitcher.getLanguageSetting(hostActivity),
				localCallback);
	}

	// 解析云端网关列表
	private void parseGatewayList(JSONObject json) {
		// Status 1 rebuilds the bound lists and posts 1104, status 3 posts 1105 with the message,
		// and any other status posts 1103 with the status and message. A JSON error stops parsing,
		// leaves the lists partly filled and posts nothing.
		String msg = null;
		try {
			int status = json.getInt("status");
			if (!json.isNull("msg")) {
				msg = json.getString("msg");
			}
			if (status == 1) {
				// Both lists are cleared before refilling so that a reload does not duplicate
				// entries.
				addedHosts.clear();
				addedDevIds.clear();
				JSONArray jsonArray = json.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					GatewayInfo gatewayInfo = new GatewayInfo();
					JSONObject obj = jsonArray.getJSONObject(i);
					gatewayInfo.setGatewayName(obj.getString("Gwname"));
					gatewayInfo.setGatewayIp(obj.getString("IP"));
					gatewayInfo.setGatewayPort(obj.getInt("Port"));
					gatewayInfo.setRemoteModel(obj.getInt("remoteModel"));
					gatewayInfo.setDevId(obj.getString("DevID"));
					gatewayInfo.setHomeId(obj.getString("HomeID"));
					gatewayInfo.setSort(obj.getInt("sort"));
					if (!obj.isNull("groupID")) {
						gatewayInfo.setGroupId(obj.getInt("groupID"));
					}
					if (!obj.isNull("id")) {
						gatewayInfo.setHostSort(obj.getInt("id"));
					}
					// A "Host" array marks a merged group. The group's own devId becomes its
					// groupDevId, which the login click uses to choose group login.
					if (!obj.isNull("Host")) {
						gatewayInfo.setGroupDevId(gatewayInfo.getDevId());
					}
					if (!obj.isNull("Host")) {
						JSONArray groupArray = obj.getJSONArray("Host");
						ArrayList<GatewayInfo> groupHosts = new ArrayList<GatewayInfo>();
						for (int j = 0; j < groupArray.length(); j++) {
							JSONObject tempObj = groupArray.getJSONObject(j);
							GatewayInfo tempHost = new GatewayInfo();
							tempHost.setGatewayName(tempObj.getString("hostGwname"));
							tempHost.setGatewayIp(tempObj.getString("IP"));
							tempHost.setGatewayPort(tempObj.getInt("Port"));
							tempHost.setDevId(tempObj.getString("hostDevid"));
							tempHost.setHomeId(tempObj.getString("HomeID"));
							// A name that arrives as the text "null" is replaced with "Host" plus
							// the home id; for example, home id 12 gives "Host12".
							if (tempObj.getString("hostGwname") == null
									|| tempObj.getString("hostGwname").equals(
											"null")) {
								tempHost.setGatewayName("Host" + tempHost.getHomeId());
							}
							tempHost.setRemoteModel(tempObj.getInt("remoteModel"));
							tempHost.setHostModel(tempObj.getString("hostModel"));
							tempHost.setHostVersion(tempObj.getString("hostVersion"));
							// Each child inherits the group's id, devId, name and hostSort, so
							// logging in through a child still records the group.
							tempHost.setGroupId(gatewayInfo.getGroupId());
							tempHost.setGroupDevId(gatewayInfo.getDevId());
							tempHost.setGroupName(gatewayInfo.getGatewayName());
							tempHost.setHostSort(gatewayInfo.getHostSort());
							groupHosts.add(tempHost);
							// Child ids are recorded as bound, so the LAN search does not offer a
							// grouped host as new.
							addedDevIds.add(tempObj.getString("hostDevid"));
						}
						gatewayInfo.setChildHosts(groupHosts);
					}
					
					addedHosts.add(gatewayInfo);
					addedDevIds.add(gatewayInfo.getDevId());
				}
				Logger.logError("listGw==", "hadAdds=" + addedHosts.size() + "/hadAddDevids=" + addedDevIds.size());
				Message msgReport = handler.obtainMessage();
				msgReport.what = 1104;
				msgReport.sendToTarget();
			} else if (status == 3) {
				Message msgReport = handler.obtainMessage();
				msgReport.what = 1105;
				msgReport.obj = msg;
				msgReport.sendToTarget();
			} else {
				Message msgReport = handler.obtainMessage();
				msgReport.what = 1103;
				msgReport.arg1 = status;
				msgReport.obj = msg;
				msgReport.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kept in a static field so that static dismissLoading can close it from the callbacks and the
	 * handler.
	 */
	private void showLoading() {
		loginingDialog = new ProgressTextDialog(hostActivity,
				hostActivity.getString(R.string.login_ing));
		loginingDialog.show();
	}

	public static void dismissLoading() {
		if (loginingDialog != null && loginingDialog.isShowing()) {
			loginingDialog.dismiss();
		}
	}

	/**
	 * In local mode the dialog can be closed only after a login (retryCount 1); in cloud mode this
	 * button logs out completely and returns to LoginActivity.
	 */
	private View.OnClickListener exitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (loginMode == 1) {
				if (SysApplication.retryCount != 1) {
					ToastUtil.showLong(hostActivity, "请先登录");
					return;
				}
				dismiss();
			} else if (loginMode == 2) {
				AppPreferences.saveUserExit(true, hostActivity);
				SysApplication.retryCount = 0;
				Intent intent = new Intent();
				intent.setClass(hostActivity, LoginActivity.class);
				LoginClient.closeSocket();
				hostActivity.startActivity(intent);
				dismiss();
				((MainActivity) hostActivity).finish();
			}
		}
	};

	/**
	 * Local-mode item taps: localHostList is filled only by showLocalGateways, which runs only in
	 * mode 1, so in cloud mode this listener finds nothing to open.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (position < localHostList.size()) {
				selectedHost = localHostList.get(position);
				Intent intent = new Intent(hostActivity,
						LocalLoginActivity.class);
				intent.putExtra("gatewayitem", selectedHost);
				hostActivity.startActivity(intent);
			}
		}
	};

	/**
	 * Only grouped entries (group id above 0) offer the group-detail action; the long click is
	 * consumed in every case.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			if (localHostList.get(position) != null
					&& localHostList.get(position).getGroupId() > 0) {
				final OperateDialog operateDialog = new OperateDialog(hostActivity);
				operateDialog.addOperate(
						hostActivity.getString(R.string.host_merge_detail),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								operateDialog.dismiss();
								if (position < localHostList.size()) {
									selectedHost = localHostList.get(position);
									Intent intent = new Intent(hostActivity,
											HostGroupLoginDetail.class);
									intent.putExtra("group", selectedHost);
									hostActivity.startActivity(intent);
								}
							}
						});
				operateDialog.show();
			}
			return true;
		}
	};

	/**
	 * Clears all search state before a new search; DeviceSearcher reports to the handler, and case
	 * 1 parses the replies.
	 */
	public void refreshGateways() {
		newSearchedGateways.clear();
		localGateways.clear();
		seenIps.clear();
		groupedLocalHosts.clear();
		localHostList.clear();
		DeviceSearcher.startSearch(hostActivity, handler);
	}

	/**
	 * Collects a host under its int group id, skipping any host whose devId is already in that
	 * group.
	 */
	private void addToLocalGroups(GatewayInfo host) {
		int key = host.getGroupId();
		ArrayList<GatewayInfo> groupItem = groupedLocalHosts.get(key);
		if (groupItem == null) {
			groupItem = new ArrayList<GatewayInfo>();
		}
		for (int i = 0; i < groupItem.size(); i++) {
			if (groupItem.get(i).getDevId().equals(host.getDevId())) {
				return;
			}
		}
		groupItem.add(host);
		groupedLocalHosts.put(key, groupItem);
	}

	/**
	 * Hosts without a groupDevId are shown directly. Hosts with one are collapsed into one entry
	 * per group id, with an empty devId, placed after the ungrouped hosts. For example, hosts A
	 * (no group), B and C (group 3) give two rows: A and a group holding B and C.
	 */
	private void showLocalGateways() {
		Logger.logInfo("showLocalGws", "本地主机数量:" + localGateways.size());
		localHostList.clear();
		groupedLocalHosts.clear();
		for (int i = 0; i < localGateways.size(); i++) {
			GatewayInfo h = localGateways.get(i);

			if (h.getGroupDevId() == null || h.getGroupDevId().equals("")) {
				localHostList.add(h);
			} else {
				addToLocalGroups(h);
			}
		}
		// Group rows follow the HashMap's key order, which is not the order in which the hosts
		// were found.
		for (Integer key : groupedLocalHosts.keySet()) {
			Logger.logError("key--", key + "");
			GatewayInfo group = new GatewayInfo();
			GatewayInfo firstHost = groupedLocalHosts.get(key).get(0);
			group.setGroupId(key);
			group.setGroupName(firstHost.getGroupName());
			group.setGatewayName(firstHost.getGroupName());
			group.setGroupDevId(firstHost.getGroupDevId());
			group.setDevId("");
			group.setChildHosts(groupedLocalHosts.get(key));
			localHostList.add(group);
		}
		if (gatewayAdapter == null) {
			gatewayAdapter = new GatewayAdapter2(hostActivity, localHostList,
					loginMode, SysApplication.status);
			gridView.setAdapter(gatewayAdapter);
		} else {
			Logger.logInfo("adapter:", "refresh");
			gatewayAdapter.gateways = localHostList;
			gridView.setAdapter(gatewayAdapter);
		}

		// As in showAddedGateways, every row is marked offline before testConnection(0) rechecks
		// it.
		for (int i = 0; i < gatewayAdapter.gateways.size(); i++) {
			GatewayInfo host = gatewayAdapter.gateways.get(i);
			host.setHostOnline(false);
			host.setHasSocket(false);
		}

		gatewayAdapter.testConnection(0);
	}

	/**
	 * 在云端网关列表为页面刷新网关列表
	 */
	private void refreshCloudList() {
		if (gatewayAdapter == null) {
			gatewayAdapter = new GatewayAdapter2(hostActivity, addedHosts,
					loginMode, SysApplication.status);
			gridView.setAdapter(gatewayAdapter);
		} else {
			gatewayAdapter.gateways = addedHosts;
			Logger.logInfo("refresh:", gatewayAdapter.gateways.size() + "/");
			gridView.setAdapter(gatewayAdapter);
		}
		if (loginMode == 2 && localGateways.size() - addedHosts.size() > 0) { // 有新网关
			newHostNotice.setVisibility(View.VISIBLE);
			String text = String.format("%s%d%s",
					hostActivity.getResources().getString(R.string.new_detect),
					newSearchedGateways.size(),
					hostActivity.getResources().getString(R.string.server));
			newHostNotice.setText(text);
		}
	}

	/**
	 * 登录成功后进入主界面
	 */
	protected void enterMain() {
		SysApplication.index = 2;// 设置状态为已登录
		SysApplication.getInstance().count = loginConfig.getRemoteModel();
		SysApplication.accountInfo = loginConfig;
		SysApplication.getInstance().mode = 1;
		SysApplication.getInstance().show315Security = false;
		SysApplication.accountId = loginConfig.getAccount() + "_"
				+ loginConfig.getDevid() + "_";
		Logger.logInfo("登录result......:", "" + SysApplication.accountId);
		if (MainActivity.loginFlag != null) {
			MainActivity.loginFlag = null; // 转换模式清除此标签
		}
		Intent intent = new Intent();
		// 判断是否是第一次启动应用
		if (FirstRunChecker.isFirstLaunch(hostActivity)
				&& !VersionUtil2.isIntroduceShown(hostActivity)) {
			intent.setClass(hostActivity, FunctionIntroduceActivity.class);
			intent.putExtra("tag", "MainActivity");
		} else {
			// 将是否主机切换发送至主界面
			intent.putExtra("from", "loginActivity");
			intent.putExtra("switchHost", true);
			intent.putExtra("flag", true);
			intent.setClass(hostActivity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		Logger.logInfo("result=",
				"跳转主界面" + intent.getBooleanExtra("switchHost", false)
						+ "/groupDevId="
						+ AppPreferences.getLastLoginInfo(hostActivity).getGroupDevid());
		// The exit flag is cleared and a cache-reset broadcast is sent before the dialog closes
		// and the next screen starts.
		AppPreferences.saveUserExit(false, hostActivity);
		hostActivity.sendBroadcast(new Intent("com.dallatro.cache.reset"));
		dismiss();
		hostActivity.startActivity(intent);
	}

	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(hostActivity, AddGatewayActivity.class);
			// Passes the current not-yet-bound search results to AddGatewayActivity together with
			// the account uid and name.
			intent.putExtra("newsearchedGateways", newSearchedGateways);
			intent.putExtra("uid", SysApplication.status);
			intent.putExtra("name", userName);
			hostActivity.startActivity(intent);
		}
	};

	/** 编辑按钮点击事件 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row index is read from the clicked view's tag.
			int index = (int) v.getTag();
			if (index >= 0 && index <= addedHosts.size()) {
				editItem = addedHosts.get(index);
				Intent intent = new Intent(hostActivity, EditGatewayAct.class);
				intent.putExtra("editItem", editItem);
				hostActivity.startActivity(intent);
			}
		}
	};

	/** 删除按钮点击事件 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Deleting the gateway, or the group, that is the current saved login is refused while
			// logged in (retryCount 1). selectedGateway is kept for handler case 2 and for
			// connectSelected.
			int index = (int) v.getTag();
			GatewayInfo gateway = addedHosts.get(index);
			selectedGateway = gateway;
			FloorInfo lastLoginInfo = AppPreferences.getLastLoginInfo(hostActivity);
			if ((lastLoginInfo.getDevid().equals(selectedGateway.getDevId()) || (lastLoginInfo.getGroupDevid() 
					!= null && lastLoginInfo.getGroupDevid().equals(selectedGateway.getGroupDevId()))) 
					&& SysApplication.retryCount == 1) {
				ToastUtil.showShortResource(hostActivity, R.string.cannot_del_logged_host);
			} else {
				deleteGateway(gateway);
			}
		}
	};

	/**
	 * Calls modifyGw on a background thread with action 2 and reports to the handler: message 5 if
	 * no reply arrived, otherwise message 2 carrying the JSON.
	 */
	private void deleteGateway(final GatewayInfo gateway) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = WebServiceApi.modifyGw(SysApplication.status,
							gateway.getDevId(), null, -1, 2, gateway);
					if (json == null) {
						handler.sendEmptyMessage(5);
					} else {
						Message message = handler.obtainMessage();
						message.what = 2;
						message.obj = json;
						message.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Receives every login result, not only errors. Status 1 saves the login, clears the cache,
	 * marks the user logged in and schedules autoExitTask after 2 s; status 215 opens the
	 * password-change screen; any other status shows the server message and blocks outside touches
	 * again.
	 */
	private Callbacks.ErrorCallback loginCallback = new Callbacks.ErrorCallback() {
		@Override
		public void onError(String result) {
			try {
				JSONObject json = new JSONObject(result);
				Logger.logError("loginJson=",result);
				int state = json.getInt("status");
				// retryCount is reset before branching, so every result except success leaves the
				// dialog logged out.
				SysApplication.retryCount = 0;
				if (state == 1) {
					SysApplication.cameraVersion = parseVersion(json.getString("version"));
					SysApplication.getInstance().setCurrentUrl(json.getString("version"));
					SysApplication.getInstance().setForeground(false);
					AppPreferences.saveDevid(hostActivity, currentCloudHost.getDevId()); 
					AppPreferences.saveLastLoginInfo(hostActivity, loginConfig);
					AppPreferences.saveLastLoginModel(hostActivity, false);
					AppPreferences.saveUserExit(false, hostActivity);
					CacheSyncManager.getInstance(hostActivity).clearAllCache();
					SysApplication.retryCount = 1;
					setCanceledOnTouchOutside(true);
					// checkUpgradeInfo reports to the same handler; its message 1123 cancels this
					// delayed task and enters the main screen at once, so the 2 s delay is the
					// fallback.
					handler.postDelayed(autoExitTask, 2000);
					SysApplication.getInstance().checkUpgradeInfo(handler);
				} else if (state == 215) { //提示修改登录密码
					dismissLoading();
					Intent intent = new Intent(hostActivity,EditAdminPwdActivity.class);
					intent.putExtra("host", currentCloudHost);
					intent.putExtra("loginMode", 1);
					intent.putExtra("remoteType", currentCloudHost.getRemoteModel());
					hostActivity.startActivity(intent);
				} 
			  else {
				dismissLoading();
				ToastUtil.showLong(hostActivity,json.getString("msg"));
						SysApplication.retryCount = 0;
						setCanceledOnTouchOutside(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	};
	
	/**
	 * Fallback entry into the main screen after a login; it clears isDebug, whereas case 1123 sets
	 * isDebug from the upgrade status.
	 */
	private Runnable autoExitTask = new Runnable() {
		@Override
		public void run() {
			dismissLoading();
			SysApplication.isDebug = false;
			enterMain();
		}
	};

	/**
	 * Turns the cloud list reply into JSON; invalid text is only logged, and no handler message
	 * follows.
	 */
	private ResultCallback localCallback = new ResultCallback() {
		@Override
		public void onResult(String result) {
			try {
				JSONObject json = new JSONObject(result);
				parseGatewayList(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	private GatewayInfo selectedGateway;
	private int selectedSort = 0;
	private CryptoUtils cryptoUtils = CryptoUtils.getInstance();
	/**
	 * Runs on the thread that created the dialog. Cases that return skip the parsing at the
	 * bottom; case 1 and case 10006 break out of the switch and continue into it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = 0;
			// Taken before any parsing, so the comparison after parsing shows whether this message
			// added hosts.
			previousGatewayCount = localGateways.size();
			switch (msg.what) {
			case 1: // 搜索返回的主机列表，在下方解析
				break;
			case 2: // 删除网关结果
				try {
					if (msg != null && msg.obj != null) {
						JSONObject json = new JSONObject(msg.obj.toString());
						int status = json.getInt("status");
						String resultMsg = json.getString("msg");
						ToastUtil.showLong(hostActivity, resultMsg);
						if (status == 1) {
							// After a successful delete, the gateway leaves the bound lists and
							// goes back among the searched ones. The list is redrawn, and
							// connectSelected then contacts the gateway directly over a socket.
							addedDevIds.remove(selectedGateway.getDevId());
							for (int j = 0; j < addedHosts.size(); j++) {
								if (addedHosts.get(j).getDevId().equals(selectedGateway.getDevId())) {
									addedHosts.remove(addedHosts.indexOf(selectedGateway));
								}
							}
							if (!newSearchedGateways.contains(selectedGateway)) {
								newSearchedGateways.add(selectedGateway);
							}
							gatewayAdapter.gateways = addedHosts;
							refreshCloudList();
							connectSelected();
						} else {
							gatewayAdapter.gateways = addedHosts;
							gatewayAdapter.notifyDataSetChanged();
						}
						//清除 所有连接状态
						for (; i < gatewayAdapter.gateways.size(); i++) {
							GatewayInfo item = gatewayAdapter.gateways.get(i);
							item.setHostOnline(false);
							item.setHasSocket(false);
						}
						gatewayAdapter.testConnection(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 5: // 删除网关请求失败
				String failText = hostActivity.getString(R.string.del_host_fail);
				ToastUtil.showLong(hostActivity, failText);
				gatewayAdapter.gateways = addedHosts;
				gatewayAdapter.notifyDataSetChanged();
				return;
			// Reads data.name from the reply, then checks the login record on a background thread:
			// status 1 saves it and enters the main screen, a null reply posts 10012, and any
			// other status posts 10013.
			case 211: // 获取到主机名后写入登录记录
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					obj = obj.getJSONObject("data");
					addedHostName = obj.getString("name");
					if (addedHostName != null) {
						new Thread() {
							@Override
							public void run() {
								try { 
									JSONObject json = WebServiceApi.gwCheck
											(SysApplication.status, currentCloudHost.getDevId(), 
													AppPreferences.getUsername(hostActivity),
													addedHostName);
									if (json == null) {
										handler.sendEmptyMessage(10012);
									} else if (json.getInt("status") == 1) {
										Logger.logInfo("登录记录:", "保存成功");
										AppPreferences.saveDevid(hostActivity, currentCloudHost.getDevId());
										AppPreferences.saveLastLoginModel(hostActivity, false);
										SysApplication.retryCount = 1;
										enterMain();
									} else {
										handler.sendEmptyMessage(10013);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 1102:
				ToastUtil.showLong(hostActivity, "网络不给力，请刷新重试!");
				return;
			case 1103: // 云端返回的其他错误
				if (msg.obj != null) {
					ToastUtil.showLong(hostActivity, msg.obj.toString());
				}
				return;
			// The bound gateways are shown first and the LAN search starts afterwards, so the
			// new-gateway count compares against a filled addedHosts.
			case 1104: // 已加载账户下的网关，继续搜索本地网关
				showAddedGateways();
				refreshGateways();
				return;
			// Status 3 shows its message but still runs the LAN search.
			case 1105:
				String errorStr = (String) msg.obj;
				ToastUtil.showLong(hostActivity, errorStr);
				refreshGateways();
				return;
			case 1106: // 云端登录操作
				cloudLogin();
				return;
			case 1123: // 登录成功
				dismissLoading();
				try {
					// Cancels the 2 s fallback so that enterMain runs only once for this login.
					removeCallbacks(autoExitTask);// 取消延时进入主界面
					JSONObject json = new JSONObject(msg.obj.toString());
					SysApplication.isDebug = (json.getInt("status") == 1) ? true : false;
					enterMain();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 10006:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String resultMsg = obj.getString("msg");
					ToastUtil.showLong(hostActivity, resultMsg);
				} catch (Exception e) {
				}
				break;
			case 10012:
				ToastUtil.showShortResource(hostActivity, R.string.login_log_write_fail);
				return;
			case 10013: //记录冲突
				ToastUtil.showShortResource(hostActivity, R.string.host_conflict_to_user);
				return;
			default:
				return;
			}
			// 解析搜索返回的本地主机列表
			if (msg.obj != null) {
				try {
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					if (jsonArray != null && jsonArray.length() > 0) {
						Logger.logInfo("localHosts:", jsonArray.toString());
						for (; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i).getJSONArray("data").getJSONObject(0);
							GatewayInfo gateway = new GatewayInfo();
							String ipStr = obj.getString("ip");
							gateway.setGatewayName(obj.getString("name"));
							gateway.setGatewayIp(ipStr);
							gateway.setGatewayPort(obj.getInt("port"));
							if (!obj.isNull("homeId")) { //部分主机没有此项数据
								gateway.setHomeId(obj.getString("homeId"));
							}
							if (!obj.isNull("devId")) {
								gateway.setDevId(obj.getString("devId"));
							} else {
								gateway.setDevId("");
							}
							if (!obj.isNull("gid")) {
								gateway.setGroupId(obj.getInt("gid"));
							}
							if (!obj.isNull("groupName")) {
								gateway.setGroupName(obj.getString("groupName"));	
							}
							if (!obj.isNull("hostModel")) {
								gateway.setHostModel(obj.getString("hostModel"));
							}
							if (!obj.isNull("version")) {
								gateway.setHostVersion(obj.getString("version"));
							}
							if (!obj.isNull("p")) {
								gateway.setOnLinePerson(obj.getInt("p"));
							}
							if (!obj.isNull("groupDevId") && !obj.getString("groupDevId").equals("")) {
								gateway.setGroupDevId(obj.getString("groupDevId"));
							}
							// The first reply from an IP wins; later replies from the same IP are
							// ignored.
							if (!seenIps.contains(ipStr)) { //把列表中没有的ip和对应的主机添加到列表
								seenIps.add(obj.getString("ip"));
								localGateways.add(gateway);
							}
						}
						groupGateways(localGateways); //合并主机
						Logger.logInfo("gateways.size", localGateways.size()
								+ "/hadAdds:" + addedHosts.size()
								+ "/newSearched:" + newSearchedGateways.size());
						// The interface changes only when this message added hosts: cloud mode
						// refreshes the new-gateway notice, local mode rebuilds the grid.
						if (previousGatewayCount != localGateways.size()) {//有新主机
							newHostNotice.setVisibility(View.GONE);
							if (loginMode == 2
									&& newSearchedGateways.size() > 0) {
								newHostNotice.setVisibility(View.VISIBLE);
								String text = String.format(
										"%s%d%s",
										hostActivity.getResources().getString(
												R.string.new_detect),
										newSearchedGateways.size(),
										hostActivity.getResources().getString(
												R.string.server));
								newHostNotice.setText(text);
							} else if (loginMode == 1) {
								showLocalGateways();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Waits 500 ms, closes the socket and waits for the listener thread to finish, except when the
	 * listener itself is the caller, which would otherwise wait for itself. Setting socket to null
	 * also ends the listener's loop.
	 */
	private void closeSocket() {
		if (socket != null) {
			try {
				Thread.sleep(500);
				socket.close();
				socket = null;
				// 监听线程自身调用时不能等待自己结束
				if (listenThread != Thread.currentThread()) {
					listenThread.join();
				}
				socketReader = null;
				socketWriter = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a socket to the gateway chosen for deletion on a background thread and starts
	 * SocketListener. Remote model 2 sends clientlink with the device id first; other models send
	 * delSolaUser for this user directly.
	 */
	private void connectSelected() {
		selectedSort = selectedGateway.getRemoteModel();
		new Thread() {
			public void run() {
				try {
					Logger.logInfo("连接主机:","ip:" + selectedGateway.getGatewayIp() + "/port:"+ selectedGateway.getGatewayPort());
					InetSocketAddress serverAddress = new InetSocketAddress(AppPreferences.resolveHost(selectedGateway.getGatewayIp()),selectedGateway.getGatewayPort());
					socket = new Socket();
					socket.connect(serverAddress);
					socketWriter = new PrintWriter(socket.getOutputStream());
					socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					listenThread = new Thread(new SocketListener());
					listenThread.start();
					try {
						if (selectedSort == 2) {
							sendCommand("clientlink?id="+ selectedGateway.getDevId());
						} else {
							sendCommand("delSolaUser?SolaId="+ userName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If connecting fails, the half-made socket is closed after a short wait and
					// set to null.
					try {
						Thread.sleep(500);
						socket.close();
						socket = null;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Reads lines until end of stream or until the socket is set to null. Each line is decrypted
	 * into JSON: a reply without funcid and with status 1 triggers delSolaUser, and every other
	 * reply closes the socket.
	 */
	class SocketListener implements Runnable {
		@Override
		public void run() {
			int tag = 0;
			while (tag > -1 && socket != null) {
				Logger.logInfo("listenThread", "while");
				try {
					String infoOfDeleteSola = socketReader.readLine();
					if (infoOfDeleteSola == null) {
						tag = -1;
						continue;
					}
					if (infoOfDeleteSola != null) {
						String retOfAdd = new String(infoOfDeleteSola.getBytes(),"utf-8");
						retOfAdd = cryptoUtils.decrypt(retOfAdd);
						Logger.logInfo("删除网关:",retOfAdd);
						JSONObject jsonResult;
						try {
							jsonResult = new JSONObject(retOfAdd);
							int status = jsonResult.getInt("status");
							Logger.logInfo("addUser",retOfAdd.toString());
							boolean funcid = jsonResult.isNull("funcid");
							if (funcid == true) {
								if (status == 1) {
									sendCommand("delSolaUser?SolaId="+ userName);
								} else {
									closeSocket();
								}
							} else {
								closeSocket();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Trims the command, strips CRLF, appends the next funcid with "?" or "&", encrypts the result
	 * and ends it with CRLF. For example, "clientlink?id=X" with requestId reaching 3 becomes
	 * "clientlink?id=X&funcid=3" before encryption.
	 */
	public synchronized boolean sendCommand(String cmd) {
		cmd = cmd.trim();
		requestId++;
		if (cmd.contains("\r\n")) {
			cmd = cmd.replace("\r\n", "");
		}
		if (cmd.contains("?")) {
			cmd += "&funcid=" + requestId;
		} else {
			cmd += "?funcid=" + requestId;
		}
		Logger.logInfo("已发送数据", cmd);
		cmd = cryptoUtils.encrypt(cmd);
		cmd = cmd + "\r\n";
		return writeLine(cmd);
	}

	/**
	 * The write runs on its own thread while this method sleeps 200 ms and then returns true. The
	 * result only means the wait was not interrupted; a null writer writes nothing and still
	 * returns true.
	 */
	private synchronized boolean writeLine(final String line) {
		boolean success = false;
		try {
			new Thread() {
				@Override
				public void run() {
					if (socketWriter != null) {
						try {
							socketWriter.print(line);
							socketWriter.flush();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			Thread.sleep(200);
			success = true;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Reloads the cloud gateway list whenever another screen broadcasts that a gateway was added.
	 */
	class AddHostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCloudGateways();
		}
	}
	
}
