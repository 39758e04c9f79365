/*
 * Picks the progress dialog's layout in onCreate from two constructor options. transparent takes
 * precedence. Otherwise a type of "camera" selects the camera layout and any other type the
 * standard one.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.dallatro.smarthomecellphone.R;

public class LoadingDialog extends ProgressDialog {

	private boolean transparent = false;

	private Context context;

	/**
	 * The two-argument constructor leaves this as "", which selects the standard layout.
	 */
	private String type="";

	public LoadingDialog(Context context, int theme,
                         boolean transparent,String type) {
		super(context, theme);
		this.transparent = transparent;
		this.context = context;
		this.type=type;
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.type="";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (transparent) {
			setContentView(R.layout.loading_dialog_transparent);
		} else {
			if(type.equals("camera")){
				setContentView(R.layout.loading_dialog_new_camera);
			}else{
				setContentView(R.layout.loading_dialog_new);
			}

		}
	}
}
