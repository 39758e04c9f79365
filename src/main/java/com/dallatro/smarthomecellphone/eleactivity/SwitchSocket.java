/*
 * Shows a single on/off socket control with a red indicator and one button whose label offers the
 * opposite action. onCreate reads the starting state from electricData's Status, and onDataLoaded
 * applies later updates only when their nid matches this screen's nodeId. A click picks the
 * command by comparing the button's current label.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchSocket extends BaseEleActivity {
	private Button btnOn;
	private boolean switchOn = false;
	private ImageView imgRed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_switchsocket);
		HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
		headerBar.setTexts(backLabel, electricName);
		btnOn = (Button) findViewById(R.id.btn_on);

		// initValue stays 0 if Status is missing, so the screen starts in the off state.
		int initValue = 0;
		try {
			initValue = electricData.getInt("Status");
			controlValue = initValue;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any positive status counts as on: the indicator is shown and the button offers off.
		if (initValue > 0) {
			imgRed = (ImageView) findViewById(R.id.img_red);
			imgRed.setVisibility(View.VISIBLE);
			btnOn.setText(R.string.ele_off);
		} else {
			imgRed = (ImageView) findViewById(R.id.img_red);
			imgRed.setVisibility(View.GONE);
			btnOn.setText(R.string.ele_on);
		}

		btnOn.setOnClickListener(createClickListener());
	}
	
	@Override
	protected void onDataLoaded(JSONObject data) throws JSONException {
		super.onDataLoaded(data);
		Log.i("开关插座:",data.toString());
		// If a key is missing, the defaults of 0 stay; a nid of 0 then matches only when nodeId is
		// also 0.
		int nid = 0,value = 0;
		try {
			nid = data.getInt("nid");
			value = data.getInt("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(nodeId==nid){
			if (value > 0) {
				imgRed = (ImageView) findViewById(R.id.img_red);
				imgRed.setVisibility(View.VISIBLE);
				btnOn.setText(R.string.ele_off);
			} else {
				imgRed = (ImageView) findViewById(R.id.img_red);
				imgRed.setVisibility(View.GONE);
				btnOn.setText(R.string.ele_on);
			}
		}
	}

	protected View.OnClickListener createClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A label equal to the on text sends setOn, sets controlValue to 0 and shows the
				// indicator. The label itself is not changed here, only in onDataLoaded.
				if (((Button) view).getText().equals(getString(R.string.ele_on))) {
					controlValue = 0;
					sendCommand("setOn?nid=" + nodeId + "&devId=" + devId);
					imgRed.setVisibility(View.VISIBLE);
				} else {
					// The off path sets controlValue to 1, sends setOff and hides the indicator.
					controlValue = 1;
					sendCommand("setOff?nid=" + nodeId + "&devId=" + devId);
					imgRed.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
