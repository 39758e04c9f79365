/*
 * A settings screen for a host device: its rows open upgrade and info screens, request backup,
 * restore and factory reset on the host, and ask a web service for an app update. Host commands go
 * to sendDatatoServer with a Message taken from handler, and msg.what picks the handler case that
 * deals with the result. Backup and restore are two-step: a first request fetches the last backup
 * or restore info, and only that reply shows operationDialog, whose save button sends the real
 * command. A restore answered with status 205 closes the login socket and starts a ten-second
 * countdown on a worker thread, which ends by finishing the activity and opening the host list.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.dialog.CommonDialog;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.UpgradeDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.f.a.callback.ResultCallback;
import com.sdk.login.LoginClient;
import com.sdk.login.WebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick switches on the id of each row registered in
 * onCreate.
 */
public class SystemInfoActivity extends BaseActivity implements OnClickListener {
    UpgradeDialog upgradeDialog;
    private ProgressDialog progressDialog;
    /**
     * This is static, so every instance of the activity and the countdown worker thread share it;
     * the handler reads it, not the message payload, when it updates the title.
     */
    private static int countdownSeconds = 10;
    private CommonDialog operationDialog;
    /**
     * This dialog drives timeoutRunnable's loop: a null value stops the loop, and case 1012 or a
     * restore reply dismisses it.
     */
    private AlertDialog timeoutDialog;
    private ImageView badgeView;
    private FloorInfo currentUser;
    private WebService dataService;
    /**
     * Seconds left for timeoutRunnable; each tick decrements it before posting, so a start of N
     * posts N-1 down to -1.
     */
    private int timeoutSeconds;
    /**
     * Compared with 100 in cancelListener; any other value makes cancelling also send
     * CancelDownload to the host.
     */
    private int resultCode;
    /**
     * Prefix for timeoutDialog's title; case 1012 appends the remaining seconds to it.
     */
    private String timeoutTitlePrefix = "";
    private String waitTitle = "";
    private String restartMessage = "";

