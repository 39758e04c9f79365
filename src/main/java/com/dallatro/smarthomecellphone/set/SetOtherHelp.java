/*
 * A settings screen opened either as a help page or as host settings, depending on the "from"
 * intent extra. It toggles local preferences for app caching and desktop mode, clears the cache on
 * request and broadcasts a reset. Requests to the host go through sendDatatoServer, each paired
 * with a Message whose what code tells messageHandler how to handle the JSON reply. A
 * language-change broadcast re-inflates the layout and calls findView again, so findView has to
 * work when run more than once. Self-check replies open SelfCheckActivity and save the data, and a
 * stop-check confirmation sends the stop command from a background thread.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.EditServerNameDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheSyncManager;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SlideSwitch;
import com.dallatro.smarthomecellphone.unit.SlideSwitch.SlideListener;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SlideListener so the activity can act as a switch listener that sends the cache state
 * to the host; the cache switch set up in findView uses its own anonymous listener instead.
 */
public class SetOtherHelp extends BaseActivity implements OnClickListener, SlideListener {

    private TextView language_txt;
    private SlideSwitch cacheSwitch;
    private SlideSwitch desktopModSwitch;
    private RelativeLayout clearCacheLayout;//清除缓存
    /**
     * Created anew for each stop-check request and closed by the 117, 120 or 1001 reply branches.
     */
    private ProgressDialog progressDialog;
    /**
     * Closed after the 120 reply (when it carries data) and after the 1001 reply.
     */
    private SendDataDialog waitDialog;
    /**
     * Set from the CacheDataState reply: true only when its status is 1, otherwise false.
     */
    private boolean cacheOpen;
    /**
     * Read from the "from" extra in findView; "help" shows the help section and help title, and
     * any other value gives the host settings title.
     */
    private String fromPage;
    private FloorInfo hostInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_set_help_function);
        // The receiver is registered before the views are bound and unregistered in onDestroy, so
        // the register and unregister calls stay paired.
        registerReceiver(packageChangeReceiver, new IntentFilter("com.dallatro.smarthomecellphone.chanagelanuage"));
        waitDialog = new SendDataDialog(this);
        hostInfo = AppPreferences.getLastLoginInfo(this);
        findView();
        // findView must already have run because it sets fromPage; the query is sent only when
        // cameraVersion is at least 340 and the page was opened as "host".
        if (SysApplication.cameraVersion >= 340 && fromPage.equals("host")) {
            queryCacheState();
        }
    }

    /**
     * Runs after a language change so the layout is inflated again with strings in the new locale,
     * then rebinds every view and listener; unlike onCreate it calls setContentView directly.
     */
    public void reloadLayout() {
        setContentView(R.layout.activity_set_help_function);
        findView();
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageChangeReceiver);
    }

    /**
     * Reacts only to the language-change action it was registered for, by reloading the layout.
     */
    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("onReceive", intent.getAction());
            if (intent.getAction().equals("com.dallatro.smarthomecellphone.chanagelanuage")) {
                reloadLayout();
            }
        }
    };

    @Override
    public void findView() {
        super.findView();
        LinearLayout help = (LinearLayout) findViewById(R.id.layoutHelp);
        Intent intent = getIntent();
        fromPage = intent.getStringExtra("from");
        // Exact, case-sensitive match on "help"; every other value falls into the host settings
        // branch.
        if (fromPage.equals("help")) {
            help.setVisibility(View.VISIBLE);
            new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.help_function));
        } else {
            help.setVisibility(View.GONE);
            new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.main_other_set), getString(R.string.host_set));
        }
        findViewById(R.id.fontsizeset).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SetOtherHelp.this, FontSizeSetActivity.class));
            }
        });
        findViewById(R.id.relative_set_language).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SetOtherHelp.this, SetLanuage.class));
            }
        });
        findViewById(R.id.relative_set_electric).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetOtherHelp.this, ElectricInfo.class));
            }
        });
        language_txt = (TextView) findViewById(R.id.language_txt);
        RelativeLayout relative_app_cache = (RelativeLayout) findViewById(R.id.app_cacheData);
        cacheSwitch = (SlideSwitch) findViewById(R.id.appcacheDataButton);//緩存數據開關
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clearappcache);//清除缓存

        // The cache rows are made visible only when cameraVersion is at least 400; below that they
        // keep the visibility set in the layout.
        if (SysApplication.cameraVersion >= 400) {
            relative_app_cache.setVisibility(View.VISIBLE);
            clearCacheLayout.setVisibility(View.VISIBLE);
        }
        clearCacheLayout.setOnClickListener(this);
        // Starts from the stored preference, so the switch shows the last saved choice each time
        // the views are bound.
        cacheSwitch.setState(AppPreferences.isAppCached(this));//app緩存數據開關--开启

        // Both directions save the new flag and then clear all cache, so toggling either way
        // throws away data cached under the old setting.
        cacheSwitch.setSlideListener(new SlideListener() {
            @Override
            public void onSwitchOn() {
                AppPreferences.saveAppCache(SetOtherHelp.this, true);//開啟app緩存數據開關
                CacheSyncManager.getInstance(SetOtherHelp.this).clearAllCache();
            }

            @Override
            public void onSwitchOff() {
                AppPreferences.saveAppCache(SetOtherHelp.this, false);//關閉app緩存數據開關
                CacheSyncManager.getInstance(SetOtherHelp.this).clearAllCache();
            }
        });

        RelativeLayout relative_app_desktopmod = (RelativeLayout) findViewById(R.id.app_desktop_mode);//app桌面模式布局
        desktopModSwitch = (SlideSwitch) findViewById(R.id.appDesktopModeButton); //app桌面模式開關
        if (SysApplication.cameraVersion >= 510) {
            relative_app_desktopmod.setVisibility(View.VISIBLE);
        }
        // The switch state is inverted: when isNoHomeRoom is false the switch shows on, meaning
        // the desktop is shown.
        desktopModSwitch.setState(AppPreferences.isNoHomeRoom(this) == false); //取反，isNoHomeRoom==false訪問桌面，開關顯示打開狀態
        desktopModSwitch.setSlideListener(new SlideListener() {
            @Override
            public void onSwitchOn() {
                AppPreferences.saveNoHomeRoom(SetOtherHelp.this, false);// false訪問桌面
                // Turning on also sets the application-wide mode to 1; turning off changes only
                // the preference and leaves mode as it is.
                SysApplication.getInstance().mode = 1;
            }

            @Override
            public void onSwitchOff() {//关闭
                AppPreferences.saveNoHomeRoom(SetOtherHelp.this, true);// true訪問房間列表
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the clear-cache row is routed here; other views have their own listeners.
        switch (v.getId()) {
            case R.id.clearappcache://清除缓存
                CacheSyncManager.getInstance(this).clearAllCache();//清除App的缓存
                ToastUtil.showLong(this, getString(R.string.app_cache_clear_ok));//顯示清除成功
                //发送缓存重置广播
                Intent intent = new Intent("com.dallatro.cache.reset");
                // Sent after the local clear so that receivers of this action can reset their own
                // cached state.
                sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the device id from a fresh read of the last login info rather than the hostInfo field,
     * and tags the reply with 10002.
     */
    private void queryCacheState() {
        Message msg = messageHandler.obtainMessage();
        msg.what = 10002;
        sendDatatoServer("CacheDataState?devId=" + AppPreferences.getLastLoginInfo(SetOtherHelp.this).getDevid(), msg);
    }

    /**
     * isopen is 1 from onSwitchOn and 0 from onSwitchOff; the 10001 reply triggers a new state
     * query when it succeeds.
     */
    private void sendCacheState(int isopen) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 10001;
        sendDatatoServer("CacheData?IsOpen=" + isopen, msg);
    }

    /***
     * 显示自我检测界面
     *
     * @param data
     */
    private void showSelfCheck(JSONObject data) {
        // The whole reply JSON is passed as a string in the "selfcheck" extra for the next screen
        // to parse.
        Intent intent = new Intent();
        intent.setClass(SetOtherHelp.this, SelfCheckActivity.class);
        intent.putExtra("selfcheck", data.toString());
        startActivity(intent);
    }

    /**
     * Routes each reply by msg.what; super.handleMessage runs first, and loadingDialog is closed
     * for every message before the switch.
     */
    private Handler messageHandler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismissDialog();
            int status = 0;
            switch (msg.what) {
                case R.string.UPDATE_STATUS:
                    try {
                        JSONObject obj = new JSONObject("" + msg.obj);
                        // Only status 117 is acted on; the progress dialog is closed and the
                        // timeout cancelled only if that dialog is showing.
                        if (obj.getInt("status") == 117) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                messageHandler.removeCallbacks(timeoutRunnable);
                            }
                            ToastUtil.showLong(SetOtherHelp.this, obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        Log.e(SetOtherHelp.class.getName(), e.getMessage(), e);
                    }
                    break;
                // Reply to a self-check request: the progress dialog is closed even when no data
                // arrived.
                case 120:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONObject data = null;
                    String msgText = "";
                    // When msg.obj is null the branch ends here, so the timeout callback and
                    // waitDialog are left as they are.
                    if (msg.obj != null) {
                        try {
                            data = new JSONObject(msg.obj.toString());
                            // If parsing fails, status stays 0 and msgText stays empty, so the
                            // else branch below shows an empty toast.
                            status = data.getInt("status");
                            msgText = data.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        messageHandler.removeCallbacks(timeoutRunnable);
                        // Statuses 112 and 113 both open the self-check screen and save the JSON;
                        // 113 also shows msgText first because it passes through the toast.
                        if (status == 112) {
                            showSelfCheck(data);
                            String jsonData = data.toString();
                            AppPreferences.saveSelfCheckData(SetOtherHelp.this, jsonData);
                        } else {
                            ToastUtil.showLong(SetOtherHelp.this, msgText);
                            // For 111 the user is asked whether to stop the check; YES is placed
                            // on the negative button and starts the stop request, and NO on the
                            // neutral button just closes the dialog.
                            if (status == 111) {
                                new AlertDialog.Builder(SetOtherHelp.this)
                                        .setMessage(SetOtherHelp.this.getString(R.string.is_stop_checking))
                                        .setNeutralButton(SetOtherHelp.this.getString(R.string.NO), null)
                                        .setNegativeButton(SetOtherHelp.this.getString(R.string.YES),
                                                createStopCheckListener()).show();
                            } else if (status == 113) {
                                showSelfCheck(data);
                                String jsonData = data.toString();
                                // 保存检测数据
                                AppPreferences.saveSelfCheckData(SetOtherHelp.this, jsonData);
                            }
                        }
                        waitDialog.dismissDialog();
                    }
                    break;
                // Reply to stopSelfChecking: closes the progress dialog and the wait dialog.
                case 1001:
                    // 停止系统检测
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (msg.obj != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            status = jsonObject.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    waitDialog.dismissDialog();
                    break;
                case 102:
                    // Reply to a rename; shows the base handler's msg field, not msg.obj.
                    ToastUtil.showLong(SetOtherHelp.this, this.msg);
                    break;
                case 10001:
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        status = jsonObject.getInt("status");
                        // Status 1 means the host accepted the change, so the state is queried
                        // again to refresh cacheOpen; any other status shows the host's message.
                        if (status == 1) {
                            queryCacheState();
                        } else
                            ToastUtil.showLong(SetOtherHelp.this, jsonObject.getString("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10002:
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        status = jsonObject.getInt("status");
                        if (status == 1) {
                            Logger.logInfo("是否开启==", jsonObject.toString());
                            cacheOpen = true;
                        } else {
                            cacheOpen = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10242:
                    loadingDialog.dismissDialog();
                    try {
                        // Unlike the other cases it reads the base handler's parsed json and
                        // status fields; the rename dialog opens only when status is 1 and starts
                        // with the current name.
                        String mCurrentName = json.getJSONObject("data").getString("name");
                        if (this.status == 1) {
                            EditServerNameDialog dialog = new EditServerNameDialog(SetOtherHelp.this, R.style.dialog, mCurrentName);
                            dialog.setListener(renameListener);
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
    /***
     * 检测超时定时器
     */
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Posts what 300 to messageHandler; the 117 and 120 branches remove this runnable from
            // the handler.
            Message message = messageHandler.obtainMessage();
            message.what = 300;
            messageHandler.sendMessage(message);
        }
    };
    private Callbacks.StringCallback renameListener = new Callbacks.StringCallback() {
        @Override
        public void onResult(String result) {
            // The name typed in the rename dialog is added to the request as-is, ending with CRLF,
            // and the 102 reply shows the host's message.
            Message msg = messageHandler.obtainMessage();
            msg.what = 102;
            String dataString = "modifyServerName?name=" + result + "\r\n";
            sendDatatoServer(dataString, msg);
        }
    };

    /***
     * 停止系统检测
     *
     * @return
     */
    private DialogInterface.OnClickListener createStopCheckListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any dialog already showing is closed first, then a new one is built that cannot
                // be dismissed by touching outside it.
                progressDialog = new ProgressDialog(SetOtherHelp.this);
                progressDialog.setTitle(R.string.please_wait_a_moment);
                progressDialog.setMessage(SetOtherHelp.this.getString(R.string.is_stop_system_checking));
                progressDialog.setCanceledOnTouchOutside(false);
                // The stop request is sent off the UI thread; its reply comes back through
                // messageHandler as what 1001.
                new Thread() {

                    @Override
                    public void run() {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 1001;
                        sendDatatoServer("stopSelfChecking\r\n", msg);
                    }
                }.start();
                // Shown right after the thread starts and closed by the 1001 branch.
                progressDialog.show();
            }
        };

    }

    @Override
    public void onSwitchOn() {
        // Sends 1 to ask the host to turn caching on.
        sendCacheState(1);
    }

    @Override
    public void onSwitchOff() {
        // Sends 0 to ask the host to turn caching off.
        sendCacheState(0);
    }
}
