/*
 * Binds a desktop row for a combined device whose Electric carries a list of sub-devices. When the
 * holder is editable, bind first sets the header from the adapter's static viewTypes list. Then,
 * for SLLTC-201F, SLLTC-301F or SLLTC-401F devices, it inflates one view per sub-device into
 * contentLayout, separates them with dividers and wires each by its layout. Click and seek
 * listeners come from fields filled by the setters, so those setters must be called before bind.
 * Each wired view is tagged with a colon-joined row position and sub-device index, plus a channel
 * index for lamp icons; these tags are what distinguish controls that share one listener.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DesktopListAdapter;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.AppConstants;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Desktop row for a group device. Each sub-device is inflated into contentLayout with a layout
 * chosen by its type.
 */
public class GroupHolder extends SectionHolder {
	private LinearLayout headerLayout;
	private TextView nameText;
	private LinearLayout contentLayout;
	private TextView splitView;
	private TextView headerView;
	/**
	 * Read only while bind wires child views. A listener set after bind reaches only views created
	 * by later bind calls, and a null field leaves those views without a listener.
	 */
	private View.OnClickListener onItemClick, onControlClick, onButtonOnClick, onButtonOffClick, onStopClick;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	private ArrayList<Electric> subDevices;
	private List<DesktopItem> boundItems;
	/**
	 * Set through setSectionEnabled; bind does no view work unless it is true. It is separate from
	 * bind's sectionEnabled argument, which here only chooses the failed-name text.
	 */
	private boolean editable;
	private int position;
	
	public GroupHolder(View v) {
		super(v);
	}

