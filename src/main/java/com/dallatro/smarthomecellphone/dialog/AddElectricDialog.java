/*
 * Guides the user through adding an appliance to a room and, optionally, binding it to an existing
 * device, by exchanging requests through the inherited sendMessage. Each send method takes a
 * Message from handler, tags its what code and passes it on. Handler parses the JSON reply (status
 * and msg) and branches on that code. Without a bound device, the positive button first sends a
 * delete request under a 120-second countdown dialog, and only a delete reply of status 1 or 105
 * unlocks adding. An add reply of 120 then leads to a rename, a bind or finishing the activity,
 * while the Wi-Fi path sends one request instead.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.AddElectricActivity;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.DialogUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddElectricDialog extends MessageDialog implements View.OnClickListener {

	/**
	 * Local code for countdown ticks posted by countdownTask; it must stay distinct from the reply
	 * codes the handler switch also matches (102, 151, 180 and the resource ids).
	 */
	protected static final int UPDATE_COUNTDOWN = 1111;

	private TextView messageText;
	private Button okButton, cancelButton;
	/**
	 * device is the appliance being added; boundDevice, when set before the dialog is first shown,
	 * is the existing device the new one gets bound to, and it also supplies the eid for the Wi-Fi
	 * add.
	 */
	private Electric device, boundDevice;
	private Context context;
	private int roomId;

	private AlertDialog alertDialog;
	private int countdown;
	private String deviceName;
	private String devId;
	/**
	 * Gates the positive button: false means the delete step must run first, true means the click
	 * proceeds straight to adding.
	 */
	private boolean ready = false;
	/**
	 * Set only in onCreate when a bound device exists; it makes a successful add continue with
	 * sendBind instead of finishing.
	 */
	private boolean bindable = false;

	private boolean wifiAdd = false;
	private boolean se315 = false;

	public void setSe315(boolean se315) {
		this.se315 = se315;
	}

	private SendDataDialog loadingDialog;

	public boolean isWifiAdd() {
		return wifiAdd;
	}

	public void setWifiAdd(boolean wifiAdd) {
		this.wifiAdd = wifiAdd;
	}

	/**
	 * Static, so one flag is shared by every instance of this dialog; it ends the loop in
	 * countdownTask.
	 */
	private static boolean stopped = false;
	private String waitingText = "";
	private AddElectricActivity activity;

	public void setDevice(Electric device) {
		this.device = device;
	}

	public Electric getBoundDevice() {
		return boundDevice;
	}

	public void setBoundDevice(Electric boundDevice) {
		this.boundDevice = boundDevice;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public AddElectricDialog(Context context, AddElectricActivity activity) {
		super(context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_electric);
		loadingDialog = new SendDataDialog(activity);
		okButton = (Button) findViewById(R.id.positiveButton);
		cancelButton = (Button) findViewById(R.id.negativeButton);
		messageText = (TextView) findViewById(R.id.message);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		countdown = 120;
		waitingText = activity.getString(R.string.waiting_response);
		// onCreate runs on the first show, so setBoundDevice must be called before then for this
		// branch to skip the delete step.
		if (getBoundDevice() != null) {
			messageText.setText(activity.getResources().getString(
					R.string.ele_add_lbl_tip));
			ready = true;
			bindable = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.positiveButton:
			// With ready set, the dialog closes and the add or Wi-Fi request is sent; otherwise
			// the delete step runs first, and its reply decides ready.
			if (ready) {
				dismiss();
				if (isWifiAdd()) {
					sendWifiAdd(device);
				} else {
					startAdding(device);
				}
			} else {
				showWaitingDialog();
			}
			break;
		case R.id.negativeButton:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a waiting dialog that ignores outside touches and whose button aborts the delete,
	 * starts the countdown thread and sends the delete request; the DELETE reply later closes it.
	 */
	private void showWaitingDialog() {
		alertDialog = DialogUtil.buildOneButtonDialog(activity, waitingText,
				activity.getString(R.string.above_operation),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopped = true;
						handler.removeCallbacks(countdownTask);
						sendAbortDelete();
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// stopped and countdown are reset before the thread starts, so a flag left over from an
		// earlier countdown does not end the new loop at once.
		stopped = false;
		countdown = 120;
		Thread t = new Thread(countdownTask);
		t.start();
		sendDelete();
	}

	/**
	 * Runs on its own thread: every second it decrements countdown and posts the new value as
	 * UPDATE_COUNTDOWN, until countdown drops below 0 or stopped is set. Starting from 120, the
	 * first tick posts 119, and after about 120 seconds the value 0 is posted.
	 */
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			while (countdown >= 0 && !stopped) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (handler != null) {
					countdown--;
					Message msg = handler.obtainMessage();
					msg.what = UPDATE_COUNTDOWN;
					msg.obj = countdown;
					msg.sendToTarget();
				}
			}
		}
	};

	/**
	 * Every message is first read as a JSON reply with status and msg fields; if obj is null or
	 * does not parse, status stays 0 and message stays empty. The what code, set by the send
	 * method that made the request, then picks the branch.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			JSONObject jo = new JSONObject();
			int status = 0;
			String message = "";
			try {
				if(msg.obj!=null){
					jo = new JSONObject(msg.obj.toString());
					status = Integer.parseInt(jo.getString("status"));
					message = jo.getString("msg");
				}else{
					status = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (status != 1) {
				ToastUtil.showLong(activity, message);
			}
			switch (msg.what) {
			case 1000009: {
				ToastUtil.showLong(activity, "");
				break;
			}
			case 102:
				ToastUtil.showLong(activity, message);
				break;
			case 180:
				ToastUtil.showLong(activity, message);
				// A bind reply of status 1 completes the flow and returns to the activity with its
				// add result.
				if (status == 1) {
					dismiss();
					activity.finishWithAddResult();
				}
				break;
			case 151: {
				loadingDialog.dismissDialog();
				// The Wi-Fi add succeeds only on status 120; any other status shows the server
				// message and leaves this dialog open.
				if (status != 120) {
					ToastUtil.showLong(activity, message);
					break;
				}
				dismiss();
				activity.finishWithAddResult();
				break;
			}
			case 1000003:
				returnToLogin();
				break;
			// The title shows the remaining seconds, e.g. waitingText followed by 57; at 0 the
			// waiting dialog closes and stopped ends the loop.
			case UPDATE_COUNTDOWN: {
				int cd = (Integer) (msg.obj);
				if (cd > 0) {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.setTitle(waitingText + cd);
					}
				} else {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					stopped = true;
					handler.removeCallbacks(countdownTask);
				}
				break;
			}

			case R.string.DELETE: {
				ToastUtil.showLong(activity, message);
				alertDialog.dismiss();
				stopped = true;
				if (handler != null) {
					handler.removeCallbacks(countdownTask);
				}
				if (status == 1 || status == 105) {// 删除成功,进入添加界面
					// The next positive click goes straight to startAdding; any other status keeps
					// ready false, so the next click repeats the delete step.
					ready = true;
					messageText.setText(activity.getResources().getString(
							R.string.ele_add_lbl_tip));
				} else {
					ready = false;
				}
				break;
			}
			// end of case delete.
			case R.string.ADD: {// 内容：电器ID
				Log.i("添加节点返回:", msg.obj.toString());
				ToastUtil.showLong(activity, message);
				if (status == 107) {// 不关闭等待框
					break;
				} else {// 其他情况下,设备添加终端.
					// Any status other than 107 ends the wait: the countdown stops and the waiting
					// dialog closes.
					stopped = true;
					handler.removeCallbacks(countdownTask);
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					int eid = 0;
					try {
						// The new appliance id comes from the data field, which is itself a JSON
						// string, e.g. data {"id":42} gives eid 42. If parsing fails, eid stays 0
						// and no rename is sent; otherwise a rename is sent only when the device
						// name differs from deviceName.
						eid = (new JSONObject(jo.getString("data"))).getInt("id");
						if (!device.getElectricName().equals(deviceName)) {
							sendEditName(eid);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (bindable) {
						// Both halves reduce to status 120, so se315 does not change this test; it
						// only picks the request path in sendBind.
						if ((!se315 && status == 120 )
								|| (se315 && status == 120)) {
							sleepMillis(1000);
							ToastUtil
									.showLong(
											activity,
											activity.getString(R.string.ele_add_ok_and_binding));
							sendBind(eid);
						} else {
							if (alertDialog != null && alertDialog.isShowing()) {
								handler.removeCallbacks(countdownTask);
								alertDialog.dismiss();
							}
						}
					} else if (status == 120) {
						dismiss();
						activity.finishWithAddResult();
					}
				}
				break;
			}// end of case ADD
			default:
				break;
			}
		}

	};

	/**
	 * Uses the same waiting dialog and countdown as the delete step, but its button aborts the
	 * add; the ADD reply closes it.
	 */
	private void startAdding(Electric device) {
		String type = device.getElectricType();// 得到电器类型
		alertDialog = DialogUtil.buildOneButtonDialog(activity, waitingText,
				activity.getString(R.string.above_operation),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopped = true;
						handler.removeCallbacks(countdownTask);
						sendAbortAdd();
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		countdown = 120;
		stopped = false;
		Thread t = new Thread(countdownTask);
		t.start();
		sendAddElectric(device);
	}

	/**
	 * Picks the bind request by device type: ircontroller uses bindIR2, otherwise se315 uses
	 * se315Bind, and the rest use bindAV. Each request carries the bound device's node id and
	 * device id plus the new appliance id, and its reply arrives as code 180.
	 */
	private void sendBind(int electricId) {
		Message msg = handler.obtainMessage();
		msg.what = 180;
		String path;

		if (boundDevice.getElectricType().equals("ircontroller")) {
			path = String.format("bindIR2?nid=%d&eid=%d&devId=%s",
					boundDevice.getElectricNodeId(), electricId,
					boundDevice.getDeviceId());
		} else if (se315) {
			path = String.format("se315Bind?nid=%d&eid=%d&devId=%s",
					boundDevice.getElectricNodeId(), electricId,
					boundDevice.getDeviceId());
		} else {
			path = String.format("bindAV?nid=%d&eid=%d&devId=%s",
					boundDevice.getElectricNodeId(), electricId,
					boundDevice.getDeviceId());
		}

		sendToServer(path, msg, true);
	}

	/**
	 * Renames the new appliance to deviceName; its reply uses code 102, which only shows the
	 * server message.
	 */
	private void sendEditName(int eid) {
		Message msg = handler.obtainMessage();
		msg.what = 102;
		String path = "editEleName?eid=" + eid + "&name=" + deviceName
				+ "&devId=" + devId + "&port=0\r\n";
		sendToServer(path, msg, true);
	}

	/**
	 * Shows the loading dialog, which the 151 reply branch dismisses, and asks the server to add
	 * the appliance through the bound device under the given name.
	 */
	private void sendWifiAdd(Electric device) {
		loadingDialog.showDialog();
		Message msg = handler.obtainMessage();
		msg.what = 151;
		String path = "wifiAddRemoter?eid=" + boundDevice.getElectricId()
				+ "&eleType=" + device.getElectricType() + "&name="
				+ deviceName + "&devId=" + device.getDeviceId();
		sendToServer(path, msg, true);
	}

	/**
	 * Builds the add request from type, room and devId. The icon is the type plus .png, e.g. type
	 * light gives light.png, except e-cooker, which maps to ecooker.png.
	 */
	public void sendAddElectric(Electric switchP) {
		Message msg = handler.obtainMessage();
		msg.what = R.string.ADD;
		Log.i("添加电器", switchP.getElectricName());
		String type = switchP.getElectricType();
		String path;
		if (type.equals("e-cooker")) {
			path = "addElectric?type=" + type + "&icon=ecooker.png" + "&rid="
					+ roomId + "&devId=" + devId + "\r\n";
		} else {
			path = "addElectric?type=" + type + "&icon=" + type + ".png"
					+ "&rid=" + roomId + "&devId=" + devId + "\r\n";
		}
		sendToServer(path, msg, true);
	}

	/**
	 * Both abort requests use code 102, so their replies only show the server message.
	 */
	public void sendAbortAdd() {
		Message msg = handler.obtainMessage();
		msg.what = 102;
		sendToServer("abortAddElectric?devId=" + devId + "\r\n", msg, true);
	}

	public void sendDelete() {
		Message msg = handler.obtainMessage();
		msg.what = R.string.DELETE;
		sendToServer("delElectric?devId=" + devId + "\r\n", msg, true);
	}

	public void sendAbortDelete() {
		Message msg = handler.obtainMessage();
		msg.what = 102;
		sendToServer("abortDelElectric?devId=" + devId + "\r\n", msg, true);
	}

	/**
	 * Hands the request text and the tagged Message to the inherited sendMessage and always
	 * returns true.
	 */
	public boolean sendToServer(String msg, Message mgs, boolean showDlg) {
		System.out.println("sendDatatoServer");
		sendMessage(msg, mgs);
		return true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Pauses the calling thread for sleepTime milliseconds only when SysApplication.cameraVersion
	 * equals 331; in the ADD branch this delays the bind request.
	 */
	private void sleepMillis(int sleepTime) {
		try {
			if (SysApplication.cameraVersion == 331) {
				Thread.sleep(sleepTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回登录页面
	 */
	protected void returnToLogin() {
		// Reached on reply code 1000003: closes the dialog, opens LoginActivity and finishes the
		// current activity.
		dismiss();
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
