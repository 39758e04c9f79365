/*
 * Shows the signed-in cloud account's gateways in a pull-to-refresh grid, logs in to a chosen
 * gateway, and points out gateways found on the local network that the account does not hold yet.
 * Each resume or pull triggers loadCloudHosts, whose web result is parsed into cloudHosts and
 * cloudDevIds and only then starts local discovery, so the merge step can filter found hosts
 * against the cloud devIds. A tap fills loginInfo from currentHost and starts LoginClient;
 * loginCallback then saves that state and moves on to the main screen, the intro screen or the
 * admin password screen. A long press offers detail, edit, delete and move-to-top actions on the
 * same list.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.GatewayAdapter2;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.dallatro.smarthomecellphone.cache.CacheSyncManager;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.ProgressTextDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.AppExitUtils;
import com.dallatro.smarthomecellphone.util.FirstRunChecker;
import com.dallatro.smarthomecellphone.util.HostConnector;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.TextUtil;
import com.f.a.callback.Callbacks;
import com.f.a.callback.ResultCallback;
import com.sdk.login.DeviceDiscovery;
import com.sdk.login.LoginClient;
import com.sdk.login.WebService;
import com.galnobex.callback.JsonArrayCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云网关列表页
 *
 */
public class CloudHostListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public and static; loaded from the "lastCloudUser" preference in onCreate, shown in the
     * header, and used as the login account and the account passed to the group detail screen.
     */
    public static String cloudUserName;
    /**
     * Loaded from the "lastCloudPsw" preference and sent with every login and with the group
     * detail intent.
     */
    private String cloudPassword;

    ////////////////////////////////////////////////////////////////////////////
    //初始化状态控制属性
    /**
     * 等待动画
     */
    private Context context;
    /**
     * Created again on each showLoadingDialog call, so only the most recent dialog is reachable by
     * dismissLoadingDialog.
     */
    public ProgressTextDialog loginProgressDialog;

    /**
     * 网关选择
     */
    public GatewayInfo currentHost;
    /**
     * Reused for every login: enterHost overwrites its fields, and loginCallback saves it and
     * navigateAfterLogin publishes it only after a status 1 result.
     */
    private FloorInfo loginInfo = new FloorInfo();


    /**
     * 云主机列表

     */
    public ArrayList<GatewayInfo> cloudHosts = new ArrayList<>();

    /**
     * 云主机devId列表
     */
    public ArrayList<String> cloudDevIds = new ArrayList<>();

    /**
     * 新发现主机
     */
    public ArrayList<GatewayInfo> newHosts = new ArrayList<>();

    ////////////////////////////////////////////////////////////////////////////
    //控件

    private GatewayAdapter2 hostAdapter;
    /**
     * Holds the grid's view, which initViews adds at run time instead of inflating it from the
     * layout.
     */
    private LinearLayout headLayout;
    /**
     * Wraps a grid; getView supplies the widget that is placed in headLayout, while adapter and
     * listeners are set on this wrapper.
     */
    private PullDownToRefreshGridView hostGridView;
    /**
     * Works both as the search button and as the status label: onRefresh shows a searching text,
     * and mergeSearchResults later shows the count of new hosts or hides it.
     */
    private TextView searchView;

    private TextView userNameView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout through the status bar helper instead of calling setContentView
        // directly; initViews below depends on the views this inflates.
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_cloud_host_list);
        context = this;

        // Both credentials must be read before initViews, because initViews writes cloudUserName
        // into the header view.
        cloudUserName = AppPreferences.getString("lastCloudUser", "");
        cloudPassword = AppPreferences.getString("lastCloudPsw", "");
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so edits or deletions done on screens started from here show up
        // when the user comes back.
        loadCloudHosts();
    }

    @Override
    public void onClick(View v) {
        // One Intent serves both the exit case and the search case; the back case never uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.exit: //退出
            {
                // Exit steps run in order: shut down the main screen, record the user exit flag,
                // reset retryCount, close the login socket, open LoginActivity, then finish and
                // exit through AppExitUtils.
                MainActivity.instance.exitApp();
                AppPreferences.saveUserExit(true, context);
                intent.setClass(context, LoginActivity.class);
                SysApplication.retryCount = 0;
                LoginClient.closeSocket();
                startActivity(intent);
                finish();
                AppExitUtils.exitApp();
                break;
            }
            case R.id.tv_search:
                intent.setClass(this, AddGatewayActivity.class);
                // Hands AddGatewayActivity the discovered hosts that are not in the cloud list,
                // including any group entries built by mergeSearchResults.
                intent.putExtra("newsearchedGateways", newHosts);
                startActivity(intent);
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //初始化控件

    private void initViews() {
        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);

        searchView = (TextView) findViewById(R.id.tv_search);
        userNameView = (TextView) findViewById(R.id.tv_user);
        userNameView.setText(cloudUserName);

        hostGridView = (PullDownToRefreshGridView) findViewById(R.id.lsv_host_cloud);
        headLayout = (LinearLayout) findViewById(R.id.head);
        // A weight of 17 inside headLayout lets the grid take most of the vertical space beside
        // siblings with smaller weights.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
        headLayout.addView(hostGridView.getView(), lp);
        // The adapter receives the cloudHosts list itself; parseHostList refills that list in
        // place and then calls notifyDataSetChanged.
        hostAdapter = new GatewayAdapter2(CloudHostListActivity.this, cloudHosts, 2, SysApplication.status);
        hostGridView.setAdapter(hostAdapter);

        hostGridView.setonRefreshListener(new PullDownToRefreshGridView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                System.out.println("onRefresh");
                // The search label is reset to its searching text before reloading;
                // mergeSearchResults replaces or hides it once discovery reports back.
                searchView.setVisibility(View.VISIBLE);
                searchView.setText(R.string.search_local_host);
                loadCloudHosts();

            }
        });


        hostGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Network type 0 is treated as no connection, so only the network dialog is shown
                // and no login starts.
                if (NetworkHelper.getNetworkType(context) == 0) {
                    NetworkHelper.getInstance().showNetworkDialog(CloudHostListActivity.this);
                } else {
                    // Taps beyond the end of cloudHosts are ignored.
                    if (position < cloudHosts.size()) {
                        showLoadingDialog();
                        currentHost = cloudHosts.get(position);
                        // parseHostList gives a groupDevId only to entries that carry a Host
                        // array, so only group entries go through HostConnector, which tries their
                        // child hosts with connect mode 2.
                        if (currentHost.getGroupDevId() != null) { //需要测试连接

                            new HostConnector(currentHost.getChildHosts()).setConnectMode(2).setCallback(new HostConnector.ConnectCallback() {
                                @Override
                                public void onResult(GatewayInfo result) {
                                    // The host chosen by the connector replaces the group entry as
                                    // currentHost, so enterHost logs in with that child's address,
                                    // port and devId; the login is posted to the UI thread with
                                    // runOnUiThread.
                                    currentHost = result;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            enterHost();
                                        }
                                    });
                                }
                            }).connectNextHost();

                        } else { //直接登录
                            enterHost();
                        }
                    }

                }
            }
        });


        hostGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                ActionSheet actionSheet = new ActionSheet(context).create();
                actionSheet.setCancelable(true).setCanceledOnTouchOutside(true)
                        .addItem(getString(R.string.host_see_detail), ActionSheet.ActionSheetColor.Gray, new ActionSheet.SheetClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Plain hosts show the detail dialog; group entries open
                        // HostGroupLoginDetail with loginModel 2 and the cloud credentials, so
                        // that screen can log in to members of the group.
                        if (cloudHosts.get(position) == null || cloudHosts.get(position).getGroupDevId() == null) {
                            showHostDetail(cloudHosts.get(position));
                        } else {
                            if (position < cloudHosts.size()) {
                                GatewayInfo gi = cloudHosts.get(position);
                                Logger.logInfo("groupItem==", gi.toString());
                                Intent intent = new Intent(context, HostGroupLoginDetail.class);
                                intent.putExtra("group", gi);
                                intent.putExtra("loginModel", 2);
                                intent.putExtra("userName", cloudUserName);
                                intent.putExtra("password", cloudPassword);
                                context.startActivity(intent);
                            }
                        }
                    }
                }).addItem(getString(R.string.edit), ActionSheet.ActionSheetColor.Gray, new ActionSheet.SheetClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (position >= 0 && position <= cloudHosts.size()) {
                            GatewayInfo hos = cloudHosts.get(position);
                            Intent i = new Intent(context, EditGatewayAct.class);
                            i.putExtra("editItem", hos);
                            context.startActivity(i);
                        }
                    }
                }).addItem(getString(R.string.delete), ActionSheet.ActionSheetColor.Gray, new ActionSheet.SheetClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (position >= 0 && position <= cloudHosts.size()) {
                            GatewayInfo hos = cloudHosts.get(position);
                            FloorInfo lastLogin = AppPreferences.getLastLoginInfo(context);
                            // Deletion is refused only when the host matches the last saved login,
                            // by devId or by groupDevId, and retryCount is 1, which loginCallback
                            // sets after a successful login.
                            if ((lastLogin.getDevid().equals(hos.getDevId()) || (lastLogin.getGroupDevid() != null && lastLogin.getGroupDevid().equals(hos.getGroupDevId()))) && SysApplication.retryCount == 1) {
                                ToastUtil.showShortResource(context, R.string.cannot_del_logged_host);
                            } else {
                                deleteHost(hos);

                            }
                        }
                    }
                }).addItem(getString(R.string.host_place_roof), ActionSheet.ActionSheetColor.Gray, new ActionSheet.SheetClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Moves the entry to index 0 locally, refreshes the grid, and then reports
                        // the moved host through queryHostStatus.
                        GatewayInfo hos = cloudHosts.remove(position);
                        cloudHosts.add(0, hos);

                        hostAdapter.notifyDataSetChanged();
                        queryHostStatus(hos);
                    }
                });
                actionSheet.show();
                return true;
            }
        });
    }

    private void showHostDetail(GatewayInfo host) {
        StringBuilder detail = new StringBuilder();
        // Builds a four-line text separated by CRLF; the IP goes through TextUtil.maskIpAddress
        // before it is shown.
        detail.append("HomeID：")
                .append(host.getHomeId())
                .append("\r\n")
                .append(getString(R.string.type)).append("：").append(host.getHostModel())
                .append("\r\n")
                .append(getString(R.string.version)).append("：").append(host.getHostVersion())
                .append("\r\n").append("IP:").append(TextUtil.maskIpAddress(host.getGatewayIp()));

        new CustomAlertDialog(context).createView().setTitle(this.getString(R.string.host_see_detail)).setMessage(detail.toString()).setPositiveButton(this.getString(R.string.btn_close), null).show();

    }

    private void queryHostStatus(final GatewayInfo gw) {
        // Runs the web call off the UI thread and posts the result to handler with what set to 1.
        new Thread() {
            @Override
            public void run() {
                try {

                    // Passes the host's devId and name with the values 1 and 1 plus the whole
                    // GatewayInfo to modifyGw.
                    JSONObject result = WebServiceApi.modifyGw(SysApplication.status, gw.getDevId(), gw.getGatewayName(), 1, 1, gw);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = result;
                    msg.sendToTarget();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }


    private void deleteHost(final GatewayInfo gw) {

        new Thread() {
            @Override
            public void run() {
                try {

                    // Uses a null name and the values -1 and 2 to modifyGw. Any exception,
                    // including a missing "msg" or "status" key, is only printed, so no toast
                    // appears.
                    JSONObject result = WebServiceApi.modifyGw(SysApplication.status, gw.getDevId(), null, -1, 2, gw);
                    final String msg = result.getString("msg");
                    final int resultCode = result.getInt("status");
                    // Result handling returns to the UI thread, shows the server's message, and
                    // reloads the list only on status 1.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLong(CloudHostListActivity.this, msg);
                            if (resultCode == 1)
                                loadCloudHosts();
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();


    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //登录
    private Callbacks.ErrorCallback loginCallback = new Callbacks.ErrorCallback() {
        @Override
        public void onError(String json) {
            // Receives the login result JSON; any parse failure lands in the catch below and
            // leaves the dialog and retryCount as they were set before the failure.
            System.out.println(json);
            try {
                final JSONObject j = new JSONObject(json);
                Logger.logError("loginJson=", json);
                int loginResult = j.getInt("status");
                // retryCount is cleared at the start of every result and set to 1 only after all
                // success steps have run, which is the value the delete check reads.
                SysApplication.retryCount = 0;
                dismissLoadingDialog();
                if (loginResult == 1) {
                    // parseVersion drops the dots, so a version of "1.2.3" is stored as 123. A
                    // non-numeric version throws here and skips the remaining success steps.
                    SysApplication.cameraVersion = parseVersion(j.getString("version"));
                    SysApplication.getInstance().setCurrentUrl(j.getString("version"));
                    SysApplication.getInstance().setForeground(false);
                    //保存成功登录的网关DevId
                    AppPreferences.saveDevid(context, currentHost.getDevId());
                      /*保存当前用户信息*/
                    AppPreferences.saveLastLoginInfo(context, loginInfo);
                    // Marks the last login as a cloud login, clears the user exit flag, and wipes
                    // the IOT cache before the new host is used.
                    AppPreferences.saveLastLoginModel(context, false);
                    AppPreferences.saveUserExit(false, context);
                    CacheSyncManager.getInstance(context).clearAllCache();//IOT清理缓存
                    SysApplication.retryCount = 1;
                    navigateAfterLogin();
                } else if (loginResult == 215) {
                    dismissLoadingDialog();
                    Intent intent = new Intent(context, EditAdminPwdActivity.class);
                    intent.putExtra("host", currentHost);
                    intent.putExtra("loginMode", 1);
                    intent.putExtra("remoteType", currentHost.getRemoteModel());
                    context.startActivity(intent);

                } else {
                    dismissLoadingDialog();
                    // Any other status shows the server's message as a long toast.
                    ToastUtil.showLong(context, j.getString("msg"));
                    SysApplication.retryCount = 0;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 开始登录
     *
     */
    private void enterHost() {
        // loginInfo is filled here and saved by loginCallback on success, so currentHost must
        // already point at the chosen host or at the child picked by HostConnector.
        SysApplication.retryCount = 0;
        loginInfo.setAccount(cloudUserName);
        loginInfo.setPassword(cloudPassword);
        loginInfo.setDevid(currentHost.getDevId());
        loginInfo.setGatewayHomeId(currentHost.getHomeId());
        loginInfo.setGatewayName(currentHost.getGatewayName());
        loginInfo.setRemoteModel(currentHost.getRemoteModel());
        loginInfo.setLoginModel(false);
        loginInfo.setIp(currentHost.getGatewayIp());
        loginInfo.setPort(currentHost.getGatewayPort());
        loginInfo.setGid(currentHost.getGroupId());
        loginInfo.setUid(SysApplication.status);
        loginInfo.setGroupDevid(currentHost.getGroupDevId());
        loginInfo.setId(currentHost.getHostSort());

        // Login type 1 with the socket type taken from the host's remoteModel and the gateway mode
        // taken from hostSort; the result goes to loginCallback and socket pushes go to a new
        // PushManager.
        new LoginClient.LoginBuilder()
                .setContext(context)
                .setAccount(cloudUserName)
                .setPassword(cloudPassword)
                .setHost(currentHost.getGatewayIp()).setPort(currentHost.getGatewayPort()).setClientId(currentHost.getDevId())
                .setLoginType(1)
                .setSocketType(currentHost.getRemoteModel())
                .setGatewayMode(currentHost.getHostSort())
                .setSolaUid(SysApplication.status)
                .setResultCallback(loginCallback)
                .setSocketCallback(new PushManager())
                .setLanguage(LanguageSwitcher.getLanguageSetting(context)).build().startLogin();

        SysApplication.userName = "account@mail.example";
        SysApplication.password = "YOUR_PASSWORD";
    }

    private void navigateAfterLogin() {
        Intent i = new Intent();
        // Publishes the logged-in state to SysApplication: index 2, count from the remote model,
        // accountInfo, mode 1, and the 315 security notice turned off.
        SysApplication.index = 2;

        SysApplication.getInstance().count = loginInfo.getRemoteModel();
        SysApplication.accountInfo = loginInfo;
        SysApplication.getInstance().mode = 1;
        SysApplication.getInstance().show315Security = false;
        // Builds the account key as account, devId and a trailing underscore, e.g. account "u" and
        // devId "D1" give "u_D1_".
        SysApplication.accountId = loginInfo.getAccount() + "_" + loginInfo.getDevid() + "_";
        Logger.logInfo("登录result......:", "" + SysApplication.accountId);
        if (MainActivity.loginFlag != null) {
            MainActivity.loginFlag = null;
        }

        // A first launch whose intro has not been shown goes to FunctionIntroduceActivity with tag
        // "MainActivity"; otherwise MainActivity opens with CLEAR_TOP and SINGLE_TOP, so an
        // existing instance is brought forward and receives the switchHost and flag extras.
        if (FirstRunChecker.isFirstLaunch(context) && !VersionUtil2.isIntroduceShown(context)) {
            i.setClass(context, FunctionIntroduceActivity.class);
            i.putExtra("tag", "MainActivity");
        } else {
            i.putExtra("switchHost", true);
            i.putExtra("flag", true);
            i.setClass(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        AppPreferences.saveUserExit(false, context);
        // Tells listeners of "com.dallatro.cache.reset" that the host changed, before the next screen
        // starts.
        context.sendBroadcast(new Intent("com.dallatro.cache.reset"));
        startActivity(i);
        // This screen finishes after the next one starts, so back does not return to the host
        // list.
        finish();
    }

    private int parseVersion(String version) {
        StringBuilder vs = new StringBuilder();
        vs.append(version);
        // Removes at most one dot per pass while the buffer shrinks; e.g. "1.2.3" becomes "12.3",
        // then "123", and the loop ends with no dots left.
        for (int i = 0; i < vs.length(); i++) {
            if (vs.toString().contains("."))
                vs.deleteCharAt(vs.toString().indexOf("."));
        }
        // Throws NumberFormatException when anything other than digits remains, and the caller's
        // catch handles it.
        int v = Integer.parseInt(vs.toString());
        return v;

    }

    /**
     * Handles no message types, so the what 1 result posted by queryHostStatus is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * 显示进度对话框
     */
    private void showLoadingDialog() {
        loginProgressDialog = new ProgressTextDialog(context, context.getString(R.string.login_ing));
        loginProgressDialog.show();

    }

    /**
     * 关闭进度对话框
     */
    public void dismissLoadingDialog() {
        // Checking for null and isShowing lets the login result paths call this more than once, or
        // before any dialog exists.
        if (loginProgressDialog != null && loginProgressDialog.isShowing())
            loginProgressDialog.dismiss();


    }

    ///////////////////////////////扫描/////////////////////////////////////

    private void searchHosts() {
        // Discovery reports results through JsonArrayCallback; parseSearchResults skips a null
        // array.
        DeviceDiscovery.getInstance().startDiscovery(new JsonArrayCallback() {
            @Override
            public void onData(JSONArray json) {
                //搜索到的网关
                System.out.println("search:" + json);
                parseSearchResults(json);
            }
        });
    }


    ///////////////////////////////获取我的主机/////////////////////////
    private void loadCloudHosts() {
        // Starts the whole refresh chain: the gateway list comes first, and discovery begins only
        // after parseHostList has rebuilt cloudDevIds.
        new WebService(this).listGateways(SysApplication.status, LanguageSwitcher.getLanguageSetting(this), new ResultCallback() {
            @Override
            public void onResult(String json) {
                parseHostList(json);
                // Discovery is started on every result, even when parseHostList rejected the
                // status, in which case the cloud lists keep their old contents.
                searchHosts();
            }
        });
    }

    private void parseSearchResults(JSONArray json) {

        if (json != null) {
            List<GatewayInfo> searchedHosts = new ArrayList<>();//搜索的主机列表
            List<String> hostIps = new ArrayList<>();//已加入的主机ip

            try {


                for (int i = 0; i < json.length(); i++) {
                    // Reads only the first object of each element's "data" array; a missing key
                    // throws and skips every entry, including the merge.
                    JSONObject jo = json.getJSONObject(i).getJSONArray("data").getJSONObject(0);
                    GatewayInfo item = new GatewayInfo();
                    String ip = jo.getString("ip");
                    item.setGatewayName(jo.getString("name"));
                    item.setGatewayIp(ip);
                    item.setGatewayPort(jo.getInt("port"));

                    if (!jo.isNull("homeId"))
                        item.setHomeId(jo.getString("homeId"));
                    // A missing devId becomes an empty string, so each parsed host carries a devId
                    // when it reaches mergeSearchResults.
                    if (!jo.isNull("devId"))
                        item.setDevId(jo.getString("devId"));
                    else
                        item.setDevId("");
                    if (!jo.isNull("gid"))
                        item.setGroupId(jo.getInt("gid"));
                    if (!jo.isNull("groupName"))
                        item.setGroupName(jo.getString("groupName"));
                    if (!jo.isNull("hostModel"))
                        item.setHostModel(jo.getString("hostModel"));
                    if (!jo.isNull("version"))
                        item.setHostVersion(jo.getString("version"));
                    if (!jo.isNull("p"))
                        item.setOnLinePerson(jo.getInt("p"));

                    // An empty groupDevId is treated the same as an absent one and is not stored.
                    if (!jo.isNull("groupDevId")) {
                        if (!jo.getString("groupDevId").equals("")) {
                            item.setGroupDevId(jo.getString("groupDevId"));
                        }
                    }

                    //去重
                    if (!hostIps.contains(ip)) {
                        hostIps.add(ip);
                        searchedHosts.add(item);
                    }
                }

                mergeSearchResults(searchedHosts);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void mergeSearchResults(List<GatewayInfo> searchedHosts) {
        // newHosts is rebuilt from scratch on each discovery result, so hosts that stop answering
        // drop out of the count.
        newHosts.clear();
        Map<String, List<GatewayInfo>> groupHosts = new HashMap<>();//可组组的主机
        for (int i = 0; i < searchedHosts.size(); i++) {
            GatewayInfo host = searchedHosts.get(i);
            if (host.getDevId() != null) {
                // Hosts whose devId is already in the cloud list are skipped; those with a
                // positive group id are gathered by group, and the rest are listed one by one.
                if (!cloudDevIds.contains(host.getDevId())) {
                    if (host.getGroupId() > 0) {
                        addToGroup(groupHosts, host);
                    } else {
                        newHosts.add(host);
                    }
                }
            } else {
                newHosts.add(host);
            }
        }

        if (!groupHosts.isEmpty()) {
            Iterator<List<GatewayInfo>> iter1 = groupHosts.values().iterator();// 获取Iterator
            while (iter1.hasNext()) {
                // The cast holds because addToGroup only ever stores ArrayLists.
                ArrayList<GatewayInfo> hostList = (ArrayList<GatewayInfo>) iter1.next();
                // Each group becomes one synthetic entry that copies its fields from the first
                // member found and keeps all members as childHosts; its display name is the group
                // name.
                GatewayInfo group = new GatewayInfo();
                GatewayInfo host = hostList.get(0);
                group.setGroupName(host.getGroupName());
                group.setGatewayName(host.getGroupName());
                group.setGroupDevId(host.getGroupDevId());
                group.setGroupId(host.getGroupId());
                group.setHomeId(host.getHomeId());
                group.setGatewayIp(host.getGatewayIp());
                group.setGatewayPort(host.getGatewayPort());
                group.setDevId(host.getDevId());
                group.setChildHosts(hostList);
                group.setHostVersion(host.getHostVersion());
                newHosts.add(group);
            }
        }


        if (newHosts.size() > 0) {
            searchView.setVisibility(View.VISIBLE);
            // Shows the new-found text, the count and the host text separated by carriage returns,
            // e.g. three new entries give the new-found text, 3, then the host text.
            searchView.setText(String.format("%s\r\r%d\r\r%s", getString(R.string.new_found), newHosts.size(), getString(R.string.host)));
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    private void addToGroup(Map<String, List<GatewayInfo>> groupHosts, GatewayInfo host) {
        // Groups are keyed by the group id as a string; a devId already in the bucket is not added
        // twice.
        String gid = String.valueOf(host.getGroupId());
        List<GatewayInfo> hostGroup = groupHosts.get(gid);
        if (hostGroup != null) {
            for (int i = 0; i < hostGroup.size(); i++) {
                // Needs a non-null devId, which mergeSearchResults checks before calling here.
                if (host.getDevId().equals(hostGroup.get(i).getDevId())) {
                    return;
                }
            }
            hostGroup.add(host);
        } else {
            hostGroup = new ArrayList<>();
            hostGroup.add(host);
        }
        // Also stores a newly created list; for an existing one it puts the same list back.
        groupHosts.put(gid, hostGroup);
    }


    private void parseHostList(String json2) {
        if (json2 != null) {
            try {
                // JSON对象
                JSONObject json = new JSONObject(json2);
                // A missing status counts as 0 and a missing msg as an empty string, so a reply
                // without them ends at the toast branch.
                int status = 0;
                String msg = "";
                if (!json.isNull("status"))
                    status = json.getInt("status");
                if (!json.isNull("msg"))
                    msg = json.getString("msg");

                if (status == 1) {

                    // Both lists are cleared only on status 1, so a failed reply keeps the
                    // previous grid and devId filter.
                    cloudHosts.clear();
                    cloudDevIds.clear();
                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GatewayInfo item = new GatewayInfo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Gwname, IP, Port, remoteModel, DevID, HomeID and sort are required; any
                        // one missing throws JSONException and stops the parse, leaving the lists
                        // filled only up to the last complete entry.
                        item.setGatewayName(jsonObject.getString("Gwname"));
                        item.setGatewayIp(jsonObject.getString("IP"));
                        item.setGatewayPort(jsonObject.getInt("Port"));
                        item.setRemoteModel(jsonObject.getInt("remoteModel"));
                        item.setDevId(jsonObject.getString("DevID"));
                        item.setHomeId(jsonObject.getString("HomeID"));
                        item.setSort(jsonObject.getInt("sort"));
                        if (!jsonObject.isNull("groupID")) {
                            item.setGroupId(jsonObject.getInt("groupID"));
                        }
                        if (!jsonObject.isNull("id")) {
                            item.setHostSort(jsonObject.getInt("id"));
                        }
                        if (!jsonObject.isNull("model")) {
                            item.setHostModel(jsonObject.getString("model"));
                        }
                        if (!jsonObject.isNull("gwVersion")) {
                            item.setHostVersion(jsonObject.getString("gwVersion"));
                        }
                        // An entry with a Host array is a group: its own devId becomes its
                        // groupDevId, which the tap handler uses to choose HostConnector.
                        if (!jsonObject.isNull("Host")) {//补主机的分组devid
                            item.setGroupDevId(item.getDevId());
                        }
                        if (!jsonObject.isNull("Host")) {
                            JSONArray hostArray = jsonObject.getJSONArray("Host");
                            ArrayList<GatewayInfo> hosts = new ArrayList<>();
                            for (int j = 0; j < hostArray.length(); j++) {
                                JSONObject hostJson = hostArray.getJSONObject(j);
                                GatewayInfo host = new GatewayInfo();
                                host.setGatewayName(hostJson.getString("hostGwname"));
                                host.setGatewayIp(hostJson.getString("IP"));
                                host.setGatewayPort(hostJson.getInt("Port"));
                                host.setDevId(hostJson.getString("hostDevid"));
                                host.setHomeId(hostJson.getString("HomeID"));

                                // Android's org.json getString returns the text "null" for a JSON
                                // null, so such names fall back to "HomeHub" plus the HomeID, e.g.
                                // HomeID "A1" gives "HomeHubA1".
                                if (hostJson.getString("hostGwname") == null || hostJson.getString("hostGwname").equals(("null"))) {//当为空时，以默认前缀加HomeID为主机名
                                    host.setGatewayName("HomeHub" + host.getHomeId());
                                }
                                host.setRemoteModel(hostJson.getInt("remoteModel"));
                                host.setHostModel(hostJson.getString("hostModel"));
                                host.setHostVersion(hostJson.getString("hostVersion"));
                                // Children inherit the group's id, devId, name and hostSort, which
                                // enterHost later sends as the group devId, gid and gateway mode.
                                host.setGroupId(item.getGroupId());
                                host.setGroupDevId(item.getDevId());
                                host.setGroupName(item.getGatewayName());
                                host.setHostSort(item.getHostSort());
                                hosts.add(host);
                                // Child devIds are cached as well as group devIds, so discovered
                                // members of a cloud group are not reported as new.
                                cloudDevIds.add(hostJson.getString("hostDevid"));//缓存devid
                            }
                            item.setChildHosts(hosts);
                        }
                        cloudHosts.add(item);
                        cloudDevIds.add(item.getDevId());//缓存devid

                    }
                    Logger.logInfo("CloudHostListActivity", "h:" + cloudHosts.size() + ",devids:" + cloudDevIds.size());
                    hostAdapter.notifyDataSetChanged();
                    // Clears the socket and online flags on every adapter entry before
                    // testConnection(0) starts probing from the first entry.
                    for (int i = 0; i < hostAdapter.gateways.size(); i++) {
                        GatewayInfo g = hostAdapter.gateways.get(i);
                        g.setHasSocket(false);
                        g.setHostOnline(false);

                    }
                    hostAdapter.testConnection(0);


                } else {
                    // A non-1 status shows the server's message and leaves the lists untouched.
                    ToastUtil.showText(this, msg, Toast.LENGTH_SHORT);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
