/*
 * Shows up to four buttons, each wired to its listener field and optionally relabelled. The
 * listeners and texts are read only in onCreate, so they must be set before the dialog is first
 * shown. The first button is always visible; each of the others is hidden only when it has neither
 * a listener nor text.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dallatro.smarthomecellphone.R;

public class FourButtonDialog extends Dialog{
	View.OnClickListener firstListener;
    View.OnClickListener secondListener;
    View.OnClickListener thirdListener;
    View.OnClickListener fourthListener;
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;

	/**
	 * Protected, so instances come from subclasses or this package, which can also reach the
	 * package-private listener fields.
	 */
	protected FourButtonDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_edit_roomimg);

		Button firstBtn = (Button) findViewById(R.id.button1);
		firstBtn.setOnClickListener(this.firstListener);

		Button secondBtn = (Button) findViewById(R.id.button2);
		secondBtn.setOnClickListener(this.secondListener);

		Button thirdBtn = (Button) findViewById(R.id.button3);
		thirdBtn.setOnClickListener(this.thirdListener);

		Button fourthBtn = (Button) findViewById(R.id.button4);
		fourthBtn.setOnClickListener(this.fourthListener);

		// A null or empty text keeps the label from the layout.
		if (firstText != null) {
			if (firstText.length() > 0) {
				firstBtn.setText(firstText);
			}
		}

		if (secondText != null) {
			if (secondText.length() > 0) {
				secondBtn.setText(secondText);
			}
		}

		if (thirdText != null) {
			if (thirdText.length() > 0) {
				thirdBtn.setText(thirdText);
			}
		}
		if (fourthText != null) {
			if (fourthText.length() > 0) {
				fourthBtn.setText(fourthText);
			}
		}

		// A button with a listener but no text stays visible with its layout label; one with text
		// but no listener stays visible and does nothing when tapped.
		if (this.secondListener == null && (secondText == null || secondText.equals(""))) {
			secondBtn.setVisibility(View.GONE);
		}
		if (this.thirdListener == null && (thirdText == null || thirdText.equals(""))) {
			thirdBtn.setVisibility(View.GONE);
		}
		if (this.fourthListener == null && (fourthText == null || fourthText.equals(""))) {
			fourthBtn.setVisibility(View.GONE);
		}
	}
}
