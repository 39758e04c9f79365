/*
 * Shows a wait dialog while data is sent, and closes it when told to, when a cancel broadcast
 * arrives, or after a timeout. showDialog and dismissDialog post codes 111 and 110 to the handler,
 * which shows or dismisses the dialog on the main thread and keeps app.connected in step. Showing
 * also starts TimeoutThread. The sending flag is shared by the handler, dismissDialog and the
 * thread: clearing it stops the thread's loop, and when the wait runs out the thread clears it and
 * posts 110 itself. A receiver on the application stays registered until the owning activity is
 * destroyed.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;

/**
 * @类名称： SendDataDialog
 * @类说明： 发送数据时显示的等待对话框，超时后自动关闭
 */
public class SendDataDialog {
	private ProgressDialog dialog;

	private Context context;

	/**
	 * The timeout is counted in 10 ms sleeps, so 800 steps give roughly 8 seconds before the
	 * dialog is closed.
	 */
	private int maxWaitCount = 800;

	private SysApplication app;

	private CancelReceiver receiver;

	private IntentFilter filter;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// This is the show request. The sending check stops a second show from starting
				// another timeout thread while one is running, and the finishing check avoids
				// showing a window for an activity that is closing.
				case 111:
					if (dialog != null && !dialog.isShowing() && !sending
						&& !((Activity) context).isFinishing()) {
						app.connected = true;
						sending = true;
						try {
							new TimeoutThread().start();
							if (dialog != null && !dialog.isShowing()
								&& !((Activity) context).isFinishing()) {
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// This is the dismiss request; app.connected is reset only when the dialog was
				// showing and the activity is still alive.
				case 110:
					if (dialog != null && dialog.isShowing()) {
						if (!((Activity) context).isFinishing()) {
							dialog.dismiss();
							app.connected = false;
							Logger.logInfo("SendDataDialog", "dismiss");
						}

					}
					break;
				// TimeoutThread posts this when the wait runs out, just before it posts 110.
				case 10:
					Logger.logInfo("sendDataDialog..handler", "网络信号差提示");
					break;

				default:
					break;
			}
		};
	};

	private boolean sending = false;

	public SendDataDialog(Context context) {
		this.context = context;
		// When the activity is already finishing, nothing is built and dialog and app stay null;
		// the handler's null checks then skip both show and dismiss.
		if (!((Activity) context).isFinishing()) {
			dialog = new LoadingDialog(context, R.style.dialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			// The dialog is shifted right by the full dialog offset and up by half of it.
			lp.x = ScreenUtil.getDialogOffset(context) / 1;
			lp.y = -ScreenUtil.getDialogOffset(context) / 2;
			// 设置显示位置
			window.setAttributes(lp);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			app = (SysApplication) ((Activity) context).getApplication();
			registerCancelReceiver();
		}

	}

	/**
	 * This variant passes type and message on to LoadingDialog, and the dialog cannot be cancelled
	 * by back or by an outside touch. Unlike the first constructor, it does not check whether the
	 * activity is finishing.
	 */
	public SendDataDialog(Context context, boolean type, String message) {
		this.context = context;
		dialog = new LoadingDialog(context, R.style.dialog, type, message);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.x = ScreenUtil.getDialogOffset(context) / 1;
		lp.y = -ScreenUtil.getDialogOffset(context) / 2;
		// 设置显示位置
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		app = (SysApplication) ((Activity) context).getApplication();
		registerCancelReceiver();
	}

	/**
	 * The receiver is registered on the application context so that the cancel action dismisses
	 * the dialog. The lifecycle callback unregisters both itself and the receiver once the
	 * activity this dialog was built with is destroyed.
	 */
	private void registerCancelReceiver() {
		if (receiver == null)
			receiver = new CancelReceiver();

		if (filter == null)
			filter = new IntentFilter();
		filter.addAction("com.dallatro.smarthomecellphone.canceldialog");
		app.registerReceiver(receiver, filter);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				if (activity == context) {
					app.unregisterReceiver(receiver);
					app.unregisterActivityLifecycleCallbacks(this);
				}
			}
		});
	}

	public void dismissDialog() {
		handler.sendEmptyMessage(110);
		// The flag is cleared at once so that a running TimeoutThread leaves its loop within about
		// 10 ms, even before the handler has processed 110.
		sending = false;
	}

	synchronized public void showDialog() {
		handler.sendEmptyMessage(111);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	class CancelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissDialog();
		}
	}

	class TimeoutThread extends Thread {
		public void run() {
			int count = 0;
			int maxWaitCount = SendDataDialog.this.maxWaitCount;
			// The loop ends either when sending is cleared elsewhere or after maxWaitCount steps;
			// in both cases the dialog is then dismissed.
			while (sending) {
				count++;
				if (count == maxWaitCount) {
					handler.sendEmptyMessage(10);
					break;
				}
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			sending = false;
			handler.sendEmptyMessage(110);

			super.run();
		};
	}
}
