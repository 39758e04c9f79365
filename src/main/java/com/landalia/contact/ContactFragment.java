/*
 * Shows the user's cameras in a pull-to-refresh list and handles the add menu, per-camera popup
 * menus and device-password checks. onCreateView builds the views, registers the broadcast
 * receiver and asks the host client either for a region/login reply (answered as message 1005) or
 * straight for the camera list (message 1001). Replies arrive in mainHandler. The 1005 reply
 * chooses credentials and leads to LoginTask or connectP2p; the 1001 reply feeds updateCameraList,
 * which rebuilds the shared contacts list and starts SnapshotThreads for preview images.
 * Broadcasts, popup menus and timers all read and write fragment fields such as contacts,
 * cameraArray, selectedContact and the static flags canConnectExternal and addMenuClosed.
 */
package com.landalia.contact;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.camera.R;
import com.landalia.CallActivity;
import com.landalia.P2PCallback;
import com.landalia.P2PListener;
import com.landalia.PlayBackListActivity;
import com.landalia.activity.AddContactActivity;
import com.landalia.activity.CameraOptionsDialog;
import com.landalia.activity.LocalDeviceListActivity;
import com.landalia.activity.MainActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.activity.ModifyContactActivity;
import com.landalia.activity.RadarAddFirstActivity;
import com.landalia.adapter.ContactAdapter;
import com.landalia.entity.Account;
import com.landalia.global.AccountManager;
import com.landalia.global.ContactManager;
import com.landalia.global.GlobalState;
import com.landalia.global.MyApp;
import com.landalia.model.AppManager;
import com.landalia.model.CameraSnapshot;
import com.landalia.model.Contact;
import com.landalia.model.ContactDao;
import com.landalia.state.ActivityStateManager;
import com.landalia.utils.AppLogger;
import com.landalia.utils.CommonUtils;
import com.landalia.utils.ContactDbHelper;
import com.landalia.utils.ToastUtils;
import com.landalia.widget.LoadingDialog;
import com.lib.menu.PopupMenu;
import com.lib.menu.PopupMenuItem;
import com.lib.menu.QuickActionMenu;
import com.lib.pullToRefresh.PullToRefreshBase;
import com.lib.pullToRefresh.PullToRefreshListView;
import com.p2p.core.P2PManager;
import com.p2p.core.network.AccountInfo;
import com.p2p.core.network.P2PClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick can handle the add button and the four
 * add-menu options.
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener {

	/** 是否可以连接外网 */
	public static boolean canConnectExternal = true;

	/**
	 * The spinner shown while a device password check is pending. The ACK_RET_CHECK_PASSWORD
	 * branch dismisses it and sets it to null; connectTimeoutTask dismisses it when the last check
	 * times out.
	 */
	LoadingDialog waitDialog;
	/**
	 * Set to true when the user cancels waitDialog, and set back to false each time a new check
	 * starts. While it is true, password results are ignored.
	 */
	boolean passwordCheckCancelled;
	private ListView listView;
	private LinearLayout netStatusBar;// 网络异常提示栏
	private RelativeLayout localDeviceBar;// 局域网发现设备提示栏
	private TextView localDeviceCount;
	RelativeLayout noDeviceLayout;
	/**
	 * The last array that updateCameraList received. The long-click dialog searches it for ID,
	 * devId and authority, so it stays null until the first camera list has been handled.
	 */
	private JSONArray cameraArray;
	private Context context;
	/**
	 * The 1008-type camera whose control request is pending. mainHandler case 1002 opens it once
	 * the host allows control.
	 */
	private Contact pendingControlContact;// 申请控制的旧版摄像头
	/**
	 * The contact whose password check is in flight. The receiver uses it to open
	 * MainControlActivity on success and to resend the check on a network error.
	 */
	private Contact selectedContact;
	/**
	 * The same list object is handed to ContactAdapter in initViews, so it is cleared and refilled
	 * in place rather than replaced. Background threads in loadCameraImages and onResume also read
	 * it.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Static, so it is shared by all instances. It is true while the add menu is hidden, and touch
	 * handlers check it before calling hideAddMenu.
	 */
	public static boolean addMenuClosed = true;// 左上角添加按钮菜单收起标志
	private TextView homeButton;// 首页按钮
	private RelativeLayout addButtonLayout;// 左上角添加按钮
	private LinearLayout addMenuLayout;// 左上角添加菜单布局
	private RelativeLayout contactLayout;// 摄像头列表布局
	private RelativeLayout radarAddLayout;// 雷达添加选项
	private RelativeLayout manuallyAddLayout;// 手动添加选项
	private RelativeLayout manuallyAddOldLayout;// 手动添加旧版选项
	private RelativeLayout safeApplyLayout;// 防护申请选项
	Animation showAnimation;// 显示左上角添加按钮菜单的动画效果
	Animation hideAnimation;// 隐藏左上角添加按钮菜单的动画效果
	private PopupMenu popupMenu;
	private PullToRefreshListView pullRefreshList;
	private ContactAdapter contactAdapter;
	/**
	 * Set by onResume and cleared by onPause. Password-check results are only acted on while it is
	 * true.
	 */
	boolean isResumed;
	/**
	 * Gates loadCameraImages. It is set after a list update or by restartImageLoading, and cleared
	 * in onStop.
	 */
	private boolean dataLoaded = false;
	/**
	 * Set once the contact receiver is registered, so that onDestroy unregisters it only when
	 * registration happened.
	 */
	private boolean contactReceiverRegistered = false;
	/**
	 * Set once the doorbell receiver is registered in onResume; onPause checks it before
	 * unregistering.
	 */
	private boolean doorbellReceiverRegistered = false;
	BroadcastReceiver contactReceiver;
	BroadcastReceiver doorbellReceiver;

	/** 好友状态是否已返回 */
	volatile boolean friendsStateReceived = false;
	/**
	 * Lets connectP2p run the local-device search and state refresh only on its first call.
	 */
	boolean firstLoad = true;
	boolean flag = false;
	private String loginUser, loginPassword;// 登录帐号密码
	private ProgressDialog loadingDialog;// 登录对话框
	/**
	 * Main-thread handler that carries the delayed connectTimeoutTask posts.
	 */
	Handler handler = new Handler();

	/** 已超时的次数 */
	int connectTimeoutCount = 0;
	/** 已发起密码验证的次数 */
	int pendingConnectCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts every fragment instance with an empty list before onCreateView hands the list to
		// the adapter.
		this.contacts = new ArrayList<Contact>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.debug("摄像头列表", "onCreateView:" + MyApp.hostClient.getCameraVersion());
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		// All later context use, including receiver registration and dialogs, goes through
		// MainActivity.instance rather than this fragment's attached activity.
		this.context = MainActivity.instance;
		initViews(view);
		// 创建操作类
		final ContactManager contactManager = new ContactManager();
		// 接收摄像头信息的回调
		contactManager.setOnCameraStateListener(onCameraStateListener);
		// 注册接收器
		registerContactReceiver();
		// This loading dialog is dismissed either by loginRunnable or by the 1005 reply in
		// mainHandler.
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.show();
		// 识别帐号所属区域
		if (MyApp.hostClient.isCameraV2Supported()) {
			// Versions above 320 go through scheduleRequest with loginRunnable. The 1005 reply
			// later removes loginRunnable from mainHandler, so the runnable only acts if it runs
			// before that reply. A version of exactly 320 takes the direct path.
			if (MyApp.hostClient.getCameraVersion() > 320) {
				MyApp.hostClient.scheduleRequest(mainHandler, loginRunnable);
			} else {
				// Skips credential handling and asks for the camera list, whose reply arrives as
				// message 1001.
				MyApp.hostClient.requestCameraList(mainHandler);
			}
		}
		return view;
	}

	/** 帐号在认证服务器的登录线程 */
	private void loginAccount() {
		// Expects at least two entries, user then password. Both are kept in fields so that
		// LoginTask.onPostExecute can store them after a successful login.
		String[] arr = MyApp.hostClient.getAccountCredentials();
		loginUser = arr[0];
		loginPassword = arr[1];
		new LoginTask(loginUser, loginPassword).execute();// 向中心服务器登录
	}

	/** 区域识别超时后使用默认帐号 */
	private Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// 不允许连接外网
			canConnectExternal = false;
			MyApp.hostClient.setAccountCredentials("camera@mail.example", "PASSWORD_PLACEHOLDER");
			// Push notifications follow the external-access flag, so they are turned off on this
			// path.
			MyApp.hostClient.setNotificationEnabled(canConnectExternal);
			connectP2p();
		}
	};

	/**
	 * Raw AsyncTask. doInBackground waits one second, then performs the blocking login;
	 * onPostExecute parses the JSON result on the main thread and branches on its error code.
	 */
	class LoginTask extends AsyncTask {
		String account, password;

		public LoginTask(String account, String password) {
			this.account = account;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... params) {
			CommonUtils.sleep(1000L);
			AppLogger.debug("登录..user/pwd:", account + "/***");
			// The returned value is cast to JSONObject in onPostExecute, so login must return a
			// JSONObject.
			return P2PClient.getInstance(context).login(account, password);
		}

		@Override
		protected void onPostExecute(Object o) {
			AppLogger.debug("登录结果：", o.toString());
			// 再封装成实体类
			AccountInfo accountInfo = P2PClient.parseLoginResult((JSONObject) o);
			AppLogger.debug("成功结果,主线程接收到封装到Account的数据:", accountInfo.toString());
			// errorCode is a string parsed into an int. For example, "0" takes the success case
			// and "23" broadcasts a session error.
			switch (Integer.parseInt(accountInfo.errorCode)) {
				case 0: {
					// Saves the fragment's loginUser and loginPassword fields, which loginAccount
					// filled before starting this task.
					AppManager.getInstance().putString(context, "gwell", "recentName_email", loginUser);
					AppManager.getInstance().putString(context, "gwell", "recentPass_email", loginPassword);
					AppManager.getInstance().setRecentLoginType(context, 1);
					// Round-tripping through Long normalises the numbers. For example, a sessionId
					// of "007" is stored as "7", and a non-numeric value throws
					// NumberFormatException. onLine holds the session id and checkTime holds the
					// user id.
					String onLine = String.valueOf(Long.parseLong(accountInfo.sessionId));
					String checkTime = String.valueOf(Long.parseLong(accountInfo.userId));
					// 原有的数据库缓存
					Account activeAccount = AccountManager.getInstance().getActiveAccount(context);
					if (activeAccount == null) {
						activeAccount = new Account();
					}
					activeAccount.accountId = accountInfo.accountId;
					activeAccount.email = accountInfo.email;
					activeAccount.phone = accountInfo.phone;
					activeAccount.sessionId = onLine;
					activeAccount.userId = checkTime;
					activeAccount.countryCode = accountInfo.countryCode;
					AccountManager.getInstance().setActiveAccount(context, activeAccount);
					// 全局的Account
					GlobalState.accountId = AccountManager.getInstance().getActiveAccount(context).accountId;

					AppLogger.debug("登录成功...缓存登录信息:", "setActiveAccount:" + activeAccount.toString());
					// Only a successful login goes on to P2P setup and the camera-list request;
					// every other code just shows a message or retries.
					connectP2p();
				}
				break;
				case 2: {
					ToastUtils.show(context, R.string.account_no_exist);
				}
				break;
				case 3: {
					ToastUtils.show(context, R.string.password_error);
				}
				break;
				case 23: {
					// 会话失效，发送广播
					Intent intent = new Intent();
					// Other components listening for this action handle the expired session.
					intent.setAction("com.zben.ieye.SESSION_ID_ERROR");
					MyApp.app.sendBroadcast(intent);
				}
				break;
				case 998: {
					// Each 998 reply starts one more task with the same credentials after the
					// one-second delay, so retries keep going as long as the server answers 998.
					LoginTask loginTask = new LoginTask(account, password);
					loginTask.execute();
				}
				break;
				default: {
					ToastUtils.show(context, R.string.loginfail);
				}
				break;
			}
		}
	}

	/** 建立P2P连接并获取摄像头列表 */
	private void connectP2p() {
		// P2P setup and the main service only start when external access is allowed. The
		// camera-list request below is sent in both cases.
		if (canConnectExternal) {
			AppLogger.debug("initData...", "p2pConnect");
			P2PManager.getInstance().init(getActivity(), new P2PListener(), new P2PCallback());
			startMainService();
		}
		MyApp.hostClient.requestCameraList(mainHandler);
		if (firstLoad) {
			// Flips firstLoad to false, so the local search and state refresh below run once per
			// fragment instance.
			firstLoad = !firstLoad;
			ContactManager contactManager = ContactManager.getInstance();
			// 搜索局域网设备
			contactManager.searchLocalDevices();
			// 刷新设备连接状态
			contactManager.refreshDeviceStates();
		}
	}

	private void startMainService() {
		Intent intent = new Intent();
		intent.setAction("com.zben.ieye.service.MAINSERVICE");
		// Setting the package makes this intent resolve only within the app's own package.
		intent.setPackage(MyApp.app.getPackageName());
		MyApp.app.startService(intent);
		AppLogger.debug("建立P2P连接=", "connect");
	}

	public void initViews(View view) {
		homeButton = (TextView) view.findViewById(R.id.tohome);
		// The home button finishes the hosting activity instead of navigating inside it.
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		addButtonLayout = (RelativeLayout) view.findViewById(R.id.button_add);
		netStatusBar = (LinearLayout) view.findViewById(R.id.net_status_bar_top);
		localDeviceBar = (RelativeLayout) view.findViewById(R.id.local_device_bar_top);
		localDeviceCount = (TextView) view.findViewById(R.id.text_local_device_count);
		pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		addMenuLayout = (LinearLayout) view.findViewById(R.id.layout_add);
		contactLayout = (RelativeLayout) view.findViewById(R.id.layout_contact);
		radarAddLayout = (RelativeLayout) view.findViewById(R.id.radar_add);
		manuallyAddLayout = (RelativeLayout) view.findViewById(R.id.manually_add);
		noDeviceLayout = (RelativeLayout) view.findViewById(R.id.layout_no_device);
		manuallyAddOldLayout = (RelativeLayout) view.findViewById(R.id.manually_add_old);
		safeApplyLayout = (RelativeLayout) view.findViewById(R.id.safe_apply);
		LinearLayout hideLayout = (LinearLayout) view.findViewById(R.id.layout_is_hide);

		radarAddLayout.setOnClickListener(this);
		manuallyAddLayout.setOnClickListener(this);
		manuallyAddOldLayout.setOnClickListener(this);
		safeApplyLayout.setOnClickListener(this);

		// Stored here because updateCameraList relies on it later to decide whether P2P devices
		// are synced and merged into the list.
		hasRemoteAccess = MyApp.hostClient.isCameraV2Supported();
		if (!hasRemoteAccess) {
			// 手动添加雷达添加以及地区识别只有远程登录才会有
			radarAddLayout.setVisibility(View.GONE);
			manuallyAddLayout.setVisibility(View.GONE);
			hideLayout.setVisibility(View.GONE);
		}

		// 旧版本主机不显示防护申请
		if (MyApp.hostClient.getCameraVersion() < 400) {
			safeApplyLayout.setVisibility(View.GONE);
		}
		pullRefreshList.setShowIndicator(false);
		listView = pullRefreshList.getRefreshableView();
		// The adapter gets the shared contacts list, so in-place changes only need
		// notifyDataSetChanged.
		contactAdapter = new ContactAdapter(context, this, contacts);
		listView.setAdapter(contactAdapter);

		addButtonLayout.setOnClickListener(this);
		// The user_icon tag carries the Contact for the row. Only 1008-type entries, which
		// updateCameraList builds from host JSON, react. They request control of their channel,
		// and the reply arrives as message 1002.
		contactAdapter.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Contact contactModel = (Contact) v.findViewById(R.id.user_icon).getTag();
				AppLogger.debug("OldCameraClick=", contactModel.toString());
				if (contactModel.contactType == 1008) {
					pendingControlContact = contactModel;
					if (MyApp.hostClient.isVersionAbove236()) {
						MyApp.hostClient.applyCameraControl(mainHandler, ((CameraSnapshot) contactModel).getChannel());
					} else {
						AppLogger.debug("OldCamera2=", contactModel.toString());
					}
				}
			}
		});

		// Opens CameraOptionsDialog filled from cameraArray. It logs cameraArray, so the list must
		// have loaded at least once before a long-press.
		contactAdapter.setOnItemLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Contact contactModel = (Contact) v.findViewById(R.id.user_icon).getTag();
				AppLogger.debug("contactModel", contactModel.toString());
				AppLogger.debug("arrCamra", cameraArray.toString());
				// Entries that are not 1008, meaning those merged in from ContactManager, are
				// looked up in cameraArray by matching their contactId against each record's
				// Account.
				boolean isSharedDevice = (contactModel.contactType != 1008);
				CameraOptionsDialog dialog = CameraOptionsDialog.create(context);
				dialog.setContactId(Integer.valueOf(contactModel.contactId));
				// 设置点击确定后处理业务回调对象
				dialog.setOnOperateListener(new CameraOptionsDialog.OnOperateListener() {
					@Override
					public void onOperate() {
						// 刷新摄像头列表
						MyApp.hostClient.requestCameraList(mainHandler);
					}
				});
				if (isSharedDevice) {
					JSONObject jsonObject;
					String newDevId = "";
					int cameraId = 0;
					// If no record matches, or a key is missing, the exception is caught and
					// cameraId stays 0 with an empty devId.
					try {
						jsonObject = findCameraByAccount(cameraArray, contactModel.contactId);
						AppLogger.debug("cameraJson=", "" + jsonObject.toString());
						cameraId = jsonObject.getInt("ID");
						if (!jsonObject.isNull("devId")) {
							newDevId = jsonObject.getString("devId");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.setContact(contactModel);
					dialog.setName("" + contactModel.contactName);
					dialog.setCameraId(cameraId);
					// Returns the authority of the record with the found ID, or 0 when none
					// matches.
					dialog.setAuthority(getAuthorityById(cameraArray, cameraId));
					dialog.setPassword(contactModel.contactPassword);
					dialog.setCameraType(2);
					dialog.setDevId(newDevId);
				} else {// 老版摄像头
					JSONObject json = null;
					int cameraId = 0;
					String newDevId = "";
					try {
						// 1008 entries carry their full host record as a JSON string in extObj,
						// set by updateCameraList, so ID and devId are read from it directly.
						json = new JSONObject(contactModel.extObj);
						cameraId = json.getInt("ID");
						if (!json.isNull("devId")) {
							newDevId = json.getString("devId");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.setCameraType(1);
					dialog.setCameraArray(cameraArray);
					dialog.setCameraId(cameraId);
					dialog.setAuthority(getAuthorityById(cameraArray, cameraId));
					dialog.setDevId(newDevId);
				}
				dialog.show();
				return true;
			}
		});

		addButtonLayout.setOnClickListener(this);
		// Any touch on the list area closes an open add menu. Returning false lets the touch still
		// reach the list.
		contactLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!addMenuClosed) {
					hideAddMenu();
				}
				return false;
			}
		});
		localDeviceBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local-device registration needs external access. Without it, only a message is
				// shown.
				if (canConnectExternal) {
					Intent local = new Intent(context, LocalDeviceListActivity.class);
					context.startActivity(local);
				} else {
					ToastUtils.showLong(context, "当前网络不可连接外网,无法注册摄像头!");
				}
			}
		});

		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新列表数据
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new RefreshTask().execute();
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!addMenuClosed) {
					hideAddMenu();
				}
				return false;
			}
		});

		// Sets the local-device bar from whatever ContactManager already found. The receiver
		// updates it later when a search ends.
		List localDevice = ContactManager.getInstance().getLocalDevices();
		if (localDevice.size() > 0) {
			localDeviceBar.setVisibility(View.VISIBLE);
			localDeviceCount.setText(localDevice.size() + "");
		} else {
			localDeviceBar.setVisibility(View.GONE);
		}

		// The database copy only decides whether the empty-state layout or the list is shown
		// first; the list itself is filled by updateCameraList.
		List userList = new ArrayList<Contact>();
		if (GlobalState.accountId != null) {
			userList = ContactDao.findContacts(context, GlobalState.accountId);// 从数据库读取数据
		}
		AppLogger.debug("ContactFrg..initComponent", "数据库缓存已添加是摄像头数量=" + userList.size());

		if (userList.size() > 0) {
			noDeviceLayout.setVisibility(View.GONE);
			pullRefreshList.setVisibility(View.VISIBLE);
		} else {
			noDeviceLayout.setVisibility(View.VISIBLE);
			pullRefreshList.setVisibility(View.GONE);
		}

		// Both animations must be loaded before the first showAddMenu or hideAddMenu call.
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_amplify);
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_narrow);
	}

	/**
	 * 根据帐号查找匹配的摄像头记录
	 */
	private JSONObject findCameraByAccount(JSONArray arr, String account) {
		JSONObject json = null;

		try {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject object = arr.optJSONObject(i);
				String key = object.getString("Account");

				if (key.equals(account)) {
					json = object;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Linear scan with the same last-match-wins rule. It returns 0 when no ID matches, and a
	 * record missing ID or authority ends the scan early.
	 */
	private int getAuthorityById(JSONArray arr, int id) {
		int auth = 0;

		try {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject object = (JSONObject) arr.opt(i);

				if (object.getInt("ID") == id) {
					auth = object.getInt("authority");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return auth;
	}

	/**
	 * Creates the receiver only once, but adds a fresh filter and registers it on every call.
	 * onDestroy is the only place it is unregistered.
	 */
	public void registerContactReceiver() {
		if (contactReceiver == null) {
			contactReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					AppLogger.debug("contactFrg.onReceive:", intent.getAction());
					// Re-polls device states, redraws rows and updates the local-device count bar.
					if (intent.getAction().equals("com.zben.ieye.refresh.contants")) {
						// 更新好友列表
						ContactManager.getInstance().refreshDeviceStates();
						contactAdapter.notifyDataSetChanged();
						List localDevice = ContactManager.getInstance().getLocalDevices();
						if (localDevice.size() > 0) {
							localDeviceBar.setVisibility(View.VISIBLE);
							localDeviceCount.setText(localDevice.size() + "");
						} else {
							localDeviceBar.setVisibility(View.GONE);
						}
					} else if (intent.getAction().equals("com.zben.ieye.CHANGE_ORI_RESTART")) {
						// Waits one second on a Timer thread, then opens CallActivity as an
						// outgoing call, using the extras copied from the broadcast.
						Timer timer = new Timer();
						TimerTask mTimerTask = new TimerTask() {
							@Override
							public void run() {
								Intent callIntent = new Intent();
								callIntent.setClass(ContactFragment.this.context, CallActivity.class);
								callIntent.putExtra("callId", intent.getStringExtra("callId"));
								callIntent.putExtra("contactName", intent.getStringExtra("contactName"));
								callIntent.putExtra("password", intent.getStringExtra("password"));
								callIntent.putExtra("isOutCall", true);
								callIntent.putExtra("type", intent.getIntExtra("type", 0));
								callIntent.putExtra("contactType", intent.getIntExtra("contactType", 0));
								ContactFragment.this.context.startActivity(callIntent);
							}
						};
						timer.schedule(mTimerTask, 1000);
					} else if (intent.getAction().equals("com.zben.ieye.GET_FRIENDS_STATE")) {
						// The loop only logs each contact's online state. The rows read the states
						// themselves when redrawn.
						List<Contact> flis = ContactManager.getInstance().getContacts();
						for (int i = 0; i < flis.size(); i++) {
							Contact f = flis.get(i);
							AppLogger.debug("摄像头列表更新在线状态------", "camId=" + f.contactId + "/onLineState=" + f.onLineState);
						}

						contactAdapter.notifyDataSetChanged();
						// Releases the wait loop in RefreshTask.doInBackground.
						friendsStateReceived = true;
					} else if (intent.getAction().equals("com.zben.ieye.LOCAL_DEVICE_SEARCH_END")) {
						List localDevice = ContactManager.getInstance().getLocalDevices();
						if (localDevice.size() > 0) {
							localDeviceBar.setVisibility(View.VISIBLE);
							localDeviceCount.setText(localDevice.size() + "");
						} else {
							localDeviceBar.setVisibility(View.GONE);
						}
						AppLogger.info("my", "localDevice.size=" + localDevice.size());
					} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						// A missing active network counts as offline: the toast is shown and the
						// status bar stays visible.
						ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();

						if (mNetworkInfo != null) {
							if (!mNetworkInfo.isConnected()) {
								ToastUtils.show(context, getString(R.string.network_error) + " " + mNetworkInfo.getTypeName());
								netStatusBar.setVisibility(View.VISIBLE);
							} else {
								netStatusBar.setVisibility(View.GONE);
							}
						} else {
							ToastUtils.show(context, R.string.network_error);
							netStatusBar.setVisibility(View.VISIBLE);
						}
					} else if (intent.getAction().equals("com.zben.ieye.ACK_RET_CHECK_PASSWORD")) {
						// Results arrive for every check, but they are handled only while the
						// fragment is resumed and the user has not cancelled the wait dialog.
						if (isResumed)  {
							int status = intent.getIntExtra("result", -1);
							if (!passwordCheckCancelled) {
								// Status 9997 means the password is correct; the selected contact
								// then opens in MainControlActivity with type 2.
								if (status == 9997) {
									// 密码正确
									if (waitDialog != null && waitDialog.isShowing()) {
										waitDialog.dismiss();
										waitDialog = null;
									}
									Intent controlIntent = new Intent();
									controlIntent.setClass(context, MainControlActivity.class);
									controlIntent.putExtra("contact", selectedContact);
									controlIntent.putExtra("type", 2);
									context.startActivity(controlIntent);
								} else if (status == 9999) {
									// 密码错误
									if (waitDialog != null && waitDialog.isShowing()) {
										waitDialog.dismiss();
										waitDialog = null;
									}
									ToastUtils.show(context, R.string.password_error);
								} else if (status == 9998) {
									// 网络错误，重新验证密码
									P2PManager.getInstance().checkPassword(selectedContact.contactId, selectedContact.contactPassword);
								} else if (status == 9996) {
									// 权限不足，取消等待窗口
									if (waitDialog != null && waitDialog.isShowing()) {
										waitDialog.dismiss();
										waitDialog = null;
									}
									ToastUtils.show(context, R.string.insufficient_permissions);
								}
							}
						}
					} else if (intent.getAction().equals("com.zben.ieye.RET_GET_REMOTE_DEFENCE")) {
						// 布撤防广播
						int status = intent.getIntExtra("state", -1);
						String contactId = intent.getStringExtra("contactId");
						Contact contact = ContactManager.findContact(contactId);
						if (status == 4) {
							if (null != contact && contact.clickedDefenceState) {
								ToastUtils.show(context, R.string.net_error);
							}
						} else if (status == 3) {
							if (null != contact && contact.clickedDefenceState) {
								ToastUtils.show(context, R.string.password_error);
							}
						}
						if (null != contact && contact.clickedDefenceState) {
							ContactManager.getInstance().setDefenceChanging(contactId, false);
						}
						contactAdapter.notifyDataSetChanged();
					} else if (intent.getAction().equals("com.zben.ieye.SETTING_WIFI_SUCCESS")) {
						// After Wi-Fi setup succeeds, both device states and the local device list
						// are refreshed.
						ContactManager contactManager = ContactManager.getInstance();
						// 刷新设备连接状态
						contactManager.refreshDeviceStates();
						// 搜索局域网设备
						contactManager.searchLocalDevices();
					} else if (intent.getAction().equals("com.zben.ieye.DIAPPEAR_ADD")) {
						// Other screens send this broadcast to close the add menu.
						if (!addMenuClosed) {
							hideAddMenu();
						}
					} else if (intent.getAction().equals("com.zben.ieye.ADD_CONTACT_SUCCESS")) {
						Bundle bundle = intent.getExtras();
						Contact contact = (Contact) bundle.getSerializable("contact");
						AppLogger.debug("ContactFrg.addcontact_sus:", contact.toString());

						// contactId and contactPassword must both be numeric strings. For example,
						// "1234567" becomes 1234567, while a non-numeric value throws
						// NumberFormatException. The reply arrives as message 1000.
						MyApp.hostClient.addCameraV2(mainHandler, contact.contactName, Integer.valueOf(contact.contactId).intValue(), Integer.valueOf(contact.contactPassword).intValue(),
								typeToModel(contact.contactType));
						List localDevice = ContactManager.getInstance().getLocalDevices();
						if (localDevice.size() > 0) {
							localDeviceBar.setVisibility(View.VISIBLE);
							localDeviceCount.setText(localDevice.size() + "");
						} else {
							localDeviceBar.setVisibility(View.GONE);
						}
						// A successful add always shows the list, even before the host's reply
						// arrives.
						noDeviceLayout.setVisibility(View.GONE);
						pullRefreshList.setVisibility(View.VISIBLE);
					} else if (intent.getAction().equals("com.zben.ieye.DELETE_DEVICE_ALL")) {
						noDeviceLayout.setVisibility(View.VISIBLE);
						pullRefreshList.setVisibility(View.GONE);
					} else if (intent.getAction().equals("com.dallatro.cache.refresh")) {
						// Only a refreshModule extra equal to "CamerList", spelled exactly so,
						// triggers a new camera-list request.
						if ("CamerList".equals(intent.getStringExtra("refreshModule"))) {//获取云端设备数据列表
							MyApp.hostClient.requestCameraList(mainHandler);
						}
					}
				}
			};
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zben.ieye.refresh.contants");
		intentFilter.addAction("com.zben.ieye.GET_FRIENDS_STATE");
		intentFilter.addAction("com.zben.ieye.LOCAL_DEVICE_SEARCH_END");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("com.zben.ieye.ACK_RET_CHECK_PASSWORD");
		intentFilter.addAction("com.zben.ieye.RET_GET_REMOTE_DEFENCE");
		intentFilter.addAction("com.zben.ieye.SETTING_WIFI_SUCCESS");
		intentFilter.addAction("com.zben.ieye.DIAPPEAR_ADD");
		intentFilter.addAction("com.zben.ieye.ADD_CONTACT_SUCCESS");
		intentFilter.addAction("com.zben.ieye.DELETE_DEVICE_ALL");
		intentFilter.addAction("com.zben.ieye.CHANGE_ORI_RESTART");
		// The four bind-alarm actions are handled by doorbellReceiver; in this receiver they match
		// no branch and do nothing.
		intentFilter.addAction("com.zben.ieye.RET_GET_BIND_ALARM_ID");
		intentFilter.addAction("com.zben.ieye.RET_SET_BIND_ALARM_ID");
		intentFilter.addAction("com.zben.ieye.ACK_RET_SET_BIND_ALARM_ID");
		intentFilter.addAction("com.zben.ieye.ACK_RET_GET_BIND_ALARM_ID");
		intentFilter.addAction("com.dallatro.cache.refresh");
		context.registerReceiver(contactReceiver, intentFilter);
		contactReceiverRegistered = true;
	}

	/**
	 * Registered in each onResume and unregistered in onPause, so bind-alarm replies are only
	 * handled while the fragment is visible.
	 */
	public void registerDoorbellReceiver() {
		if (doorbellReceiver == null) {
			doorbellReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					AppLogger.debug("mDoorbellReceiver接收器==", intent.getAction().toString());

					if (intent.getAction().equals("com.zben.ieye.RET_GET_BIND_ALARM_ID")) {
						String[] binds = intent.getStringArrayExtra("data");
						String id = intent.getStringExtra("srcID");
						int max_count = intent.getIntExtra("max_count", 0);

						// 绑定数量已达上限
						if (binds.length >= max_count) {
							if (!AppManager.getInstance().isAlarmLimitShown(context, id)) {
								ToastUtils.show(context, R.string.alarm_push_limit, 2000);
								AppManager.getInstance().setAlarmLimitShown(id, true, context);
							}
						} else {
							// Below the limit, the bound ids go to the adapter for that device.
							contactAdapter.setAlarmIds(id, binds);
						}
					} else if (intent.getAction().equals("com.zben.ieye.RET_SET_BIND_ALARM_ID")) {
						int result = intent.getIntExtra("result", -1);
						String id = intent.getStringExtra("srcID");
						// Only result 0 updates the device's row state.
						if (result == 0) {
							contactAdapter.updateDeviceState(id);
						}
					} else if (intent.getAction().equals("com.zben.ieye.ACK_RET_SET_BIND_ALARM_ID")) {
						int errorCode = intent.getIntExtra("result", -1);
						String id = intent.getStringExtra("srcID");
						// 9998 means a network error, so the adapter sends the set request again.
						if (errorCode == 9998) {
							AppLogger.info("my", "net error resend:set alarm bind id");
							contactAdapter.applyAlarmIds(id);
						}
					} else if (intent.getAction().equals("com.zben.ieye.ACK_RET_GET_BIND_ALARM_ID")) {
						int errorCode = intent.getIntExtra("result", -1);
						String id = intent.getStringExtra("srcID");
						// On the same network error, the adapter starts the get request again
						// through addAlarm.
						if (errorCode == 9998) {
							AppLogger.info("my", "net error resend:get alarm bind id");
							contactAdapter.addAlarm(id);
						}
					}
				}
			};
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zben.ieye.RET_GET_BIND_ALARM_ID");
		intentFilter.addAction("com.zben.ieye.RET_SET_BIND_ALARM_ID");
		intentFilter.addAction("com.zben.ieye.ACK_RET_SET_BIND_ALARM_ID");
		intentFilter.addAction("com.zben.ieye.ACK_RET_GET_BIND_ALARM_ID");
		context.registerReceiver(doorbellReceiver, intentFilter);
		doorbellReceiverRegistered = true;
	}

	/**
	 * Maps 2 to "NPC006". Every other type, including 7, maps to "ZB-IPDH08". modelToType reverses
	 * this for those two models.
	 */
	private String typeToModel(int contactType) {
		String s = "";
		switch (contactType) {
			case 2:
				s = "NPC006";
				break;
			case 7:
				s = "ZB-IPDH08";
				break;
			default:
				s = "ZB-IPDH08";
				break;
		}
		return s;
	}

	// 刷新列表线程
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			AppLogger.info("my", "doInBackground");
			ContactManager contactManager = ContactManager.getInstance();
			contactManager.searchLocalDevices();
			if (contactManager.getUpdateState() != 0) {
				friendsStateReceived = false;
				contactManager.refreshDeviceStates();
				// 如果回调没有返回就进入等待，最多等待与连接超时相同的时间
				long waited = 0L;
				// Polls once per second and stops after 20 checks (20000 ms) or as soon as the
				// flag turns true.
				while (!friendsStateReceived && waited < 20000L) {
					CommonUtils.sleep(1000L);
					waited += 1000L;
				}

				// The message goes to messageHandler, whose 0x12 case reads the text and returns
				// false.
				Message message = new Message();
				message.what = 0x12;
				message.obj = context.getResources().getString(R.string.pull_to_refresh_refreshing_success_label);
				messageHandler.sendMessage(message);

				try {
					// An extra second before returning keeps the refresh indicator visible briefly
					// after the state reply.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onRefreshComplete runs on the main thread here, whichever path doInBackground took.
			finishRefresh(result);
			super.onPostExecute(result);
		}

		protected void finishRefresh(String[] result) {
			pullRefreshList.onRefreshComplete();
		}
	}

	/**
	 * Created on the thread that constructs the fragment, which is the main thread, so its
	 * messages are handled there.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0x12: {
					String text = (String) msg.obj;
					break;
				}
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * The reverse of typeToModel. "ZB-IPDH08" maps to 7, "NPC006" to 2, and any other model to 0.
	 */
	private int modelToType(String model) {
		int type = 0;
		if (model.equals("ZB-IPDH08")) {
			type = 7;
		} else if (model.equals("NPC006")) {
			type = 2;
		}
		return type;
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		// The add button toggles the menu. Focus is removed from the list so it does not take
		// focus while the menu is open.
		if (id == R.id.button_add) {
			if (addMenuClosed) {
				showAddMenu();
			} else {
				hideAddMenu();
			}
			pullRefreshList.setFocusable(false);
			listView.setFocusable(false);
		} else if (id == R.id.radar_add) {
			// The add options hide the menu immediately, without the hide animation, and make the
			// local-device bar clickable again.
			addMenuLayout.setVisibility(View.GONE);
			localDeviceBar.setClickable(true);
			ContactFragment.addMenuClosed = true;
			Intent intent = new Intent(context, RadarAddFirstActivity.class);
			context.startActivity(intent);
		} else if (id == R.id.manually_add) {
			addMenuLayout.setVisibility(View.GONE);
			localDeviceBar.setClickable(true);
			ContactFragment.addMenuClosed = true;
			Intent intent = new Intent(context, AddContactActivity.class);
			context.startActivity(intent);
		} else if (id == R.id.manually_add_old) {
			addMenuLayout.setVisibility(View.GONE);
			localDeviceBar.setClickable(true);

			ContactFragment.addMenuClosed = true;
			Intent intent = new Intent();
			intent.setAction("com.dallatro.smarthomecellphone.dialog.AddCameraOfOldDialog");
			intent.addCategory("android.intent.category.DEFAULT");
			// Request code 1001 makes onActivityResult request the camera list again when this
			// dialog activity returns.
			startActivityForResult(intent, 1001);
		} else if (id == R.id.safe_apply) {
			addMenuLayout.setVisibility(View.GONE);//直接隐藏菜单
			Intent intent = new Intent("com.galnobex.applysafe.camera");
			intent.putExtra("moduleType", 3);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.debug("onActivityResult", requestCode + "");
		if (requestCode == 1001) {
			// Refreshes whatever the result code was, including a cancel.
			MyApp.hostClient.requestCameraList(mainHandler);//刷新老摄像头列表
		}
	}

	/**
	 * Picks the popup menu from contactType: 3 messages, 2 camera, 7 playback/control, 5 device.
	 * Any other type uses a numeric id. For example, "100" gets the playback/control menu, while
	 * "300" gets the edit-only menu. An empty id shows nothing.
	 */
	public void showContactMenu(View v, final Contact contact) {
		if (contact.contactId == null || contact.contactId.equals("")) {// 防止空帐号
			return;
		}
		contact.contactId.substring(0, 1);
		if (contact.contactType == 3) {
			View info = v.findViewById(R.id.user_icon);
			showMessageMenu(info, contact);
		} else if (contact.contactType == 2) {
			View info = v.findViewById(R.id.user_icon);
			showCameraMenu(info, contact);
		} else if (contact.contactType == 7) {
			View info = v.findViewById(R.id.user_icon);
			showPlaybackControlMenu(info, contact);
		} else if (contact.contactType == 5) {
			View info = v.findViewById(R.id.user_icon);
			showDeviceMenu(info, contact);
		} else if (Integer.parseInt(contact.contactId) < 256) {
			View info = v.findViewById(R.id.user_icon);
			showPlaybackControlMenu(info, contact);
		} else {
			View info = v.findViewById(R.id.user_icon);
			showEditOnlyMenu(info, contact);
		}
	}

	private void showMessageMenu(View view, final Contact contact) {
		popupMenu = new QuickActionMenu(getActivity());
		popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_message_pressed, R.string.message));
		popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_modify_pressed, R.string.edit));

		// Position 1, Edit, opens ModifyContactActivity with the contact.
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public void onItemClick(PopupMenu source, int pos) {
				Intent intent = null;
				switch (pos) {
					case 1:
						intent = new Intent();
						intent.setClass(context, ModifyContactActivity.class);
						intent.putExtra("contact", contact);
						context.startActivity(intent);
						break;
				}
			}
		});
		popupMenu.show(view);
	}

	private void showCameraMenu(View view, final Contact contact) {
		popupMenu = new QuickActionMenu(getActivity());
		AppLogger.debug("新版摄像头.....NpcCommon.mThreeNum:", GlobalState.accountId);

		// Menu contents depend on whether the global account id equals one fixed value. That
		// branch offers playback, control and edit; the other offers chat, playback and control.
		if (GlobalState.accountId.equals("517400")) {
			popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_playback_pressed, R.string.playback));
			popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_control_pressed, R.string.control));
			popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_modify_pressed, R.string.edit));
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public void onItemClick(PopupMenu source, int pos) {
					switch (pos) {
						case 0:
							Intent intent = new Intent();
							intent.setClass(context, PlayBackListActivity.class);
							intent.putExtra("contact", contact);
							context.startActivity(intent);
							break;
						case 1: {
							if (contact.contactId == null || contact.contactId.equals("")) {
								ToastUtils.show(context, R.string.username_error);
							} else if (contact.contactPassword == null || contact.contactPassword.equals("")) {
								ToastUtils.show(context, R.string.password_error);
							} else {
								// selectedContact must be set before the check is sent, because
								// the receiver uses it when the result arrives.
								selectedContact = contact;
								waitDialog = new LoadingDialog(context);
								waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										passwordCheckCancelled = true;
									}
								});
								waitDialog.show();
								waitDialog.setCanceledOnTouchOutside(false);
								// The cancel flag is reset after the dialog is shown, so a new
								// check is not ignored because of an earlier cancel.
								passwordCheckCancelled = false;
								// 验证设备密码
								P2PManager.getInstance().checkPassword(contact.contactId, contact.contactPassword);
							}
						}
						break;
						case 2: {
							intent = new Intent();
							intent.setClass(context, ModifyContactActivity.class);
							intent.putExtra("contact", contact);
							context.startActivity(intent);
						}
						break;
					}
				}
			});
			popupMenu.show(view);
		} else {
			popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_call_pressed, R.string.chat));
			popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_playback_pressed, R.string.playback));
			popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_control_pressed, R.string.control));
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public void onItemClick(PopupMenu source, int pos) {
					switch (pos) {
						case 0:
							if (contact.contactId == null || contact.contactId.equals("")) {
								ToastUtils.show(context, R.string.username_error);
							} else {
								Intent intent = new Intent();
								// Starts CallActivity as an outgoing call, passing the contact's
								// id, name and password together with the contact itself.
								intent.setClass(context, CallActivity.class);
								intent.putExtra("callId", contact.contactId);
								intent.putExtra("contactName", contact.contactName);
								intent.putExtra("password", contact.contactPassword);
								intent.putExtra("isOutCall", true);
								intent.putExtra("contact", contact);
								intent.putExtra("type", 0);
								startActivity(intent);
							}
							break;
						case 1:
							Intent intent = new Intent();
							intent.setClass(context, PlayBackListActivity.class);
							intent.putExtra("contact", contact);
							context.startActivity(intent);
							break;
						case 2: {
							if (contact.contactId == null || contact.contactId.equals("")) {
								ToastUtils.show(context, R.string.username_error);
							} else if (contact.contactPassword == null || contact.contactPassword.equals("")) {
								ToastUtils.show(context, R.string.password_error);
							} else {
								selectedContact = contact;
								waitDialog = new LoadingDialog(context);
								waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										passwordCheckCancelled = true;
									}
								});
								waitDialog.show();
								waitDialog.setCanceledOnTouchOutside(false);
								passwordCheckCancelled = false;
								// 验证设备密码
								P2PManager.getInstance().checkPassword(contact.contactId, contact.contactPassword);
								// Posts the 20-second timeout and counts the attempt;
								// connectTimeoutTask compares the two counters.
								handler.postDelayed(connectTimeoutTask, 20000);
								pendingConnectCount = pendingConnectCount + 1;
							}
						}
						break;
					}
				}
			});
			popupMenu.show(view);
		}
	}

	/**
	 * Every run bumps the timeout count, but only the run whose count equals pendingConnectCount
	 * closes the dialog. For example, check A starts (pending 1), the user cancels, and check B
	 * starts 5 s later (pending 2). A's timeout at 20 s gives 1, which is ignored; B's at 25 s
	 * gives 2 and shows the message if the dialog is still up.
	 */
	Runnable connectTimeoutTask = new Runnable() {
		@Override
		public void run() {
			connectTimeoutCount = connectTimeoutCount + 1;
			// 仅在超时次数与尝试连接次数相同时（最后一次尝试也超时）才提示超时
			if (connectTimeoutCount != pendingConnectCount) {
				return;
			}

			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				ToastUtils.show(context, R.string.time_out);
			}
		}
	};

	/**
	 * Playback at position 0 and settings at position 1. Settings runs the same timed password
	 * check as the camera menu.
	 */
	private void showPlaybackControlMenu(View view, final Contact contact) {
		popupMenu = new QuickActionMenu(getActivity());
		popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_playback_pressed, R.string.playback));
		popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_control_pressed, R.string.sets_tab));
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public void onItemClick(PopupMenu source, int pos) {
				switch (pos) {
					case 0:
						Intent intent = new Intent();
						intent.setClass(context, PlayBackListActivity.class);
						intent.putExtra("contact", contact);
						context.startActivity(intent);
						break;
					case 1: {
						if (contact.contactId == null || contact.contactId.equals("")) {
							ToastUtils.show(context, R.string.username_error);
						} else if (contact.contactPassword == null || contact.contactPassword.equals("")) {
							ToastUtils.show(context, R.string.password_error);
						} else {
							selectedContact = contact;
							waitDialog = new LoadingDialog(context);
							waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									passwordCheckCancelled = true;
								}
							});
							waitDialog.show();
							waitDialog.setCanceledOnTouchOutside(false);
							passwordCheckCancelled = false;
							// 验证设备密码
							P2PManager.getInstance().checkPassword(contact.contactId, contact.contactPassword);
							handler.postDelayed(connectTimeoutTask, 20000);
							pendingConnectCount = pendingConnectCount + 1;
						}
					}
					break;
				}
			}
		});
		popupMenu.show(view);
	}

	/**
	 * Playback, settings and edit. Its password check posts no timeout, so only a reply or a user
	 * cancel closes the wait dialog.
	 */
	private void showDeviceMenu(View view, final Contact contact) {
		popupMenu = new QuickActionMenu(getActivity());
		popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_playback_pressed, R.string.playback));
		popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_control_pressed, R.string.sets_tab));
		popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_modify_pressed, R.string.edit));
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public void onItemClick(PopupMenu source, int pos) {
				switch (pos) {
					case 0:
						Intent intent = new Intent();
						intent.setClass(context, PlayBackListActivity.class);
						intent.putExtra("contact", contact);
						context.startActivity(intent);
						break;
					case 1:
						if (contact.contactId == null || contact.contactId.equals("")) {
							ToastUtils.show(context, R.string.username_error);
						} else if (contact.contactPassword == null || contact.contactPassword.equals("")) {
							ToastUtils.show(context, R.string.password_error);
						} else {
							selectedContact = contact;
							waitDialog = new LoadingDialog(context);
							waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									passwordCheckCancelled = true;
								}
							});
							waitDialog.show();
							waitDialog.setCanceledOnTouchOutside(false);
							passwordCheckCancelled = false;
							// 验证设备密码
							P2PManager.getInstance().checkPassword(contact.contactId, contact.contactPassword);
						}
						break;
					case 2: {
						Intent i = new Intent();
						i.setClass(context, ModifyContactActivity.class);
						i.putExtra("contact", contact);
						context.startActivity(i);
					}
					break;
				}
			}
		});
		popupMenu.show(view);
	}

	/**
	 * A single Edit item at position 0.
	 */
	private void showEditOnlyMenu(View view, final Contact contact) {
		popupMenu = new QuickActionMenu(getActivity());
		popupMenu.addItem(new PopupMenuItem(getActivity(), R.drawable.ic_action_modify_pressed, R.string.edit));
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public void onItemClick(PopupMenu source, int pos) {
				switch (pos) {
					case 0: {
						Intent intent = new Intent();
						intent.setClass(context, ModifyContactActivity.class);
						intent.putExtra("contact", contact);
						context.startActivity(intent);
					}
					break;
				}
			}
		});
		popupMenu.show(view);
	}

	@Override
	public void onPause() {
		ActivityStateManager.setForeground(false);
		super.onPause();
		// Clearing isResumed makes password-check results ignored while the fragment is paused.
		isResumed = false;
		if (doorbellReceiverRegistered) {
			context.unregisterReceiver(doorbellReceiver);
		}
	}

	@Override
	public void onResume() {
		AppLogger.debug("摄像头列表", "onResume");
		super.onResume();
		ActivityStateManager.setForeground(true);
		// Registers the doorbell receiver again on every resume, matching the unregister in
		// onPause.
		registerDoorbellReceiver();
		isResumed = true;
		// refreshScheduled keeps quick repeated resumes from stacking timers. The flag is cleared
		// when the timer runs one second later, and images only reload if the list has entries.
		if (!refreshScheduled) {
			refreshScheduled = true;
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					refreshScheduled = false;
					if (contacts != null && contacts.size() > 0) {
						restartImageLoading();
					}
				}
			};
			timer.schedule(task, 1000);
		}
	}

	/**
	 * Set in onResume and cleared by the timer task it schedules.
	 */
	private boolean refreshScheduled = false;// 避免频繁执行onResume()时再次刷新的标志

	@Override
	public void onDestroy() {
		// The contact receiver lives until onDestroy, not onDestroyView. Any exception from
		// unregistering is caught and printed.
		try {
			super.onDestroy();
			ActivityStateManager.getInstance().release();
			AppLogger.info("my", "onDestroy");
			if (contactReceiverRegistered) {
				context.unregisterReceiver(contactReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void hideAddMenu() {
		// The animation starts on the layout before it is set to GONE. Making the local-device bar
		// clickable again undoes showAddMenu.
		addMenuLayout.startAnimation(hideAnimation);
		addMenuLayout.setVisibility(View.GONE);
		localDeviceBar.setClickable(true);
		addMenuClosed = true;
	}

	public void showAddMenu() {
		// The layout becomes visible before the animation starts, so the animation can be seen.
		// The bar below stops taking clicks while the menu is open.
		addMenuLayout.setVisibility(View.VISIBLE);
		addMenuLayout.startAnimation(showAnimation);
		localDeviceBar.setClickable(false);
		addMenuClosed = false;
	}

	/** 判断上次登录的帐号还是否有效(如果当前的帐号有效载入当前帐号) */
	private boolean hasActiveAccount() {
		Account account = AccountManager.getInstance().getActiveAccount(getActivity());
		if (account != null) {
			GlobalState.accountId = account.accountId;
			AppLogger.info("verifyLogin", GlobalState.accountId);
			return true;
		}
		return false;
	}

	/** 分开本地摄像头列表与在线摄像头列表(刷新全部) */
	private void updateCameraList(JSONArray arr) {
		contacts.clear();
		clearContactCache();
		List<Contact> p2pDatas = new ArrayList<Contact>();
		AppLogger.debug("Contact----", "setData-----------");
		// A null array is treated as empty, which clears the list and shows the no-device layout.
		if (arr == null) {
			arr = new JSONArray();
		}

		int count = arr.length();
		cameraArray = arr;
		CameraSnapshot userInfo = null;
		for (int i = 0; i < count; i++) {
			JSONObject object = (JSONObject) arr.opt(i);
			try {
				userInfo = new CameraSnapshot(MyApp.hostClient.isAppVisible());
				String id = String.valueOf(object.getInt("ID"));
				userInfo.contactType = 1008;
				userInfo.contactName = object.getString("Name");
				userInfo.contactId = id;
				userInfo.extObj = object.toString();
				userInfo.setChannel(object.getInt("ID"));
				userInfo.setName(object.getString("Name"));
				userInfo.setModel(object.getString("Pid"));
				// The JSON keys land in differently named slots. HomeAddress and PublicAddress
				// become the two snapshot base URLs, and Account and Password become the snapshot
				// user and password, as SnapshotThread reads them.
				userInfo.setAccount(object.getString("HomeAddress"));
				userInfo.setPassword(object.getString("PublicAddress"));
				userInfo.setAddress(object.getString("Account"));
				userInfo.setExtra(object.getString("Password"));
				if (!object.isNull("Reversal")) {
					userInfo.setReversal(object.getInt("Reversal"));
				}
				if (!object.isNull("authority")) {
					userInfo.setAuthority(object.getInt("authority"));
				}
				if (!object.isNull("devId")) {
					userInfo.setDevId(object.getString("devId"));
				}

				if (userInfo.getModel().equals("ZB-IPDH08") || userInfo.getModel().equals("NPC006")) {
					p2pDatas.add(userInfo);
				} else {
					contacts.add(userInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 已开通远程账号，同步远程设备
		if (hasRemoteAccess) {
			syncRemoteDevices(p2pDatas);
			contacts.addAll(ContactManager.getInstance().getContacts());
		}

		AppLogger.debug("主机返回摄像头信息具体:=", "所有摄像头数量=" + contacts.size() + "/P2P摄像头数量=" + p2pDatas.size());
		contactAdapter.setJsonData(cameraArray);
		contactAdapter.notifyDataSetChanged();

		if (contacts.size() > 0) {
			noDeviceLayout.setVisibility(View.GONE);
			pullRefreshList.setVisibility(View.VISIBLE);
		} else {
			noDeviceLayout.setVisibility(View.VISIBLE);
			pullRefreshList.setVisibility(View.GONE);
		}

		// Enables and starts snapshot loading for the rebuilt list.
		dataLoaded = true;
		loadCameraImages();
	}

	private void clearContactCache() {
		ContactManager.getInstance().clearCache();
	}

	/** 将P2P摄像头同步到本地数据库 */
	private void syncRemoteDevices(List<Contact> p2pDatas) {
		if (p2pDatas.size() > 0) {
			ContactDbHelper dbHelper = new ContactDbHelper(context);
			for (Contact contact : p2pDatas) {
				CameraSnapshot device = (CameraSnapshot) contact;
				dbHelper.saveDevice(device.getAddress(), device.getName(), device.getExtra(), modelToType(device.getModel()), device.devId);
				AppLogger.info("syncRemoteDevices---------------a", contact.contactId + "/devId=" + contact.devId);
			}
			ContactManager contactManager = ContactManager.getInstance();
			AppLogger.debug("syncRemoteDevices..finish=", "flis.size=" + contactManager.getContacts().size());
			contactManager.refreshDeviceStates();// 刷新设备连接状态
		}
	}

	/** 在线摄像头连接监听 */
	private ContactManager.OnCameraStateListener onCameraStateListener = new ContactManager.OnCameraStateListener() {
		@Override
		public void onCameraState(String contactId, int onLineState, int defenceState) {
			AppLogger.debug("onComplete=", "camId=" + contactId + "/state=" + onLineState + "/type=" + defenceState);
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = contacts.get(i);
				if (contactId.equals(contact.contactId)) {
					if (defenceState == 1) {
						contact.onLineState = onLineState;
					} else if (defenceState == 2) {
						contact.defenceState = onLineState;
					}
					mainHandler.sendEmptyMessage(5);
				}
			}
		}
	};

	/** 暂时停止捕获图片的任务 */
	@Override
	public void onStop() {
		super.onStop();
		// Only clears dataLoaded. Snapshot threads already running keep going until they finish
		// their own tries.
		stopImageLoading();
	}

	/** 重新启动捕获图片的任务 */
	public void restartImageLoading() {
		// Sets the flag first, because loadCameraImages does nothing while dataLoaded is false.
		dataLoaded = true;
		loadCameraImages();
	}

	/** 暂时停止捕获图片的任务 */
	public void stopImageLoading() {
		dataLoaded = false;
	}

	private boolean hasRemoteAccess = false;

	/** 启动获取摄像头图片任务 */
	public void loadCameraImages() {
		if (dataLoaded) {
			// One dispatcher thread starts a SnapshotThread for each CameraSnapshot, 50 ms apart.
			// Ten contacts take about half a second.
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (contacts != null) {
						for (int i = 0; i < contacts.size(); i++) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The main thread can clear contacts while this loop runs, so the size
							// is checked again before every get.
							if (contacts.size() <= 0 || i >= contacts.size()) {
								break;
							}
							Contact contact = contacts.get(i);
							if (contact instanceof CameraSnapshot) {
								SnapshotThread snapshotThread = new SnapshotThread((CameraSnapshot) contact);
								snapshotThread.start();
							}
						}
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Fetches a single JPEG snapshot over HTTP for one camera. It tries up to three times while
	 * nothing has been shown, then falls back to a placeholder drawable.
	 */
	class SnapshotThread extends Thread {
		private CameraSnapshot camera;
		private String contentLengthKey = "Content-Length:";
		private String splitterLine = "\r\n";
		private boolean stopped = false;

		public SnapshotThread(CameraSnapshot camera) {
			this.camera = camera;
			AppLogger.debug("GetImgThread=", "" + camera.toString());
		}

		@Override
		public void run() {
			String imageURL;
			// "SOLA-S5030-M" uses snapshot.cgi with user and pwd; other models use snap.jpg with
			// both user/usr and password/psw. isAutoRotate picks the base: the account slot when
			// true, the password slot when false.
			if (camera.getModel().equals("SOLA-S5030-M")) {
				if (camera.isAutoRotate()) {
					imageURL = camera.getAccount() + "/snapshot.cgi" + "?user=" + camera.getAddress() + "&pwd=" + camera.getExtra();
				} else {
					imageURL = camera.getPassword() + "/snapshot.cgi" + "?user=" + camera.getAddress() + "&pwd=" + camera.getExtra();
				}
			} else {
				if (camera.isAutoRotate()) {
					imageURL = camera.getAccount() + "/snap.jpg" + "?s=1&user=" + camera.getAddress() + "&usr=" + camera.getAddress() + "&password=" + camera.getExtra() + "&psw="
							+ camera.getExtra();
				} else {
					imageURL = camera.getPassword() + "/snap.jpg" + "?s=1&user=" + camera.getAddress() + "&usr=" + camera.getAddress() + "&password=" + camera.getExtra() + "&psw="
							+ camera.getExtra();
				}
			}
			AppLogger.debug("摄像头获取截图=================", camera.toString() + "/URL==" + imageURL);

			// A URL containing this fixed host name has it replaced by the host client's account
			// name.
			if (imageURL.contains("www.camera-host.example")) {
				imageURL = imageURL.replace("www.camera-host.example", MyApp.hostClient.getAccountName());
				AppLogger.verbose(ContactFragment.class.getName(), "HOST:" + imageURL);
			}
			String debugMsg = ContactFragment.class.getName();
			AppLogger.debug(debugMsg, "camera..url:" + imageURL);

			int tries = 0;
			while (!stopped) {
				++tries;
				if (null == imageURL) {
					return;
				}

				try {
					if (imageURL.length() == 0) {
						return;
					}
					URL uri = new URL(imageURL);
					if (null == uri) {
						return;
					}
					HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					// A 6-second connect timeout and a 5-second read timeout bound each attempt at
					// about 11 seconds, plus the 500 ms pause.
					connection.setConnectTimeout(6000);
					connection.setReadTimeout(5000);
					InputStream is = connection.getInputStream();
					if (is != null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = false;
						// Sampling by 2 halves each side, and RGB_565 uses 2 bytes per pixel. For
						// example, a 1280x720 frame decodes to 640x360, which is 460800 bytes.
						opts.inSampleSize = 2;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						try {
							Bitmap snapshot = BitmapFactory.decodeStream(is, null, opts);
							if (snapshot != null) {
								camera.showBitmap(snapshot);//显示获取截屏
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						is.close();
					}
					Thread.sleep(500);
				} catch (Exception e) {
					// Any failure, such as a malformed URL or a timeout, still waits 500 ms before
					// the next try.
					try {
						Thread.sleep(500);
					} catch (InterruptedException p) {
						p.printStackTrace();
					}
					e.printStackTrace();
				}

				// 未取到图片时最多尝试3次
				if (camera.isEmpty() && tries < 3) {
				} else {
					stopped = true;
				}
			}
			// After the loop, a camera that is still empty shows the pull-down-refresh image
			// instead.
			if (camera.isEmpty()) {
				camera.showResource(R.drawable.camear_img_pulldown_refresh);
			}
		}
	}

	/** 进入旧版摄像头控制界面 */
	private void gotoOldCamera(String camera) {
		// Implicit intent matched by action and DEFAULT category. The camera extra is the JSON
		// record string stored in extObj.
		Intent it = new Intent();
		it.setAction("com.dallatro.smarthomecellphone.activity.CameraControlActivity");
		it.addCategory("android.intent.category.DEFAULT");
		it.putExtra("camera", camera);

		AppLogger.debug("旧版摄像头gotoOld=", "camera=" + camera.toString());

		getActivity().startActivity(it);
	}

	/**
	 * Parses msg.obj, when present, as JSON for status and msg. A parse failure leaves errorCode
	 * at -1 and remark empty, and then msg.what selects the branch.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject revJson = null;
			int errorCode = -1;
			String remark = "";
			if (null != msg.obj) {
				try {
					revJson = new JSONObject(msg.obj.toString());
					errorCode = revJson.getInt("status");
					if (!revJson.isNull("msg")) {
						remark = revJson.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
				case 5:
					if (null != contactAdapter) {
						contactAdapter.notifyDataSetChanged();
					}
					break;
				case 1002:
					AppLogger.error(MainActivity.class.getName(), remark);
					// Status 1, or either of two fixed remark texts, opens the pending old camera.
					// Any other reply shows the remark.
					if (errorCode != 1 && !remark.equals("您正在控制这个摄像头") && !remark.equalsIgnoreCase("You is controling this camera")) {
						ToastUtils.showLong(getActivity(), remark);
					} else {
						if (pendingControlContact != null) {
							AppLogger.debug("cameraCtlApplyBack", pendingControlContact.toString());
							gotoOldCamera(pendingControlContact.extObj);
						}
					}
					break;
				case 1005://登录
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					try {
						int loginResult = new JSONObject(msg.obj.toString()).getInt("status");
						// Removes loginRunnable first, so the fallback cannot run after this reply
						// has been handled.
						removeCallbacks(loginRunnable);
						// Status 1 takes credentials from data and allows external access. Status
						// 7 blocks external access and keeps the stored credentials. Any other
						// status allows external access with the fixed credentials.
						if (loginResult == 1) {
							canConnectExternal = true;
							String loginUser = revJson.getJSONObject("data").getString("username");
							String loginPassword = revJson.getJSONObject("data").getString("pwd");
							MyApp.hostClient.setAccountCredentials(loginUser, loginPassword);
						} else if (loginResult == 7) {
							// 不允许外网连接
							canConnectExternal = false;
						} else {
							canConnectExternal = true;
							MyApp.hostClient.setAccountCredentials("camera@mail.example", "PASSWORD_PLACEHOLDER");
						}
						MyApp.hostClient.setNotificationEnabled(canConnectExternal);
						// A login runs only when no cached account exists and external access is
						// allowed. For example, status 7 goes straight to connectP2p, which skips
						// P2P setup.
						if (hasActiveAccount() == false && canConnectExternal) {
							loginAccount();
						} else {
							connectP2p();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1000://添加摄像头
					ToastUtils.show(context, remark);
					AppLogger.debug("addCameraToHostBack:", msg.obj.toString());
					break;
				case 1001://获取主机摄像头列表
					try {
						// Status 1 rebuilds the list. Status 0 clears it through an empty array.
						// Any other status only logs, so the current list stays as it is.
						if (errorCode == 1) {
							JSONArray arr = revJson.getJSONArray("data");
							updateCameraList(arr);
							if (!revJson.isNull("funcid")) {// only the gateway's reply is stored: a list read from the cache (no funcid) may predate a change pushed since
								MyApp.hostClient.saveCameraList(arr);
							}
						} else if (errorCode == 0) {
							updateCameraList(new JSONArray());
							AppLogger.error(MainActivity.class.getName(), remark);
						} else {
							AppLogger.error(MainActivity.class.getName(), remark);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

}
