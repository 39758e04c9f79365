/*
 * Drives a step-by-step login to a host over a shared SocketClient, using a dedicated looper
 * thread for connecting and a Handler for replies. login() resets shared state and starts
 * LoginThread, which opens the socket. The connection callback then sends client-link or version
 * queries, and each reply lands in responseHandler, which picks the next request (activation
 * checks, login, server name, gateway check) or ends with returnResult. Every request posts a
 * 5-second timeoutTask that the next reply cancels. Pushed statuses from the socket can trigger a
 * silent OAuth refresh or a rebuild from cached credentials through reauthenticate().
 */
package com.sdk.core.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.f.a.callback.Callbacks;
import com.f.a.callback.CloudManager;
import com.f.a.callback.ResultCallback;
import com.sdk.core.prefs.PreferenceUtil;
import com.sdk.login.NetworkState;
import com.sdk.login.OAuthTask;
import com.sdk.login.SocketClient;
import com.sdk.login.WebService;
import com.f.a.util.AesCipher;
import com.f.a.util.AppUtils;
import com.f.a.util.DebugLog;

import org.json.JSONObject;

public class ConnectionState {

	/**
	 * 默认登录方式
	 */
	private static int loginType = 1;
	/**
	 * Process-wide flag, true from login() until returnResult; shared by every instance because it
	 * is static.
	 */
	public static boolean loggingIn;
	/**
	 * When set, a successful SDK login skips the server-name and gateway check and reports success
	 * at once.
	 */
	public static boolean relogin;
	/**
	 * Defaults kept when the Builder supplies no host or port; the port stays text and is handed
	 * to connect unchanged.
	 */
	private String serverHost = "203.0.113.10";
	private String serverPort = "9000";
	private String deviceId;
	private String account;
	private String password;
	/**
	 * Static, so the last instance built or the last setAppId call decides the suffix used by
	 * suffixWithAppId for every instance.
	 */
	private static String appId;
	/**
	 * Written only by the Builder constructor, so a Builder must be created before any instance
	 * uses a context.
	 */
	private static Context appContext;
	private boolean retryOnFail;
	private boolean newProtocol;
	private int versionCode;
	private String version;
	/**
	 * One socket shared by all instances; resetState and failed results close this same
	 * connection.
	 */
	private static SocketClient socket;
	/**
	 * Receives both success and failure results from returnResult, despite the separate
	 * failListener.
	 */
	private ResultCallback loginListener;
	/**
	 * Used for pushed events and for relogin failures, not for the first login's result.
	 */
	private ResultCallback failListener;
	/**
	 * No code in this class changes it, so with SDK_LOGIN the connection callback always takes the
	 * client-link branch.
	 */
	private int connectionState = 2;
	private int retryCount = 0;
	private int solaUid;
	private int serverId;
	
	private ConnectionState() {
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public void setDeviceId(String id) {
		deviceId = id;
	}

	public void setAppId(String id) {
		appId = id;
	}

	public void setRetryOnFail(boolean retry) {
		retryOnFail = retry;
	}

	/**
	 * Plain concatenation, e.g. account "user" with appId "42" gives "user42".
	 */
	private static String suffixWithAppId(String str) {
		return str + appId;
	}

	/**
	 * Clears the flag before closing so a new login starts from a closed socket.
	 */
	public static void resetState() {
		loggingIn = false;
		if (socket != null) {
			socket.closeConnection(false);
		}
	}

	/**
	 * 登陆入口，一般直接调用此方法登陆
	 * 
	 * @param loginListener
	 *            登陆结果监听器
	 * @param failListener
	 *            登陆失败的监听器
	 */
	public void login(ResultCallback loginListener, ResultCallback failListener) {
		// Listeners are stored before resetState so any callback raised during the close already
		// sees them.
		DebugLog.info("login--", "appID:" + appId + ",devid:" + deviceId
				+ ",hostMonitor:" + this.failListener);
		this.loginListener = loginListener;
		this.failListener = failListener;
		resetState();
		loggingIn = true;

		loginThread = new LoginThread();
		loginThread.start();

	}

	/**
	 * Needs its own Looper because initSocket runs here and SocketClient callbacks may post to
	 * this thread.
	 */
	class LoginThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			super.run();
			try {
				// Short pause before connecting, giving the socket closed by resetState time to
				// shut down.
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initSocket();
			// Blocks this thread for good; nothing in the class quits the looper.
			Looper.loop();
		}
	}

