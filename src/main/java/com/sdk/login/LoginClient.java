/*
 * Runs a login to a host as a chain of requests over one static SocketClient, and reports each
 * result as a JSON string through an ErrorCallback. LoginBuilder collects the settings. startLogin
 * drops any old connection and starts a SocketThread that connects; the connect listener then
 * sends clientlink or getVersion. Each send arms the shared timeoutTask for 8 seconds, and the
 * reply's what code in handler picks the next step: version, activation checks for local login,
 * then heartbeat and login, and for cloud login the server name and gateway check. Every final
 * outcome passes through onLoginResult, which clears loginInProgress and closes the socket on
 * failure.
 */
package com.sdk.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import com.sdk.core.prefs.PreferenceUtil;
import com.f.a.callback.Callbacks;
import com.f.a.callback.ResultCallback;
import com.f.a.util.AppUtils;
import com.f.a.util.DebugLog;

public class LoginClient {

    private Context context;
    /**
     * Static, so all LoginClient instances share one connection; isConnected and closeSocket act
     * on whichever client connected last.
     */
    private static SocketClient socket;
    /**
     * Set true by startLogin and reset by onLoginResult on success, failure and timeout alike.
     */
    public static boolean loginInProgress = false;
    private SocketThread socketThread;
    private String host;
    private int port;
    private String clientId;
    private int loginType;  //1:云端登录, 2:本地登录
    private int solaUid;
    private int gatewayMode;//网关模型
    /**
     * Only loginType 1 together with socketType 2 triggers the clientlink check before getVersion.
     */
    private int socketType = 2;
    private String account;
    private String password;
    private String language = "cn";
    private boolean useV3;
    /**
     * Added to port when connecting; nothing in this class changes it from 0.
     */
    private int portOffset = 0;
    /**
     * Host version with its dots removed, so "3.5.0" becomes 350; the checks against 300, 330 and
     * 350 below compare with this number.
     */
    public int serverVersion;
    private String versionText;

    private Callbacks.ErrorCallback resultCallback;
    private Callbacks.StringCallback socketCallback;

    /**
     * 建造者模式
     */
    public static class LoginBuilder{
        private Context context;
        private String host;
        private int port;
        private String clientId;
        private int loginType;
        private int socketType = 2;
        private int gatewayMode;
        private int solaUid;
        private String account;
        private String password;
        private String language = "cn";
        private Callbacks.ErrorCallback resultCallback;
        private Callbacks.StringCallback socketCallback;

        public LoginBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public LoginBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public LoginBuilder setPort(int port) {
            this.port = port;
            return this;
        }

        public LoginBuilder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public LoginBuilder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public LoginBuilder setSocketType(int socketType) {
            this.socketType = socketType;
            return this;
        }

        public LoginBuilder setGatewayMode(int gatewayMode) {
            this.gatewayMode = gatewayMode;
            return this;
        }

        public LoginBuilder setSolaUid(int solaUid) {
            this.solaUid = solaUid;
            return this;
        }

        /**
         * Reads context and loginType, so setContext and setLoginType must come before this call
         * for the appid suffix to be chosen; for example account "abc" with stored appid 12
         * becomes "abc12".
         */
        public LoginBuilder setAccount(String account) {
            if(AppUtils.isNotSmartHomeApp(context) && loginType == 1) {
                //sdk云端登录将appID拼接在account上
                this.account = account + Integer.parseInt(PreferenceUtil.get(context, "key_appid", 0).toString());
            }else {
                this.account = account;
            }
            return this;
        }

        public LoginBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public LoginBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public LoginBuilder setResultCallback(Callbacks.ErrorCallback resultCallback) {
            this.resultCallback = resultCallback;
            return this;
        }

        public LoginBuilder setSocketCallback(Callbacks.StringCallback socketCallback) {
            this.socketCallback = socketCallback;
            return this;
        }

