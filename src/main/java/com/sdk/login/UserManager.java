/*
 * Registers an SDK user with a gateway and then binds the gateway to a remote account.
 * ClientBuilder stores the shared Context and RequestManager in static fields and fills a new
 * instance. connect opens the socket on a worker thread; the connect listener sends clientlink,
 * and handler chains reply 20001 to a getVersion request answered as 20002. A version reply of 210
 * leads to an SdkAddUser HTTP call. Through activationCallback, its result either triggers
 * addGatewayOauth or is passed to the caller. Failures close the socket and report status 0.
 */
package com.sdk.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.f.a.callback.Callbacks.BooleanCallback;
import com.f.a.callback.ResultCallback;
import com.f.a.util.AppUtils;
import com.f.a.util.DebugLog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户注册登录类
 */
public class UserManager {

	/**
	 * Default port, kept unless setServerPort supplies another.
	 */
	private String serverPort = "9000";
	private ResultCallback callback;
	private String sdkId, linkId, account, token, appKey, clientName = "", serverHost, userPassword;
	/**
	 * connect sets mode to addUserMode, which sends the 20002 reply on to SdkAddUser.
	 */
	private int addUserMode = 1, mode;
	/**
	 * Static, so the Context and RequestManager from the latest build call serve every
	 * UserManager.
	 */
	private static Context appContext;
	private static RequestManager apiClient;
	private SocketClient socket;
	private WebService activationApi;

	//连接Socket结果回调
	private BooleanCallback connectListener = new BooleanCallback(){
		@Override
		public void onStatus(boolean status) {
			// Ignores the status flag and routes the clientlink reply through the push handler as
			// 20001.
			Message msg = handler.obtainMessage();
			msg.what = 20001;
			socket.setPushHandler(handler);
			SocketClient.pushWhat = 20001;
			sendRequest("clientlink?id="+linkId, msg);
		}
	};

	/**
	 * 入参设置
	 */
	public void setSdkId(String sdkId){
		this.sdkId = sdkId;
	}

	/**
	 * 入参设置
	 */
	public void setServerHost(String companyUrl){
		this.serverHost = companyUrl;
	}

	/**
	 * 入参设置
	 */
	public void setAppKey(String appKey){
		this.appKey = appKey;
	}

	/**
	 * 入参设置
	 */
	public void setClientName(String clientName){
		this.clientName = clientName;
	}

	/**
	 * 入参设置
	 * @param serverPort 网关端口，没有就直接省略不填
	 */
	public void setServerPort(String serverPort){
		this.serverPort = serverPort;
	}

	/**
	 * 入参设置
	 * @param linkId 网关ID标识，相当于网关的唯一密码
	 */
	public void setLinkId(String linkId){
		this.linkId = linkId;
	}

	/**
	 * 入参设置
	 * @param account 远程登录的账号
	 */
	public void setAccount(String account){
		this.account = account;
	}

	/**
	 * 入参设置
	 * @param token 远程登录的密码
	 */
	public void setToken(String token){
		this.token = token;
	}

	/**
	 * 入参设置
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	/**
	 * sdk注册链接方法
	 *
	 */
	public void connect(ResultCallback listener)throws NumberFormatException, IOException {
		// Requires build to have set appContext first, because the WebService and the socket both
		// use it; a connect exception reports status 0.
		callback = listener;
		mode = addUserMode;
		activationApi = new WebService(appContext);
		new Thread() {
			public void run() {
				try {
					socket = SocketClient.getInstance();
					socket.setConnectionListener(connectListener);
					socket = SocketClient.connect(appContext, serverHost, serverPort+"", 1);
				} catch (Exception e) {
					e.printStackTrace();
					notifyResult(0,"");
				}
			};
		}.start();
	}

	/**
	 * A refused send reports status 0 and closes the socket; with no socket, nothing is sent or
	 * reported.
	 */
	private void sendRequest(String command, Message msg) {
		if(socket!=null){
			if(!socket.sendMessage(command, msg, null)) {
				notifyResult(0, "");
			}
		}
	}

	/**
	 * 关闭连接并回调结果
	 * @param status
	 * @param message
     */
	private void notifyResult(int status, String message){
		if (socket != null) {
			socket.closeConnection(false);
		}
		JSONObject object = new JSONObject();
		try {
			object.put("status", status);
			object.put("msg", message);
        } catch (Exception e) {
                e.printStackTrace();
        }
        if(callback!=null){
            callback.onResult(object.toString());
        }
	}

