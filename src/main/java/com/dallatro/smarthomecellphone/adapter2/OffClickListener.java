/*
 * Maps the tagged Electric's type to the server's power-off command and sends it through the base
 * handler. Devices with control type three take precedence over any type match, and unmatched
 * types fall back to setOff. The type comparisons are literal-first, so a null type also reaches
 * the fallback.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

/**
 * OFF button listener for Electrics
 * 电器item的关闭点击处理器
 *
 */
public class OffClickListener extends ElectricCommandHandler implements View.OnClickListener{

	public OffClickListener(Context context,BaseAdapter adapter) {
		super(context,adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof Electric) {
			Electric e = (Electric) v.getTag();
			String type = e.getElectricType();
			int id = e.getElectricId();
			String cmd = "";
			// Button index 1 is off for these commands; OpenClickListener sends 0.
			if (e.hasControlTypeThree()) {
				cmd = "sendIR2cmd?" + "eid=" + e.getElectricId() + "&btnIndex=1&channel=" + e.getElectricZwavePort()
						+ "&devId=" + e.getDeviceId();
			} else if ("aircond2g".equals(type)) {
				cmd = "airBoxClose?" + "nid=" + e.getElectricNodeId() + "&eid=" + e.getElectricId();
			} else if ("zxt110".equals(type) || "ZXT110".equals(type)) {
				cmd = "zxt110Close?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("alarm".equals(type)) {
				cmd = "alarmClose?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("standardswitchpanel".equals(type)) {
				cmd = "basicOff?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("watervalve".equals(type)) {
				cmd = "switchOff?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("aircond".equals(type)) {
				cmd = "sendLearnedCmd?" + "eid=" + e.getElectricId() + "&channel=" + e.getElectricZwavePort()
						+ "&btnIndex=1&devId=" + e.getDeviceId();
			} else if ("wifiProjector".equals(type) 
					|| "wifiAir".equals(type) || "wifiDVD".equals(type) 
					|| "wifiTV".equals(type) || "wifiFan".equals(type) 
					|| "wifiDVB".equals(type)) {
				// ElectricIntentFactory builds the URL for the listed wifi types from the type, id
				// and device id.
				cmd = ElectricIntentFactory.buildWifiPowerOffUrl(type,id,e.getDeviceId());
			} else if ("daikinPPanel".equals(type)) {
				cmd = "daikinClose?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("VRVAircond".equals(type)) {
				// VRV
				cmd = "VRVairPower?eid="+ id +"&Onoff=0"; 
			}else if("86TypeSocket".equals(type)){
				// These two types are turned off locally first and sent with 255 as the rollback
				// value, so a failed reply restores the on state; the other branches change no
				// status.
				String command = String.format("setSwitch?nid=%d&bit=%d&value=%d&devId=%s", e.getElectricNodeId(),e.getElectricZwavePort(),0,e.getDeviceId());
				e.setElectricStatus(0);
				sendPortCommand(e, 255, command);
				return ;
			}else if("FT145k19".equals(type)){
				String command = "setOff?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
				e.setElectricStatus(0);
				sendPortCommand(e, 255, command);
				return ;
			}else {
				cmd = "setOff?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			}
			// Sent without a rollback value, so the displayed status is left to the reply.
			sendCommand(e, cmd);
		}
	}

}