        /**
         * 创建LoginClient
         * @return LoginClient
         */
        public LoginClient build() {
            return new LoginClient(this);
        }
    }

    /**
     * Field initializers run before this body, so handler binds to the Looper of the thread that
     * calls this constructor, and every login reply is handled on that thread.
     */
    public LoginClient(LoginBuilder builder) {
        context = builder.context;
        host = builder.host;
        port = builder.port;
        clientId = builder.clientId;
        loginType = builder.loginType;
        socketType = builder.socketType;
        gatewayMode = builder.gatewayMode;
        solaUid = builder.solaUid;
        account = builder.account;
        password = builder.password;
        language = builder.language;
        resultCallback = builder.resultCallback;
        socketCallback = builder.socketCallback;
        DebugLog.info("{loginInfo=", "account:" + account + ",lan:" + language);
    }

    /**
     * Returns false when no socket has been created yet.
     */
    public static boolean isConnected(){
        return socket == null ? false : socket.isConnected();
    }

    public static void closeSocket(){
        if(socket != null){
            socket.closeConnection(false);
        }
    }

    /**
     * 开始登陆
     */
    public void startLogin(){
        //先关闭之前的TCP连接
        closeSocket();
        //创建新线程建立TCP连接
        loginInProgress = true;
        // The connection is made on a new thread with its own Looper; closeSocket above makes sure
        // the previous connection is dropped first.
        socketThread = new SocketThread();
        socketThread.start();
    }

    /**
     * 初始化TCP连接
     */
    private void initSocket(){
        try {
            // Listeners are attached to the singleton before connect so that the connect callback
            // reaches socketInitListener; connect's return value then replaces socket.
            socket = SocketClient.getInstance();
            socket.setPushListener(socketCallback);
            socket.setConnectionListener(socketInitListener);
            // The port is added as a number before it becomes a string, e.g. 8000 + 0 gives
            // "8000". Any exception here reports a failure.
            socket = SocketClient.connect(context, host, port+portOffset+"", 1);
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.error("socket", "init socket error");
            onLoginResult(false, "主机连接异常!");
        }
    }

    /**
     * A single instance is reused for every step; setMessage swaps in the step code, so a timeout
     * reports which request stalled, e.g. [-1,003] for getVersion.
     */
    class TimeoutTask implements Runnable {
        private String message;
        public void setMessage(String message) {
            this.message = message;
        }
        public TimeoutTask(String message){
            this.message = message;
        }
        @Override
        public void run() {
            onLoginResult(false, String.format("登录超时，错误码：%s", message));
        }
    }

    /**
     * Every handled reply removes this task, and each send method posts it again, so the 8 second
     * deadline covers only the step currently awaited.
     */
    private TimeoutTask timeoutTask = new TimeoutTask("");

    /**
     * The isConnected flag is ignored. Cloud logins over socketType 2 first verify the client id
     * with clientlink after a 100 ms pause; all others go straight to getVersion.
     */
    private Callbacks.BooleanCallback socketInitListener = new Callbacks.BooleanCallback() {
        @Override
        public void onStatus(boolean isConnected) {
            if(loginType == 1 && socketType == 2){
                DebugLog.info("socketInitListener", Thread.currentThread().getName());
                //TCP连接校验
                sleepMillis(100);
                sendClientLink();
            } else {
                sendGetVersion();
            }
        }
    };

