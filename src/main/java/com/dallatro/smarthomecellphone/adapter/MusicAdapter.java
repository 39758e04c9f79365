/*
 * Shows music entries as rows with a name and a check box, and keeps the selection in the items
 * themselves. createCheckListener writes each check-box click back into the clicked item's checked
 * flag, so callers read the choice straight from the list. getView binds the label and state, and
 * it stores the row position in the check box tag for the listener to read.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.CheckableItem;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {
	
	private ArrayList<CheckableItem> musics = null;
	private Context context = null;
	
	public MusicAdapter(Context context, List<CheckableItem> musics) {
		// The list must really be an ArrayList: both here and in setMusics the cast throws
		// ClassCastException for any other List type.
		this.musics = (ArrayList<CheckableItem>) musics;
		this.context = context;
	}
	
	public void setMusics(List<CheckableItem> musics) {
		this.musics = (ArrayList<CheckableItem>) musics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_scene_ass_music_item, null);
			holder = new MusicViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.music_name_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.is_ass_cb);
			convertView.setTag(holder);
		} else {
			holder = (MusicViewHolder) convertView.getTag();
		}
		
		CheckableItem item = musics.get(position);
		// An empty name or the literal "未知" falls back to the file name. For example, a name of ""
		// with a file name of "a.mp3" shows "a.mp3".
		if (item.getName().equals("") || item.getName().equals("未知")) {
			holder.nameView.setText(item.getFileName());
		} else {
			holder.nameView.setText(item.getName());
		}
		
		// The chosen text is checked again after trimming, because the file name itself can be
		// "未知". In that case the localized unknown string replaces it.
		String temp = holder.nameView.getText().toString().trim();
		if (temp.equals("未知")) {
			holder.nameView.setText(R.string.unknown);
		}
		holder.checkBox.setChecked(musics.get(position).isChecked());
		// The position is written on every bind because a recycled row's check box moves to a new
		// position. The listener depends on this tag to find the right item.
		holder.checkBox.setTag(position);
		holder.checkBox.setOnClickListener(createCheckListener());
		return convertView;
	}
	
	
	class MusicViewHolder {
		ImageView icon;
		TextView nameView;
		CheckBox checkBox;
	}
	
	/**
	 * A new listener is created on every bind. It relies only on the tag, so it needs no captured
	 * position.
	 */
	private android.view.View.OnClickListener createCheckListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBoxView = (CheckBox) v;
				// The position is parsed back from the tag's string form. By the time onClick
				// runs, the check box has already toggled, so isChecked gives the new state to
				// store.
				int position = Integer.parseInt(v.getTag().toString());
				musics.get(position).setChecked(checkBoxView.isChecked());
			}
		};
	}

}
