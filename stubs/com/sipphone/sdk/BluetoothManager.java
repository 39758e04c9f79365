/*
 * Stand-in for the intercom SDK's Bluetooth audio helper (com.sipphone.sdk.BluetoothManager): asks
 * the system whether a headset is connected and routes call audio to it over SCO.
 */
package com.sipphone.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

public class BluetoothManager {

    private static BluetoothManager instance;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public boolean isBluetoothHeadsetAvailable() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    public void routeAudioToBluetooth() {
        if (!SipCoreManager.isInstanciated()) {
            return;
        }
        AudioManager audioManager = (AudioManager) SipCoreManager.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }
}
