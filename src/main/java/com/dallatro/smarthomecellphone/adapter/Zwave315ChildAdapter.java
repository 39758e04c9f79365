/*
 * Shows a list of CameraSettings entries as rows with a text label and an icon, reusing row views
 * through a ZWaveItemHolder kept in the view tag. The label is the entry's getPassword() value.
 * The icon resource comes from DeviceIconResolver.getImageIcon, called with the entry's
 * getToken().
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.CameraSettings;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.ArrayList;

public class Zwave315ChildAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CameraSettings> items;
	/**
	 * The single row layout inflated for every position.
	 */
	private int layoutId = R.layout.adapter_zwave315_child_item;

	public Zwave315ChildAdapter(Context context, ArrayList<CameraSettings> items) {
		super();
		this.context = context;
		this.items = items;
	}

	/**
	 * Replaces the list by reference and redraws, so the adapter then reads the caller's list
	 * directly.
	 */
	public void setItems(ArrayList<CameraSettings> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids are plain positions, so an item's id changes when rows before it are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and caches its views in the tag, while a recycled row
		// reuses the cached holder.
		ZWaveItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			holder = new ZWaveItemHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_item);
			convertView.setTag(holder);
		} else {
			holder = (ZWaveItemHolder) convertView.getTag();
		}
		holder.nameText.setText(items.get(position).getPassword());
		holder.icon.setImageResource(DeviceIconResolver.getImageIcon(items
				.get(position).getToken()));
		return convertView;
	}

	class ZWaveItemHolder {
		TextView nameText;
		ImageView icon;
	}

}
