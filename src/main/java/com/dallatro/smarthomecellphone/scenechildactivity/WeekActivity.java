/*
 * Lets the user pick the weekdays a scene repeats on, using numbers 0 to 6 for Monday to Sunday.
 * The chosen numbers and their display names live in two static collections. These are seeded from
 * the "repets" intent extra, changed directly by row taps, and handed to
 * ChooseSceneTypeActivity.setRepeatData when save is pressed.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.Scene;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekActivity extends Activity {
	private ListView weekListView;
	private TextView saveButton;//确定
	/**
	 * The index into this array is the day number stored in selectedRepeats, so 0 is Monday and 6
	 * is Sunday.
	 */
	private int[] weekNameIds = new int[] { R.string.MON, R.string.TUE, R.string.WED, R.string.THU, R.string.FRI,R.string.SAT,R.string.SUN };
	/**
	 * Static so the current choice can be read outside an instance; both collections are reset
	 * each time the screen opens.
	 */
	public static ArrayList<Integer> selectedRepeats = new ArrayList<Integer>();
	/**
	 * Maps each selected day number to its localized name, kept in step with selectedRepeats by
	 * the row click handler.
	 */
	public static HashMap<Integer, String> weekNameMap = new HashMap<Integer, String>();
	private Scene scene;
	private ArrayList<Integer> tempRepeats=new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_week);
		loadIntentData();
		initViews();
	}

	private void loadIntentData() {
		selectedRepeats.clear();
		weekNameMap.clear();
		scene = (Scene) getIntent().getSerializableExtra("scene");
		// The list object is replaced by the one carried in the intent, so the clear above only
		// affects the previous list.
		selectedRepeats = (ArrayList<Integer>) getIntent().getSerializableExtra("repets");
		Log.i("weekAct..scene/repets:=", scene+"/"+selectedRepeats);
		Log.i("weekAct..list", "" + (tempRepeats==null));
		if (selectedRepeats != null) {
			// Builds a name for every preselected day, e.g. [0, 4] maps 0 to the Monday label and
			// 4 to the Friday label; a repeated day is added once.
			for (int day : selectedRepeats) {
				if (!weekNameMap.containsKey(day)) {
					weekNameMap.put(day, getResources().getString(weekNameIds[day]));
				}
			}
		}
		Log.i("weekAct收到..repet.size/weekMap.size:",selectedRepeats.size()+"/"+weekNameMap.size());
	}

	private void initViews() {
		findViewById(R.id.btn_save).setVisibility(View.GONE);
		TextView return_back = (TextView) findViewById(R.id.btn_cancel);
		TextView topName = (TextView) findViewById(R.id.top_name);
		return_back.setText(R.string.back);
		return_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WeekActivity.this.finish();
			}
		});
		topName.setText(R.string.repet);
		saveButton=(TextView) findViewById(R.id.btn_save);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the static collections themselves along with true, then closes; the back
				// button closes without this call.
				ChooseSceneTypeActivity.setRepeatData(selectedRepeats, weekNameMap, true);
				WeekActivity.this.finish();
			}
		});
		weekListView = (ListView) findViewById(R.id.lsv_weeks);
		WeekAdapter adapter = new WeekAdapter();
		weekListView.setAdapter(adapter);
	}

	class WeekAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return weekNameIds.length;
		}

		@Override
		public Object getItem(int position) {
			return weekNameIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(WeekActivity.this, R.layout.adapter_item_week, null);
			// The row tag carries its day number, which the click handler reads back.
			view.setTag(position);
			TextView weekName = (TextView) view.findViewById(R.id.tv_weekName);
			ImageView selectImv = (ImageView) view.findViewById(R.id.imv_week);
			selectImv.setTag(position);
			weekName.setText(getResources().getString(weekNameIds[position]));
			// Only turns the check mark on; rows for unselected days keep the layout's default
			// visibility.
			if (selectedRepeats != null) {
				for (int day : selectedRepeats) {
					if (day == position) {
						selectImv.setVisibility(View.VISIBLE);
					}
				}
			}
			view.setOnClickListener(new OnClickListener() {
				// Per-row flag that is forced to true whenever the tapped day is already in the
				// list, so a tap on a selected day always deselects it.
				boolean selected = false;
				@Override
				public void onClick(View v) {
					int os = (Integer) v.getTag();
					if (selectedRepeats.contains(os)) {
						selected = true;
					}
					// Selecting: tapping Wednesday (2) adds 2 and the Wednesday label to the map;
					// a second tap takes the else branch and removes both.
					if (!selected) {
						selected = true;
						ImageView selectImv = (ImageView) v.findViewById(R.id.imv_week);
						selectImv.setVisibility(View.VISIBLE);
						if (!selectedRepeats.contains(os)) {
							selectedRepeats.add(os);
						}
						if (!weekNameMap.containsKey(os)) {
							weekNameMap.put(os, getResources().getString(weekNameIds[os]));
						}
						Log.i("weekAct筛选..repet.size/weekMap.size:",selectedRepeats.size()+"/"+weekNameMap.size());
					} else {
						selected = false;
						ImageView selectImv = (ImageView) v.findViewById(R.id.imv_week);
						// INVISIBLE rather than GONE keeps the row layout unchanged when the mark
						// is hidden.
						selectImv.setVisibility(View.INVISIBLE);
						for (int i = 0; i < selectedRepeats.size(); i++) {
							if (os == selectedRepeats.get(i)) {
								selectedRepeats.remove(i);
							}
						}
						weekNameMap.remove(os);
						Log.i("weekAct筛选..repet.size/weekMap.size:",selectedRepeats.size()+"/"+weekNameMap.size());
					}
				}
			});
			return view;
		}
	}
}
