/*
 * Wraps the display status of one device: its code, name, a text description, and integer type and
 * level. The raw device code is kept private and is only exposed through parseDeviceCode. That
 * method hands the code to DeviceIconResolver.getImageIcon and returns the int the resolver
 * produces.
 */
package com.dallatro.smarthomecellphone.model;

import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

/**
 * 设备状态包装类
 */
public class DeviceStatus {
    private String deviceCode;
    private String deviceName;
    private String statusDesc;
    private int statusType;
    private int statusLevel;

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Resolves again on every call rather than caching. A code that was never set is passed on to
     * the resolver as null.
     */
    public int parseDeviceCode() {
        return DeviceIconResolver.getImageIcon(deviceCode);
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public int getStatusLevel() {
        return statusLevel;
    }

    public void setStatusLevel(int statusLevel) {
        this.statusLevel = statusLevel;
    }
}
