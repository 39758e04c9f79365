/*
 * Plain holder for one receiver button and its link. Both link kinds share this one class, and
 * nothing here marks which kind is in use, so a reader must tell them apart from the fields
 * themselves, for example by whether sid is set.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * One button (bit) of a voice receiver and what it is linked to: a scene (sid, sightName, extra
 * holds the scene devId) or a device command (eid, nid, ename, iface, port, param).
 */
public class VoicerReceiverBean {
	private int index;
	private String value;
	private int port;
	private String icon;
	/**
	 * The ids come in mixed types: sid and eid are text while nid, port and bit are ints, so
	 * compare sid and eid with equals, not ==.
	 */
	private String sid;
	private int bit;
	private String iface;
	private String roomName;
	private int nid;
	private String ename;
	private String sightName;
	private String type;
	private String eid;
	/**
	 * Kept as a plain int; this class gives no meaning to its values.
	 */
	private int authorized;
	/**
	 * For a scene link this holds the scene's devId, which is kept apart from the devId field
	 * below.
	 */
	private String extra;
	private String devId;
	/**
	 * Holds the command's parameter wrapped in ParamBean rather than as a plain string.
	 */
	private ParamBean param;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getBit() {
		return bit;
	}

	public void setBit(int bit) {
		this.bit = bit;
	}

	public String getIface() {
		return iface;
	}

	public void setIface(String iface) {
		this.iface = iface;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getSightName() {
		return sightName;
	}

	public void setSightName(String sightName) {
		this.sightName = sightName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public int getAuthorized() {
		return authorized;
	}

	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setParam(ParamBean param) {
		this.param = param;
	}

	/**
	 * The parameter of the linked command, as text.
	 */
	public static class ParamBean {
		private String text;

		public void setText(String text) {
			this.text = text;
		}
	}
}
