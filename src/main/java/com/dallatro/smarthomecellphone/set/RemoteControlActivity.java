/*
 * Lets the user switch the host between LAN access and cloud access, and shows whether the host
 * reaches the cloud. After onResume, a delayed message checks the version and asks the host for
 * its current remote type. The reply checks a radio button and, for cloud, requests link state
 * under a timeout. Tapping a radio button sends the new type to the host, and a successful switch
 * to LAN can fetch the gateway list and log in again with the matching gateway's address. Each
 * request carries a Message whose what code routes its reply to one branch of the shared handler,
 * while remoteType holds the mode the screen currently shows.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.VersionChecker;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.f.a.callback.Callbacks;
import com.f.a.callback.ResultCallback;
import com.sdk.login.LoginClient;
import com.sdk.login.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 主机远程控制方式设置页面
 */
public class RemoteControlActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The host's reply text from the link-state request (case 6) is written here.
     */
    private TextView cloudStatusText;// (云端/远程连接)状态标签
    private TextView cloudConnectStatusText;
    private LinearLayout remoteStatusLayout;// 云端连接状态栏
    private RadioGroup remoteTypeGroup;// 远程方式设置RadioGroup
    private String openStatusText;// 远程登录开启状态说明
    private final int timeoutMillis = 5000;
    private final String logTag = "RemoteControlActivity";

    /**
     * Created anew in onResume and again in initViews. Most reply branches dismiss it, while the
     * inherited loadingDialog covers the version, type and link-state requests.
     */
    private SendDataDialog sendDialog;// 加载对话框
    private Dialog remoteDialog;
    protected boolean initialized = true;
    private Activity activity;
    /** true:显示该项，false：不显示该项 */
    private boolean remoteVisible = true;
    /** 0：初始状态 1：局域网连接 2：云端连接 */
    private int remoteType = 0;
    private String email = "";// 注册邮箱
    private int screenWidth;

    private ArrayList<GatewayInfo> gatewayList = new ArrayList<GatewayInfo>();

    /*
     * 定时器
     */

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Posts code 10 six seconds after requestLinkState arms it; case 10 treats the request
            // as timed out only if the loading dialog is still showing. The handler field is read
            // only when run executes, so its later declaration does not matter here.
            handler.sendEmptyMessage(10);
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_remoete_control);
        activity = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        sendDialog = new SendDataDialog(this);
        initTitleBar();
        // The 300 ms delay lets the views found by initViews exist before code 10003 asks the host
        // for the current remote type.
        handler.sendEmptyMessageDelayed(10003, 300);
    }

    private void initTitleBar() {
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(
                getString(R.string.back),
                getString(R.string.host_remotelogin));
        // initViews runs on every onResume, so the views are looked up and the listeners are bound
        // again each time the screen returns.
        initViews();
    }

    public void initViews() {
        sendDialog = new SendDataDialog(this);
        remoteStatusLayout = (LinearLayout) this.findViewById(R.id.remote_status);
        cloudConnectStatusText = (TextView) this
                .findViewById(R.id.tv_cloud_connect_status);
        cloudStatusText = (TextView) this.findViewById(R.id.status_connect_cloud);
        remoteTypeGroup = (RadioGroup) this.findViewById(R.id.remoteControlTypeRG);
        // Both buttons get a listener that reacts to clicks, not to checked-state changes, so the
        // programmatic check calls in this class never send a switch command.
        remoteTypeGroup.findViewById(R.id.radio0).setOnClickListener(
                createRemoteTypeClickListener());
        remoteTypeGroup.findViewById(R.id.radio1).setOnClickListener(
                createRemoteTypeClickListener());
        updateRemoteVisibility();
        // Type 0 matches no switch case, so this call only runs check(0). It leaves remoteType and
        // the status bar alone until the host reports its real type.
        applyRemoteType(0);
    }

    private View.OnClickListener createRemoteTypeClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below version 3.0.0 the tap is undone by unchecking the button, and a tip is
                // shown instead of sending anything.
                if (!VersionChecker.isVersionAtLeast("3.0.0")) {
                    ToastUtil.showShortResource(RemoteControlActivity.this, R.string.remoter_function_tips);
                    ((RadioButton) v).setChecked(false);
                    return;
                }
                // The button's tag holds the requested type. For example, if remoteType is already
                // 2 and the tag parses to 2, the method returns without a request.
                int now = Integer.parseInt(v.getTag().toString());
                if (now == remoteType) {
                    return;
                }
                // remoteType changes before the host answers, because case 4 reads it to decide
                // which mode the successful reply applies.
                remoteType = now;
                FloorInfo lastInfo = AppPreferences.getLastLoginInfo(activity);
                Log.i("切换远程方式:", lastInfo.isLoginModel() + "/remote:" + remoteType);
                // Switching to LAN while the saved login is not in login model first asks for
                // confirmation. Cancel puts type 2 back in both remoteType and the radio group.
                if (!lastInfo.isLoginModel() && remoteType == 1) {
                    new AlertDialog.Builder(RemoteControlActivity.this)
                            .setTitle(getString(R.string.msg_alert_title))
                            .setMessage(getString(R.string.tips_switch_remote))
                            .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    modifyRemoteType(remoteType);// 去切换
                                    dialog.dismiss();
                                    remoteStatusLayout.setVisibility(View.GONE);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            remoteType = 2;
                            remoteTypeGroup.check(R.id.radio1);
                        }
                    }).create().show();
                } else {
                    // Unlike the confirmed path above, this path shows the loading dialog before
                    // sending the switch command.
                    if (loadingDialog != null)
                        loadingDialog.showDialog();
                    modifyRemoteType(remoteType);
                }
            }
        };

        return onClickListener;
    }

    private void loadGatewayList() {
        // Sends the SysApplication.status value and the language setting. Only a reply with status
        // 1 passes its data array on, and a parse error is only logged.
        new WebService(activity).listGateways(SysApplication.status, LanguageSwitcher
                        .getLanguageSetting(activity),
                new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject rsp = new JSONObject(result);
                            int status = rsp.getInt("status");
                            if (status == 1) {
                                JSONArray jArray = rsp.getJSONArray("data");
                                saveGateways(jArray);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    private void saveGateways(JSONArray jArray) {
        JSONObject jobj = null;
        // The device id of the last login decides which gateway entry is adopted.
        FloorInfo lastLogin = AppPreferences.getLastLoginInfo(this);
        String devId = lastLogin.getDevid();
        FloorInfo loginInfo = null;
        try {
            for (int i = 0; i < jArray.length(); i++) {
                jobj = jArray.getJSONObject(i);
                // For a matching entry, a fresh copy of the last login takes the entry's IP, Port,
                // DevID and remoteModel, keeps the stored account and password, and is saved at
                // once. If several entries match, the last one is kept.
                if (jobj.getString("DevID").equals(devId)) {
                    loginInfo = AppPreferences.getLastLoginInfo(activity);
                    loginInfo.setIp(jobj.getString("IP"));
                    loginInfo.setPort(jobj.getInt("Port"));
                    loginInfo.setDevid(jobj.getString("DevID"));
                    loginInfo.setRemoteModel(jobj.getInt("remoteModel"));
                    loginInfo.setAccount(lastLogin.getAccount());
                    loginInfo.setPassword(lastLogin.getPassword());
                    AppPreferences.saveLastLoginInfo(activity, loginInfo);
                }
            }

            // Logs in again through the adopted entry's address, with login type 1 and the entry's
            // remoteModel as the socket type.
            LoginClient loginClient = new LoginClient.
                    LoginBuilder().setContext(activity)
                    .setAccount(loginInfo.getAccount())
                    .setPassword(loginInfo.getPassword())
                    .setHost(loginInfo.getIp())
                    .setPort(loginInfo.getPort())
                    .setClientId(loginInfo.getDevid())
                    .setLoginType(1)
                    .setSocketType(loginInfo.getRemoteModel())
                    .setGatewayMode(loginInfo.getId())
                    .setSolaUid(SysApplication.status)
                    .setLanguage(LanguageSwitcher.getLanguageSetting(activity))
                    .setResultCallback(new Callbacks.ErrorCallback() {
                        @Override
                        public void onError(String result) {
                            try {
                                loadingDialog.dismissDialog();
                                JSONObject rsp = new JSONObject(result);
                                int status = rsp.getInt("status");
                                if (status != 1) {
                                    ToastUtil.showLong(activity, rsp.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setSocketCallback(new PushManager())
                    .build();

            loginClient.startLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRemoteVisibility() {
        // Only the radio group follows remoteVisible; the cloud status views keep whatever
        // visibility they already have.
        if (remoteVisible == false) {// 隐藏
            remoteTypeGroup.setVisibility(View.GONE);
            return;
        }
        remoteTypeGroup.setVisibility(View.VISIBLE);
    }

    private void applyRemoteType(int remoteType) {
        Log.v("RemoteControlActivity", "setRemoterType:" + remoteType);
        remoteTypeGroup.check(0);
        switch (remoteType) {
            case 1://局域网连接时，不显示云端连接状态
                remoteStatusLayout.setVisibility(View.GONE);
                // This sets the field, not the parameter it shadows, so later taps are compared
                // with the type the host reported.
                this.remoteType = 1;
                remoteTypeGroup.check(R.id.radio0);
                if (this.loadingDialog != null) {
                    this.loadingDialog.dismissDialog();
                }
                break;
            case 2://云端连接时显示状态
                this.remoteType = 2;
                remoteTypeGroup.check(R.id.radio1);
                // Cloud mode requests link state, which also arms the six-second timeout.
                requestLinkState();
                break;
        }
    }

    /***
     * 请求远程登录配置开启状态
     */
    public void requestRemoteStatus() {
        Message message = this.handler.obtainMessage();
        // Code 2 marks this request's reply for the open-status branch of the handler.
        message.what = 2;
        sendDatatoServer("telecontrolStatus", message);
    }

    /***
     * 请求网关连接状态
     */
    public void requestLinkState() {
        // The timeout is armed before sending so that case 6 can cancel it when the reply arrives.
        handler.postDelayed(timeoutTask, 6000L);
        Message message = this.handler.obtainMessage();
        message.what = 6;
        sendDatatoServer("getLinkState", message);
    }

    /***
     * 获取远程连接方式
     */
    public void requestRemoteType() {
        Message message = this.handler.obtainMessage();
        message.what = 3;
        sendDatatoServer("dataGetRemoteType", message);
    }

    /***
     * 向主机发送修改远程方式指令
     */
    public void modifyRemoteType(int type) {
        Message message = this.handler.obtainMessage();
        message.what = 4;
        // The type travels as a query parameter on the command name; for example, type 2 sends
        // dataModRemoteType?type=2.
        sendDatatoServer("dataModRemoteType?type=" + type, message);
    }

    /**
     * 处理请求回调的结果
     */
    private Handler handler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            // The status, msg and json fields read by the cases below are inherited from
            // JsonResponseHandler, whose handling runs first for each message.
            super.handleMessage(msg);
            // The loading dialog is dismissed for every code before the switch, so a branch that
            // still needs it, such as 10003, shows it again.
            loadingDialog.dismissDialog();
            switch (msg.what) {
                case 10003:// 版本判断
                    if (VersionChecker.isVersionAtLeast("3.0.0")) {
                        loadingDialog.showDialog();
                        requestRemoteType();
                    }
                    break;
                case 10://定时回调
                    // A link-state reply in case 6 dismisses the dialog and cancels this timer, so
                    // a timeout only hides the controls when no reply came in time.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismissDialog();
                        ToastUtil.showShortResource(RemoteControlActivity.this, R.string.GET_STATUS_TIME_OUT);
                        remoteVisible = false;
                        remoteTypeGroup.setVisibility(View.GONE);
                        cloudStatusText.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    sendDialog.dismissDialog();
                    // A failed reply flips remoteVisible. The open-status request below then lets
                    // case 2 set it again from the host's answer.
                    if (status != 1) {
                        ToastUtil.showLong(RemoteControlActivity.this, this.msg);
                        remoteVisible = !remoteVisible;
                    }
                    if (remoteDialog != null && remoteDialog.isShowing()) {
                        remoteDialog.dismiss();
                    }
                    requestRemoteStatus();
                    if (screenWidth >= 320) {
                        requestLinkState();
                    }
                    updateRemoteVisibility();
                    break;
                case 2:// 远程登录开启状态返回
                    try {
                        // openStatusText is read whatever the status; a reply without a data
                        // object is only logged.
                        JSONObject jObj = json.getJSONObject("data");
                        openStatusText = jObj.getString("openStatusStr");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (status == 1) {
                        remoteVisible = true;
                    } else {
                        remoteVisible = false;
                    }
                    updateRemoteVisibility();
                    sendDialog.dismissDialog();
                    break;
                case 3:// 远程登录设置类型返回
                    sendDialog.dismissDialog();
                    Log.i("远程控制方式返回:", msg.obj.toString());
                    if (status == 1) {
                        try {
                            JSONObject jObj = json.getJSONObject("data");
                            // data.type selects the mode: 1 and 2 update the screen, while any
                            // other value only runs check(0).
                            int type = jObj.getInt("type");
                            applyRemoteType(type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showLong(RemoteControlActivity.this, this.msg);
                    }
                    break;
                case 4:// 修改远程方式返回
                    sendDialog.dismissDialog();
                    Logger.logInfo("修改远程方式返回:", msg.obj.toString());
                    if (status == 1) {
                        if (remoteType == 1) {//切换成功并且切换为局域网时
                            loadingDialog.dismissDialog();
                            remoteStatusLayout.setVisibility(View.GONE);//在局域网连接时，不展示云端连接状态
                            try {
                                // count records the mode in the application instance: 1 for LAN
                                // here, 2 in the cloud branch below.
                                SysApplication.getInstance().count = 1;
                                // The toast text comes from parsing the raw reply in msg.obj
                                // again, not from the handler's msg field.
                                JSONObject json = new JSONObject(msg.obj.toString());
                                ToastUtil.showLong(RemoteControlActivity.this, json.getString("msg"));
                                // 模式改变后搜索网关进行模式切换
                                FloorInfo loginInfo = AppPreferences.getLastLoginInfo(activity);
                                // Only when the saved login is not in login model is the gateway
                                // list fetched, so that saveGateways can log in again with the new
                                // address.
                                if (!loginInfo.isLoginModel()) {
                                    loadGatewayList();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {//远程模式
                            SysApplication.getInstance().count = 2;
                            // The old status text is cleared and the bar is shown before link
                            // state is requested again.
                            cloudStatusText.setText("");
                            remoteStatusLayout.setVisibility(View.VISIBLE);
                            requestLinkState();
                        }

                    } else {
                        applyRemoteType(remoteTypeGroup.getCheckedRadioButtonId() - 2131690239 + 1);
                        ToastUtil.showLong(RemoteControlActivity.this, this.msg);
                    }
                    break;
                case 5:// 动态加载远程登用户名
                    if (status == 1) {
                        String UserName = "";
                        try {
                            // When status is 1, data.UserName fills the account field inside
                            // remoteDialog.
                            UserName = json.getJSONObject("data").getString("UserName");
                            EditText strAccInputText = (EditText) remoteDialog
                                    .findViewById(R.id.strAccInputLabelText);
                            strAccInputText.setText(UserName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6://检测主机是否连接云服务器
                    Log.i("云端状态.....", this.msg + "}");
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                    // Cancelling the pending timeout keeps case 10 from hiding the controls after
                    // this reply has arrived.
                    removeCallbacks(timeoutTask);
                    removeCallbacks(timeoutTask);
                    cloudStatusText.setText("");
                    // The host's msg text itself becomes the cloud status label.
                    cloudStatusText.setText(this.msg);
                    break;
                case 404:
                    ToastUtil.showLong(
                            RemoteControlActivity.this,
                            "获取网关列表发送数据失败!");
                    break;
                case 16:
                    sendDialog.dismissDialog();
                    Intent intent = new Intent(RemoteControlActivity.this,
                            InstallActivity.class);
                    startActivity(intent);
                    break;
                case 110:
                    sendDialog.dismissDialog();
                    break;
                case 1000009:
                    sendDialog.dismissDialog();
                    break;
                case 1300003:// 检测远程账号是否存在
                    // Any reply cancels the pending activateTimeoutTask. Status 16 offers
                    // registration, and status 1 stores data.email in the email field.
                    handler.removeCallbacks(activateTimeoutTask);
                    if (status == 16) {
                        showRegisterDialog();
                    } else if (status == 1) {
                        try {
                            email = json.getJSONObject("data").getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1000003:
                    sendDialog.dismissDialog();
                    Intent loginIntent = new Intent(RemoteControlActivity.this,
                            LoginActivity.class);
                    // finish removes this screen, so going back from login does not return here.
                    startActivity(loginIntent);
                    finish();
                    break;
            }
        }
    };

    /***
     * 远程注册提示框
     */
    private void showRegisterDialog() {
        // YES opens InstallActivity; NO only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.server_off_account_is_reg);
        builder.setPositiveButton(activity.getString(R.string.YES),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new Thread() {
                            public void run() {
                                activity.startActivity(new Intent(activity, InstallActivity.class));
                            }
                        }.start();
                    }
                });
        builder.setNegativeButton(activity.getString(R.string.NO), null);
        builder.show();
    }

    /***
     * 检测远程账号是否注册超时
     */
    private Runnable activateTimeoutTask = new Runnable() {
        public void run() {
            Log.v("login", "checkActivateTimeout");
            // Builds a reply locally under code 1300003 that carries status 1300003 in its JSON,
            // so the same branch handles the timeout.
            Message message = handler.obtainMessage();
            message.what = 1300003;
            try {
                message.obj = new JSONObject()
                        .put("status", 1300003)
                        .put("msg", "检测离家账号是否注册超时").toString();
                message.sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
