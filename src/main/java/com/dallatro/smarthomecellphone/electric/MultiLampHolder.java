/*
 * Binds a list row for a device with up to four lamp channels, showing the device name, an on or
 * off bulb and a label per channel, and an optional section header. bindViews runs once from the
 * constructor to cache the child views. bind fills them from the row's Electric and, in section
 * mode, styles and titles the header from the static DesktopListAdapter.viewTypes and titles
 * lists. setSwitchListener then gives the channel icons a click listener, and each icon's tag, set
 * in bind, tells that listener which device and port it belongs to.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DesktopListAdapter;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.AppConstants;

import java.util.HashMap;
import java.util.List;

/**
 * 多路灯
 */
public class MultiLampHolder implements ItemBinder {

	/**
	 * Replaced by bind before the section lookup, because countByType iterates over this list to
	 * place the row in a section.
	 */
	private List<DesktopItem> items;
	private TextView nameView;
	private TextView splitView;
	private TextView headerView;
	private LinearLayout headerLayout;
	private RelativeLayout contentLayout;
	/**
	 * Set from outside through setSectionEnabled; when false, bind does not touch the header,
	 * split line or content layout.
	 */
	private boolean sectionEnabled;

	/**
	 * iconIds[i] and nameIds[i] identify channel i's icon and label; the array length of four is
	 * the maximum number of lamps a row displays.
	 */
	private int[] iconIds = { R.id.img_panel_lamp_icon1,
			R.id.img_panel_lamp_icon2, R.id.img_panel_lamp_icon3,
			R.id.img_panel_lamp_icon4 };
	private int[] nameIds = { R.id.tv_panel_lamp_name1,
			R.id.tv_panel_lamp_name2, R.id.tv_panel_lamp_name3,
			R.id.tv_panel_lamp_name4 };

	/**
	 * Sized from the id arrays and filled by bindViews at the matching indexes, so icons[i] and
	 * names[i] belong to channel i.
	 */
	private ImageView[] icons = new ImageView[iconIds.length];
	private TextView[] names = new TextView[nameIds.length];

	public MultiLampHolder(View convertView) {
		bindViews(convertView);
	}

	public void setSectionEnabled(boolean sectionEnabled) {
		this.sectionEnabled = sectionEnabled;
	}

	public ItemBinder bindViews(View view) {

		nameView = (TextView) view.findViewById(R.id.tv_name);
		splitView = (TextView) view.findViewById(R.id.sectionSplit);
		headerView = (TextView) view.findViewById(R.id.sectionHeader);
		headerLayout = (LinearLayout) view.findViewById(R.id.ll_sectionHeader);
		contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
		for (int i = 0; i < iconIds.length; i++) {

			icons[i] = (ImageView) view.findViewById(iconIds[i]);
			names[i] = (TextView) view.findViewById(nameIds[i]);
		}

		return this;

	}

