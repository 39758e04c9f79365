/*
 * Abstract chooser dialog with two option areas and a close icon. Tapping an option closes the
 * dialog and passes the tapped view to the subclass through onOptionSelected. The close icon only
 * closes the dialog.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;

public abstract class FirstInstallationDialog extends MessageDialog implements View.OnClickListener{

	public FirstInstallationDialog(Context context) {
		super(context, R.style.dialog2);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_firstinstallation);
		findViewById(R.id.layout_iot).setOnClickListener(this);
		findViewById(R.id.layout_doorgate).setOnClickListener(this);
		findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the subclass callback runs.
		dismiss();
		onOptionSelected(v);
	}
	
	/**
	 * v is the layout_iot or the layout_doorgate view, so subclasses tell the options apart by
	 * v.getId().
	 */
	public abstract void onOptionSelected(View v);

}
