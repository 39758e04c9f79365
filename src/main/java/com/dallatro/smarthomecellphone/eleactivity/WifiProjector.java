/*
 * Builds the Wi-Fi projector remote. It inflates view_wifi_pro with the status bar handling, fills
 * the header, and binds a RemoteControlHelper to electricId, devId and "wifiProjectorCtl". The
 * match button opens a type 1 WifiMatchDialog for the same appliance and device. Its success
 * callback, and a result with request code 2, both rebuild the helper from those arguments.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.RemoteControlHelper;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.WifiMatchDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

/**
 * WiFi投影仪
 */
public class WifiProjector extends BaseEleActivity {
	
	private RemoteControlHelper controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtil.inflateWithStatusBar(this,R.layout.view_wifi_pro);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
			.setTexts(getResources().getString(R.string.back), electricName);
		controller = new RemoteControlHelper(this, electricId, devId, "wifiProjectorCtl");
		findViewById(R.id.btn_match).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiMatchDialog dialog = new WifiMatchDialog(WifiProjector.this);
				dialog.setType(1);
				dialog.setEntityId(electricId);
				dialog.setDevId(devId);
				dialog.setListener(new WifiMatchDialog.MatchFinishedListener() {
					@Override
					public void onMatchSuccess() {
						controller = new RemoteControlHelper(WifiProjector.this, electricId, devId, "wifiProjectorCtl");
					}
				});
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode："+requestCode);
		System.out.println("resultCode："+resultCode);
		// Only request code 2 is handled. dismissDialog is called on the current helper before a
		// new helper replaces it in the field, since nothing else references the old one.
		if(requestCode == 2){
			controller.dismissDialog();
			controller = new RemoteControlHelper(this, electricId, devId, "wifiProjectorCtl");
		}
    }
	
}
