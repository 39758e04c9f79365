/*
 * Lists scenes with a name, an enabled or disabled look, schedule text and a marker for the last
 * executed scene, and passes taps and long taps to a SceneItemListener. formatWeekDays turns a
 * scene's day numbers into a comma-separated string of localized names. getView appends that
 * string to the scene's time unless the time is "now". Item ids are scene ids, not positions. The
 * context must be a MainActivity because the constructor casts it.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.activity.SceneFragment;
import com.dallatro.smarthomecellphone.model.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SceneListAdapter extends BaseAdapter {

	private Context context;
	private MainActivity activity;
	private ArrayList<Scene> scenes;
	private SceneFragment sceneStore;
	View lastItemView;

	private int itemLayoutId = R.layout.adapter_scene_list_item_slippage;

	public SceneListAdapter(Context context, ArrayList<Scene> detail) {
		this.context = context;
		this.activity = (MainActivity) context;
		this.scenes = detail;
		sceneStore = new SceneFragment();

	}

	/**
	 * Sorts the given list in place in ascending order, then maps 1 to 7 to the MON to SUN
	 * strings. For example, [3, 1] becomes [1, 3] and yields the MON string, a comma and the WED
	 * string. An empty list returns an empty string.
	 */
	public String formatWeekDays(ArrayList<Integer> list) {
		StringBuilder sb = new StringBuilder();
		if (list.size() > 0) {

			Collections.sort(list, new Comparator() {

				@Override
				public int compare(Object object1, Object object2) {
					return compareValues((Integer) object1, (Integer) object2);
				}

				public int compareValues(Integer o1, Integer o2) {
					return o1 - o2;
				}
			});

			// an unknown day repeats the previous day's name
			String sdays = null;
			for (int i = 0; i < list.size(); i++) {
				int weekdays = list.get(i);
				if (weekdays == 1) {
					sdays = context.getResources().getString(R.string.MON);
				} else if (weekdays == 2) {
					sdays = context.getResources().getString(R.string.TUE);
				} else if (weekdays == 3) {
					sdays = context.getResources().getString(R.string.WED);
				} else if (weekdays == 4) {
					sdays = context.getResources().getString(R.string.THU);
				} else if (weekdays == 5) {
					sdays = context.getResources().getString(R.string.FRI);
				} else if (weekdays == 6) {
					sdays = context.getResources().getString(R.string.SAT);
				} else if (weekdays == 7) {
					sdays = context.getResources().getString(R.string.SUN);
				}
				sb.append(sdays + ",");
			}
		}
		// Removes only the final trailing comma left by the loop.
		if (sb.toString().endsWith(",")) {
			sb.deleteCharAt(sb.toString().lastIndexOf(","));
		}
		return sb.toString();
	}

	public void setScenes(ArrayList<Scene> list) {
		scenes = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return scenes.size();
	}

	@Override
	public Object getItem(int position) {
		return scenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return scenes.get(position).getSceneId();
	}

	/**
	 * One holder field is shared across calls and reassigned on each getView.
	 */
	SceneViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayoutId,
					null);
			// Records the most recently inflated row, not the most recently bound one.
			lastItemView = convertView;
			holder = new SceneViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_scene_time);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ico);

			holder.lastExecView = (TextView) convertView
					.findViewById(R.id.img_scene_last_excu_ico);
			holder.iconView.setTag(position);
			convertView.setTag(holder);

		} else {
			holder = (SceneViewHolder) convertView.getTag();
		}
		holder.iconView.setTag(position);

		// Disabled scenes get the grey icon and a grey name. Both branches set the colour, so a
		// recycled row does not carry over the previous row's look.
		if (!scenes.get(position).getStatus()) {
			holder.iconView.setImageResource(R.drawable.scene_disable);
			holder.nameView.setTextColor(Color.parseColor("#868686"));
		} else {
			holder.iconView.setImageResource(R.drawable.scene);

			holder.nameView.setTextColor(Color.parseColor("#000000"));
		}
		holder.nameView.setText(scenes.get(position).getName());
		String s = formatWeekDays(scenes.get(position).getList());
		// Scenes that run "now" show no day text, and a scene with all seven days shows the
		// everyDay string instead of seven names.
		String weekday = "";
		if (scenes.get(position).getTime().equals("now"))
			weekday = "";
		else
			weekday = s;
		if (!scenes.get(position).getTime().equals("now")
				&& scenes.get(position).getList().size() == 7) {
			weekday = context.getResources().getString(R.string.everyDay);
		}
		String stime = scenes.get(position).getTime() + weekday;
		// Matches only when the combined text is exactly "-1", for example time "-1" with an empty
		// day list. The text then becomes the scene_every string, the headway value and the
		// scene_execute_once string.
		if (stime.equals("-1")) {
			String text = context.getString(R.string.scene_every)
					+ scenes.get(position).getHeadway()
					+ context.getString(R.string.scene_execute_once);
			holder.timeView.setText(text);
		} else
			holder.timeView.setText(stime);
		// The marker is shown only for the scene whose last value is 1.
		if (scenes.get(position).getLast() == 1) {
			holder.lastExecView.setVisibility(View.VISIBLE);
		} else {
			holder.lastExecView.setVisibility(View.INVISIBLE);
		}
		View tmp = convertView.findViewById(R.id.add_layout);
		tmp.setVisibility(View.GONE);
		tmp = convertView.findViewById(R.id.layout1);
		tmp.setTag(position);
		// New listeners are attached on every bind. Each one captures the position of this bind,
		// so a recycled row reports its current position.
		tmp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer.parseInt(v.getTag().toString());

				if (itemListener != null) {
					itemListener.onClick(v, position);
				}
			}
		});

		tmp.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Integer.parseInt(v.getTag().toString());

				if (itemListener != null) {
					itemListener.onItemLongClick(v, position);
				}

				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});

		return convertView;

	}

	private SceneItemListener itemListener;

	public interface SceneItemListener {
		void onClick(View v, int position);

		void onItemLongClick(View v, int position);
	}

	public void setItemListener(SceneItemListener itemListener) {
		this.itemListener = itemListener;
	}

	class SceneViewHolder {
		TextView nameView;
		TextView timeView;
		ImageView iconView;
		TextView lastExecView;
	}

}
