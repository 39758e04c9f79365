/*
 * Shows three buttons, btn1 to btn3. onCreate binds each to the constructor listener at the same
 * position. Nothing here dismisses the dialog, so the listeners close it when needed.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;

public class SceneAssEleDialog  extends Dialog{

	View.OnClickListener btn1Listener;
	View.OnClickListener btn2Listener;
	View.OnClickListener btn3Listener;

	public SceneAssEleDialog(Context context, View.OnClickListener btn1Listener, View.OnClickListener btn2Listener, View.OnClickListener btn3Listener) {
		super(context, R.style.dialog);
		this.btn1Listener=btn1Listener;
		this.btn2Listener=btn2Listener;
		this.btn3Listener=btn3Listener;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_scene_ass_ele_function);
		findViewById(R.id.btn1).setOnClickListener(btn1Listener);
		findViewById(R.id.btn2).setOnClickListener(btn2Listener);
		findViewById(R.id.btn3).setOnClickListener(btn3Listener);
	}

}