	private LoginThread loginThread;
	/**
	 * What-codes that responseHandler switches on; each request tags its Message with one of them.
	 */
	private static final int MSG_GET_VERSION = 51;
	private static final int MSG_CLIENT_LINK = 50;
	private static final int MSG_LOGIN = 52;

	/**
	 * 初始化连接
	 */
	private void initSocket() {
		// Listeners are set on the instance before connect so the connection callback reaches
		// connectionListener; any exception ends the login as a failure with status 0.
		try {
			socket = SocketClient.getInstance();
			if (pushListener != null)
				socket.setPushListener(pushListener);
			socket.setConnectionListener(connectionListener);
			socket = SocketClient.connect(appContext, serverHost,
					serverPort + "", 1);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error("socket", "init socket error");
			returnResult(false, 0, "主机连接异常!");
		}
	}

	/**
	 * Ignores isSuccess; a failed connection still goes on to send the next request.
	 */
	private Callbacks.BooleanCallback connectionListener = new Callbacks.BooleanCallback() {

		@Override
		public void onStatus(boolean isSuccess) {

			if (loginType == ConnectionState.SDK_LOGIN
					&& connectionState == 2) {
				sleepMillis(100);
				sendClientLink();
			} else {
				sendVersionQuery();
			}

		}
	};

	/**
	 * A rejected send cancels the pending timeout and fails with status 700; with a null socket
	 * nothing is sent and the timeout fires later instead.
	 */
	private void sendRequest(String url, Message msg) {
		if (socket != null) {
			if (!socket.sendMessage(url, msg, null)) {
				responseHandler.removeCallbacks(timeoutTask);
				returnResult(false, 700, "请求发送失败!");
			}
		}
	}

	/**
	 * The push handler and pushWhat are set before sending so the reply can reach responseHandler;
	 * the MSG_CLIENT_LINK case clears both again.
	 */
	private void sendClientLink() {

		Message msg = responseHandler.obtainMessage();
		msg.what = MSG_CLIENT_LINK;
		responseHandler.postDelayed(timeoutTask, TIME_OUT);
		socket.setPushHandler(responseHandler);
		SocketClient.pushWhat = MSG_CLIENT_LINK;

		sendRequest("clientlink?id=" + deviceId, msg);
	}

	/**
	 * msg.what stays at its default 0, which no case handles; only pushWhat is set to
	 * MSG_GET_VERSION here.
	 */
	private void sendVersionQuery() {

		Message msg = responseHandler.obtainMessage();
		SocketClient.pushWhat = MSG_GET_VERSION;
		responseHandler.postDelayed(timeoutTask, TIME_OUT);
		socket.setPushHandler(responseHandler);
		sendRequest("getVersion", msg);
	}
	/**
	 * Reply handled in MSG_CHECK_PWD: 1 logs in, 9 moves to telActivate, anything else fails.
	 */
	private void sendCheckActivate() {
		responseHandler.postDelayed(timeoutTask, TIME_OUT);
		Message msg = responseHandler.obtainMessage();
		msg.what = MSG_CHECK_PWD;
		sendRequest("checkActivate", msg);
	}
	
	private void sendTelActivate() {
		responseHandler.postDelayed(timeoutTask, TIME_OUT);
		Message msg = responseHandler.obtainMessage();
		msg.what = MSG_CHECK_PWD_tel;
		sendRequest("telActivate", msg);
	}
	/**
	 * Heartbeat mode follows the version check (true from version 300), and heartbeats start
	 * before the login request.
	 */
	private void connectAndLogin() {
		socket.awaitingHeartbeat = newProtocol;
		socket.startHeartbeat();
		
		sendLogin();
	}

