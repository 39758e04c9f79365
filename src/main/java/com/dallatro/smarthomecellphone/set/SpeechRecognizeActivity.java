/*
 * Runs a voice-control screen. It records speech with the iFlytek recognizer, joins the partial
 * results into one command, passes it to VoiceManager to find matching appliances, and shows and
 * speaks the reply through the synthesizer. Listening starts only after VoiceManager.prepare
 * reports ready. That happens at once when SysApplication.retryCount is 1, or else after a
 * "cancel.loading.dialog" broadcast reports a successful login. Several fragments share one
 * container and are swapped by hide/show, with currentFragment naming the visible one. A search
 * that returns one match with serial "1" is controlled directly, and any other non-empty result
 * goes to a chooser whose pick indexes the stored deviceList.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.ShortcutInstaller;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.VoiceResultParser;
import com.dallatro.smarthomecellphone.dialog.ActionPopupWindow;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.Note;
import com.dallatro.smarthomecellphone.unit.SpeechView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VoiceManager;
import com.f.a.callback.ResultCallback;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VoiceChooseFragment.VoiceChooseListener so the chooser fragment can report a picked
 * position or a dismissal back to this activity.
 */
public class SpeechRecognizeActivity extends FragmentActivity implements VoiceChooseFragment.VoiceChooseListener {
    // 语音合成对象
    private SpeechSynthesizer synthesizer;
    // 语音识别对象
    private SpeechRecognizer recognizer;
    /**
     * True while the recognizer is taking audio. The mic click and onBeginOfSpeech set it; a
     * second click, onEndOfSpeech and onError clear it. The mic click reads it to decide between
     * stopping and starting.
     */
    private boolean isListening = false;
    private FragmentManager fragmentManager;

    /**
     * The fragment currently shown in the container. switchFragment hides it before showing the
     * next one, so it must always name what is visible.
     */
    private Fragment currentFragment;
    private VoiceMonitorFragment homeFragment;
    private VoiceFeedbackFragment chatFragment;
    private VoiceChooseFragment resultFragment;
    private VoiceFaqFragment helpFragment;

    private ImageButton helpButton,deleteButton;
    private VoiceManager voiceManager;
    private SpeechView speechView;

    private VersionReceiver versionReceiver;
    private Toast toast;
    private Context context;
    // 发音人与引擎类型
    private String voiceName = "xiaoyan";
    private String engineType = "cloud";
    private ArrayList<Note> menuItems;
    /**
     * Return code of the last startListening call. 0 means the start was accepted; any other value
     * is shown in a toast.
     */
    int lastErrorCode = 0;
    /**
     * The activity's copy of the last multi-match search, kept so onVoiceSelected can turn a
     * chooser position back into an Electric.
     */
    private List<Electric>  deviceList; //查询到的多个同名电器列表
    /**
     * Partial recognition texts keyed by the "sn" field of each result. The linked map keeps
     * arrival order, so joining the values follows the spoken order, and a repeated sn overwrites
     * its earlier text instead of adding it twice.
     */
    private HashMap<String,String> resultMap = new LinkedHashMap<>();

    /**
     * Every fragment that switchFragment adds goes into this one container view.
     */
    private int containerId = R.id.contentLayout;
    private RelativeLayout progressLayout; //进度条布局
    
