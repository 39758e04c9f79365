/*
 * Binds a section header row of the desktop list. bind takes the row's view type from the
 * adapter's static viewTypes list, then shows the header and split line for types 1 and 4 and
 * hides them for 2 and 3. For header rows it also picks an icon and a title index from the item's
 * device type. The class implements ItemBinder directly rather than extending SectionHolder, so
 * bindViews, called from the constructor, is where its views are found.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DesktopListAdapter;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.unit.SysApplication;

import java.util.List;

public class StringHolder implements ItemBinder {
	private TextView stringText;
	private TextView splitView;
	private TextView headerView;
	private RelativeLayout contentLayout;
	private List<DesktopItem> items;
	
	public StringHolder(View v) {
		bindViews(v);
	}

	@Override
	public void bind(List<DesktopItem> items,
			int position, boolean sectionEnabled, Context mContext) {
		this.items = items;
		DesktopItem item = items.get(position);
		//设置Header信息
		int viewType = DesktopListAdapter.viewTypes.get(position);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every listed type sets the no_round background and full-width params, and other values
		// leave the row as it was. Each branch acts only if all three views were found.
		switch (viewType) {
		case 1:
			if (headerView != null && splitView != null && contentLayout != null) {
				headerView.setVisibility(View.VISIBLE);
				splitView.setVisibility(View.VISIBLE);
				contentLayout.setBackgroundResource(R.drawable.no_round);
				contentLayout.setLayoutParams(params);
			}
			break;
		case 2:
			if (headerView != null && splitView != null && contentLayout != null) {
				contentLayout.setBackgroundResource(R.drawable.no_round);
				contentLayout.setLayoutParams(params);
				headerView.setVisibility(View.GONE);
				splitView.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (headerView != null && splitView != null && contentLayout != null) {
				contentLayout.setBackgroundResource(R.drawable.no_round);
				headerView.setVisibility(View.GONE);
				splitView.setVisibility(View.GONE);
				contentLayout.setLayoutParams(params);
			}
			break;
		case 4:
			if (headerView != null && splitView != null && contentLayout != null) {
				contentLayout.setBackgroundResource(R.drawable.no_round);
				contentLayout.setLayoutParams(params);
				headerView.setVisibility(View.VISIBLE);
				splitView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		if (headerView != null && splitView != null && contentLayout != null) {
			//设置图片和文字
			if (DesktopListAdapter.titles != null && (viewType == 1 || viewType == 4)) {
				Resources resource = SysApplication.getInstance().getResources();
				String deviceType = item.getDeviceType();
				int deviceId;
				// Device type maps to a title index: StringSight 0, StringEle 1, StringCamera 2
				// and StringSlltc 3. Any other type uses index 0 and leaves the header's icon
				// unchanged.
				if (deviceType.equals("StringSight")) {
					deviceId = 0;
					Drawable drawable = resource.getDrawable(R.drawable.icon_desk_scene);
					// setCompoundDrawables draws with the bounds already on the drawable, so they
					// are set to its minimum size first; without them the icon has no size to draw
					// at.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					headerView.setCompoundDrawables(drawable, null, null, null);
				} else if (deviceType.equals("StringEle")) {
					deviceId = 1;
					Drawable drawable = resource.getDrawable(R.drawable.icon_desk_device);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					headerView.setCompoundDrawables(drawable, null, null, null);
				} else if (deviceType.equals("StringCamera")) {
					deviceId = 2;
					Drawable drawable = resource.getDrawable(R.drawable.icon_desk_camera);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					headerView.setCompoundDrawables(drawable, null, null, null);
				} else if (deviceType.equals("StringSlltc")) {
					deviceId = 3;
					Drawable drawable = resource.getDrawable(R.drawable.icon_desk_slltc);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					headerView.setCompoundDrawables(drawable, null, null, null);
				} else {
					deviceId = 0;
				}
				headerView.setText(DesktopListAdapter.titles.get(deviceId));
			} else {
				headerView.setText("");
			}
		}
		// Sits outside the null checks, so every bind clears any header click listener.
		headerView.setOnClickListener(null);
	}
	
	public ItemBinder bindViews(View v) {
		stringText = (TextView) v.findViewById(R.id.string_txt);
		splitView = (TextView) v.findViewById(R.id.sectionSplit);
		headerView = (TextView) v.findViewById(R.id.sectionHeader);
		contentLayout = (RelativeLayout) v.findViewById(R.id.rl_content);
		return this;
	}
}
