/*
 * Two stores in one class: the fields of a saved login are columns of LitePal's table for
 * UserInfo, while getGatewayInfo and setGatewayInfo use the "gatewayInfo" preferences file instead
 * and never touch that table. Only iP, port, name and password cross into preferences; devid, flag
 * and loginType do not.
 */
package com.dallatro.smarthomecellphone.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.litepal.crud.DataSupport;

/**
 * A saved login, kept by LitePal: loginType 1 is a gateway (LAN) user of the gateway devid, 2 a
 * cloud account. flag is the login model the user last signed in with.
 * The old login screen (SetLoginActivity) also keeps one gateway address here, in preferences:
 * getGatewayInfo reads it, setGatewayInfo saves it.
 */
public class UserInfo extends DataSupport {
	private int id;
	private String name;
	private String password;
	private String devid;
	private boolean flag;
	private int loginType;
	private String iP;
	private String port;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Set only; this class has no getter for loginType.
	 */
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getiP() {
		return iP;
	}

	public void setiP(String iP) {
		this.iP = iP;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * The gateway address, name and password saved by setGatewayInfo; empty strings when none.
	 */
	public static UserInfo getGatewayInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("gatewayInfo", Context.MODE_PRIVATE);
		// A fresh object, not loaded from the LitePal table, so its id is 0 and its devid, flag
		// and loginType keep their defaults.
		UserInfo info = new UserInfo();
		info.setiP(sp.getString("ip", ""));
		info.setPort(sp.getString("port", ""));
		info.setName(sp.getString("name", ""));
		info.setPassword(sp.getString("password", ""));
		return info;
	}

	public void setGatewayInfo(Context context) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored. A
		// null field given to putString removes that key, so a later getGatewayInfo reads it back
		// as an empty string.
		context.getSharedPreferences("gatewayInfo", Context.MODE_PRIVATE).edit()
				.putString("ip", iP).putString("port", port).putString("name", name)
				.putString("password", password).commit();
	}
}
