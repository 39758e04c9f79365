/*
 * MainActivity is the app's home screen: a five-tab fragment pager with a top bar and a bottom
 * radio group, plus the start-up work for the P2P camera account. onCreate applies font size and
 * language, binds views, builds the pages, registers broadcast receivers and asks for permissions.
 * Depending on SysApplication.cameraVersion it then requests the P2P account and checks for
 * updates. mainHandler is the hub for the results: it branches on Message.what to show update
 * prompts, log in or register the P2P account, warn about the network and sync cached update
 * numbers. Static fields (showPage, isNoHomeRoom, instance, loginFlag) carry state across page
 * rebuilds and into the static helpers startSipCall and startHostList.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.FragmentPagerAdapter;
import com.dallatro.smarthomecellphone.alterwindow.AlterWindowService;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.FirstInstallationDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.dallatro.smarthomecellphone.scenechildactivity.AddSceneActivity;
import com.dallatro.smarthomecellphone.security.ApplyObjectAuthority;
import com.dallatro.smarthomecellphone.set.ElectricInfo;
import com.dallatro.smarthomecellphone.set.SpeechRecognizeActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheSyncManager;
import com.dallatro.smarthomecellphone.unit.CredentialProvider;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.MyViewPager;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.util.AppExitUtils;
import com.dallatro.smarthomecellphone.util.AppUpdater;
import com.dallatro.smarthomecellphone.util.FirstRunChecker;
import com.dallatro.smarthomecellphone.util.FontScaler;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.dallatro.smarthomecellphone.util.SipLoginHelper;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.VersionChecker;
import com.landalia.P2PCallback;
import com.landalia.P2PListener;
import com.landalia.entity.Account;
import com.landalia.global.AccountManager;
import com.landalia.global.ContactManager;
import com.landalia.global.GlobalState;
import com.landalia.global.MyApp;
import com.landalia.model.AppManager;
import com.landalia.utils.CommonUtils;
import com.landalia.utils.ToastUtils;
import com.p2p.core.P2PManager;
import com.p2p.core.network.AccountInfo;
import com.p2p.core.network.P2PClient;
import com.p2p.core.network.RegisterResult;
import com.sipphone.sdk.SipService;
import com.sdk.login.LoginClient;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RoomFragment.OnSpeakCloseListener so the scene page can show or hide speakText. It
 * also implements AlterWindowService.TrafficWindowHost and registers itself with that service only
 * while resumed: set in onResume, cleared in onPause.
 */
