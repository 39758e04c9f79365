/*
 * Raises an alarm: show posts a status-bar notification with the default notification sound,
 * starts a thread that plays a looping alarm clip, and schedules a vibration that repeats every
 * second. dismiss undoes this by stopping and releasing the player and removing the repeating
 * vibration. The handoff of the player between the playing thread and dismiss is guarded by the
 * dialog's monitor and the dismissed flag.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.VibrateUtil;

public class AlarmDialog extends Dialog {
	private Context context;
	private String message;
	public MediaPlayer player = null;
	private View.OnClickListener cancelListener;
	private TextView cancelText;
	public TextView infoText;
	/**
	 * Guarded by the dialog's monitor together with player; dismiss sets it, and show clears it
	 * before the play thread starts.
	 */
	private boolean dismissed = false;

	public AlarmDialog(Context context, int theme, String message) {
		super(context, theme);
		this.context = context;
		this.message = message;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_dialog);
		setCanceledOnTouchOutside(false);
		cancelText = (TextView) findViewById(R.id.cancelText);
		infoText = (TextView) findViewById(R.id.info);
		infoText.setText(message);
		if (cancelListener != null) {
			cancelText.setOnClickListener(cancelListener);
		}
	}

	@Override
	public void dismiss() {
		// If the play thread has already stored its player, it is stopped and released here; if
		// not, the flag makes the thread release its own player instead of starting it.
		synchronized (this) {
			dismissed = true;
			if (player != null) {
				player.stop();
				player.release();
			}
		}
		handler.removeCallbacks(playTask);
		handler.removeCallbacks(vibrateTask);
		super.dismiss();
	}

	public void show() {
		super.show();
		sendAlarmNotification();
		dismissed = false;
		Thread t = new Thread(playTask);
		t.start();
		handler.postDelayed(vibrateTask, 1000);
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	
	private Runnable playTask = new Runnable() {
		@Override
		public void run() {
			Log.i("playThread....", "playThread.....");
			// The clip is created outside the lock and kept only if dismiss has not run in the
			// meantime.
			MediaPlayer mp = MediaPlayer.create(context, R.raw.haoring03);
			synchronized (AlarmDialog.this) {
				if (dismissed) {
					mp.release();
					return;
				}
				player = mp;
				player.setLooping(true);
				try {
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Runnable vibrateTask = new Runnable() {
		@Override
		public void run() {
			System.out.println("执行震动");
			// Vibrates for 800 ms, then reposts itself 1000 ms later, so it repeats until dismiss
			// removes it; context must be an Activity for this cast.
			VibrateUtil.vibrate((Activity) context, 800);
			handler.postDelayed(vibrateTask, 1000);
		}
	};

	@SuppressWarnings("deprecation")
	private void sendAlarmNotification() {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent nullIntent = new Intent();
		PendingIntent intent = PendingIntent.getActivity(context, 0, nullIntent, 0);

		Notification n = new Notification.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setTicker("报警提示！！").setContentTitle("警报信息")
				.setContentText(message + "报警提示").setContentIntent(intent)
				.getNotification();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// Uses a fixed id of 1, so each new alarm replaces the previous notification, and
		// FLAG_AUTO_CANCEL removes it when it is tapped.
		nm.notify(1, n);
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		r.play();
	}
}
