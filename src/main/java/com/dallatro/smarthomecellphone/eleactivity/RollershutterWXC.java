/*
 * Screen for a roller shutter driven by open, close, stop and reverse buttons. One click method
 * builds a command URL and a what code and passes them to sendCommandMessage. Replies reach
 * responseHandler, which toasts the server message and, on a nonzero status, hides the mask view
 * after open and shows it after close.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卷帘
 */
public class RollershutterWXC extends BaseEleActivity implements View.OnClickListener{

	/**
	 * Switches between 0 and 1 on each reverse press; it starts at 0, so the first press sends
	 * value 1.
	 */
	private int reverseState;
	/**
	 * Shown after a successful close and hidden after a successful open; its first visibility
	 * comes from the layout.
	 */
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,R.layout.activity_rollershutter_wxc);
		findViewById(R.id.tv_ele_open).setOnClickListener(this);
		findViewById(R.id.tv_ele_close).setOnClickListener(this);
		findViewById(R.id.tv_ele_stop).setOnClickListener(this);
		findViewById(R.id.tv_ele_reverse).setOnClickListener(this);
		new HeaderBar(this,R.id.tv_room_name,R.id.tv_ele_name).setTexts(backLabel, electricName);

		//遮罩层
		maskView = findViewById(R.id.mask_view);
	}

	@Override
	public void onClick(View v) {
		Message msg = responseHandler.obtainMessage();
		String url = null;
		switch (v.getId()) {
		case R.id.tv_ele_open:
			msg.what = 1001;
			url = String.format("setOn?nid=%d&devId=%s", nodeId,
					devId);
			break;
		case R.id.tv_ele_close:
			msg.what = 1002;
			url = String.format("setOff?nid=%d&devId=%s", nodeId,
					devId);
			break;
		// Stop sets no what, so its reply matches no case in responseHandler and only shows the
		// toast.
		case R.id.tv_ele_stop:
			url = String.format("setStopRun?nid=%d&devId=%s", nodeId,
					devId);
			break;
		case R.id.tv_ele_reverse:
			msg.what = 1003;
			if (reverseState > 0) {
				reverseState --;
			} else {
				reverseState ++;
			}
			url = String.format("setReversal?nid=%d&value=%d&devId=%s", nodeId, reverseState,
					devId);
			break;
		default:
			break;
		}

		// 发送msg
		sendCommandMessage(url, msg);
	}

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before parsing, so the loading dialog also closes when the reply is not
			// valid JSON.
			loadingDialog.dismissDialog();
			try {
				JSONObject jsonObj = new JSONObject(msg.obj.toString());
				int status = jsonObj.getInt("status");
				String info = jsonObj.getString("msg");
				ToastUtil.showLong(RollershutterWXC.this, info);
				// Any nonzero status counts as success here.
				if (status != 0) {
					switch (msg.what) {
					case 1001:
						maskView.setVisibility(View.GONE);
						break;
					case 1002:
						maskView.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

}
