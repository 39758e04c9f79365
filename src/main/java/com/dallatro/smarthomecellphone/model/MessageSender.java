/*
 * Wraps one gateway command: the caller's Message goes into the request parameters under the key
 * "msg", and the command is handed to RequestManager's shared instance for this context.
 */
package com.dallatro.smarthomecellphone.model;

import android.content.Context;
import android.os.Message;

import com.sdk.login.RequestManager;

import java.util.HashMap;

/**
 * Base of the helpers that send commands to the logged-in gateway outside a screen's own
 * sendDatatoServer. The gateway's reply is delivered to msg's handler; a null msg sends the
 * command without waiting for a reply.
 */
public class MessageSender {

	public void send(Context context, String cmd, Message msg) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", msg);
		RequestManager.getInstance(context).sendRequest(cmd, params, null);
	}
}
