/*
 * Shows the gateway choice layout in the dialog style and wires caller-supplied click listeners to
 * the btn1 and btn3 views in onCreate. The listeners are stored at construction, so they exist
 * before the dialog is first shown.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;

/**
 * 添加网关方式选择对话框
 */
public class AddGatewayDialog extends Dialog {
	View.OnClickListener firstListener, secondListener, thirdListener;

	public AddGatewayDialog(Context context, View.OnClickListener firstListener,
			View.OnClickListener secondListener, View.OnClickListener thirdListener) {
		super(context, R.style.dialog);
		this.firstListener = firstListener;
		this.secondListener = secondListener;
		this.thirdListener = thirdListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addgateway);
		findViewById(R.id.btn1).setOnClickListener(this.firstListener);
		findViewById(R.id.btn3).setOnClickListener(this.thirdListener);
	}
}