public class MainActivity extends FragmentActivity implements
        RoomFragment.OnSpeakCloseListener, AlterWindowService.TrafficWindowHost {
    // 当前显示的页序号
    public static int showPage = 0;
    /**
     * Copied from the "login" extra in getIntentValue. The value "login" makes onCreate show
     * GatewayLoginDialog and skip the P2P account fetch.
     */
    public static String loginFlag = null;
    /**
     * Copied from the "from" extra on each onCreate; static, so other classes see the last value.
     */
    public static String fromSource;
    /**
     * Reread from AppPreferences in onCreate and onResume. True puts homeFragment at page 0 and
     * shows the mode buttons; false puts settingsListFragment there and forces appContext.mode to
     * 1.
     */
    public static boolean isNoHomeRoom = true;
    private FloorInfo currentUser = null;
    /**
     * Runtime simple class name, used only as the log tag.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Created and registered in registerReceivers, unregistered in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * Swiping is turned off in bindViews, so pages change only through setCurrentItem from tab and
     * icon handlers.
     */
    private MyViewPager viewPager;
    /**
     * Index maths such as R.id.radio0 + position requires the five radio ids to be consecutive and
     * in tab order.
     */
    public RadioGroup bottomTabGroup;
    private ImageView photosIcon, speakIcon, changeFloorIcon, floorChooseIcon,
            mainDot, roomMoreIcon;
    /**
     * Static, and rebound on every bindViews; visible only while AppPreferences.isMenuShowing is
     * false.
     */
    private static RelativeLayout relativeTip;
    private Button rightButton, rightButton2, leftButton, sipButton, sipShowButton;

    private TextView speakText;
    private TextView titleText;

    RadioButton roomRadio;

    /**
     * Set in onCreate. Static users such as startSipCall, the dialogs and RegisterTask read it, so
     * they need an activity that has been created.
     */
    public static MainActivity instance;
    /**
     * 主界面头布局
     */
    private RelativeLayout topLayout;

    /**
     * Each initPages call replaces these six fragments with new instances. Page order is: 0
     * homeFragment or settingsListFragment, 1 roomListFragment, 2 sceneFragment, 3 mineFragment, 4
     * settingsFragment.
     */
    private MainFragment settingsListFragment;
    private SceneFragment roomListFragment;
    private MainPageFragment homeFragment;
    private CameraFragment sceneFragment;
    private SecurityFragment mineFragment;
    private SettingFragment settingsFragment;
    /**
     * Rebuilt by each initPages over the current viewPager and pageList.
     */
    public FragmentPagerAdapter pagerController;
    private ArrayList<Fragment> pageList;
    private SysApplication appContext; // 全局Context
    /**
     * Recreated on every bindViews; addClickListener clears and refills it for the current page
     * before showing it.
     */
    private TitlePopupWindow popupMenu; // 弹出菜单

    private FragmentManager fragmentManager;

    private LinearLayout buttonLayout;
    /**
     * Created lazily by showLoading and reused afterwards.
     */
    private SendDataDialog loadingDialog;
    private Timer refreshTimer;

    /**
     * Holds the "from" extra. The update handler clears it after showing the download dialog once,
     * so a later update message does not prompt again.
     */
    private String fromPage = "";
    private String userName;
    private String password;

    /**
     * Registered in registerReceivers for the language-change action and ACTION_LOCALE_CHANGED.
     * Both rebind views and rebuild all pages so texts reload in the new language.
     */
    private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dallatro.smarthomecellphone.chanagelanuage")) {
                refreshLayout();
                initPages();
            } else if (action.equals("com.dallatro.smarthomecellphone.getbreakelecount")) {
                if (!isRepair) {
                    showElectricTipDialog();
                }
            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                refreshLayout();
                initPages();
                Logger.logInfo("主界面广播：", "语言切换");
                // Only when SysApplication.retryCount is 1 is the app's saved language reapplied
                // and stored on appContext. This keeps a system locale change from overriding the
                // in-app choice.
                if (SysApplication.retryCount == 1) {
                    LanguageSwitcher.switchLanguage(MainActivity.this);
                    appContext.setLanguage(LanguageSwitcher.getLanguageSetting(MainActivity.this));
                }
            }
        }
    };

    private BroadcastReceiver reboadReveiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dallatro.smarthomecellphone.gview.restart")) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomTabGroup.check(R.id.radio2);
                            }
                        });
                    }
                }, 500L);
            }
        }
    };

    // 拦截返回键
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Checks the suffix of text. "showTextSpeak" shows speakText and "colseTextSpeak" hides it;
     * any other text only gets logged.
     */
    @Override
    public void onSpeakClose(String text) {
        Logger.logError("onSortBtnBackClick", text);
        if (text.endsWith("showTextSpeak")) {
            speakText.setVisibility(View.VISIBLE);
        }
        if (text.endsWith("colseTextSpeak")) {
            speakText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * First-run dialog. The tapped view's tag must be a numeric string, or Integer.parseInt
     * throws. Tag 0 opens the local host list when SysApplication.index is 1, otherwise the cloud
     * host list. Tag 1 follows the same rules as openAccessControl.
     */
    private void showHostChoiceDialog() {
        FirstInstallationDialog dialog = new FirstInstallationDialog(instance) {

            @Override
            public void onOptionSelected(View view) {
                int flag = Integer.parseInt(((String) view.getTag()));
                Intent intent = new Intent();
                if (flag == 0) {
                    if (SysApplication.index == 1) {
                        intent.setClass(MainActivity.this,
                                LocalHostListActivity.class);
                    } else {
                        intent.setClass(MainActivity.this,
                                CloudHostListActivity.class);
                    }
                } else if (flag == 1) {
                    if (SysApplication.index == 1) {
                        ToastUtil.showLong(
                                MainActivity.this,
                                MainActivity.this.getString(R.string.acs_switch_cloudlogin));
                        return;
                    }
                    if (SysApplication.isLoggedIn) {
                        intent.setClass(MainActivity.this, SPhoneHome.class);
                    } else {
                        intent.setClass(MainActivity.this,
                                VerifyActivity.class);
                    }

                }
                MainActivity.this.startActivity(intent);
            }
        };
        dialog.show();
    }

    /**
     * Returns true when AccountManager has an active account, after copying its accountId into
     * GlobalState. The 1005 branch uses it to skip a new P2P login when an account is already
     * stored.
     */
    private boolean verifyLogin() {
        Account account = null;
        account = AccountManager.getInstance().getActiveAccount(this);
        if (account != null) {
            GlobalState.accountId = account.accountId;
            Logger.logError("verifyLogin", GlobalState.accountId);
            return true;
        }
        return false;
    }

    /**
     * Read from the "loginModel" extra, defaulting to -1 when absent.
     */
    private int loginModel = -1;
    /**
     * Snapshot of SysApplication.index taken when the intent is read in onCreate.
     */
    private int initLoginModel = -1;

    /**
     * Implicit action intent narrowed to this package with setPackage. Android 5.0 and later
     * reject a startService call whose intent has neither a component nor a package.
     */
    private void startMainService() {
        Intent intent = new Intent();
        intent.setAction("com.zben.ieye.service.MAINSERVICE");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    /**
     * Copies launch extras into fields. Missing string extras become null, and loginModel becomes
     * -1.
     */
    private void getIntentValue() {
        Intent intent = getIntent();
        MainActivity.loginFlag = intent.getStringExtra("login");
        MainActivity.fromSource = intent.getStringExtra("from");
        loginModel = intent.getIntExtra("loginModel", -1);
        userName = intent.getStringExtra("userName");
        password = intent.getStringExtra("password");
        initLoginModel = SysApplication.index;
    }

    /**
     * Order matters. Font scale and language are applied before the layout is inflated so the
     * views pick them up. bindViews must run before initPages, because initPages wires listeners
     * onto the bound views. Receivers are registered afterwards because they call refreshLayout
     * and initPages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored "fontsize" scale defaults to 1f when it has never been saved.
        FontScaler.applyFontSize(this, AppPreferences.getFloat("fontsize", 1f));

        AppExitUtils.addActivity(this);
        LanguageSwitcher.switchLanguage(this);

        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_main);
        isNoHomeRoom = AppPreferences.isNoHomeRoom(this);
        Logger.logError(tag, "----------------main------------");
        getIntentValue();
        instance = this;
        appContext = (SysApplication) this.getApplication();
        appContext.initCrashHandler();
        appContext.addActivity(this);

        // With a home room present, the mode-1 layout is always used.
        if (!isNoHomeRoom) {
            appContext.mode = 1;
        }
        MyApp.app = this.getApplication();
        // The cast requires the Application class to implement MyApp.ServerCallback; otherwise
        // onCreate throws ClassCastException.
        MyApp.hostClient = (MyApp.ServerCallback) MyApp.app;
        bindViews();
        initPages();
        registerReceivers();
        fromPage = getIntent().getStringExtra("from");
        // A network type of 0 shows the same network dialog that NetworkChangeReceiver shows when
        // the connection drops.
        if (NetworkHelper.getNetworkType(this) == 0) {
            NetworkHelper.getInstance().showNetworkDialog(this);
        }

        // A first-run host choice takes priority; GatewayLoginDialog appears only on later starts
        // when loginFlag is "login".
        if (FirstRunChecker.isFirstHomeShow(this)) {
            showHostChoiceDialog();
        } else if ("login".equals(loginFlag)) { // account login without a gateway yet: pick one
            new GatewayLoginDialog(this).show();
        }
        checkPermissions();
        // The early return also skips the update-number request and both update threads below. For
        // example, cameraVersion 400 with loginFlag "login" runs none of them. With cameraVersion
        // 300 there is no P2P fetch but the update checks still run.
        if (SysApplication.cameraVersion > 320) {
            if (loginFlag != null && loginFlag.equals("login")) {
                return;
            }
            showLoading();
            // The loading dialog stays up until mainHandler gets a 1005 reply or loginTimeoutTask
            // runs. The 1005 branch removes that runnable from mainHandler so the timeout fallback
            // does not follow a real answer.
            appContext.scheduleRequest(mainHandler, loginTimeoutTask);
        }

        if (SysApplication.cameraVersion >= 400) {
            appContext.requestLastUpdateNo(mainHandler);
        }
        // Update checks run off the main thread and report through mainHandler, whose
        // handleMessage runs on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                AppUpdater.getInstance(MainActivity.this, mainHandler)
                        .checkUpdate(true);
            }
        }.start();
        new Thread(new Runnable() {

            @Override
            public void run() {
                appContext.checkUpgradeInfo(mainHandler);
            }
        }).start();
    }

    /**
     * RxPermissions.request emits a single Boolean that is true only when every listed permission
     * is granted. The SIP login therefore starts only with all eight granted; otherwise a toast
     * reports missing permissions.
     */
    private void checkPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(true);
        rxPermissions
                .request("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                        "android.permission.GET_ACCOUNTS", "android.permission.CALL_PHONE",
                        "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.logInfo("checkPermission:", "result:" + aBoolean);
                        if (aBoolean) {
                            MainActivity.startSipCall();
                        } else {
                            ToastUtil.showLong(
                                    instance,
                                    getString(R.string.lack_of_permission));
                        }
                    }
                });
    }

    /**
     * Static and based on instance, so it is valid only after onCreate. It logs in to SIP only
     * when the user is logged in and the app is not in local mode (index 1).
     */
    public static void startSipCall() {
        if (SysApplication.isLoggedIn && SysApplication.index != 1) {
            SipLoginHelper sipLoginHandler = new SipLoginHelper(instance);
            sipLoginHandler.login();
        }
    }

    /**
     * Stops SipService before finishing this activity.
     */
    public void exitApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(this,
                SipService.class);
        stopService(intent);
        MainActivity.this.finish();
    }

    /**
     * Two receivers. The second also handles the app's "reconnect.loading" and
     * "cancel.loading.dialog" broadcasts, which let other components show or hide this screen's
     * loading dialog. Both are unregistered in onDestroy.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallatro.smarthomecellphone.chanagelanuage");
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(netStateReceiver, intentFilter);

        connectivityReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter2.addAction("reconnect.loading");
        intentFilter2.addAction("cancel.loading.dialog");
        registerReceiver(connectivityReceiver, intentFilter2);
    }

    /**
     * Created during construction on the main thread, so it uses the main Looper and its branches
     * may touch views. Each branch is chosen by Message.what.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For what 1, msg.obj carries a string resource id. R.string.GO_VERSION means an
            // update is available and sets the settings page status to 1; any other id sets it to
            // 2.
            if (msg.what == 1) {
                int status = (Integer) msg.obj;
                if (settingsFragment != null) {
                    settingsFragment
                            .setUpdateStatus(status == R.string.GO_VERSION ? 1
                                    : 2);
                }
                if (status == R.string.GO_VERSION) {
                    // 可升级
                    if (fromPage != null) {
                        // The download dialog appears only when the screen was opened from the
                        // logo or login screen.
                        if (fromPage.equals("logoActivity")
                                || fromPage.equals("loginActivity")) {
                            fromPage = "";
                            Logger.logInfo("appUpdateInfo=", status + "");
                            AppUpdater.showDownloadDialog(MainActivity.this);
                        }
                    }
                }
            } else if ((msg.what == R.string.get_result)
                    && VersionChecker.isVersionSupported()) {
                // 无需处理
            } else if ((msg.what == R.string.UPDATE_STATUS)
                    && VersionChecker.isVersionSupported()) {
                // 无需处理
            } else if (msg.what == 999) {
                // Logs the reply for the P2P account that RegisterTask asked the host to save.
                Logger.logInfo("p2p--register", "保存p2p账号密码到主机的返回：" + msg.obj.toString());
            } else if (msg.what == 1005) { // 获取P2P账号的结果
                // Stops the timeout and the loading dialog before parsing. A null obj or bad JSON
                // leaves status at -1, so no branch below runs.
                mainHandler.removeCallbacks(loginTimeoutTask);
                hideLoading();
                JSONObject jObj = null;
                int status = -1;
                if (msg.obj != null) {
                    try {
                        jObj = new JSONObject(msg.obj.toString());
                        status = jObj.getInt("status");
                        if (!jObj.isNull("msg")) {
                            jObj.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Status 1 carries data.username and data.pwd. An empty username falls back to the
                // fixed default credentials. Without an active account a LoginTask starts; with
                // one, P2P is initialised and the main service starts at once.
                if (status == 1) {
                    Logger.logInfo("p2p--register", "成功获取P2P摄像头");
                    String username = "";
                    String password = "";
                    try {
                        username = jObj.getJSONObject("data").getString("username");
                        password = jObj.getJSONObject("data").getString("pwd");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (username == null || username.equals("")) {
                        username = "p2p.default@mail.example";
                        password = "P2P_DEFAULT_PASSWORD";
                    }

                    SysApplication.userName = username;
                    SysApplication.password = password;
                    SysApplication.notificationDisabled = false;
                    if (!verifyLogin()) {
                        new LoginTask(username, password).execute();
                    } else {
                        P2PManager.getInstance().init(MainActivity.this,
                                new P2PListener(), new P2PCallback());
                        startMainService();
                        hideLoading();
                    }

                } else if (status == 7) {
                    SysApplication.userName = "p2p.default@mail.example";
                    SysApplication.password = "P2P_DEFAULT_PASSWORD";
                    SysApplication.notificationDisabled = true;
                    sendEmptyMessage(1050);
                } else if (status == 0) {
                    hideLoading();

                    if (SysApplication.userName.equals("p2p.default@mail.example")) {
                        String email_str = CredentialProvider.getEmail();
                        String pwd = CredentialProvider.getPassword();

                        Logger.logInfo("p2p--register", "email_str=" + email_str + "  pwd_str=******");
                        new RegisterTask("1", email_str, "", "", pwd, pwd, "", "1").execute();
                    }
                }
            } else if (msg.what == 1050) {
                // Non-cancelable notice; its single button has a null listener and only closes the
                // dialog.
                CustomAlertDialog networkDialog = new CustomAlertDialog(MainActivity.this).createView();
                networkDialog.setMessage(getString(R.string.current_network_can_not_connect)).setNegativeButton(
                                getString(R.string.sure), null)
                        .setCancelable(false).show();
                hideLoading();
            } else if (msg.what == 1120) {
                try {
                    // On status 1 the "data" array goes to CacheSyncManager.syncUpdateNos. A
                    // missing array or any parse error is caught and only printed.
                    JSONObject jso = new JSONObject(msg.obj.toString());
                    int status = jso.getInt("status");
                    if (status == 1) {
                        Logger.logError("updateMsg", msg.obj.toString());
                        CacheSyncManager.getInstance(appContext).syncUpdateNos(jso.getJSONArray("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1123) {
                try {
                    int status = -1;
                    // Status 1 turns on SysApplication.isDebug. mainDot is shown only if the last
                    // login's host is also flagged for update. Any exception, for example missing
                    // last-login info, leaves the dot unchanged.
                    status = new JSONObject(msg.obj.toString()).getInt("status");
                    FloorInfo cInfo = AppPreferences.getLastLoginInfo(MainActivity.this);
                    boolean isUpdate = false;
                    isUpdate = AppPreferences.getHostUpdate(MainActivity.this,
                            cInfo.getAccount(), cInfo.getDevid());
                    SysApplication.isDebug = status == 1;
                    if (status == 1 && isUpdate) { // 开启
                        mainDot.setVisibility(View.VISIBLE);
                    } else {

                        mainDot.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    // 登录超时
    private Runnable loginTimeoutTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();

            SysApplication.userName = "p2p.default@mail.example";
            SysApplication.password = "P2P_DEFAULT_PASSWORD";
            SysApplication.notificationDisabled = true;
            mainHandler.sendEmptyMessage(1050);
        }
    };

    /**
     * Inner class: its constructor uses the activity's getSystemService, so it can only be built
     * once the activity exists, as registerReceivers does.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        NetworkInfo networkInfo;
        ConnectivityManager connectivityManager;

        public NetworkChangeReceiver() {
            super();
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Active network info is fetched on every broadcast, including the two loading actions
            // that do not use it.
            networkInfo = connectivityManager.getActiveNetworkInfo();
            Logger.logInfo(tag, action);
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (networkInfo != null && networkInfo.isAvailable()
                        && networkInfo.isConnected()) {
                    NetworkHelper.getInstance().dismissDialog();
                    // retryCount becomes 2 only through an earlier disconnect seen while it was 1.
                    // Every reconnect after that waits 500 ms and reconnects PushManager. For
                    // example, 1 → drop sets 2 → each later connect calls reconnect, since nothing
                    // here resets it.
                    if (SysApplication.retryCount == 2) {
                        sleepQuietly(500);
                        new PushManager().reconnect();
                    }
                } else {
                    Logger.logInfo(tag, "网络断开");
                    if (SysApplication.retryCount == 1) {
                        SysApplication.retryCount = 2;
                    }
                    // On disconnect the login socket is closed and the network dialog is shown.
                    LoginClient.closeSocket();
                    NetworkHelper.getInstance().showNetworkDialog(
                            MainActivity.this);
                }

            } else if (action.equals("reconnect.loading")) {
                showLoading();
            } else if (action.equals("cancel.loading.dialog")) {
                hideLoading();
            }
        }
    }

    /**
     * Logs in to the P2P service off the main thread, after a one-second pause. errorCode 0 saves
     * the account and starts P2P. 998 starts a fresh task with the same credentials, with no retry
     * limit. 23 broadcasts a session-id error. Other codes are ignored.
     */
    class LoginTask extends AsyncTask {
        String username;
        String password;

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            CommonUtils.sleep(1000L);

            Logger.logInfo("登录..user/pwd:", username + "/******");
            return P2PClient.getInstance(MainActivity.this).login(username, password);

        }

        @Override
        protected void onPostExecute(Object object) {
            Logger.logInfo("登录结果：", object.toString());
            AccountInfo accountInfo = P2PClient.parseLoginResult((JSONObject) object);
            switch (Integer.parseInt(accountInfo.errorCode)) {
                case 0:
                    Logger.logInfo("成功结果,主线程接收到封装到Account的数据:",
                            accountInfo.toString());

                    // Saves the SysApplication credentials, which the 1005 branch set to this
                    // task's user name and password before starting it.
                    AppManager.getInstance().putString(MainActivity.this,
                            "gwell",
                            "recentName_email",
                            SysApplication.userName);

                    AppManager.getInstance().putString(MainActivity.this,
                            "gwell",
                            "recentPass_email",
                            SysApplication.password);

                    AppManager.getInstance().setRecentLoginType(MainActivity.this, 1);

                    // Parsing to long and back normalises the ids, for example "0123" becomes
                    // "123". A non-numeric id throws NumberFormatException here.
                    String sessionId = String.valueOf(Long
                            .parseLong(accountInfo.sessionId));
                    String clientId = String.valueOf(Long
                            .parseLong(accountInfo.userId));

                    // Reuses the stored active account when present, so fields not set below keep
                    // their old values.
                    Account account = AccountManager.getInstance().getActiveAccount(
                            MainActivity.this);
                    if (account == null) {
                        account = new Account();
                    }
                    account.accountId = accountInfo.accountId;
                    account.email = accountInfo.email;
                    account.phone = accountInfo.phone;
                    account.sessionId = sessionId;
                    account.userId = clientId;
                    account.countryCode = accountInfo.countryCode;
                    AccountManager.getInstance().setActiveAccount(MainActivity.this,
                            account);
                    GlobalState.accountId = AccountManager.getInstance()
                            .getActiveAccount(MainActivity.this).accountId;

                    hideLoading();
                    // 联系人管理
                    new ContactManager();
                    Logger.logInfo("登录成功...缓存登录信息:",
                            AccountManager.getInstance().getActiveAccount(
                                    MainActivity.this).toString()
                                    + "/"
                                    + "Flist="
                                    + (ContactManager.getInstance().getContacts() == null));
                    // P2P is initialised and the main service started only after the account is
                    // saved, so both see the new session.
                    P2PManager.getInstance().init(MainActivity.this,
                            new P2PListener(), new P2PCallback());

                    startMainService();

                    break;
                case 998:
                    new LoginTask(username, password).execute();
                    break;
                case 23:
                    Intent intent = new Intent();
                    intent.setAction("com.zben.ieye.SESSION_ID_ERROR");
                    MyApp.app.sendBroadcast(intent);
                    break;
            }

        }
    }

    /**
     * Registers a P2P account off the main thread. Any error code with a known message is shown as
     * a toast and never reaches the switch, even 0, 23 or 998. Code 0 asks the host, through
     * appContext, to store the new email and password. 998 retries with an identical task.
     */
    class RegisterTask extends AsyncTask {
        String type;
        String email;
        String nickname;
        String phone;
        String password;
        String extra1, extra2;
        String flag;

        public RegisterTask(String type, String email, String nickname,
                            String phone, String password, String extra1, String extra2,
                            String flag) {
            this.type = type;
            this.email = email;
            this.nickname = nickname;
            this.phone = phone;
            this.password = password;
            this.extra1 = extra1;
            this.extra2 = extra2;
            this.flag = flag;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            return P2PClient.getInstance(MainActivity.instance).register(type,
                    email, nickname, phone, password, extra1, extra2, flag);
        }

        @Override
        protected void onPostExecute(Object object) {
            RegisterResult result = P2PClient.parseResult((JSONObject) object);
            String resultError = result.errorCode;
            if (CommonUtils.hasErrorMessage(Integer.parseInt(resultError))) {
                ToastUtils.show(MainActivity.instance,
                        CommonUtils.getErrorMessage(Integer
                                .parseInt(resultError)));
            } else {

                switch (Integer.parseInt(resultError)) {
                    case 0:

                        Logger.logInfo("p2p--register", "p2p账号注册成功=" + email + "，开始发送命令保存到主机");

                        appContext.addP2PAccount(mainHandler, email, password); // 保存到主机中
                        break;
                    case 23:
                        Intent intent = new Intent();
                        intent.setAction("com.zben.ieye.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent);
                        break;
                    case 998:
                        new RegisterTask(type, email, nickname, phone, password,
                                extra1, extra2, flag).execute();
                        break;
                }
            }
        }

    }

    /**
     * Creates the dialog on first use; later calls reuse it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new SendDataDialog(this);
        }
        loadingDialog.showDialog();
    }

    /**
     * Does nothing if the loading dialog was never created.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    /**
     * Called from onReceive on the main thread, so it blocks the UI for the given time. An
     * interrupt is printed, not rethrown.
     */
    private void sleepQuietly(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinding reloads all labels from resources in the current language.
     */
    public void refreshLayout() {
        bindViews();
    }

    /**
     * Looks up every view again and resets labels, text sizes, mode-button visibility and the tip
     * banner. It also rebuilds popupMenu. It runs from onCreate, refreshLayout and onNewIntent.
     */
    public void bindViews() {
        topLayout = (RelativeLayout) findViewById(R.id.rl_main_top_view);
        viewPager = (MyViewPager) findViewById(R.id.vPager);
        titleText = (TextView) findViewById(R.id.tv_top_title);
        floorChooseIcon = (ImageView) findViewById(R.id.img_floor_choose);// 楼层选择图标
        speakIcon = (ImageView) findViewById(R.id.img_speak);
        roomMoreIcon = (ImageView) findViewById(R.id.room_more);
        speakText = (TextView) findViewById(R.id.text_speak);
        photosIcon = (ImageView) findViewById(R.id.img_photos);
        bottomTabGroup = (RadioGroup) findViewById(R.id.rg_bottom);

        rightButton = (Button) findViewById(R.id.right_btn);
        sipButton = (Button) findViewById(R.id.btn_sip);
        sipShowButton = (Button) findViewById(R.id.btn_sip_show);
        rightButton2 = (Button) findViewById(R.id.right_btn2);
        leftButton = (Button) findViewById(R.id.left_btn);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        roomRadio = (RadioButton) findViewById(R.id.radio0);
        RadioButton sceneRadio = (RadioButton) findViewById(R.id.radio1);

        RadioButton cameraRadio = (RadioButton) findViewById(R.id.radio2);
        RadioButton securityRadio = (RadioButton) findViewById(R.id.radio3);
        RadioButton mineRadio = (RadioButton) findViewById(R.id.radio4);

        sceneRadio.setText(getString(R.string.main_scene));
        cameraRadio.setText(getString(R.string.main_camera));
        securityRadio.setText(getString(R.string.main_security));
        mineRadio.setText(getString(R.string.main_other_set));

        leftButton.setText(getString(R.string.main_desktop));
        rightButton.setText(getString(R.string.main_room));

        sceneRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        cameraRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        securityRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mineRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (isNoHomeRoom) {
            buttonLayout.setVisibility(View.VISIBLE);
            roomRadio.setText(getString(R.string.main_roomlist));
        } else {
            buttonLayout.setVisibility(View.GONE);
            roomRadio.setText(getString(R.string.main_my_home));
        }
        roomRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        changeFloorIcon = (ImageView) findViewById(R.id.img_change_floor); // 改变楼层图标
        mainDot = (ImageView) findViewById(R.id.maindot);
        relativeTip = (RelativeLayout) findViewById(R.id.relative);
        // Swipe paging stays off; fragments can change this through setPagerScrollable.
        viewPager.setScrollable(false);
        if (AppPreferences.isMenuShowing(this)) {
            relativeTip.setVisibility(View.GONE);
        } else {
            relativeTip.setVisibility(View.VISIBLE);
        }
        updateTabButtonStyles();

        popupMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, getWindow());
        sipShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessControl();
            }
        });


    }

    /**
     * Modes 1, 2 and 3 each clear the background of one mode button and make its text blue
     * (#1590e9); the other two get drawables and white text. Mode 1 marks leftButton, mode 2
     * rightButton and mode 3 rightButton2. Any other mode leaves styles untouched.
     */
    public void updateTabButtonStyles() {
        if (appContext.mode == 1) {
            rightButton
                    .setBackgroundResource(R.drawable.btn_history);
            leftButton.setBackgroundResource(0);
            rightButton2.setBackgroundResource((R.drawable.btn_history));
            rightButton2.setTextColor(Color.parseColor("#ffffff"));
            leftButton.setTextColor(Color.parseColor("#1590e9"));
            rightButton.setTextColor(Color.parseColor("#ffffff"));
        } else if (appContext.mode == 2) {
            leftButton.setBackgroundResource(R.drawable.btn_main_middle);
            rightButton.setBackgroundResource(0);
            rightButton.setTextColor(Color.parseColor("#1590e9"));
            leftButton.setTextColor(Color.parseColor("#ffffff"));
            rightButton2.setBackgroundResource((R.drawable.btn_history));
            rightButton2.setTextColor(Color.parseColor("#ffffff"));
        } else if (appContext.mode == 3) {
            leftButton
                    .setBackgroundResource(R.drawable.btn_5982e8_left);

            rightButton
                    .setBackgroundResource(R.drawable.btn_history_normal);
            rightButton2.setBackgroundResource(0);
            rightButton2.setTextColor(Color.parseColor("#1590e9"));
            rightButton.setTextColor(Color.parseColor("#ffffff"));
            leftButton.setTextColor(Color.parseColor("#ffffff"));
        }

    }

    /**
     * Tapping speakText reapplies the current mode to the page-0 fragment, refreshes the buttons
     * and hides the text.
     */
    private View.OnClickListener createSpeakClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoHomeRoom) {
                    homeFragment.showPage(appContext.mode);
                } else {
                    settingsListFragment.showPage(appContext.mode);
                }
                updateTabButtonStyles();
                speakText.setVisibility(View.INVISIBLE);
            }
        };
    }

    // 切换桌面/房间/历史模式
    private View.OnClickListener createBottomTabListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmd = v.getTag().toString();
                if (cmd.equals("桌面")) {
                    if (appContext.mode != 1) {
                        appContext.mode = 1;
                    }

                } else if (cmd.equals("房间")) {
                    if (appContext.mode != 2) {
                        appContext.mode = 2;
                    }

                } else if (cmd.equals("历史")) {
                    if (appContext.mode != 3) {
                        appContext.mode = 3;
                    }

                } else if (cmd.equals("门禁")) {
                    openAccessControl();
                }
                updateTabButtonStyles();

                if (isNoHomeRoom) {
                    homeFragment.showPage(appContext.mode);
                } else {
                    settingsListFragment.showPage(appContext.mode);
                }
                speakText.setVisibility(View.INVISIBLE);
                // The add-menu icon shows on page 1, or on page 0 in mode 2; initPages' page
                // listener uses the same rule.
                if (showPage == 1
                        || (showPage == 0 && appContext.mode == 2)) {
                    roomMoreIcon.setVisibility(View.VISIBLE);
                } else {
                    roomMoreIcon.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Local mode (index 1) is refused with a toast. A user who is not logged in goes to
     * VerifyActivity; otherwise SPhoneHome opens.
     */
    private void openAccessControl() {
        if (SysApplication.index == 1) { //本地离线
            ToastUtil.showLong(MainActivity.this,
                    getString(R.string.acs_switch_cloudlogin));
            return;
        }
        if (!SysApplication.isLoggedIn) { // 未登录
            Intent intent = new Intent(MainActivity.this,
                    VerifyActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(MainActivity.this, SPhoneHome.class);
        startActivity(intent);
    }

    /**
     * Builds fresh fragments and a new adapter each time, so any state kept in the old fragments
     * is dropped. showPage is static and survives, so the previously shown page is selected again
     * at the end.
     */
    public void initPages() {
        roomListFragment = new SceneFragment();
        sceneFragment = new CameraFragment();
        settingsListFragment = new MainFragment();
        homeFragment = new MainPageFragment();

        mineFragment = new SecurityFragment();
        settingsFragment = new SettingFragment();
        pageList = new ArrayList<Fragment>();

        if (isNoHomeRoom) {
            pageList.add(homeFragment);
        } else {
            pageList.add(settingsListFragment);
        }
        pageList.add(roomListFragment);
        pageList.add(sceneFragment);
        pageList.add(mineFragment);
        pageList.add(settingsFragment);
        fragmentManager = getSupportFragmentManager();
        pagerController = new FragmentPagerAdapter(fragmentManager, viewPager,
                pageList);
        pagerController
                .setPageChangeListener(new FragmentPagerAdapter.PageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        System.out.println("PageChange: " + position);
                        // Keeps the bottom radio in step with the pager by offsetting from radio0.
                        bottomTabGroup.check(R.id.radio0 + position);
                        showPage = position;
                        if (showPage == 1 || (showPage == 0 && appContext.mode == 2)) {
                            roomMoreIcon.setVisibility(View.VISIBLE);
                        } else {
                            roomMoreIcon.setVisibility(View.GONE);
                        }
                        // Resets every top-bar item first; each case then re-enables only what its
                        // page needs.
                        floorChooseIcon.setVisibility(View.INVISIBLE);
                        speakIcon.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                        changeFloorIcon.setVisibility(View.GONE);
                        switch (position) {
                            case 0:
                                speakIcon.setVisibility(View.GONE);
                                changeFloorIcon.setVisibility(View.VISIBLE);
                                titleText.setVisibility(View.VISIBLE);
                                titleText
                                        .setText(R.string.main_my_home);
                                if (isNoHomeRoom) {
                                    buttonLayout.setVisibility(View.VISIBLE);
                                }
                                floorChooseIcon.setVisibility(View.GONE);
                                photosIcon.setVisibility(View.GONE);
                                topLayout.setVisibility(View.VISIBLE);
                                if (isNoHomeRoom) {
                                    homeFragment.showPage(appContext.mode);
                                } else {
                                    settingsListFragment.showPage(appContext.mode);
                                }
                                break;
                            case 1:
                                titleText
                                        .setText(R.string.main_scene);
                                speakIcon.setVisibility(View.VISIBLE);
                                speakText.setVisibility(View.INVISIBLE);
                                photosIcon.setVisibility(View.GONE);
                                topLayout.setVisibility(View.VISIBLE);

                                break;
                            case 2:
                                // showPage becomes 0 for the camera position. The roomMoreIcon
                                // check above has already run, and the stopSnapshots check below
                                // then sees 0.
                                showPage = 0;
                                titleText.setText(R.string.main_camera);

                                speakIcon.setVisibility(View.GONE);
                                photosIcon.setVisibility(View.GONE);
                                speakText.setVisibility(View.INVISIBLE);
                                topLayout.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                speakIcon.setVisibility(View.GONE);
                                photosIcon.setVisibility(View.GONE);
                                titleText
                                        .setText(R.string.anfang_set);
                                speakText.setVisibility(View.INVISIBLE);
                                topLayout.setVisibility(View.GONE);

                                break;
                            case 4:
                                speakIcon.setVisibility(View.GONE);
                                speakText.setVisibility(View.INVISIBLE);
                                photosIcon.setVisibility(View.GONE);
                                titleText
                                        .setText(R.string.main_other_set);
                                topLayout.setVisibility(View.GONE);
                                break;
                            default:
                                break;

                        }
                        // Camera snapshots are stopped whenever the selected page is not treated
                        // as page 2.
                        if (showPage != 2) {
                            if (sceneFragment != null) {
                                sceneFragment.stopSnapshots();
                            }

                        }
                    }
                });

        // Only the fragment that occupies page 0 gets the home and page callbacks.
        if (isNoHomeRoom) {
            homeFragment
                    .setMainListener(createHomeCallback());
            homeFragment
                    .setPageCallback(createRoomListCallback());
        } else {
            settingsListFragment
                    .setEventListener(createHomeCallback());

            settingsListFragment
                    .setPageListener(createSettingsCallback());

        }

        bottomTabGroup
                .setOnCheckedChangeListener(createTabCheckListener());
        speakIcon.setOnClickListener(createSpeechListener());
        roomMoreIcon.setOnClickListener(addClickListener);
        photosIcon.setOnClickListener(createPhotoListener());
        leftButton.setOnClickListener(createBottomTabListener());
        rightButton.setOnClickListener(createBottomTabListener());
        sipButton.setOnClickListener(createBottomTabListener());
        rightButton2.setOnClickListener(createBottomTabListener());
        changeFloorIcon.setOnClickListener(createHostListListener());
        roomListFragment.setOnSpeakListener(this);
        // Restores the page kept in the static showPage after a rebuild.
        viewPager.setCurrentItem(showPage);
        bottomTabGroup.check(R.id.radio0 + showPage);
        updateTabIcons(showPage);
        speakText.setOnClickListener(createSpeakClickListener());
    }

    /**
     * The camera tab shows no pager page. It re-checks radio0, which calls this listener again to
     * move the pager to page 0, then launches the other MainActivity class. Other tabs move the
     * pager to the radio's offset from radio0.
     */
    private RadioGroup.OnCheckedChangeListener createTabCheckListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int labelId) {
                Logger.logError("checkListener==", (labelId - R.id.radio0) + "");

                if (labelId == R.id.radio2) {
                    bottomTabGroup.check(R.id.radio0);
                    roomRadio.setChecked(true);
                    updateTabIcons(0);
                    showPage = 0;
                    Intent intent = new Intent(MainActivity.this, com.landalia.activity.MainActivity.class);
                    startActivity(intent);
                } else {
                    viewPager.setCurrentItem(labelId - R.id.radio0);
                    updateTabIcons(labelId - R.id.radio0);
                    showPage = labelId - R.id.radio0;
                }
                // sipShowButton is visible only on page 0 and only when a home room exists.
                if (showPage != 0) {
                    sipShowButton.setVisibility(View.GONE);
                } else {
                    if (!isNoHomeRoom && showPage == 0) {
                        sipShowButton.setVisibility(View.VISIBLE);

                    }
                }
            }
        };
    }


    /**
     * Resets every tab to its grey unselected icon at 20 dp, then gives the selected one its
     * highlighted icon and blue text. Both arrays have five entries, so the group must have at
     * most five children and selectedIndex must be 0 to 4.
     */
    private void updateTabIcons(int selectedIndex) {
        Drawable topDrawable = null;
        for (int i = 0; i < bottomTabGroup.getChildCount(); i++) {
            topDrawable = getResources().getDrawable(unselectedIcons[i]);
            topDrawable.setBounds(0, 0, DensityUtil.dpToPx(this, 20), DensityUtil.dpToPx(this, 20));
            RadioButton radioButton = (RadioButton) bottomTabGroup.getChildAt(i);
            radioButton.setCompoundDrawables(null, topDrawable, null, null);
            radioButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

        }
        topDrawable = getResources().getDrawable(selectedIcons[selectedIndex]);
        topDrawable.setBounds(0, 0, DensityUtil.dpToPx(this, 20), DensityUtil.dpToPx(this, 20));
        RadioButton selectedButton = (RadioButton) bottomTabGroup.getChildAt(selectedIndex);
        selectedButton.setCompoundDrawables(null, topDrawable, null, null);
        selectedButton.setTextColor(getResources().getColor(R.color.blue));

    }

    /**
     * Icon order matches the radio order radio0..radio4; selectedIcons below uses the same order.
     */
    private int[] unselectedIcons = {
            R.drawable.menubar_home_icon,
            R.drawable.menubar_scene_icon,
            R.drawable.menubar_camera_icon,
            R.drawable.icon_main_zw,
            R.drawable.icon_main_more
    };

    private int[] selectedIcons = {
            R.drawable.menubar_home_icon_pre,
            R.drawable.menubar_scene_icon_pre,
            R.drawable.menubar_camera_icon_pre,
            R.drawable.icon_main_zw_pre,
            R.drawable.icon_main_more_pre
    };




    /**
     * The anonymous class overrides nothing, so PageListener has no abstract methods;
     * createRoomListCallback and createHomeCallback below follow the same pattern.
     */
    private MainFragment.PageListener createSettingsCallback() {
        return new MainFragment.PageListener() {
        };
    }

    private MainPageFragment.PageCallback createRoomListCallback() {
        return new MainPageFragment.PageCallback() {
        };
    }

    private Callbacks.Marker createHomeCallback() {
        return new Callbacks.Marker() {
        };
    }

    // 语音识别功能回调函数
    private View.OnClickListener createSpeechListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                Intent speechIntent = new Intent(MainActivity.this,
                        SpeechRecognizeActivity.class);
                startActivity(speechIntent);
            }
        };
    }

    // 拍照
    private View.OnClickListener createPhotoListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        CameraPhotoActivity.class);
                startActivity(intent);
            }
        };
    }

    /**
     * Index 2 opens the cloud list and anything else the local one. startHostList instead tests
     * index 1, so the two differ for other index values: 0 opens the local list here but the cloud
     * list there.
     */
    private View.OnClickListener createHostListListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SysApplication.index == 2) {
                    Intent intent = new Intent(MainActivity.this,
                            CloudHostListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this,
                            LocalHostListActivity.class);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Re-reads isNoHomeRoom and swaps the page-0 entry in pageList to match. It starts the
     * floating window service only when the menu setting is on, and enables push handling; onPause
     * undoes the push, service and window-ref steps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isNoHomeRoom = AppPreferences.isNoHomeRoom(this);
        Logger.logError(tag, "onResume isNoHomeRoom:" + isNoHomeRoom
                + ",showpage:" + showPage);
        if (isNoHomeRoom) {

            pageList.set(0, homeFragment);
            roomRadio
                    .setText(getString(R.string.main_roomlist));
            sipShowButton.setVisibility(View.GONE);
        } else {
            pageList.set(0, settingsListFragment);
            roomRadio.setText(getString(R.string.main_my_home));
            sipShowButton.setVisibility(View.VISIBLE);
        }
        updateTabButtonStyles();
        PushManager.activity = this;
        if (AppPreferences.isMenuShowing(this)) {
            relativeTip.setVisibility(View.GONE);
            startService(new Intent(this, AlterWindowService.class));
        } else {
            relativeTip.setVisibility(View.VISIBLE);
            stopService(new Intent(this, AlterWindowService.class));
        }
        appContext.pushEnabled = true;
        AlterWindowService.setWindowRef(this);
        // The "switchHost" extra reruns the upgrade check in the background; onNewIntent's
        // setIntent makes a newly delivered intent visible here.
        if (getIntent().getBooleanExtra("switchHost", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    appContext.checkUpgradeInfo(mainHandler);
                }
            }).start();
        }
    }

    /**
     * Static helper: local host list when index is 1, otherwise the cloud list.
     */
    public static void startHostList(Context context) {
        Intent intent = new Intent();
        if (SysApplication.index == 1) {
            intent.setClass(context, LocalHostListActivity.class);
        } else {
            intent.setClass(context, CloudHostListActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * True while the repair prompt is open; every way of closing it resets the flag.
     */
    private boolean isRepair = false;

    /**
     * Checking the box saves false to the repair flag, so the saved value is the inverse of "no
     * longer show". Both buttons save it; cancelling saves nothing.
     */
    private void showElectricTipDialog() {
        final CheckBox checkView = new CheckBox(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.IS_REPAIR_FAILED_NODE);
        builder.setNegativeButton(R.string.NO,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.saveRepairFlag(MainActivity.this,
                                !checkView.isChecked());
                        isRepair = false;
                    }
                });
        builder.setPositiveButton(R.string.YES,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isRepair = false;
                        AppPreferences.saveRepairFlag(MainActivity.this,
                                !checkView.isChecked());
                        startActivity(new Intent(MainActivity.this,
                                ElectricInfo.class));
                    }
                });
        checkView.setText(R.string.NO_LONGER_TIPS);
        builder.setView(checkView);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isRepair = false;
            }
        });
        builder.show();
        isRepair = true;
    }

    /**
     * Broadcasts an exit action before unregistering both receivers. They are always non-null
     * after onCreate, so the checks only guard a failed start.
     */
    @Override
    protected void onDestroy() {
        Logger.logInfo(tag, "onDestroy");
        AppExitUtils.removeActivity(this);
        Intent intent = new Intent();
        intent.setAction("com.zben.ieye.ACTION_EXIT");
        appContext.sendBroadcast(intent);
        if (netStateReceiver != null) {
            unregisterReceiver(netStateReceiver);
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        appContext.removeActivity(this);
        if (VersionChecker.isVersionSupported() && refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.logVerbose("MainActivity", "onPause");
        appContext.pushEnabled = false;
        stopService(new Intent(this, AlterWindowService.class));
        AlterWindowService.setWindowRef(null);
        super.onPause();
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity and its state stay
     * alive.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Lets fragments turn pager swiping on or off.
     */
    public void setPagerScrollable(boolean isScroll) {
        viewPager.setScrollable(isScroll);
    }

    /**
     * Rebuilds the popup on each tap from showPage. Page 0 offers add room and page 1 add scene.
     * Each also offers apply authority when cameraVersion is at least 400; other pages show an
     * empty popup.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupMenu.clearItems();
            switch (showPage) {
                case 0:
                    popupMenu.addItem(new DialogItem(instance,
                            R.string.add_room, R.drawable.popadd_icon_room,
                            popupItemListener));
                    if (SysApplication.cameraVersion >= 400) {
                        popupMenu.addItem(new DialogItem(
                                instance,
                                R.string.apply_authority,
                                R.drawable.popadd_icon_applyauthority,
                                popupItemListener));
                    }
                    break;
                case 1:
                    popupMenu.addItem(new DialogItem(instance,
                            R.string.add_scene, R.drawable.popadd_icon_scene,
                            popupItemListener));
                    if (SysApplication.cameraVersion >= 400) {
                        popupMenu.addItem(new DialogItem(
                                instance,
                                R.string.apply_authority,
                                R.drawable.popadd_icon_applyauthority,
                                popupItemListener));
                    }
                    break;
                default:
                    break;
            }
            popupMenu.show(v);
        }
    };
    /**
     * Position 0 opens AddSceneActivity on page 1 or AddRoomActivity on page 0. Position 1 opens
     * ApplyObjectAuthority with moduleType 2 for page 1 or 0 for page 0.
     */
    private TitlePopupWindow.TitleItemClickListener popupItemListener = new TitlePopupWindow.TitleItemClickListener() {

        @Override
        public void onItemClick(DialogItem item, int position) {
            switch (position) {
                case 0:
                    Intent intent = new Intent();
                    if (showPage == 1) {
                        intent.setClass(MainActivity.this,
                                AddSceneActivity.class);
                    } else if (showPage == 0) {
                        intent.setClass(MainActivity.this, AddRoomActivity.class);
                    }
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(MainActivity.this,
                            ApplyObjectAuthority.class);
                    if (showPage == 1) {
                        intent.putExtra("moduleType", 2);
                    } else if (showPage == 0) {
                        intent.putExtra("moduleType", 0);
                    }
                    startActivity(intent);
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo("MainActivityResult", "requestCode:" + requestCode);
        // Only request code 1001 is acted on; other results are just logged.
        switch (requestCode) {
            case 1001:
                if (data == null) return;
                // Refreshes the 315 panel shown in the security tab; a tab not yet added or showing
                // the ZW panel has no 315 list to refresh.
                if (data.getBooleanExtra("flag_add", false) && mineFragment.isAdded()) {
                    Fragment fragment = mineFragment.getChildFragmentManager().findFragmentByTag("security315Frg");
                    if (fragment != null) {
                        ((com.dallatro.smarthomecellphone.security.SecurityFragment) fragment).requestDeviceList();
                    }
                }
                break;
        }
    }

    /**
     * The config-change action rebinds views, rebuilds pages and starts MainActivity again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppPreferences.getFloat("fontsize", 1f).floatValue();


        if ("com.dallatro.app.configchange".equals(intent.getAction())) {
            LanguageSwitcher.switchLanguage(this);
            bindViews();
            initPages();
            startActivity(new Intent(this, MainActivity.class));
        }
        // setIntent makes later getIntent calls, such as the switchHost check in onResume, which
        // runs after this, read the new intent.
        setIntent(intent);
    }

}
