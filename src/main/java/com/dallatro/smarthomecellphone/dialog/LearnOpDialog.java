/*
 * A dialog that walks the user through teaching one button of a remote controller and then
 * renaming or testing it. Buttons in onClick turn into command strings sent through sendRequest,
 * each tagged with a message.what code. The handler reads the JSON reply, hides the loading dialog
 * and switches the visible step by that code. show() picks the first or second step from the
 * learned flag, and dismiss() asks the hosting screen, chosen by deviceType, to reload its learned
 * buttons. Callers set eleId, btnIndex, devId, deviceType and controllerType before showing, since
 * onCreate, every request and dismiss read them.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.eleactivity.Aircond;
import com.dallatro.smarthomecellphone.eleactivity.DVD;
import com.dallatro.smarthomecellphone.eleactivity.Fan;
import com.dallatro.smarthomecellphone.eleactivity.Projector;
import com.dallatro.smarthomecellphone.eleactivity.Remote;
import com.dallatro.smarthomecellphone.eleactivity.TV;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnOpDialog extends MessageDialog implements View.OnClickListener {
	private View anchorView;

	public LearnOpDialog(Context context) {
		super(context);
		// The cast means the context must be a BaseEleActivity; it supplies strings, toasts, the
		// loading dialog and startActivityForResult.
		activity = (BaseEleActivity) context;
	}

	private String deviceType;

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	private String devId;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	/**
	 * 命令标识
	 */
	private int eleId;
	/**
	 * 按钮索引
	 */
	private int btnIndex;
	/*
	 * 按钮名
	 */
	private String deviceName;

	public int getEleId() {
		return eleId;
	}

	public void setEleId(int eleId) {
		this.eleId = eleId;
	}

	public int getBtnIndex() {
		return btnIndex;
	}

	public void setBtnIndex(int btnIndex) {
		this.btnIndex = btnIndex;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	// 记忆
	private boolean learned = false;
	private boolean learning = false;
	/**
	 * Defaults to 2, which selects the learnCmd and sendLearnedCmd forms of the commands.
	 */
	private int controllerType = 2;

	public boolean isLearned() {
		return learned;
	}

	public void setLearned(boolean learned) {
		this.learned = learned;
	}

	public int getControllerType() {
		return controllerType;
	}

	public void setControllerType(int controllerType) {
		this.controllerType = controllerType;
	}

	private RelativeLayout learnLayout, renameLayout, cancelLayout,
			learnOkLayout, relearnLayout, testLayout, cancel2Layout;
	private LinearLayout secondStepLayout;

	/**
	 * Static and overwritten by each create call; dismiss casts it to Remote for the "Remote"
	 * device type, so that path needs the dialog made through create from a Remote screen.
	 */
	private static Context sharedContext;

	public static LearnOpDialog create(Context context) {
		sharedContext = context;
		LearnOpDialog ins = new LearnOpDialog(context);
		ins.setCanceledOnTouchOutside(false);
		return ins;
	}

	BaseEleActivity activity;
	private SendDataDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ele_btn_op);
		setTitle(activity.getString(R.string.ele_op_title));
		loading = new SendDataDialog(activity);
		learnLayout = (RelativeLayout) this.findViewById(R.id.ele_op_learn);
		renameLayout = (RelativeLayout) this.findViewById(R.id.ele_op_rename);
		cancelLayout = (RelativeLayout) this.findViewById(R.id.ele_op_cancel);
		secondStepLayout = (LinearLayout) this
				.findViewById(R.id.layoutSecondSetp);
		learnOkLayout = (RelativeLayout) this
				.findViewById(R.id.ele_op_learnOk);
		relearnLayout = (RelativeLayout) this
				.findViewById(R.id.ele_op_relearn);
		testLayout = (RelativeLayout) this.findViewById(R.id.ele_op_test);
		cancel2Layout = (RelativeLayout) this
				.findViewById(R.id.ele_op_cancel2);
		learnLayout.setOnClickListener(this);
		renameLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		learnOkLayout.setOnClickListener(this);
		relearnLayout.setOnClickListener(this);
		testLayout.setOnClickListener(this);
		cancel2Layout.setOnClickListener(this);
		// this controller type cannot learn buttons
		if (controllerType == 10000123) {
			learnLayout.setVisibility(View.GONE);
		}

	};

	@Override
	public void dismiss() {

		// The reload runs after the dialog closes, whether the close came from a cancel button or
		// from a learn-complete reply.
		super.dismiss();
		Log.i("Electric.ControlTypeEnum","" +controllerType +"///"+deviceType+"/" +controllerType);
		// Only controller types 1 to 3 reload; for these deviceType must be non-null. The match is
		// case-sensitive, and "Remote" is capitalized while the other types are lower case.
		if (controllerType == 3 || controllerType == 2 || controllerType == 1) {
			if (deviceType.equals("fan")) {
				Fan.remoteManager.loadLearnedButtons(this.getEleId());
			} 
			else if (deviceType.equals("Remote")) {
				((Remote) sharedContext).requestRemoteData(getEleId(),getDevId());

			} 
			else if (deviceType.equals("projector")) {
				Projector.remoteController.loadLearnedButtons(this.getEleId());
			} 
			else if (deviceType.equals("dvd")) {
				((DVD) activity).requestRemoteData(this.eleId);
			} 
			else if (deviceType.equals("tv")) {
				TV.remoteHandler.loadLearnedButtons(this.getEleId());
			} 
			else if (deviceType.equals("aircond")) {
				Aircond.controlHelper.loadLearnedButtons(this.getEleId());
			}
		}
	};

	/**
	 * Left empty so the back key cannot close the dialog; together with
	 * setCanceledOnTouchOutside(false), it closes only through the cancel buttons or a code 2
	 * reply.
	 */
	@Override
	public void onBackPressed() {
	};

	@Override
	public void onClick(View view) {
		// Codes: 1 learn, 3 relearn, 2 finish, 5 exit learning then test, 6 exit learning and
		// close.
		switch (view.getId()) {
		case R.id.ele_op_learn:
			learning = true;
			requestLearn(1);
			break;
		case R.id.ele_op_rename:
			openRename();
			break;
		case R.id.ele_op_cancel:
			dismiss();
			break;
		case R.id.ele_op_learnOk:
			sendExitLearn(2);
			break;
		case R.id.ele_op_relearn:
			relearn();
			break;
		case R.id.ele_op_test:
			sendExitLearn(5);
			break;
		case R.id.ele_op_cancel2:
			// Dismisses at once without waiting; the exit reply still reaches the handler later as
			// code 6 and shows its toast.
			sendExitLearn(6);
			dismiss();
			break;
		}
	}

	/**
	 * For example, eleId 5, btnIndex 3, devId "A1" with controller type 2 gives
	 * "learnCmd?eid=5&btnIndex=3&devId=A1"; type 3 uses learnIR2. Any other type only shows a
	 * toast, and no loading dialog or request follows.
	 */
	private void requestLearn(int msg) {
		Message message = handler.obtainMessage();
		message.what = msg;
		String content;
		switch (getControllerType()) {
		case 1:
		case 2:
			content = String.format("learnCmd?eid=%d&btnIndex=%d&devId=%s",
					getEleId(), getBtnIndex(), getDevId());
			break;
		case 3:
			content = String.format("learnIR2?eid=%d&btnIndex=%d&devId=%s",
					getEleId(), getBtnIndex(), getDevId());
			break;
		default:
			ToastUtil.showLong(activity,
					activity.getString(R.string.ele_btn_learn_no_support_controller));
			return;
		}
		sendRequest(content, message);
	}

	private void openRename() {
		// Renaming is offered only for a button already learned; show() makes the rename row
		// visible only in that case.
		if (!isLearned()) {
			ToastUtil.showLong(activity,
					activity.getString(R.string.ele_btn_learn_btn_no_learn));
		} else {
			Electric eb = new Electric();
			eb.setElectricId(getEleId());
			eb.setElectricNodeId(getBtnIndex());
			eb.setElectricName(getDeviceName());
			eb.setControlType(this.controllerType);
			eb.setDeviceId(getDevId());
			Intent intent = new Intent(activity, EditBtnName.class);
			intent.putExtra("ElectricData", eb);
			intent.putExtra("OtherData", "");
			// Request code 2; the hosting activity receives the edited name.
			activity.startActivityForResult(intent, 2);
		}
	}

	/**
	 * 取消学习
	 */
	private void sendExitLearn(int msg) {
		// Finish, test and cancel send this same exit command; only the what code differs, so the
		// handler decides what follows.
		Message message = handler.obtainMessage();
		message.what = msg;
		String content = String.format("exitLearn?eid=%d&devId=%s",
				getEleId(), getDevId());
		sendRequest(content, message);
	}

	private void relearn() {
		requestLearn(3);
	}

	/**
	 * 发送测试
	 */
	private void sendTest() {
		// Code 4 only toasts the reply. Channel is always 0 here.
		Message message = handler.obtainMessage();
		message.what = 4;
		String content;
		switch (getControllerType()) {
		case 1:
		case 2:
			content = String.format(
					"sendLearnedCmd?eid=%d&channel=0&btnIndex=%d&devId=%s",
					getEleId(), getBtnIndex(), getDevId());
			break;
		case 3:
			content = String.format(
					"sendIR2cmd?eid=%d&channel=0&btnIndex=%d&devId=%s",
					getEleId(), getBtnIndex(), getDevId());
			break;
		default:
			ToastUtil.showLong(activity,
					activity.getString(R.string.ele_btn_learn_no_support_controller));
			return;
		}

		sendRequest(content, message);

	}

	/**
	 * handle message
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stays the error string if msg.obj is null or the reply is not JSON. It also stays
			// the error string if the reply has no "status" int, because getInt throws before
			// "msg" is read. A null "msg" yields an empty toast.
			String text = activity.getString(R.string.ERROR);
			if (msg.obj != null) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					jsonObject.getInt("status");

					if (jsonObject.isNull("msg") == false) {
						text = jsonObject.getString("msg");
					} else {
						text = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Hidden before every branch, including code 5, where sendTest shows it again for the
			// second request.
			if (loading.isShowing()) {
				loading.dismissDialog();
			}
			switch (msg.what) {
			case 1:
				// 学习
				ToastUtil.showLong(activity, text);
				// Switches to the second step: finish, relearn, test and cancel replace learn,
				// rename and cancel.
				secondStepLayout.setVisibility(View.VISIBLE);
				learnLayout.setVisibility(View.GONE);
				renameLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				break;
			case 2:
				// 学习完成
				ToastUtil.showLong(activity, text);
				dismiss();
				break;
			case 3:
				// 重新学习
				ToastUtil.showLong(activity, text);
				// After relearning, the finish row returns and relearn is hidden until the dialog
				// is shown again.
				learnOkLayout.setVisibility(View.VISIBLE);
				relearnLayout.setVisibility(View.GONE);
				learnLayout.setVisibility(View.GONE);
				renameLayout.setVisibility(View.GONE);
				break;
			case 4:
				ToastUtil.showLong(activity, text);
				break;
			case 5:
				// Testing is two requests: learning mode is exited first, and only after that
				// reply does the learned command get sent.
				sendTest();
				break;
			case 6:
				// 取消学习
				Log.i("取消学习....", msg + "");
				ToastUtil.showLong(activity, text);
				break;
			}

		};
	};

	/**
	 * Always returns true. Shows the loading dialog before sending; the handler hides it again
	 * when any reply arrives.
	 */
	private boolean sendRequest(String content, Message message) {
		loading.showDialog();
		sendMessage(content, message);
		return true;
	}

	@Override
	public void show() {
		// super.show() runs onCreate on first display, so the layout fields are bound before their
		// visibility is set here.
		super.show();
		if (learned) {
			secondStepLayout.setVisibility(View.VISIBLE);
			renameLayout.setVisibility(View.VISIBLE);
			relearnLayout.setVisibility(View.VISIBLE);
			learnOkLayout.setVisibility(View.GONE);
			learnLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
		} else {
			// An unlearned button shows only learn and cancel.
			secondStepLayout.setVisibility(View.GONE);
			learnLayout.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.VISIBLE);
		}
	}

}
