/*
 * Base for drop-down lists of any item type. getView inflates a single text row or reuses one, the
 * subclass's bindText writes the item's label, and updateView colours the row at selectedPosition
 * as selected and every other row as unselected.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import java.util.List;

public abstract class DropDownAdapter<T> extends BaseAdapter {

	private List<T> items;
	private Context context;
	/**
	 * Starts at 0, so the first item shows as selected; -1 turns colouring off, and recycled rows
	 * then keep whatever colours they last had.
	 */
	private int selectedPosition = 0;

	public DropDownAdapter(Context context, List<T> items) {
		this.items = items;
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		// Redraws the list so both the old and the new selected rows repaint; the position is not
		// checked against the list size.
		this.selectedPosition = position;
		this.notifyDataSetChanged();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dropdown_default, null);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.tv_dropdown_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateView(position, holder);
		return convertView;
	}

	private void updateView(int position, ViewHolder holder) {
		T item = items.get(position);
		bindText(item, holder.label);
		if (selectedPosition != -1) {
			if (selectedPosition == position) {
				holder.label.setTextColor(context.getResources().getColor(
						R.color.blue_nvg));
				holder.label.setBackgroundResource(R.color.check_bg);
			} else {
				holder.label.setTextColor(context.getResources().getColor(
						R.color.drop_down_unselected));
				holder.label.setBackgroundResource(R.color.white);

			}
		}
	}

	public abstract void bindText(T item, TextView tv);

	class ViewHolder {
		TextView label;
	}

}
