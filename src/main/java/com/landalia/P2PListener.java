/*
 * Turns P2P events into in-app broadcasts. onFriendStatus also keeps ContactManager's online
 * states current and asks each online, known camera for its arming state.
 */
package com.landalia;

import android.content.Intent;

import com.landalia.global.ContactManager;
import com.landalia.global.MyApp;
import com.landalia.model.Contact;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PEventListener;

/**
 * Receives the P2P service's events and passes them on to the camera screens as
 * "com.zben.ieye.*" broadcasts.
 */
public class P2PListener implements P2PEventListener {

    @Override
    public void onCheckPassword(String deviceId, int result) {
        Intent intent = new Intent("com.zben.ieye.ACK_RET_CHECK_PASSWORD");
        intent.putExtra("result", result);
        intent.putExtra("contactId", deviceId);
        send(intent);
    }

    /** Stores each camera's online state; an online camera is then asked for its arming state. */
    @Override
    public void onFriendStatus(String[] deviceIds, int[] states) {
        // The arrays are paired by index, so states must be at least as long as deviceIds.
        for (int i = 0; i < deviceIds.length; i++) {
            ContactManager.getInstance().updateState(deviceIds[i], states[i], 1);
            // Only contacts known to ContactManager are queried, using their stored id and
            // password.
            Contact contact = ContactManager.findContact(deviceIds[i]);
            if (states[i] == 1 && contact != null) {
                P2PHandler.getInstance().queryDefenceState(contact.contactId, contact.contactPassword);
            }
        }
        // A single broadcast goes out after the loop, even for empty arrays, so screens can reread
        // the states.
        send(new Intent("com.zben.ieye.GET_FRIENDS_STATE"));
    }

    /**
     * setPackage keeps the broadcast inside this app. When MyApp.app is null, the intent is
     * dropped without notice.
     */
    static void send(Intent intent) {
        if (MyApp.app != null) {
            intent.setPackage(MyApp.app.getPackageName());
            MyApp.app.sendBroadcast(intent);
        }
    }
}
