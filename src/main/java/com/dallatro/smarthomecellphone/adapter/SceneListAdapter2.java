/*
 * Shows scenes with their name, their time and an icon that DeviceIconResolver resolves from the
 * scene's image name. Active scenes use that name as it is, and inactive ones use a derived closed
 * variant. Rows are recycled through a SceneHolder kept in the view tag, and setItems replaces the
 * list and redraws.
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
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.ArrayList;

/**
 * 场景list adapter
 */
public class SceneListAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<Scene> items;
	private int layoutResId = R.layout.adapter_scene_list_item_slippage;

	public SceneListAdapter2(Context context, ArrayList<Scene> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Keeps the given list by reference, so later changes to it show after the next notify.
	 */
	public void setItems(ArrayList<Scene> items)
	{
		this.items = items;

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
		// Uses the scene id instead of the position, so an id stays with its scene when the list
		// changes.
		return items.get(position).getSceneId();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		SceneHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutResId,null);
			holder = new SceneHolder();
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.time = (TextView)view.findViewById(R.id.tv_scene_time);
			holder.icon = (ImageView)view.findViewById(R.id.ico);
			holder.stateIcon = (ImageView)view.findViewById(R.id.img_scene_state);
			holder.lastExecIcon = (TextView)view.findViewById(R.id.img_scene_last_excu_ico);
			view.setTag(holder);
		} else {
			holder = (SceneHolder) view.getTag();
		}

		holder.name.setText(items.get(position).getName());
		holder.time.setText(items.get(position).getTime());
		if(items.get(position).getStatus())
		{
			holder.icon.setImageResource(
					DeviceIconResolver.getImageIcon(items.get(position).getImgName())
					);
		}
		else {
			// an inactive scene shows the "_close" variant of its icon
			String iconName = items.get(position).getImgName();
			// Splits at the first dot: "fan.png" becomes "fan_close.png" and "a.b.png" becomes
			// "a_close.png". The name must contain a dot, because an index of -1 makes substring
			// throw.
			int index = iconName.indexOf(".");
			String temp = iconName.substring(0, index) + "_close.png";
			holder.icon.setImageResource(DeviceIconResolver.getImageIcon(temp));
		}

		return view;
	}

	class SceneHolder {
		TextView name;
		ImageView icon;
		ImageView stateIcon;
		TextView time;
		TextView lastExecIcon;
	}
}
