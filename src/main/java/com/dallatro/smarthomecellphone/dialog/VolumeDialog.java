/*
 * Volume dialog with a 0 to 100 seek bar and minus and plus buttons that step it by one, while the
 * caller's OnSeekBarChangeListener sees every change. Each show starts a 5-second Timer whose task
 * posts a message to handler, and the handler dismisses the dialog on the thread that owns it.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeDialog extends Dialog {

	private SeekBar seekBar;
	private ImageView subButton, addButton;
	private Timer timer;
	private SeekBar.OnSeekBarChangeListener seekListener;
	private Context context;
	/**
	 * Set in onCreate and used by handler to dismiss, so onCreate must have run before the timer
	 * fires.
	 */
	private VolumeDialog self;

	public VolumeDialog(Context context, SeekBar.OnSeekBarChangeListener seekListener) {
		super(context, R.style.dialog);
		this.seekListener = seekListener;
		this.context = context;
	}

	/**
	 * Ignored until onCreate has found the seek bar.
	 */
	public void setVolume(int progress) {
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
	}

	@Override
	public void show() {
		super.show();
		// Any pending timer from an earlier show is cancelled, so only the latest five-second
		// countdown closes the dialog.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// dismiss automatically after 5 seconds
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Timer tasks run on a background thread, so the dismiss is handed to handler
				// rather than done here.
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}, 5000);
	}

	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that constructs
	 * the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			self.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_music_volume);
		self = this;
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setMax(100);
		// Starts at 50 until setVolume or the user moves it.
		seekBar.setProgress(50);

		seekBar.setOnSeekBarChangeListener(seekListener);

		subButton = (ImageView) findViewById(R.id.ivSub);
		addButton = (ImageView) findViewById(R.id.ivAdd);

		subButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps down by one and stops at 0; setProgress then notifies seekListener with
				// fromUser false.
				int progress = seekBar.getProgress();
				if (progress > 0) {
					progress--;
				} else {
					progress = 0;
				}
				seekBar.setProgress(progress);
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps up by one and stops at 100, the maximum set in onCreate.
				int progress = seekBar.getProgress();
				if (progress < 100) {
					progress++;
				} else {
					progress = 100;
				}
				seekBar.setProgress(progress);
			}
		});

	}

}
