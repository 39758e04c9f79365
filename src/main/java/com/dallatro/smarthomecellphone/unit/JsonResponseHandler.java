/*
 * Parses a handler message's object as a JSON reply, storing the object, its status and its msg
 * text in public fields that are reset before each message; Integer objects, null objects and
 * ignored replies leave status at -1.
 */
package com.dallatro.smarthomecellphone.unit;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends Handler {
	public int status;
	public String msg = "";
	public JSONObject json = null;
	//是否忽略服务器返回的数据。
	private boolean ignoreResponses = false;
	public void setIgnoreResponses(boolean ignore) {
		ignoreResponses = ignore;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		json = null;
		this.msg = "";
		status = -1;
		if (msg.obj != null && !ignoreResponses) {
			try {
				if(!(msg.obj instanceof Integer)) {
					json = new JSONObject(msg.obj.toString());
					status = json.getInt("status");
					if(!json.isNull("msg")) {
						this.msg = json.getString("msg");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
