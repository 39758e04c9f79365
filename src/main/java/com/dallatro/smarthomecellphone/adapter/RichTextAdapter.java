/*
 * Lists Electric devices as rows with an icon and a name. A failed flag of 1 appends the localized
 * FAILED text to the name. No view holder is used: the child views are looked up on every bind,
 * and each row is tagged with its Electric so click handlers can reach the model from the view.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.List;

public class RichTextAdapter extends BaseAdapter {

	private List<Electric> items;
	private Activity activity;

	public RichTextAdapter(Activity activity, List<Electric> items) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart; callers must use the position or
	 * getItem instead.
	 */
	@Override
	public long getItemId(int positon) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parents) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_ele_add_richtext, null);
		}
		Electric e = items.get(position);
		// The row is retagged on each bind so a recycled view always carries the item now shown in
		// it.
		convertView.setTag(e);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView tv = (TextView) convertView.findViewById(R.id.tvTypeName);
		String item = e.getElectricName();
		int failed = e.getElectricIsFailed();
		// Only the value 1 counts as failed. For example, "Lamp" with failed set to 1 shows "Lamp"
		// followed by the FAILED string, and any other value shows "Lamp" alone.
		tv.setText(failed == 1 ? String.format("%s%s", item, activity.getString(R.string.FAILED)) : item);
		iconView.setImageResource(DeviceIconResolver.getImageIcon(e.getElectricImg()));
		return convertView;
	}

}
