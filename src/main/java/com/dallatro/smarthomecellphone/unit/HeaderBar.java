/*
 * Wires a title bar inside an Activity. It looks up the title and subtitle TextViews by the given
 * IDs and the back image by a fixed ID, and makes the back image close the activity unless a
 * custom click listener is supplied. setTexts fills both text views and gives the title the same
 * click action as the back image. The title and subtitle views must exist in the activity's
 * current layout before construction, because setTexts uses them directly.
 */
package com.dallatro.smarthomecellphone.unit;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

public class HeaderBar {
	private Activity activity;
	private TextView titleView;
	private TextView subtitleView;
	private OnClickListener clickListener;
	
	public HeaderBar(Activity activity, int titleId, int subtitleId){
		this.activity = activity;
		titleView = (TextView) this.activity.findViewById(titleId);
		subtitleView = (TextView) this.activity.findViewById(subtitleId);
		View backView = this.activity.findViewById(R.id.img_back_roomlist);
		// The back view is optional; a layout without it simply gets no back handler.
		if(backView != null)
			backView.setOnClickListener(createBackListener());
	}
	
	public HeaderBar(Activity activity, int titleId, int subtitleId,
			OnClickListener clickListener){
		this.activity = activity;
		titleView = (TextView) this.activity.findViewById(titleId);
		subtitleView = (TextView) this.activity.findViewById(subtitleId);
		View backView = this.activity.findViewById(R.id.img_back_roomlist);
		this.clickListener = clickListener;
		if(backView != null){
			backView.setOnClickListener(
					clickListener == null ?
							createBackListener() : clickListener);
		}
	}
	
	public void setTexts(String title, String subtitle){
		// Runs when at least one text is non-null, so the other one may be set to null and show
		// empty.
		if(title != null || subtitle != null){
			titleView.setText(title);
			subtitleView.setText(subtitle);
			// Without a custom listener, a new back listener is created on each call. The first
			// constructor never sets clickListener, so it always takes this path.
			titleView.setOnClickListener(
					clickListener == null ?
							createBackListener() : clickListener);
		}
	}
	
	/**
	 * Because this method is protected, overriding it changes the default action used by both
	 * constructors and by setTexts.
	 */
	protected OnClickListener createBackListener(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(activity != null){
					activity.finish();
				}
				
			}};
	}
}
