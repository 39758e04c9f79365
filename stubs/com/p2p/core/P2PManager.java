/*
 * Stand-in for the P2P camera SDK's connection manager (com.p2p.core.P2PManager). There is no P2P
 * network or camera here: init() connects locally and remembers the app's listeners; a password
 * check is answered by the stand-in itself (a device password is a number, see encodePassword).
 */
package com.p2p.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class P2PManager {

    private static P2PManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private P2PEventListener eventListener;
    private P2PSettingListener settingListener;
    private boolean connected;

    public static synchronized P2PManager getInstance() {
        if (instance == null) {
            instance = new P2PManager();
        }
        return instance;
    }

    /** Connects to the (local) P2P service and keeps the listeners that receive its answers. */
    public boolean init(Context context, P2PEventListener listener, P2PSettingListener callback) {
        this.eventListener = listener;
        this.settingListener = callback;
        this.connected = true;
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Checks a device password; the answer (9997 correct, 9999 wrong) goes to
     * P2PEventListener.onCheckPassword. A password is accepted when it is a device password as
     * encodePassword produces it (digits only).
     */
    public void checkPassword(final String deviceId, final String password) {
        final int result = isDevicePassword(password) ? 9997 : 9999;
        post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onCheckPassword(deviceId, result);
                }
            }
        });
    }

    /**
     * Turns a password as typed into the numeric form devices store: up to 9 digits stay as they
     * are, anything else becomes a stable positive number derived from the text.
     */
    public String encodePassword(String password) {
        if (password == null) {
            return "0";
        }
        if (password.length() > 0 && password.length() <= 9 && password.matches("[0-9]+")) {
            return password;
        }
        return String.valueOf(password.hashCode() & 0x7fffffff);
    }

    static boolean isDevicePassword(String password) {
        return password != null && password.length() > 0 && password.length() <= 10
                && password.matches("[0-9]+");
    }

    P2PEventListener getEventListener() {
        return eventListener;
    }

    P2PSettingListener getSettingListener() {
        return settingListener;
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
