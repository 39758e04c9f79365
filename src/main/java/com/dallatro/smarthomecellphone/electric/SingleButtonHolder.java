/*
 * Binds a row with a single button on top of SectionHolder: findViews finds the button, bind
 * records the list and position, and setOnButtonListener attaches the click listener and tags the
 * button with the row's Electric.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class SingleButtonHolder extends SectionHolder {

	private TextView onButton;
	private List<DesktopItem> items;
	private int position;
	
	@Override
	public void bind(List<DesktopItem> items, int position,boolean failedToRemot,Context mCon) {

		super.bind(items, position,failedToRemot,mCon);
		// Keeps the list and position so findViews can read this row's device type; before the
		// first bind items is null.
		this.items = items;
		this.position = position;
		
	}

	
	@Override		
	public ItemBinder findViews(View view) {

		super.findViews(view);
		
		// The button is looked up on every findViews call, so it always refers to the view passed
		// in most recently.
		onButton = (TextView) view.findViewById(R.id.tv_btn_on);
		
		if (items != null && !items.get(position).getDeviceType().equals("doorlock") && items.get(position).getDeviceType().equals("autodoor")) {
			
			
		}
		
		return this;
	}

	public SingleButtonHolder(View convertView) {
		super(convertView);
	}
	
	
	public void setOnButtonListener(List<DesktopItem> items, View.OnClickListener onClickListener, int positon) {
		
		// Nothing happens if the layout lacks the button; otherwise the listener is set whatever
		// the payload, and the tag is updated only when it is an Electric.
		if (onButton != null) {

			onButton.setOnClickListener(onClickListener);

			Object obj = items.get(positon).getObj();
			if (obj != null && obj instanceof Electric) {
				Electric item = (Electric) obj;
				onButton.setTag(item);
			}
		}
	}
}
