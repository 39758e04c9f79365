/*
 * Lists scene panels. Each row shows the panel name as its title and, below it, the associated
 * scene name, or the localized no_ass_scene text when the scene name is empty or null. Rows are
 * recycled through a view holder stored in the view tag. Three click listeners can be stored
 * through the setters for the host.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.ScenePanelItem;

import java.util.ArrayList;
import java.util.List;

public class ScenePanelAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The empty list is only a placeholder; the constructor replaces it with the caller's list,
	 * which is held by reference.
	 */
	private List<ScenePanelItem> scenes = new ArrayList<ScenePanelItem>();
	private View.OnClickListener firstListener;
	private View.OnClickListener secondListener;
	private View.OnClickListener thirdListener;
	
	public ScenePanelAdapter(Context c, List<ScenePanelItem> list) {
		this.scenes = list;
		this.context = c;
	}
	
	public void setFirstListener(View.OnClickListener firstListener) {
		this.firstListener = firstListener;
	}

	public void setSecondListener(View.OnClickListener secondListener) {
		this.secondListener = secondListener;
	}

	public void setThirdListener(View.OnClickListener thirdListener) {
		this.thirdListener = thirdListener;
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
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScenePanelViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sceneario_panel,null);
			holder = new ScenePanelViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_sightname);
			holder.infoView = (TextView)convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else {
			holder = (ScenePanelViewHolder) convertView.getTag();
		}
		ScenePanelItem item = scenes.get(position);
		// Writing "".equals first keeps this test from throwing on a null name. A null or empty
		// name both fall through to the no_ass_scene string, so a recycled row never keeps an old
		// scene name.
		if (!"".equals(item.getSName()) && item.getSName() != null) {
			holder.infoView.setText(item.getSName());
		} else {
			holder.infoView.setText(context.getString(R.string.no_ass_scene));
		}
		// The title comes from the panel name and is always overwritten, so recycled rows show the
		// current panel.
		holder.titleView.setText(scenes.get(position).getPanelName());
		return convertView;
	}
	
	class ScenePanelViewHolder {
		TextView titleView;
		TextView infoView;
	}

}
