/*
 * Sends setStopRun with the node and device ids of the Electric tagged on the clicked view,
 * through the base handler's confirm-and-send path.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.dallatro.smarthomecellphone.model.Electric;

public class StopClickListener extends ElectricCommandHandler implements View.OnClickListener{

	
	public StopClickListener(Context context, BaseAdapter adapter) {
		super(context,adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof Electric) {
			Electric e = (Electric)v.getTag();
			e.getElectricType();
			String cmd = "";
			cmd = "setStopRun?"+"nid="+e.getElectricNodeId()+"&devId=" + e.getDeviceId();
			// No rollback value is set.
			sendCommand(e, cmd);
		}
	}

}
