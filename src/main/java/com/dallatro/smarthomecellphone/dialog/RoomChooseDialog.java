/*
 * Lists room names for the user to pick one, with the caller's item click listener and the
 * currently selected name passed in through setRooms.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.RoomNameAdapter;
import com.dallatro.smarthomecellphone.model.SceneData;

import java.util.ArrayList;

public class RoomChooseDialog extends Dialog {
	private ListView listView;
	private ArrayList<String> roomNames;
	private RoomNameAdapter adapter;
	private Context context;

	public RoomChooseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * listView is found in onCreate, so call this after the dialog is shown. Names longer than 6
	 * characters are cut to 6 plus two dots, e.g. LivingRoom1 becomes Living.., and a null list
	 * leaves the current rows in place.
	 */
	public void setRooms(ArrayList<SceneData> rooms, AdapterView.OnItemClickListener click, String selectName) {
		if (rooms != null) {
			roomNames = new ArrayList<String>();
			for (int i = 0; i < rooms.size(); i++) {
				if (rooms.get(i).getSceneName().length()>6) {
					roomNames.add(rooms.get(i).getSceneName().substring(0, 6)+"..");
				}else {
					roomNames.add(rooms.get(i).getSceneName());
				}
			}
			adapter = new RoomNameAdapter(this.context, roomNames, selectName);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(click);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_room);
		listView = (ListView) findViewById(R.id.roomLV);
	}

}
