/*
 * Mirror of the off listener: maps the tagged Electric's type to the server's power-on command and
 * sends it. Control type three takes precedence, JTB100806 shares the alarm command, and unmatched
 * or null types fall back to setOn.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

/**
 * OPEN button listener for Electrics
 * 电器item的打开点击处理器
 *
 */
public class OpenClickListener extends ElectricCommandHandler implements View.OnClickListener{

	public OpenClickListener(Context context, BaseAdapter adapter) {
		super(context,adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof Electric) {
			Electric e = (Electric) v.getTag();
			String type = e.getElectricType();
			int id = e.getElectricId();
			String cmd = "";
			if (e.hasControlTypeThree()) {
				// btnIndex 0 selects the power-on button; the off listener uses 1.
				cmd = "sendIR2cmd?" + "eid=" + e.getElectricId() + "&btnIndex=0&channel=" + e.getElectricZwavePort()
						+ "&devId=" + e.getDeviceId();
			} else if ("aircond2g".equals(type)) {
				// This command carries the electric id instead of a device id.
				cmd = "airBoxOpen?" + "nid=" + e.getElectricNodeId() + "&eid=" + e.getElectricId();
			} else if ("zxt110".equals(type) || "ZXT110".equals(type)) {
				cmd = "zxt110Open?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("alarm".equals(type) ||"JTB100806".equals(type)) {
				cmd = "alarmOpen?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("standardswitchpanel".equals(type)) {
				cmd = "basicOn?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("watervalve".equals(type)) {
				cmd = "switchOn?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("aircond".equals(type)) {
				cmd = "sendLearnedCmd?" + "eid=" + e.getElectricId() + "&channel=" + e.getElectricZwavePort()
						+ "&btnIndex=0&devId=" + e.getDeviceId();
			} else if (   "wifiProjector".equals(type) 
					   || "wifiAir".equals(type) 
					   || "wifiDVD".equals(type) 
					   || "wifiTV".equals(type) 
					   || "wifiFan".equals(type) 
					   || "wifiDVB".equals(type)) {
				// Only these six wifi types use the factory-built URL.
				cmd = ElectricIntentFactory.buildWifiPowerOnUrl(type, id, e.getDeviceId());
			} else if ("daikinPPanel".equals(type)) {
				cmd = "daikinOpen?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			} else if ("VRVAircond".equals(type)) {
				// VRV
				cmd = "VRVairPower?eid="+ id +"&Onoff=1"; 
			}else if ("86TypeSocket".equals(type)) {
				// 86TypeSocket and FT145k19 show 255 immediately and pass 0 as the rollback value,
				// so a failed or declined command switches the item back off.
				String command = String.format("setSwitch?nid=%d&bit=%d&value=%d&devId=%s", e.getElectricNodeId(),e.getElectricZwavePort(),255,e.getDeviceId());
				e.setElectricStatus(255);
				sendPortCommand(e, 0, command);
				return ;
			}else if("FT145k19".equals(type)){
				String command = "setOn?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
				e.setElectricStatus(255);
				sendPortCommand(e, 0, command);
				return ;
			}else {
				cmd = "setOn?" + "nid=" + e.getElectricNodeId() + "&devId=" + e.getDeviceId();
			}
			// The other types are sent with no rollback value and no local status change.
			sendCommand(e, cmd);
		}
	}
}
