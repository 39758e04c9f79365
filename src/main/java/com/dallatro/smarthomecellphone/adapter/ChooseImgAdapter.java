/*
 * Feeds a single-choice device picker. Each row shows a device icon and name, and a check mark
 * appears only on the row whose position equals selectedIndex. Callers swap the list or move the
 * selection through setters, and each setter calls notifyDataSetChanged so the attached list
 * redraws. Rows are recycled through a view holder kept in the view's tag.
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
import com.dallatro.smarthomecellphone.model.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

public class ChooseImgAdapter extends BaseAdapter{

	private List<DeviceStatus> items = new ArrayList<DeviceStatus>();
	private Context context;
	
	/**
	 * A value of -1 matches no position, so every check mark stays hidden until setSelectedIndex
	 * is called with a real row.
	 */
	private int selectedIndex = -1;
	
	public ChooseImgAdapter(Context c, List<DeviceStatus> devices) {
		this.context = c;
		// Only the reference is stored, so later edits the caller makes to this list show up on
		// the next redraw.
		this.items = devices;
		selectedIndex = -1;
	}
	
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		notifyDataSetChanged();
	}
	
	public void setItems(List<DeviceStatus> list) {
		this.items = list;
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseViewHolder holder = null;
		if (convertView == null) {
			// The holder is built and its views are looked up only when a row is first inflated;
			// recycled rows reuse them from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.view_choose_img_name_item, null);
			holder = new ChooseViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.eleImg);
			holder.nameView = (TextView) convertView.findViewById(R.id.eleNameText);
			holder.checkView = (ImageView) convertView.findViewById(R.id.chooseImg);
			convertView.setTag(holder);
		} else {
			holder = (ChooseViewHolder) convertView.getTag();
		}
		holder.imageView.setImageResource(items.get(position).parseDeviceCode());
		holder.nameView.setText(items.get(position).getDeviceName());
		
		// Both branches set the visibility because a recycled row could still carry the check mark
		// from its earlier position. INVISIBLE keeps the check image's space, so the row layout
		// does not shift when the selection moves.
		if (position == selectedIndex) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class ChooseViewHolder {
		ImageView imageView;
		TextView nameView;
		ImageView checkView;
	}
}
