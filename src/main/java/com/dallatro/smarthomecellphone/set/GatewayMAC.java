/*
 * Shows the gateway's MAC address and lets the user submit a new one. onCreate builds the input
 * helper over inputLayout and sends getMACAddress. Save validates the input and sends
 * modifyMACAddress. Both replies arrive in responseHandler, which tells them apart by msg.what. A
 * successful change triggers a fresh read and clears the input.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.MacAddressInput;
import com.dallatro.smarthomecellphone.unit.MacValidator;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayMAC extends BaseActivity {
	private LinearLayout inputLayout;
	private TextView macAddressText;
	private SendDataDialog progressDialog;
	private String emptyInputMessage = "";
	private MacAddressInput inputHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_update_gateway_mac);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back),
						getString(R.string.gateway_mac_set));
		findView();
		// Must come after findView, because the helper needs inputLayout to be bound.
		inputHelper = new MacAddressInput(this, inputLayout);
		
		progressDialog = new SendDataDialog(this);
		requestMacAddress();
	}

	protected void requestMacAddress() {
		Message msg = responseHandler.obtainMessage();
		// The handler's case 120 matches this read request.
		msg.what = 120;
		sendDatatoServer("getMACAddress", msg);
	}

	@Override
	public void findView() {
		inputLayout = (LinearLayout) findViewById(R.id.inputMACAddressLayout);
		macAddressText = (TextView) findViewById(R.id.macAddressText);

		findViewById(R.id.saveBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = inputHelper.getValue();
				// Null, empty or MacValidator-rejected input stops here, so no request is sent.
				if (value == null || value.length() == 0 || !MacValidator.isValid(value)) {
					ToastUtil.showLong(GatewayMAC.this, emptyInputMessage);
					return;
				}
				Message msg = responseHandler.obtainMessage();
				msg.what = 102;
				// The value is appended to the command string as entered, and the reply is tagged
				// 102.
				sendDatatoServer("modifyMACAddress?value=" + value, msg);
			}
		});
	}

	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If there is no reply object or parsing fails, status stays -1 and message stays "",
			// so neither success branch runs.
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
						// The address is read from data.address in the reply; a missing field is
						// caught and the text is left unchanged.
						String address = o.getJSONObject("data").getString("address");
						System.out.println("address:" + address);
						macAddressText.setText(address);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLong(GatewayMAC.this, message);
				}
				break;
			case 102:
				progressDialog.dismissDialog();
				if (status == 1) {
					// After a successful change the address is read again so the shown value comes
					// from the gateway, and the input is cleared.
					requestMacAddress();
					inputHelper.setValue("");
				}
				ToastUtil.showLong(GatewayMAC.this, message);
				break;
			}
		}
	};
}
