/*
 * Presents three buttons: add, one-key clear and delete all. onCreate wires each to the
 * constructor's listener in the same order. Nothing here dismisses the dialog on a tap, so each
 * listener decides whether to close it. A null listener leaves its button without a click action.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;

public class MusicFunctionDialog extends Dialog {

	View.OnClickListener addListener;
	View.OnClickListener clearListener;
	View.OnClickListener deleteAllListener;

	public MusicFunctionDialog(Context context, View.OnClickListener addListener, View.OnClickListener clearListener,
			View.OnClickListener deleteAllListener) {
		super(context, R.style.dialog);
		this.addListener = addListener;
		this.clearListener = clearListener;
		this.deleteAllListener = deleteAllListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_music_function);
		findViewById(R.id.btn_floor_add).setOnClickListener(addListener);
		findViewById(R.id.btn_floor_onekeyclear).setOnClickListener(clearListener);
		findViewById(R.id.btn_floor_delall).setOnClickListener(deleteAllListener);
	}
}
