/*
 * Extends Electric with the state a scene-association list keeps for each device: raw JSON, room,
 * association and scene identifiers, node id and Z-Wave port, bind and scene flags, and selection
 * and control-mode values. Entries can nest through three lists: one of SceneAssMulitEleItem
 * channels, one of further SceneAssEleItem entries and one of Credentials. The accessors store and
 * return values with no checks, and they keep lists by reference.
 */
package com.dallatro.smarthomecellphone.model;

import java.util.ArrayList;
import java.util.List;

public class SceneAssEleItem extends Electric {
	private String jsonStr;
	private String roomName;
	private int assId;
	/**
	 * Null until setSceneAssMultiChilds is called; nothing in this class creates the lists.
	 */
	private ArrayList<SceneAssMulitEleItem> sceneAssMultiChilds;
	private ArrayList<SceneAssEleItem> sceneAssSlltcChilds;
	private int roomId2;
	private String cmd;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean assScene=false;
	private boolean bind = false;
	private int zwPort;
	private String sceneCode;
	private int nodeId;
	/**
	 * Selection state in the choosers: 0 not chosen, 1 chosen.
	 */
	private int selected;
	/**
	 * For SLLTC entries: 1 when the entry is a conjoined open/close, 2 when it has child devices.
	 */
	private int controlMode;
	/**
	 * For conjoined entries: 1 open, 2 close.
	 */
	private int conjoinedAction;
	private List<Credentials> childList;
	
	
	public List<Credentials> getChildList() {
		return childList;
	}

	/**
	 * Stores the caller's own list, so later changes to that list show through getChildList.
	 */
	public void setChildList(List<Credentials> childList) {
		this.childList = childList;
	}

	public void setControlMode(int controlMode) {
		this.controlMode = controlMode;
	}

	public void setConjoinedAction(int conjoinedAction) {
		this.conjoinedAction = conjoinedAction;
	}

	public int getControlMode() {
		return controlMode;
	}

	public int getConjoinedAction() {
		return conjoinedAction;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getZwPort() {
		return zwPort;
	}

	public void setZwPort(int zwPort) {
		this.zwPort = zwPort;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public boolean isBind() {
		return bind;
	}
	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public boolean isAssScene() {
		return assScene;
	}

	public void setAssScene(boolean assScene) {
		this.assScene = assScene;
	}

	public int getRoomId2() {
		return roomId2;
	}


	public void setRoomId2(int roomID) {
		this.roomId2 = roomID;
	}


	public ArrayList<SceneAssMulitEleItem> getSceneAssMultiChilds() {
		return sceneAssMultiChilds;
	}

	public void setSceneAssMultiChilds(
			ArrayList<SceneAssMulitEleItem> sceneAssMultiChilds) {
		this.sceneAssMultiChilds = sceneAssMultiChilds;
	}

	public ArrayList<SceneAssEleItem> getSceneAssSlltcChilds() {
		return sceneAssSlltcChilds;
	}

	public void setSceneAssSlltcChilds(
			ArrayList<SceneAssEleItem> sceneAssSlltcChilds) {
		this.sceneAssSlltcChilds = sceneAssSlltcChilds;
	}

	public int getAssId() {
		return assId;
	}

	public void setAssId(int assId) {
		this.assId = assId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
	
	public String getSceneCode() {
		return sceneCode;
	}

	public void setSceneCode(String sceneCode) {
		this.sceneCode = sceneCode;
	}

	/**
	 * Prints jsonStr as mJSONObjectSTr, roomId2 as roomID and cmd as Cmd. The scene code, node id,
	 * port, selection, control fields and childList are left out, and the nested lists print
	 * through their elements' toString.
	 */
	@Override
	public String toString() {
		return "SceneAssEleItem [mJSONObjectSTr=" + jsonStr + ", roomName="
				+ roomName + ", assId=" + assId + ", sceneAssMultiChilds="
				+ sceneAssMultiChilds + ", sceneAssSlltcChilds="
				+ sceneAssSlltcChilds + ", roomID=" + roomId2 + ", Cmd=" + cmd
				+ ", isAssScene=" + assScene + ", isBind=" + bind + "]";
	}
	
	
	
}
