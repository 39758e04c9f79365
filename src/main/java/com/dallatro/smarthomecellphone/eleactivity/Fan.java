/*
 * Infrared remote panel for a fan that sends one command per button and marks which buttons have
 * been learned. onCreate inflates the layout, gathers ImageButtons and their TextView labels from
 * nested RelativeLayouts, builds the command URL builder, then attaches the touch listener. Each
 * onResume asks for the learned buttons, and responseHandler recolors labels and swaps icons by
 * matching each view's numeric tag with the BtnIndex values in the reply. Releasing a button sends
 * the command for its tag index, and the function menu opens FanLearnActivity or shows the help
 * guide.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.LearnOpDialog;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.CommandUrlBuilder;
import com.dallatro.smarthomecellphone.util.IrRemoteButtonPanel;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fan extends BaseEleActivity {
	private RelativeLayout contentLayout; // 主布局
	private ArrayList<ImageButton> buttons = new ArrayList<ImageButton>(); // 按钮集合
	private ArrayList<TextView> labels = new ArrayList<TextView>(); // 按钮标签集合
	/**
	 * Rebuilt from scratch on every learned-buttons reply.
	 */
	private ArrayList<Integer> learnedIndexes = new ArrayList<Integer>(); // 已经学习了的按钮序号集合
	private RelativeLayout learnGuideLayout; // 学习指导
	private CommandUrlBuilder commandFactory; // 命令处理工具类
	private TitlePopupWindow popupMenu; // 选择框
	/**
	 * Static, so it is shared by all instances; createRemoteManager replaces it each time it runs.
	 */
	public static IrRemoteButtonPanel remoteManager; // 面板控制工具类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,R.layout.layout_remote_control_fengshan);
		initViews();
		collectButtons();
		// Built before bindTouchListeners so the builder exists before any release can reach
		// sendCommand.
		commandFactory = new CommandUrlBuilder(controlType, electricId, devId,
				zWavePort, this);
		bindTouchListeners();
	}

	/**
	 * 初始化视图-说明面板,标题栏
	 */
	private void initViews() {
		learnGuideLayout = (RelativeLayout) this.findViewById(R.id.rl_learnguid);
		findViewById(R.id.imbtn_readok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 明白
						learnGuideLayout.setVisibility(View.GONE);
					}
				});

		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(electricName);
		actionBar.setCancelText(backLabel);
		actionBar.setSaveButton(getString(R.string.function),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 功能菜单
						showMenu(v);
					}
				});
		// Created once here; showMenu refills its items each time it is opened.
		popupMenu = new TitlePopupWindow(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,getWindow());
	}

	/**
	 * 显示选择框
	 * @param v
	 */
	private void showMenu(View v) {
		// Clearing first keeps the two items from piling up on repeated taps of the function
		// button.
		popupMenu.clearItems();
		popupMenu.addItem(new DialogItem(this,
				getString(R.string.remoter_study_model),
				new TitlePopupWindow.TitleItemClickListener() {

					@Override
					public void onItemClick(DialogItem item, int pos) {
						// 跳转到学习界面
						Intent intent = new Intent(Fan.this,
								FanLearnActivity.class);
						// 传递参数
						intent.putExtra("eid", electricId);
						intent.putExtra("devId", devId);
						intent.putExtra("controlType", controlType);
						startActivity(intent);
					}
				}));
		popupMenu.addItem(new DialogItem(this, getString(R.string.help),
				new TitlePopupWindow.TitleItemClickListener() {

					@Override
					public void onItemClick(DialogItem item, int pos) {
						// 帮助
						learnGuideLayout.setVisibility(View.VISIBLE);
					}
				}));
		popupMenu.show(v);
	}

	/**
	 * 获取所有面板按钮和标签
	 */
	private void collectButtons() {
		buttons.clear();
		// Only two levels are scanned: RelativeLayout children of the content layout and their
		// direct ImageButton or TextView children; anything else is ignored.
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
		Logger.logInfo("风扇", "操作按钮数量=" + buttons.size() + "/TextViews="
				+ labels.size());
	}

	/**
	 * 绑定操作事件
	 */
	private void bindTouchListeners() {
		// A touch listener is used instead of a click listener so the button can be tinted while
		// it is held down.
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
					// Semi-transparent tint (alpha 0x99 in the ARGB value) marks the pressed
					// button.
					btn.setColorFilter(0x99100000);
				}
				break;
			case MotionEvent.ACTION_UP:
				Logger.logInfo("touch=", "up/tag=" + v.getTag().toString());
				if (v.getTag() != null) {
					// The tag must be a decimal integer, which becomes the button index handed to
					// the command builder.
					int btnIndex = Integer.parseInt(v.getTag().toString());
					Logger.logInfo("操作风扇==", "index=" + btnIndex);
					sendCommand(btnIndex);
				}
			// The up case has no break, so a released button also falls through here and has its
			// tint cleared; a cancelled touch only clears the tint.
			case MotionEvent.ACTION_CANCEL:
				if (v instanceof ImageView) {
					ImageView btn = (ImageView) v;
					btn.setColorFilter(null);
				}
				break;

			}
			// Returning true consumes every event, so the view keeps receiving the stream through
			// ACTION_UP and the command is sent from here.
			return true;
		}

	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int btnIndex = Integer.parseInt(v.getTag().toString());
			Logger.logInfo("操作风扇==", "index=" + btnIndex);
			sendCommand(btnIndex);
		}
	};

	/**
	 * 请求学习数据
	 * @param eid
	 */
	private void requestLearnedButtons(int eid) {
		// what 204 routes the reply to the learned-buttons branch of responseHandler.
		Message msg = responseHandler.obtainMessage();
		msg.what = REQUEST_LEARNED_BUTTONS;
		sendCommandMessage("getLearnedBtn?eid=" + eid + "&devId=" + devId, msg);
	}

	
	/**
	 * 请求控制数据
	 * @param index
	 */
	private void sendCommand(int index) {
		Message msg = responseHandler.obtainMessage();
		msg.what = REQUEST_REMOTE_CONTROL;
		// The URL comes from the builder for this index; the reply arrives with what 1200.
		sendDatatoServer(commandFactory.getSendCmdUrl(index), msg);
	}

	/**
	 * Both codes share one handler, so they must stay distinct.
	 */
	private final int REQUEST_LEARNED_BUTTONS = 204;
	private final int REQUEST_REMOTE_CONTROL = 1200;

	private Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject json = null;
			// status stays 0 and message stays null when the reply does not parse, so such a reply
			// is handled as a failure.
			int status = 0;
			String message = null;
			try {
				json = new JSONObject(msg.obj.toString());
				status = json.getInt("status");
				message = json.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissed once for every reply before dispatch.
			loadingDialog.dismissDialog();
			switch (msg.what) {
			case REQUEST_LEARNED_BUTTONS: {
				try {
					if (status != 1) {
						ToastUtil.showLong(Fan.this, message);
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
			case REQUEST_REMOTE_CONTROL: {
				Logger.logInfo("遥控控制返回==", msg.obj.toString());
				// Only failures are reported; a successful command changes nothing on screen.
				if (status != 1) {
					ToastUtil.showLong(Fan.this, message);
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
		// Cleared first so indexes from an earlier reply do not stay marked.
		learnedIndexes.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// Entries whose Channel is -1 are skipped. For example
				// [{"Channel":2,"BtnIndex":3},{"Channel":-1,"BtnIndex":1}] leaves learnedIndexes
				// as [3], so only views tagged 3 turn white and use the learned icon.
				if (json.getInt("Channel") != -1) { // 学习按钮
					learnedIndexes.add(json.getInt("BtnIndex"));
				}
			}
			for (int i = 0; i < labels.size(); i++) {
				// Every label needs a numeric tag; the first bad tag throws and stops the rest of
				// the refresh, and the catch below only logs it.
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
		// The power icon is the fallback: it is used for learned index 0 and for any index outside
		// 0 to 5 in either state, so pickIconRes(true, 0) and pickIconRes(false, 9) both return
		// it, while pickIconRes(false, 0) returns the gray power icon.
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

	/**
	 * 创建面板管理实例
	 */
	private void createRemoteManager() {
		// The dialog is kept in controlDialog, which onActivityResult later checks and dismisses.
		controlDialog = LearnOpDialog.create(this);
		remoteManager = new IrRemoteButtonPanel(this, new int[] { R.id.layout },
				electricType, nodeId, electricId, devId, zWavePort,
				controlType, controlDialog);
	}

	/**
	 * 重写父类重新加载数据的方法
	 */
	@Override
	public void onDataRefresh() {
		// Reloading here means building a new panel manager with a new operation dialog.
		createRemoteManager();
	}

	/**
	 * 返回后刷新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from FanLearnActivity, so newly learned
		// buttons show at once.
		requestLearnedButtons(electricId);
	}

	/**
	 * Activity返回数据的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode：" + requestCode);
		System.out.println("resultCode：" + resultCode);
		// Only request code 2 closes any open operation dialog and rebuilds the panel manager;
		// other codes are only printed.
		if (requestCode == 2) {
			if (controlDialog.isShowing()) {// 操作对话框正在显示
				controlDialog.dismiss();
			}
			onDataRefresh();
		}
	}
}
