/*
 * Gives BaseAdapter its count, items and ids straight from the list passed in, so a subclass only
 * has to draw rows. The list reference is kept and read on every call.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list the caller keeps; each caller draws its rows in getView.
 */
public abstract class ArrayItemAdapter<T> extends BaseAdapter {

	private List<T> items;

	public ArrayItemAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it move.
		return position;
	}
}
