/*
 * Models one controllable appliance as a serializable record: id, name, alias, type, image, order,
 * Z-Wave node id and port, room, status, failure flag, level, device id, serial, kind and
 * control-type codes, and remark. It also carries two child lists, one of MultiElectric entries
 * and one of nested Electric objects. Values go in through setters and come back out through
 * getters, with hasControlTypeThree as the one derived query. toString dumps most fields, both
 * child lists included, for logging.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 电器实体类 */
public class Electric implements Serializable {

    /** 电器id */
    private int electricId;
    /** 电器名称 */
    private String electricName;
    /** 电器类型 */
    private String electricType;
    /** 电器图片 */
    private String electricImg;
    /** 电   器    序    号    */
    private int electricOrder;
    /** 节点id */
    private int electricNodeId;
    /** 电器状态 */
    private int electricStatus;
    /** 是否异常 */
    private int electricIsFailed;
    /** Z-Wave端口 */
    private int electricZwavePort;
    /** 房间id */
    private int roomId;
    /** 电器别名 */
    private String electricAlias;
    /** 电器等级 */
    private int electricLevel;

    /** 设备ID */
    private String deviceId;

    /** 序列号*/
    private String electricSerial;

    /** 电器分类标识 */
    private int kindType;
    /** 控制方式 */
    private int controlType;
    /** 电器备注 */
    private String electricRemark;

    /** 多路子项 */
    private ArrayList<MultiElectric> mulitList;


    /** 处理 电器多路 的子项 */
    private ArrayList<Electric> slltcList;

    /** Message code the reply to a command for this device is routed under (0 unless set). */
    private int requestCode;




    public String getElectricRemark() {
        return electricRemark;
    }

    public void setElectricRemark(String electricRemark) {
        this.electricRemark = electricRemark;
    }

    public String getElectricAlias() {
        return electricAlias;
    }

    public void setElectricAlias(String electricAlias) {
        this.electricAlias = electricAlias;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }



    public int getElectricLevel() {
        return electricLevel;
    }

    public void setElectricLevel(int electricLevel) {
        this.electricLevel = electricLevel;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public int getElectricZwavePort() {
        return electricZwavePort;
    }

    public void setElectricZwavePort(int electricZwavePort) {
        this.electricZwavePort = electricZwavePort;
    }

    public int getElectricIsFailed() {
        return electricIsFailed;
    }

    public void setElectricIsFailed(int electricIsFailed) {
        this.electricIsFailed = electricIsFailed;
    }


    /**
     * Returns the stored list object itself, not a copy, so changes the caller makes to it are
     * visible through this Electric. The final modifier keeps subclasses from overriding the
     * accessor.
     */
    public final ArrayList<MultiElectric> getMulitList() {
        return mulitList;
    }

    /**
     * Stores the caller's reference as given, null included. After this call the caller and this
     * object share the same list.
     */
    public final void setMulitList(ArrayList<MultiElectric> mulitList) {
        this.mulitList = mulitList;
    }

    /**
     * Each element is itself an Electric, so the structure can nest several levels deep.
     * Serializing one Electric also serializes every child in this list along with its own
     * children.
     */
    public final ArrayList<Electric> getSlltcList() {
        return slltcList;
    }

    public final void setSlltcList(ArrayList<Electric> slltcList) {
        this.slltcList = slltcList;
    }


    public int getElectricStatus() {
        return electricStatus;
    }

    public void setElectricStatus(int electricStatus) {
        this.electricStatus = electricStatus;
    }

    public void setElectricOrder(int electricOrder) {
        this.electricOrder = electricOrder;
    }

    public int getElectricNodeId() {
        return electricNodeId;
    }

    public void setElectricNodeId(int electricNodeId) {
        this.electricNodeId = electricNodeId;
    }

    public int getElectricId() {
        return electricId;
    }

    public void setElectricId(int electricId) {
        this.electricId = electricId;
    }

    public String getElectricName() {
        return electricName;
    }

    public void setElectricName(String electricName) {
        this.electricName = electricName;
    }

    public String getElectricType() {
        return electricType;
    }

    public void setElectricType(String electricType) {
        this.electricType = electricType;
    }

    public String getElectricImg() {
        return electricImg;
    }

    public void setElectricImg(String electricImg) {
        this.electricImg = electricImg;
    }



    /**
     * Returns true only when controlType is exactly 3. Any other code, including the default 0 of
     * an instance whose control type was never set, gives false.
     */
    public boolean hasControlTypeThree() {
        return (controlType == 3);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getKindType() {
        return kindType;
    }

    public void setKindType(int kindType) {
        this.kindType = kindType;
    }

    public String getElectricSerial() {
        return electricSerial;
    }

    public void setElectricSerial(String electricSerial) {
        this.electricSerial = electricSerial;
    }
    /**
     * Builds a one-line debug string from most fields, with deviceId printed under the label
     * eleDevid. The alias, level, serial, remark and request code are left out. Lists that were
     * never set print as null, and each child in slltcList expands through its own toString, so
     * deeply nested devices produce long output.
     */
    @Override
    public String toString() {
        return "Electric [electricId=" + electricId + ", electricName="
                + electricName + ", eleDevid=" + deviceId + ", electricType="
                + electricType + ", electricImg=" + electricImg
                + ", electricOrder=" + electricOrder + ", electricNodeId=" + electricNodeId
                + ", electricStatus=" + electricStatus + ", electricIsFailed=" + electricIsFailed
                + ", electricZwavePort=" + electricZwavePort + ", roomId=" + roomId
                + ", kindType=" + kindType +   ", controlType=" + controlType + ", mulitList="
                + mulitList + "], slltcList="
                + slltcList + "]";
    }
}
