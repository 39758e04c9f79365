/*
 * Runs a ten-second, non-cancelable progress dialog whose title counts down, then opens the host
 * list and finishes the calling activity. show() starts a background thread that decrements
 * countdown once a second and posts a message after each step. The main-thread handler rewrites
 * the title with each value and, at zero, dismisses the dialog and calls onCountdownFinished. The
 * context must be an Activity, because finishing casts it.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;

public class RestartCountdown {

	private Context context;
	private ProgressDialog dialog;
	private String title = "";
	private String message = "";
	private int countdown = 10; //默认 10

	public RestartCountdown(Context context) {
		this.context = context;

		message = context.getString(R.string.is_restart_server);
		title = context.getString(R.string.please_wait_a_moment);

		countdown = 10;

	}
	public void show(){
		// Reset on every call, so each show() counts down from 10 again.
		countdown = 10;
		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// The first title is fixed at 10, matching countdown before the thread's first tick.
		dialog.setTitle(title + 10);
		dialog.setMessage(message);
		new Thread(countdownTask).start();
		dialog.show();
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void onCountdownFinished() {
		MainActivity.startHostList(context);
		((Activity)context).finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.setTitle(title + countdown);

			if (countdown == 0) {
				dialog.dismiss();
				handler.removeCallbacks(countdownTask);
				onCountdownFinished();
			}
		}
	};

	private Runnable countdownTask = new Runnable() {
		public void run() {
			// The thread sleeps before each decrement, so the handler sees 9, 8 … 0 one second
			// apart, and the loop ends after posting 0.
			while (countdown > 0) {
				try {
					Thread.sleep(1000);
					countdown--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.sendToTarget();
				}
			}
		}
	};

}
