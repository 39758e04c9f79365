/*
 * Runs the host firmware upgrade screen and the host's auto-upgrade schedule. Each request goes
 * through sendDatatoServer with a Message whose what code selects the responseHandler branch that
 * handles the reply. A reply is JSON with status, msg and an optional data object. A manual
 * upgrade starts from a confirm dialog and then uses either a legacy wait dialog or a progress
 * dialog fed by UpgradeReceiver broadcasts; a status 205 result leads to a ten-second countdown
 * and then the host list. Worker threads only post messages, and all view changes happen in
 * responseHandler.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.dialog.CommonDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.TimePickerPopup;
import com.dallatro.smarthomecellphone.dialog.UpgradeDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.sdk.login.LoginClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUpgrade extends BaseActivity implements View.OnClickListener {
    /**
     * Seconds left on the restart countdown. countdownRunnable decrements it on its worker thread,
     * and the what 0 branch reads it for the dialog title.
     */
    private static int countdownSeconds = 10;
    private AlertDialog hostUpdateDialog;
    /**
     * Seconds left in the legacy upgrade wait. startLegacyUpgrade sets it to 120 and timerRunnable
     * decrements it.
     */
    private int remainingSeconds;
    private UpgradeReceiver upgradeReceiver;
    private ProgressDialog countdownDialog;
    private FloorInfo hostInfo;
    private ImageView upgradeBadge;
    /**
     * Progress dialog of the version 340+ upgrade. startUpgradeV2 creates it, and UpgradeReceiver
     * and the 100045 branch use it.
     */
    UpgradeDialog upgradeProgressDialog;
    /**
     * Last progress value received by UpgradeReceiver. Once it is 100, the cancel button no longer
     * sends CancelDownload.
     */
    private int upgradeProgress;
    /**
     * Time last chosen in the picker or reported by the host. It presets the picker and fills the
     * time row after a successful set.
     */
    private String selectedTime;
    private SwitchButton autoUpgradeSwitch;
    private RelativeLayout autoUpgradeLayout;
    private RelativeLayout timeLayout;
    private TextView upgradeTimeView;
    /**
     * Confirm dialog, rebuilt on each tap of the upgrade row. Only the 402 reply fills and shows
     * it, so it must exist before checkUpgradeInfo is sent.
     */
    private CommonDialog updateConfirmDialog;
    private String defaultTime = "00:00";
    private String updatingTitle = "";
    private String waitTitle = "";
    private String restartMessage = "";
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks once per second while time remains and the legacy dialog reference is set,
            // posting the new remaining count with what 1012.
            while (remainingSeconds >= 0 && hostUpdateDialog != null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (responseHandler != null) {
                    remainingSeconds--;
                    Message message = responseHandler.obtainMessage();
                    message.what = 1012;
                    message.obj = remainingSeconds;
                    message.sendToTarget();
                }
            }
        }
    };
    /**
     * The count starts at 10, and each tick sleeps a second, decrements and posts the value with
     * what 0. The handler therefore sees 9, 8, … 0 and then -1; the 0 message, about ten seconds
     * in, closes the dialog and opens the host list.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds = 10;
            while (countdownSeconds >= 0) {
                try {
                    Thread.sleep(1000);
                    countdownSeconds--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (responseHandler != null) {
                    Message message = responseHandler.obtainMessage();
                    message.what = 0;
                    message.obj = countdownSeconds;
                    message.sendToTarget();
                }
            }
        }
    };
    /**
     * Cancel button of the progress dialog: closes the dialog and, unless progress already reached
     * 100, asks the host to cancel the download.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (upgradeProgressDialog != null) {
                upgradeProgressDialog.dismiss();
            }
            if (upgradeProgress != 100) {
                cancelDownload();
            }
        }
    };
    /**
     * "No prompt" button of the confirm dialog: closes it and stores false as the update flag for
     * the last logged-in account and device. onResume reads that flag to decide whether to show
     * the badge.
     */
    private View.OnClickListener restartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (updateConfirmDialog != null && updateConfirmDialog.isShowing()) {
                updateConfirmDialog.dismiss();
            }
            FloorInfo floorInfo = AppPreferences.getLastLoginInfo(SystemUpgrade.this);
            AppPreferences.saveHostUpdate(SystemUpgrade.this, floorInfo.getAccount(), floorInfo.getDevid(), false);
        }
    };
    /**
     * Remembers the picked time and sends manualSetTime with type 1. The R.string.set branch
     * displays the time only when the reply has status 1.
     */
    private TimePickerPopup.OnTimeSelectListener timeSelectedListener = new TimePickerPopup.OnTimeSelectListener() {
        @Override
        public void onSelected(String time) {
            selectedTime = time;
            Message message = responseHandler.obtainMessage();
            message.what = R.string.set;
            //type=1为修改时间
            sendDatatoServer("manualSetTime?time=" + time + "&type=" + 1, message);

        }
    };
    /**
     * Handles both server replies and thread ticks on the main thread. It first hides the loading
     * dialog, then parses any non-Integer payload as JSON. A missing key throws and is caught,
     * which leaves status at 0 and keeps any fields read so far, so a malformed reply goes down
     * each branch's failure path.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismissDialog();
            String time = null, msgStr = null;
            int type = 0, status = 0;
            JSONObject dataObj = null;
            try {
                //倒计时消息的obj为Integer，不按json解析
                if (!(msg.obj instanceof Integer)) {
                    dataObj = new JSONObject(msg.obj.toString());
                    status = dataObj.getInt("status");
                    msgStr = dataObj.getString("msg");
                    if (!dataObj.isNull("data")) {
                        JSONObject payload = dataObj.getJSONObject("data");
                        // A reported time replaces selectedTime, so the picker later opens at the
                        // host's current schedule.
                        time = payload.getString("time");
                        type = payload.getInt("type");
                        if (time != null)
                            selectedTime = time;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case 0:
                    // The title shows the shared field rather than msg.obj; both hold the same
                    // countdown value.
                    countdownDialog.setTitle(waitTitle + countdownSeconds);
                    if (Integer.valueOf(0).equals(msg.obj)) {
                        responseHandler.removeCallbacks(countdownRunnable);
                        countdownDialog.dismiss();
                        gotoHostList();
                    }
                    break;
                // Legacy upgrade result: stops the wait dialog. On status 205 it closes the
                // socket, resets retryCount and starts the restart countdown; any other status
                // only shows the message.
                case 109:
                    responseHandler.removeCallbacks(timerRunnable);
                    if (hostUpdateDialog != null) hostUpdateDialog.dismiss();
                    if (status == 205) {
                        LoginClient.closeSocket();
                        SysApplication.retryCount = 0;
                        //升级成功提示，并跳转到 HostList页面
                        restartMessage = msgStr;
                        showRestartCountdown();
                    } else {
                        ToastUtil.showLong(SystemUpgrade.this, msgStr);
                    }
                    break;
                // Result of the progress upgrade, either sent by the host or built by
                // UpgradeReceiver when progress reaches 100 with status 205.
                case 100045:
                    Logger.logInfo("upgreadeAbove340:", msg.obj.toString());
                    //升级结果
                    upgradeProgressDialog.dismiss();
                    if (status == 205) {
                        LoginClient.closeSocket();
                        SysApplication.retryCount = 0;
                        showRestartCountdown();    //升级成功提示，并跳转到 HostList页面
                    } else {
                        ToastUtil.showLong(SystemUpgrade.this, msgStr);
                        if (upgradeProgressDialog != null) {
                            upgradeProgressDialog.dismiss();
                        }
                    }
                    break;
                // Reply to getautoTime. With status 1, type 2 means auto upgrade is off and the
                // time row is hidden; any other type checks the switch and shows the reported
                // time. Any other status shows the message and treats auto upgrade as off.
                case R.string.get_result:
                    //查看结果
                    if (status == 1) {
                        if (type == 2) {
                            autoUpgradeSwitch.setChecked(false, false);
                            timeLayout.setVisibility(View.INVISIBLE);
                        } else {
                            autoUpgradeSwitch.setChecked(true, false);
                            timeLayout.setVisibility(View.VISIBLE);
                            upgradeTimeView.setText(time);
                        }
                    } else {
                        ToastUtil.showLong(SystemUpgrade.this, msgStr);
                        autoUpgradeSwitch.setChecked(false, false);
                        timeLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                // If enabling fails (status other than 1), the switch goes back to off. On success
                // the schedule is fetched again so the row shows the host's time.
                case R.string.open:
                    ToastUtil.showLong(SystemUpgrade.this, msgStr);
                    if (status == 1) {
                        timeLayout.setVisibility(View.VISIBLE);
                        queryAutoTime();
                    } else {
                        autoUpgradeSwitch.setChecked(false, false);
                    }
                    break;
                // If disabling fails (status other than 1), the switch goes back to on.
                case R.string.close:
                    ToastUtil.showLong(SystemUpgrade.this, msgStr);
                    if (status == 1) {
                        timeLayout.setVisibility(View.INVISIBLE);
                    } else {
                        autoUpgradeSwitch.setChecked(true, false);
                    }
                    break;
                // Shows selectedTime, which the parse above may already have replaced with the
                // time echoed in data.
                case R.string.set:
                    if (status == 1) {
                        upgradeTimeView.setText(selectedTime);
                    }
                    ToastUtil.showLong(SystemUpgrade.this, msgStr);
                    break;
                // Upgrade-info reply: puts the host's message in the confirm dialog and hides its
                // buttons unless status is 1. This means the save button that starts an upgrade
                // can only be reached on status 1.
                case 402:
                    if(dataObj!=null)
                    {
                        updateConfirmDialog.setMessage(msgStr);
                        updateConfirmDialog.show();
                        if(status != 1){
                            updateConfirmDialog.buttonLayout.setVisibility(View.GONE);
                        }else {
                            updateConfirmDialog.buttonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Views must be looked up before initAutoSwitch and queryAutoTime use them. The switch starts
     * checked until the getautoTime reply sets its real state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_sysytemupgrade);
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getString(R.string.back), getString(R.string.system_update));
        // The last login info supplies the account and device id used for the update flag in
        // onResume.
        hostInfo = AppPreferences.getLastLoginInfo(this);
        initViews();
        initAutoSwitch();
        queryAutoTime();
        registerUpgradeReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge shows only when SysApplication.isDebug is set and the stored update flag for
        // this account and device is true.
        if (SysApplication.isDebug && AppPreferences.getHostUpdate(this, hostInfo.getAccount(), hostInfo.getDevid())) {
            upgradeBadge.setVisibility(View.VISIBLE);
        } else {
            upgradeBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Auto-upgrade scheduling applies only to cameraVersion 540 and above; older hosts are never
     * queried.
     */
    private void queryAutoTime() {
        if (SysApplication.cameraVersion >= 540) {
            Message message = responseHandler.obtainMessage();
            message.what = R.string.get_result;
            sendDatatoServer("getautoTime", message);
        }
    }

    private void initViews() {
        countdownDialog = new ProgressDialog(this);
        findViewById(R.id.layout1).setOnClickListener(this);
        timeLayout = (RelativeLayout) findViewById(R.id.layout3);
        timeLayout.setOnClickListener(this);
        autoUpgradeSwitch = (SwitchButton) findViewById(R.id.switch_upgrade);
        upgradeTimeView = (TextView) findViewById(R.id.upgradetime);
        upgradeBadge = (ImageView) findViewById(R.id.badgeView);
        autoUpgradeLayout = (RelativeLayout) findViewById(R.id.layout2);
        // Hosts below 540 hide both auto-upgrade rows, matching the gate in queryAutoTime.
        if (SysApplication.cameraVersion < 540) {
            autoUpgradeLayout.setVisibility(View.INVISIBLE);
            timeLayout.setVisibility(View.INVISIBLE);
        } else {
            autoUpgradeLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initAutoSwitch() {
        autoUpgradeSwitch.setChecked(true, false);
        // Each switch change is sent to the host at once, and the open and close reply branches
        // revert the switch if the host refuses.
        autoUpgradeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logInfo("onCheckedChanged", isChecked + "");
                Message message = responseHandler.obtainMessage();
                if (isChecked) {
                    autoUpgradeSwitch.setChecked(true, false);
                    message.what = R.string.open;
                    //自动开启，type=0
                    sendDatatoServer("manualSetTime?time=" + null + "&type=" + 0, message);
                } else {
                    autoUpgradeSwitch.setChecked(false, false);
                    message.what = R.string.close;
                    //自动关闭，type=2
                    sendDatatoServer("manualSetTime?time=" + defaultTime + "&type=" + 2, message);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the upgrade row builds a fresh confirm dialog and then requests upgrade
            // info; the dialog appears only when the 402 reply arrives.
            case R.id.layout1:
                updateConfirmDialog = new CommonDialog(this, R.style.dialog2);
                updateConfirmDialog.setTitle(getString(R.string.system_update));
                updateConfirmDialog.setSaveText(getString(R.string.btn_update));
                updateConfirmDialog.setCancelListener(this.restartClickListener);
                updateConfirmDialog.setCancelText(getString(R.string.update_no_prompt));
                updateConfirmDialog.setSaveListener(createUpdateConfirmListener());
                requestUpgradeInfo();
                break;
            case R.id.layout3:
                TimePickerPopup popup;
                // The picker opens at 00:00 until a time has been chosen or reported by the host.
                if (selectedTime == null)
                    popup = new TimePickerPopup(this, defaultTime);
                else
                    popup = new TimePickerPopup(this, selectedTime);
                popup.setOnTimeSelectListener(timeSelectedListener);
                popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;

        }
    }

    /**
     * Receives the progress broadcasts for the version 340+ upgrade; onDestroy unregisters it.
     */
    private void registerUpgradeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallatro.smarthome.upgrade");
        upgradeReceiver = new UpgradeReceiver();
        registerReceiver(upgradeReceiver, intentFilter);
    }

    protected void requestUpgradeInfo() {
        Message message = responseHandler.obtainMessage();
        message.what = 402;
        sendDatatoServer("checkUpgradeInfo", message);
    }

    /**
     * The threshold is 340: version 339 takes the legacy wait dialog and sends upgrade, while 340
     * takes the progress dialog and sends upgradeV2.
     */
    private void startUpgrade() {
        Logger.logInfo("doUpGrade", "version:" + SysApplication.cameraVersion);
        if (SysApplication.cameraVersion < 340) {
           startLegacyUpgrade();
        } else {
            startUpgradeV2();
        }
    }

    /**
     * 以进度条进行升级
     */
    private void startUpgradeV2() {
        // Sends the upgrade command and shows the progress dialog, whose progress then comes from
        // UpgradeReceiver broadcasts.
        Message message = responseHandler.obtainMessage();
        sendDatatoServer(getUpgradeCommand(), message, false);
        upgradeProgressDialog = new UpgradeDialog(this);
        upgradeProgressDialog.setCanceledOnTouchOutside(false);
        upgradeProgressDialog.setClickListener(cancelClickListener);
        loadingDialog.dismissDialog();
        upgradeProgressDialog.show();
    }

    private void startLegacyUpgrade(){
        updatingTitle = getString(R.string.system_updating);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(updatingTitle).setCancelable(false).setMessage(R.string.host_update_maybe_longtime);
        hostUpdateDialog = builder.create();
        hostUpdateDialog.setCanceledOnTouchOutside(false);
        hostUpdateDialog.show();
        // timerRunnable counts these 120 seconds on its own thread while the host works, and the
        // 109 reply ends the wait.
        remainingSeconds = 120;
        new Thread(timerRunnable).start();
        Message message = responseHandler.obtainMessage();
        message.what = 109;
        sendDatatoServer(getUpgradeCommand(), message);
    }

    /**
     * Uses the same 340 threshold as startUpgrade, so the command name always matches the chosen
     * path, and ends the command with CR LF.
     */
    private String getUpgradeCommand() {
        String command = "";
        if (SysApplication.cameraVersion >= 340) {
            command = "upgradeV2";
        } else {
            command = "upgrade";
        }
        command += "\r\n";
        return command;
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Sent only from the progress dialog's cancel button, and only while progress is below
        // 100.
        Message message = responseHandler.obtainMessage();
        message.what = 1045;
        sendDatatoServer("CancelDownload", message);
    }

    /**
     * Resets the count to 10, shows a dialog that cannot be cancelled and starts
     * countdownRunnable. The thread starts even when the activity is finishing and the dialog is
     * not shown.
     */
    private void showRestartCountdown() {
        waitTitle = getString(R.string.please_wait_a_moment);
        restartMessage = getString(R.string.will_restart_in_10);
        countdownSeconds = 10;
        countdownDialog = new ProgressDialog(this);
        countdownDialog.setCanceledOnTouchOutside(false);
        countdownDialog.setCancelable(false);
        countdownDialog.setTitle(waitTitle + countdownSeconds);
        countdownDialog.setMessage(restartMessage);
        if (!isFinishing()) countdownDialog.show();
        new Thread(countdownRunnable).start();
    }

    /**
     * Final step after the countdown: opens the host list and closes this screen.
     */
    private void gotoHostList() {
        Logger.logInfo("gotoHostList", "aaa");
        MainActivity.startHostList(this);
        finish();
    }

    /**
     * Save button of the confirm dialog: closes the dialog and starts the upgrade path chosen by
     * host version.
     */
    protected View.OnClickListener createUpdateConfirmListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateConfirmDialog != null && updateConfirmDialog.isShowing()) {
                    updateConfirmDialog.dismiss();
                }
                startUpgrade();
            }
        };
    }

    /**
     * Forwards each progress broadcast to the progress dialog; a broadcast with no progress extra
     * counts as 10.
     */
    class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dallatro.smarthome.upgrade")) {
                upgradeProgress = intent.getIntExtra("progress", 10);
                String msg = intent.getStringExtra("msg");
                upgradeProgressDialog.updateProgress(upgradeProgress, msg);
                // At 100 it builds the same JSON a successful host reply carries, with status 205,
                // and posts it as 100045 one second later, so the handler runs the normal restart
                // path.
                if (upgradeProgress == 100) {
                    try {
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("msg", getString(R.string.will_restart_in_10));
                        dataObj.put("status", 205);
                        Message message = responseHandler.obtainMessage();
                        message.what = 100045;
                        message.obj = dataObj;
                        responseHandler.sendMessageDelayed(message, 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Hides any loading dialog, unregisters the progress receiver and removes responseHandler from
     * the list returned by GatewayLoginDialog.getHandlers().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
        }
        if (upgradeReceiver != null) {
            unregisterReceiver(upgradeReceiver);
        }
        if (GatewayLoginDialog.getHandlers() != null) {
            GatewayLoginDialog.getHandlers().remove(responseHandler);
        }
    }

}
