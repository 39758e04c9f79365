/*
 * Stand-in for the intercom SDK's background service (com.sipphone.sdk.SipService). Starting it
 * starts the SIP engine (SipCoreManager); isReady() is true from then until it is destroyed. It
 * keeps the screen to open for an incoming call and the notification icon.
 */
package com.sipphone.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SipService extends Service {

    private static SipService instance;

    private Class<? extends Activity> incomingCallActivity;
    private int notificationIcon;

    public static synchronized boolean isReady() {
        return instance != null;
    }

    public static synchronized SipService instance() {
        if (instance == null) {
            throw new IllegalStateException("SipService not ready");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SipCoreManager.createAndStart(getApplicationContext());
        synchronized (SipService.class) {
            instance = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (SipService.class) {
            instance = null;
        }
        SipCoreManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
        this.incomingCallActivity = activity;
    }

    public void setNotificationIcon(int iconId) {
        this.notificationIcon = iconId;
    }
}
