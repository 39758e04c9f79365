/*
 * Opens the dimmer screen for one channel of a multi-channel Electric when a list item view is
 * clicked. The view's tag is a HashMap carrying the Electric and its channel index. onClick
 * serialises the device, and its channels when the index is within the channel list, into JSON
 * that is passed as an Intent extra. If the device needs confirmation, the screen opens only after
 * the alarm dialog is accepted. Otherwise it opens directly, and a progress callback is registered
 * on Dimmer so slider changes there update the list.
 */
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

public class MultiDimmerOnClickListener extends ElectricCommandHandler implements
		View.OnClickListener {

	/**
	 * Kept here because the base class fields are private; electric is the last clicked device and
	 * is read later by the progress callback.
	 */
	private BaseAdapter adapter;
	private Context context;
	private Electric electric;
	private final String logTag = "EleMulitDimmerOnClickListener";

	public MultiDimmerOnClickListener(Context context, BaseAdapter adapter) {
		super(context, adapter);
		this.adapter = adapter;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof HashMap) {
			HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
			if (map != null) {
				electric = (Electric) map.get("Electric");
				// Unboxing means the tag must contain a non-null port entry.
				int subIndex = (Integer) map.get("port");
				final JSONObject buildModel = new JSONObject();
				final Intent in = new Intent(context, Dimmer.class);
				try {
					buildModel.put("ElectricIcon", electric.getElectricImg());
					buildModel.put("ElectricName", electric.getElectricName());
					buildModel.put("NodeId", electric.getElectricNodeId());
					buildModel.put("Status", electric.getElectricStatus());
					buildModel.put("ZWavePort", electric.getElectricZwavePort());
					buildModel.put("ElectricType", electric.getElectricType());
					buildModel.put("ElectricID", electric.getElectricId());
					buildModel.put("devId", electric.getDeviceId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Channels are added only when the list has more than subIndex entries; for
				// example, index 2 needs at least three.
				if (electric.getMulitList() != null
						&& electric.getMulitList()
								.size() > subIndex) {
					JSONArray jsonarray = new JSONArray();
					JSONObject single = null;
					for (MultiElectric me : electric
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
				in.putExtra("currentControlBit", subIndex);

				// 检查节点状态
				final boolean isConnected = isConnectionReady(

				electric.getElectricIsFailed());
				if (isConnected) {
					AlarmDialogHelper alarm = new AlarmDialogHelper(context);
					alarm.setCallback(new AlarmDialogHelper.DismissCallback() {
						@Override
						public void onResult(boolean flag) {
							if (flag) {
								context.startActivity(in);
							}
						}
					});
					alarm.showAlarm();
				} else {
					context.startActivity(in);
					Dimmer.setListener(createMultiCallback());
				}
			} 
		}
	}
	
	private Callbacks.ProgressCallback createMultiCallback(){
		return new Callbacks.ProgressCallback() {
			@Override
			public void onProgress(int eid, int subIndex, int progress) {
				Log.v(logTag, "MultiElectrics:" + progress+":"+subIndex);
				// The callback's subIndex is one-based: 0 is ignored, and 2 updates list element
				// 1.
				if (adapter != null && electric != null && subIndex>0) {
					electric
							.getMulitList()
							.get(subIndex-1)
							.setEleStatus(progress);
					adapter.notifyDataSetChanged();
				}
			}
		};
	}
}
