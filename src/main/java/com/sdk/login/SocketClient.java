/*
 * Keeps one line-based TCP or TLS connection to a server, sends requests tagged with a rising
 * funcid and routes each reply line back to whoever asked. connect or the public constructor opens
 * the socket in initSocket, which starts a ReceiveThread that reads lines until the stream ends or
 * fails. sendMessage stores the caller's Message and ResultCallback under the next funcid;
 * sendRequest then appends that id and writes the line. Replies are decrypted, parsed as JSON and
 * sent by status, nid and funcid to the pending entries, the push Handler or the listeners.
 * Failures go through onNetworkInterrupted, whose 404 message disconnects and notifies
 * pushListener.
 */
package com.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.sdk.core.prefs.PreferenceUtil;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.f.a.callback.Callbacks;
import com.f.a.callback.ResultCallback;
import com.f.a.util.AesCipher;
import com.f.a.util.AppUtils;
import com.f.a.util.DebugLog;

public class SocketClient {
    private String logTag = "NetWork";
    /**
     * Static, so it is shared by every instance. ReceiveThread uses it as the what of messages
     * sent to pushHandler. disconnect sets it to -1 and initSocket never restores it, so pushes
     * after a disconnect arrive with what -1.
     */
    public static int pushWhat = 102;

    /**
     * 服务器主机地址
     */
    private String host;

    /**
     * 服务器主机端口号
     */
    private int port;

    /**
     * 用来保存Socket实例
     */
    private Socket socket;

    /**
     * 服务器状态回调
     */
    public Callbacks.BooleanCallback connectionListener;

    /**
     * 用于读取服务端消息的BufferedReader对象
     */
    private BufferedReader reader = null;

    /**
     * 用于向服务器发送命令的PrintWriter对象
     */
    private PrintWriter writer = null;

    /**
     * 数据发送超时计数
     */
    private int pendingTimeouts = 0;

    /**
     * 用于保存请求序列id。
     */
    private int requestId;
    /**
     * Keyed by funcid. sendMessage stores each entry under requestId + 1, the id that sendRequest
     * will assign next. The entry is removed when a reply with that funcid arrives.
     */
    private HashMap<Integer, Message> pendingMessages = new HashMap<Integer, Message>();
    /**
     * Entries are read with get and never removed. Because initSocket resets requestId to 0, an id
     * reused after reconnecting replaces the old entry.
     */
    private HashMap<Integer, ResultCallback> pendingListeners = new HashMap<Integer, ResultCallback>();

    /**
     * 连接状态
     * 200为已连接
     * 500为连接已断开/并未连接
     */
    private int connectState;
    /**
     * While true, sendRequest encrypts every request, and each heartbeat tick arms
     * heartbeatTimeoutTask until a plain heartbeat reply cancels it. initSocket resets it to false
     * on every connect.
     */
    public boolean awaitingHeartbeat;

    /**
     * 是否启动心跳
     */
    private boolean heartbeatRunning;
    private final int heartbeatDelay = 15000;
    private Timer heartbeatTimer;

    /**
     * Runs ReceiveThread for the current socket; disconnect joins it and then clears it.
     */
    private Thread listenThread;

    /**
     * The shared instance behind getInstance, connect, closeConnection and the 404 handler branch.
     */
    private static SocketClient instance;

    /**
     * 用于处理push消息的Handler
     */
    private Handler pushHandler;

