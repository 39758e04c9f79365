/*
 * Each callback turns one P2P settings answer into an in-app broadcast. All of them go through
 * P2PListener.send, which drops the broadcast while MyApp.app is unset.
 */
package com.landalia;

import android.content.Intent;

import com.landalia.global.ContactManager;
import com.p2p.core.P2PSettingListener;

/**
 * Receives the P2P service's answers to settings requests (arming, alarm receivers) and passes
 * them on to the camera screens as "com.zben.ieye.*" broadcasts.
 */
public class P2PCallback implements P2PSettingListener {

    @Override
    public void onDefenceState(String deviceId, int state) {
        // The arming state is stored in ContactManager before the broadcast, so receivers read an
        // updated contact. The last argument is 2 here, where P2PListener's online update passes
        // 1.
        ContactManager.getInstance().updateState(deviceId, state, 2);
        Intent intent = new Intent("com.zben.ieye.RET_GET_REMOTE_DEFENCE");
        intent.putExtra("state", state);
        intent.putExtra("contactId", deviceId);
        P2PListener.send(intent);
    }

    @Override
    public void onAlarmReceivers(String deviceId, String[] receivers, int maxCount) {
        Intent intent = new Intent("com.zben.ieye.RET_GET_BIND_ALARM_ID");
        intent.putExtra("srcID", deviceId);
        // The receivers array is passed on unchanged as "data", and srcID names the device.
        intent.putExtra("data", receivers);
        intent.putExtra("max_count", maxCount);
        P2PListener.send(intent);
    }

    @Override
    public void onAlarmReceiversSet(String deviceId, int result) {
        Intent intent = new Intent("com.zben.ieye.RET_SET_BIND_ALARM_ID");
        intent.putExtra("srcID", deviceId);
        intent.putExtra("result", result);
        P2PListener.send(intent);
    }
}
