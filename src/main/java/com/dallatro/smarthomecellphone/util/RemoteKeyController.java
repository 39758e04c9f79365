/*
 * The constructor wires every button to keyListener and hands the handler to the learn dialog. A
 * tap reads the button index from the view's tag and, depending on setControlMode, sends either a
 * learn command or a send command through the activity. Replies come back to the handler and are
 * told apart by msg.what.
 */
package com.dallatro.smarthomecellphone.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dallatro.smarthomecellphone.dialog.AirconLearnDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The fixed keys of an IR remote screen (DVD, TV, Projector). Each key's tag is its button index.
 * A tap sends the learned command; in learn mode it starts learning that key instead, shows the
 * learn dialog, and reloads the screen when learning ends.
 */
public class RemoteKeyController {
	private BaseEleActivity activity;
	private CommandUrlBuilder requestBuilder;
	private AirconLearnDialog learnDialog;
	private boolean learnMode = false;
	private int selectedIndex;

	/**
	 * Replies carry JSON with "status", where 1 is treated as success, and an optional "msg". If
	 * parsing fails, status stays 0 and text stays null, so the reply is handled as a failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int status = 0;
			String text = null;
			try {
				JSONObject root = new JSONObject(msg.obj.toString());
				status = root.getInt("status");
				if (!root.isNull("msg")) {
					text = root.getString("msg");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case 1056: // 进入学习
				activity.loadingDialog.dismissDialog();
				if (status == 1) {
					// The index saved at the tap tells the dialog which key it is learning.
					learnDialog.setBtnIndex(selectedIndex);
					learnDialog.show();
				} else {
					ToastUtil.showLong(activity, text);
				}
				break;
			case 1840: // 发送命令
				activity.loadingDialog.dismissDialog();
				if (status != 1) {
					ToastUtil.showLong(activity, text);
				}
				break;
			case 1204: // 退出学习
				// The learn dialog was given this handler, so messages it posts also arrive here.
				// This one reloads the screen through onDataRefresh.
				activity.onDataRefresh();
				break;
			default:
				break;
			}
		}
	};

	public RemoteKeyController(BaseEleActivity activity, int eid, String devId,
			int controlType, int zWavePort, String electricType, List<View> buttons) {
		this.activity = activity;
		requestBuilder = new CommandUrlBuilder(controlType, eid, devId, zWavePort, activity);
		learnDialog = new AirconLearnDialog(activity);
		learnDialog.setCanceledOnTouchOutside(false);
		learnDialog.setHandler(handler);
		learnDialog.setEid(eid);
		learnDialog.setDevId(devId);
		for (View button : buttons) {
			button.setOnClickListener(keyListener);
		}
	}

	/**
	 * true: taps learn the key; false: taps send it.
	 */
	public void setControlMode(boolean learnMode) {
		this.learnMode = learnMode;
	}

	private View.OnClickListener keyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must hold the index as digit text; parseInt throws on anything else.
			int index = Integer.parseInt(v.getTag().toString());
			// Stored so the 1056 reply can pass the key to the learn dialog.
			selectedIndex = index;
			Message msg = handler.obtainMessage();
			if (learnMode) {
				String url = requestBuilder.getLearnUrl(index);
				// An empty learn URL means this key cannot be learned, and nothing is sent.
				if (url.length() == 0) {
					return;
				}
				msg.what = 1056;
				activity.sendDatatoServer(url, msg);
			} else {
				msg.what = 1840;
				activity.sendDatatoServer(requestBuilder.getSendCmdUrl(index), msg);
			}
		}
	};
}
