/*
 * Screen for typing a code by hand. Submit accepts input of at least five characters, broadcasts
 * it within this app's package under the "dsk" extra, returns result code 10668 and closes. A
 * receiver registered in onCreate and removed in onDestroy closes the screen early on a timeout
 * broadcast and shows the message that broadcast carries.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

public class ManualInputActivity extends FragmentActivity{
	
	private EditText codeInput;
	private Button submitButton;
	private ManualInputActivity.TimeOutReceiver timeOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,R.layout.activity_manual_input);
		registerTimeOutReceiver();
		setupViews();
	}

	public void setupViews(){

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		codeInput=(EditText) findViewById(R.id.et_code);
		submitButton=(Button) findViewById(R.id.btn_submit);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dsk=codeInput.getText().toString();
			// The length test alone rejects empty input; a four-character entry such as "1234"
			// gets the toast and the screen stays open.
			if(!"".equals(dsk)&&dsk.length()>=5){
				Intent sent=new Intent("com.dallatro.smarthome.setdsk");
				// setPackage limits delivery to receivers inside this app.
				sent.setPackage(getPackageName());
				sent.putExtra("dsk", dsk);
				sendBroadcast(sent);
				Intent intent=new Intent();
				// The caller gets code 10668 with an empty intent; the code itself travels only in
				// the broadcast.
				setResult(10668, intent);
				finish();
			}else{
				ToastUtil.showLong(ManualInputActivity.this, getString(R.string.enter_the_first_5_bits));
			}
			}
		});
	}

	public class TimeOutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The text shown comes from the "backMsg" extra of the timeout broadcast.
			String msg = intent.getStringExtra("backMsg");
			ToastUtil.showLongText(ManualInputActivity.this, msg);
			finish();
		}

	}

	/**
	 * 注册与处理倒计时相关的广播接收器
	 *
	 */
	private void registerTimeOutReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dallatro.smarthome.addele.timeout");
		timeOutReceiver = new TimeOutReceiver();
		registerReceiver(timeOutReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// The null check covers an onDestroy that runs before registerTimeOutReceiver has set the
		// field.
		if (timeOutReceiver != null)
			unregisterReceiver(timeOutReceiver);
		super.onDestroy();
	}

}