	/**
	 * Bound to the Looper of the constructing thread. A null or unparsable msg.obj, or one without
	 * status, leaves status 0 and takes the failure branch.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			int status = 0;
			JSONObject obj = null;
			try {
                if (msg.obj != null) {
                    obj = new JSONObject(msg.obj.toString());
                    if(!obj.isNull("status")){
                        status = obj.getInt("status");
                    }
                    if(!obj.isNull("msg")){
                        obj.getString("msg");
                    }
                }
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			switch (msg.what) {
			case 20001: {
				DebugLog.info("clientLink=",String.valueOf(msg.obj));
				// Clears the clientlink route, then re-arms it as 20002 for the version reply.
				socket.setPushHandler(null);
				SocketClient.pushWhat = -1;
				if(status == 1){
					Message msg2 = handler.obtainMessage();
					msg2.what = 20002;
					SocketClient.pushWhat = 20002;
					socket.setPushHandler(handler);
					sendRequest("getVersion", msg2);
				} else {
					notifyResult(0, "");
				}
			}
				break;
			case 20002: {
				DebugLog.info("getVersion=",String.valueOf(msg.obj));
				socket.setPushHandler(null);
				SocketClient.pushWhat = -1;
				if (status == 210) {
					try {
						String v = obj.getString("version");
						// Dots are stripped before parsing, e.g. "3.5.0" gives 350. Above 310
						// turns on heartbeat waiting, and a non smart-home app needs at least 350.
						int version = Integer.parseInt(v.replace(".", "").trim());
                        socket.awaitingHeartbeat = version > 310;
						if(AppUtils.isNotSmartHomeApp(appContext) && version < 350){
							notifyResult(0, "");
							return;
						}
						// Pauses the handler thread for 200 ms before the HTTP add-user call.
						Thread.sleep(200);
						if(mode==addUserMode){
							DebugLog.info("addUser=","account="+sdkId);
							HashMap<String, Object> urlParams = new HashMap<>();
							urlParams.put("SdkId", sdkId);
							urlParams.put("auth", "0");
							urlParams.put("lock", "0");
							urlParams.put("", userPassword);
							urlParams.put("lang", "");
							apiClient.sendRequest("SdkAddUser", urlParams, activationCallback);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					notifyResult(0, "");
				}
			}
				break;
			}
		};
	};
	//激活操作,校验
	private ResultCallback activationCallback = new ResultCallback() {
		@Override
		public void onResult(String s) {
			// The socket is closed before acting because only WebService calls follow. Status 1
			// continues to addGatewayOauth with the caller's callback; anything else goes to the
			// caller as is.
			try {
				JSONObject object = new JSONObject(s);
				int status = object.getInt("status");
				if (socket != null) {
					socket.closeConnection(false);
				}
				if(status == 1) {
					activationApi.addGatewayOauth(sdkId , linkId, account, token, appKey, 6, callback);
				} else if(callback != null) {
					callback.onResult(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 注册用户构造器
	 */
	public static class ClientBuilder {
		/**
		 * clientName and serverPort have no with-method, so they stay null and the instance keeps
		 * its own defaults.
		 */
		private String sdkId,serverHost,appKey,clientName,serverPort,linkId,account,token,userPassword;

		public ClientBuilder withSdkId(String sdkId){
			this.sdkId = sdkId;
			return this;
		}

		public ClientBuilder withServerHost(String companyUrl){
			this.serverHost = companyUrl;
			return this;
		}

		public ClientBuilder withAppKey(String appKey){
			this.appKey = appKey;
			return this;
		}

		public ClientBuilder withLinkId(String linkId){
			this.linkId = linkId;
			return this;
		}

		public ClientBuilder withAccount(String account){
			this.account = account;
			return this;
		}

		public ClientBuilder withToken(String token){
			this.token = token;
			return this;
		}

		public ClientBuilder withUserPassword(String userPassword) {
			this.userPassword = userPassword;
			return this;
		}

		/**
		 * Overwrites the static context and RequestManager used by all instances. Only non-null
		 * builder fields are copied, so unset ones keep the instance defaults, such as clientName
		 * "" and port "9000".
		 */
		public UserManager build(Context context){
			appContext=context;
			apiClient = RequestManager.getInstance(appContext);
			UserManager manager = new UserManager();
			if(sdkId!=null){
				manager.setSdkId(sdkId);
			}
			if(clientName!=null){
				manager.setClientName(clientName);
			}
			if(serverPort!=null){
				manager.setServerPort(serverPort);
			}
			if(linkId!=null){
				manager.setLinkId(linkId);
			}
			if(account!=null){
				manager.setAccount(account);
			}
			if(token!=null){
				manager.setToken(token);
			}
			if(serverHost!=null){
				manager.setServerHost(serverHost);
			}
			if(appKey!=null){
				manager.setAppKey(appKey);
			}
			if(userPassword!=null){
				manager.setUserPassword(userPassword);
			}
			
			return manager;
		}
	}


}
