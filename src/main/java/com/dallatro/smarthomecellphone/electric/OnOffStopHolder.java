/*
 * Binds a row with on, off and stop buttons over SectionHolder's common handling. findViews looks
 * up the three buttons, and each setter attaches a click listener and tags its button with the
 * row's Electric. bind only forwards to SectionHolder and records the position.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class OnOffStopHolder extends SectionHolder {

	private TextView onButton;
	private TextView offButton;
	private TextView stopButton;
	/**
	 * Recorded on every bind; the setters take their own position argument instead.
	 */
	private int position;

	@Override
	public void bind(List<DesktopItem> items, int position,boolean failedToRemot,Context mCon) {
		super.bind(items, position,failedToRemot,mCon);
		this.position = position;
	}

	@Override
	public ItemBinder findViews(View view) {
		super.findViews(view);
		onButton = (TextView) view.findViewById(R.id.tv_btn_on);
		offButton = (TextView) view.findViewById(R.id.tv_btn_off);
		stopButton = (TextView) view.findViewById(R.id.tv_btn_stop);
		return this;
	}

	public OnOffStopHolder(View convertView) {
		super(convertView);
	}

	public void setOnButtonListener(List<DesktopItem> items, View.OnClickListener onClickListener, int positon) {

		// Does nothing if the layout has no on button; otherwise the listener is set even when the
		// payload is not an Electric, and the tag then keeps its old value.
		if (onButton != null) {

			onButton.setOnClickListener(onClickListener);

			Object obj = items.get(positon).getObj();
			if (obj != null && obj instanceof Electric) {
				Electric item = (Electric) obj;
				onButton.setTag(item);
			}
		}
	}

	public void setStopButtonListener(List<DesktopItem> items, View.OnClickListener onClickListener, int positon) {
		// Same null check and tagging as the on button, applied to the stop button with the
		// listener the caller passes.
		if (stopButton != null) {

			stopButton.setOnClickListener(onClickListener);

			Object obj = items.get(positon).getObj();
			if (obj != null && obj instanceof Electric) {
				Electric item = (Electric) obj;
				stopButton.setTag(item);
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
