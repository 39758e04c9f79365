/*
 * Lists users with a name and a selected or unselected mark taken from each Toggle's enabled flag,
 * reusing row views through a holder stored as the tag.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Toggle;

import java.util.ArrayList;

/**
 * 设备用户授权页面
 *
 */
public class UserAuthorizeAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Toggle> items;
	
	public UserAuthorizeAdapter(Context context,ArrayList<Toggle> items){
		this.items=items;
		this.context=context;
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
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserAuthorizeViewHolder holder;
		if(convertView==null){
			// The holder is stored empty. Its views are looked up below on every bind, for both
			// new and reused rows.
			convertView=View.inflate(context,R.layout.adapter_item_user_authorize,null);
			holder=new UserAuthorizeViewHolder();
			convertView.setTag(holder);

		}else {
			holder = (UserAuthorizeViewHolder) convertView.getTag();
		}
		holder.nameView=(TextView)convertView.findViewById(R.id.User);
		holder.selectStateView=(ImageView)convertView.findViewById(R.id.select_state);
		holder.nameView.setText(items.get(position).getName());

        // enabled true shows the selected drawable and false the unselected one. The flag is read
        // at bind time, so a change shows only after the list is redrawn.
        if(items.get(position).enabled) {
            holder.selectStateView.setImageResource(R.drawable.selected);
        }else {
            holder.selectStateView.setImageResource(R.drawable.unselected);
        }
		return convertView;
	}
	
	class UserAuthorizeViewHolder{
		TextView nameView;//用户名称
		ImageView selectStateView;
		
	}

}
