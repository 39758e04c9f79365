/*
 * Three fields with getters and setters and no checks. The strings stay null and port stays 0
 * until they are set.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * An object the user can apply for authority on (ApplyObjectAuthority): user holds its name,
 * port its id and pass its gateway devId.
 */
public class ConnectionInfo {
	private String user;
	private String pass;
	private int port;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
