/*
 * A serializable pair of strings with no logic or checks. Both are null until set, and Java
 * derives the serialVersionUID from the class shape because none is declared.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;

/**
 * A pair of strings: callers keep a time period in it, start as username and end as password.
 */
public class Credentials implements Serializable {
	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
