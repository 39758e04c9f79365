/*
 * Gives every fragment a loading dialog, a request sender and a cache broadcast hook. onCreate
 * needs an attached activity, because it builds the dialog and sender from it and registers
 * cacheReceiver there. onDestroy unregisters from that same activity. Subclasses override
 * onRefresh, onReset, pauseTasks and resumeTasks to react.
 */
package com.dallatro.smarthomecellphone.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.util.LoginPromptHelper;

import java.util.Timer;

/**
 * Base of the app's fragments, with the request helper BaseActivity has: sendMessage sends a
 * command to the gateway, showing the loading dialog first when asked, and the reply goes to
 * msg's handler.
 */
public class BaseFragment extends Fragment {
	public Context context;
	public SendDataDialog dialog;
	/**
	 * Timer(true) runs its thread as a daemon.
	 */
	public Timer timer = new Timer(true);
	private LoginPromptHelper sender;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept from onAttach, so it is null until the fragment is attached.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new SendDataDialog(getActivity());
		sender = new LoginPromptHelper(getActivity());
		IntentFilter filter = new IntentFilter("com.dallatro.cache.refresh");
		filter.addAction("com.dallatro.cache.reset");
		getActivity().registerReceiver(cacheReceiver, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(cacheReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dallatro.cache.refresh".equals(intent.getAction())) {
				onRefresh(intent.getStringExtra("refreshModule"));
			} else {
				onReset();
			}
		}
	};

	/** Called for "com.dallatro.cache.refresh" with its module extra; it does nothing here. */
	public void onRefresh(String refreshModule) {
	}

	/** Called for "com.dallatro.cache.reset"; it does nothing here. */
	public void onReset() {
	}

	/** Hook a page overrides; the base does nothing. */
	public void pauseTasks() {
	}

	/** Hook a page overrides; the base does nothing. */
	public void resumeTasks() {
	}

	/**
	 * 向服务器发送命令并显示加载框
	 *
	 * @return 总是返回true
	 */
	public boolean sendMessage(String protocol, Message msg) {
		return sendMessage(protocol, msg, true);
	}

	public boolean sendMessage(String protocol, Message msg, boolean showDialog) {
		// With showDialog false, the request is sent with no loading dialog, and only msg's
		// handler learns of the reply.
		if (showDialog && dialog != null) {
			dialog.showDialog();
		}
		sender.sendMessage(protocol, msg);
		return true;
	}
}
