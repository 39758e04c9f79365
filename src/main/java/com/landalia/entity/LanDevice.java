/*
 * Record of one LAN camera: its id, its type and the address it answered from. ContactManager
 * keeps these and looks them up by deviceId.
 */
package com.landalia.entity;

import java.net.InetAddress;

/**
 * A camera found on the LAN that has no password set yet.
 */
public class LanDevice {
    public String deviceId;
    public int deviceType;
    public InetAddress address;

    public LanDevice(String deviceId, int deviceType, InetAddress address) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.address = address;
    }
}
