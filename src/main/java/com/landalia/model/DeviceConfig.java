/*
 * Plain mutable holder for one device's settings: identity, type, Wi-Fi details, port, firmware
 * and an enabled flag.
 */
package com.landalia.model;

public class DeviceConfig {
    public int id;
    public String name;
    public int type;
    public String ssid;
    public String devicePassword;
    public int channel;
    public int port;
    public String wifiSsid = "";
    public String wifiMac = "";
    public String firmware = "";
    public boolean enabled = false;
}
