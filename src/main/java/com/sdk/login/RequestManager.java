/*
 * Sends device commands over the shared SocketClient, logging in first when the connection is
 * down. With non-empty params and a smart-home app context, sendRequest forwards the Message
 * stored under msg. Otherwise it appends params as a query string and sends directly if connected.
 * When disconnected with no login under way, it stashes the request, and login rebuilds a
 * ConnectionState from the preferences OAuthTask saved; reLoginListener then sends or fails the
 * stashed request.
 */
package com.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.smarthome.sdk.base.BaseManager;
import com.f.a.callback.ResultCallback;
import com.sdk.core.prefs.PreferenceUtil;
import com.sdk.core.login.ConnectionState;
import com.f.a.util.AesCipher;
import com.f.a.util.AppUtils;
import com.f.a.util.DebugLog;
import com.f.a.util.DeviceCommandBuilder;

import java.util.Map;

import org.json.JSONObject;

public class RequestManager extends BaseManager {

    /**
     * Overwritten by every getInstance call, so the latest caller's context is used.
     */
    private static Context appContext;
    private SocketClient dispatcher;
    private static RequestManager instance;
    private static AesCipher codec;

    private String requestCmd;
    private Message pendingMessage;
    private ResultCallback pendingListener;
    private Handler handler = new Handler();

    private RequestManager() {
        if (dispatcher == null) {
            dispatcher = SocketClient.getInstance();
        }
    }

    public static RequestManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                    codec = AesCipher.getDefault();
                }
            }
        }
        return instance;
    }

    public void request(Bundle bundle, ResultCallback callback) {

        String cmd = DeviceCommandBuilder.buildCommand(bundle);
        sendRequest(cmd, null, callback);
    }

    public void sendRequest(String cmd, Map<String, Object> params, ResultCallback listener) {

        // The hub path passes no listener, so the caller gets no callback from this branch.
        if (params != null && !params.isEmpty() && !AppUtils.isNotSmartHomeApp(appContext)) {
            DebugLog.info("request:", "hub");
            Message msg = (Message) params.get("msg");
            dispatcher.sendMessage(cmd, msg, null);

        } else {
            DebugLog.info("request:", "sdk");
            Message msg = handler.obtainMessage();
            //参数
            if (params != null && !params.isEmpty()) {
                // Example: cmd ctl with entries a=1 and b=2 builds &a=1&b=2, whose first & becomes
                // ?, giving ctl?a=1&b=2; entry order follows the map's iteration.
                StringBuilder kvs = new StringBuilder();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    kvs.append("&");
                    kvs.append(entry.getKey() + "=" + entry.getValue().toString());
                }
                int aIndex = kvs.indexOf("&");
                cmd += kvs.replace(aIndex, aIndex + 1, "?").toString();
            }

            DebugLog.info("requestAsync", "requestCmd:" + cmd + ",PushListener:" + listener);

            //检测手机连接还是断开
            if (dispatcher.isConnected()) {
                dispatcher.sendMessage(cmd, msg, listener);
            } else if (!ConnectionState.loggingIn) {//尚未建立连接
                // The pending fields hold one request; a later stash replaces an earlier one.
                requestCmd = cmd;
                pendingMessage = msg;
                pendingListener = listener;
                login();
            } else if (listener != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("status", 0);
                    obj.put("msg", "控制失败！请检查主机或网络是否正常。");
                    listener.onResult(obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void login() {

        String userId = (String) PreferenceUtil.get(appContext, "key_userid", "");
        // A missing key_appid falls back to 0, giving the string 0.
        String uid = String.valueOf(PreferenceUtil.get(appContext, "key_appid", 0));
        Object decryptDeviceId = PreferenceUtil.get(appContext, "key_devid", "");
        String deviceId = codec.decrypt(decryptDeviceId.toString());
        DebugLog.info("dor", userId + "," + uid + "," + deviceId);
        new ConnectionState.Builder(appContext).setAccount(userId).setAppId(uid).setRetryOnFail(true).setDeviceId(deviceId).build().login(reLoginListener, null);
    }

    private ResultCallback reLoginListener = new ResultCallback() {

        @Override
        public void onResult(String result) {

            try {
                DebugLog.info("AsyRunner.reLoginListener:", result);
                JSONObject object = new JSONObject(result);
                // Sends the stashed request only on status 1 with a stashed message; otherwise the
                // stashed listener gets a status 0 failure. A result that is not JSON is caught,
                // and nothing is reported.
                if (object.getInt("status") == 1 && pendingMessage != null) {
                    dispatcher.sendMessage(requestCmd, pendingMessage, pendingListener);
                } else if (pendingListener != null) {
                    JSONObject obj = new JSONObject();
                    obj.put("status", 0);
                    obj.put("msg", "控制失败！请检查主机或网络是否正常。");
                    pendingListener.onResult(obj.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
