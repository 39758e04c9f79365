/*
 * Shows the gateway's current date and time. The time is fetched on open and again on each press
 * of the update button, by sending getDateTime tagged 100002. The handler shows data.time only
 * when the reply's status is 1.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

import org.json.JSONObject;

public class GatewayTimeZone extends BaseActivity {
	private TextView timeText;
	private Button updateButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_update_gateway_timezone);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back),
						getString(R.string.gateway_timezone_set));
		findView();
		requestDateTime();
	}

	@Override
	public void findView() {
		timeText = (TextView) findViewById(R.id.Tvtime);
		updateButton = (Button) findViewById(R.id.updateBtn);
		updateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDateTime();
			}
		});
	}

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100002:
				// Guards against loadingDialog being null before dismissing it.
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				try {
					// A null reply makes toString throw; that, and any JSON error, is caught
					// below, which leaves the shown time unchanged.
					JSONObject result = new JSONObject(msg.obj.toString());
					int status = result.getInt("status");
					// Any status other than 1 is dropped without a message.
					if (status == 1) {
						String time = result.getJSONObject("data").getString("time");
						timeText.setText(time);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	protected void requestDateTime() {
		Message msg = responseHandler.obtainMessage();
		// The handler's case 100002 matches this request, and both call sites go through this
		// method.
		msg.what = 100002;
		sendDatatoServer("getDateTime", msg);
	}
}
