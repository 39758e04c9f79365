/*
 * Binds a desktop row that shows a seek bar for one device. bind reads the Electric held by the
 * DesktopItem at the given position, sets the bar's 0..100 progress from its status, and labels
 * the two ends by the item's device type. When sections are enabled, it also shows or hides the
 * section header using the adapter's static viewTypes and titles lists. findViews must have
 * located the views first, since bind skips all device work when seekBar is null.
 * setSeekBarListener is the separate step that attaches a listener and tags the bar with its
 * Electric.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DesktopListAdapter;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class ElectricHolder extends SectionHolder {
	private TextView onText;
	private TextView offText;
	private SeekBar seekBar;
	private TextView splitView;
	private TextView headerView;
	private LinearLayout headerLayout;
	private RelativeLayout sceneLayout;
	/**
	 * List from the latest bind call. countSectionItems walks it, so section lookups see the rows
	 * of that call.
	 */
	private List<DesktopItem> items;
	
	public ElectricHolder(View v) {
		super(v);
	}
	
	@Override
	public void bind(List<DesktopItem> items, int position, boolean sectionEnabled, Context mContext) {
		super.bind(items, position, sectionEnabled, mContext);
		if (seekBar != null) {
			this.items = items;
			Object electricsObj = items.get(position).getObj();
			if (electricsObj != null && electricsObj instanceof Electric) {
				Electric electric = (Electric) electricsObj;
				// The clamp is tested before the type check, so any status above 100, a
				// SolaVoicerReceiver's included, shows as full.
				if (electric.getElectricStatus() > 100) {
					seekBar.setProgress(100);
				} else if ("SolaVoicerReceiver".equals(electric.getElectricType())) {
					// volume level is scaled to the 0..100 progress range, as on the room's row
					int status = electric.getElectricStatus();
					// Integer math: status 15 gives 15*20/3 = 100 and status 4 gives 80/3 = 26.
					// Status 1 is shown as 0 instead of 6.
					seekBar.setProgress(status == 1 ? 0 : status * 20 / 3);
				} else {
					seekBar.setProgress(electric.getElectricStatus());
				}
				//根据控件不同设置文字
				String type = items.get(position).getDeviceType();
				// onText and offText are the two end labels. For autowindow, multidimmer and
				// DoubleControlDimmer1 they get ele_off then ele_on, the reverse of the default
				// branch.
				if (type.equals("autowindow")) {
					onText.setText(R.string.ele_off);
					offText.setText(R.string.ele_on);
				} else if (type.equals("rollershutter") || type.equals("hanger") || type.equals("eleTurndoor") || type.equals("lockgate") || type.equals("cagelifter")) {
					onText.setText(R.string.ele_up);
					offText.setText(R.string.ele_down);
				} else if (type.equals("curtain") || type.equals("curtain2g")) {
					onText.setText(R.string.ele_on);
					offText.setText(R.string.ele_he);
				} else if (type.equals("multidimmer") || type.equals("DoubleControlDimmer1")) {
					onText.setText(R.string.ele_off);
					offText.setText(R.string.ele_on);
				} else if (type.equals("SolaVoicerReceiver")) { 
					onText.setText(R.string.ele_voice_down);
					offText.setText(R.string.ele_voice_up);
				} else {
					onText.setText(R.string.ele_on);
					offText.setText(R.string.ele_off);
				}
				
				//设置Header信息
				if (this.sectionEnabled) {
					// viewTypes is indexed by the same position as items, so it must hold an entry
					// for every bound row. Types 1 and 4 show the header, split line and header
					// layout; types 2 and 3 hide them. Every listed type gets the no_round
					// background and zero-margin full-width params. Any other type leaves the
					// views as a recycled row had them.
					int viewType = DesktopListAdapter.viewTypes.get(position);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	                params.setMargins(0, 0, 0, 0);
					switch (viewType) {
					case 1:
						headerView.setVisibility(View.VISIBLE);
						splitView.setVisibility(View.VISIBLE);
						headerLayout.setVisibility(View.VISIBLE);
						sceneLayout.setBackgroundResource(R.drawable.no_round);
						sceneLayout.setLayoutParams(params);
						break;
					case 2:
						sceneLayout.setBackgroundResource(R.drawable.no_round);
						sceneLayout.setLayoutParams(params);
						headerView.setVisibility(View.GONE);
						headerLayout.setVisibility(View.GONE);
						splitView.setVisibility(View.GONE);
						break;
					case 3:
						sceneLayout.setBackgroundResource(R.drawable.no_round);
						headerView.setVisibility(View.GONE);
						headerLayout.setVisibility(View.GONE);
						splitView.setVisibility(View.GONE);
						sceneLayout.setLayoutParams(params);
						break;
					case 4:
						sceneLayout.setBackgroundResource(R.drawable.no_round);
						headerView.setVisibility(View.VISIBLE);
						headerLayout.setVisibility(View.VISIBLE);
						splitView.setVisibility(View.VISIBLE);
						sceneLayout.setLayoutParams(params);
						break;
					default:
						break;
					}
					// A title is looked up only for header rows (types 1 and 4) and only if titles
					// exists; other rows get empty header text. The title index is the section
					// number from findSectionOf.
					if (DesktopListAdapter.titles != null && (viewType == 1 || viewType == 4)) {
	                	int deviceType = findSectionOf(position);
						headerView.setText(DesktopListAdapter.titles.get(deviceType));
					} else {
						headerView.setText("");
					}
				}
			}
		}
		// Runs outside the seekBar and sectionEnabled checks, so every bind clears any click
		// listener on the header.
		headerView.setOnClickListener(null);
	}
	
	//计算指定分组的条目数
    private int countSectionItems(int deviceType) {
        // Section 0 counts "Sight" items and section 2 counts "Camera" items. Any other section
        // number counts every item in items.
        int itemNumber = 0;
        // Reads the items field, so it only works after bind has stored a list.
        for(int position=0 ; position < items.size() ; position++) {
        	String deType = items.get(position).getDeviceType();
        	if (deviceType == 0) {
        		if (deType.equals("Sight")) {
        			itemNumber ++;
        		}
        	} else if (deviceType == 2) {
        		if (deType.equals("Camera")) {
        			itemNumber ++;
        		}
        	} else {
    			itemNumber ++;
        	}
        }
        return itemNumber;
    }
    
	//根据位置查找所属分组
	private int findSectionOf(int position){
		// Adds section counts in order 0, 1, 2 and returns the first section whose running total
		// passes position. Example: with 2 Sight items among 10 rows, position 1 gives 2 > 1, so
		// section 0. Position 5 gives 2, then 2 + 10 = 12 > 5, so section 1.
		int countItems = 0; 
		for(int section =0; section<3; section++){
			countItems += countSectionItems(section);
			if(countItems > position){
				return section;
			}
		}
		// Reached only when the running total after all three sections is still not above
		// position.
		return 3;
	}

	@Override
	public ItemBinder findViews(View v) {
		super.findViews(v);
		seekBar = (SeekBar) v.findViewById(R.id.seekbar);
		onText = (TextView) v.findViewById(R.id.tv_on);
		offText = (TextView) v.findViewById(R.id.tv_off);
		splitView = (TextView) v.findViewById(R.id.sectionSplit);
		headerView = (TextView) v.findViewById(R.id.sectionHeader);
		headerLayout = (LinearLayout) v.findViewById(R.id.ll_sectionHeader);
		sceneLayout = (RelativeLayout ) v.findViewById(R.id.rl_scene);
		return this;
	}
	
	/**
	 * The listener is attached whenever seekBar exists, but the Electric tag is set only when the
	 * item holds one; otherwise the tag keeps whatever it held. A listener can read the device
	 * behind the moved bar from that tag.
	 */
	public void setSeekBarListener(List<DesktopItem> items, SeekBar.OnSeekBarChangeListener listener, int position) {
		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(listener);
			Object electricsObj = items.get(position).getObj();
			if (electricsObj != null && electricsObj instanceof Electric) {
				Electric electric = (Electric) electricsObj;
				seekBar.setTag(electric);
			}
		}
	}
}
