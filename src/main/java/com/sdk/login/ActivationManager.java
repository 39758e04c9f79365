/*
 * Runs a gateway operation over a socket session and reports a JSON result through the caller's
 * ResultCallback. startThread runs connectSocket on a new Looper thread. The connection listener
 * then sends clientlink or getVersion, depending on step and authType. Each reply reaches handler
 * under its what code (50, 51, 53, 54 or 55). After the version reply, action picks the next
 * stage: an activation check, an HTTP user removal, or a password edit. A successful user add then
 * leads to addGatewayOauth. A shared timeoutTask is posted before most sends and removed on
 * replies; if it fires, failure is reported after five seconds.
 */
package com.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.f.a.callback.Callbacks.BooleanCallback;
import com.f.a.callback.ResultCallback;
import com.f.a.util.AppUtils;
import com.f.a.util.DebugLog;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivationManager {

	private Activity activity;
	private String host;
	private int port;
	private String clientId, username, credential;
	/**
	 * Gateway version with its dots removed, so "3.5.0" is stored as 350; set when reply 51
	 * arrives.
	 */
	public int version;
	/**
	 * True when the parsed version exceeds 310; the same value is copied into
	 * socket.awaitingHeartbeat.
	 */
	private boolean versionAccepted;
	private ResultCallback callback;
	private String extraKey;
	private RequestManager apiClient;
	private WebService activationApi;
	/**
	 * action picks what follows the version reply (1 checks activation then adds the user, 2
	 * removes the user, 4 edits the password); step and authType pick the first command after
	 * connecting.
	 */
	private int action, step, sdkId,authType, retryCount = 0, userId;
	private String password, passwordSuffix;
	private SocketThread thread;
	private SocketClient socket;
	
	
	/**
	 * Handles the SdkAddUser reply. Status 1 goes on to addGatewayOauth, which reports to the
	 * caller's callback; any other status is forwarded unchanged. Unparsable JSON is only printed,
	 * and the caller gets no result.
	 */
	private ResultCallback activateCallback = new ResultCallback() {
		@Override
		public void onResult(String msg) {
			try {
				JSONObject object = new JSONObject(msg);
				int status = object.getInt("status");
				if(status == 1) {
					activationApi.addGatewayOauth(sdkId + "", clientId, username, credential, userId+"", 6, callback);
				} else if(callback != null) {
					callback.onResult(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Starts the socket thread when an HTTP reply carries status 1; otherwise the reply is
	 * forwarded to the caller.
	 */
	private ResultCallback connectCallback = new ResultCallback() {
		@Override
		public void onResult(String msg) {
			try {
				JSONObject object = new JSONObject(msg);
				int status = object.getInt("status");
				if(status == 1) {
					startThread();
				} else if(callback != null) {
					callback.onResult(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public ActivationManager(Activity activity, String ip, int port, String clientname, String name, String pass) {
		this.activity = activity;
		this.host = ip;
		this.port = port;
		this.clientId = clientname;
		this.username = name;
		this.credential = pass;
		this.apiClient = RequestManager.getInstance(activity);
		activationApi = new WebService(activity);
	}
	
	/**
	 * Gives connectSocket its own thread with a prepared Looper; Looper.loop keeps that thread
	 * alive after connecting until its Looper is quit.
	 */
	class SocketThread extends Thread {

		public SocketThread() {
		}

		@Override
		public void run() {
			Looper.prepare();
			super.run();
			connectSocket();
			Looper.loop();
		}

	};
	//连接Socket结果回调
	private BooleanCallback stateListener = new BooleanCallback(){
		@Override
		public void onStatus(boolean status) {
			// The status flag is not read. Step 2 always sends getVersion first. Step 1 sends
			// clientlink first only when authType is 2. Any other step sends nothing, and the flow
			// stays idle.
			if(step==2){
				sendGetVersion();			
			}else if(step==1){
				if(authType==2){
					sendClientLink();
				}else{
					sendGetVersion();
				}
			}
		}
	};
	
	public void startThread() {
		thread = new SocketThread();
		thread.start();
	}

	/**
	 * Sets action 4 so that the version reply triggers editPwd. The mode value becomes step, so 1
	 * or 2 decides whether clientlink comes before getVersion. The edit result comes back as what
	 * 55 and is forwarded raw.
	 */
	public void startEditPassword(String lastPwd, String newPwdSuffix, int mode, int authType, ResultCallback callback){
		this.step = mode;
		this.authType = authType;
		this.callback = callback;
		this.password = lastPwd;
		this.passwordSuffix = newPwdSuffix;
		action = 4;
		startThread();
	}

	/**
	 * The listener is registered on the shared SocketClient before connect, so the connect status
	 * reaches stateListener. An exception reports failure, with the host in the message.
	 */
	private void connectSocket() {
		try {
			socket = SocketClient.getInstance();
			socket.setConnectionListener(stateListener);
			socket = SocketClient.connect(activity, host, port+"", 1);	
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error("socket", "init socket error");
			notifyResult(false, "socket init error,ip:"+host);
		}
	}

	/**
	 * When the socket refuses a send, the pending timeout is cancelled so that failure is reported
	 * once. With no socket, the request is dropped without any report.
	 */
	private void sendRequest(String command, Message msg) {
		if(socket!=null){
			if(!socket.sendMessage(command, msg, null)) {
				handler.removeCallbacks(timeoutTask);
				notifyResult(false, "");
			}
		}
	}

	/**
	 * Points the push route (handler plus the static pushWhat 50) at this reply, so the clientlink
	 * answer arrives as message 50; the 5 s timeout is armed first.
	 */
	private void sendClientLink() {
		Message msg = handler.obtainMessage();
		msg.what = 50;
		handler.postDelayed(timeoutTask, 5000);
		socket.setPushHandler(handler);
		SocketClient.pushWhat = 50;
		sendRequest("clientlink?id=" + clientId, msg);
	}
	
	/**
	 * The reply is expected through the push route as what 51; the message passed to sendRequest
	 * keeps what 0.
	 */
	private void sendGetVersion() {
		Message msg = handler.obtainMessage();
		SocketClient.pushWhat = 51;
		handler.postDelayed(timeoutTask, 5000);
		socket.setPushHandler(handler);
		sendRequest("getVersion", msg);
	}
	
	/**
	 * Reply arrives as 53: status 1 adds the user, 9 falls back to telActivate, and any other
	 * status only clears the timeout.
	 */
	private void sendCheckActivate() {
		handler.postDelayed(timeoutTask, 5000);
		Message msg = handler.obtainMessage();
		msg.what = 53;
		sendRequest("checkActivate", msg);
	}

	/**
	 * Reply arrives as 54: status 14 goes on to the user request, 15 fails with the gateway's msg,
	 * and others only clear the timeout.
	 */
	private void sendTelActivate() {
		handler.postDelayed(timeoutTask, 5000);
		Message msg = handler.obtainMessage();
		msg.what = 54;
		sendRequest("telActivate", msg);
	}

	/**
	 * On failure the connection is closed and {"status":0,"msg":...} is sent; on success the
	 * callback receives an empty object "{}".
	 */
	private void notifyResult(boolean result, String msg){
		if(!result){
			socket.closeConnection(false);
		}
		JSONObject object = new JSONObject();
		try {
			if(!result){
				object.put("status", 0);
				object.put("msg", msg);
			}
			if(callback!=null){
				callback.onResult(object.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the dots and then parses, e.g. "3.1.0" gives "310", which gives 310; a non-numeric
	 * remainder throws NumberFormatException, caught in case 51.
	 */
	private int parseVersion(String ver) {
		StringBuilder sb = new StringBuilder();
		sb.append(ver);
		for(int i=0; i<sb.length(); i++) {
			if(sb.toString().contains(".")) {
				sb.deleteCharAt(sb.toString().indexOf("."));
			}
		}
		return Integer.parseInt(sb.toString());
	}
	
	/**
	 * Blocks the calling thread; used here for a 200 ms pause between the version reply and the
	 * next command.
	 */
	private void sleepMillis(int time){
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * manager, and replies are handled there. If parsing fails, status stays 0, which takes the
	 * failure branch in cases 50 and 51.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int status = 0;
			String message = null;
			JSONObject obj = null;
			try {
				obj = new JSONObject(msg.obj.toString());
				status = obj.getInt("status");
				if(!obj.isNull("msg")){
					message = obj.getString("msg");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			switch (msg.what) {
			case 50:
				// Clears the timeout and the push route before deciding, so the next command can
				// arm its own.
				this.removeCallbacks(timeoutTask);
				socket.setPushHandler(null);
				SocketClient.pushWhat = -1;
				if(status == 1){
					sendGetVersion();
				} else {
					notifyResult(false, errorMessage(status));
				}
				break;
			case 51:
				this.removeCallbacks(timeoutTask);
				socket.setPushHandler(null);
				SocketClient.pushWhat = -1;
				// 210 is the only status treated as a successful version reply.
				if (status == 210) {
					try {
						String v = obj.getString("version");
						version = parseVersion(v);							
						versionAccepted = version>310 ? true:false;
						socket.awaitingHeartbeat = versionAccepted;
						// A non smart-home app needs a version of at least 350, e.g. 340 fails
						// with an empty message.
						if(AppUtils.isNotSmartHomeApp(activity) && version < 350){
							notifyResult(false, "");
							return;
						}
						sleepMillis(200);
						// The 200 ms pause has passed; action now chooses the next stage of the
						// flow.
						if(action==1) {
							sendCheckActivate();
						} else if(action==2) {
							if(authType==2){
								HashMap<String, Object> urlParams = new HashMap<String, Object>();
								urlParams.put("SdkId", sdkId+"");
								urlParams.put("", extraKey);
								apiClient.sendRequest("delSdkUser", urlParams, callback);
							}else{
								sendCheckActivate();
							}
						} else if(action == 4) {
							Message msg2 = handler.obtainMessage();
							msg2.what = 55;
							sendRequest("editPwd?name=admin&oPsw="+password+""+passwordSuffix, msg2);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					notifyResult(false, "");
				}
				break;
			case 53:
				this.removeCallbacks(timeoutTask);
				if(status == 1) {
					sendUserRequest();
				} else if(status == 9) {
					sendTelActivate();
				}
				break;
			case 54:
				this.removeCallbacks(timeoutTask);
				if(status == 14) {
					sendUserRequest();
				} else if(status == 15) {
					notifyResult(false, message);
				}
				break;
			case 55:
				// The edit result goes to the caller as parsed; if msg.obj could not be parsed,
				// nothing is reported.
				if(callback != null && obj != null) {
					callback.onResult(obj.toString());
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Action 1 posts SdkAddUser with auth and lock "0" and handles the reply through
	 * activateCallback. Action 2 posts delSdkUser straight to the caller's callback. Other actions
	 * send nothing.
	 */
	private void sendUserRequest() {
		if(action == 1) {
			HashMap<String, Object> urlParams = new HashMap<String, Object>();
			urlParams.put("SdkId", sdkId+"");
			urlParams.put("auth", "0");
			urlParams.put("lock", "0");
			urlParams.put("", extraKey);
			urlParams.put("lang", "");
			apiClient.sendRequest("SdkAddUser", urlParams, activateCallback);
			
		} else if(action == 2) {
			HashMap<String, Object> urlParams = new HashMap<String, Object>();
			urlParams.put("SdkId", sdkId+"");
			urlParams.put("", extraKey);
			apiClient.sendRequest("delSdkUser", urlParams, callback);
		}
	}

	/**
	 * Posted 5000 ms ahead of each awaited reply; it runs on the handler's thread and reports
	 * failure, which also closes the socket.
	 */
	private Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run() {
			notifyResult(false, "");
		}
	};
	
	/**
	 * Maps 10000 to a fixed host-offline text; any other status is returned as its decimal string,
	 * e.g. 7 becomes "7".
	 */
	private String errorMessage(int status){
		String msg;
		if(status == 10000){
			msg = "目标主机离线";
		}else{
			msg = status+"";
		}
		return msg;
	}
}