    /**
     * Sets up the layout and title strings, loads the last login, and registers every row; the
     * app-update row is hidden for a login-model account.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_system_info);
        initTitleBar();
        // currentUser is read here only once; onResume and the layout7 flow use it, so it must be
        // set before either runs.
        currentUser = AppPreferences.getLastLoginInfo(this);
        badgeView = (ImageView) findViewById(R.id.badgeView);
        findViewById(R.id.layout1).setOnClickListener(this);
        findViewById(R.id.layout2).setOnClickListener(this);
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);
        findViewById(R.id.layout5).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout6)).setOnClickListener(this);
        RelativeLayout appLay = (RelativeLayout) findViewById(R.id.layout7);
        appLay.setOnClickListener(this);
        if (currentUser.isLoginModel()) {
            appLay.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the countdown title and default restart text before any countdown can read them, then
     * fills the header texts.
     */
    private void initTitleBar() {
        waitTitle = getString(R.string.please_wait_a_moment);
        restartMessage = getString(R.string.will_restart_in_10);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.system_info));
    }

    /**
     * Refreshes the update badge each time the screen returns, for example after SystemUpgrade
     * closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The badge shows only in debug builds and only when the stored host-update flag for this
        // account and device is true; restoring sets that flag and clearBadgeListener clears it.
        if (SysApplication.isDebug) {
            if (AppPreferences.getHostUpdate(SystemInfoActivity.this, currentUser.getAccount(), currentUser.getDevid())) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the restart or timeout countdown reaches zero; finish() takes this screen off the
     * back stack.
     */
    private void gotoHostList() {
        Logger.logInfo("gotoHostList", "aaa");
        MainActivity.startHostList(SystemInfoActivity.this);
        finish();
    }

    /**
     * Builds a custom password dialog for a factory reset; the reply is handled under what = 1000.
     */
    protected void showResetDialog() {
        final Dialog dialog = new Dialog(SystemInfoActivity.this, R.style.dialog2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(R.layout.view_reset_dialog);
        dialog.dismiss();
        dialog.setCanceledOnTouchOutside(true);

        // The field is read when submit is pressed and cleared after a send, so a reopened dialog
        // starts empty.
        final EditText text = (EditText) dialog.findViewById(R.id.passwordET);

        View closeBtn = dialog.findViewById(R.id.returnBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View saveBtn = dialog.findViewById(R.id.submitButton);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty password sends nothing and shows a hint toast, and the dialog stays
                // open.
                if (text.getText() != null && text.getText().toString().length() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1000;
                    // hosts from version 331 on take the V2 reset command
                    if (SysApplication.cameraVersion >= 331) {
                        sendDatatoServer("resetAllV2?psw=" + text.getText().toString(), msg);
                    } else {
                        sendDatatoServer("resetAll?psw=" + text.getText().toString(), msg);
                    }
                    dialog.dismiss();
                    text.setText("");
                } else {
                    ToastUtil.showShortResource(SystemInfoActivity.this, R.string.hint_input_password);
                }
            }
        });
        dialog.show();
    }

    /**
     * First half of a restore: asks for the version of the last restore, and case 1 shows
     * operationDialog with that version.
     */
    protected void requestRestoreInfo() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        sendDatatoServer("lastRestoreInfo" + "\r\n", msg);
    }

    /**
     * First half of a backup: asks for the last backup's version and time, and case 120 shows
     * operationDialog with them.
     */
    protected void requestBackupInfo() {
        Message msg = handler.obtainMessage();
        msg.what = 120;
        sendDatatoServer("lastBackupInfo" + "\r\n", msg);
    }

    /**
     * Tells the host to stop a download; case 1045 parses the reply itself and shows it in an
     * alert or a toast.
     */
    private void cancelDownload() {
        Message msg = handler.obtainMessage();
        msg.what = 1045;
        sendDatatoServer("CancelDownload", msg);
    }

    /**
     * Save action for the restore dialog: sends "restore" (reply under 109) and marks a host
     * update for this account so onResume can show the badge.
     */
    protected OnClickListener createRestoreListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDialog != null && operationDialog.isShowing()) {
                    operationDialog.dismiss();
                }

                Message msg = handler.obtainMessage();
                msg.what = 109;
                sendDatatoServer("restore", msg);
                // Reloads the last login here rather than using the field, so the flag is keyed to
                // whatever login is stored now.
                FloorInfo currentUser = AppPreferences.getLastLoginInfo(SystemInfoActivity.this);
                AppPreferences.saveHostUpdate(SystemInfoActivity.this, currentUser.getAccount(), currentUser.getDevid(), true);

            }
        };
    }


    /**
     * Save action for the backup dialog; the reply goes to case 102, which toasts only on a non-1
     * status.
     */
    protected OnClickListener createBackupListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDialog != null && operationDialog.isShowing()) {
                    operationDialog.dismiss();
                }
                Message msg = handler.obtainMessage();
                msg.what = 102;
                sendDatatoServer("backup", msg);
            }
        };
    }

    /**
     * Starts the post-restore restart wait: a modal progress dialog titled with the seconds left,
     * updated once a second by case 0.
     */
    private void startRestartCountdown() {
        countdownSeconds = 10;
        progressDialog = new ProgressDialog(SystemInfoActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so the user can't leave before the countdown ends and the host list
        // opens.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(waitTitle + countdownSeconds);
        progressDialog.setMessage(restartMessage);
        progressDialog.show();

        // The countdown sleeps on its own thread and reports through handler, so the UI thread
        // never blocks.
        Thread restartThread = new Thread(countdownRunnable);
        restartThread.start();
    }

    /**
     * Closes any open dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Removes this activity's handler from the collection GatewayLoginDialog holds, so that
        // collection no longer refers to it after destroy.
        if (GatewayLoginDialog.getHandlers() != null) {
            GatewayLoginDialog.getHandlers().remove(handler);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1://升级
                Intent intent = new Intent(this, SystemUpgrade.class);
                this.startActivity(intent);
                break;
            case R.id.layout2://备份
                // The backup dialog is built here but not shown; it appears only when the
                // lastBackupInfo reply reaches case 120, and that case fills its message.
                operationDialog = new CommonDialog(this, R.style.dialog2);
                operationDialog.setTitle(getString(R.string.system_backup));
                operationDialog.setSaveText(getString(R.string.btn_backup));
                operationDialog.setSaveListener(createBackupListener());
                requestBackupInfo();
                break;
            case R.id.layout3://恢复
                operationDialog = new CommonDialog(this, R.style.dialog2);
                operationDialog.setTitle(getString(R.string.system_restore));
                operationDialog.setSaveText(getString(R.string.btn_restore));
                operationDialog.setSaveListener(createRestoreListener());
                requestRestoreInfo();
                break;
            case R.id.layout4:
                showResetDialog();
                break;
            case R.id.layout5:
                Intent qrCodeIntent = new Intent(this, InfoActivity.class);
                this.startActivity(qrCodeIntent);
                break;
            case R.id.layout6:
                // Hosts below version 530 get a "not supported" alert instead of the upload
                // screen.
                if (SysApplication.cameraVersion < 530) {
                    new CustomAlertDialog(SystemInfoActivity.this).createView().setTitle(getString(R.string.title_nosupport))
                            .setPositiveButton(getString(R.string.dialog_gotit), null).setMessage(getString(R.string.xb_hostversion_unsupport)).show();
                } else {
                    Intent uploadIntent = new Intent(this, UploadHostInfoActivity.class);
                    this.startActivity(uploadIntent);
                }
                break;
            case R.id.layout7:
                // The WebService is made on first use and reused on later taps.
                if (dataService == null) {
                    dataService = new WebService(this);
                }
                // Loading stays visible until responseCallback dismisses it.
                loadingDialog.showDialog();
                dataService.getUpdateState(currentUser.getDevid(), currentUser.getUid(), LanguageSwitcher.getLanguageSetting(this), responseCallback);
                break;
            default:
                break;
        }
    }

    /**
     * One handler for all host replies and both countdowns; json, status and msg come from
     * JsonResponseHandler and are read only after super.handleMessage(message) has run.
     */
    protected Handler handler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message message) {
            // A 1012 message carries an Integer tick from timeoutRunnable, not a server reply; the
            // flag is set before the super call and cleared again in case 1012.
            if (message.what == 1012) {
                setIgnoreResponses(true);
            }

            // Every message, countdown ticks included, dismisses the loading dialog.
            loadingDialog.dismissDialog();
            super.handleMessage(message);
            switch (message.what) {
                case 0:// restart countdown tick
                    // Example: a worker that posted at the value 3 may find the static already at
                    // 2 when this runs, and the title shows whichever value is current.
                    progressDialog.setTitle(waitTitle + countdownSeconds);
                    // The worker posts 9 down to -1; at 0 the dialog is still showing, so it
                    // closes and the host list opens, and the -1 tick then finds it closed and
                    // does nothing.
                    if (countdownSeconds <= 0 && progressDialog.isShowing()) {
                        handler.removeCallbacks(countdownRunnable);
                        progressDialog.dismiss();
                        gotoHostList();
                    }
                    break;
                case 1000:// reset result
                    // A successful reset shows nothing here; only a non-1 status toasts the host's
                    // message.
                    if (json != null && status != 1) {
                        ToastUtil.showLong(SystemInfoActivity.this, msg);
                    }
                    break;
                case 102://备份
                    if (status != 1) {
                        ToastUtil.showLong(SystemInfoActivity.this, msg);
                    }
                    break;
                case 109://恢复
                    Log.i("系统还原:", message.obj.toString());

                    // A restore reply ends any timeout display before the result is acted on.
                    handler.removeCallbacks(timeoutRunnable);
                    if (timeoutDialog != null) {
                        timeoutDialog.dismiss();
                    }
                    // Status 205 means the host will restart: the socket is closed, the retry
                    // count resets, and the restart countdown begins.
                    if (status == 205) {
                        LoginClient.closeSocket();
                        SysApplication.retryCount = 0;
                        // The host's message takes the place of the default restart text in the
                        // progress dialog.
                        restartMessage = msg;
                        startRestartCountdown();
                    } else {
                        ToastUtil.showLong(SystemInfoActivity.this, msg);
                    }

                    break;
                // Timeout tick: while seconds remain the title shows them; at zero or below the
                // dialog closes and the host list opens.
                case 1012:// timeout countdown tick
                    setIgnoreResponses(false);
                    Log.d(SystemInfoActivity.class.getName(), "TIME_OUT");
                    int second = (Integer) message.obj;
                    if (second > 0) {
                        if (timeoutDialog != null && timeoutDialog.isShowing()) {
                            timeoutDialog.setTitle(timeoutTitlePrefix + second);
                        }
                    } else {
                        if (timeoutDialog != null && timeoutDialog.isShowing()) {
                            timeoutDialog.dismiss();
                        }
                        handler.removeCallbacks(timeoutRunnable);
                        gotoHostList();
                    }
                    break;
                // Reply to lastBackupInfo: fills and shows the backup dialog; on a non-1 status it
                // toasts and still shows the dialog with empty fields.
                case 120:// last backup info
                    if (json != null) {
                        String toVersion = "";
                        String lastTime = "";
                        if (status == 1) {
                            try {
                                JSONObject data = json.getJSONObject("data");
                                // Its value is dropped, but a missing key throws here, which
                                // leaves toVersion and lastTime empty.
                                data.getString("fromSvnCode");
                                toVersion = data.getString("toSvnCode");
                                lastTime = data.getString("datetime");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showLong(SystemInfoActivity.this, msg);
                        }
                        // Example: toVersion "512" and lastTime "t" give
                        // "<version_backup>：512\n<the_last_time>：t\n".
                        StringBuilder builder = new StringBuilder();
                        if (loadingDialog != null) {
                            builder.append(getString(R.string.version_backup)).append("：")
                                    .append(toVersion).append("\n").append(getString(R.string.the_last_time)).append("：").append(lastTime).append("\n");
                            operationDialog.setMessage(builder.toString());
                            operationDialog.show();
                            operationDialog.saveButton.setEnabled(true);
                        }
                    }
                    break;
                // Reply to lastRestoreInfo: shows the current svnCode, or an empty version after a
                // failure toast, and enables restore.
                case 1:// last restore info
                    if (json != null) {
                        String version = "";
                        if (status == 1) {
                            try {
                                JSONObject data = json.getJSONObject("data");
                                version = data.getString("svnCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showLong(SystemInfoActivity.this, msg);
                        }
                        if (operationDialog != null) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(getString(R.string.version_current)).append("：");
                            builder.append(version);
                            operationDialog.setMessage(builder.toString());
                            operationDialog.show();
                            operationDialog.saveButton.setEnabled(true);
                        }
                    }
                    break;
                // Status 1 shows the dialog's buttons and any other status hides them; the message
                // is shown either way.
                case 402:
                    if (json != null) {
                        if (status != 1) {
                            operationDialog.setMessage(msg);
                            operationDialog.show();
                            operationDialog.buttonLayout.setVisibility(View.GONE);
                        } else {
                            operationDialog.setMessage(msg);
                            operationDialog.show();
                            operationDialog.buttonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1000003:
                    Logger.logInfo("SERVER_INTERRUPT", "gotoLoginActivity");
                    break;
                // This case parses message.obj directly and uses local status and msg, which hide
                // the inherited ones.
                case 1045:// cancel download result
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj.toString());
                        int status = jsonObject.getInt("status");
                        String statusMsg = jsonObject.getString("msg");
                        if (status == 1) {
                            new CustomAlertDialog(SystemInfoActivity.this).createView().setMessage(statusMsg)
                                    .setNegativeButton(getString(R.string.sure), null).show();
                        } else {
                            ToastUtil.showLong(SystemInfoActivity.this, statusMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Upgrade result: like the restore case, but keeps the current restartMessage, and
                // on failure also closes upgradeDialog.
                case 100045:
                    Logger.logInfo("upgreadeAbove340:", message.obj.toString());
                    if (status == 205) {
                        LoginClient.closeSocket();
                        SysApplication.retryCount = 0;
                        startRestartCountdown();
                    } else {
                        ToastUtil.showLong(SystemInfoActivity.this, msg);
                        if (upgradeDialog != null) {
                            upgradeDialog.dismiss();
                        }
                    }
                    break;
                case 1013:
                    ToastUtil.showResource(SystemInfoActivity.this, R.string.host_update_sucess, Toast.LENGTH_LONG);
                default:
                    break;
            }
        }
    };

    /**
     * Cancel action for upgradeDialog: closes it and sends CancelDownload unless resultCode is
     * 100.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (upgradeDialog != null) {
                upgradeDialog.dismiss();
            }
            if (resultCode != 100) {
                cancelDownload();
            }
        }
    };

    /**
     * Clears the stored host-update flag for the current login and hides the badge at once, so it
     * stays hidden on the next onResume too.
     */
    private View.OnClickListener clearBadgeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (operationDialog != null && operationDialog.isShowing()) {
                operationDialog.dismiss();
            }
            FloorInfo currentUser = AppPreferences.getLastLoginInfo(SystemInfoActivity.this);
            AppPreferences.saveHostUpdate(SystemInfoActivity.this, currentUser.getAccount(), currentUser.getDevid(), false);
            badgeView.setVisibility(View.GONE);
        }
    };

    /**
     * Runs on the thread from startRestartCountdown; it resets the shared counter itself, then
     * posts one tick per second.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds = 10;
            // The loop checks before decrementing, so from 10 it posts eleven ticks: 9, 8, …, 0,
            // -1.
            while (countdownSeconds >= 0) {
                try {
                    Thread.sleep(1000);
                    countdownSeconds--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    // The payload carries the same value, but case 0 reads the static field
                    // instead.
                    msg.obj = countdownSeconds;
                    msg.sendToTarget();
                }
            }
        }
    };

    /**
     * Timeout countdown: posts a 1012 tick each second while timeoutSeconds is non-negative and
     * timeoutDialog exists, and stops as soon as the dialog is null.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            while (timeoutSeconds >= 0) {
                if (timeoutDialog != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (handler != null) {
                        // The decrement happens before the post, so the last tick carries -1 and
                        // case 1012 takes its zero-or-below branch.
                        timeoutSeconds--;
                        Message msg = handler.obtainMessage();
                        msg.what = 1012;
                        msg.obj = timeoutSeconds;
                        msg.sendToTarget();
                    }
                } else {
                    break;
                }
            }
        }
    };

    /**
     * Handles the getUpdateState reply; any parse failure is only printed, and the loading dialog
     * is already dismissed.
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onResult(String s) {
            loadingDialog.dismissDialog();
            JSONObject json;
            try {
                json = new JSONObject(s);
                int status = json.getInt("status");
                // status 3: ask the server to apply for an update
                if (status == 3) {
                    // Loading shows again for the apply request, and the inner callback dismisses
                    // it before toasting the server's message.
                    loadingDialog.showDialog();
                    dataService.addUpdateApply(currentUser.getDevid(), currentUser.getUid(), LanguageSwitcher.getLanguageSetting(SystemInfoActivity.this), new ResultCallback() {
                        @Override
                        public void onResult(String s) {
                            JSONObject json;
                            try {
                                loadingDialog.dismissDialog();
                                json = new JSONObject(s);
                                ToastUtil.showLong(SystemInfoActivity.this, json.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    // For any other status, only the server's message is shown.
                    ToastUtil.showLong(SystemInfoActivity.this, json.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
