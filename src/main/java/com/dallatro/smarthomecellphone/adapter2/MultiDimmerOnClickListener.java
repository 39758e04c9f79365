package com.dallatro.smarthomecellphone.adapter2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.dallatro.smarthomecellphone.eleactivity.Dimmer;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.util.AlarmDialogHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the Dimmer screen for one channel of a multi-channel item. The view tag must be a HashMap
 * holding "Electric" and "port".
 */
public class MultiDimmerOnClickListener extends ElectricCommandHandler implements
		View.OnClickListener {

	private BaseAdapter adapter2;
	private Context context21;
	private Electric electric2;
	private final String logTag = "EleMulitDimmerOnClickListener";

	public MultiDimmerOnClickListener(Context context, BaseAdapter adapter) {
		super(context, adapter);
		this.adapter2 = adapter;
		this.context21 = context;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof HashMap) {
			HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
			if (map != null) {
				electric2 = (Electric) map.get("Electric");
				// Unboxed directly, so a missing "port" entry throws NullPointerException.
				int subIndex = (Integer) map.get("port");
				final JSONObject buildModel = new JSONObject();
				final Intent in = new Intent(context21, Dimmer.class);
				try {
					buildModel.put("ElectricIcon", electric2.getElectricImg());
					buildModel.put("ElectricName", electric2.getElectricName());
					buildModel.put("NodeId", electric2.getElectricNodeId());
					buildModel.put("Status", electric2.getElectricStatus());
					buildModel.put("ZWavePort", electric2.getElectricZwavePort());
					buildModel.put("ElectricType", electric2.getElectricType());
					buildModel.put("ElectricID", electric2.getElectricId());
					buildModel.put("devId", electric2.getDeviceId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sub-channels are sent only when the list has more entries than subIndex.
				// Otherwise Dimmer receives only the top-level fields.
				if (electric2.getMulitList() != null
						&& electric2.getMulitList()
								.size() > subIndex) {
					JSONArray jsonarray = new JSONArray();
					JSONObject single = null;
					for (MultiElectric me : electric2
							.getMulitList()) {
						single = new JSONObject();
						try {
							single.put("ZWavePort", me.getElePort());
							single.put("ElectricName", me.getEleName());
							single.put("Status", me.getEleStatus());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						jsonarray.put(single);
					}
					try {
						buildModel.put("MultiElectrics", jsonarray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				in.putExtra("ElectricData", buildModel.toString());
				// Tells Dimmer which sub-channel to control.
				in.putExtra("currentControlBit", subIndex);

				// 检查节点状态
				final boolean isConnected = isConnectionReady(

				electric2.getElectricIsFailed());
				// If the node is flagged failed, the screen opens only after the user confirms the
				// alarm.
				if (isConnected) {
					AlarmDialogHelper alarm = new AlarmDialogHelper(context21);
					alarm.setCallback(new AlarmDialogHelper.DismissCallback() {
						@Override
						public void onResult(boolean flag) {
							if (flag) {
								context21.startActivity(in);
							}
						}
					});
					alarm.showAlarm();
				} else {
					context21.startActivity(in);
					// Lets slider changes made on the Dimmer screen update this list row.
					Dimmer.setListener(createMultiCallback());
				}
			} 
		}
	}
	
	/**
	 * subIndex here is 1-based: subIndex 1 updates list entry 0, and values of 0 or less are
	 * ignored.
	 */
	private Callbacks.ProgressCallback createMultiCallback(){
		return new Callbacks.ProgressCallback() {
			@Override
			public void onProgress(int eid, int subIndex, int progress) {
				Log.v(logTag, "MultiElectrics:" + progress+":"+subIndex);
				if (adapter2 != null && electric2 != null && subIndex>0) {
					electric2
							.getMulitList()
							.get(subIndex-1)
							.setEleStatus(progress);
					adapter2.notifyDataSetChanged();
				}
			}
		};
	}
}
