/*
 * Plain holder for one self-check result row; every field starts at zero or null until the screen
 * sets it, and nothing is checked or derived here.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * A generic record of one self-check result row (SelfCheckingActivity fills it).
 */
public class EventRecord {
	private int type;
	private String name;
	private String description;
	private long timestamp;
	private String icon;
	/**
	 * Kept as a plain int; this class gives no meaning to its values.
	 */
	private int status;
	/**
	 * level and remark can be set, but this class offers no getter for them.
	 */
	private int level;
	private String remark;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
