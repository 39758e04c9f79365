/*
 * Reads and sets the port the gateway listens on. onCreate sends getListenPort, and the reply
 * fills the edit text. Save accepts only whole numbers from 1025 to 10000 and sends setListenPort.
 * On success it resets SysApplication.retryCount and shows a RestartCountdown dialog with the
 * server's message. Both replies come through responseHandler, keyed by msg.what.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.RestartCountdown;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayPort extends BaseActivity {
	private EditText portEditText;
	private SendDataDialog progressDialog;
	/**
	 * Starts at 7777 and is overwritten by the value in the read reply; saving uses a separate
	 * local variable, not this field.
	 */
	private int port = 7777;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_gateway_port);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back),
						getString(R.string.gateway_port_set));
		findView();

		Message msg = responseHandler.obtainMessage();
		msg.what = 120;
		// The dialog is created before the request is sent, because the handler dismisses it for
		// both kinds of reply.
		progressDialog = new SendDataDialog(this);
		sendDatatoServer("getListenPort", msg);
	}

	@Override
	public void findView() {
		portEditText = (EditText) findViewById(R.id.portEditText);
		findViewById(R.id.saveBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (portEditText.getText() == null || portEditText.getText().toString().length() <= 0) {
					ToastUtil.showShortResource(GatewayPort.this, R.string.INPUT_1025_10000_VALUE);
					return;
				} else {
					// This local variable shadows the field, so the typed value never changes the
					// field.
					int port;
					try {
						port = Integer.parseInt(portEditText.getText().toString());
					} catch (NumberFormatException e) {
						// Not a valid number: treated as out of range
						port = -1;
					}
					// The bounds are inclusive: 1025 and 10000 pass, while 1024 and 10001 fail.
					// Text that is not a number, including digits too large for an int such as
					// 99999999999, fails to parse and becomes -1, which is also rejected.
					if (port < 1025 || port > 10000) {
						ToastUtil.showShortResource(GatewayPort.this, R.string.INPUT_1025_10000_VALUE);
						return;
					} else {
						Message msg = responseHandler.obtainMessage();
						msg.what = 102;
						sendDatatoServer("setListenPort?p=" + port, msg);
					}
				}

			}
		});
	}

	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If there is no reply object or parsing fails, status stays -1 and message stays "",
			// so the error branch shows an empty toast.
			JSONObject o = new JSONObject();
			int status = -1;
			String message = "";
			loadingDialog.dismissDialog();
			if (msg.obj != null) {
				try {
					o = new JSONObject(msg.obj.toString());
					status = o.getInt("status");
					message = o.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
			case 120:
				progressDialog.dismissDialog();
				if (status == 1) {
					try {
						// Updates the port field as well as the text box.
						port = o.getJSONObject("data").getInt("port");
						System.out.println("port:" + port);
						portEditText.setText(port + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLong(GatewayPort.this, message);
				}
				break;
			case 102:
				progressDialog.dismissDialog();
				if (status == 1) {
					// The retry counter is reset to 0 before the countdown dialog is shown.
					SysApplication.retryCount = 0;
					RestartCountdown dialog = new RestartCountdown(GatewayPort.this);
					dialog.setMessage(message);
					dialog.show();
				} else {
					ToastUtil.showLong(GatewayPort.this, message);
				}
				break;
			}
		}
	};
}
