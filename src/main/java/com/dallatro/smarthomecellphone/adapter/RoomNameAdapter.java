/*
 * Lists room names and highlights the one equal to the name given at construction, with a grey
 * background and orange text. The other rows get a transparent background and white text, and rows
 * are recycled through a NameHolder stored as the view tag.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import java.util.ArrayList;

public class RoomNameAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> items;
	private int layoutResId = R.layout.adapter_change_room_name_item;
	/**
	 * Compared with equals against each item: null highlights no row, and duplicate names are all
	 * highlighted.
	 */
	private String selectedName = "";

	public RoomNameAdapter(Context context, ArrayList<String> items, String name) {
		this.context = context;
		this.items = items;
		this.selectedName = name;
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
		NameHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId,
					null);
			holder = new NameHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (NameHolder) convertView.getTag();
		}

		holder.name.setText(items.get(position));

		// Both branches set both colors because a recycled row may still carry the previous row's
		// highlight.
		try {
			if(selectedName != null &&  selectedName.equals(items.get(position))) {
				holder.name.setBackgroundColor(Color.parseColor("#737373"));
				holder.name.setTextColor(Color.parseColor("#ff981f"));
			} else {
				holder.name.setBackgroundColor(Color.TRANSPARENT);
				holder.name.setTextColor(Color.parseColor("#ffffff"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        // The row background resource is reapplied on every bind, whether the view is new or
        // recycled.
        convertView.setBackgroundResource(R.drawable.change_room_item_bg);

        return convertView;
	}

	class NameHolder {
		TextView name;
	}
}
