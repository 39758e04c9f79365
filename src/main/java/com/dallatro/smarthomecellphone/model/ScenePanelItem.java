/*
 * Extends Electric with a scene panel's id, name, Z-Wave port, node id and devId, plus a separate
 * sid, sName and sDevId triple. Its accessors store and return values with no checks.
 */
package com.dallatro.smarthomecellphone.model;

public class ScenePanelItem extends Electric {
	
	private int panelId;
	private String panelName;
	private int zwPort;
	private int panelNodeId;
	private String panelDevId;
	private int sid;
	private String sName;
	private String sDevId;
	/**
	 * panelId has only a setter; toString is the one place that reads it.
	 */
	public void setPanelId(int panelId) {
		this.panelId = panelId;
	}
	public String getPanelName() {
		return panelName;
	}
	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}
	public int getZwPort() {
		return zwPort;
	}
	public void setZwPort(int zwPort) {
		this.zwPort = zwPort;
	}
	public int getPanelNodeId() {
		return panelNodeId;
	}
	public void setPanelNodeId(int panelNodeId) {
		this.panelNodeId = panelNodeId;
	}
	public String getPanelDevId() {
		return panelDevId;
	}
	public void setPanelDevId(String panelDevId) {
		this.panelDevId = panelDevId;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getSName() {
		return sName;
	}
	public void setSName(String sName) {
		this.sName = sName;
	}
	public String getSDevId() {
		return sDevId;
	}
	public void setSDevId(String sDevId) {
		this.sDevId = sDevId;
	}
	
	/**
	 * Labels differ from the field names; for example, panelId prints as panelID and zwPort as
	 * ZWPORT.
	 */
	@Override
	public String toString() {
		return "ScenePanelItem [panelID=" + panelId + ", panelName="
				+ panelName + ", ZWPORT=" + zwPort + ", panelNodeId="
				+ panelNodeId + ", panelDevID=" + panelDevId + ", sid=" + sid
				+ ", sName=" + sName + ", sDevid=" + sDevId + "]";
	}
}