    /**
     * A reply with no status is ignored; status 1 reports success, any other status reports the
     * msg field as a failure, and parse errors are swallowed.
     */
    private ResultCallback loginResponseListener = new ResultCallback() {
        @Override
        public void onResult(String value) {
            try {
                JSONObject loginResponse = new JSONObject(value);
                if (loginResponse.isNull("status")) {
                    return;
                }
                if (loginResponse.getInt("status") == 1) {
                    notifyLoginSuccess();
                } else {
                    String msg = loginResponse.getString("msg");
                    onLoginResult(false, msg);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * 处理返回的结果
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            boolean success = false;
            // Any reply cancels the pending timeout before its step decides whether to arm a new
            // one.
            removeCallbacks(timeoutTask);
            JSONObject response = null;
            int restultCode = 0;
            String errorMsg = null;
            // If msg.obj is null or not JSON, restultCode stays 0 and errorMsg stays null, so each
            // step takes its failure branch; case 50, for example, then reports code 0 through
            // errorMessage.
            try {
                DebugLog.info("thread-----", Thread.currentThread().getName());
                response = new JSONObject(msg.obj.toString());
                if(response != null){
                    restultCode = response.getInt("status");
                    errorMsg = response.isNull("msg") ? null : response.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case 50://收到此消息，代表TCP连接好了
                    // sendClientLink and sendGetVersion route their replies through the push
                    // handler and pushWhat; clearing both here stops later pushes from reaching
                    // this handler.
                    socket.setPushHandler(null);
                    socket.pushWhat = -1;
                    if(restultCode == 1){
                        //连接成功
                        sendGetVersion();
                    } else {
                        onLoginResult(success, errorMessage(restultCode));
                    }
                    break;
                case 51: //获取主机版本号
                    DebugLog.info("主机版本==", msg.obj.toString());
                    socket.setPushHandler(null);
                    socket.pushWhat = -1;
                    // Here 210 marks a good version reply; useV3 (version 300 or higher) also
                    // decides whether the socket waits for heartbeats.
                    if(restultCode == 210) {
                        try {
                            versionText = response.getString("version");
                            serverVersion = parseVersion(versionText);
                            useV3 = serverVersion >= 300;
                            socket.awaitingHeartbeat = useV3;
                            // SDK apps need host version 350 or higher, while the smart-home app
                            // accepts any version. Cloud logins go on to heartbeat and login;
                            // local logins first check activation.
                            if(!AppUtils.isNotSmartHomeApp(context) || serverVersion >= 350) {
                                sleepMillis(200);
                                if (loginType == 1) {
                                    onSocketReady();
                                } else {
                                    sendCheckActivate();
                                }
                            }else {
                                onLoginResult(false, "当前主机版本低于3.5.0，暂不支持Sdk登录。");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        onLoginResult(false, "登录失败，错误代码:210");
                    }
                    break;
                case 53://检查激活
                    // Code 9 means the host needs activating, so telActivate is sent; any other
                    // code fails with the host's msg.
                    if (restultCode == 1)
                    {
                        onSocketReady();
                    } else if (restultCode == 9)
                    {
                        sendTelActivate();
                    } else {
                        onLoginResult(false, errorMsg);
                    }
                    break;
                case 54://电话激活
                    // Code 14 continues to heartbeat and login, and code 15 fails with the host's
                    // msg.
                    if (restultCode == 14)
                    {
                        onSocketReady();
                    }
                    else if (restultCode == 15)
                    {
                        onLoginResult(false, errorMsg);
                    }
                    break;
                case 52://登录
                    DebugLog.info("SOLA登录返回:", msg.obj.toString());
                    // Success is reported before the server-name and gateway check that follow for
                    // cloud logins, so those later steps never change the reported result.
                    success = restultCode == 1;
                    if (success)
                    {
                        notifyLoginSuccess();
                        if (loginType == 1) {
                            sendGetServerName();
                        }
                    }
                    else
                    {
                        // The raw reply contains status, so onLoginResult forwards it without
                        // wrapping.
                        onLoginResult(success, msg.obj.toString());
                    }
                    break;
                case 55:
                    try {
                        if (restultCode == 1) {
                            // The host name from data.name goes to the web gateway check, which
                            // gets a null callback, so its outcome never reaches resultCallback.
                            JSONObject dataObj = response.getJSONObject("data");
                            String serverName = dataObj.getString("name");
                            sendGatewayCheck(serverName);
                        } else {
                            onLoginResult(false, errorMsg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a send that returns false fails the login; when there is no socket, the request is
     * skipped and no result is reported.
     */
    private void sendRequest(String url, Message msg){
        if(socket != null && !socket.sendMessage(url, msg, null)){
            onLoginResult(false, "请求发送失败!");
        }
    }

    /**
     * 发送客户端连接校验请求
     */
    private void sendClientLink() {
        // Both msg.what and pushWhat are 50, and the push handler is attached before sending, so
        // the reply lands in case 50.
        Message msg = handler.obtainMessage();
        msg.what = 50;
        timeoutTask.setMessage("[-1,002]");
        this.handler.postDelayed(timeoutTask, 8000);
        socket.setPushHandler(handler);
        socket.pushWhat = 50;
        String url = "clientlink?id=" + clientId;
        sendRequest(url, msg);
    }

    private void sendGetVersion(){
        Message msg = handler.obtainMessage();
        // Only pushWhat carries 51 here; msg.what keeps obtainMessage's default of 0, so reaching
        // case 51 depends on the push handler set below.
        socket.pushWhat = 51;
        timeoutTask.setMessage("[-1,003]");
        this.handler.postDelayed(timeoutTask, 8000);
        socket.setPushHandler(handler);
        sendRequest("getVersion", msg);
    }

    private void sendCheckActivate() {
        // Activation and telephone activation share the timeout code [-1,006].
        timeoutTask.setMessage("[-1,006]");
        this.handler.postDelayed(timeoutTask, 8000);
        Message msg = handler.obtainMessage();
        msg.what = 53;
        sendRequest("checkActivate", msg);
    }

    private void sendTelActivate() {
        timeoutTask.setMessage("[-1,006]");
        this.handler.postDelayed(timeoutTask, 8000);
        Message msg = handler.obtainMessage();
        msg.what = 54;
        sendRequest("telActivate", msg);
    }

    /**
     * 获取网关名称
     */
    private void sendGetServerName() {
        timeoutTask.setMessage("[-1,004]");
        this.handler.postDelayed(timeoutTask, 8000);
        Message msg = handler.obtainMessage();
        msg.what = 55;
        sendRequest("getServerName", msg);
    }

    /**
     * 开启心跳后登录
     */
    private void onSocketReady() {
        // The heartbeat starts before login is sent; awaitingHeartbeat is set again from useV3,
        // which was derived in case 51.
        socket.awaitingHeartbeat = useV3;
        socket.startHeartbeat();
        sendLogin();
    }

    private void sendLogin() {
        timeoutTask.setMessage("[-1,005]");
        this.handler.postDelayed(timeoutTask, 8000);
        Message msg = handler.obtainMessage();
        msg.what = 52;
        String url = null;
        // SDK apps use SdkLogin for cloud and SdkLocalLogin for local login, and any other
        // loginType leaves url null; non-SDK apps build the url through the two helpers below.
        boolean isSdk = AppUtils.isNotSmartHomeApp(context);
        DebugLog.info("IsSdk=", isSdk + "");
        if(isSdk) {
            if (loginType == 1) {
                url = "SdkLogin?SdkId=" + account + "&SdkPsw=" + password + "&device=ANDROID&version=" + AppUtils.getVersionName(context) + "&lang=" + language;
            } else if(loginType ==2){
                url = String.format("SdkLocalLogin?name=%s&psw=%s&device=%s&version=%s&lang=%s", account, password, "ANDROID", AppUtils.getVersionName(context), language);
            }
        } else {
            if (loginType == 1) {
                url = buildSolaLoginUrl();
            } else {
                url = buildLoginUrl();
            }
        }
        sendRequest(url, msg);
    }

    private String buildSolaLoginUrl() {
        String url = null;
        // Below 330 this returns null, and that null is passed on to sendRequest.
        if (serverVersion >= 330) {
            url = "SolaLogin?SolaId=" + account + "&SolaPsw=" + password + "&device=ANDROID&version=" + AppUtils.getVersionName(context) + "&lang=" + language;
        }
        return url;
    }

    private String buildLoginUrl() {
        String url = "";
        // The two branches cover every version: 320 gives login, while 330 and above give loginV2.
        if (serverVersion < 330) {
            url = "login?name=" + account + "&psw=" + password + "&device=ANDROID&version=" + AppUtils.getVersionName(context) + "&lang=" + language;
        } else if (serverVersion >= 330) {
            url = "loginV2?name=" + account + "&psw=" + password + "&device=ANDROID&version=" + AppUtils.getVersionName(context) + "&lang=" + language;
        }
        return url;
    }

    /**
     * 远程登陆校验
     * @param serverName 网关名称
     */
    private void sendGatewayCheck(String serverName){
        WebService webService = new WebService(context);
        // SDK apps check with the appid and token from preferences; the other branch uses solaUid,
        // gatewayMode and language. Both pass a null callback.
        if(AppUtils.isNotSmartHomeApp(context)) {
            //sdk校验
            webService.checkGatewayOauth(account, clientId,
                    PreferenceUtil.get(context, "key_appid", 0).toString(),
                    PreferenceUtil.get(context, "key_token", "").toString(),
                    serverName, null);
        } else {
            //sola校验
            webService.checkGateway(solaUid, clientId, account, serverName, gatewayMode, language, null);
            DebugLog.error("gwCheck:", "solaUID:" + solaUid);
        }
    }

    private void notifyLoginSuccess() {
        try {
            // Builds {"status":1,"version":...,"msg":...}, so a success carries the host version
            // read in case 51.
            JSONObject result = new JSONObject();
            result.put("status", 1);
            result.put("version", versionText);
            result.put("msg", "登录成功!");
            onLoginResult(true, result.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 处理登录结果
     */
    private void onLoginResult(boolean success, String content){
        // Success and failure both arrive through onError; the receiver tells them apart by the
        // status field.
        loginInProgress = false;
        // On failure the socket is closed and detached, so no later reply reaches handler.
        if (!success && socket != null)
        {
            socket.closeConnection(false);
            socket.setPushHandler(null);
            socket.pushWhat = -1;
        }
        try {
            //登录失败且内容不含status时封装为JSON
            if(!success && (content == null || !content.contains("status"))) {
                JSONObject result = new JSONObject();
                result.put("status", 0);
                result.put("msg", content);
                if (resultCallback != null) {
                    resultCallback.onError(result.toString());
                }
            } else {
                //其余情况直接回调
                if(resultCallback != null){
                    resultCallback.onError(content);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 拼接获取主机版本号
     */
    private int parseVersion(String versionName) {
        // Each pass deletes the first remaining dot, so "3.5.0" becomes "35.0" and then "350",
        // which parses as 350; a non-numeric remainder throws NumberFormatException to the caller.
        StringBuilder v = new StringBuilder();
        v.append(versionName);
        for (int i = 0; i < v.length(); i++) {
            if (v.toString().contains(".")) {
                v.deleteCharAt(v.toString().indexOf("."));
            }
        }
        return Integer.parseInt(v.toString());
    }

    /**
     * 线程休眠
     */
    private void sleepMillis(int millis){
        // Blocks the calling thread; in case 51 that is the handler's thread.
        try {
            Thread.sleep(millis);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    class SocketThread extends Thread{

        @Override
        public void run() {
            // prepare gives this thread a message queue, super.run does nothing because no
            // Runnable was passed, and loop keeps the thread handling messages after initSocket
            // returns.
            Looper.prepare();
            super.run();
            initSocket();
            Looper.loop();
        }
    }

    private String errorMessage(int errorCode){
        // 10000 means the target host is offline; any other code, including 0 from an unparsed
        // reply, gets the generic text with the code appended.
        if(errorCode == 10000) {
            return "目标主机离线";
        } else{
           return "连接云端主机失败，错误码：" + errorCode;
        }
    }
}
