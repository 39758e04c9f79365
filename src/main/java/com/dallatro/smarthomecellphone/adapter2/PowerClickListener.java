/*
 * Sends a power toggle for the tagged Electric: an IR power command for control type three, a
 * factory-built URL for four wifi types, and sendPowerCmd otherwise.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

public class PowerClickListener extends ElectricCommandHandler implements View.OnClickListener{

	public PowerClickListener(Context context, BaseAdapter adapter) {
		super(context,adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof Electric) {
			Electric e = (Electric)v.getTag();
			String type = e.getElectricType();
			boolean b=e.hasControlTypeThree();
			String cm = "";
			
			if (b){
				cm = "sendIR2PowerCmd?" + "eid=" + e.getElectricId() + "&channel=" + e.getElectricZwavePort() + "&devId=" + e.getDeviceId();

			}else{
				// type must be non-null here, since equals is called on it; wifiAir and
				// wifiProjector fall through to sendPowerCmd.
				if (type.equals("wifiDVD")||
						type.equals("wifiFan")||type.equals("wifiDVB")||type.equals("wifiTV")) {
					cm = ElectricIntentFactory.buildWifiPowerOnUrlDevice(type, e.getElectricId(), e.getDeviceId());
				}else{
					cm = "sendPowerCmd?" + "eid=" + e.getElectricId() + "&channel=" + e.getElectricZwavePort() + "&devId=" + e.getDeviceId();
				}
			}
			// No status is changed locally and no rollback value is set.
			sendCommand( e, cm);
		}
	}

}
