package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;

/** 主机信息实体类 */
public class FloorInfo implements Serializable {

    /**
     * Read and written only through getId and setId, not through floor-named accessors. Defaults
     * to 0 until set.
     */
    private int floorId;
    /** 主机名称 */
    private String floorName;
    /** 主机账号 */
    private String account;
    /** 主机密码 */
    private String password;
    /** 主机内网ip地址 */
    private String ip = "0.0.0.0";
    /** 主机内网端口号 */
    private int port;
    /** 主机外网ip地址 */
    private String outIp;
    /** 主机外网端口号 */
    private int outPort;
    /** 主机外网账号 */
    private String outAccount;
    /** 主机外网密码 */
    private String outPassword;

    /** 主机显示顺序    */
    private int order;
    /** 网关名称 */
    private String gatewayName;
    /** 网关HomeID */
    private String gatewayHomeId;
    /** 网关devid */
    private String devid;

    /** 网关登录状态 */
    private boolean loginStatus;
    /** 网关登录模式 */
    private int remoteModel;
    /** 主机登录模式 */
    private boolean loginModel;
    /** 登录/绑定的 用户id */
    private int uid;
    /** 登录组号 */
    private int gid;

    /** 是否为网关组 */
    private boolean isGroup;
    /** 组的devid */
    private String groupDevid;

    public String getGatewayHomeId() {
        return gatewayHomeId;
    }

    public void setGatewayHomeId(String gatewayHomeId) {
        this.gatewayHomeId = gatewayHomeId;
    }

    public String getGroupDevid() {
        return groupDevid;
    }

    public void setGroupDevid(String groupDevid) {
        this.groupDevid = groupDevid;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isLoginModel() {
        return loginModel;
    }

    public void setLoginModel(boolean loginModel) {
        this.loginModel = loginModel;
    }

    public int getRemoteModel() {
        return remoteModel;
    }

    public void setRemoteModel(int remoteModel) {
        this.remoteModel = remoteModel;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getId() {
        return floorId;
    }

    public void setId(int floorId) {
        this.floorId = floorId;
    }

    public String getName() {
        return floorName;
    }

    public void setName(String floorName) {
        this.floorName = floorName;
    }

    public String getAccount() {
        return account;
    }

    /**
     * True when the gateway account is "admin".
     */
    public boolean isAdmin() {
        // The literal is the receiver of equals, so a null account returns false instead of
        // throwing. The comparison is case-sensitive, so an account of "Admin" or "ADMIN" returns
        // false.
        return "admin".equals(account);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOutIp() {
        return outIp;
    }

    public void setOutIp(String outIp) {
        this.outIp = outIp;
    }


    public String getIp() {
        if(ip == null || ip.equals("")){
            ip = "0.0.0.0";
        }
        return ip;
    }

    /**
     * Accepts null or "" without complaint. The fallback address is applied lazily in getIp, not
     * here.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getOutPort() {
        return outPort;
    }

    public void setOutPort(int outPort) {
        this.outPort = outPort;
    }

    public String getOutAccount() {
        return outAccount;
    }

    public void setOutAccount(String outAccount) {
        this.outAccount = outAccount;
    }

    public String getOutPassword() {
        return outPassword;
    }

    public void setOutPassword(String outPassword) {
        this.outPassword = outPassword;
    }

    /**
     * Reads fields directly rather than through getters, so the ip fallback is not applied here.
     * Several labels differ from field names: outIp appears as out_ip, outPort as out_port,
     * floorId as id and floorName as name.
     */
    @Override
    public String toString() {
        return "FloorInfo"
                + " [id=" + floorId
                + ", name=" + floorName
                + ", account=" + account
                + ", password=" + password
                + ", ip=" + ip
                + ", port=" + port
                + ", out_ip=" + outIp
                + ", out_port=" + outPort
                + ", out_account=" + outAccount
                + ", out_password=" + outPassword
                + ", order=" + order
                + ", gatewayName=" + gatewayName
                + ", gatewayHomeID=" + gatewayHomeId
                + ", devid=" + devid
                + ", loginStatus=" + loginStatus
                + ", remoteModel=" + remoteModel
                + ", loginModel=" + loginModel
                + ", uid=" + uid
                + ", gid=" + gid
                + ", isGroup=" + isGroup
                + ", groupDevid=" + groupDevid + "]";
    }

}
