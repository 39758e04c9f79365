/*
 * Holds one entry for a TitlePopupWindow as public fields: a title, an optional icon and the click
 * listener.
 */
package com.dallatro.smarthomecellphone.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;

public class DialogItem {


	public TitlePopupWindow.TitleItemClickListener getListener() {
		return listener;
	}



	public CharSequence title;
	public Drawable icon;
	public TitlePopupWindow.TitleItemClickListener listener;
	
	/**
	 * title和icon为资源id，分别通过getText()和getDrawable()读取
	 */
	public DialogItem(Context context, int title, int icon, TitlePopupWindow.TitleItemClickListener listener) {
		this.title = context.getResources().getText(title);
		this.icon = context.getResources().getDrawable(icon);
		this.listener = listener;
	}
	
	/**
	 * This constructor leaves icon null, so code that draws the item must allow for a missing
	 * icon.
	 */
	public DialogItem(Context context, CharSequence title, TitlePopupWindow.TitleItemClickListener listener) {
		this.title = title;
		this.listener = listener;
	}
}