	@Override
	public void bind(List<DesktopItem> items, int position, boolean sectionEnabled, Context mContext) {
		super.bind(items, position, sectionEnabled, mContext);
		boundItems = items;
		this.position = position;
		if (items != null && editable) {
			//设置Header信息
			int viewType = DesktopListAdapter.viewTypes.get(position);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
			// Types 1 and 4 show the header block and types 2 and 3 hide it. Other values leave
			// visibility as it was.
			switch (viewType) {
			case 1:
				if (headerView != null && splitView != null) {
					headerView.setVisibility(View.VISIBLE);
					headerLayout.setVisibility(View.VISIBLE);
					splitView.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (headerView != null && splitView != null) {
					headerView.setVisibility(View.GONE);
					headerLayout.setVisibility(View.GONE);
					splitView.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (headerView != null && splitView != null) {
					headerView.setVisibility(View.GONE);
					headerLayout.setVisibility(View.GONE);
					splitView.setVisibility(View.GONE);
				}
				break;
			case 4:
				if (headerView != null && splitView != null) {
					headerView.setVisibility(View.VISIBLE);
					headerLayout.setVisibility(View.VISIBLE);
					splitView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			if (headerView != null && splitView != null) {
				// The header text is the same fixed string for every view type, whether the header
				// is shown or hidden.
				headerView.setText(mContext.getString(R.string.desktop_normal_slltc));
			}
			Object electricsObj = items.get(position).getObj();
			if (electricsObj != null && electricsObj instanceof Electric) {
				Electric electric = (Electric) electricsObj;
				//根据设备类型控制显示效果
				if (electric.getElectricType().equals("SLLTC-201F") || electric.getElectricType().equals("SLLTC-301F") || electric.getElectricType().equals("SLLTC-401F")) {
					// The failed marker is added only when the bind argument sectionEnabled is
					// true and the device reports failure 1.
					if (sectionEnabled && electric.getElectricIsFailed() == 1) {
	            		nameText.setText(AppConstants.appendFailedText(electric.getElectricName(), mContext));
					} else {
						nameText.setText(electric.getElectricName());
					}
					subDevices = electric.getSlltcList();
					// Views are added in list order, so a sub-device's index i here matches its
					// index in getSlltcList and in the tags set below.
					for (int i = 0; i < subDevices.size(); i++) {
						Electric subDevice = subDevices.get(i);
						final ArrayList<MultiElectric> channels = subDevice.getMulitList();
						final String subType = subDevice.getElectricType();
						int layout = ElectricIntentFactory.getLayoutId(subType);
						LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Inflating without a parent drops the layout root's own params, so
						// WRAP_CONTENT params are set on the next line before the view is added.
						View subView = LayoutInflater.from(mContext).inflate(layout, null);
						subView.setLayoutParams(subParams);
						contentLayout.addView(subView);
						// A divider follows every sub-view except the last. Three sub-devices give
						// view, divider, view, divider, view.
						if (i < subDevices.size() - 1) {
							addDivider(mContext);
						}
						// Layouts outside these five cases are still added to the row but get no
						// text, icon or listener.
						switch (layout) {
						case R.layout.adapter_electric_multilamp: //多路灯
							final TextView panelTitle = (TextView) subView.findViewById(R.id.tv_name);
							panelTitle.setText(subDevice.getElectricName());
							// The name is set and then hidden; the per-slot names below are what
							// this lamp layout shows.
							panelTitle.setVisibility(View.GONE);
							int[] panelIconIds = new int[] { R.id.img_panel_lamp_icon1,
									R.id.img_panel_lamp_icon2,
									R.id.img_panel_lamp_icon3,
									R.id.img_panel_lamp_icon4 };
							int[] panelNameIds = new int[] { R.id.tv_panel_lamp_name1,
									R.id.tv_panel_lamp_name2,
									R.id.tv_panel_lamp_name3,
									R.id.tv_panel_lamp_name4 };
							ImageView[] panelIcons = new ImageView[4];
							TextView[] panelNames = new TextView[4];
							for (int j = 0; j < panelIcons.length; j++) {
								panelIcons[j] = (ImageView) subView.findViewById(panelIconIds[j]);
								panelNames[j] = (TextView) subView.findViewById(panelNameIds[j]);
								// These two types use a single slot. Slot 0 shows the sub-device's
								// own name and an on or off bulb from its status, tagged
								// position:i:0, and slots 1 to 3 are hidden.
								if (subType.equals("multilamp") || subType.equals("DoublePanel")) {
									if (j == 0) {
										panelNames[0].setText(subDevices.get(i).getElectricName());
										if (subDevices.get(i).getElectricStatus() == 0) {
											panelIcons[j].setImageResource(R.drawable.bulb_off);
										} else {
											panelIcons[j].setImageResource(R.drawable.bulb_on);
										}
										panelIcons[0].setTag(position+":"+i+":"+0);
										panelIcons[0].setOnClickListener(onItemClick);
									} else {
										panelIcons[j].setVisibility(View.INVISIBLE);
										panelNames[j].setVisibility(View.INVISIBLE);
									}
								} else {
									// Other lamp types map channel j to slot j, up to four.
									// Example: two channels fill slots 0 and 1, tagged
									// position:i:0 and position:i:1, and hide slots 2 and 3.
									// Channels past the fourth are not shown.
									if (channels.size() > 0 && j < channels.size()) {
										panelNames[j].setText(channels.get(j).getEleName());
										if (channels.get(j).getEleStatus() == 0) {
											panelIcons[j].setImageResource(R.drawable.bulb_off);
										} else {
											panelIcons[j].setImageResource(R.drawable.bulb_on);
										}
										panelIcons[j].setTag(position+":"+i+":"+j);
										panelIcons[j].setOnClickListener(onItemClick);
									} else {
										panelIcons[j].setVisibility(View.INVISIBLE);
										panelNames[j].setVisibility(View.INVISIBLE);
									}
								}
							}
							break;
						case R.layout.adapter_roomlist_control_base:
							// The whole content area is the click target for this layout, tagged
							// position:i for onControlClick.
							BaseHolder baseHolder = new BaseHolder(subView);
							RelativeLayout baseContainer = (RelativeLayout) subView.findViewById(R.id.rl_content);
							ImageView baseIconView = (ImageView) subView.findViewById(R.id.icon);
							TextView baseNameView = (TextView) subView.findViewById(R.id.name);
							baseNameView.setText(subDevice.getElectricName());
							baseIconView.setImageResource(DeviceIconResolver.getImageIcon(subDevice.getElectricImg()));
							baseContainer.setTag(position+":"+i);
							baseContainer.setOnClickListener(onControlClick);
							break;
						case R.layout.adapter_roomlist_control_onoff:
							TextView tv_name = (TextView) subView.findViewById(R.id.name);
							tv_name.setText(subDevice.getElectricName());
							ImageView icon = (ImageView) subView.findViewById(R.id.icon);
							icon.setImageResource(DeviceIconResolver.getImageIcon(subDevice.getElectricImg()));
							TextView tv_btn_on = (TextView) subView.findViewById(R.id.tv_btn_on);
							TextView tv_btn_off = (TextView) subView.findViewById(R.id.tv_btn_off);
							// Both buttons carry the same position:i tag, so the on and off
							// listeners, not the tag, tell the action apart.
							tv_btn_on.setOnClickListener(onButtonOnClick);
							tv_btn_off.setOnClickListener(onButtonOffClick);
							tv_btn_on.setTag(position+":"+i);
							tv_btn_off.setTag(position+":"+i);
							break;
						case R.layout.adapter_roomlist_control_onstopoff:
							TextView tv_name2 = (TextView) subView.findViewById(R.id.name);
							tv_name2.setText(subDevice.getElectricName());
							ImageView icon2 = (ImageView) subView.findViewById(R.id.icon);
							icon2.setImageResource(DeviceIconResolver.getImageIcon(subDevice.getElectricImg()));
							TextView tv_btn_on2 = (TextView) subView.findViewById(R.id.tv_btn_on);
							TextView tv_btn_off2 = (TextView) subView.findViewById(R.id.tv_btn_off);
							TextView tv_btn_stop = (TextView) subView.findViewById(R.id.tv_btn_stop);
							tv_btn_on2.setOnClickListener(onButtonOnClick);
							tv_btn_off2.setOnClickListener(onButtonOffClick);
							// Same as the on/off layout, with a third stop button carrying the
							// same tag.
							tv_btn_stop.setOnClickListener(onStopClick);
							tv_btn_on2.setTag(position+":"+i);
							tv_btn_off2.setTag(position+":"+i);
							tv_btn_stop.setTag(position+":"+i);
							break;
						case R.layout.adapter_roomlist_control_seekbar:
							SeekBar mSeekBar = (SeekBar) subView.findViewById(R.id.seekbar);
							ImageView adjustIvIcon = (ImageView) subView.findViewById(R.id.icon);
							TextView adjustTvName = (TextView) subView.findViewById(R.id.name);
							TextView adjustTvOn = (TextView) subView.findViewById(R.id.tv_on);
							TextView adjustTvOff = (TextView) subView.findViewById(R.id.tv_off);
							adjustTvName.setText(subDevice.getElectricName());
							adjustIvIcon.setImageResource(DeviceIconResolver.getImageIcon(subDevice.getElectricImg()));
							//根据控件不同设置文字
							adjustTvOn.setText(mContext.getString(R.string.ele_off));
							adjustTvOff.setText(mContext.getString(R.string.ele_on));
							if (subType.equals("rollershutter")) {
								adjustTvOn.setText(mContext.getString(R.string.ele_up));
								adjustTvOff.setText(mContext.getString(R.string.ele_down));
							}
							if (mSeekBar != null) {
								// A status above 100 is clamped to full. For example, 150 shows
								// 100 and 40 shows 40.
								if (subDevice.getElectricStatus() > 100) {
									mSeekBar.setProgress(100);
								} else {
									mSeekBar.setProgress(subDevice.getElectricStatus());
								}
							}
							mSeekBar.setTag(position+":"+i);
							// All seek bars in the row share one listener and differ only by their
							// position:i tag.
							mSeekBar.setOnSeekBarChangeListener(seekBarListener);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds a 1dp line in #f1f1f1, full width less 8dp on each side, to the end of contentLayout.
	 * It lands between sub-views because bind calls it right after adding any sub-view that is not
	 * the last.
	 */
	private void addDivider(Context mContext) {
		TextView mTextView = new TextView(mContext);
		mTextView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(mContext, 1));
		int padding = DensityUtil.dpToPx(mContext, 8);
		params.setMargins(padding, 0, padding, 0);
		mTextView.setLayoutParams(params);
		contentLayout.addView(mTextView);
	}

	@Override
	public ItemBinder findViews(View v) {
		super.findViews(v);
		nameText = (TextView) v.findViewById(R.id.name);
		contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
		// The background is set once here, when views are found, not on each bind.
		contentLayout.setBackgroundResource(R.drawable.ele_shape_bg);
		splitView = (TextView) v.findViewById(R.id.sectionSplit);
		headerView = (TextView) v.findViewById(R.id.sectionHeader);
		headerLayout = (LinearLayout) v.findViewById(R.id.ll_sectionHeader);
		return this;
	}
	
	@Override
	public void setSectionEnabled(boolean enable) {
		editable = enable;
	}
	 
	/**
	 * Listener for lamp slot icons, which carry position:i:j tags.
	 */
	public void setOnItemClickListener(View.OnClickListener listener) {
		onItemClick = listener;
	}
	
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBarListener = listener;
	}
	
	public void setOnControlClickListener(View.OnClickListener listener) {
		onControlClick = listener;
	}
	
	public void setOnButtonOnClickListener(View.OnClickListener listener) {
		onButtonOnClick = listener;
	}
	
	public void setOnButtonOffClickListener(View.OnClickListener listener) {
		onButtonOffClick = listener;
	}
	
	public void setOnStopClickListener(View.OnClickListener listener) {
		onStopClick = listener;
	}
}
