/*
 * Stand-in for the network helper com.common.net.wifi.WifiHelper: the phone's IPv4 address on
 * the Wi-Fi network, as the int that android.text.format.Formatter.formatIpAddress reads
 * (0 when not connected).
 */
package com.common.net.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiHelper {

    private final WifiManager wifiManager;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public int getIpAddress() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }
}
