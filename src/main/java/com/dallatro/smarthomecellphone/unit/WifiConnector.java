/*
 * connect builds a WifiConfiguration from the name and password and deletes any saved network with
 * the same quoted SSID. It then adds the new one and enables it with the flag that disables the
 * other saved networks. Only WPA/WPA2 personal gets key settings; a null type adds the network
 * with none.
 */
package com.dallatro.smarthomecellphone.unit;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins a Wi-Fi network by name and password: Wi-Fi is switched on if needed, the network is added
 * (or an earlier entry of the same name replaced) and connected to.
 */
public class WifiConnector {

    public enum CipherType {
        WIFICIPHER_WPA
    }

    private final WifiManager wifiManager;

    public WifiConnector(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /** Returns whether the system accepted the network and started connecting to it. */
    public boolean connect(String ssid, String password, CipherType type) {
        if (wifiManager == null || ssid == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            // This only asks for Wi-Fi to be switched on, and the method does not wait for it
            // before going on.
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // The framework expects a named SSID and a text passphrase wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == CipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            // Allows both WPA and RSN (WPA2) with TKIP or CCMP, so access points of either kind
            // are accepted.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        }
        if (wifiManager.getConfiguredNetworks() != null) {
            for (WifiConfiguration existing : wifiManager.getConfiguredNetworks()) {
                // Compared in quoted form, matching how the new entry's SSID is stored.
                if (config.SSID.equals(existing.SSID)) {
                    wifiManager.removeNetwork(existing.networkId);
                }
            }
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure. enableNetwork with true also disables every other
        // saved network, so the device connects to this one.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
