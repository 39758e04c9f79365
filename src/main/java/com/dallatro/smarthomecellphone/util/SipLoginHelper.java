/*
 * Logs the phone into the SIP calling service and reacts to call events. login asks the web API
 * for an access token. A 200 reply starts SipService if needed, waits until it is ready, then
 * registers a listener on the SIP core. That listener opens the call screen, shows error toasts
 * and uploads the call log when a call ends. Values read from SysApplication at construction fix
 * the server and account for the helper's lifetime, and at most one listener stays registered
 * across all helper instances.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.CallIncomingActivity;
import com.dallatro.smarthomecellphone.activity.SPhoneHome;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.landalia.utils.ToastUtils;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;
import com.sipphone.sdk.access.WebApiConstants;
import com.sipphone.sdk.access.WebReponse;
import com.sipphone.sdk.access.WebUserApi;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;

public class SipLoginHelper implements WebUserApi.onAccessTokenListener {


    private Activity activity;
    private LinphoneCoreListenerBase coreListener;
    /**
     * Static so that a listener added by an earlier helper is removed before a new one is added,
     * which keeps call events from being handled twice.
     */
    private static LinphoneCoreListenerBase registeredListener;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the helper. The helper must therefore be constructed on a thread that has a looper, usually
     * the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private WaitSipServiceThread waitThread;

    private String userName;
    private String uuid;
    private String licenseKey;
    private String serverAddress;
    WebUserApi webUserApi;

    public SipLoginHelper(Activity activity) {
        this.activity = activity;
        init(activity);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {


        userName = SysApplication.pushToken;
        uuid = SysApplication.language;//uuid
        licenseKey = SysApplication.appVersion;
        serverAddress = SysApplication.serverAddress;
        // The web API server is set from serverAddress, with an http scheme, before WebUserApi is
        // created.
        WebApiConstants.setHttpServer("http://" + serverAddress);
        webUserApi = new WebUserApi(context);
        webUserApi.setOnAccessTokenListener(this);
        System.out.println("uuid:" + uuid + ",user:" + userName);
    }

    public void login() {
        webUserApi.accessToken(uuid, userName);
    }

    @Override
    public void onPreAccessToken() {
    }

    @Override
    public void onPostAccessToken(WebReponse reponse) {
        // A null response or any status other than 200 only shows a toast, and SipService is not
        // started.
        if (reponse != null && reponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            startSipService();
        } else {
            ToastUtils.show(activity, "token验证失败");
        }
    }

    private void startSipService() {
        if (SipService.isReady()) {
            registerCoreListener();
        } else {
            activity.startService(new Intent(Intent.ACTION_MAIN).setClass(activity, SipService.class));
            waitThread = new WaitSipServiceThread();
            waitThread.start();
        }
    }

    /**
     * Polls every 30 ms with no time limit, then posts registration to handler so that
     * registerCoreListener runs on the handler's thread rather than this one.
     */
    private class WaitSipServiceThread extends Thread {
        @Override
        public void run() {
            while (!SipService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait by throwing on this thread, so the listener is
                    // never registered.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    registerCoreListener(); //绑定监听
                }
            });
            waitThread = null;
        }
    }

    private void registerCoreListener() {

        SipService.instance().setActivityToLaunchOnIncomingReceived(SPhoneHome.class);
        SipService.instance().setNotificationIcon(R.drawable.ic_alarm);
        Logger.logError("sipLoginHelper", "onServiceReady");
        coreListener = new LinphoneCoreListenerBase() {

            @Override
            public void callState(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCall.State state, String s) {
                super.callState(linphoneCore, linphoneCall, state, s);


                Logger.logError("sphoneHome", " callState = " + state);
                // Incoming calls open the call screen with true; outgoing calls that are still
                // dialing open it with false.
                if (state == LinphoneCall.State.IncomingReceived) {
                    CallIncomingActivity.start(activity, true);
                } else if (state == LinphoneCall.State.OutgoingInit || state == LinphoneCall.State.OutgoingProgress) {
                    CallIncomingActivity.start(activity, false);
                } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
                    // Reasons are tested in order and only the first match shows a toast. The call
                    // log is uploaded only when the state is CallEnd and no error toast was shown.
                    if (s != null && linphoneCall.getErrorInfo().getReason() == Reason.Declined) {
                        ToastUtils.show(activity, activity.getString(R.string.error_call_declined));
                    } else if (s != null && linphoneCall.getReason() == Reason.NotFound) {
                        ToastUtils.show(activity, activity.getString(R.string.error_user_not_found));
                    } else if (s != null && linphoneCall.getReason() == Reason.Media) {
                        ToastUtils.show(activity, activity.getString(R.string.error_incompatible_media));
                    } else if (s != null && state == LinphoneCall.State.Error) {
                        Logger.logError("sip_home", "未知的错误: " + s);
                        ToastUtils.show(activity, activity.getString(R.string.error_unknown) + ":" + s);
                    } else if (state == LinphoneCall.State.CallEnd) {
                        uploadCallLog();
                    }
                }

                LinphoneCore lc = SipCoreManager.getLc();
                int m = lc.getMissedCallsCount();
            }

            @Override
            public void registrationState(LinphoneCore linphoneCore, LinphoneProxyConfig linphoneProxyConfig, LinphoneCore.RegistrationState registrationState, String s) {
                super.registrationState(linphoneCore, linphoneProxyConfig, registrationState, s);

            }
        };

        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        // If the core manager is already destroyed, no listener is added and the previous one
        // stays registered.
        if (lc != null) {
            if (registeredListener != null) {
                lc.removeListener(registeredListener);
            }
            registeredListener = coreListener;
            lc.addListener(coreListener);
        }
    }

    /**
     * 拨打电话后上传通话记录
     */
    private void uploadCallLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinphoneCore lc = SipCoreManager.getLc();
                LinphoneCallLog[] arr = lc.getCallLogs();
                // Uploads the first entry of the core's call log, so at least one logged call must
                // exist. Direction is sent as 0 for incoming calls and 1 otherwise.
                LinphoneCallLog callLog = Arrays.asList(arr).get(0);
                String response = WebServiceApi.pushCallHistory(
                        callLog.getCallDuration(),
                        callLog.getCallId(),
                        callLog.getDirection() == CallDirection.Incoming ? 0 : 1,
                        callLog.getFrom().getUserName(),
                        callLog.getStatus().toString(),
                        callLog.getTo().getUserName(),
                        callLog.getStartDate(),
                        callLog.getTimestamp() + "",
                        LanguageSwitcher.getLanguageSetting(activity));
                Logger.logInfo("upResponse", response);
            }
        }).start();
    }
}
