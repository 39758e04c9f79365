/*
 * Callback through which a Wi-Fi picker reports the chosen network's type and SSID.
 */
package com.landalia.contact;

/**
 * Told which Wi-Fi network the user picked for a camera.
 */
public interface WifiChangeListener {
    void onWifiChange(int type, String ssid);
}
