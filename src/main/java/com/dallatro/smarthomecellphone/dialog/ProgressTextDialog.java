/*
 * Shows a progress layout with a line of text from the constructor. onCreate sets the text once,
 * so other text needs a new dialog.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

public class ProgressTextDialog extends Dialog {

	private TextView progressText;
	private String text;

	public ProgressTextDialog(Context context, String text) {
		super(context, R.style.dialog2);
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		progressText = (TextView) findViewById(R.id.progress_txt);
		progressText.setText(text);
	}
}
