/*
 * Offers a retry-connection prompt with a title, a message, a retry label and a cancel label, all
 * loaded from string resources in the constructor and replaceable through setters. Each setter
 * stores the text and also updates the view when it already exists, so it works before or after
 * the dialog is shown. Retry always runs the caller's listener, which is responsible for any
 * closing, while cancel either dismisses or runs a custom listener.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

public class AgainConnectDialog extends Dialog {
	private String message = "";
	private String againConnectLabel;
	private String cancelLabel;
	private String title;
	private Context context;
	private View.OnClickListener againConnectListener;
	private View.OnClickListener cancelListener;
	private boolean useCustomCancel = false;
	private TextView cancelText;

	public AgainConnectDialog(Context context,
			View.OnClickListener againConnectListener) {
		super(context, R.style.dialog2);
		this.context = context;
		this.againConnectListener = againConnectListener;
		this.title = context.getString(R.string.point_out);
		this.againConnectLabel = context.getString(R.string.again_connect);
		this.cancelLabel = context.getString(R.string.cancel);
		this.message = context.getString(R.string.again_connect_point_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_again_connect_network_layout);
		cancelText = (TextView) findViewById(R.id.cancelTxt);
		cancelText.setText(cancelLabel);
		// The custom cancel listener is used only if setUseCustomCancel(true) was called before
		// onCreate, and the flag is then cleared; without it, cancel just dismisses.
		if(useCustomCancel == false){
			cancelText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else{
			useCustomCancel = false;
			cancelText.setOnClickListener(cancelListener);
		}
		TextView againConnectText = (TextView) findViewById(R.id.againConnectTxt);
		againConnectText.setText(againConnectLabel);
		againConnectText.setOnClickListener(againConnectListener);
		((TextView) findViewById(R.id.msgTxt)).setText(message);
		((TextView) findViewById(R.id.titleTxt)).setText(title);
	}

	public void setTitleText(String text) {
		title = text;
		TextView textView = (TextView) findViewById(R.id.titleTxt);
		// Before onCreate the view is absent, so only the field changes and onCreate applies it
		// later; a null text keeps whatever the view already shows.
		if (textView != null && text != null) {
			textView.setText(text);
		}
	}

	public void setAgainConnectText(String text) {
		againConnectLabel = text;
		TextView textView = (TextView) findViewById(R.id.againConnectTxt);
		if (textView != null && text != null) {
			textView.setText(text);
		}
	}
	
	public void setCancelText(String text) {
		cancelLabel = text;
		TextView textView = (TextView) findViewById(R.id.cancelTxt);
		if (textView != null && text != null) {
			textView.setText(text);
		}
	}

	public void setMessageText(String text) {
		message = text;
		TextView textView = (TextView) findViewById(R.id.msgTxt);
		if (textView != null && text != null) {
			textView.setText(text);
		}
	}
	
	public void setUseCustomCancel(boolean useCustomCancel) {
		this.useCustomCancel = useCustomCancel;
	}
	
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
}
