/*
 * Dialog wrapper that forwards an android.os.Message to a URL through the application's shared
 * HTTP requester, placing it in a parameter map under the key msg.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.dallatro.smarthomecellphone.unit.SysApplication;

import java.util.HashMap;

/**
 * message dialog
 * 
 */
public class MessageDialog extends Dialog {

	private HashMap<String, Object> params;
	private Context context;

	public MessageDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		params = new HashMap<String, Object>();

	}

	/**
	 * params is created in onCreate, so this must run after the dialog has been created; every
	 * call reuses the same map and replaces the previous msg entry.
	 */
	public void sendMessage(String url, Message msg) {

		params.put("msg", msg);
		SysApplication.getInstance().httpRequester.sendRequest(url, params, null);

	}

}
