/*
 * Toggles one channel, or the whole device, of a multi-channel switch when a list item view is
 * clicked. The tag is a HashMap holding the Electric and the pressed channel index. The device
 * type picks the server command, and the new status is written into the channel list and shown at
 * once. sendMultiCommand then sends the command, with the opposite value as the rollback.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.dallatro.smarthomecellphone.model.Electric;

import java.util.HashMap;

public class MultiLampOnClickListener extends ElectricCommandHandler implements
	View.OnClickListener {


	private BaseAdapter adapter;

	public MultiLampOnClickListener(Context context, BaseAdapter adapter) {
		super(context, adapter);
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		String cmd = "";
		// status is the new value shown now and port is the value restored on failure; each branch
		// sets them to 255 and 0, or to 0 and 255.
		int status = -1, port = 0;
		if (v.getTag() != null) {
			Log.i("桌面多位开关", "EleMulitLampOnClickListener");
			if (v.getTag() instanceof HashMap) {
				HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
				if (map != null) {
					Electric e = (Electric) map.get("Electric");
					int subIndex = (Integer) map.get("port");
					String type = e.getElectricType();
					boolean sta = false;
					// For multilamp, the first channel's state decides, and subIndex is forced to
					// 0 so that channel holds the shown status.
					if (type.equals("multilamp")) {
						sta = e.getMulitList().get(0).getEleStatus() > 0;
						if (!sta) {
							status = 255;
							port = 0;
							subIndex = 0;
							cmd = "setOn?" + "nid=" + e.getElectricNodeId()+"&devId="+e.getDeviceId();
						} else {
							status = 0;
							port = 255;
							subIndex = 0;
							cmd = "setOff?" + "nid=" + e.getElectricNodeId()+"&devId="+e.getDeviceId();

						}
					} else {
						sta = e.getMulitList().get(subIndex).getEleStatus() > 0;
						if (!sta) {
							status = 255;
							port = 0;
							cmd = "setSwitch?" + "nid=" + e.getElectricNodeId() + "&bit=" + e.getMulitList().get(subIndex).getElePort() + "&value=255&devId="+e.getDeviceId();
						} else {
							status = 0;
							port = 255;
							cmd = "setSwitch?" + "nid=" + e.getElectricNodeId() + "&bit=" + e.getMulitList().get(subIndex).getElePort() + "&value=0&devId="+e.getDeviceId();
						}
					}
					// These types override the command chosen above; DoublePanel sends bit -1,
					// while the other two send the pressed channel's port.
					if(type.equals("DoublePanel")){
						// switch on only when both the first and the pressed switch are off
						if (e.getMulitList().get(0).getEleStatus() <= 0 && !sta) {
							status = 255;
							port = 0;
							cmd = "SetDCP?" + "nid=" + e.getElectricNodeId() + "&bit=-1&value=" + status+"&devId="+e.getDeviceId();
						} else {
							status = 0;
							port = 255;
							cmd = "SetDCP?" + "nid=" + e.getElectricNodeId() + "&bit=-1&value=" + status+"&devId="+e.getDeviceId();
						}
					}else if(type.equals("DoublePanel3")||type.equals("DoublePanel2")){
							sta = e.getMulitList().get(subIndex).getEleStatus() > 0;
							if (!sta) {
								status = 255;
								port = 0;
								cmd = "SetDCP?" + "nid=" + e.getElectricNodeId() + "&bit=" + e.getMulitList().get(subIndex).getElePort()+ "&value=" + status+"&devId="+e.getDeviceId();
							} else {
								status = 0;
								port = 255;
								cmd = "SetDCP?" + "nid=" + e.getElectricNodeId() + "&bit=" + e.getMulitList().get(subIndex).getElePort()+ "&value=" + status+"&devId="+e.getDeviceId();
							}
					}
					// Optimistic update: for example, an off channel shows 255 now, and
					// refreshStatus writes 0 back if the reply is not a success.
					e.getMulitList().get(subIndex).setEleStatus(status);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					sendMultiCommand(e, port, cmd,subIndex);
				}
			} 
		}
	}
}
