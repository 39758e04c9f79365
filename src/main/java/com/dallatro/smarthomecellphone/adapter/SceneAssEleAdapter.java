/*
 * Lists scene-associated devices with a name and an icon, and marks chosen ones with a check
 * image. The selection comes from setSelection. When a single device is given, only rows matching
 * it are checked; otherwise a row is checked if it matches any entry in the given list. A match
 * needs the same assId and an equal electric name, so two entries with one assId but different
 * names count as different devices. setDevices swaps the backing list and redraws, and every list
 * passed in must be an ArrayList because it is cast.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.ArrayList;
import java.util.List;

public class SceneAssEleAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SceneAssEleItem> devices;
	private View.OnClickListener checkListener;

	private int layoutId = R.layout.adapter_scene_ass_ele;
	private SceneAssEleItem selectedDevice;
	private List<SceneAssEleItem> selectedDevices;

	public SceneAssEleAdapter(Context context,  List<SceneAssEleItem> detail) {
		this.context = context;
		this.devices = (ArrayList<SceneAssEleItem>) detail;
	}

	/**
	 * Both values are stored as given and read on each bind; visible rows change only on the next
	 * getView, because this method does not call notifyDataSetChanged.
	 */
	public void setSelection(SceneAssEleItem selectedDevice,
			List<SceneAssEleItem> selectedDevices) {
		this.selectedDevice = selectedDevice;
		this.selectedDevices = selectedDevices;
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
			holder.checkView = (ImageView) convertView.findViewById(R.id.is_ass_cb);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.rowView = (RelativeLayout) convertView.findViewById(R.id.scene_name_rtlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SceneAssEleItem device = devices.get(position);
		holder.rowView.setVisibility(RelativeLayout.VISIBLE);


		holder.nameView.setText(device.getElectricName());
		holder.iconView
				.setImageResource(DeviceIconResolver.getImageIcon(device.getElectricImg()));

		// A non-null single device takes precedence, and the selectedDevices list is then not
		// consulted.
		if (selectedDevice != null) {
			if (device.getAssId() == selectedDevice.getAssId() && device.getElectricName().equals(selectedDevice.getElectricName()))
				holder.checkView.setVisibility(View.VISIBLE);
			else
				holder.checkView.setVisibility(View.INVISIBLE);
		} else {
			if (isInSelection(device)) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public void setCheckListener(View.OnClickListener listener) {
		this.checkListener = listener;
	}

	class ViewHolder {
		TextView nameView;
		ImageView iconView;
		ImageView checkView;
		RelativeLayout rowView;
	}

	/**
	 * Scans the list from the start, so the cost grows with the size of the selection. When no
	 * single device is set, getView needs this list to be non-null.
	 */
	private boolean isInSelection(SceneAssEleItem item) {
		for (SceneAssEleItem s : selectedDevices) {
			if (s.getAssId() == item.getAssId() && s.getElectricName().equals(item.getElectricName()))
				return true;
		}
		return false;
	}
}