	/**
	 * Non-smart-home apps use SdkLogin or SdkLocalLogin by loginType; the others use SolaLogin or
	 * login/loginV2.
	 */
	private void sendLogin() {
		responseHandler.postDelayed(timeoutTask, TIME_OUT);
		Message msg = responseHandler.obtainMessage();
		msg.what = MSG_LOGIN;
		String url = null;
		boolean isSdk = AppUtils.isNotSmartHomeApp(ConnectionState.appContext);
		DebugLog.info("IsSdk=", isSdk + "");
		if (isSdk) {
			if (loginType == SDK_LOGIN) {
				url = "SdkLogin?SdkId=" + account + "&SdkPsw=" + password
						+ "&device=ANDROID&version=4.0&lang="
						+ AppUtils.getLocaleCode();
				
			} else if (loginType == SDK_LOCAL_LOGIN) {
				url = String.format(
						"SdkLocalLogin?name=%s&psw=%s&device=%s&version=%s&lang=%s",
						account, password, "ANDROID",
						"4.0", AppUtils.getLocaleCode());

			}
		} else {
			url = loginType==SDK_LOGIN ? buildSolaLoginUrl() : buildLoginUrl();
		}
		
		sendRequest(url, msg);
	}

	/**
	 * Requires versionCode of 330 or more, e.g. host version "3.3.0" parses to 330 and qualifies.
	 */
	private String buildSolaLoginUrl() {
		if (versionCode>=330) {
			return "SolaLogin?SolaId=" + account + "&SolaPsw=" + password
					+ "&device=ANDROID"
					+ "&version=" + AppUtils.getVersionName(appContext) + "&lang="
					+ AppUtils.getLocaleCode();
		} 
		return null;
		
	}

	/**
	 * Picks the endpoint by host version: 320 gives "login", 330 or more gives "loginV2"; both
	 * take the same parameters.
	 */
	private String buildLoginUrl() {
		if (versionCode<330) {
			return "login?name="
					+ account
					+ "&psw="
					+ password
					+ "&device=ANDROID"
					+ "&version="
					+ AppUtils.getVersionName(appContext)
					+ "&lang=" + AppUtils.getLocaleCode();
		} else {
			return "loginV2?name="
					+ account
					+ "&psw="
					+ password
					+ "&device=ANDROID"
					+ "&version="
					+ AppUtils.getVersionName(appContext)
					+ "&lang=" + AppUtils.getLocaleCode();
		}
	}

	/**
	 * The reply is handled in MSG_GET_SERVERNAME, which passes data.name on to checkGateway.
	 */
	private void requestServerName() {
		responseHandler.postDelayed(timeoutTask, TIME_OUT);
		Message msg = responseHandler.obtainMessage();
		msg.what = MSG_GET_SERVERNAME;
		sendRequest("getServerName", msg);
	}

	/**
	 * Non-smart-home apps check with the stored OAuth app id and token; the others use the stored
	 * user info and serverId. Both report to gwListener.
	 */
	private void checkGateway(String serverName) {
		WebService server = new WebService(appContext);
		
		if (AppUtils.isNotSmartHomeApp(ConnectionState.appContext)) {
			server.checkGatewayOauth(account, deviceId,String.valueOf(PreferenceUtil.get(appContext, "key_appid", 0)) , PreferenceUtil.get(appContext, "key_token", "").toString(),
					serverName, gwListener);
		} else {
			DebugLog.error(DebugLog.tag,"gwCheck.solaUID:"+solaUid);
			server.checkGateway(PreferenceUtil.getUserInfo(appContext), deviceId, account, serverName, serverId, "cn",
					gwListener);
		}
		
	}

