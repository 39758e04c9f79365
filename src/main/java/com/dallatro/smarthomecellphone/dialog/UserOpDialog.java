/*
 * Menu dialog for one user in the user manager screen, offering edit, lock/unlock and delete.
 * Edit, and delete on newer cameras, hand off to other activities through startActivityForResult
 * on the host. Lock, and delete on older cameras, send a command through sendMessage with a
 * message aimed at the handler, and a SendDataDialog shows until the reply arrives. On a status 1
 * reply the handler closes this dialog and calls the listener. setUser must be called before the
 * dialog is created, because onCreate reads the user's lock state.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.UserProfile;
import com.dallatro.smarthomecellphone.set.DeleteUserActivity;
import com.dallatro.smarthomecellphone.set.UserAddActivity;
import com.dallatro.smarthomecellphone.set.UserManagerActivity;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

public class UserOpDialog extends MessageDialog implements View.OnClickListener {
	private UserProfile user;
	private OnUserOpListener listener;
	private SendDataDialog dialog;
	private RelativeLayout editLayout;
	private RelativeLayout lockLayout;
	private RelativeLayout deleteLayout;
	/**
	 * Every reply first closes the wait dialog. The superclass handling supplies the msg text
	 * shown in the toast and the status checked afterwards; 1001 is the delete reply and 1002 the
	 * lock reply.
	 */
	private Handler handler = new JsonResponseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismissDialog();
			switch (msg.what) {
				case 1001:
					ToastUtil.showLong(activity, this.msg);
					if (status == 1) {
						dismiss();
						listener.onOperationDone();
					}
					break;
				case 1002:
					ToastUtil.showLong(activity, this.msg);
					if (status == 1) {
						dismiss();
						listener.onOperationDone();
					}
					break;
				default:
					break;
			}
		}
	};
	private UserManagerActivity activity;
	private UserOpDialog self;

	public UserOpDialog(Context context) {
		super(context, R.style.userOPDialog);
		// The context must be a UserManagerActivity, since toasts and activity results go through
		// it.
		activity = (UserManagerActivity) context;
		self = this;
	}

	public void setUser(UserProfile user) {
		this.user = user;
	}

	public void setListener(OnUserOpListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_user_op);
		setTitle(R.string.user_op);
		dialog = new SendDataDialog(activity);
		editLayout = (RelativeLayout) findViewById(R.id.user_op_edit);
		lockLayout = (RelativeLayout) findViewById(R.id.user_op_lock);
		deleteLayout = (RelativeLayout) findViewById(R.id.user_op_del);
		editLayout.setOnClickListener(self);
		lockLayout.setOnClickListener(self);
		deleteLayout.setOnClickListener(self);

		// Edit is hidden when index is 2 and shown when it is 1; any other value keeps the
		// layout's default.
		if (SysApplication.index == 2) {
			editLayout.setVisibility(View.GONE);
		} else if (SysApplication.index == 1) {
			editLayout.setVisibility(View.VISIBLE);
		}

		// The label offers the opposite of the current state, so a locked user (lock 1) shows
		// unlock.
		if (user.getLock() == 1) {
			TextView tv = (TextView) lockLayout.findViewById(R.id.tvIsLock);
			tv.setText(R.string.user_state_unlock);
		} else {
			TextView tv = (TextView) lockLayout.findViewById(R.id.tvIsLock);
			tv.setText(R.string.user_state_lock);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_op_edit:
				Intent data = new Intent(activity, UserAddActivity.class);
				data.putExtra("userModel", user);
				data.putExtra("kindType", 1002);
				activity.startActivityForResult(data, 1004);
				break;
			case R.id.user_op_lock:
				lockUser();
				break;
			case R.id.user_op_del:
				// The menu closes before deleting, unlike lock, which stays open until a status 1
				// reply.
				dismiss();
				deleteUser();
				break;
			default:
				break;
		}
	}

	private void deleteUser() {
		// Below version 340 the delete command goes straight to the device. From 340 on,
		// DeleteUserActivity takes over and returns under request code 1002.
		if (SysApplication.cameraVersion < 340) { // 旧版本直接发送删除命令
			Message msg = handler.obtainMessage();
			msg.what = 1001;
			dialog.showDialog();
			String cmd = String.format("delUser?name=%s", user.getName());
			sendMessage(cmd, msg);
		} else {
			Intent data = new Intent(activity, DeleteUserActivity.class);
			data.putExtra("userName", user.getName());
			data.putExtra("user", user);
			activity.startActivityForResult(data, 1002);
		}
	}

	private void lockUser() {
		Message msg = handler.obtainMessage();
		msg.what = 1002;
		dialog.showDialog();
		// The l parameter flips the current state: lock 0 sends l=1, and any other value sends
		// l=0.
		String cmd = String.format("userLockOp?name=%s&l=%d&uid=%d", user.getName(), user.getLock() == 0 ? 1 : 0,
			user.getUid());
		sendMessage(cmd, msg);
	}

	public interface OnUserOpListener {
		void onOperationDone();
	}
}