	@Override
	public void bind(List<DesktopItem> items, int position,boolean failedToRemot,Context mCon) {
		
		if (items != null) {

			Object obj = items.get(position).getObj();

			// A payload that is not an Electric skips all binding, and this.items keeps whatever
			// list an earlier bind stored.
			if (obj != null && obj instanceof Electric) {
				this.items =items;
				Electric item = (Electric) obj;

				// The name gets the failure suffix only when the remote call failed and this
				// device's failed flag equals 1.
				if (failedToRemot && item.getElectricIsFailed() == 1) {
					nameView.setText(AppConstants.appendFailedText(item.getElectricName(), mCon));
				}else{
					nameView.setText(item.getElectricName());
				}
				
				// For a device with three sub-entries, slots 0 to 2 are filled and slot 3 is
				// hidden; a fifth or later entry has no slot and is not displayed.
				for (int i = 0; i < iconIds.length; i++) {

					if (i < item.getMulitList().size()) {

						icons[i].setVisibility(View.VISIBLE);
						names[i].setVisibility(View.VISIBLE);

						// Sub-entry status 0 shows the off bulb and any other status the on bulb,
						// so each channel's icon reflects its own state.
						if (item.getMulitList().get(i).getEleStatus() == 0) {
							icons[i].setImageResource(R.drawable.bulb_off);
						} else {
							icons[i].setImageResource(R.drawable.bulb_on);
						}
						names[i].setText(item.getMulitList().get(i)
								.getEleName());

						// The map tag carries the device and the channel index, which is how a
						// click on the icon can be traced back to one lamp of the device.
						HashMap<String, Object> maps = new HashMap<String, Object>();
						maps.put("Electric", item);
						maps.put("port", i);
						icons[i].setTag(maps);

					} else {
						// Recycled rows may still show channels from a previous device, so unused
						// slots are hidden here; INVISIBLE keeps their space and the filled slots
						// do not shift.
						icons[i].setVisibility(View.INVISIBLE);
						names[i].setVisibility(View.INVISIBLE);
					}

				}

				if (sectionEnabled) {

					// Types 1 and 4 show the header and split line, 2 and 3 hide them; any other
					// value leaves the header views unchanged.
					int type = DesktopListAdapter.viewTypes.get(position);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					// Each handled type resets the content to full width, wrapped height and no
					// margins, so spacing left by a previous row type does not carry over.
					params.setMargins(0, 0, 0, 0);

					switch (type) {

					case 1:
						if ((headerView != null && splitView != null && contentLayout != null)) {
							headerView.setVisibility(View.VISIBLE);
							headerLayout.setVisibility(View.VISIBLE);
							splitView.setVisibility(View.VISIBLE);
							contentLayout
									.setBackgroundResource(R.drawable.no_round);
							contentLayout.setLayoutParams(params);

						}
						break;
					case 4:
						if ((headerView != null && splitView != null && contentLayout != null)) {
							headerView.setVisibility(View.VISIBLE);
							headerLayout.setVisibility(View.VISIBLE);
							splitView.setVisibility(View.VISIBLE);
							contentLayout
									.setBackgroundResource(R.drawable.no_round);
							contentLayout.setLayoutParams(params);

						}
						break;
					case 2:
						if (headerView != null && splitView != null	&& contentLayout != null) {
							headerView.setVisibility(View.GONE);
							headerLayout.setVisibility(View.GONE);
							splitView.setVisibility(View.GONE);
							contentLayout
									.setBackgroundResource(R.drawable.no_round);
							contentLayout.setLayoutParams(params);
						}
						break;
					case 3:
						if (headerView != null && splitView != null && contentLayout != null) {
							headerView.setVisibility(View.GONE);
							splitView.setVisibility(View.GONE);
							headerLayout.setVisibility(View.GONE);
							contentLayout.setBackgroundResource(R.drawable.no_round);
							contentLayout.setLayoutParams(params);
						}
						break;
					default:
						break;
					}
					// A title is set only for types 1 and 4; other types get an empty string so
					// the header of a reused view is cleared.
					if (headerView != null && splitView != null	&& contentLayout != null) {
						if (DesktopListAdapter.titles != null
								&& (type == 1 || type == 4)) {
							// The section index from findSectionIndex doubles as the index into
							// the titles list.
							int viewType = findSectionIndex(position);
							String title = DesktopListAdapter.titles.get(viewType);
							headerView.setText(title);
						} else {
							headerView.setText("");
						}
					}
					
				}
			}

		}
		// Removes any click listener from the header on every call, even when nothing else was
		// bound.
		headerView.setOnClickListener(null);
	}
	 /**
	  * Reads the device again from the list and position given here, not from bind's state, and
	  * attaches the listener to at most four icons, one per existing channel; higher icons are
	  * left with their previous listener.
	  */
	 public void setSwitchListener(View.OnClickListener mSwitchListener, List<DesktopItem> items, int positon) {
		
		 if (items != null) {
		        Object obj = items.get(positon).getObj();
		         if (obj != null && obj instanceof Electric) {
		        	 Electric item = (Electric) obj;
		        	 if(item != null && item.getMulitList() != null)
		        		 for (int i = 0;i<item.getMulitList().size() && i < icons.length; i++){
		        		 icons[i].setOnClickListener(mSwitchListener);
		        		 
		        	 }
		        	
		        	 
		         }
		}
	}
	 
	/** 根据设备类型分类，统计某类型设备的个数**/
	private int countByType(int type) {
		// "Sight" items are counted for type 0 and "Camera" items for type 2; every other type, 1
		// included, counts the whole list.
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			String st = items.get(i).getDeviceType();
			if(type == 0){
				if (st.equals("Sight"))	{
					count ++;
				}
			} else if(type == 2){
				if (st.equals("Camera"))	{
					count ++;
				}
			} else {
				count ++;
			}
			
		}
		return count;
	}

	/** 根据listview的positon，找出positon属于哪个类型**/
	private int findSectionIndex(int positon) {
		// Sums counts for types 0, 1 and 2 and stops at the first type whose running total exceeds
		// positon, returning 3 if none does. With 3 "Sight" items among 10, position 2 gives 0 (3
		// > 2) and position 7 gives 1 (3 + 10 = 13 > 7); because type 1 counts the whole list, a
		// position inside it yields 0 or 1.
		int viewType = 0;
		int total = 0;//总数
		for (int i = 0; i < 3; i++) {
			total += countByType(i);
			if(total > positon){
				viewType = i;
				break;
			} else {
				viewType = 3;
			}
			
		}
		return viewType;
	}
}
