/*
 * Wraps an activity's top bar: a back text that finishes the activity, a title text, and an add
 * image whose click action the caller supplies.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

public class TitleBar {

	private Activity activity;

	private TextView backButton;

	private TextView titleView;


	private ImageView addButton;

	/**
	 * top_back must exist in the current layout, since its listener is bound without a null check;
	 * the title and add views may be absent.
	 */
	public TitleBar(Activity a) {
		activity = a;

		// ------------ 获取标题控件 ------------
		backButton = (TextView) activity.findViewById(R.id.top_back);
		titleView = (TextView) activity.findViewById(R.id.top_title);
		addButton = (ImageView) activity.findViewById(R.id.top_add);

		// 绑定一个默认取消监听器
		backButton.setOnClickListener(createBackListener());
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public TitleBar setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}

		return this;
	}

	public void setAddListener(View.OnClickListener listener) {
		if (addButton != null) {
			addButton.setOnClickListener(listener);
		}
	}


	/**
	 * 取消按钮的监听器
	 */
	protected View.OnClickListener createBackListener() {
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
