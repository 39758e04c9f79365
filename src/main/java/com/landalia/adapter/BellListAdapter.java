/*
 * Lists bells from maps keyed "bellName" and "bellId", one row each with a radio button. A row is
 * checked only when its bellId string equals selectedId, so the caller sets selectedId and then
 * redraws the list to move the check mark.
 */
package com.landalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BellListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> bells;
	/**
	 * -1 checks no row unless a bell's id is the string "-1".
	 */
	public int selectedId = -1;
	public BellListAdapter self ;

	public void setSelectedId(int id) {
		this.selectedId = id;
	}

	public BellListAdapter(Context context, ArrayList<HashMap<String, String>> bells) {
		super();
		this.context = context;
		this.bells = bells;
		self = this;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than throwing.
		return null == bells ? 0 : bells.size();
	}

	@Override
	public Object getItem(int position) {
		return bells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout v = (RelativeLayout) convertView;
		if (null == v) {
			v = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.choice_bell_list_item, null);
			// The tag is the row view itself, so recycling returns the same view, and findViewById
			// runs on every bind.
			v.setTag(v);
		} else {
			v = (RelativeLayout) v.getTag();
		}
		TextView bellName = (TextView) v.findViewById(R.id.bellName);
		HashMap<String, String> bellInfo = bells.get(position);
		RadioButton checkButton = (RadioButton) v
				.findViewById(R.id.checkButton);
		bellName.setText(bellInfo.get("bellName"));
		String bellId = bellInfo.get("bellId");
		// Compared as strings: selectedId 3 becomes "3", which matches bellId "3" but not "03".
		// Each map must contain "bellId", or equals is called on null.
		if (bellId.equals(String.valueOf(selectedId))) {
			checkButton.setChecked(true);
		} else {
			checkButton.setChecked(false);
		}
		return v;
	}

}