    /**
     * Builds the UI, shows the monitor fragment, creates both engines and opens preferences before
     * prepare is called, since startRecognition reads all of them. Recognition is not started here
     * directly. If retryCount is 1, prepare runs at once with the stored cameraVersion; otherwise
     * the progress layout stays up until VersionReceiver gets the login broadcast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_speech);
        // The window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
        registerVersionReceiver();
        fragmentManager = getSupportFragmentManager();
        homeFragment = new VoiceMonitorFragment();
        chatFragment = new VoiceFeedbackFragment();
        switchFragment(homeFragment);
        
        // 初始化识别对象
        recognizer = SpeechRecognizer.createRecognizer(SpeechRecognizeActivity.this, initListener);
        // 初始化合成对象
        synthesizer = SpeechSynthesizer.createSynthesizer(this, initListener);
        // One Toast instance is kept for showToast, so a new message replaces the old text instead
        // of queueing another toast.
        toast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
        preferences = getSharedPreferences("setting",MODE_PRIVATE);
        voiceManager = new VoiceManager(this);
        //声明回调
        voiceManager.setSearchCallback(voiceCallback);
        deviceList = new ArrayList<>();
        context = this;
        // Menu entries are added in this order. menuClickListener handles tag 0 as the shortcut
        // action and tag 1 as the permission action.
        menuItems = new ArrayList<Note>();
        menuItems.add(new Note().setTitle(getString(R.string.vc_add_shortcut)).setContent(getString(R.string.vc_add_shortcut_needpermission)));
        menuItems.add(new Note().setTitle(getString(R.string.set_permission)));
        
        //打开动画
        progressLayout.setVisibility(View.VISIBLE);
        // A retryCount of 1 means prepare can start now with the version already stored; any other
        // value leaves startup to VersionReceiver.
        if(SysApplication.retryCount == 1){
            voiceManager.prepare(SysApplication.cameraVersion, new VoiceManager.ReadyCallback() {
                @Override
                public void onReady() {
                    progressLayout.setVisibility(View.GONE);
                    startRecognition();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the loading view visible on each resume while startup is still waiting on the
        // broadcast path.
        if(SysApplication.retryCount != 1){
            progressLayout.setVisibility(View.VISIBLE);
        }
        // cameraVersion holds the digits-only number from parseVersion. Below 510, a long warning
        // toast appears each time the screen resumes, but the screen stays open.
        if(SysApplication.cameraVersion < 510){
            ToastUtil.showText(this,"\u4e3b\u673a\u7248\u672c\u4f4e\u4e8e5.1.0\uff0c\u4e0d\u652f\u6301\u8bed\u97f3\u63a7\u5236\u7535\u5668",Toast.LENGTH_LONG);
        }
    }

    /**
     *  初始化控件
     */
    private void initViews(){
        // Binds the views and their click handlers. The progress layout starts visible unless
        // retryCount is 1, matching the two startup paths in onCreate.
        speechView = findViewById(R.id.speak);
        deleteButton = findViewById(R.id.img_delete);
        helpButton = findViewById(R.id.voice_help);
        progressLayout = findViewById(R.id.progressBar2);
        if(SysApplication.retryCount != 1){
            progressLayout.setVisibility(View.VISIBLE);
        }else {
            progressLayout.setVisibility(View.GONE);
        }
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The help fragment is created once, on first click, and reused later, because
                 // switchFragment shows an already-added fragment instead of adding it again.
                 if(helpFragment == null){
                     helpFragment = new VoiceFaqFragment();
                 }
                 switchFragment(helpFragment);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 finish();
            }
        });
        // The mic button always brings the feedback fragment forward and clears its old text, then
        // toggles. If listening, it stops the recognizer and the animation. Otherwise it sets the
        // flag before startListening, so a quick second tap takes the stop branch.
        speechView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfo("\u662f\u5426\u6b63\u5728\u76d1\u542c:","/isListener:" + isListening);
                if(chatFragment == null){
                    chatFragment = new VoiceFeedbackFragment();
                }
                switchFragment(chatFragment);
                chatFragment.clearFeedback();
                //开始监听
                if (isListening) {
                    //如果在监听识别，停止识别监听
                    recognizer.stopListening();
                    isListening = false;
                    speechView.stopSpeech();
                } else {
                    //使用SpeechRecognizer对象，可根据回调消息自定义界面；
                    isListening = true;
                    lastErrorCode = recognizer.startListening(recognizerListener);
                    if(lastErrorCode != 0){
                        showToast("\u542c\u5199\u5931\u8d25,\u9519\u8bef\u7801\uff1a"+ lastErrorCode);
                    }
                }
            }
        });
        // The settings icon opens a popup listing menuItems, anchored at the top of the clicked
        // view, with item clicks routed to menuClickListener.
        findViewById(R.id.img_set).setOnClickListener(view -> {
            ActionPopupWindow popupWindow = new ActionPopupWindow(this,menuItems,menuClickListener);
            popupWindow.showAtLocation(view, Gravity.TOP , 0, 0);
        });
    }

    /**
     * Listens for the "cancel.loading.dialog" action, which carries the login result and version.
     * From API 33 (TIRAMISU) the overload with an export flag is used, and RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps out; older versions use the plain overload.
     */
    private void registerVersionReceiver(){
        versionReceiver = new VersionReceiver();
        IntentFilter filter = new IntentFilter("cancel.loading.dialog");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(versionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(versionReceiver, filter);
        }
    }

    //版本广播
    class VersionReceiver extends BroadcastReceiver {
        /**
         * Stores the parsed version globally, then branches on loginResult. A value of 1 prepares
         * VoiceManager and starts recognition once ready. Any other value, including a missing
         * extra (which defaults to 0), shows a failure toast and closes the screen.
         */
        @Override
        public void onReceive(final Context receiverContext, Intent intent) {
            //收到版本消息
            if ("cancel.loading.dialog".equals(intent.getAction())) {
                int loginResult = intent.getIntExtra("loginResult",0);
                String version = intent.getStringExtra("version");
                // Stored before the login check, so SysApplication.cameraVersion holds the
                // reported version even when login failed.
                SysApplication.cameraVersion = parseVersion(version);
                if(loginResult == 1){
                    voiceManager.prepare(parseVersion(version), new VoiceManager.ReadyCallback() {
                        @Override
                        public void onReady() {
                            progressLayout.setVisibility(View.GONE);
                            startRecognition();
                        }
                    });
                }else {
                    ToastUtil.showLong(SpeechRecognizeActivity.this,getString(R.string.vc_connectfail));
                    finish();
                }
            }
        }
    }

    /**
     * The shortcut launches this activity directly through an ACTION_MAIN intent aimed at this
     * class.
     */
    private Intent createMainIntent(){
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mainIntent.setClass(this,SpeechRecognizeActivity.class);
        return mainIntent;
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is read as an Integer. 0 installs a home-screen shortcut with the voice
            // icon, 1 opens a permission screen, and any other value does nothing.
            switch ((Integer) view.getTag()){
                case 0:
                    //创建桌面快捷方式
                    ShortcutInstaller.createShortcut(SpeechRecognizeActivity.this,
                            createMainIntent(),"\u7d22\u62c9\u8bed\u97f3",false,
                            BitmapFactory.decodeResource(getResources(), R.drawable.voice));
                    break;
                case 1:
                    //打开手机权限设置
                    openPermissionSettings();
                    break;
            }
        }
    };

    private void openPermissionSettings(){
        // The lowercased brand selects a vendor permission screen for three specific brands. If
        // starting that component throws, for example because it is absent on the device, the
        // standard app-details settings page for this package opens instead. Every other brand
        // goes straight to that page.
        String brand = Build.BRAND.toLowerCase();
        Intent intent = new Intent();
        intent.putExtra("packageName", "com.dallatro.smarthomecellphone");
        if ("oppo".equals(brand)) {
            //针对oppo手机授权应用列表问题
            try {
                ComponentName comp = new ComponentName("com.oppo.launcher",
                        "com.oppo.launcher.shortcut.ShortcutSettingsActivity");
                intent.setComponent(comp);
                startActivity(intent);
            } catch (Exception e) {
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(settingsIntent);
            }
        }else if("xiaomi".equals(brand)){
            //针对小米手机授权应用列表问题
            try {
                ComponentName comp = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.setComponent(comp);
                intent.putExtra("extra_pkgname", "com.dallatro.smarthomecellphone");
                startActivity(intent);
            } catch (Exception e) {
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(settingsIntent);
            }
        }else if("huawei".equals(brand)){
            //针对华为手机授权应用列表问题
            try {
                ComponentName comp = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity");
                intent.setComponent(comp);
                startActivity(intent);
            } catch (Exception e) {
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(settingsIntent);
            }
        }else{
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(settingsIntent);
        }
    }

    /**
     * 更换Fragment
     */
    private void switchFragment(final Fragment fragment) {
        // Shows one fragment in the container with a single fade transaction. The first call just
        // adds it. Later calls hide the current fragment and then add the new one, tagged with its
        // class name, or show it if it is already added. So each instance is added once and keeps
        // its state. A null argument commits nothing, and passing the current fragment hides and
        // re-shows it in one transaction.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (fragment != null) {
            if (currentFragment == null) {
                transaction.add(containerId, fragment,
                        fragment.getClass().getName()).commit();
                currentFragment = fragment;
            } else {
                if (!fragment.isAdded()) {
                    transaction.hide(currentFragment).add(containerId, fragment,fragment.getClass().getName()).commit();
                } else {
                    transaction.hide(currentFragment).show(fragment).commit();
                }
                currentFragment = fragment;
            }
        }
    }

    /**
     * 开始识别
     */
    private void startRecognition() {
        // A null recognizer means the engine could not be created, so an error toast is shown and
        // the screen closes. Otherwise both engines are configured from preferences before
        // listening begins, so each session picks up the current settings.
        if (null == recognizer) {
            showToast("\u521b\u5efa\u5bf9\u8c61\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4 libmsc.so \u653e\u7f6e\u6b63\u786e\uff0c\u4e14\u6709\u8c03\u7528 createUtility \u8fdb\u884c\u521d\u59cb\u5316");
            finish();
        } else {
            // 设置参数
            configureRecognizer();
            configureSynthesizer();
            //使用SpeechRecognizer对象，可根据回调消息自定义界面；
            lastErrorCode = recognizer.startListening(recognizerListener);
            if(lastErrorCode != 0){
                showToast("\u542c\u5199\u5931\u8d25,\u9519\u8bef\u7801\uff1a"+ lastErrorCode);
            }
        }
    }

    /**
     * 语音识别监听器
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        // These callbacks keep isListening and the wave animation in step with the recognizer;
        // results are handed to handleRecognizeResult.
        @Override
        public void onBeginOfSpeech() {
            Logger.logInfo("RecognizerListener", "onBeginOfSpeech");
            isListening = true;
            speechView.startSpeech();
        }

        @Override
        public void onError(SpeechError error) {
            // On error, the flag and animation are reset, and the error description is both shown
            // as the command text and spoken aloud.
            Logger.logInfo("RecognizerListener", "onError:" + error.getErrorDescription());
            isListening = false;
            speechView.stopSpeech();
            chatFragment.setVoiceCommand(error.getErrorDescription());
            String errstr = error.getErrorDescription();
            synthesizer.startSpeaking(errstr, null);
        }

        @Override
        public void onEndOfSpeech() {
            Logger.logInfo("RecognizerListener", "onEndOfSpeech");
            // End of speech switches to the feedback fragment, where the command and control
            // result are shown; the recognized text arrives separately through onResult.
            isListening = false;
            speechView.stopSpeech();
            switchFragment(chatFragment);
        }

        @Override
        public void onEvent(int eventType, int param1, int param2, Bundle extras) {
            Logger.logInfo("RecognizerListener", "onEvent");
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            Logger.logInfo("RecognizerListener", "onResult");
            // A result may come in several parts; isLast marks the final one.
            handleRecognizeResult(result,isLast);
        }
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
        }
    };

    /**
     * 处理语音识别结果
     */
    private void handleRecognizeResult(RecognizerResult results, boolean isLast){
        // Parses the text of one result chunk, files it under that chunk's "sn", then rebuilds the
        // whole sentence from all stored chunks in order. Only when isLast is true is the joined
        // text shown, passed to voiceManager.searchElectric, and the map cleared for the next
        // utterance. For example, sn 1 "turn on" then sn 2 " the light" with isLast gives "turn on
        // the light".
        String text = VoiceResultParser.parseVoiceJson(results.getResultString());
        //sn号判断多次结果
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If the JSON cannot be parsed, sn stays null and the chunk is stored under the null
            // key, which the linked map permits.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        resultMap.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        //生成电器语音指令
        if(isLast){
            chatFragment.setVoiceCommand(resultBuffer.toString());
            // The search result comes back through voiceCallback, registered in onCreate.
            voiceManager.searchElectric(resultBuffer.toString());
            resultMap.clear();
        }
    }

    /**
     * Opened in onCreate from the "setting" file. Both configure methods read it, so neither may
     * run before onCreate assigns it.
     */
    private SharedPreferences preferences;
    /**
     * Refreshed from the translate preference on every configureRecognizer call.
     */
    private boolean translateEnabled = false;


    /**
     * 识别参数设置
     */
    private void configureRecognizer(){
        // Clearing "params" first drops earlier settings, so only the values set below apply.
        recognizer.setParameter("params", null);
        // 设置听写引擎
        recognizer.setParameter("engine_type", engineType);
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");
        //设置是否开启翻译功能
        translateEnabled  = preferences.getBoolean(this.getString(R.string.pref_key_translate), false);
        // With translation on, three extra parameters enable it, and the source and target
        // languages are set below to match the chosen dictation language.
        if (translateEnabled) {
            recognizer.setParameter("asr_sch", "1");
            recognizer.setParameter("addcap", "translate");
            recognizer.setParameter("trssrc", "its");
        }

        String lag = preferences.getString("iat_language_preference",
                "mandarin");
        // "en_us" selects English with no accent. Any other stored value, including the default
        // "mandarin", selects Chinese and is passed as the accent.
        if (lag.equals("en_us")) {
            // 设置语言
            recognizer.setParameter("language", "en_us");
            recognizer.setParameter("accent", null);
            if (translateEnabled) {
                recognizer.setParameter("orilang", "en");
                recognizer.setParameter("translang", "cn");
            }
        } else {
            // 设置语言
            recognizer.setParameter("language", "zh_cn");
            // 设置语言区域
            recognizer.setParameter("accent", lag);
            if (translateEnabled) {
                recognizer.setParameter("orilang", "cn");
                recognizer.setParameter("translang", "en");
            }
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos",
                preferences.getString("iat_vadbos_preference", "4000"));
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        recognizer.setParameter("vad_eos",
                preferences.getString("iat_vadeos_preference", "1000"));
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt",
                preferences.getString("iat_punc_preference", "0"));
        // 设置音频格式与保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        recognizer.setParameter("audio_format", "wav");
        // The recorded audio is saved as a wav file at msc/iat.wav under the external storage
        // directory.
        recognizer.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * 合成参数设置
     */
    private void configureSynthesizer() {
        // 清空参数
        synthesizer.setParameter("params", null);
        // 根据合成引擎设置相应参数
        synthesizer.setParameter("engine_type", "cloud");
        // The voice comes from voiceName, "xiaoyan" unless changed. Speed, pitch and volume fall
        // back to "50" when the preferences hold no value.
        synthesizer.setParameter("voice_name", voiceName);
        // 设置合成语速
        synthesizer.setParameter("speed", preferences.getString("speed_preference", "50"));
        // 设置合成音调
        synthesizer.setParameter("pitch", preferences.getString("pitch_preference", "50"));
        // 设置合成音量
        synthesizer.setParameter("volume", preferences.getString("volume_preference", "50"));
        // 设置播放器音频流类型
        synthesizer.setParameter("stream_type", preferences.getString("stream_preference", "3"));
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter("request_audio_focus", "true");

        // 设置音频格式与保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        synthesizer.setParameter("audio_format", "wav");
        // Synthesized audio is saved next to the recording, as msc/tts.wav.
        synthesizer.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }

    //初始化监听器
    private InitListener initListener = new InitListener() {
        // Shared by both engines. A nonzero init code is only reported with a toast and does not
        // stop the activity.
        @Override
        public void onInit(int code) {
            Log.i("\u521b\u5efa\u5bf9\u8c61InitListener:", "code:" + code);
            if (code != 0) {
                showToast("\u521d\u59cb\u5316\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + code);
            }
        }
    };
    /**
     * Reuses the single toast, so rapid messages replace one another.
     */
    private void showToast(String str){
        toast.setText(str);
        toast.show();
    }

    /**
     * 查询电器
     */
    private void queryDevice(final Electric deviceInfo){
        // Chooses between two VoiceManager query paths. With no electric type, it passes a handler
        // Message with what 1, whose reply is processed in handler. Otherwise the reply goes to
        // messageCallback. Both paths show and speak the reply's "msg" field.
        if(deviceInfo.getElectricType() == null){
            Message msg = handler.obtainMessage();
            msg.what = 1;
            voiceManager.queryWithMessage(deviceInfo,msg);
        }else{
            voiceManager.queryWithCallback(deviceInfo, messageCallback);
        }
    }

    @Override
    public void onRemoveClicked() {
        // Dismissing the chooser returns to the monitor fragment.
        switchFragment(homeFragment); //语音电器界面
    }
    @Override
    public void onVoiceSelected(int position) {
        // position must be a valid index into deviceList as filled by voiceCallback. The feedback
        // fragment shows a waiting text while the chosen device is queried.
        Logger.logInfo(this.getClass().getSimpleName(),"onItemSelected:" + position);
        switchFragment(chatFragment);
        chatFragment.setControlResult(getString(R.string.vc_waitfeedback));
        queryDevice(deviceList.get(position));
    }
    private VoiceManager.SearchCallback voiceCallback = new VoiceManager.SearchCallback() {
        @Override
        public void onElectricsFound(List<Electric> deviceList) {
            // The parameter shadows the field, so the field is written explicitly through
            // SpeechRecognizeActivity.this below. isF is true only for a single result whose
            // serial is "1"; a null serial counts as false.
            boolean isF = false;  //查询电器是否为"1"
            if(deviceList.size() == 1){
                String serial = deviceList.get(0).getElectricSerial();
                if(serial != null){
                    isF = serial.equals("1");
                }
            }
            // No match: the not-found text is shown and spoken. Exactly one match with serial "1":
            // its name is shown, a waiting text is shown and spoken, and it is queried at once.
            // Every other non-empty list, whether several matches or one with another serial,
            // reaches the last branch.
            if(deviceList.size() == 0){
                if(chatFragment != null){
                    String noElectric = getString(R.string.vc_search_electric_nofound);
                    chatFragment.setControlResult(noElectric);
                    synthesizer.startSpeaking(noElectric, null);
                }
            }else if(deviceList.size() == 1 && isF){
                Electric electric = deviceList.get(0);
                String feedback = getString(R.string.vc_waitfeedback);
                chatFragment.setVoiceCommand(electric.getElectricName());
                chatFragment.setControlResult(feedback);
                synthesizer.startSpeaking(feedback, null);
                queryDevice(electric);
            } else if(deviceList.size() > 1 || !isF){
                // Copies the results into the field so onVoiceSelected can look up the chosen
                // position later, then shows the chooser with the same list.
                SpeechRecognizeActivity.this.deviceList.clear();
                SpeechRecognizeActivity.this.deviceList.addAll(deviceList);
                if(resultFragment == null){
                    resultFragment = new VoiceChooseFragment();
                }
                switchFragment(resultFragment);
                resultFragment.updateData(deviceList);
            }
        }
    };

    private ResultCallback messageCallback = new ResultCallback() {
        @Override
        public void onResult(String result) {
            try {
                JSONObject elresult = new JSONObject(result);
                // Only a present, non-null "msg" is shown and spoken. A reply without it, or
                // invalid JSON, leaves the feedback unchanged.
                if(!elresult.isNull("msg")){
                    //设置反馈
                    String msg = elresult.getString("msg");;
                    chatFragment.setControlResult(msg);
                    synthesizer.startSpeaking(msg, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the message path from queryDevice. what 1 carries the reply JSON in obj and is
     * treated the same way as messageCallback; other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg){
            switch(msg.what){
                case 1:
                    //开始解析控制结果
                    try {
                        JSONObject elresult = new JSONObject(msg.obj.toString());
                        if(!elresult.isNull("msg")){
                            //设置反馈
                            String response = elresult.getString("msg");;
                            chatFragment.setControlResult(response);
                            synthesizer.startSpeaking(response, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 版本号解析辅助方法
     */
    private int parseVersion(String version){
        // Removes every dot and parses the remaining digits after trimming, so "5.1.0" becomes
        // 510. Null gives 0, and so does text that is not a number, such as "v5".
        int intVersion = 0;
        if(version != null){
            StringBuilder builder = new StringBuilder();
            builder.append(version);
            for(int i = 0 ;i < builder.length();i++){
                if(builder.toString().contains(".")){
                    builder.deleteCharAt(builder.toString().indexOf("."));
                }
            }
            try {
                intVersion = Integer.parseInt(builder.toString().trim());
            } catch (NumberFormatException e) {
                intVersion = 0;
            }
        }
        return  intVersion;
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate set up: the recognizer is cancelled then destroyed, the
        // synthesizer stopped then destroyed, the animation stopped, and the receiver
        // unregistered.
        super.onDestroy();
        if(recognizer != null){
            recognizer.cancel();
            recognizer.destroy();
        }
        if(synthesizer != null){
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
        if(speechView != null){
            speechView.stopSpeech();
        }
        if(versionReceiver != null){
            unregisterReceiver(versionReceiver);
        }
    }
}
