/*
 * Shows upgrade progress on a round progress bar with a message line. progressBar and msgText are
 * found in onCreate, so updateProgress must be called after show(). A null msg keeps the previous
 * text.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.RoundProgressBar;

public class UpgradeDialog extends Dialog {
	private RoundProgressBar progressBar;
	private TextView msgText;
	public UpgradeDialog(Context context) {
		super(context,R.style.dialog2);
	}
	private View.OnClickListener clickListener;

	/** A tap on the message text calls it. Set it before show(), as onCreate attaches it. */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_host_upgreade);
		progressBar=(RoundProgressBar) findViewById(R.id.roundPB);
		msgText=(TextView) findViewById(R.id.tv_update_msg);
		if(clickListener!=null){
			msgText.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Sets the bar to progress as given and replaces the message only when msg is non-null.
	 */
	public void updateProgress(int progress,String msg){
		System.out.println("progress:"+progress+"/msg="+msg);
		progressBar.setProgress(progress);
		if(msg!=null){
			msgText.setText(msg);
		}
	}
	
	/**
	 * The empty override drops Back, so the dialog stays up until code calls dismiss.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
