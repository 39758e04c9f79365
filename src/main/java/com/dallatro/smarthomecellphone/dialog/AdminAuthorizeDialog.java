/*
 * Prompts for one line of text, masked as a password by default, and hands the trimmed input to a
 * StringCallback. The fluent setters only store values and setupViews reads them in onCreate, so
 * title, tip, secure flag and listener must be set before the first show.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.Callbacks.StringCallback;

public class AdminAuthorizeDialog extends Dialog {
	private String title;
	private String tip;
	public TextView titleText;
	public EditText inputText;
	private TextView tipText;
	/**
	 * Defaults to true, so input is masked unless setSecure(false) is called before showing.
	 */
	private boolean secure = true;
	private StringCallback inputListener;

	public AdminAuthorizeDialog(Context context) {
		super(context, R.style.dialog2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_admin_authorize);
		setupViews();
	}

	private void setupViews() {
		Button returnButton = (Button) findViewById(R.id.returnBtn);
		titleText = (TextView) findViewById(R.id.authorityTitle);
		inputText = (EditText) findViewById(R.id.newNameET);
		tipText = (TextView) findViewById(R.id.textView1);
		if (secure) {
			inputText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			inputText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// A null title or tip leaves the layout's own text in place.
		if (title != null) {
			titleText.setText(title);
		}
		if (tip != null) {
			tipText.setText(tip);
		}
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		final Button editButton = (Button) findViewById(R.id.editBtn);
		// Confirm passes the trimmed text to the listener, if one is set, e.g. "  1234 " becomes
		// "1234", then closes the dialog; the return button only closes it.
		editButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editButton.getText() != null) {
					if (inputListener != null) {
						inputListener.onResult(inputText.getText().toString()
								.trim());
					}
				}
				dismiss();
			}
		});
	}

	/**
	 * Returns this so calls can be chained before show.
	 */
	public AdminAuthorizeDialog setSecure(boolean secure) {
		this.secure = secure;
		return this;
	}

	public AdminAuthorizeDialog setDialogTitle(String title) {
		this.title = title;
		return this;
	}

	public AdminAuthorizeDialog setTip(String tip) {
		this.tip = tip;
		return this;
	}

	public AdminAuthorizeDialog setInputListener(StringCallback inputListener) {
		this.inputListener = inputListener;
		return this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
