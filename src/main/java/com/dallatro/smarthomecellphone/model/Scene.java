/*
 * Holds one scene for listing and editing: id, name, trigger time, sort order, status, image name,
 * a last value, a repeat flag, sight status, headway, authority, a checked flag, devid, a list of
 * SecurityEle entries that each name a device, and a public list of integers. Strings default to
 * empty and status to Boolean true, so a new scene reads as enabled with blank text.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scene implements Serializable {

    /* 场景id */
    private int sceneId;
    /* 场景名 */
    private String name = "";
    /* 场景触发的时间 */
    private String time = "";
    /** 场景显示顺序 */
    private int sort;
    /* 场景状态 */
    private Boolean status = true;
    /* 场景图片名 */
    private String imgName = "";

    private int last;
    private WeekTime weekTime;
    private  int  isRepeat;
    private int sightStatus;
    private String headway;
    private int authority;// 权限
    private boolean checked;
    private String devId;  //设备序列号
    private List<SecurityEle> securityEle;
    /**
     * A non-static inner class, so every instance is bound to an enclosing Scene and must be
     * created as scene.new WeekTime(). It declares no members of its own.
     */
    public class WeekTime{

    }
    /**
     * Public and created eagerly, so getList never returns null. Callers reach this same object
     * either through getList or directly as scene.list. No setter replaces it, so changes are made
     * by mutating the list in place.
     */
    public ArrayList<Integer> list = new ArrayList<Integer>();



    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public int getSightStatus() {
        return sightStatus;
    }

    public void setSightStatus(int sightStatus) {
        this.sightStatus = sightStatus;
    }
    public void setIsRepeat( int isRepeat){
        this.isRepeat =isRepeat;
    }
    public ArrayList<Integer> getList() {
        return list;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }


    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int Id) {
        this.sceneId = Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Returns a boxed Boolean, and setStatus(null) is accepted. After that, a caller that unboxes
     * the result, as in if (scene.getStatus()), gets a NullPointerException.
     */
    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getHeadway() {
        return headway;
    }

    public void setHeadway(String headway) {
        this.headway = headway;
    }


    public List<SecurityEle> getSecurityEle() {
        return securityEle;
    }

    public void setSecurityEle(List<SecurityEle> securityEle) {
        this.securityEle = securityEle;
    }

    /**
     * Static nested and serializable, holding only a device name, so entries in securityEle can be
     * written out along with the scene. Its toString prints as
     * SecurityEleBean{ElectricName='...'}.
     */
    public static class SecurityEle implements Serializable {

        private String electricName;

        public String getElectricName() {
            return electricName;
        }

        public void setElectricName(String electricName) {
            this.electricName = electricName;
        }

        @Override
        public String toString() {
            return "SecurityEleBean{" +
                    "ElectricName='" + electricName + '\'' +
                    '}';
        }


    }

    /**
     * WeekTime defines no toString, so a set weekTime prints through Object's default as the class
     * name and a hash code, and an unset one prints as null.
     */
    @Override
    public String toString() {
        return "Scene{" +
                "ID=" + sceneId +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", sort=" + sort +
                ", status=" + status +
                ", imgName='" + imgName + '\'' +
                ", last=" + last +
                ", weekTime=" + weekTime +
                ", IsRepeat=" + isRepeat +
                ", sightStatus=" + sightStatus +
                ", headway='" + headway + '\'' +
                ", authority=" + authority +
                ", devId='" + devId + '\'' +
                ", checked=" + checked +
                ", SecurityEle=" + securityEle +
                ", list=" + list +
                '}';
    }

}