	/**
	 * Builds the success JSON with status 1 and the host version from the version reply.
	 */
	private void returnSuccess() {
		try {
			JSONObject json = new JSONObject();
			json.put("status", 1);
			json.put("version", version);
			json.put("msg", "登录成功!");
			returnResult(true, 1, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failure closes the socket and detaches push routing before reporting, so stray replies no
	 * longer reach responseHandler; errorId becomes the JSON status.
	 */
	private void returnResult(boolean isSuccess, int errorId, String message) {
		DebugLog.info("loginResultReturn:", isSuccess + "/" + message);
		loggingIn = false;
		if (!isSuccess && socket != null) {
			socket.closeConnection(false);
			socket.setPushHandler(null);
			SocketClient.pushWhat = -1;
		}
		try {
			if (!isSuccess) {
				
				JSONObject json = new JSONObject();
				json.put("status", errorId);
				json.put("msg", message);
				if (loginListener != null) {
					loginListener.onResult(json.toString());
				}
				
			} else {
				if (loginListener != null) {
					loginListener.onResult(message);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status 1 finishes the login; other statuses fail with the server's msg. A reply without
	 * status gives no result.
	 */
	private ResultCallback gwListener = new ResultCallback() {

		@Override
		public void onResult(String result) {
			try {
				JSONObject json = new JSONObject(result);
				if (!json.isNull("status")) {
					if (json.getInt("status") == 1) {
						returnSuccess();
					} else {
						String msg = json.getString("msg");
						returnResult(false, 0, msg);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	private static final int MSG_GET_SERVERNAME = 55;
	private static final int MSG_CHECK_PWD = 53;
	private static final int MSG_CHECK_PWD_tel = 54;

	/**
	 * Milliseconds each request may wait before timeoutTask fails the login.
	 */
	private static final int TIME_OUT = 5000;

	/**
	 * Fails with status 0. Each request posts it and responseHandler removes it on any reply, so
	 * only one step is timed at a time.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			returnResult(false, 0, "登录超时!");
		}
	};

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built this instance. Unparsable replies leave status at 0, which counts as failure in
	 * every case.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			responseHandler.removeCallbacks(timeoutTask);
			
			String message = null;
			int status = 0;
			JSONObject json = null;
			try {
				json = new JSONObject(msg.obj.toString());
				if (json != null) {
					status = json.getInt("status");
					message = json.isNull("msg") ? null : json
							.getString("msg");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case MSG_CLIENT_LINK:
				// 移除推送监听
				socket.setPushHandler(null);
				SocketClient.pushWhat = -1;
				if (status == 1) {
					sendVersionQuery();
				} else {

					returnResult(false, 0, errorMessage(status));
				}
				break;
			case MSG_GET_VERSION:
				DebugLog.info("主机版本==", msg.obj.toString());
				socket.setPushHandler(null);
				SocketClient.pushWhat = -1;
				// 210 is the success status of the version reply; anything else fails with a fixed
				// error text.
				if (status == 210) {
					try {
						version = json.getString("version");
						versionCode = parseVersion(version);

						// Version text "3.5.0" parses to 350, so it uses the new protocol (300 or
						// more) and passes the SDK minimum of 350.
						newProtocol = versionCode >= 300;
						socket.awaitingHeartbeat = newProtocol;
						if (AppUtils.isNotSmartHomeApp(appContext) && versionCode<350) {
							returnResult(false, 0, "当前主机版本低于3.5.0，暂不支持Sdk登录。");
							return;
						}
						sleepMillis(200);
						if (loginType == SDK_LOGIN) {
							connectAndLogin();
						} else {
							sendCheckActivate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					returnResult(false, 0, "登录失败，错误代码:200005");
				}
				break;
			case MSG_CHECK_PWD_tel:
				if (status == 14) {
					connectAndLogin();
				} else if (status == 15) {
					returnResult(false, 0, message);
				}
				break;
			case MSG_CHECK_PWD:
				if (status == 1) {
					connectAndLogin();
				} else if (status == 9) {
					sendTelActivate();
				} else {
					returnResult(false, 0, message);
				}
				break;
			case MSG_LOGIN:
				DebugLog.info("SOLA登录返回:", msg.obj.toString());
				// A local login finishes here; a first SDK login goes on to the server-name and
				// gateway check unless relogin is set.
				boolean successful = status == 1;
				if (successful) {
					if (loginType == SDK_LOCAL_LOGIN) {
						returnSuccess();
					} else if (loginType == SDK_LOGIN)
						if (!relogin) {
							requestServerName();
						} else {
							returnSuccess();
						}
				} else {
					// An expired token starts a silent OAuth refresh whose result reaches
					// refreshListener, which stores the new token and calls reauthenticate.
					if (status == 216) {// 身份验证过期
						loggingIn = true;
						resetState();
						new OAuthTask(appContext).setSilent(true).execute(
														PreferenceUtil.get(appContext, "key_clientid", ""),
														PreferenceUtil.get(appContext, "key_clientsecret", ""),
														PreferenceUtil.get(appContext, "key_redicturl", ""), 
														"", 
														"", 
														"", 
														"", 
														"", 
														refreshListener, 
														PreferenceUtil.get(appContext,"key_devmodel",""), 
														PreferenceUtil.get(appContext,"key_plateform",""));
					} else {
						returnResult(successful, 0, msg.obj.toString());
					}
				}
				break;
			case MSG_GET_SERVERNAME:
				try {
					if (status == 1) {
						JSONObject data = json.getJSONObject("data");
						String serverName = data.getString("name");
						checkGateway(serverName);
					} else {
						returnResult(false, 0, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 10000 maps to the host-offline text; any other status is put into a generic message, e.g. 3
	 * gives the text ending in "3".
	 */
	private String errorMessage(int status) {
		String message = "";
		if (status == 10000) {
			message = "目标主机离线";
		} else {
			message = "连接云端主机失败，错误代码：" + status;
		}
		return message;
	}

	private void sleepMillis(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes each dot in turn and parses the rest: "3.5.0" becomes "35.0", then "350", which
	 * returns 350. Text that is not numeric after this throws NumberFormatException.
	 */
	private int parseVersion(String version) {
		StringBuilder sb = new StringBuilder();
		sb.append(version);
		for (int i = 0; i < sb.length(); i++) {
			if (sb.toString().contains(".")) {
				sb.deleteCharAt(sb.toString().indexOf("."));
			}
		}
		return Integer.parseInt(sb.toString());
	}

	/**
	 * A failed relogin is passed on to failListener with its status rewritten to 201. With
	 * retryOnFail set, the raw result also goes to loginListener once, and the flag is then
	 * cleared.
	 */
	private ResultCallback reloginListener = new ResultCallback() {

		@Override
		public void onResult(String result) {
			DebugLog.info("login.doReLogin=", "" + result);
			try {
				JSONObject resultObject = new JSONObject(result);
				int errorCode = resultObject.getInt("status");
				if (resultObject != null && errorCode != 1) {
					if (failListener != null) {
						resultObject.put("status", 201);
						failListener.onResult(resultObject.toString());
					}
					
				}
				if (retryOnFail) {
					retryOnFail = false;
					if (loginListener != null) {
						DebugLog.info("requestRetry=", "" + result);
						loginListener.onResult(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 201 and 701 rebuild the login from cache. 216 refreshes the OAuth token. 26 acknowledges the
	 * cache for its gid and forwards the push. 214 is dropped, and every other status is forwarded
	 * to failListener.
	 */
	private Callbacks.StringCallback pushListener = new Callbacks.StringCallback() {

		@Override
		public void onResult(String result) {
			DebugLog.info("pushListener", result);
			int status = 0;
			int gid = 0;
			try {
				JSONObject obj = new JSONObject(result);
				if (!obj.isNull("status")) {
					status = obj.getInt("status");
				}
				if (status == 26) {
					gid = obj.isNull("gid") ? 0 : obj.getInt("gid");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (status == 201
					|| status == 701) {	
				DebugLog.info("server_interrupt:", status+"/netState:"+NetworkState.getNetworkState(appContext));
				reauthenticate();
			} else if (status == 216) {
				resetState();
				new OAuthTask(appContext).setSilent(true).execute(
												PreferenceUtil.get(appContext, "key_clientid", ""),
												PreferenceUtil.get(appContext, "key_clientsecret", ""),
												PreferenceUtil.get(appContext, "key_redicturl", ""), 
												"", 
												"", 
												"", 
												"", 
												"", 
												refreshListener, 
												PreferenceUtil.get(appContext,"key_devmodel",""), 
												PreferenceUtil.get(appContext,"key_plateform",""));
			} else if (status == 26) {
				sendRequest("acceptCache?gid=" + gid, responseHandler.obtainMessage());
				if (failListener != null) {
					failListener.onResult(result);
				}
			} else if (status != 214) {
				if (failListener != null) {
					failListener.onResult(result);
				}
			}
		}
	};

	/**
	 * A missing access_token is passed on as a failure. Otherwise the uid and token are stored
	 * under key_appid and key_token before reauthenticate, so buildFromCache and checkGateway read
	 * the new values.
	 */
	private ResultCallback refreshListener = new ResultCallback() {

		@Override
		public void onResult(String result) {
			if (result == null)
				return;
			try {
				DebugLog.info("refreshToken=", result);
				JSONObject json = new JSONObject(result);
				String token = json.isNull("access_token") ? null : json
						.getString("access_token");
				if (token == null) {
					if (failListener != null) {
						failListener.onResult(result);
					}

				} else {
					token = json.getString("access_token");
					int uid = json.getInt("uid");
					PreferenceUtil.put(appContext, "key_appid", uid);
					PreferenceUtil.put(appContext, "key_token",
							token);
					reauthenticate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Needs the socket from an earlier initSocket. It starts a fresh login from cached
	 * credentials, with reloginListener for results and the CloudManager callback as failListener.
	 */
	public void reauthenticate() {
		socket.setPushListener(pushListener);
		new Builder(appContext).buildFromCache().login(reloginListener,
				CloudManager.getInstance(appContext).callback);
	}

	private static final int SDK_LOGIN = 1;
	private static final int SDK_LOCAL_LOGIN = 2;

	/**
	 * Collects optional settings; unset fields keep the instance defaults.
	 */
	public static class Builder {

		/**
		 * Sets the shared static context used by every instance and by build().
		 */
		public Builder(Context context) {
			appContext = context;
		}

		private String host;
		private String port;
		private String deviceId;
		private String account;
		private String password;
		private String appId;
		private boolean retryOnFail;

		public Builder setDeviceId(String deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		public Builder setAccount(String account) {
			this.account = account;
			return this;
		}
		

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setRetryOnFail(boolean retry) {
			this.retryOnFail = retry;
			return this;
		}

		/**
		 * 
		 * @return 登陆实例
		 */
		public ConnectionState build() {
			ConnectionState obj = new ConnectionState();
			if (host != null) {
				obj.setServerHost(host);
			}
			if (port != null) {
				obj.setServerPort(port);
			}
			if (deviceId != null) {
				obj.setDeviceId(deviceId);
			}
			// setAppId runs before the account is suffixed because suffixWithAppId reads the
			// static appId this sets.
			if (appId != null) {
				obj.setAppId(appId);
			}
			if (account != null) {
				if (AppUtils.isNotSmartHomeApp(appContext) && loginType==SDK_LOGIN) {
					account = suffixWithAppId(account);
				} 
				obj.setAccount(account);
			}
			// Without a password, the account, already suffixed, doubles as the password.
			if (password != null) {
				obj.setPassword(password);
			} else {
				obj.setPassword(account);
			}
			obj.setRetryOnFail(retryOnFail);
			return obj;
		}

		/**
		 * 使用已验证希望缓存的参数构建并返回登陆实例
		 * 
		 * @return 登陆实例
		 */
		public ConnectionState buildFromCache() {
			// Reads the cached device id (decrypted), the user id and the app id from preferences;
			// the user id serves as both account and password.
			ConnectionState obj = new ConnectionState();

			String devId = AesCipher.getDefault().decrypt(PreferenceUtil.get(appContext, "key_devid", "").toString());
			String usrname = PreferenceUtil.get(appContext,"key_userid","").toString();

			obj.setAppId(String.valueOf(PreferenceUtil.get(appContext, "key_appid", 0)));
			obj.setDeviceId(devId);
			obj.setRetryOnFail(retryOnFail);
			// Same suffix rule as build(), so the cached user id matches the account a first SDK
			// login would send.
			if (AppUtils.isNotSmartHomeApp(appContext) && loginType == SDK_LOGIN) {
				account = suffixWithAppId(account);
				obj.setAccount(suffixWithAppId(usrname));
				obj.setPassword(suffixWithAppId(usrname));
			} else {
				obj.setAccount(usrname);
				obj.setPassword(usrname);
			}

			return obj;
		}

	}
}
