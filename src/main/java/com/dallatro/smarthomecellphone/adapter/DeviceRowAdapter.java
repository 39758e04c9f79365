/*
 * Fills a list with DeviceItem rows in one of two layouts, chosen once by the viewType given at
 * construction. Type 2 gives a name/value row with an alert marker, and type 1 gives a row with an
 * icon picked from the item's room. getView hands off to the matching builder. That builder
 * inflates the layout only when no recycled view is passed, caches the child views in a holder
 * stored as the view's tag, and then fills them from the item at that position.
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
import com.dallatro.smarthomecellphone.model.DeviceItem;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.ArrayList;

public class DeviceRowAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DeviceItem> items;
	/**
	 * Fixed for the adapter's life, so every row uses the same layout and a recycled view always
	 * carries the holder type its builder casts the tag to.
	 */
	private int viewType;
	
	private int childLayoutRes = R.layout.adapter_rowtext_child_item;
	private int healthLayoutRes = R.layout.adapter_rowtext_health_device;
	

	public DeviceRowAdapter(Context context,ArrayList<DeviceItem> items,int viewType){
		this.context = context;
		this.items = items;
		this.viewType = viewType;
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = null;
		switch(viewType){
			case 2 :resultView = getChildView(position,convertView,parent);break;
			case 1 :resultView = getHealthView(position,convertView,parent);break;
			
		}
		return resultView;
		
	}

	private View getChildView(int position,View convertView,ViewGroup parent){
		ChildRowHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate( childLayoutRes,null 	);
			holder = new ChildRowHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
			holder.valueView = (TextView)convertView.findViewById(R.id.tvVal);
			holder.alertView = (TextView)convertView.findViewById(R.id.ivAlertIcon);
			convertView.setTag(holder);
		}else{
			holder = (ChildRowHolder)convertView.getTag();
		}
		DeviceItem data = items.get(position);
		holder.nameView.setText(data.getItemName());
		holder.valueView.setText(data.getItemImg());
		// Item type 0 shows the alert marker; any other type hides it with INVISIBLE, so it keeps
		// its space in the row.
		if(data.getItemType() == 0 ){
			holder.alertView.setVisibility(View.VISIBLE);
		}else{
			holder.alertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	private View getHealthView(int position,View convertView,ViewGroup parent){
		HealthDeviceHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate( healthLayoutRes,null 	);
			holder = new HealthDeviceHolder();
			holder.iconView = (ImageView)convertView.findViewById(R.id.ivType);
			holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
			holder.valueView = (TextView)convertView.findViewById(R.id.tvVal);
			convertView.setTag(holder);
		}else{
			holder = (HealthDeviceHolder)convertView.getTag();
		}
		DeviceItem data = items.get(position);
		// The icon name is built from the lower-cased room; for example, room "Bedroom" asks the
		// resolver for "icon_health_bedroom.png".
		int iconRes = DeviceIconResolver.getImageIcon(String.format("icon_health_%s.png",data.getItemRoom().toLowerCase()));
		holder.iconView.setImageResource(iconRes);
		holder.nameView.setText(data.getItemName());
		holder.valueView.setText(data.getItemImg());
		return convertView;
	}
	
	class ChildRowHolder{
		TextView nameView ;
		TextView valueView;
		TextView alertView;
	}
	class HealthDeviceHolder{
		ImageView iconView;
		TextView nameView ;
		TextView valueView;
	}
	


}
