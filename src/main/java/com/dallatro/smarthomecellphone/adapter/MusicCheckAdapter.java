/*
 * Binds a list of MusicItem rows, each with a title, an artist and a checkbox, and tracks which
 * rows the user has ticked. getView reuses row views through a holder stored in the view tag.
 * Every checkbox shares one listener, which reads the row index from the checkbox tag. Ticks are
 * kept in the public selectedIds and selectedNames lists, and those lists also decide the checked
 * state when a row is bound again. Each change reports the selection size to an optional
 * SelectionListener.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.MusicItem;

import java.util.ArrayList;
import java.util.LinkedList;

public class MusicCheckAdapter extends BaseAdapter {
	/**
	 * Receives only the number of selected ids after each checkbox state change; read selectedIds
	 * for the ids themselves.
	 */
	public interface SelectionListener {
		public void onSelectionChanged(int count);
	}

	/**
	 * Caches the row's child views so a recycled row does not repeat findViewById.
	 */
	class MusicCheckHolder {
		TextView nameText;
		TextView singerText;
		Button deleteButton;
		CheckBox checkBox;
	}

	private Context context;

	private ArrayList<MusicItem> messages;
	private View inflatedView;
	float scale = 0;
	/**
	 * Music ids as strings, in the order they were ticked. getView restores each checkbox from
	 * this list, so the selection outlives recycled views; it is public, so callers may read or
	 * clear it directly.
	 */
	public LinkedList<String> selectedIds;
	/**
	 * Device ids recorded alongside selectedIds, added and removed in the same steps as the
	 * matching id.
	 */
	public LinkedList<String> selectedNames;
	private SelectionListener selectionListener;

	public MusicCheckAdapter(Context context, ArrayList<MusicItem> messages) {
		this.messages = messages;
		this.context = context;
		inflatedView = LayoutInflater.from(context).inflate(
				R.layout.adapter_music_message, null);

		selectedIds = new LinkedList<String>();
		selectedNames = new LinkedList<String>();
	}

	/**
	 * Swaps in the new list by reference and redraws. The selection lists are left as they are, so
	 * an id ticked before still shows as checked if it appears in the new list.
	 */
	public void setMessages(ArrayList<MusicItem> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MusicCheckHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_music_message, null);
			holder = new MusicCheckHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.txt_music_name);
			holder.singerText = (TextView) convertView
					.findViewById(R.id.txt_music_singer);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_delete_music);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_checked);
			holder.checkBox.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (MusicCheckHolder) convertView.getTag();
		}
		// An empty or "未知" title falls back to the file name: name "" with file "a.mp3" shows
		// "a.mp3". Any label still equal to "未知" is then replaced by the unknown string resource.
		if(messages.get(position).getName().equals("") || messages.get(position).getName().equals("未知")){
			holder.nameText.setText(messages.get(position).getFileName());
		}else{
			holder.nameText.setText(messages.get(position).getName());
		}

		holder.singerText.setText(messages.get(position).getArtist());
		if(holder.nameText.getText().toString().trim().equals("未知")){
			holder.nameText.setText(R.string.unknown);
		}
		if(holder.singerText.getText().toString().trim().equals("未知")){
			holder.singerText.setText(R.string.unknown);
		}

		// Row index kept in the tag so a click handler can find the item.
		holder.deleteButton.setTag(position);

		// The tag must be set before setChecked. On a recycled row the listener from the earlier
		// bind is still attached and fires if the state changes, and it reads this tag. Because
		// the state comes from selectedIds, that callback finds the id already present or already
		// absent, so the lists stay unchanged.
		holder.checkBox.setTag(position);
		if (selectedIds.contains("" + messages.get(position).getMusicId())) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.checkBox.setOnCheckedChangeListener(checkedListener);
		return convertView;
	}

	private  CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		public void onClick(View view) {
			if (view instanceof CheckBox) {
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The add and remove guards keep each id at most once: ticking, unticking and ticking
			// music id 7 again leaves a single "7".
			int position = Integer.parseInt(buttonView.getTag().toString());
			String id = String.valueOf(messages.get(position).getMusicId());

			String name = String.valueOf(messages.get(position).getDevId());
			if (((CheckBox) buttonView).isChecked()) {
				if (!selectedIds.contains(id)){
					selectedIds.add(id);
					selectedNames.add(name);
				}
			} else {
				if (selectedIds.contains(id)){
					selectedIds.remove(id);
					selectedNames.remove(name);
				}
			}
			// The listener is optional and stays null until setSelectionListener is called.
			if (selectionListener != null) {
				selectionListener.onSelectionChanged(selectedIds.size());
			}
		}

	};
	
	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}
}
