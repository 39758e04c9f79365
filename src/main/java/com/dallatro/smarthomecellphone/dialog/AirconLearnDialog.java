/*
 * Shows a countdown dialog for a learn step and ends that step when the dialog closes. show()
 * starts a 30-second AirconCountdown that writes the remaining seconds into timeText once a
 * second. The close icon and the timeout both dismiss the dialog and send a command chosen by
 * SysApplication.cameraVersion, either exitLearn or delIR2btnLearn. The main button always sends
 * exitLearn. The caller sets handler, eid, devId and btnIndex before show(), because the commands
 * read those fields only when they fire.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.SysApplication;

public class AirconLearnDialog extends MessageDialog {

	private Handler handler;
	private int eid;
	private String devId;
	private int btnIndex;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setEid(int id) {
		this.eid = id;
	}

	public void setDevId(String dev) {
		this.devId = dev;
	}

	public void setBtnIndex(int index) {
		this.btnIndex = index;
	}

	private ImageView  imageView;
	private Button button;
	private TextView timeText;
	/**
	 * Countdown length in milliseconds: 30 * 1000 = 30000.
	 */
	private int timeoutMs = 30 * 1000;

	public AirconLearnDialog(Context context) {
		super(context, R.style.myNewsDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guid_aircond_learn);
		imageView = (ImageView) findViewById(R.id.imv_delete);
		button = (Button) findViewById(R.id.btn_aircond_learn);
		timeText = (TextView) findViewById(R.id.tv_time_countdown);

		// The key listener swallows Back, so the dialog closes only through its two views or the
		// timeout.
		setOnKeyListener(keyListener);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Cancelling stops later onTick calls and keeps onFinish from sending a second
				// command after the user has already closed the dialog.
				if (timer != null) {
					timer.cancel();
				}

				// Values below 340 send exitLearn; 340 and above send delIR2btnLearn, which also
				// carries btnIndex.
				if (SysApplication.cameraVersion < 340) {
					exitLearn(eid);
				} else {
					deleteBtnLearn();
				}
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (timer != null) {
					timer.cancel();
				}
				exitLearn(eid);
			}
		});
	}

	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes Back; every other key returns false and keeps its default
			// handling.
			if (keyCode == event.KEYCODE_BACK) {
				return true;
			}
			return false;
		}
	};

	@Override
	public void show() {
		super.show();
		startTimer(timeoutMs);
	}	

	private AirconCountdown timer;

	/**
	 * Any running timer is cancelled first, so a repeated show() restarts from the full length
	 * rather than running two countdowns.
	 */
	private void startTimer(int timeoutMs) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new AirconCountdown(timeoutMs, 1000);
		timer.start();
	}

	class AirconCountdown extends CountDownTimer {

		public AirconCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (AirconLearnDialog.this != null) {
				AirconLearnDialog.this.dismiss();
			}
			if (SysApplication.cameraVersion < 340) {
				exitLearn(eid);
			} else {
				deleteBtnLearn();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder: 12800 ms left shows "12".
			timeText.setText("" + millisUntilFinished / 1000);
		}
	}

	/**
	 * Both send methods do nothing when no handler is set; the message they pass is obtained from
	 * that handler with what = 1204.
	 */
	private void exitLearn(int eid) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1204;
			sendMessage("exitLearn?eid=" + eid + "&devId=" + devId, msg);
		}
	}

	private void deleteBtnLearn() {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1204;
			// Uses the field values current at call time, e.g. eid 5, btnIndex 2, devId "abc" give
			// "delIR2btnLearn?eid=5&btnIndex=2&devId=abc".
			sendMessage(String.format("delIR2btnLearn?eid=%d&btnIndex=%d&devId=%s", eid, btnIndex, devId), msg);
		}
	}

}
