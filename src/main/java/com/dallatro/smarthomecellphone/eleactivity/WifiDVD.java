/*
 * Shows a Wi-Fi DVD remote whose controls are handled by a RemoteControlHelper bound to this
 * appliance's ids and the "wifiDVDCtl" command. The helper is rebuilt after a successful match in
 * the match dialog and after a result for request code 2, so the screen works through a fresh
 * helper after either.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.RemoteControlHelper;
import com.dallatro.smarthomecellphone.dialog.WifiMatchDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

/**
 * Wifi-DVD
 */
public class WifiDVD extends BaseEleActivity {
    private RemoteControlHelper dvdController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_wifi_dvd);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getResources().getString(R.string.back), electricName);
		dvdController = new RemoteControlHelper(this, electricId, devId, "wifiDVDCtl");

		findViewById(R.id.btn_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiMatchDialog dialog = new WifiMatchDialog(WifiDVD.this);
                // The dialog gets type 4 and this appliance's ids; on success only the helper is
                // replaced.
                dialog.setType(4);
                dialog.setEntityId(electricId);
                dialog.setDevId(devId);
                dialog.setListener(new WifiMatchDialog.MatchFinishedListener() {
                    @Override
                    public void onMatchSuccess() {
                        dvdController = new RemoteControlHelper(WifiDVD.this, electricId, devId, "wifiDVDCtl");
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
        // For request code 2, the old helper's dialog is closed before the helper is replaced.
        // Other request codes are only printed.
        if(requestCode==2){
        	dvdController.dismissDialog();
        	dvdController = new RemoteControlHelper(this, electricId, devId, "wifiDVDCtl");
        }
    }
	
}
