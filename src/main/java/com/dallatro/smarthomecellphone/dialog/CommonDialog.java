/*
 * Builds a two-button confirm dialog. Setters store the title, message, button labels and
 * listeners, and initViews applies them once, from onCreate. The setters therefore take effect
 * only when called before the first show(). Later changes go through the public saveButton,
 * cancelButton and buttonLayout fields, which initViews assigns.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

public class CommonDialog extends Dialog {

	private String title;
	private String message;
	private String cancelText;
	private String saveText;
	private View.OnClickListener saveListener;
	private View.OnClickListener cancelListener;

	/**
	 * Null until onCreate has run; code that styles these views must run after show().
	 */
	public Button saveButton;

	public Button cancelButton;

	public LinearLayout buttonLayout;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setSaveText(String saveText) {
		this.saveText = saveText;
	}

	public void setSaveListener(View.OnClickListener saveListener) {
		this.saveListener = saveListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public CommonDialog(Context context,
                        int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog);
		initViews();
	}

	protected void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		TextView tvMessage = (TextView) findViewById(R.id.msg);
		tvTitle.setText(title);
		tvMessage.setText(message);
		saveButton =((Button) findViewById(R.id.saveButton));
		cancelButton = (Button) findViewById(R.id.cancleButton);
		buttonLayout = (LinearLayout) findViewById(R.id.operateLayout);
		// saveText is applied even when null, which leaves the label empty. cancelText is applied
		// only when non-null, so the layout's own label stays otherwise.
		saveButton.setText(saveText);
		saveButton.setOnClickListener(saveListener);
		if(cancelText!=null){
			cancelButton.setText(cancelText);
		}
		// The default listener only dismisses. A non-null cancelListener replaces it below, so
		// that listener must call dismiss itself if the dialog should close.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		if (cancelListener != null) {
			cancelButton.setOnClickListener(cancelListener);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
	}
}
