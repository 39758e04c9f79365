/*
 * Shows scene devices as tiles with a name, an icon and a selected or unselected check image. A
 * special "add" entry is shown as an add layout instead. Each row's check view carries its
 * position as a tag and shares one checkListener, so the listener can read the tag to find which
 * device was toggled. setDevices replaces the list and redraws, and lists passed in are cast to
 * ArrayList.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.ArrayList;
import java.util.List;

public class SceneAssEleItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SceneAssEleItem> devices;
	private View.OnClickListener clickListener;
	private View.OnClickListener checkListener;
	private ArrayList<Integer> selectedPositions;
	private int layoutId = R.layout.adapter_scene_ass_ele_item;

	public SceneAssEleItemAdapter(Context context, List<SceneAssEleItem> detail) {
		this.context = context;
		this.devices = (ArrayList<SceneAssEleItem>) detail;
	}

	public SceneAssEleItemAdapter(Context context, List<SceneAssEleItem> detail,
			ArrayList<Integer> positions) {
		this.context = context;
		this.devices = (ArrayList<SceneAssEleItem>) detail;
		this.selectedPositions = positions;
	}

	public void setDevices(List<SceneAssEleItem> list) {
		this.devices = (ArrayList<SceneAssEleItem>) list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.is_ass_cb);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.rowView = (RelativeLayout) convertView
					.findViewById(R.id.scene_name_rtlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SceneAssEleItem device = devices.get(position);

		// Looked up on every bind rather than kept in the holder.
		LinearLayout tmp = (LinearLayout) convertView
				.findViewById(R.id.add_layout);

		// An item whose electric type is "add" hides the icon, check and row and shows only the
		// add layout. The else branch restores them because a recycled view may have shown an add
		// entry before.
		if (device.getElectricType().equals("add")) {
			tmp.setVisibility(View.VISIBLE);

			holder.iconView.setVisibility(View.GONE);
			holder.checkView.setVisibility(View.GONE);
			holder.rowView.setVisibility(RelativeLayout.GONE);
		} else {
			tmp.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			holder.checkView.setVisibility(View.VISIBLE);
			holder.rowView.setVisibility(RelativeLayout.VISIBLE);

		}

		holder.nameView.setText(device.getElectricName());
		holder.iconView
				.setImageResource(DeviceIconResolver.getImageIcon(device
						.getElectricImg()));
		// These four types replace the icon from DeviceIconResolver with fixed drawables; any
		// other type keeps the resolved icon.
		String kind = device.getElectricType();

		if (kind.equals("ZWsmokeDetectors")) {
			holder.iconView.setImageResource(R.drawable.smoke);
		} else if (kind.equals("ZWflameSensor")) {
			holder.iconView.setImageResource(R.drawable.fire);
		} else if (kind.equals("ZWinfraredSensors")) {
			holder.iconView.setImageResource(R.drawable.hongwai);
		} else if (kind.equals("ZWdoormagnetic")) {
			holder.iconView.setImageResource(R.drawable.menci);
		}

		// A row is checked when the device is already associated with the scene or its selected
		// flag equals 1; any other selected value shows as unselected.
		if (device.isAssScene() == true || device.getSelected() ==1) {
			holder.checkView.setImageResource(R.drawable.selected);
		} else {
			holder.checkView.setImageResource(R.drawable.unselected);
		}
		// The tag is set on every bind because reused views move to new positions, so a listener
		// reading it gets the current row.
		holder.checkView.setOnClickListener(checkListener);
		holder.checkView.setTag(position);

		return convertView;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	class ViewHolder {
		TextView nameView;
		ImageView iconView;
		ImageView checkView;
		RelativeLayout rowView;
	}
}
