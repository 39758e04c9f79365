/*
 * Carries one music track and its playback state: id, file name and size, title, artist, device
 * devid, total and current time, end flag, play position, pause state and list position. The text
 * fields start as "未知" or empty strings, so their getters return non-null text until a setter
 * stores null. playPos starts at -1. isPaused and isPlaying derive playback state from the int
 * flags pauseState and endFlag, where only the value 1 counts as set.
 */
package com.dallatro.smarthomecellphone.model;

/** 音乐实体类 */
public class MusicItem {

    private int musicId;
    /** 音乐文件名 */
    private String fileName = "未知";
    /** 音乐文件大小 */
    private String fileSize = "";

    /** 歌名 */
    private String name = "未知";
    /** 歌手 */
    private String artist = "未知";
    /** 音乐设备devid */
    private String devId = "";
    /** 音乐总时长  */
    private TimeOfDay totalTime;
    /** 音乐播放时长  */
    private TimeOfDay currentTime;

    /** 是否播完 */
    private int endFlag;
    /** 当前播放歌曲,默认-1  */
    private int playPos = -1;
    /** 暂停状态，1 为暂停 */
    private int pauseState;
    /** 列表当前显示位置 */
    private int pos;

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Null until setTotalTime runs, because no TimeOfDay default is created.
     */
    public TimeOfDay getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(TimeOfDay totalTime) {
        this.totalTime = totalTime;
    }

    public TimeOfDay getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(TimeOfDay currentTime) {
        this.currentTime = currentTime;
    }

    public void setEndFlag(int endFlag) {
        this.endFlag = endFlag;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public int getPauseState() {
        return pauseState;
    }

    /**
     * Only exactly 1 counts as paused; 0, 2 or negative values all read as not paused.
     */
    public boolean isPaused() {
        return this.pauseState == 1;
    }

    /**
     * Playing means neither ended nor paused.
     */
    public boolean isPlaying() {
        // With endFlag 0 and pauseState 0 this returns true, and endFlag 1 gives false whatever
        // the pause state. A fresh item has both flags at their default of 0, so it reports
        // playing before any time has been set.
        return endFlag != 1 && pauseState != 1;
    }

    public void setPauseState(int pauseState) {
        this.pauseState = pauseState;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * endFlag and pauseState appear under the labels isEnd and isPause, and musicId appears as id.
     */
    @Override
    public String toString() {
        return "MusicItem [id=" + musicId
                + ", fileName=" + fileName
                + ", fileSize=" + fileSize
                + ", name=" + name
                + ", artist=" + artist
                + ", devId=" + devId
                + ", totalTime=" + totalTime
                + ", currentTime=" + currentTime
                + ", isEnd=" + endFlag
                + ", playPos=" + playPos
                + ", isPause=" + pauseState
                + ", pos=" + pos + "]";
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }


}
