/*
 * Serializable holder for one gateway user, so a user can be passed to another screen as an extra.
 * uid, id and userId are three separate ints that nothing here ties together, so keep them apart
 * when mapping the gateway's keys.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;

/**
 * A user account of the gateway as its user lists give it ("Name", "Uid", "ID", "Authority",
 * "IP", "Device", "LastLoginIP", "LastLoginDevice", "Lock"). Authority "0" is a manager; lock 1
 * means locked.
 */
public class UserProfile implements Serializable {
	private String name;
	private int uid;
	private int id;
	private int userId;
	/**
	 * Text, not a number: a manager is found by comparing with "0" as a string.
	 */
	private String authority;
	private String ip;
	private String device;
	private String lastLoginIp;
	private String lastLoginDevice;
	private int lock;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Set only, as is ip below; this class has no getter for either.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public String getLastLoginDevice() {
		return lastLoginDevice;
	}

	public void setLastLoginDevice(String lastLoginDevice) {
		this.lastLoginDevice = lastLoginDevice;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}
}
