/*
 * Stand-in for the intercom SDK (com.sipphone.sdk.access): a door unit the user may open or watch,
 * with its directory number (called as "D" + number).
 */
package com.sipphone.sdk.access;

public class KeyInfo {
    private final String localDirectory;
    private final String deviceName;

    public KeyInfo(String localDirectory, String deviceName) {
        this.localDirectory = localDirectory;
        this.deviceName = deviceName;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
