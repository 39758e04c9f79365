/*
 * Fills a settings menu list in which each row shows the string at its position and a fixed icon
 * chosen by position, 0 to 7. Row 4 shows a red dot only when SysApplication.isDebug is set and a
 * flag is set that notifyDataSetChanged caches from AppPreferences for the last logged-in account
 * and device. That flag is false until notifyDataSetChanged is first called, so callers must call
 * it for the dot to appear.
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
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.List;

/**
 * 一般设置列表
 */
public class MainToolAdapter extends BaseAdapter{

	private Context context;
	private List<String> items;
	/**
	 * Cached host-update flag; it is refreshed only in notifyDataSetChanged.
	 */
	private boolean showUpdateDot;

	public MainToolAdapter(Context context,List<String> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public void notifyDataSetChanged() {
		    // The last login info is looked up first because the stored flag is keyed by its
		    // account and device id.
		    FloorInfo info = AppPreferences.getLastLoginInfo(context);
			showUpdateDot = AppPreferences.getHostUpdate(context, info.getAccount(),info.getDevid());
			Logger.logInfo("notify：", "canUpdate="+SysApplication.isDebug + ",canshow:"+showUpdateDot);
		
		super.notifyDataSetChanged();
	}


	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new view is inflated for every row, so the red dot's visibility is set explicitly in
		// both branches below.
		view = LayoutInflater.from(context).inflate(R.layout.ui_adapter_main_tool,null);

		ImageView iv = (ImageView) view.findViewById(R.id.function_icon);
		TextView tv = (TextView) view.findViewById(R.id.function_text);
		ImageView redDotView = (ImageView) view.findViewById(R.id.reddot);
		
		iv.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
		tv.setText(items.get(i));

		if(i == 4 && SysApplication.isDebug && showUpdateDot)
		{
			redDotView.setVisibility(View.VISIBLE);
		} else {
			redDotView.setVisibility(View.GONE);
		}

		// Positions above 7 keep whatever icon the layout itself supplies.
		switch (i){
		case 0:
			iv.setImageResource(R.drawable.set_music);
			break;
		case 1:
			iv.setImageResource(R.drawable.set_usermanager);
			break;
		case 2:
			iv.setImageResource(R.drawable.set_health);
			break;
		case 3:
			iv.setImageResource(R.drawable.set_selfcheck);
			break;
		case 4:
			iv.setImageResource(R.drawable.set_hostsettting);
			break;
		case 5:
			iv.setImageResource(R.drawable.set_help);
			break;
		case 6:
			iv.setImageResource(R.drawable.xiaobai_list);
			break;
		case 7:
			iv.setImageResource(R.drawable.ic_host_recd);
		default:
			break;
		}
		return view;
	}
}
