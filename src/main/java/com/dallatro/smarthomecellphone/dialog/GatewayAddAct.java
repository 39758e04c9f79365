/*
 * Verifies a gateway and adds it: after the user enters a password, the activity opens a TCP
 * socket to the gateway's address and runs a chain of encrypted text requests (client link or
 * version check, activation check, login, upgrade check, add-user). sendRequest tags each request
 * with a funcid counter and stores its reply Message in pendingMessages. SocketListener reads
 * lines on a background thread, decrypts them and routes them to messageHandler by funcid, or by
 * currentMode when no stored Message matches. Each handler case sends the next request, so the
 * order of steps is driven by replies arriving. Socket, streams, timer and reply fields are shared
 * by the UI, listener, heartbeat and sender threads.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.AddGatewayActivity;
import com.dallatro.smarthomecellphone.activity.CloudHostListActivity;
import com.dallatro.smarthomecellphone.adapter.GatewayAdapter;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayAddAct extends BaseActivity {
	/**
	 * Static and set only by parseHostVersion; it stays 0 until a getVersion reply arrives, and
	 * sendLogin compares it with 330 to choose between the two login requests.
	 */
	public static int hostVersionNumber = 0;
	private GatewayInfo gatewayItem;
	private EditText passwordField;
	private Button saveButton;
	private String cloudHostId;
	private TextView gatewayNameView;
	private SysApplication app;
	private int userId;
	/**
	 * Filled by sendRequest and emptied by SocketListener; a reply whose funcid has no entry here
	 * is delivered with currentMode as its what instead.
	 */
	HashMap<Integer, Message> pendingMessages = new HashMap<>();
	/**
	 * Comes from gatewayItem.getSort(); the value 2 selects the clientlink path in the save
	 * handler.
	 */
	int remoteMode;
	String password;
	Socket socket;
	private Thread listenThread;
	PrintWriter printWriter;
	BufferedReader bufferedReader;
	String solaId;
	/**
	 * The what used for replies that are not matched in pendingMessages; sendGetVersion and
	 * sendClientLink set it because they send with a null Message. 102 has no case in
	 * messageHandler, so such a reply only dismisses the loading dialog and updates the reply
	 * fields.
	 */
	public int currentMode = 102;
	private final int initialMode = 0;
	private static GatewayAdapter pendingCallback;
	private CommonDialog updateDialog;
	/**
	 * Set in the 302 case only when the upgrade reply has status 205; resultClickListener then
	 * refreshes the gateway list and finishes every registered activity.
	 */
	private boolean restartPending = false;
	/**
	 * Guards login so that a second login call does not start a second heartbeat timer.
	 */
	private boolean heartbeatStarted = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeSocket sleeps 500 ms and may join the listener thread, so destroying the activity
		// blocks for at least that long; clearing the static list afterwards drops references to
		// finished activities.
		closeSocket();
		GatewayLoginDialog.openActivities.clear();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes every activity registered in GatewayLoginDialog.openActivities, including this
		// one, which registered itself in onCreate.
		for (int i = 0; i < GatewayLoginDialog.openActivities.size(); i++) {
			GatewayLoginDialog.openActivities.get(i).finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 StatusBarUtil.inflateWithStatusBar(this,R.layout.dialog_add_gateway);
		GatewayLoginDialog.openActivities.add(this);
		HeaderBar header = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
		header.setTexts(getString(R.string.back), getString(R.string.verify_gateway));
		// Must run before bindViews, which reads gatewayItem's name.
		readIntent();
		bindViews();
		app = (SysApplication) this.getApplication();
	}

	public static void setPendingCallback(GatewayAdapter callback) {
		pendingCallback = callback;
	}

	private void readIntent() {
		Intent intent = getIntent();
		// Taken from the static SysApplication.status and passed as a string to
		// WebServiceApi.addGw.
		userId = SysApplication.status;
		// The launching intent must supply a GatewayInfo under "item"; bindViews dereferences it
		// right away.
		gatewayItem = (GatewayInfo) intent.getSerializableExtra("item");
		// Copied from a static field and used later as the SolaId of SolaAddUser, lowercased.
		cloudHostId = CloudHostListActivity.cloudUserName;
	}

	private void bindViews() {
		passwordField = (EditText) findViewById(R.id.edPwd);
		saveButton = (Button) findViewById(R.id.btnSave);
		gatewayNameView = (TextView) findViewById(R.id.gateway_name);
		gatewayNameView.setText(gatewayItem.getGatewayName());
		saveButton.setOnClickListener(saveClickListener);
	}

	/**
	 * The next three fields hold the last parsed reply. They are written at the top of
	 * handleMessage. When msg.obj is null, an Integer or not JSON, they keep the values from the
	 * previous reply.
	 */
	JSONObject response;
	int statusCode;
	String errorMessage;
	/**
	 * Used as the what for the clientlink reply, matching case 123456789 in messageHandler.
	 */
	private final int clientLinkCode = 123456789;

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			solaId = cloudHostId;
			password = passwordField.getText().toString();
			// The dialog is shown before the password is checked; on the empty-password path,
			// message 10000000 dismisses it again.
			loadingDialog.showDialog();
			if (!(password.equals("")) && password != null) {
				remoteMode = gatewayItem.getSort();
				Logger.logInfo("GatewayAddAct:", "远程方式:" + remoteMode);
				// Ends any earlier connection, with its listener thread and heartbeat timer,
				// before a new socket is opened; this sleeps 500 ms on the UI thread.
				closeSocket();
				// Socket connect and stream setup run off the main thread, because Android rejects
				// network calls on the UI thread.
				new Thread() {
					public void run() {
						try {
							Logger.logInfo(
									"连接主机:",
									"ip:" + gatewayItem.getGatewayIp() + "/port:"
											+ gatewayItem.getGatewayPort());
							// Socket.connect without a timeout argument blocks until the
							// connection succeeds or the system gives up.
							InetSocketAddress socketAddress = new InetSocketAddress(AppPreferences.resolveHost(gatewayItem.getGatewayIp()),
									gatewayItem.getGatewayPort());
							socket = new Socket();
							socket.connect(socketAddress);
							Logger.logInfo("GatewayAddAct:", "socket...");
							printWriter = new PrintWriter(socket.getOutputStream());
							bufferedReader = new BufferedReader(
									new InputStreamReader(socket.getInputStream()));
							// The listener starts before the first request, so any reply is routed
							// as soon as it arrives.
							listenThread = new Thread(new SocketListener());
							listenThread.start();
							// Sort 2 goes through clientlink and then SolaAddUser. Otherwise a
							// gateway without a home id starts the version, activation, login and
							// upgrade chain, and one with a home id goes straight to SolaAddUser.
							if (remoteMode == 2) {
								sendClientLink();
							} else {
								if (gatewayItem.getHomeId() == null) {
									sendGetVersion();
								} else {
									sendAddUser(solaId, password);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							try {
								socket.close();
								socket = null;
								Logger.logInfo("add网关:", "添加网关连接主机失败");
								// What 40 shows the conn_host_fail toast on the UI thread.
								messageHandler.sendEmptyMessage(40);
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					}
				}.start();
			} else {
				ToastUtil.showShortResource(GatewayAddAct.this, R.string.input_password);
				messageHandler.sendEmptyMessage(10000000);
			}

		}
	};

	/**
	 * Strips every dot and parses the rest as an integer, for example "3.3.0" becomes "33.0", then
	 * "330", then 330, which makes sendLogin use loginV2.
	 */
	private void parseHostVersion(String version) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(version);
		for (int i = 0; i < strBuilder.length(); i++) {
			if (strBuilder.toString().contains(".")) {
				strBuilder.deleteCharAt(strBuilder.toString().indexOf("."));
			}
		}
		Logger.logInfo("strBuilder..", strBuilder.toString());
		hostVersionNumber = Integer.parseInt(strBuilder.toString());
	}

	/**
	 * The reply arrives as what 1300003: status 9 leads to telActivate, 1 leads to login, and
	 * anything else shows a toast and closes the socket.
	 */
	private void checkActivate() {
		Message msg = messageHandler.obtainMessage();
		msg.what = 1300003;
		sendRequest("checkActivate", msg);
	}

	/**
	 * The reply arrives as what 1001, and status 1 continues to login.
	 */
	private void telActivate() {
		Message msg = messageHandler.obtainMessage();
		msg.what = 1001;
		sendRequest("telActivate", msg);
	}

	private Timer timer;

	/**
	 * Every 5000 ms, starting at once, sends "haha" with a null Message; the listener skips plain
	 * "haha" lines before decryption. The timer is cancelled only in closeSocket.
	 */
	private void startHeartbeat() {
		if (socket != null) {
			timer = new Timer();
			heartbeatStarted = true;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Logger.logInfo("GatewayAddAct..", "心跳检测包 ->"+"haha");
					Logger.logInfo("心跳发送状态:", "/" + sendRequest("haha", null));
				}
			}, 0, 5000);
		}
	}

	/**
	 * The heartbeat starts with the first login, so the connection is kept alive from
	 * authentication onward.
	 */
	private void login() {
		if (!heartbeatStarted) {
			try {
				startHeartbeat();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Always logs in as "admin" with the entered password, the app's version name and the code
		// from getLanguageCode.
		sendLogin("admin", password, VersionUtil2.getVersionName(this), getLanguageCode());
	}

	// 发送登录请求，主机版本低于330时使用旧接口
	private void sendLogin(String loginCode, String psw, String deviceCode, String language) {
		Message msg = messageHandler.obtainMessage();
		msg.what = 300;
		// For example, a host version of 329 sends "login?..." and 330 or above sends
		// "loginV2?..."; the reply comes back as what 300, and status 1 leads to checkUpgrade.
		String loginUrl = hostVersionNumber < 330
				? "login?name=" + loginCode + "&psw=" + psw + "&device=ANDROID&version=" + deviceCode
						+ "&lang=" + language
				: "loginV2?name=" + loginCode + "&psw=" + psw + "&device=ANDROID&version=" + deviceCode
						+ "&lang=" + language;
		sendRequest(loginUrl, msg);
	}

	/**
	 * The same instance encrypts every outgoing request and decrypts every incoming line other
	 * than the heartbeat.
	 */
	private CryptoUtils codec = CryptoUtils.getInstance();

	private View.OnClickListener updateConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (updateDialog != null) {
				updateDialog.dismiss();
			}
			GatewayAddAct.this.startSystemUpdate();
		}
	};

	/**
	 * Returns only "en" or "cn". Setting 0 follows the device locale, so "en" gives "en" and "fr"
	 * gives "cn". Settings outside 0–2 keep the default "cn".
	 */
	protected String getLanguageCode() {
		String language = "cn";
		// 0 = system language, 1 = English, 2 = Chinese
		int langSetting = AppPreferences.getLanguage(GatewayAddAct.this);
		switch (langSetting) {
		case 0: //系统语言
			language = Locale.getDefault().getLanguage().trim().equalsIgnoreCase("en")?"en":"cn";
			break;
		case 1: //英文
			language = "en";
			break;
		case 2:	//中文
			language = "cn";
			break;
		}
		return language;
	}
	
	/**
	 * Closes the socket only when the update dialog exists, which ends the chain without
	 * upgrading.
	 */
	private View.OnClickListener updateCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.logInfo("cancelButtonListener", "取消");
			if (updateDialog != null) {
				updateDialog.dismiss();
				closeSocket();
			}
		}
	};
	private AlertDialog countdownDialog;
	private int countdownSeconds;
	private String updateTitle = "";

	/**
	 * Shows a dialog that cannot be cancelled, starts a 120-second countdown thread and sends the
	 * upgrade request. Either the 302 reply or the countdown reaching 0 ends this state.
	 */
	private void startSystemUpdate() {
		updateTitle = getString(R.string.system_updating);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(updateTitle).setCancelable(false)
				.setMessage(R.string.host_update_maybe_longtime);
		countdownDialog = builder.create();
		countdownDialog.setCanceledOnTouchOutside(false);
		countdownDialog.show();
		// Set before the thread starts so its loop sees 120 on its first check.
		countdownSeconds = 120;
		new Thread(countdownTask).start();
		sendUpgrade();
	}

	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Each second the loop decrements the counter and posts what 1012 with the remaining
			// value. The Integer obj is skipped by the JSON parsing in handleMessage. The loop
			// ends only when the counter reaches 0.
			while (countdownSeconds > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (messageHandler != null) {
					countdownSeconds--;
					Message msg = messageHandler.obtainMessage();
					msg.what = 1012;
					msg.obj = countdownSeconds;
					msg.sendToTarget();
				}
			}
		}
	};

	protected void sendUpgrade() {
		Message msg = messageHandler.obtainMessage();
		msg.what = 302;
		// sendRequest strips the trailing CRLF before adding the funcid and appends its own after
		// encryption.
		sendRequest("upgrade\r\n", msg);
	}

	/**
	 * Created in a field initializer on the main thread, so the no-argument Handler delivers on
	 * the UI looper. Every reply first updates the shared reply fields, then its what selects the
	 * next step.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}

				// Countdown ticks carry an Integer and are not parsed. A non-JSON payload throws
				// here, the exception is printed, and the fields keep their old values.
				if (msg.obj != null && !(msg.obj instanceof Integer)) {
					response = new JSONObject(msg.obj.toString());
					statusCode = response.getInt("status");
					if (!response.isNull("msg"))
						errorMessage = response.getString("msg");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (msg.what) {
			case 1: // 授权结果
				Logger.logInfo("授权结果:", msg.obj.toString());
				Logger.logInfo("msg:", "" + errorMessage);
				removeCallbacks(verifyFailTask);
				if (statusCode == 1) {
					addGateway(gatewayItem);
				} else {
					Logger.logInfo("msg:", "toast");
					ToastUtil.showLong(GatewayAddAct.this, errorMessage);
				}
				break;
			// Status 1 continues to SolaAddUser. The listed failure codes map to their own string
			// resources, other codes show a generic text with the code. Every failure closes the
			// socket.
			case 123456789:
				Logger.logInfo("clientline结果...", msg.toString());
				Logger.logInfo("status:", "" + statusCode);
				if (statusCode == 1) {
					sendAddUser(solaId, password);
				} else {
					if (statusCode == 10006) {
						ToastUtil.showShortResource(GatewayAddAct.this,
								R.string.client_link_fail_10006);
					} else if (statusCode == 10000) {
						ToastUtil.showShortResource(GatewayAddAct.this,
								R.string.client_link_fail_10000);
					} else if (statusCode == 10001) {
						ToastUtil.showShortResource(GatewayAddAct.this,
								R.string.client_link_fail_10001);
					} else if (statusCode == 10003) {
						ToastUtil.showShortResource(GatewayAddAct.this,
								R.string.client_link_fail_10003);
					} else if (statusCode == 10004) {
						ToastUtil.showShortResource(GatewayAddAct.this,
								R.string.client_link_fail_10004);
					} else
						ToastUtil.showLong(GatewayAddAct.this, "连接云端主机异常" + statusCode);

				}

				if (statusCode != 1) {
					closeSocket();
				}
				break;
			case 10000000:
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				break;
			// SolaAddUser reply: success hands the gateway to the web service through addGateway.
			case 4:
				Logger.logInfo("solaAddUser返回:", response.toString());
				if (statusCode == 1) {
					addGateway(gatewayItem);
				} else {
					ToastUtil.showLong(GatewayAddAct.this, errorMessage);
					closeSocket();
				}
				break;

			case 300: // 登录流程
				Logger.logInfo("登录结果返回:", response.toString());
				if (statusCode == 1) {
					checkUpgrade();
				} else {
					ToastUtil.showLong(GatewayAddAct.this, errorMessage);
					closeSocket();
				}

				break;

			// Only status 210 counts as a version reply. The 200 ms sleep runs on the UI thread
			// before the activation check. Any other status ends the chain here without closing
			// the socket.
			case 211: // 版本getVersion
				Logger.logInfo("211主机版本", response.toString());
				try {
					if (statusCode == 210) {
						hostVersion = response.getString("version");
						Logger.logInfo("Version版本:", "" + hostVersion + "/" + hostVersionNumber + "/");
						parseHostVersion(hostVersion);
						try {
							Thread.sleep(200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						checkActivate();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1300003:
				Logger.logInfo("检测激活返回:", response.toString());
				try {
					int passCode = response.getInt("status");
					if (passCode == 9) {
						telActivate();
					} else if (passCode == 1) {
						login();
					} else {
						ToastUtil.showLong(GatewayAddAct.this, errorMessage);
						closeSocket();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1001: // 激活结果
				if (statusCode == 1) {
					login();
				} else {
					ToastUtil.showLong(GatewayAddAct.this, errorMessage);
					closeSocket();
				}
				break;
			case 40:
				ToastUtil.showShortResource(GatewayAddAct.this, R.string.conn_host_fail);
				break;
			// 添加网关
			case 2:
				Logger.logInfo("添加网关返回:", "" + msg.toString());
				try {
					ToastUtil.showLong(GatewayAddAct.this, "" + errorMessage);
					if (statusCode == 1) {
						AddGatewayActivity.removeGateway(gatewayItem);
						sendBroadcast(new Intent("com.dallatro.addhost.success"));
					} else {
						ToastUtil.showLong(GatewayAddAct.this, "" + errorMessage);
					}
					closeSocket();
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 201:
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				ToastUtil.showShortResource(GatewayAddAct.this, R.string.cloud_server_error);

				break;
			case 231:
				Logger.logInfo("删除用户:", "" + msg.obj.toString());
				break;
			// Sent by addGateway when WebServiceApi.addGw returns null.
			case 113:
				ToastUtil.showShortResource(GatewayAddAct.this, R.string.verify_fail);
				break;
			case 114:
				try {
					String text = (String) msg.obj;
					ToastUtil.showLong(GatewayAddAct.this, "" + text);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 115:
				try {
					String text = (String) msg.obj;
					ToastUtil.showLong(GatewayAddAct.this, "" + text);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Status 1 shows a dialog asking for a system upgrade with the current host version.
			// Any other status shows a toast and closes the socket.
			case 301: // 检查升级
				Logger.logInfo("检测更新返回:", response.toString());
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				if (statusCode == 1) {
					updateDialog = new CommonDialog(GatewayAddAct.this, R.style.dialog2);
					updateDialog.setCanceledOnTouchOutside(false);
					updateDialog.setTitle(getString(R.string.system_update));
					updateDialog.setMessage(
							"当前主机版本为:" + hostVersion + ",添加此网关前请先对系统进行升级!\n" + errorMessage);
					updateDialog.setSaveText(getString(R.string.btn_update));
					updateDialog.setSaveListener(updateConfirmListener);
					updateDialog.setCancelListener(updateCancelListener);
					updateDialog.show();
				} else {
					ToastUtil.showLong(GatewayAddAct.this, errorMessage);
					closeSocket();
				}
				break;
			// Ends the upgrade: dismisses the countdown dialog, closes the socket and shows the
			// result dialog. restartPending is true only for status 205.
			case 302:
				Logger.logInfo("系统升级返回", response.toString());
				removeCallbacks(countdownTask);
				if (countdownDialog != null && countdownDialog.isShowing()) {
					countdownDialog.dismiss();
				}
				closeSocket();
				if (statusCode == 205) {
					restartPending = true;
					showRestartDialog(errorMessage);
				} else {
					restartPending = false;
					showRestartDialog(errorMessage);
				}
				break;
			// Positive values are appended to the dialog title. At 0 the gateway list is refreshed
			// and every registered activity is finished.
			case 1012:
				int countdown = (int) msg.obj;
				if (countdown > 0) {
					if (countdownDialog != null && countdownDialog.isShowing()) {
						countdownDialog.setTitle(updateTitle + countdown);
					}
				} else {
					if (countdownDialog != null && countdownDialog.isShowing()) {
						countdownDialog.dismiss();
					}
					removeCallbacks(countdownTask);
					new GatewayLoginDialog(GatewayAddAct.this).refreshGateways();
					for (int i = 0; i < GatewayLoginDialog.openActivities.size(); i++) {
						GatewayLoginDialog.openActivities.get(i).finish();
					}
				}
				break;
			// Posted by SocketListener after a status 203 reply has already closed the socket; it
			// shows the reply's msg text.
			case 1200:
				try {
					ToastUtil.showLong(GatewayAddAct.this, msg.obj.toString());
					if (loadingDialog.isShowing()) {
						loadingDialog.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}

	};

	private View.OnClickListener resultClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dismissal always happens; only a pending restart also refreshes the gateways and
			// closes the whole activity chain.
			resultDialog.dismiss();
			if (restartPending) {
				new GatewayLoginDialog(GatewayAddAct.this).refreshGateways();
				for (int i = 0; i < GatewayLoginDialog.openActivities.size(); i++) {
					GatewayLoginDialog.openActivities.get(i).finish();
				}
			}
		}
	};
	private AlertDialog resultDialog;
	private String hostVersion = "0.0.0";

	private Runnable verifyFailTask = new Runnable() {
		@Override
		public void run() {
			if (loadingDialog != null) {
				loadingDialog.dismissDialog();
			}
			ToastUtil.showLong(GatewayAddAct.this, "验证失败");
		}
	};

	private Runnable connectFailTask = new Runnable() {
		@Override
		public void run() {
			if (loadingDialog != null) {
				loadingDialog.dismissDialog();
			}
			ToastUtil.showLong(GatewayAddAct.this, "连接主机失败");
		}
	};

	/**
	 * Shows a dialog that touching outside does not close. It is shown first, so its window exists
	 * when the custom layout replaces its content. The reply text gets the fixed instruction
	 * appended.
	 */
	private void showRestartDialog(String text) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_toast, null);
		TextView tv_info = (TextView) v.findViewById(R.id.tv_content);
		Button btn_update = (Button) v.findViewById(R.id.btn_update_finish);
		resultDialog = new AlertDialog.Builder(this).create();
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.show();
		resultDialog.getWindow().setContentView(v);
		tv_info.setText(text + "\n请在主机启动后,刷新主机列表,重新添加!");
		btn_update.setOnClickListener(resultClickListener);
	}

	/**
	 * Sends with a null Message, so the reply is routed only through currentMode set to
	 * clientLinkCode.
	 */
	private void sendClientLink() {
		Logger.logInfo("连接主机", "clientlink......");
		currentMode = clientLinkCode;
		sendRequest("clientlink?id=" + gatewayItem.getHomeId(), null);
	}

	/**
	 * The id is lowercased before sending; the reply arrives as what 4.
	 */
	private void sendAddUser(String id, String psw) {
		Message msg = messageHandler.obtainMessage();
		msg.what = 4;
		sendRequest("SolaAddUser?psw=" + psw + "&SolaId=" + id.toLowerCase() + "&auth=0&lock=0&lang="
				+ LanguageSwitcher.getLanguageSetting(this), msg);
	}

	/**
	 * Runs the web-service call on a background thread. A non-empty group device id replaces the
	 * home id as the device id. A null result posts 113, otherwise the JSON is posted as what 2.
	 */
	public void addGateway(final GatewayInfo e) {
		new Thread() {
			public void run() {
				try {
					String devId = e.getHomeId();
					if (e.getGroupDevId() != null && !TextUtils.isEmpty(e.getGroupDevId()))
						devId = e.getGroupDevId();
					Logger.logInfo("addGateway= devID=",
							devId + "groupId=" + e.getGroupId() + "/item=" + e.toString());
					JSONObject addResult = WebServiceApi.addGw(GatewayAddAct.this,
							String.valueOf(userId), devId, e.getDevId(), e.getGatewayName(), 1, e);
					if (addResult == null) {
						messageHandler.sendEmptyMessage(113);
					} else {
						final Message msg = messageHandler.obtainMessage();
						msg.what = 2;
						msg.obj = addResult;
						msg.sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reads lines until readLine returns null, an IOException occurs, or closeSocket sets socket
	 * to null. Closing the socket from another thread makes the blocked readLine fail, which ends
	 * the loop.
	 */
	class SocketListener implements Runnable {
		public void run() {
			int length = 0;
			while (length > -1 && socket != null) {
				Logger.logInfo("listenThread", "while");
				try {
					String str;
					str = bufferedReader.readLine();
					if (str == null)
						length = -1;
					else if (str != null) {
							if(str.equals("haha")){
								Logger.logInfo("接收线程str:", str);
								continue;
							}
						String utf8Text = new String(str.getBytes(), "utf-8");
						String strReceive = codec.decrypt(utf8Text);
						Logger.logInfo("SocketConn返回:", strReceive);
						JSONObject jsonObject = null;
						// When parsing fails, jsonObject stays null, and the isNull call below
						// throws into the e2 handler, so the line is dropped.
						int code = 0;
						String msg = null;
						try {
							jsonObject = new JSONObject(strReceive);
							code = jsonObject.getInt("status");
							if (!jsonObject.isNull("msg")) {
								msg = jsonObject.getString("msg");
							}
							Logger.logInfo("status:", "" + code);
						} catch (Exception e) {
							// 解析服务器数据
							e.printStackTrace();
						}

						try {
							Message message;
							// Status 203 closes the socket from this thread, where closeSocket
							// skips the join, and posts 1200. The object is still routed below as
							// usual.
							if (code == 203) {
								closeSocket();
								message = messageHandler.obtainMessage();
								message.what = 1200;
								message.obj = msg;
								message.sendToTarget();
							}

							if (jsonObject.isNull("funcid")) {
								Logger.logInfo("没有funcid:", jsonObject.toString() + "/currentmode:"
										+ currentMode);
								message = messageHandler.obtainMessage();
								message.what = currentMode;
								message.obj = jsonObject;
								message.sendToTarget();
							} else {
								int id = jsonObject.getInt("funcid");
								Logger.logInfo("接收线程", "" + id);
								// Removing the entry means each stored Message is delivered at
								// most once.
								message = pendingMessages.remove(id);
								if (message == null) {
									message = messageHandler.obtainMessage();
									message.what = currentMode;
								}

								message.obj = jsonObject;
								// Only Messages with a handler target are sent.
								if (message.getTarget() != null)
									message.sendToTarget();
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					length = -1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Always sleeps 500 ms first. The teardown runs only while socket is non-null, so a second
	 * call just sleeps. The listener is joined unless it is the calling thread, since a thread
	 * cannot wait for itself to end.
	 */
	private void closeSocket() {
		Logger.logInfo("关闭", "closeSocket");
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (socket != null) {
			try {
				socket.close();
				socket = null;
				// 在接收线程内调用时不能等待自身结束
				if (Thread.currentThread() != listenThread) {
					listenThread.join();
				}
				bufferedReader = null;
				printWriter = null;
				if (timer != null) {
					timer.cancel();
				}
				Logger.logInfo("listenThread接收线程:", "释放socket");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int funcIdCounter;

	/**
	 * Synchronized so the counter and map stay paired. For example, with the counter at 3,
	 * "getVersion" becomes "getVersion?funcid=3" and a command with a query gets "&funcid=3". The
	 * text is then encrypted, ended with CRLF, and the Message is stored under 3.
	 */
	public synchronized boolean sendRequest(String cmd, Message msg) {
		String funcid = cmd.trim();
		funcIdCounter++;
		if (funcid.contains("\r\n")) {
			funcid = funcid.replace("\r\n", "");
		}
		if (funcid.contains("?")) {
			funcid += "&funcid=" + funcIdCounter;
		} else {
			funcid += "?funcid=" + funcIdCounter;
		}
		// 日志中隐藏密码
		Logger.logInfo("已发送数据", funcid.replaceAll("psw=[^&]*", "psw=***"));
		funcid = codec.encrypt(funcid);
		funcid += "\r\n";
		if (msg != null)
			pendingMessages.put(Integer.valueOf(funcIdCounter), msg);
		return sendRaw(funcid);
	}

	/**
	 * Writes on a new thread so the caller never touches the socket, then sleeps 200 ms, which
	 * blocks the caller and spaces consecutive sends. The result reflects only that sleep, not
	 * whether the write happened.
	 */
	private synchronized boolean sendRaw(final String packet) {
		boolean bool = false;
		try {
			new Thread() {
				public void run() {
					if (printWriter != null) {
						try {
							printWriter.print(packet);
							printWriter.flush();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			Thread.sleep(200);
			bool = true;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return bool;
	}

	/**
	 * Sets currentMode to 211 before sending, so the reply without a stored Message reaches case
	 * 211. The mode stays 211 afterward for later unmatched replies.
	 */
	private void sendGetVersion() {
		currentMode = 211;
		sendRequest("getVersion", null);
	}

	private void checkUpgrade() {
		Message msg = messageHandler.obtainMessage();
		msg.what = 301;
		// The reply arrives as what 301, where status 1 opens the upgrade dialog.
		sendRequest("checkUpgradeInfo", msg);// 检测升级
	}
}
