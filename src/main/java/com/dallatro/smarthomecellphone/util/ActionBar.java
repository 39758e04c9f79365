/*
 * Wraps an activity's title bar: a cancel text, a title text and a save text, each looked up once
 * by id. The cancel text and a back image both close the activity by default. The setters relabel
 * or rebind these views afterwards. Each setter except setCancelButton does nothing when its view
 * is missing from the layout.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

/**
 * 标题栏动作条
 * 
 * 
 */
public class ActionBar {

	private TextView cancelButton;

	private Activity activity;

	private TextView saveButton;

	private TextView titleView;

	/**
	 * The activity's content view must already be set, since every view is found by id here; a
	 * missing id leaves its field null.
	 */
	public ActionBar(Activity a) {
		activity = a;
		cancelButton = (TextView) activity.findViewById(R.id.btn_cancel);
		titleView = (TextView) activity.findViewById(R.id.top_name);
		saveButton = (TextView) activity.findViewById(R.id.btn_save);

		// 绑定默认取消监听器
		View backButton = activity.findViewById(R.id.img_back_roomlist);
		if (backButton != null) {
			backButton.setOnClickListener(createFinishListener());
		}

		if (cancelButton != null) {
			cancelButton.setOnClickListener(createFinishListener());
		}
	}

	public void setCancelText(String cancelText) {
		if (cancelButton != null) {
			cancelButton.setText(cancelText);
			// Relabelling the cancel button also resets its listener to finishing the activity,
			// replacing any listener set through setCancelButton.
			cancelButton.setOnClickListener(createFinishListener());
		}
	}
	
	public void setCancelButton(String text,View.OnClickListener listener){
		cancelButton.setText(text);
		cancelButton.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setSaveButton(String saveText, View.OnClickListener listener) {
		if (saveButton != null) {
			saveButton.setText(saveText);

			// A null listener keeps whatever listener the save button already had.
			if (listener != null) {
				saveButton.setOnClickListener(listener);
			}
		}
	}

	public void setSaveListener(View.OnClickListener listener) {
		if (saveButton != null) {
			saveButton.setOnClickListener(listener);
		}
	}

	/**
	 * 取消按钮的监听器
	 */
	protected View.OnClickListener createFinishListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity != null) {
					activity.finish();
				}
			}
		};
	}
}