    /**
     * 用来处理数据发送超时
     */
    private Runnable sendTimeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Posted 10 seconds ahead by sendMessage, so it runs only if not removed first. It
                // counts the timeout and reports a status 700 JSON through onNetworkInterrupted,
                // which ends in a disconnect.
                pendingTimeouts++;
                JSONObject object = new JSONObject();
                object.put("status", 700);
                object.put("msg", "数据发送超时!");
                onNetworkInterrupted(object.toString(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 用来处理心跳包超时
     */
    private Runnable heartbeatTimeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject object = new JSONObject();
                // Status 701 with no msg field; this also reaches pushListener through the 404
                // path.
                object.put("status", 701);

                onNetworkInterrupted(object.toString(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * pushListener receives interruption JSON (what 404) and the responses packed by sendResponse
     * (what 406).
     */
    public void setPushListener(Callbacks.StringCallback pushListener) {
        this.pushListener = pushListener;
    }

    private Callbacks.StringCallback pushListener;

    /**
     * When set, push lines without funcid and funcid replies with no stored Message go to this
     * Handler, with the JSONObject as obj.
     */
    public void setPushHandler(Handler pushHandler) {
        this.pushHandler = pushHandler;
    }

    public void setConnectionListener(Callbacks.BooleanCallback connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Called only from the what 405 branch of callbackHandler.
     */
    public void setResponseListener(ResultCallback responseListener) {
        this.responseListener = responseListener;
    }

    private ResultCallback responseListener;

    /**
     * An instance created here has no host and no socket, so sendMessage reports an interruption
     * until connect is called.
     */
    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    /**
     * Stores the context statically; sendRequest needs it for the token and createSslContext needs
     * it for assets. The first call builds the instance. Later calls reuse the same object,
     * replacing host and port and opening a new socket. A non-numeric port throws
     * NumberFormatException.
     */
    public static SocketClient connect(Context context, String host, String port, int selfSSLFactory) throws IOException, NumberFormatException {
        appContext = context;
        if (instance == null) {
            synchronized (SocketClient.class) {
                instance = new SocketClient(host, port, selfSSLFactory);
            }
        } else {
            synchronized (SocketClient.class) {
                instance.host = host;
                instance.port = Integer.parseInt(port);
                instance.initSocket(selfSSLFactory);
            }
        }
        return instance;
    }

    public SocketClient(String host, String port, int selfSSLFactory) throws UnknownHostException, IOException {
        cipher = AesCipher.getDefault();
        this.host = host;
        this.port = Integer.parseInt(port);

        initSocket(selfSSLFactory);
    }

    private SocketClient() {
        cipher = AesCipher.getDefault();
    }

    /**
     * The value 111 selects TLS. If createSslContext returns null, the method returns with
     * connectState left at 500 and no receive thread started. The connect attempt waits at most 10
     * seconds; on success, connectionListener is told true.
     */
    private void initSocket(int selfSSLFactory) throws UnknownHostException, IOException {
        synchronized (this) {
            connectState = 500;
            if (selfSSLFactory == 111) {
                SSLContext context = createSslContext();
                if (context != null) {
                    SSLSocketFactory factory = context.getSocketFactory();
                    socket = (SSLSocket) factory.createSocket();
                }else {
                    return;
                }
            } else {
                socket = new Socket();
            }
            DebugLog.error("initSocket:", "ip=" + host + "/port=" + port);
            awaitingHeartbeat = false;
            InetSocketAddress isa = new InetSocketAddress(AppPreferences.resolveHost(host), port);
            if (isa != null && socket != null) {
                socket.connect(isa, 10000);
                // The 5-second read timeout is set back to 0 before the reader thread starts, so
                // readLine blocks without limit while the socket is open.
                socket.setSoTimeout(5000);
            } else {
                throw new IOException();
            }
            writer = new PrintWriter(socket.getOutputStream());
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            socket.setSoTimeout(0);
            // The state must be 200 before the thread starts: ReceiveThread exits at once
            // otherwise, and writeLine refuses to write.
            connectState = 200;
            // Resetting the counter makes funcids start again at 1 on each connection.
            requestId = 0;
            pendingTimeouts = 0;
            // 启动接收线程
            listenThread = new Thread(new ReceiveThread());
            listenThread.start();
            if (connectionListener != null) {
                connectionListener.onStatus(true);
            }
        }
    }

    /**
     * The heartbeatRunning guard stops a second Timer from starting; disconnect clears it so a
     * later call can start again.
     */
    public void startHeartbeat() {
        if (!heartbeatRunning) {
            try {
                scheduleHeartbeat();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void scheduleHeartbeat() {
        if (socket != null) {
            heartbeatTimer = new Timer();
            heartbeatRunning = true;
            // Runs every 5000 ms with no first delay. The heartbeat text goes through sendRequest,
            // so it gets a funcid appended and uses up a request id. Each tick with
            // awaitingHeartbeat set posts another 15-second timeout; one heartbeat reply removes
            // all of them.
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    DebugLog.info(logTag, "心跳检测包 ->haha");
                    if (awaitingHeartbeat) {
                        callbackHandler.postDelayed(heartbeatTimeoutTask, 15000);
                    }
                    DebugLog.info("心跳发送状态:", "/" + sendRequest("haha"));
                }
            }, 0, 5000);
        }
    }

    /**
     * Synchronized on this, like sendRequest, so no other send can take requestId + 1 between
     * storing the entries and sending. It returns false after reporting a 700 interruption. An
     * exception inside is printed and the method still returns true.
     */
    public synchronized boolean sendMessage(String request, Message message, ResultCallback listener) {
        try {
            //数据发送或连接断开时直接通知外界
            if (pendingMessages == null || socket == null || pendingListeners == null) {
                DebugLog.error(logTag, "{messageMap:null,socket:null,pushListener:" + pushListener + ",connected:" + isConnected()+ "}");
                JSONObject object = new JSONObject();
                object.put("status", 700);
                object.put("msg", request);
                // The second put replaces the first value under "msg", so the JSON carries only
                // the failure text. The listener gets this JSON straight away on the calling
                // thread.
                object.put("msg", "连接已中断,数据发送失败。");

                onNetworkInterrupted(object.toString(), null, message);
                if (listener != null) {
                    listener.onResult(object.toString());
                }
                return false;
            }
            //监听数据发送超时
            callbackHandler.postDelayed(sendTimeoutTask, 10000);
            //将message添加到集合中
            pendingMessages.put(requestId + 1, message);
            pendingListeners.put(requestId + 1, listener);
            //发送请求数据
            if (!sendRequest(request)) {
                JSONObject object = new JSONObject();
                object.put("status", 700);
                object.put("msg", "数据发送失败");
                onNetworkInterrupted(object.toString(), null, null);
                callbackHandler.removeCallbacks(sendTimeoutTask);
                return false;
            }
            callbackHandler.removeCallbacks(sendTimeoutTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 发送数据包到服务端
     *
     * @param string 数据包字符串
     * @return successful or not
     */
    private synchronized boolean sendRequest(String string) {
        if (string == null || string.equals(""))
            return false;
        String req = string.trim();
        requestId += 1;
        // Each message ends with "\r\n", so an embedded line break would split one request into
        // two lines on the wire.
        if (req.contains("\r\n")) {
            req = req.replace("\r\n", "");
        }
        String token = PreferenceUtil.get(appContext, "key_token", "").toString();

        if (AppUtils.isNotSmartHomeApp(appContext)) {
            if (req.contains("?")) {
                req += "&IsSdk=1&Token=" + token + "&funcid=" + requestId;
            } else {
                req += "?IsSdk=1&Token=" + token + "&funcid=" + requestId;
            }
        } else {
            if (req.contains("?")) {
                req += "&funcid=" + requestId;
            } else {
                req += "?funcid=" + requestId;
            }
        }
        // 日志中隐藏token
        DebugLog.info("发送数据：", token.isEmpty() ? req : req.replace(token, "***"));
        // Keeps the plain, unencrypted form of the last request line.
        lastRequest = req;
        // Only these request kinds are encrypted, unless awaitingHeartbeat is set, in which case
        // every line is.
        if (awaitingHeartbeat || req.contains("getVersion") || req.contains("clientlink") || req.contains("telActivate") || req.contains("checkActivate")) {
            req = cipher.encrypt(req);
        }
        return writeLine(req + "\r\n");
    }

    /**
     * 向输出流中写东西
     *
     * @param string 要发送到服务端的字符串
     * @return successful or not
     */
    private synchronized boolean writeLine(final String string) {
        boolean successful = false;
        if (connectState == 200 && socket != null && !socket.isClosed()) {
            try {
                new Thread() {
                    public void run() {
                        if (writer != null) {
                            try {
                                writer.print(string);
                                writer.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }.start();
                Thread.sleep(200);
                successful = true;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
        } else {
            DebugLog.info(DebugLog.tag,"socket连接断开");
            return false;
        }
        return successful;
    }

    /**
     * True only while a socket exists, is not closed and has connected.
     */
    public boolean isConnected() {
        return (socket != null && !socket.isClosed() && socket.isConnected());
    }

    /**
     * 用于将socket断开错误通知给外界
     *
     * @param json    A JSON string
     * @param message Message
     */
    protected void onNetworkInterrupted(String json, String nid, Message message) {
        if (appContext != null) {
            DebugLog.info("Netwrok_Interrrupt:", "NetState:" + NetworkState.getNetworkState(appContext) + "/" + json);
        }
        lastRequest = nid;
        Message msg = new Message();
        msg.what = 404;
        msg.obj = json;
        callbackHandler.sendMessage(msg);
    }

    /**
     * 关闭socket链接
     *
     * @param whenFinish 仅用于日志输出
     */
    public void closeConnection(boolean whenFinish) {
        DebugLog.info("Network", "关闭连接" + whenFinish);
        if (instance != null) {
            if (instance.isConnected()) {
                instance.disconnect();
            }
        }
    }

    /**
     * 彻底断开与服务的连接，回收所有资源
     */
    private void disconnect() {
        DebugLog.error("Network", "interrupt");
        pushWhat = -1;
        connectState = 500;
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }

        if (listenThread != null) {
            try {
                // join blocks the calling thread, usually the callbackHandler thread in the 404
                // case, until the reader loop has exited.
                listenThread.join();
                listenThread.interrupt();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            listenThread = null;
        }
        if (callbackHandler != null) {
            // Removing both timeout tasks keeps a stale timeout from reporting an interruption
            // after a deliberate close.
            callbackHandler.removeCallbacks(sendTimeoutTask);
            callbackHandler.removeCallbacks(heartbeatTimeoutTask);
        }
        heartbeatRunning = false;

        connectState = 500;
        reader = null;
        writer = null;
    }

    /**
     * 用来在主线程分发回调结果
     */
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 404:
                    if (instance != null && instance.isConnected()) {
                        instance.disconnect();
                    }
                    if (pushListener != null) {
                        pushListener.onResult(msg.obj.toString());
                    }
                    break;
                // Built by sendResponse. Status 214 first closes the socket through
                // LoginClient.closeSocket, then the response text is still passed to pushListener.
                case 406:
                    Bundle bundle = (Bundle) msg.obj;
                    int status = bundle.getInt("status");
                    if (status == 214) {
                        LoginClient.closeSocket();
                    }
                    String response = bundle.getString("response");
                    if (pushListener != null) {
                        pushListener.onResult(response);
                    }
                    break;
                case 405:
                    Bundle bundle1 = (Bundle) msg.obj;
                    int status1 = bundle1.getInt("status");
                    String response1 = bundle1.getString("response");
                    if (responseListener != null) {
                        responseListener.onResult(response1);
                    }
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Carries over between lines: a reply without status keeps the previous value, and that value
     * still decides the routing below.
     */
    private int lastStatus = 0;
    private String lastRequest;
    private static Context appContext;
    private AesCipher cipher;


    /**
     * 发送响应
     *
     * @param status  消息状态值
     * @param message 消息主体
     */
    private void sendResponse(int status, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putString("response", "" + message);
        Message msg = callbackHandler.obtainMessage();
        msg.what = 406;
        msg.obj = bundle;
        msg.sendToTarget();
    }

    /**
     * 数据接收线程
     */
    class ReceiveThread implements Runnable {
        @Override
        public void run() {
            DebugLog.info("ListeneThread:", "启动接收线程");
            String content;
            while (true) {
                try {
                    if (connectState == 200) {
                        content = reader.readLine();
                    } else {
                        break;
                    }
                    // End of stream: marks the connection down and exits quietly, without
                    // notifying any listener.
                    if (null == content) {
                        pendingTimeouts = 0;
                        callbackHandler.removeCallbacks(sendTimeoutTask);
                        connectState = 500;
                        break;
                    }
                    DebugLog.info("接收数据：", cipher.decrypt(content));
                    //接收到服务端响应，停止发送监测
                    pendingTimeouts = 0;
                    callbackHandler.removeCallbacks(sendTimeoutTask);
                    //对收到的数据解码
                    String s = new String((content.getBytes()), "utf-8");
                    String rep;

                    //应用层心跳检查机制
                    if (s.equals("haha")) {
                        if (awaitingHeartbeat) {
                            callbackHandler.removeCallbacks(heartbeatTimeoutTask);
                        }
                    } else {
                        rep = cipher.decrypt(s);
                        JSONObject object = new JSONObject(rep);
                        if (!object.isNull("status")) {
                            lastStatus = object.getInt("status");
                        }
                        // The order of checks sets priority. Lines with nid come first, then
                        // status 201 or 209 is treated as an interruption, then lines without
                        // funcid are pushes, then statuses 111, 109, 118 and 110 go to
                        // pushListener, and everything else is matched by funcid.
                        if (!object.isNull("nid")) {
                            //带nid的消息直接回调
                            if (pushListener != null) {
                                sendResponse(lastStatus, "" + object.toString());
                            }
                        } else if (lastStatus == 201 || lastStatus == 209) {
                            onNetworkInterrupted(object.toString(), null, null);
                        } else if (object.isNull("funcid")) {
                            pendingTimeouts = 0;
                            if (pushHandler != null) {
                                Message msg = pushHandler.obtainMessage();
                                msg.what = pushWhat;
                                msg.obj = object;
                                msg.sendToTarget();
                            } else {
                                if (pushListener != null && appContext != null) {
                                    sendResponse(lastStatus, "" + object.toString());
                                }
                            }
                        } else if (lastStatus == 111 || lastStatus == 109 || lastStatus == 118 || lastStatus == 110) {
                            sendResponse(lastStatus, "" + object.toString());
                        } else {
                            int funcId = object.getInt("funcid");
                            pendingTimeouts = 0;
                            // The Message is removed but the listener is only read.
                            Message message = pendingMessages.remove(funcId);
                            ResultCallback listener = pendingListeners.get(funcId);
                            try {
                                if (message == null) {
                                    if (pushHandler != null) {
                                        message = pushHandler.obtainMessage();
                                        message.what = pushWhat;
                                    } else {
                                        // With no stored Message and no pushHandler, continue also
                                        // skips the listener callback below.
                                        continue;
                                    }
                                }
                                message.obj = object;
                                // A Message with no target Handler is dropped.
                                if (message != null && message.getTarget() != null) {
                                    message.sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listener != null && appContext != null) {
                                final ResultCallback cb = listener;
                                final String resp = "" + object.toString();
                                // Posted so the callback runs on callbackHandler's thread, not on
                                // the reader thread.
                                callbackHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cb.onResult(resp);
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reports only if the state is still 200, which keeps a close started by
                    // disconnect from reporting again.
                    if (connectState == 200) {
                        connectState = 500;
                        try {
                            JSONObject object = new JSONObject();
                            object.put("status", 700);
                            object.put("msg", "连接已中断");
                            onNetworkInterrupted(object.toString(), null, null);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 创建SSLContext
     */
    protected SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            KeyStore tks = KeyStore.getInstance("BKS");
            KeyStore ks = KeyStore.getInstance("BKS");
            InputStream mIn = appContext.getAssets().open("tclient.keystore.bks");
            InputStream tIn = appContext.getAssets().open("tclient.keystore.bks");
            tks.load(tIn, "KEYSTORE_PASSWORD".toCharArray());
            ks.load(mIn, "KEYSTORE_PASSWORD".toCharArray());
            mIn.close();
            tIn.close();
            kmf.init(ks, "KEYSTORE_PASSWORD".toCharArray());
            tmf.init(tks);
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }

}
