/*
 * Shows a two-button confirm dialog and hands the user's choice to a callback. Set the callback
 * before calling showAlarm; both buttons reach it only through answer, which drops the result when
 * no callback is set.
 */
package com.dallatro.smarthomecellphone.util;

import android.content.Context;
import android.view.View;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;

/**
 * Asks for confirmation before a device whose node is marked failed is controlled. The answer
 * goes to the callback: true to go on, false to give up.
 */
public class AlarmDialogHelper {
	private Context context;
	private DismissCallback callback;

	public interface DismissCallback {
		void onResult(boolean flag);
	}

	public AlarmDialogHelper(Context context) {
		this.context = context;
	}

	public void setCallback(DismissCallback callback) {
		this.callback = callback;
	}

	/**
	 * Builds a new dialog on every call. setCancelable(false) stops the back key from closing it,
	 * so the user can leave only through one of the two buttons.
	 */
	public void showAlarm() {
		CustomAlertDialog dialog = new CustomAlertDialog(context).createView();
		dialog.setTitle(context.getString(R.string.node_fail))
				.setMessage(context.getString(R.string.node_fail_control_confirm))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answer(true);
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answer(false);
					}
				});
		dialog.show();
	}

	/**
	 * The null check lets the dialog be shown without a listener; the tap is then ignored.
	 */
	private void answer(boolean flag) {
		if (callback != null) {
			callback.onResult(flag);
		}
	}
}
