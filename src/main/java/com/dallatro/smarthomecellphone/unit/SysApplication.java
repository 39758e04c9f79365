/*
 * Serves as the process-wide Application and holds session data in many public static fields that
 * other code reads and writes directly. onCreate sets the static instance references and
 * initialises the database, crash handler, preferences, image loader, HTTP client, cache and
 * speech SDK. Most MyApp.ServerCallback methods take a Message from the caller's Handler, set its
 * what code, put it under the "msg" key of the one shared requestParams map and pass that map with
 * a named request to RequestManager. httpRequester and requestParams are created in onCreate, so
 * none of these request methods may run before it.
 */
package com.dallatro.smarthomecellphone.unit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.CameraAssEleActivity;
import com.dallatro.smarthomecellphone.activity.CameraEleFragment;
import com.dallatro.smarthomecellphone.alterwindow.AlterWindowService;
import com.dallatro.smarthomecellphone.dialog.EditCameraDialog;
import com.dallatro.smarthomecellphone.dialog.EditP2pCameraDialog;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheManager;
import com.dallatro.smarthomecellphone.cache.CacheUtil;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.iflytek.cloud.SpeechUtility;
import com.landalia.global.MyApp;
import com.sdk.login.RequestManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class SysApplication extends Application implements MyApp.ServerCallback {

    public static int status;
    public static int index;
    public static String accountId;
    public static String nickname = null;
    public static String userAccount = null;
    public static String deviceToken;
    public static String pushToken;
    /**
     * Null until onCreate runs; getInstance, isAppVisible and the toast in messageHandler all read
     * it.
     */
    private static SysApplication instance;
    public static boolean notificationDisabled = false;
    /**
     * Changed only through addActivity and removeActivity; exitApp finishes every non-null entry.
     */
    private List<Activity> activities = new LinkedList<>();
    public static SysApplication application;
    public static boolean isDebug = false;
    private boolean paused = false;
    /**
     * One map reused by every request method; each call replaces its "msg" entry, so it only ever
     * holds the most recent caller's message.
     */
    private HashMap<String, Object> requestParams;
    public RequestManager httpRequester;
    public static boolean isLoggedIn;

    public static FloorInfo accountInfo;


    public static boolean appStarted;

    public static int retryCount = 0;

    /**
     * Built during class initialisation with the no-argument Handler constructor, so it runs on
     * the looper of the thread that first loads this class. It calls toString on msg.obj, so every
     * message sent here needs a non-null obj, and it toasts through instance, which must already
     * be set.
     */
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = msg.obj.toString();
            ToastUtil.showLong(instance,text);
        }
    };

    private WindowManager windowManager = null;

    public int mode = 1;

    public static String language;
    public static String appVersion;

    public boolean show315Security = false;

    public static String serverAddress;

    /**
     * Chooses camera behaviour by threshold: above 311 selects the V2 camera endpoints, and 400 or
     * more also allows the cached camera list.
     */
    public static int cameraVersion;

    /**
     * Static, so setAccountCredentials sets them for the whole process; both start empty, and
     * getAccountCredentials returns those empty values until they are set.
     */
    public static String userName = "";
    public static String password = "";

    public int count = 0;

    /**
     * Read by isVersionAbove236 as a version string.
     */
    private String currentUrl = "";

    public String getCurrentUrl() {
        return currentUrl;
    }
    public static SysApplication getInstance(){
        return instance;
    }
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }


    private int windowTop;

    public void setWindowTop(int windowTop) {
        this.windowTop = windowTop;
    }

    private boolean foreground;

    /** True while MainActivity is in front. */
    public boolean pushEnabled;

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Replaces the default uncaught-exception handler for every thread in the process, not only
     * the main thread.
     */
    public void initCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean logout = false;

    /**
     * Stops the overlay service, sends an exit request carrying whatever message requestParams
     * holds at that moment, then finishes each tracked activity; the finally block calls
     * restartPackage and onLowMemory even when finishing an activity throws.
     */
    public void exitApp() {
        Logger.logInfo("", "exit");
        stopService(new Intent(this, AlterWindowService.class));
        httpRequester.sendRequest("exit", requestParams, null);
        try {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.restartPackage(getPackageName());
            onLowMemory();
        }
    }

    /**
     * exitApp also calls this directly, so it runs outside the system's low-memory callback too;
     * it only logs and requests a garbage collection.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.logVerbose("", "");
        System.gc();
    }

    /**
     * Asks the system instead of reading the foreground flag: true only when a running process
     * named after this package has IMPORTANCE_FOREGROUND; a null process list counts as not in
     * front.
     */
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs before any activity. instance, application, httpRequester and requestParams are all
     * assigned here, so the request methods and messageHandler depend on this having run. The
     * database framework is set up first, and the speech SDK takes its app id from string
     * resources.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);    // 初始化数据库框架

        Logger.logError("App", "AppStart");
        registerActivityLifecycleCallbacks(new EmptyLifecycleCallbacks());
        instance = this;
        application = this;
        appStarted = true;
        accountInfo = new FloorInfo();
        //网络请求
        httpRequester = RequestManager.getInstance(this);
        requestParams = new HashMap<>();
        //捕获应用崩溃
        initCrashHandler();
        AppPreferences.setContext(this);

        initImageLoader(this);

        initHttpClient();
        CacheUtil.init(this);
        // 语音助手
        SpeechUtility.createUtility(SysApplication.this, "appid=" + getString(R.string.appid));

        // 重置为空的VM策略
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }


    /**
     * Cookies go to a persistent store and are kept across launches; connect and read each time
     * out after 10 seconds, and every call passes through a logging interceptor.
     */
    private void initHttpClient() {
        com.zhy.http.okhttp.cookie.CookieJarImpl cookieJar = new com.zhy.http.okhttp.cookie.CookieJarImpl(new com.zhy.http.okhttp.cookie.store.PersistentCookieStore(getApplicationContext()));
        com.zhy.http.okhttp.OkHttpUtils.initClient(new okhttp3.OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new com.zhy.http.okhttp.log.LoggerInterceptor("sola"))
                .build());
    }


    /**
     * Decoded images go to a 2 MB frequency-limited memory cache (2 * 1024 * 1024 = 2,097,152
     * bytes) at no more than 300x300 each. Downloaded files go to the app's own imageloader/Cache
     * directory, named by a hash of the image URI. LIFO order serves the newest display request
     * first, with three loader threads, and downloads time out after 5 s to connect and 30 s to
     * read.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom.
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context,"imageloader/Cache");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(300, 300)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

    }


    @Override
    public boolean isCameraV2Supported() {
        // Strictly above 311: version 312 counts as V2 and 311 does not.
        return cameraVersion > 311;
    }

    @Override
    public int getCameraVersion() {
        return cameraVersion;
    }

    @Override
    public void saveCameraList(JSONArray array) {
        // The key is accountId plus a fixed suffix, so each account keeps its own cached list;
        // with accountId unset, the key starts with "null".
        CacheManager.getInstance(this).put(accountId + "CamerList", array.toString());
    }

    @Override
    public void requestCameraList(Handler handler) {
        try {
            Message msg = handler.obtainMessage();
            msg.what = 1001;

            requestParams.put("msg", msg);
            // At version 400 or more with a cache, a stored list is sent straight to the handler
            // as {status: 1, data: [...]} under what 1001, and no request goes out. Otherwise
            // versions 312 to 399, or 400 and up without a cached list, use getCameraListV2, and
            // 311 or lower uses getCameraList. An exception, such as cached text that is not valid
            // JSON, is only printed.
            if (cameraVersion >= 400 && AppPreferences.isAppCached(this)) {
                String json = CacheUtil.getCameraList();
                Logger.logInfo("cameraCache--",""+ json);
                if (json != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 1);
                    jsonObject.put("data", new JSONArray(json));
                    msg.obj = jsonObject;
                    msg.sendToTarget();
                    return;
                }
            }
            if (cameraVersion > 311) {
                httpRequester.sendRequest("getCameraListV2", requestParams, null);
            } else {
                httpRequester.sendRequest("getCameraList", requestParams, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the language setting; getAppDeviceId passes on this same value.
     */
    public String getDeviceInfo() {
        return LanguageSwitcher.getLanguageSetting(this);
    }

    @Override
    public String getAccountName() {

        // Returns the IP value of the last saved login, or an empty string when no login is saved.
        FloorInfo info = AppPreferences.getLastLoginInfo(this);
        if (info != null) {
            return info.getIp();
        } else {
            return "";
        }
    }

    @Override
    public boolean isAppVisible() {
        // Reads the flag kept by setForeground, not the process check in isAppInForeground.
        return SysApplication.getInstance().isForeground();
    }

    @Override
    public boolean isVersionAbove236() {
        // Only a strictly positive result from compareVersions counts.
        return VersionUtil.compareVersions(application.getCurrentUrl(), "2.3.6") > 0;
    }

    @Override
    public void applyCameraControl(Handler handler, int id) {
        Message msg = handler.obtainMessage();
        msg.what = 1002;
        requestParams.put("msg", msg);
        httpRequester.sendRequest("cameraCtlApply?cid=" + id, requestParams, null);
    }

    @Override
    public Intent createCameraIntent(Context context, String host, int port, String username) {
        // The saved login's account goes in as strName, username as devId and port as cameraId; a
        // saved login must exist, because its result is dereferenced.
        Intent intent = new Intent(context, CameraAssEleActivity.class);
        intent.putExtra("strName", AppPreferences.getLastLoginInfo(application).getAccount());
        intent.putExtra("devId", username);
        intent.putExtra("cameraId", port);
        return intent;
    }

    @Override
    public Fragment createCameraFragment(String host, int port, String username) {
        CameraEleFragment fragment = new CameraEleFragment();
        // Passes the saved login's account, the port and the username, and likewise needs a saved
        // login to exist.
        fragment.setCameraInfo(AppPreferences.getLastLoginInfo(application).getAccount(), port, username);
        return fragment;
    }

    @Override
    public Dialog createCameraListDialog(JSONArray array, int index, Activity activity, MyApp.DialogCallback callback) {
        EditCameraDialog dialog = new EditCameraDialog(activity, index, array);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public void deleteCamera(String id, String username, Handler handler) {
        Message msg = handler.obtainMessage();
        msg.what = 1001;
        requestParams.put("msg", msg);
        // Uses what 1001, the same code as requestCameraList, so what alone does not tell a
        // message for this call from one for the camera list.
        httpRequester.sendRequest("delCamera?id=" + id + "&devId=" + username + "\r\n", requestParams, null);
    }

    /**
     * 删除摄像头V2
     */
    @Override
    public void deleteCameraV2(String id, String pid, String username, Handler handler) {
        Message msg = handler.obtainMessage();
        msg.what = 1001;
        requestParams.put("msg", msg);
        // The id argument is sent as the account parameter.
        httpRequester.sendRequest("delCameraV2?account=" + id + "&pid=" + pid + "&devId=" + username + "\r\n", requestParams, null);
    }

    /**
     * 添加摄像头V2
     */
    @Override
    public void addCameraV2(Handler handler, String username, int account, int psw, String pid) {
        Message msg = handler.obtainMessage();
        msg.what = 1000;
        // account and psw are formatted as decimal integers, e.g. name cam, account 12, psw 34 and
        // pid p give addCameraV2?name=cam&account=12&psw=34&pid=p.
        String url = String.format("addCameraV2?name=%s&account=%d&psw=%d&pid=%s", username, account, psw, pid);
        requestParams.put("msg", msg);
        httpRequester.sendRequest(url, requestParams, null);
    }

    /**
     * 添加到桌面
     *
     * @param id         摄像机id
     * @param devId      设备id
     */
    @Override
    public void addToDesktop(Handler handler, int id, String devId) {
        Message msg = handler.obtainMessage();
        msg.what = 1012;
        // e.g. id 7 and devId d1 give desktopAdd?id=7&type=3&devId=d1; type is always 3 here.
        String url = String.format("desktopAdd?id=%d&type=%d&devId=%s", id, 3, devId);
        requestParams.put("msg", msg);
        httpRequester.sendRequest(url, requestParams, null);
    }

    @Override
    public Dialog createAddCameraDialog(Activity context, int init, String username, String password, String pid, String applyOtherId, MyApp.DialogCallback callback) {
        // init becomes the dialog's account and applyOtherId its device id; the dialog is returned
        // without being shown.
        EditP2pCameraDialog dialog = new EditP2pCameraDialog(context);
        dialog.setName(username);
        dialog.setPassword(password);
        dialog.setAccount(init);
        dialog.setPid(pid);
        dialog.setCallback(callback);
        dialog.setDevId(applyOtherId);
        return dialog;
    }

    @Override
    public void scheduleRequest(Handler handler, Runnable run) {
        // The runnable is posted for 10 seconds later, apart from the request, so it runs then
        // whether or not a reply has come, unless it is removed from the handler first.
        Message msg = handler.obtainMessage();
        handler.postDelayed(run, 10000);
        msg.what = 1005;
        requestParams.put("msg", msg);
        httpRequester.sendRequest("", requestParams, null);
    }

    @Override
    public void addP2PAccount(Handler handler, String name, String psw) {
        Message msg = handler.obtainMessage();
        msg.what = 999;
        requestParams.put("msg", msg);
        httpRequester.sendRequest(String.format("addP2PAccount?account=%s&psw=%s", name, psw), requestParams, null);
    }

    @Override
    public String[] getAccountCredentials() {
        // Builds a new two-element array on each call, name first.
        return new String[]{userName, password};
    }

    @Override
    public void setAccountCredentials(String username, String password) {
        this.userName = username;
        this.password = password;
    }

    public boolean connected = false;

    @Override
    public void setNotificationEnabled(boolean flag) {
        // Stored inverted: passing true clears notificationDisabled.
        notificationDisabled = !flag;
    }

    /**
     * Handles only registration: the result is logged and its text sent to messageHandler, which
     * shows it as a toast.
     */
    private com.coloros.mcssdk.callback.PushCallback oppoPushCallback = new com.coloros.mcssdk.callback.PushAdapter() {
        @Override
        public void onRegister(int i, String s) {
            Logger.logInfo("OPPO..onRegister,regId:", s + ",responseCode:" + i);
            Message msg = new Message();
            msg.obj = "OPPO..onRegister,regId:" + s + ",responseCode:" + i;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Ignores every message; setLanguage takes its message from here, so nothing reacts to that
     * call's message.
     */
    public Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    public void requestLastUpdateNo(Handler handler) {
        Message msg = handler.obtainMessage();
        msg.what = 1120;
        requestParams.put("msg", msg);
        httpRequester.sendRequest("getLastUpdateNo", requestParams, null);
    }

    // 检查升级
    public void checkUpgradeInfo(Handler handler) {
        Message msg = handler.obtainMessage();
        msg.what = 1123;
        requestParams.put("msg", msg);
        httpRequester.sendRequest("checkUpgradeInfo", requestParams, null);
    }

    public void setLanguage(String lang) {
        Message msg = emptyHandler.obtainMessage();
        requestParams.put("msg", msg);
        httpRequester.sendRequest("setLang?lang=" + lang, requestParams, null);
    }

    @Override
    public String getAppDeviceId() {
        return getDeviceInfo();
    }

    /**
     * Every callback is empty, so registering it in onCreate tracks nothing; the activity list
     * changes only through addActivity and removeActivity.
     */
    private class EmptyLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    }
}
