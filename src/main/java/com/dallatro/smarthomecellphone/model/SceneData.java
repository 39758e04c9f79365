/*
 * Holds a scene in flat form with every field public, so callers may read or write the fields
 * directly as well as through the accessors. It covers id, name, time, sort, status, image, icon,
 * last and week. Since it holds only int and String fields, default Java serialization writes it
 * without extra code.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;

public class SceneData implements Serializable{
    public int sceneId;
    public String sceneName;
    public String sceneTime;
    public int sceneSort;
    /**
     * An int code here, unlike the Boolean status in Scene. No conversion between the two forms
     * exists in either class.
     */
    public int sceneStatus;
    public String sceneImg;
    public String sceneIcon;
    public int sceneLast;
    public int sceneWeek;

    public String getSceneIcon() {
        return sceneIcon;
    }

    public void setSceneIcon(String sceneIcon) {
        this.sceneIcon = sceneIcon;
    }

    public int  getSceneWeek() {
        return sceneWeek;
    }

    public void setSceneWeek(int sceneWeek) {
        this.sceneWeek = sceneWeek;
    }

    public String getSceneImg() {
        return sceneImg;
    }

    public void setSceneImg(String sceneImg) {
        this.sceneImg = sceneImg;
    }

    public void setSceneSort(int sceneSort) {
        this.sceneSort = sceneSort;
    }

    public void setSceneStatus(int sceneStatus) {
        this.sceneStatus = sceneStatus;
    }

    public String getSceneTime() {
        return sceneTime;
    }

    public void setSceneTime(String sceneTime) {
        this.sceneTime = sceneTime;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getSceneLast() {
        return sceneLast;
    }

    public void setSceneLast(int sceneLast) {
        this.sceneLast = sceneLast;
    }

}
