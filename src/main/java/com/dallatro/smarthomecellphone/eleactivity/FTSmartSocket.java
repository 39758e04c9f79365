/*
 * Shows a smart socket's voltage, current, energy and power readings and switches the socket on or
 * off. onCreate binds the views, sets the initial state text from the cached item and asks for the
 * power readings. Each request carries a Message from messageHandler whose what code (101
 * readings, 102 switch on, 103 switch off) tells the handler how to read the JSON reply that comes
 * back in msg.obj. The open and close views reuse the same request path through onClick.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FTSmartSocket extends BaseEleActivity implements View.OnClickListener {
	private TextView voltageText;
	private TextView currentText;
	private TextView energyText;
	private TextView powerText;
	private TextView openButton;
	private TextView closeButton;
	private TextView stateText;

	/**
	 * Receives every reply sent through sendCommandMessage; the loading dialog is dismissed first,
	 * so it closes even for an unknown what code or a reply that fails to parse.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismissDialog();
			try {

				switch (msg.what) {
				
				case 101:
					// Readings are read as strings and the unit is appended, so a "voltage" of
					// "220" is shown as "220V".
					JSONObject data = new JSONObject(msg.obj.toString())
							.getJSONObject("data");
					if (data != null) {
						voltageText.setText(data.getString("voltage") + "V");
						currentText.setText(data.getString("electricCurrent")
								+ "A");
						energyText.setText(data.getString("electricEnergy")
								+ "kWh");
						powerText.setText(data.getString("power") + "W");
					}
					break;
				case 102:
					// Only status 1 counts as success; any other value shows the failure text and
					// leaves the socket state shown as failed.
					if (new JSONObject(msg.obj.toString()).getInt("status") == 1) {
						// 开成功
						stateText.setText(getString(R.string.ft_state_open));
					} else {
						stateText.setText(getString(R.string.ft_state_open_fail));
					}
					break;
				case 103:
					if (new JSONObject(msg.obj.toString()).getInt("status") == 1) {
						// 关成功
						stateText.setText(getString(R.string.ft_state_close));
					} else {
						stateText
								.setText(getString(R.string.ft_state_close_fail));
					}
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_smartpower_plug);
		HeaderBar bar = new HeaderBar(this, R.id.tv_room_name,
				R.id.tv_ele_name);
		bar.setTexts(backLabel, electricName);

		voltageText = (TextView) findViewById(R.id.tvVoltage);
		currentText = (TextView) findViewById(R.id.tvElectric);
		energyText = (TextView) findViewById(R.id.tvEnergy);
		powerText = (TextView) findViewById(R.id.tvPower);
		openButton = (TextView) findViewById(R.id.tvOpen);
		closeButton = (TextView) findViewById(R.id.tvClose);
		stateText = (TextView) findViewById(R.id.tvSocketState);
		// Until a reply arrives, a cached status of 0 shows closed and any other value shows open.
		stateText.setText(clickedItem.getElectricStatus() == 0 ? getString(R.string.ft_state_close)
				: getString(R.string.ft_state_open));
		openButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// what 101 routes the reply to the readings branch of messageHandler.
		Message msg = messageHandler.obtainMessage();
		msg.what = 101;
		sendCommandMessage(
				String.format("getPowerUse?nid=%s&devId=%s", nodeId, devId),
				msg);
	}

	@Override
	public void onClick(View view) {
		// A fresh Message per tap; the view id picks code 102 (setOn) or 103 (setOff), and both
		// requests carry the same nid and devId parameters.
		final Message msg = messageHandler.obtainMessage();
		switch (view.getId()) {
		case R.id.tvOpen:
			msg.what = 102;
			sendCommandMessage(
					String.format("setOn?nid=%s&devId=%s", nodeId, devId), msg);
			break;
		case R.id.tvClose:
			msg.what = 103;
			sendCommandMessage(
					String.format("setOff?nid=%s&devId=%s", nodeId, devId), msg);
			break;

		default:
			break;
		}
	}

}
