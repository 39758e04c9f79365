/*
 * Binds an on/off row on top of SectionHolder's shared handling: findViews adds the two buttons,
 * bind highlights the one matching the device's status, and the two setters attach click listeners
 * and tag each button with the row's Electric.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class OnOffHolder extends SectionHolder {

	private TextView onButton;
	private TextView offButton;
	/**
	 * Stored by bind and read by findViews to decide whether to hide the off button.
	 */
	private List<DesktopItem> items;
	private int position;

	@Override
	public void bind(List<DesktopItem> items, int position,boolean failedToRemot,Context mCon) {

		super.bind(items, position,failedToRemot,mCon);

		this.items = items;
		this.position = position;
		if (items != null) {
			// Only these five device types get status colouring; for any other type the buttons
			// keep their previous backgrounds and colours.
			String st = items.get(position).getDeviceType();
			if (st.equals("standardswitchpanel")|| st.equals("watervalve")|| st.equals("SLWMZN")
					|| st.equals("86TypeSocket") || st.equals("FT145k19")) {
				Object obj = items.get(position).getObj();
				if (obj != null && obj instanceof Electric) {
					Electric item = (Electric) obj;

					// Status 0 highlights the off button with the focused shape and white text;
					// any other status highlights the on button instead.
					if (item.getElectricStatus() == 0) {
						onButton.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
						offButton.setBackgroundResource(R.drawable.onoff_focus_shape);
						onButton.setTextColor(Color.parseColor("#7c7c7c"));
						offButton.setTextColor(Color.parseColor("#ffffff"));
					} else {
						onButton.setBackgroundResource(R.drawable.onoff_focus_shape);
						offButton.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
						onButton.setTextColor(Color.parseColor("#ffffff"));
						offButton.setTextColor(Color.parseColor("#7c7c7c"));
					}
				}
			}

		}

	}

	@Override
	public ItemBinder findViews(View view) {

		super.findViews(view);

		onButton = (TextView) view.findViewById(R.id.tv_btn_on);
		offButton = (TextView) view.findViewById(R.id.tv_btn_off);
		// items is assigned only in bind, so this check acts only when findViews runs after a
		// bind; doorlock and autodoor rows then lose the off button, and GONE frees its space.
		if (items != null && (items.get(position).getDeviceType().equals("doorlock") || items.get(position).getDeviceType().equals("autodoor"))){
			offButton.setVisibility(View.GONE);
		}
		
		return this;
	}

	public OnOffHolder(View convertView) {
		super(convertView);
	}

	public void setOnButtonListener(List<DesktopItem> items, View.OnClickListener onClickListener, int positon) {

		if (onButton != null) {

			// The tag lets the shared listener read which device the pressed button belongs to; if
			// the row holds no Electric, the previous tag stays.
			onButton.setOnClickListener(onClickListener);

			Object obj = items.get(positon).getObj();
			if (obj != null && obj instanceof Electric) {
				Electric item = (Electric) obj;
				onButton.setTag(item);
			}
		}
	}

	public void setOffButtonListener(List<DesktopItem> items, View.OnClickListener onClickListener, int positon) {
		if (offButton != null) {

			offButton.setOnClickListener(onClickListener);

			Object obj = items.get(positon).getObj();
			if (obj != null && obj instanceof Electric) {
				Electric item = (Electric) obj;
				offButton.setTag(item);
			}
		}
	}
}
