/*
 * Describes one gateway host for display and login: name, local ip and port, HomeID, devid, login
 * mode, two sort values, online flag, a socket flag, an online-person count, and group id, name
 * and devid. It also holds host model and version, plus an optional list of child hosts of the
 * same type, so entries can nest as a tree. Several fields are declared between their accessors
 * rather than at the top of the class, so scan the whole class before adding or renaming one.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 网关实体类 */
public class GatewayInfo implements Serializable {

    /** 网关名称 */
    private String gatewayName;
    /** 网关内网ip地址 */
    private String gatewayIp;
    /** 网关内网端口号 */
    private int gatewayPort;
    /** 网关id */
    private String homeId;

    /** 网关devid */
    private String devId;

    /** 网关登录模式 */
    private int remoteModel;
    /** 网关显示顺序    */
    private int sort;
    /** 网关登录状态 */
    private boolean gatewayStatus;

    public String getGroupDevId() {
        return groupDevId;
    }

    public void setGroupDevId(String groupDevId) {
        this.groupDevId = groupDevId;
    }

    /**
     * Returns the stored list itself, or null until setChildHosts has been called, so callers must
     * check for null before iterating.
     */
    public ArrayList<GatewayInfo> getChildHosts() {
        return childHosts;
    }

    /**
     * Keeps the caller's reference without copying, so later changes to that list show up here.
     * Because GatewayInfo is Serializable, serializing a host also serializes every child host it
     * holds, recursively.
     */
    public void setChildHosts(ArrayList<GatewayInfo> childHosts) {
        this.childHosts = childHosts;
    }

    private ArrayList<GatewayInfo> childHosts;

    public String getHostVersion() {
        return hostVersion;
    }

    public void setHostVersion(String hostVersion) {
        this.hostVersion = hostVersion;
    }

    private String hostVersion;

    public String getHostModel() {
        return hostModel;
    }

    public void setHostModel(String hostModel) {
        this.hostModel = hostModel;
    }

    private String hostModel;
    /**
     * A plain int that defaults to 0. Nothing in this class keeps it non-negative or ties it to
     * any other field.
     */
    public int getOnLinePerson() {
        return onLinePerson;
    }

    public void setOnLinePerson(int onLinePerson) {
        this.onLinePerson = onLinePerson;
    }


    private int onLinePerson;

    private String groupDevId;
    private int groupId;
    private String groupName;
    /** 是否含有socket */
    private boolean hasSocket;

    public int getHostSort() {
        return hostSort;
    }

    public void setHostSort(int hostSort) {
        this.hostSort = hostSort;
    }

    private int hostSort;
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public int getRemoteModel() {
        return remoteModel;
    }

    public void setRemoteModel(int remoteModel) {
        this.remoteModel = remoteModel;
    }

    public boolean isHasSocket() {
        return hasSocket;
    }

    public void setHasSocket(boolean hasSocket) {
        this.hasSocket = hasSocket;
    }


    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Reads the gatewayStatus field under the name HostOnline, and setHostOnline writes it.
     * toString still labels the value gatewayStatus, so log output and accessor names differ.
     */
    public boolean isHostOnline() {
        return gatewayStatus;
    }

    public void setHostOnline(boolean gatewayStatus) {
        this.gatewayStatus = gatewayStatus;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    public void setGatewayPort(int gatewayPort) {
        this.gatewayPort = gatewayPort;
    }

    /**
     * Prints every field. childHosts expands through each child's own toString, so a host with
     * nested children yields one long line, and an unset list prints as null.
     */
    @Override
    public String toString() {
        return "GateWayInfo "
                + "[gatewayName=" + gatewayName
                + ", gatewayIp=" + gatewayIp
                + ", gatewayPort=" + gatewayPort
                + ", homeId=" + homeId
                + ", devId=" + devId
                + ", remoteModel=" + remoteModel
                + ", sort=" + sort
                + ", gatewayStatus=" + gatewayStatus
                + ", hasSocket=" + hasSocket

                + ", onLinePerson=" + onLinePerson
                + ", groupID=" + groupId
                + ", groupName=" + groupName
                + ", hostModel=" + hostModel
                + ", hostVersion=" + hostVersion
                + ", childHosts=" + childHosts
                + ", groupDevId=" + groupDevId + "]";
    }
}
