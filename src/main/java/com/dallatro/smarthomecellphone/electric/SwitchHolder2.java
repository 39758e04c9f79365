/*
 * Binds a desktop row with an on/off switch. findViews routes through bindSwitch, which runs the
 * superclass lookup and then finds the switch. bind records the position, and setCheckedListener
 * sets the switch from the device and attaches the listener.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

import java.util.List;

public class SwitchHolder2 extends SectionHolder {
	private SwitchButton switchView;
	private int position;
	
	public SwitchHolder2(View v) {
		super(v);
	}

	@Override
	public ItemBinder findViews(View v) {
		return bindSwitch(v);
	}
	
	@Override
	public void bind(List<DesktopItem> items, int position, boolean sectionEnabled, Context mContext) {
		super.bind(items, position, sectionEnabled, mContext);
		this.position = position;
	}

	public SectionHolder bindSwitch(View v) {
		super.findViews(v);
		switchView = (SwitchButton) v.findViewById(R.id.new_switch);
		return this;
	}

	/**
	 * Does nothing unless the switch was found and the item holds an Electric. Any status above 0
	 * counts as on, so 0 is unchecked and 50 is checked. The new listener is attached after the
	 * state is set, so that setChecked call is not reported to it. The tag carries the Electric.
	 */
	public void setCheckedListener(CompoundButton.OnCheckedChangeListener listener, List<DesktopItem> items, int position) {
		if (switchView != null) {
			Object obj = items.get(position).getObj();
			if (obj != null && obj instanceof Electric) {
				Electric electric = (Electric) obj;
				switchView.setChecked(electric.getElectricStatus() > 0);
				switchView.setOnCheckedChangeListener(listener);
				switchView.setTag(electric);
			}
		}
	}
}
