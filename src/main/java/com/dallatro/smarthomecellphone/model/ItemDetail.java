/*
 * Plain Serializable holder for one saved item, so it can travel as an extra between screens;
 * config stays raw JSON text and is never parsed here.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;

/**
 * One saved item of the Xiaobai list: id, name, devId, add time, its Config JSON and host name.
 */
public class ItemDetail implements Serializable {
	private int id;
	private String name;
	private String devId;
	/**
	 * Set only; this class has no getter for the add time.
	 */
	private String addTime;
	/**
	 * JSON text as stored; callers parse it themselves.
	 */
	private String config;
	private String hostName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
