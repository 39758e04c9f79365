/*
 * Lists users with their name and last login IP, and shades rows whose lock value is 1. Each row's
 * more icon carries its UserProfile as its tag, and one shared click listener reads that tag to
 * open UserDetailAct with the profile under the "userModel" extra. Rows are recycled through a
 * UserHolder kept in the view tag.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.UserProfile;
import com.dallatro.smarthomecellphone.set.UserDetailAct;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserProfile> users;
	private int layoutResId = R.layout.adapter_listview_user;

	public UserListAdapter(Context context, ArrayList<UserProfile> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A single listener serves all rows; it relies on the clicked view's tag being a UserProfile,
	 * which getView sets on every bind.
	 */
	private View.OnClickListener  itemClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			UserProfile model = (UserProfile) v.getTag();
			Intent intent = new Intent(context,UserDetailAct.class);
			intent.putExtra("userModel", model);
			context.startActivity(intent);
		}
		
	};

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId,
					null);
			holder = new UserHolder();
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.ivMore);
			holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.lastLoginIp = (TextView) convertView.findViewById(R.id.tvUserLastLoginIP);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}

		final  UserProfile user = users.get(position);
		holder.moreIcon.setOnClickListener(itemClickListener);
		// The tag is set on every bind so that a recycled icon points at this row's user, not the
		// previous one.
		holder.moreIcon.setTag(user);
		
		// Both branches are needed because a recycled row may carry the grey background.
		// setBackground needs API 16, which the NewApi suppression on getView covers.
		if(user.getLock() == 1)
			convertView.findViewById(R.id.layout).setBackgroundColor(Color.parseColor("#FFF0F0F0"));
		else
			convertView.findViewById(R.id.layout).setBackground(null);
		
		final String name = user.getName();
		holder.userName.setText(name);

		holder.lastLoginIp.setText(user.getLastLoginIp());

		return convertView;
	}

	class UserHolder {
		ImageView moreIcon;
		TextView userName; // 用户名
		TextView lastLoginIp; // 最后登录IP
	}
}
