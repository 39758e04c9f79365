/*
 * Adds a VRV air-conditioner address to a room, or changes an existing one, by sending a request
 * and reacting to the reply. readIntentData picks the mode: an "addr" extra other than -1 means
 * edit. It must run before initAddressInput, which pre-fills that address. Saving checks that the
 * typed address is between 0 and 127, then sends an add or modify request. The request's message
 * code later picks the matching branch in the response handler. A reply with status 1 closes the
 * screen, and any other reply shows its "msg" text.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONObject;

public class AddVrvAircondActivity extends BaseActivity {
	private int roomId;
	private int address;
	private int equipmentId;
	private int networkId;
	private EditText addressInput;
	private AddVrvAircondActivity activity;
	private String deviceId;
	/**
	 * 是否是编辑主机
	 */
	private boolean isEdit = false;
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String addressStr = addressInput.getText().toString().trim();
			if (addressStr == null || TextUtils.isEmpty(addressStr))
				return;
			// The length check runs first, so Integer.valueOf never sees a long string. "128"
			// passes it but fails the range check, and so does "-1".
			if (addressStr.length() > 3) {
				ToastUtil.showLong(activity,
						getResources().getString(R.string.vrv_address_scrope_alert));
			} else if (Integer.valueOf(addressStr) > 127
					|| Integer.valueOf(addressStr) < 0) {
				ToastUtil.showLong(activity,
						getResources().getString(R.string.vrv_address_scrope_alert));
			} else {
				if (isEdit) {
					// Saving an unchanged address in edit mode sends nothing and keeps the screen
					// open.
					if (address == Integer.valueOf(addressStr))
						return;
					sendModifyRequest(Integer.valueOf(addressStr));
				} else {
					sendAddRequest(Integer.valueOf(addressStr));
				}
			}
		}
	};
	private Handler responseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int result = -1;
			String message = null;
			// If msg.obj is not JSON with a "status" field, result stays -1 and the reply is
			// handled as a failure. The toast message is then null whenever "msg" was not read.
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				result = jsonObject.getInt("status");
				if (!jsonObject.isNull("msg")) {
					message = jsonObject.getString("msg");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case 1056: // add response
				loadingDialog.dismissDialog();
			
				if (result == 1) {
					finish();
				} else {
					ToastUtil.showLong(activity, message);
				}
				break;
			case 1069: // modify response
				if (loadingDialog != null)
					loadingDialog.dismissDialog();
			
				if (result == 1) {
					finish();
				} else {
					ToastUtil.showLong(activity, message);
				}
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_addvrvaircond);
		activity  = this;
		initTitleBar();
		readIntentData();
		initAddressInput();
	}

	public void initTitleBar() {
		ActionBar indicatorTitleBar = new ActionBar(this);
		indicatorTitleBar.setSaveListener(confirmListener);
		indicatorTitleBar.setTitle(getString(R.string.vrv_add));
	}
	private void initAddressInput() {
		addressInput = (EditText) findViewById(R.id.et_add_vrvaircond);
		if (isEdit) {
			addressInput.setText(String.valueOf(address));
		}
	}

	private void readIntentData() {
		Intent intent = getIntent();
		// Missing extras default to -1, and an "addr" of -1 is what puts the screen in add mode.
		roomId = intent.getIntExtra("rid", -1);
		networkId = intent.getIntExtra("nid", -1);
		address = intent.getIntExtra("addr", -1);
		equipmentId = intent.getIntExtra("eid", -1);
		networkId = intent.getIntExtra("nid", -1);
		deviceId = intent.getStringExtra("devId");
		if (address != -1) {
			isEdit = true;
		} else {
			isEdit = false;
		}
		Log.i("getIntentData==", "oldAddr/eid/nid=="+address+"/"+equipmentId+"/"+networkId+"/isEdit="+isEdit);
	}
	private void sendModifyRequest(int editAddress){
		android.os.Message msg = responseHandler.obtainMessage();
		msg.what = 1069;
		// %s writes "null" into the query when no "devId" extra was given.
		String modRequest = String
				.format("modVRVairInfo?eid=%d&nid=%d&addr=%d&devId=%s", equipmentId,
						networkId,editAddress,deviceId);
		sendDatatoServer(modRequest, msg);
	}

	private void sendAddRequest(int addNum) {
		android.os.Message msg = responseHandler.obtainMessage();
		// Code 1056 tags this message so its reply takes the add branch of responseHandler, while
		// modify requests use 1069.
		msg.what = 1056;
		String addRequestString = String
				.format("addVRVairInfo?nid=%d&rid=%d&addr=%d&devId=%s",
						networkId, roomId, addNum, deviceId);
		sendDatatoServer(addRequestString, msg);
	}
}
