/*
 * Sends commands through the application's httpRequester. When getNetworkType reports 0, it
 * instead stores the last command and shows NetworkHelper's dialog; send() replays the stored
 * command.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.os.Message;

import com.dallatro.smarthomecellphone.unit.SysApplication;

import java.util.HashMap;

/**
 * Sends a screen's commands to the logged-in gateway. Without a network the command is held
 * back and the "no network" prompt is shown; send() sends the held command later (after a login).
 */
public class LoginPromptHelper {
	private Activity activity;
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private String pendingProtocol;
	private Message pendingMessage;

	public LoginPromptHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The reply is delivered to msg's handler.
	 */
	public void sendMessage(String protocol, Message msg) {
		// Only one command is held: a second call while offline replaces the first.
		if (NetworkHelper.getNetworkType(activity) == 0) {
			pendingProtocol = protocol;
			pendingMessage = msg;
			NetworkHelper.getInstance().showNetworkDialog(activity);
			return;
		}
		// params is reused, so each call overwrites the same "msg" entry.
		params.put("msg", msg);
		SysApplication.getInstance().httpRequester.sendRequest(protocol, params, null);
	}

	/**
	 * Sends the command held back by sendMessage, if any.
	 */
	public void send() {
		if (pendingProtocol == null) {
			return;
		}
		String protocol = pendingProtocol;
		Message msg = pendingMessage;
		// The pending fields are cleared before resending. If the network is still down,
		// sendMessage stores the command again and shows the dialog again, so the command is not
		// lost.
		pendingProtocol = null;
		pendingMessage = null;
		sendMessage(protocol, msg);
	}
}
