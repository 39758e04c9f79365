/*
 * Learning screen for the fan remote, using the same layout as the fan panel. It reads eid, devId
 * and controlType from the intent, builds the command URL builder, gathers buttons and labels, and
 * reloads learned states on each resume. Releasing a button stores its index in selectedIndex and
 * asks the server to start learning; on status 1 the handler opens an AirconLearnDialog given this
 * same handler, eid, devId and that index. A reply with code 1204 shows an error or, on success,
 * reloads the learned states so the new button turns white.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.AirconLearnDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.CommandUrlBuilder;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanLearnActivity extends BaseActivity {
	private RelativeLayout contentLayout; // 主布局
	private ArrayList<ImageButton> buttons = new ArrayList<ImageButton>(); // 按钮集合
	private ArrayList<TextView> labels = new ArrayList<TextView>(); // 按钮标签集合
	private ArrayList<Integer> learnedIndexes = new ArrayList<Integer>(); // 已经学习了的按钮序号集合
	private CommandUrlBuilder commandFactory; // 命令处理工具类
	/**
	 * Defaults to 0 when the intent carries no "eid".
	 */
	private int eid; // 要学习电器eid
	/**
	 * Defaults to -1 when the intent carries no "controlType".
	 */
	private int controlType; // 控制类型
	private String devId; // 设备id
	/**
	 * Written on each release and read only when the learning reply arrives, so the dialog gets
	 * the index of the most recent press.
	 */
	private int selectedIndex; // 选定要学习的操作按钮
	private AirconLearnDialog learnDialog; // 学习对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,R.layout.layout_remote_control_fengshan);
		initTitleBar();
		
		eid = getIntent().getIntExtra("eid", 0);
		devId = getIntent().getStringExtra("devId");
		controlType = getIntent().getIntExtra("controlType", -1);
		
		// Must follow the intent reads because the builder takes eid, devId and controlType.
		commandFactory = new CommandUrlBuilder(controlType, eid, devId, this);
		collectButtons();
		bindTouchListeners();
	}

	/**
	 * 重新加载数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		requestLearnedButtons(eid); 
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(getString(R.string.ele_op_learn)); 
		actionBar.setCancelText(getString(R.string.back));
		// Empty label and null listener, so this screen offers no function menu.
		actionBar.setSaveButton("", null);
	}

	/**
	 * 获取所有面板按钮和标签
	 */
	private void collectButtons() {
		buttons.clear();
		contentLayout = (RelativeLayout) this
				.findViewById(R.id.rl_fengshan_content);
		// 获得按钮
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			View v = contentLayout.getChildAt(i);
			if (v instanceof RelativeLayout) {
				RelativeLayout childLayout = (RelativeLayout) v;
				for (int j = 0; j < childLayout.getChildCount(); j++) {
					View child = childLayout.getChildAt(j);
					if (child instanceof ImageButton) {
						ImageButton btn = (ImageButton) child;
						buttons.add(btn);
					} else if (child instanceof TextView) {
						TextView label = (TextView) child;
						labels.add(label);
					}
				}
			}
		}
	}

	/**
	 * 绑定操作事件
	 */
	private void bindTouchListeners() {
		for (int i = 0; i < buttons.size(); i++) {
			ImageButton btn = buttons.get(i);
			btn.setOnTouchListener(touchListener);
		}
	}

	/**
	 * 学习按钮事件
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 更改颜色表示
				if (v instanceof ImageButton) {
					ImageButton btn = (ImageButton) v;
					// Same pressed-state tint as on the fan panel.
					btn.setColorFilter(0x99100000);
				}
				break;
			case MotionEvent.ACTION_UP:
				Logger.logInfo("touch=", "up/tag=" + v.getTag().toString());
				if (v.getTag() != null) {
					int btnIndex = Integer.parseInt(v.getTag().toString());
					// Stored before the request so the handler can give the index to the learning
					// dialog when the reply comes back.
					selectedIndex = btnIndex;
					startLearning(btnIndex);
				}
			// The up case falls through here, so the tint is cleared after a release as well as on
			// cancel.
			case MotionEvent.ACTION_CANCEL:
				if (v instanceof ImageView) {
					ImageView btn = (ImageView) v;
					btn.setColorFilter(null);
				}
				break;

			}
			// Consuming every event keeps ACTION_UP coming to this listener, which starts the
			// learning.
			return true;
		}

	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int btnIndex = Integer.parseInt(v.getTag().toString());
			selectedIndex = btnIndex;
			startLearning(btnIndex);
		}
	};

	/**
	 * 开始学习按钮,弹出学习对话框
	 * @param index
	 */
	private void startLearning(int index) {
		Message msg = responseHandler.obtainMessage();
		msg.what = REQUEST_LEARNING_CONTROL;
		// The reply comes back with what 1056 and opens the learning dialog on success.
		sendDatatoServer(commandFactory.getLearnUrl(index), msg);
	}

	/**
	 * 请求学习数据
	 * @param eid
	 */
	private void requestLearnedButtons(int eid) {
		Message msg = responseHandler.obtainMessage();
		msg.what = REQUEST_LEARNED_BUTTONS;
		// Same query as the fan panel, so both screens read the same learned list for this eid and
		// devId.
		sendDatatoServer("getLearnedBtn?eid=" + eid + "&devId=" + devId, msg);
	}

	private final int REQUEST_LEARNED_BUTTONS = 204;
	private final int REQUEST_LEARNING_CONTROL = 1056;
	/**
	 * No request in this class is sent with 1204; the handler is handed to learnDialog through
	 * setHandler below.
	 */
	private final int REQUEST_REMOTE_CONTROL_RESPONSE = 1204;

	private Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject json = null;
			// A reply that fails to parse leaves status at 0, so every branch treats it as a
			// failure.
			int status = 0;
			String message = null;
			try {
				json = new JSONObject(msg.obj.toString());
				status = json.getInt("status");
				message = json.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog.dismissDialog();
			/** 处理请求数据 */
			switch (msg.what) {
			case REQUEST_LEARNED_BUTTONS: {
				try {
					if (status != 1) {
						ToastUtil.showLong(FanLearnActivity.this, message);
						// 异常时，初始化界面，删除界面信息
						JSONArray array = new JSONArray();
						refreshButtonStates(array);
					} else {
						json = new JSONObject(msg.obj.toString());
						JSONArray array = json.getJSONArray("data");
						refreshButtonStates(array);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case REQUEST_LEARNING_CONTROL: {
				if (status == 1) {
					learnDialog = new AirconLearnDialog(FanLearnActivity.this);
					// Outside touches are ignored, and the key listener returns true for the back
					// key so it is consumed and the dialog stays open.
					learnDialog.setCanceledOnTouchOutside(false);
					learnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return (keyCode == KeyEvent.KEYCODE_BACK);
						}
					});
					// Replies tied to this dialog reach this same handler, which is how the 1204
					// branch is reached.
					learnDialog.setHandler(responseHandler);
					learnDialog.setEid(eid);
					learnDialog.setDevId(devId);
					learnDialog.setBtnIndex(selectedIndex);
					learnDialog.show();
				} else {
					ToastUtil.showLong(FanLearnActivity.this, message);
				}
			}
				break;
			case REQUEST_REMOTE_CONTROL_RESPONSE: {
				if (status != 1) {
					ToastUtil.showLong(FanLearnActivity.this, message);
				} else {
					// On success the learned list is requested again so the refreshed colors and
					// icons include the newly learned button.
					requestLearnedButtons(eid);
				}
			}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 根据已学习数据,刷新按钮状态
	 * @param array
	 */
	private void refreshButtonStates(JSONArray array) {
		// Rebuilt per reply so stale indexes do not persist.
		learnedIndexes.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// Entries whose Channel is -1 are not counted as learned; the others add their
				// BtnIndex.
				if (json.getInt("Channel") != -1) { // 学习按钮
					learnedIndexes.add(json.getInt("BtnIndex"));
				}
			}
			// Labels and buttons must all carry numeric tags; the first bad tag stops the refresh,
			// and the catch below only logs it.
			for (int i = 0; i < labels.size(); i++) {
				int btnIndex = Integer.parseInt(labels.get(i).getTag()
						.toString());
				if (learnedIndexes.contains(btnIndex)) {
					labels.get(i).setTextColor(
							getResources().getColor(R.color.white));
				} else {
					labels.get(i).setTextColor(
							getResources().getColor(R.color.gray));
				}
			}
			for (int i = 0; i < buttons.size(); i++) {
				int btnIndex = Integer.parseInt(buttons.get(i).getTag()
						.toString());
				if (learnedIndexes.contains(btnIndex)) {
					buttons.get(i).setImageResource(
							pickIconRes(true, btnIndex));
				} else {
					buttons.get(i).setImageResource(
							pickIconRes(false, btnIndex));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择背景图片
	 * @param learnd
	 * @param index
	 * @return
	 */
	private int pickIconRes(boolean learnd, int index) {
		// Learned index 0 and any index outside 0 to 5 fall back to the normal power icon, while
		// unlearned index 0 gets the gray power icon.
		int resID = R.drawable.remcon_tv_powernormal;
		if (learnd) { // 已学习
			switch (index) {
			case 1:
				resID = R.drawable.re_tv_winnor;
				break;
			case 2:
				resID = R.drawable.re_tv_yuyue_nor;
				break;
			case 3:
				resID = R.drawable.re_tv_light_nor;
				break;
			case 4:
				resID = R.drawable.re_tv_yaotou_nor;
				break;
			case 5:
				resID = R.drawable.re_tv_dingshi_nor;
				break;
			default:
				break;
			}
		} else {
			switch (index) {
			case 0:
				resID = R.drawable.remcon_tv_power_gray;
				break;
			case 1:
				resID = R.drawable.re_tv_win_gray;
				break;
			case 2:
				resID = R.drawable.re_tv_yuyue_gray;
				break;
			case 3:
				resID = R.drawable.re_tv_light_gray;
				break;
			case 4:
				resID = R.drawable.re_tv_yaotou_gray;
				break;
			case 5:
				resID = R.drawable.re_tv_dingshi_gray;
				break;

			default:
				break;
			}
		}
		return resID;
	}
}
