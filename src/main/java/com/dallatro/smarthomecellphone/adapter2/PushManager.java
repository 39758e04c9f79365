/*
 * Receives gateway push strings through onResult, routes them by their JSON "status" onto
 * messageHandler, and there turns each status into a toast, dialog, notification, cache change or
 * broadcast to other screens. Pushes with no "funcid" that carry "nid" or lack "status" go instead
 * to every handler from GatewayLoginDialog as what 1036. Reconnection starts from several statuses
 * and dialog buttons through reconnect, which checks canReconnect, rebuilds a LoginClient from the
 * saved FloorInfo and reports back to reconnectCallback. All instances share the static activity
 * and SysApplication.retryCount, and a retryCount of 0 blocks every later reconnect.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.CloudHostListActivity;
import com.dallatro.smarthomecellphone.activity.LocalHostListActivity;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.dialog.AgainConnectDialog;
import com.dallatro.smarthomecellphone.dialog.AlarmDialog;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.LogoffDialog;
import com.dallatro.smarthomecellphone.eleactivity.Airdetector;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.MessageSender;
import com.dallatro.smarthomecellphone.set.RepairEleResultActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheSyncManager;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.f.a.callback.Callbacks;
import com.sdk.login.LoginClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager extends MessageSender implements Callbacks.StringCallback {
    /**
     * Shared by every instance and used as the context for all dialogs, broadcasts and preferences
     * here, so it must hold a live activity before any push is handled.
     */
    public static Activity activity;
    /**
     * Kept so that a second alarm while the dialog is open only replaces its text; the dialog's
     * cancel button sets it back to null.
     */
    private AlarmDialog messageDialog;
    /**
     * 重连时延:重连
     */
    private int reconnectDelay = 5 * 1000;
    /**
     * 当前合屏网关ID
     */
    private int currentGid = -1;
    /**
     * 确定dialog
     */
    private LogoffDialog confirmDialog;
    /**
     * Posted on messageHandler after reconnectDelay (5000 ms) for statuses 201, 204, 700 and 701,
     * so the retry runs on the handler's thread.
     */
    private Runnable reconnectTask = new Runnable() {

        @Override
        public void run() {
            reconnect();
        }
    };
    /**
     * 网络连接弹窗
     */
    private AgainConnectDialog reconnectDialog;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * onResult may run on another thread while this switch runs on that Looper's thread. msg.what
     * is the push status for messages from sendMessage, and 1001 or 1002 for the messages the stop
     * dialogs create.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(final android.os.Message msg) {
            // A fixed default marker that changes only when a status 28 push has "groupDevId"; the
            // 28 case saves it only when it differs from this default.
            String gDevId = "20170808";
            String devId = "";
            String tip = null;
            int status = 0, sid = -1, gid = 0;
            JSONObject json = null;
            // A parse failure is only printed and leaves the defaults: json null, status 0, tip
            // null, sid -1, gid 0, devId empty.
            try {
                json = new JSONObject(msg.obj.toString());
                status = json.isNull("status") ? 0 : json.getInt("status");
                tip = json.isNull("msg") ? null : json.getString("msg");
                sid = json.isNull("sid") ? -1 : json.getInt("sid");
                // gid is read only for status 28, so in every other push it stays 0.
                if (status == 28) {
                    gid = json.isNull("gid") ? 0 : json.getInt("gid");
                    gDevId = json.isNull("groupDevId") ? gDevId : json.getString("groupDevId");
                    Logger.logInfo("{gid:", gid + "," + "gDevId:" + gDevId);
                }
                if (status == 4 && !json.isNull("devId")) {
                    devId = json.getString("devId");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (msg.what) {
                case 201:
                case 204:
                case 700:
                case 701:
                    // The task waits 5000 ms, and canReconnect inside reconnect still decides
                    // whether anything happens.
                    postDelayed(reconnectTask, reconnectDelay);
                    break;
                case 4:
                    ToastUtil.showLong(activity, tip);
                    // sid -1 means the push had no "sid". Otherwise the cache records it with
                    // devId, which is empty when the push had none, and a
                    // "com.dallatro.cache.refresh" broadcast names the SightList module.
                    if (sid != -1) {
                        CacheSyncManager.getInstance(activity).markLatestSight(sid, devId);
                        Intent intent = new Intent();
                        intent.putExtra("refreshModule", "SightList");
                        intent.setAction("com.dallatro.cache.refresh");
                        activity.sendBroadcast(intent);
                    }
                    break;
                case 13:
                    showMessageDialog(tip);
                    break;
                case 25:
                    sendUpgradeProgress(json);
                    break;
                case 107:
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                    break;
                case 203:
                    ToastUtil.showLong(activity, tip);
                    break;

                case 112:
                    // Statuses 112, 111, 110, 109 and 118 all broadcast "cancel.loading.dialog"
                    // before their result is handled.
                    activity.sendBroadcast(new Intent("cancel.loading.dialog"));
                    sendSelfCheckResult(json);
                    break;
                case 111:
                    activity.sendBroadcast(new Intent("cancel.loading.dialog"));
                    try {
                        // json.getString("msg") throws JSONException when "msg" is missing, which
                        // skips the dialog; the catch keeps the handler running.
                        showStopCheckDialog(activity, json.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 110:
                    activity.sendBroadcast(new Intent("cancel.loading.dialog"));
                    try {
                        showStopRepairDialog(activity, json.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 109:
                    activity.sendBroadcast(new Intent("cancel.loading.dialog"));
                    showRepairResult(json);
                    break;
                case 118:
                    activity.sendBroadcast(new Intent("cancel.loading.dialog"));
                    try {
                        showMessage(activity, json.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 126:
                    // Shows the tip first, then asks for a QR scan by broadcast.
                    ToastUtil.showLong(activity, tip);
                    requestQrScan();
                    break;
                // what 1001 and 1002 come from the messages built by the stop self-check and stop
                // repair buttons, and both only show "msg" in a prompt.
                case 1001:
                    try {
                        showPromptDialog(activity, json.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1002:
                    try {
                        showSureDialog(activity, json.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 26:
                    // Case 26 applies one incremental cache change, while case 27 wipes the cache
                    // and announces it with "com.dallatro.cache.reset".
                    refreshCache(json);
                    break;
                case 27:
                    CacheSyncManager.getInstance(activity).clearAllCache();
                    activity.sendBroadcast(new Intent("com.dallatro.cache.reset"));
                    break;
                case 1120:// 同步最新更新号
                    // The update numbers are applied only when the JSON status is 1, and the
                    // application context is used rather than activity.
                    if (status == 1)
                        try {
                            Logger.logError("updateMsg", msg.obj.toString());
                            CacheSyncManager.getInstance(SysApplication.getInstance()).syncUpdateNos(json.getJSONArray("data"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
                case 28:
                    // A merge push wipes the whole cache, then writes the new gid and, when
                    // present, groupDevId into the saved FloorInfo.
                    Logger.logInfo("Merge:", json.toString());
                    CacheSyncManager.getInstance(activity).clearAllCache();
                    activity.sendBroadcast(new Intent("com.dallatro.cache.reset"));
                    FloorInfo floorInfo = AppPreferences.getLastLoginInfo(activity);
                    // Stores the gid carried by this merge push.
                    floorInfo.setGid(gid);
                    if (!"20170808".equals(gDevId)) {
                        floorInfo.setGroupDevid(gDevId);
                    }
                    AppPreferences.saveLastLoginInfo(activity, floorInfo);
                    // gid -1 shows the dissolution_of_merger dialog, whose button closes the
                    // socket and zeroes retryCount so that canReconnect refuses before the host
                    // list opens. A push without "gid" leaves gid at 0 and shows no dialog.
                    if (gid == -1) {
                        new CustomAlertDialog(activity).createView()
                                .setTitle(activity.getString(R.string.dissolution_of_merger))
                                .setMessage(activity.getString(R.string.please_log_in_again))
                                .setPositiveButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoginClient.closeSocket();
                                        // 停止自动重连
                                        SysApplication.retryCount = 0;
                                        MainActivity.startHostList(activity);
                                    }
                                }).show();
                    }
                    break;
                case 211:// 空气检测预警
                    pushAirdetectorAlarm(json);
                    break;
                case 312:
                    // The socket is closed first, then the dialog offers a manual reconnect or a
                    // return to the host list.
                    LoginClient.closeSocket();
                    showReconnectDialog(tip);
                    break;
                case 214:
                    // retryCount 2 stays nonzero, so the dialog's reconnect button still passes
                    // canReconnect after the socket is closed here. The dialog is shown only while
                    // the activity is not finishing.
                    confirmDialog = new LogoffDialog(activity, tip, logoutClickListener, reconnectClickListener);
                    SysApplication.retryCount = 2;
                    LoginClient.closeSocket();
                    confirmDialog.setCanceledOnTouchOutside(false);
                    if (!activity.isFinishing()) {
                        confirmDialog.show();
                    }
                    break;
                case 407:
                case 408:
                case 409:
                case 410:
                    // All four music statuses forward the whole JSON in one broadcast.
                    sendMusicChange(json);
                    break;
            }
        }
    };

    /**
     * Setting the user-exit flag makes canReconnect refuse, and retryCount 0 does the same, so a
     * reconnectTask already queued cannot log back in after LoginActivity opens.
     */
    private View.OnClickListener logoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            AppPreferences.saveUserExit(true, activity);
            AppPreferences.saveSwitchUser(activity, true);
            // 停止自动重连
            SysApplication.retryCount = 0;
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    };

    /**
     * Dismisses the log-off dialog and retries at once, without reconnectDelay.
     */
    private View.OnClickListener reconnectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            reconnect();
        }
    };

    /**
     * Gets the login result as a JSON string. Status 1 is treated as success.
     */
    private Callbacks.ErrorCallback reconnectCallback = new Callbacks.ErrorCallback() {

        @Override
        public void onError(String error) {
            try {
                Logger.logError("reConnect：", error);
                JSONObject json = new JSONObject(error);
                // SpeechRecognizeActivity's receiver reads the login result and version from it
                activity.sendBroadcast(new Intent("cancel.loading.dialog").putExtra("loginResult", json.optInt("status"))
                        .putExtra("version", json.isNull("version") ? null : json.optString("version")));
                // Throws JSONException when "status" is missing, which skips everything below,
                // although the broadcast above has already gone out with optInt's 0.
                int status = json.getInt("status");
                if (!json.isNull("version")) {
                    String version = json.getString("version");
                    // Example: "3.9.9" parses to 399, which is below 400, so the local cache is
                    // cleared and screens are reset. Without a "version" key, cameraVersion keeps
                    // its previous value.
                    SysApplication.cameraVersion = parseVersion(version);
                    if (SysApplication.cameraVersion < 400) {
                        CacheSyncManager.getInstance(activity).clearAllCache();
                        activity.sendBroadcast(new Intent("com.dallatro.cache.reset"));
                    }
                }
                // 1 after success and 2 after failure. Both are nonzero, so later automatic
                // reconnects stay allowed either way.
                SysApplication.retryCount = status == 1 ? 1 : 2;
                // A failed login while the app is in the background shows nothing and falls into
                // the else branch like a success, which reloads accountInfo and closes any
                // reconnect dialog.
                if (status != 1 && SysApplication.getInstance().isAppInForeground()) {
                    showReconnectDialog(json.getString("msg"));
                } else {
                    SysApplication.accountInfo = AppPreferences.getLastLoginInfo(activity);
                    // Servers below version 400 get no update-number request, because their cache
                    // was already cleared above.
                    if (SysApplication.cameraVersion >= 400) {
                        SysApplication.getInstance().requestLastUpdateNo(messageHandler);
                    }
                    if (reconnectDialog != null && reconnectDialog.isShowing()) {
                        reconnectDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 推送
     */
    @Override
    public void onResult(String result) {
        Logger.logInfo("onPush:", result);
        try {
            JSONObject pushJSON = new JSONObject(result);
            // A push without "status" counts as 0. Statuses 111, 118, 110 and 109 reach
            // messageHandler even when "funcid" is present; any other push with "funcid" is
            // dropped.
            int status = pushJSON != null && !pushJSON.isNull("status") ? pushJSON.getInt("status") : 0;
            if (status == 111 || status == 118 ||
                    status == 110 || status == 109) {
                sendMessage(result, status);
            } else if (pushJSON != null && pushJSON.isNull("funcid")) {
                // Example: {"status":4,"msg":"..."} becomes what 4 on messageHandler. A push with
                // "nid", or with no "status", goes as what 1036 to every GatewayLoginDialog
                // handler instead.
                if (!pushJSON.isNull("status") && pushJSON.isNull("nid")) {
                    sendMessage(result, pushJSON.getInt("status"));
                } else {
                    ArrayList<Handler> handlers = GatewayLoginDialog.getHandlers();
                    for (int i = 0; i < handlers.size(); i++) {
                        Message msg = handlers.get(i).obtainMessage();
                        msg.what = 1036;
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessage(String result, int status) {
        // Posts the raw string rather than the parsed JSON, so handleMessage parses it again on
        // the handler's thread.
        Message message = messageHandler.obtainMessage();
        message.obj = result;
        message.what = status;
        message.sendToTarget();
    }

    /**
     * Checks run in order and the first failure returns false. The printed tags re1 to re6 tell
     * the failures apart: getNetworkType returning 0, retryCount 0, app in the background, a login
     * already running, the user having logged out, and no saved login info.
     */
    private boolean canReconnect() {
        if (NetworkHelper.getNetworkType(activity) == 0) {
            System.out.println("re1");
            return false;
        }
        if (SysApplication.retryCount == 0) {
            System.out.println("re2");
            return false;
        }
        if (!SysApplication.getInstance().isAppInForeground()) {
            System.out.println("re3");
            return false;
        }
        if (LoginClient.loginInProgress) {
            System.out.println("re4");
            return false;
        }
        if (AppPreferences.isUserExit(activity)) {
            System.out.println("re5");
            return false;
        }

        FloorInfo floorInfo = AppPreferences.getLastLoginInfo(activity);
        if (floorInfo == null) {
            System.out.println("re6");
            return false;
        }
        return true;
    }

    public void reconnect() {
        if (!canReconnect()) {
            Logger.logInfo("HostPush:", "reconnectJudge:" + canReconnect());
            return;
        }
        // Any open reconnect dialog is closed before the attempt, so a failure can show a fresh
        // one from reconnectCallback.
        if (reconnectDialog != null && reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
        }
        FloorInfo floorInfo;
        try {
            floorInfo = AppPreferences.getLastLoginInfo(activity);
            // "reconnect.loading" is broadcast before the login starts; the result arrives in
            // reconnectCallback.
            activity.sendBroadcast(new Intent("reconnect.loading"));
            // Login type is 2 when isLoginModel is true and 1 otherwise. The socket callback is a
            // new PushManager with its own handler, currentGid and dialogs, so only the static
            // activity carries over. A failure while reading FloorInfo or building the client is
            // only printed.
            new LoginClient.LoginBuilder().setContext(activity).setAccount(floorInfo.getAccount())
                    .setPassword(floorInfo.getPassword()).setHost(floorInfo.getIp())
                    .setPort(floorInfo.getPort()).setClientId(floorInfo.getDevid())
                    .setLoginType(floorInfo.isLoginModel() ? 2 : 1).setSocketType(floorInfo.getRemoteModel())
                    .setGatewayMode(floorInfo.getId())
                    .setSolaUid(SysApplication.status)
                    .setResultCallback(reconnectCallback)
                    .setSocketCallback(new PushManager()).setLanguage(LanguageSwitcher.getLanguageSetting(activity)).build().startLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新指定数据
     *
     * @param jsonObject 刷新JSON
     */
    private void refreshCache(JSONObject jsonObject) {
        // A change is applied only when its gid differs from the last one this instance saw, so a
        // repeated push with the same gid is ignored. currentGid starts at -1; for example, gids
        // 7, 7, 8 apply the first and the third.
        try {
            int gid = jsonObject.getInt("gid");
            if (gid != currentGid) {
                currentGid = gid;
                // acceptCache with the gid is sent before the cached check, so it goes out even
                // when the app keeps no cache and returns here.
                send(activity, "acceptCache?gid=" + gid, null);
                if (!AppPreferences.isAppCached(activity)) {
                    return;
                }
                String where = jsonObject.getString("where");
                String operate = jsonObject.getString("operate");
                // Only the first element of "data" is applied, and a missing "rid" or "FromRid"
                // becomes 0.
                JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                int rid = jsonObject.isNull("rid") ? 0 : jsonObject.getInt("rid");
                int fromRid = jsonObject.isNull("FromRid") ? 0 : jsonObject.getInt("FromRid");
                CacheSyncManager manager = CacheSyncManager.getInstance(activity);
                // Each module the manager reports as updated becomes a
                // "com.dallatro.cache.refresh" broadcast naming that module.
                manager.setListener(new CacheSyncManager.CacheChangeListener() {

                    @Override
                    public void onCacheUpdated(String module, JSONArray updateData) {
                        Intent intent = new Intent();
                        intent.putExtra("refreshModule", module);
                        intent.setAction("com.dallatro.cache.refresh");
                        activity.sendBroadcast(intent);
                    }
                });
                // The module's update number is raised before the data change is applied.
                manager.incrementUpdateNo(where);
                Logger.logInfo("refresh module=", where);
                // ElectricList changes also pass FromRid and rid; every other module goes through
                // updateCache with the operation and the data object.
                if ("ElectricList".equals(where)) {
                    manager.updateElectric(operate, fromRid, rid, data);
                } else {
                    manager.updateCache(where, operate, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessageDialog(final String message) {
        // Only one alarm dialog exists at a time. A message that arrives while it is open
        // overwrites infoText, and cancelling sets the field to null so the next message builds a
        // new dialog.
        if (messageDialog == null) {
            messageDialog = new AlarmDialog(activity, R.style.dialog2, message);
            messageDialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    messageDialog = null;
                }
            });
            messageDialog.show();
        } else {
            messageDialog.infoText.setText(message);
        }

    }

    /**
     * 创建通知栏消息
     *
     * @param data 推送数据
     */
    private void pushAirdetectorAlarm(JSONObject data) {
        // Runs only while the isAirDetectorShowing preference is true; otherwise the alarm is
        // dropped.
        if (AppPreferences.isAirDetectorShowing(activity)) {
            try {
                data = data.getJSONObject("data");
                // Builds the ElectricData JSON that the Airdetector screen receives when the
                // notification is tapped, with ElectricID fixed at 0.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("NodeId", data.getInt("nid"));
                jsonObject.put("ElectricName", data.getString("eleName"));
                jsonObject.put("ElectricID", 0);
                jsonObject.put("ElectricType", "airdetector");
                float curValue = Float.parseFloat(data.getString("curValue"));
                float warnValue = Float.parseFloat(data.getString("warnValue"));
                int type = data.getInt("type");
                String typeStr = data.getString("typeStr");
                // Example: type 1 with curValue "25" and warnValue "30" gives the values 25.0℃ and
                // 30.0℃, because the parsed floats print with a decimal.
                String commonStr = activity.getString(R.string.airdetector_current) + typeStr + activity.getString(R.string.airdetector_value) + curValue + getUnitSymbol(type) + "," + activity.getString(R.string.airdetector_warn_value) + warnValue + getUnitSymbol(type);
                showNotification(jsonObject, data.getString("eleName") + activity.getString(R.string.airdetector_push_alarm), commonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getUnitSymbol(int type) {
        String unit = "";
        // Any type other than 1, 2 or 3 gets an empty unit.
        switch (type) {
            case 1:
                unit = "℃";
                break;
            case 2:
                unit = "%RH";
                break;
            case 3:
                unit = "ug/m3";
                break;
        }
        return unit;
    }

    /**
     * Uses the legacy Notification constructor with a custom RemoteViews layout that shows the
     * title, the message and the current HH:mm time. FLAG_AUTO_CANCEL removes the notification
     * when it is tapped.
     */
    private void showNotification(JSONObject data, String title, String message) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(ns);
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = title; // 状态栏显示的通知文本提示
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(icon, tickerText, when);
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = -1;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        CharSequence contentTitle = title; // 通知栏标题
        CharSequence contentText = message; // 通知栏内容

        Intent notificationIntent = new Intent(activity, Airdetector.class); // 点击该通知后要跳转的Activity
        notificationIntent.putExtra("ElectricData", data.toString());
        notificationIntent.putExtra("backName", activity.getString(R.string.back));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // R.string.app_name serves as both the request code and the notification id, so each alarm
        // replaces the previous notification and FLAG_UPDATE_CURRENT replaces its intent extras.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentView = new RemoteViews(activity.getPackageName(), R.layout.view_airdetector_notification);
        contentView.setTextViewText(R.id.title, contentTitle);
        contentView.setTextViewText(R.id.msg, contentText);
        contentView.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm").format(new Date()));
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;

        notificationManager.notify(R.string.app_name, notification);
    }

    /**
     * 版本号解析，去掉所有的点
     *
     * @param version 如 "1.9.2"
     * @return 如 192
     */
    private int parseVersion(String version) {
        // Deletes one dot per pass, so "1.9.2" becomes "19.2" and then "192". Any other non-digit
        // makes Integer.parseInt throw NumberFormatException, which reconnectCallback's catch
        // absorbs.
        StringBuilder builder = new StringBuilder();
        builder.append(version);
        for (int i = 0; i < builder.length(); i++) {
            if (builder.toString().contains(".")) {
                builder.deleteCharAt(builder.toString().indexOf("."));
            }
        }
        return Integer.parseInt(builder.toString());
    }

    public void showReconnectDialog(String message) {
        // The confirm button runs reconnect before dismissing. The cancel button opens a host list
        // instead of reconnecting.
        if (AppPreferences.getLastLoginInfo(activity) != null) { // 有登陆成功进入主页面
            reconnectDialog = new AgainConnectDialog(activity,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Logger.logInfo("重连检测网络:", NetworkHelper.getNetworkType(activity) + "-----分隔符-----");
                            reconnect();
                            reconnectDialog.dismiss();
                        }
                    });

            reconnectDialog.setCancelText(activity.getString(R.string.return_to_hostlist)); // 设置取消的文字
            reconnectDialog.setUseCustomCancel(true); // 自定义取消事件
            reconnectDialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reconnectDialog.dismiss();
                    Intent i = new Intent();
                    // 不重连接
                    SysApplication.retryCount = 0;

                    // index 1 opens the local host list; any other value opens the cloud one.
                    if (SysApplication.index == 1) {
                        i.setClass(activity, LocalHostListActivity.class);
                    } else {
                        i.setClass(activity, CloudHostListActivity.class);
                    }
                    activity.startActivity(i);

                }
            });
            if (message != null) {
                reconnectDialog.setMessageText(message);
            }
            reconnectDialog.setContentView(R.layout.dialog_again_connect_network_layout);

            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

            Rect rect = new Rect();
            View contentView = activity.getWindow().getDecorView();
            contentView.getWindowVisibleDisplayFrame(rect);

            android.view.WindowManager.LayoutParams p = reconnectDialog.getWindow()
                    .getAttributes(); // 获取对话框当前的参数值
            // The window is 180 dp high and as wide as the screen, with y set to half the screen
            // height.
            p.height = DensityUtil.dpToPx(activity, 180);
            p.width = metric.widthPixels; // 宽度设置为屏幕
            p.y = ScreenUtil.getScreenHeight(activity) / 2;
            reconnectDialog.getWindow().setWindowAnimations(R.style.mystyle); // 添加动画
            reconnectDialog.show();
        }
    }

    /**
     * 发送更新进度
     *
     * @param json json
     */
    private void sendUpgradeProgress(JSONObject json) {
        // progress stays -1 when json is null or "data" is missing or not an int, and in that case
        // nothing is broadcast. "msg" is optional.
        int progress = -1;
        String msg = null;
        try {
            progress = json.getInt("data");
            msg = json != null && !json.isNull("msg") ? json.getString("msg") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progress != -1) {
            Intent intent = new Intent("com.dallatro.smarthome.upgrade");
            intent.putExtra("progress", progress);
            intent.putExtra("msg", msg);
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Shows what 1001 messages in a prompt whose single sure button only closes it.
     */
    private void showPromptDialog(Context context, String msg) {
        new CustomAlertDialog(context).createView()
                .setTitle(context.getString(R.string.prompt))
                .setMessage(msg)
                .setNegativeButton(context.getString(R.string.sure), null).show();
    }

    /**
     * Shows what 1002 messages with the same layout as showPromptDialog.
     */
    private void showSureDialog(final Context context, String msg) {
        new CustomAlertDialog(context).createView()
                .setTitle(context.getString(R.string.prompt))
                .setMessage(msg)
                .setNegativeButton(context.getString(R.string.sure), null).show();
    }

    /**
     * 二维码
     */
    private void requestQrScan() {
        // The broadcast carries no extras.
        Intent intent = new Intent("com.dallatro.smarthome.scan.qrcode");
        activity.sendBroadcast(intent);
    }

    /**
     * 发送自检结果
     */
    private void sendSelfCheckResult(JSONObject json) {
        // The whole push JSON is put in "data" as a string.
        Intent intent = new Intent("com.dallatro.smarthome.selfcheck");
        intent.putExtra("data", json.toString());
        activity.sendBroadcast(intent);
    }

    /**
     * 维修结果
     *
     * @param json 维修数据
     */
    private void showRepairResult(final JSONObject json) {
        // The result is broadcast first, and then a dialog appears whose check button opens
        // RepairEleResultActivity with the same JSON.
        Intent intent = new Intent("com.dallatro.smarthome.repair");
        intent.putExtra("data", json.toString());
        activity.sendBroadcast(intent);
        new CustomAlertDialog(activity).createView()
                .setTitle(activity.getString(R.string.prompt))
                .setMessage(activity.getString(R.string.repair_complete))
                .setNegativeButton(activity.getString(R.string.sure), null)
                .setPositiveButton(activity.getString(R.string.check), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RepairEleResultActivity.launch(activity, json);
                    }
                })
                .show();
    }

    /**
     * 对后台消息的提示
     *
     * @param msg 消息
     */
    private void showMessage(Context context, String msg) {
        ToastUtil.showLong(context, msg);
    }

    /**
     * 停止维修
     *
     * @param context 上下文
     */
    private void showStopRepairDialog(final Context context, String msg) {
        // When cameraVersion is below 520, only an acknowledgement is shown, with no stop button.
        if (SysApplication.cameraVersion < 520) {
            new CustomAlertDialog(context).createView()
                    .setTitle(context.getString(R.string.prompt))
                    .setMessage(msg)
                    .setPositiveButton(context.getString(R.string.i_know), null)
                    .show();
            return;
        }
        new CustomAlertDialog(context).createView()
                .setTitle(context.getString(R.string.prompt))
                .setMessage(msg)
                .setNegativeButton(context.getString(R.string.stop_repair), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // send runs on a new thread and receives a message from messageHandler
                        // with what 1002, the value the handler shows through showSureDialog.
                        new Thread() {
                            @Override
                            public void run() {
                                android.os.Message msg = messageHandler.obtainMessage();
                                msg.what = 1002;
                                send(context, "stopRepair\r\n", msg);
                            }
                        }.start();
                    }
                })
                .setPositiveButton(context.getString(R.string.i_know), null).show();
    }

    /**
     * 停止自检
     *
     * @param context 上下文
     */
    private void showStopCheckDialog(final Context context, String msg) {
        // Unlike the repair dialog, this one has no version check.
        new CustomAlertDialog(context).createView()
                .setTitle(context.getString(R.string.prompt))
                .setMessage(msg)
                .setNegativeButton(context.getString(R.string.stop_check), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works like stop repair but sends stopSelfChecking with what 1001, which
                        // the handler shows through showPromptDialog.
                        new Thread() {
                            @Override
                            public void run() {
                                android.os.Message msg = messageHandler.obtainMessage();
                                msg.what = 1001;
                                send(context, "stopSelfChecking\r\n", msg);
                            }
                        }.start();
                    }
                })
                .setPositiveButton(context.getString(R.string.i_know), null).show();
    }

    /**
     * 广播
     *
     * @param data 广播数据
     */
    private void sendMusicChange(JSONObject data) {
        // The status is not added as a separate extra; it exists only inside the JSON string.
        Intent intent = new Intent("com.dallatro.smarthome.music.change");
        intent.putExtra("data", data.toString());
        activity.sendBroadcast(intent);
    }
}
