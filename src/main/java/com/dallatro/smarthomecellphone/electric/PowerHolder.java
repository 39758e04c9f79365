/*
 * Binds a row with a single power icon on top of SectionHolder. findViews finds the icon, and
 * setPowerListener attaches a click listener and tags it with the row's Electric; bind adds
 * nothing to SectionHolder's handling.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class PowerHolder extends SectionHolder {

	private ImageView powerView;

	public PowerHolder(View convertView) {
		super(convertView);
	}

	@Override
	public void bind(List<DesktopItem> items, int positon,boolean failedToRemot,Context mCon) {

		super.bind(items, positon,failedToRemot,mCon);
	}

	@Override
	public ItemBinder findViews(View view) {

		super.findViews(view);

		powerView = (ImageView) view.findViewById(R.id.img_control_power);

		return this;
	}

	public void setPowerListener(List<DesktopItem> items, View.OnClickListener onClickListener, int positon) {

		// Skipped when the layout has no power icon; the tag is replaced only when the payload is
		// an Electric.
		if (powerView != null) {

			powerView.setOnClickListener(onClickListener);

			Object obj = items.get(positon).getObj();
			if (obj != null && obj instanceof Electric) {
				Electric item = (Electric) obj;
				powerView.setTag(item);
			}
		}
	}
}
