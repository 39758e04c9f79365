/*
 * Serializable record of one device contact as the app lists it, held mostly as public mutable
 * fields. It covers identity, name and password, online and defence states, firmware versions,
 * network and AP-mode settings, and video and fisheye values. Its ordering puts higher online
 * states first. When both contacts have defence state below 2, it sorts by numeric user password;
 * otherwise it sorts by defence state ascending. Display helpers prefer the IP suffix or the
 * nickname and fall back to contactId. getApMode consults GatewayStore to update and report the AP
 * mode state.
 */
package com.landalia.model;

import com.landalia.utils.CommonUtils;
import com.landalia.utils.GatewayStore;

import java.io.Serializable;
import java.net.InetAddress;

public class Contact implements Serializable, Comparable {
    public int id;

    public String extObj = "";

    public String contactId;

    public String contactName = "";

    /**
     * 联系人密码
     */
    public String contactPassword = "0";
    /**
     * 登录设备的用户
     */
    public String activeUser = "";
    /**
     * 联系人在线状态
     */
    public int onLineState = 0;
    /**
     * 布防状态
     **/
    public int defenceState = 2;
    /**
     * 加载状态默认设为false
     */
    public boolean clickedDefenceState = false;
    /**
     * user账号密码
     */
    public String userPassword = "";
    /**
     * 是否处于更新状态
     */
    public int contactFlag = -1;
    /**
     * 设备当前版本号
     */
    public String curVersion = "";
    /**
     * 设备最新版本号
     */
    public String upVersion = "";
    /**
     * 是否支持rtsp
     */
    public int rtspFlag = 0;
    public String wifiPassword = "12345678";
    /**
     * Returned by getApMode, which may overwrite it with 0 or 1 for type-7 contacts in mode 1.
     */
    public int apModeState = 1;

    public int contactType;
    public int messageCount;
    /**
     * When set, getIpSuffix shows its last dotted part in place of contactId.
     */
    public InetAddress ipAddress;

    public int id_index;
    /**
     * ap模式
     */
    public int mode;

    /**
     * ap模式下的是否已连接上wifi
     */
    public boolean connectApWifi = false;
    /**
     * 设备类型
     */
    public int subType = 0;

    /**
     * 鱼眼模式
     */
    public int fishMode = -1;
    public int videoW = 896;
    public int videoH = 896;
    /**
     * 记录鱼眼图标位置
     */
    public int fishPos = 0;

    public int authority;
    public String devId;

    /**
     * Raw Comparable: another must be a Contact, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((Contact) another);
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    /**
     * Returns a negative value when this contact should come first. With this online 1 and another
     * online 0, the result is -1. With equal online states and defence states 2 and 1, the result
     * is 1, so this sorts after. When both defence states are below 2, user passwords are compared
     * as numbers through CommonUtils.toInt, so 3 sorts before 12.
     */
    public int compareWith(Contact anotherContact) {
        if (anotherContact.onLineState > onLineState) {
            return 1;
        } else if (anotherContact.onLineState < onLineState) {
            return -1;
        }
        if ((anotherContact.defenceState < 2 && defenceState < 2)) {
            return CommonUtils.toInt(userPassword) - CommonUtils.toInt(anotherContact.userPassword);
        } else {
            if (anotherContact.defenceState > defenceState) {
                return -1;
            } else if (anotherContact.defenceState < defenceState) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public String getIpSuffix() {
        String showText = "";
        if (ipAddress != null) {
            // show ip address.
            String address = ipAddress.getHostAddress();
            showText = address.substring(address.lastIndexOf(".") + 1,
                    address.length());
        }

        return showText;
    }

    /**
     * Falls back to contactId, which has no default and may be null, when there is no IP suffix.
     */
    public String getDisplayId() {
        String show = getIpSuffix();
        if (show.equals("")) {
            show = contactId;
        }
        return show;
    }

    public String getShortId() {
        String show = getIpSuffix();
        if (show.equals("")) {
            show = contactId;
        }
        return show;
    }

    /**
     * The default contactPassword "0" is also the result for a null password or one
     * CommonUtils.isNumeric rejects.
     */
    public String getValidPassword() {
        if (contactPassword == null || !CommonUtils.isNumeric(contactPassword)) {
            return "0";
        }
        return contactPassword;
    }

    /**
     * Only type-7 contacts in mode 1 are checked, keyed by "GW_IPC_" plus contactId. A block entry
     * wins over an allow entry, and with neither the stored apModeState is returned unchanged. The
     * field is written, so later direct reads see the updated value.
     */
    public int getApMode() {
        if (contactType == 7 && mode == 1) {
            String gatewayStoreKey = "GW_IPC_" + contactId;
            if (GatewayStore.getInstance().isApBlocked(gatewayStoreKey)){
                apModeState  = 0;
            } else {
                if(GatewayStore.getInstance().isApAllowed(gatewayStoreKey)){
                    apModeState  = 1;
                }
            }
        }
        return apModeState;
    }

    /**
     * 如果用户没有为设备设置昵称，该方法返回设备的contactId
     */
    public String getDisplayName() {
        String showName = contactName;

        if (showName == null || showName.length() <= 0) {
            showName = contactId;
        }
        return showName;
    }

    public boolean isSupported() {
        return CommonUtils.isSupportedDevice(contactType, subType);
    }

    /**
     * True only for subtypes 33 to 36.
     */
    public boolean isKnownSubType() {
        return subType == 34
                || subType == 36
                || subType == 33
                || subType == 35;
    }

    /**
     * Only subtypes 33 and 35 qualify.
     */
    public boolean isSubTypeEven() {
        return isKnownSubType()
                && (subType == 33 || subType == 35);
    }

    /**
     * Only subtypes 34 and 36 qualify.
     */
    public boolean isSubTypeOdd() {
        return isKnownSubType()
                && (subType == 34 || subType == 36);
    }

    @Override
    public String toString() {
        return "Contact [extObj=" + extObj + ", id=" + id + ", contactName="
                + contactName + ", contactId=" + contactId
                + ", contactPassword=" + contactPassword + ", contactType="
                + contactType + ", messageCount=" + messageCount
                + ", activeUser=" + activeUser + ", onLineState=" + onLineState
                + ", defenceState=" + defenceState
                + ", isClickGetDefenceState=" + clickedDefenceState
                + ", contactFlag=" + id_index + ", ipadressAddress="
                + ipAddress + ", userPassword=" + userPassword + ", Update="
                + contactFlag + ", cur_version=" + curVersion + ", up_version="
                + upVersion + ", rtspflag=" + rtspFlag + ", wifiPassword="
                + wifiPassword + ", mode=" + mode + ", apModeState="
                + apModeState + ", isConnectApWifi=" + connectApWifi
                + ", subType=" + subType + ", FishMode="
                + fishMode + ", videow=" + videoW + ", videoh=" + videoH
                + ", fishPos=" + fishPos + ", authority=" + authority
                + ", devId=" + devId + "]";
    }
}
