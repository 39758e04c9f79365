/*
 * Lets the user pick mode, wind, timer and temperature for an air conditioner remote and asks the
 * server to learn the matching button code. Selection sheets report choices by broadcast to
 * SelectionReceiver, which updates the index fields. The learn button turns those indexes and the
 * shown temperature into a code through computeBtnIndex and mapIndexToCode, then sends it with
 * sendLearnCommand. Replies arrive on responseHandler. A successful learn reply opens a guide
 * dialog and a 30-second countdown. The learned code is then kept by confirming, which sends
 * exitLearn, or deleted by the timeout or by the dialog's delete icon.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemoteGenAircondLearnActivity extends BaseActivity {
	private TextView tempReduce, tempText, tempPlus;
	private TextView modeText, windText, timeText;
	private Button mainLearnButton, dialogLearnButton;
	private TextView countdownText;
	/**
	 * Option labels, addressed by modeIndex, windIndex, timeIndex and tempIndex; initLists fills
	 * them once, before initViews sets any label text from them.
	 */
	private ArrayList<String> modeList = new ArrayList<String>();
	private ArrayList<String> windList = new ArrayList<String>();
	private ArrayList<String> tempList = new ArrayList<String>();
	private ArrayList<String> timeList = new ArrayList<String>();
	
	private ImageView deleteImage;
	/**
	 * Registered in initViews and unregistered in onDestroy.
	 */
	private SelectionReceiver receiver;

	/**
	 * A new timer is made for each successful learn reply; either guide dialog button cancels it,
	 * otherwise its finish deletes the learned code.
	 */
	private LearnCountDown countdownTimer;

	private String devId;

	private int eleId;

	/**
	 * Taken from the launching intent, -1 when absent; only 1, 2 and 3 let sendLearnCommand send a
	 * request.
	 */
	private int controlType;

	/**
	 * Selected positions in the lists above; windIndex starts at 1, so the second wind option is
	 * preselected. SelectionReceiver changes these, and the learn code reads temperature from
	 * tempText rather than tempIndex.
	 */
	private int modeIndex = 0;
	private int windIndex = 1;
	private int tempIndex = 0;
	private int timeIndex = 0;
	
	private AlertDialog learnDialog;

	/**
	 * Set by the guide dialog's confirm button and cleared on a successful exitLearn reply.
	 */
	private boolean learnConfirmed;

	/**
	 * Code most recently sent for learning; sendDeleteLearn deletes exactly this one.
	 */
	private int learnedBtnIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.layout_genaircond_learn);
		// Missing extras give eid 0 and controlType -1.
		eleId = getIntent().getIntExtra("eid", 0);
		devId = getIntent().getStringExtra("devId");
		controlType = getIntent().getIntExtra("controlType", -1);
		showLearnTip();
		initViews();
	}

	public void showLearnTip() {
		ActionBar bar=new ActionBar(this);
		bar.setTitle(getResources().getString(R.string.remoter_study_model));
		bar.setCancelText(getString(R.string.back));
		bar.setSaveButton("", null);
	}

	private void initLists() {
		Resources r=getResources();
		//模式
		modeList.add(r.getString(R.string.air_model_cold));
		modeList.add(r.getString(R.string.air_model_hot));

		//风速
		windList.add(r.getString(R.string.air_wind_on1));
		windList.add(r.getString(R.string.air_wind_off1));

		//定时
		timeList.add(r.getString(R.string.air_time_forever));
		timeList.add(r.getString(R.string.air_time_2_hour));
		timeList.add(r.getString(R.string.air_time_5_hour));

		//温度
		for (int i = 16; i <= 30; i++) {
			tempList.add(String.valueOf(i));
		}
	}

	private void initViews() {
		initLists();
		receiver = new SelectionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dallatro.selectmode");
		filter.addAction("com.dallatro.selectwid");
		filter.addAction("com.dallatro.selecttemperature");
		filter.addAction("com.dallatro.selecttime");
		// The action strings here must match those passed to showSelectDialog character for
		// character, or selections are never applied.
		registerReceiver(receiver, filter);
		//先找到各个控件
		tempReduce = (TextView) findViewById(R.id.tv_temp_reduce);
		tempText = (TextView) findViewById(R.id.tv_temp);
		tempPlus = (TextView) findViewById(R.id.tv_temp_plus);
		mainLearnButton = (Button) findViewById(R.id.tv_aircond_learn);
		modeText =  (TextView) findViewById(R.id.tv_mode_selected);
		windText =  (TextView) findViewById(R.id.tv_wind_selected);
		timeText = (TextView) findViewById(R.id.tv_time_selected);
		//三个矩形的布局
		RelativeLayout modeLayout = (RelativeLayout) findViewById(R.id.rl_selectmode);
		RelativeLayout windLayout = (RelativeLayout) findViewById(R.id.rl_selectwind);
		RelativeLayout timeLayout = (RelativeLayout) findViewById(R.id.rl_selecttime);
		//初始化各个控件状态
		modeText.setText(modeList.get(modeIndex));
		windText.setText(windList.get(windIndex));
		tempText.setText(tempList.get(tempIndex));
		timeText.setText(timeList.get(timeIndex));
		//设置监听事件
		tempReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown text is the only store of the chosen temperature, so it must always
				// hold an integer; the guard keeps it at 16 or above.
				int currendTemp = Integer.parseInt(tempText.getText().toString());
				if(currendTemp > 16) {
					tempText.setText((currendTemp - 1) + "");
				}
			}
		});
		tempPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentTemp = Integer.parseInt(tempText.getText().toString());
				// The upper bound 30 is the last temperature mapIndexToCode gives a code for.
				if(currentTemp < 30) {
					tempText.setText((currentTemp + 1) + "");
				}
			}
		});
		mainLearnButton.setOnClickListener(learnClickListener);
		
		modeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog(modeList , "com.dallatro.selectmode");
			}
		});
		windLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog(windList , "com.dallatro.selectwid");
			}
		});
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog(timeList , "com.dallatro.selecttime");
			}
		});
		findViewById(R.id.btn_off_learning).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Off, on and aeration send the fixed indexes 1, 0 and 3, which sendLearnCommand
				// stores in learnedBtnIndex.
				sendLearnCommand(controlType , 1);
			}
		});
		findViewById(R.id.btn_on_learning).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendLearnCommand(controlType , 0);
			}
		});
		findViewById(R.id.btn_aeration_learning).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendLearnCommand(controlType , 3);
			}
		});
	}
	
	private View.OnClickListener learnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Temperature comes from the displayed text set by plus and minus; mode, timer and
			// wind come from the indexes set by SelectionReceiver.
			String tempValue = tempText.getText().toString();
			int currentTemp = Integer.parseInt(tempValue);
			int btnIndex = computeBtnIndex(currentTemp , modeIndex , timeIndex , windIndex);
			learnedBtnIndex = btnIndex;
			Log.i("获取当前学习", "btnIndex=" + btnIndex);
			sendLearnCommand(controlType, btnIndex);
		}
	};

	/**
	 * Picks one of twelve groups from mode, wind and timer, then lets mapIndexToCode place the
	 * temperature in it. Cooling uses groups 0 to 5 and heating 6 to 11; wind index 0 takes the
	 * upper three of each half, any other wind index the lower three, and timer 0, 1 or 2 picks
	 * the first, second or third of those. Example: cooling, wind 0, timer 1 gives group 4, and at
	 * 20 degrees that is 4*20+14 = 94. A timer index outside 0 to 2 leaves the result 0.
	 */
	private int computeBtnIndex(int currentTemp, int modeIndex,
			int timeIndex, int windIndex) {
		int btnIndex = 0;
		if (modeIndex == 0) {// 制冷
			if (windIndex == 0) {
				if (timeIndex == 0) { //定时一直
					btnIndex = mapIndexToCode(currentTemp , 3);
				} else if (timeIndex == 1) { //定时2h
					btnIndex = mapIndexToCode(currentTemp , 4);
				} else if (timeIndex == 2) { //定时5h
					btnIndex = mapIndexToCode(currentTemp , 5);
				}
			} else {
				if (timeIndex == 0) { //定时一直
					btnIndex = mapIndexToCode(currentTemp , 0);
				} else if (timeIndex == 1) { //定时2h
					btnIndex = mapIndexToCode(currentTemp , 1);
				} else if (timeIndex == 2) { //定时5h
					btnIndex = mapIndexToCode(currentTemp , 2);
				}
			}
		} else {// 制热
			if (windIndex == 0) {
				if (timeIndex == 0) { //定时一直
					btnIndex = mapIndexToCode(currentTemp , 9);
				} else if (timeIndex == 1) { //定时2h
					btnIndex = mapIndexToCode(currentTemp , 10);
				} else if (timeIndex == 2) { //定时5h
					btnIndex = mapIndexToCode(currentTemp , 11);
				}
			} else {
				if (timeIndex == 0) { //定时一直
					btnIndex = mapIndexToCode(currentTemp , 6);
				} else if (timeIndex == 1) { //定时2h
					btnIndex = mapIndexToCode(currentTemp , 7);
				} else if (timeIndex == 2) { //定时5h
					btnIndex = mapIndexToCode(currentTemp , 8);
				}
			}
		}
		return btnIndex;
	}

	/**
	 * Returns eleIndex*20 plus the temperature minus 6, so each group spans 20 code slots, 15 of
	 * them used. Example: 25 degrees in group 2 gives 2*20+19 = 59; group 11 at 30 degrees gives
	 * the highest code, 244. A temperature outside 16 to 30 returns 0.
	 */
	public int mapIndexToCode(int currentTemp, int eleIndex) {
		int btnIndex = 0;
		switch (currentTemp) {
		case 16:
			btnIndex = eleIndex * 20 + 10;
			break;
		case 17:
			btnIndex = eleIndex * 20 + 11;
			break;
		case 18:
			btnIndex = eleIndex * 20 + 12;
			break;
		case 19:
			btnIndex = eleIndex * 20 + 13;
			break;
		case 20:
			btnIndex = eleIndex * 20 + 14;
			break;
		case 21:
			btnIndex = eleIndex * 20 + 15;
			break;
		case 22:
			btnIndex = eleIndex * 20 + 16;
			break;
		case 23:
			btnIndex = eleIndex * 20 + 17;
			break;
		case 24:
			btnIndex = eleIndex * 20 + 18;
			break;
		case 25:
			btnIndex = eleIndex * 20 + 19;
			break;
		case 26:
			btnIndex = eleIndex * 20 + 20;
			break;
		case 27:
			btnIndex = eleIndex * 20 + 21;
			break;
		case 28:
			btnIndex = eleIndex * 20 + 22;
			break;
		case 29:
			btnIndex = eleIndex * 20 + 23;
			break;
		case 30:
			btnIndex = eleIndex * 20 + 24;
			break;
		}
		return btnIndex;
	}

	/**
	 * Types 1 and 2 use learnCmd and type 3 uses learnIR2, both with eid, code and devId; the
	 * reply reaches responseHandler as what 1024. Any other type only shows a toast and returns
	 * before learnedBtnIndex changes or anything is sent.
	 */
	private void sendLearnCommand(int controlType, int btnIndex) {
		Message msg = responseHandler.obtainMessage();
		msg.what = 1024;
		String url;
		switch (controlType) {
		case 1:
		case 2:
			url = String.format("learnCmd?eid=%d&btnIndex=%d&devId=%s", eleId, btnIndex , devId);
			break;
		case 3:
			url = String.format("learnIR2?eid=%d&btnIndex=%d&devId=%s", eleId, btnIndex , devId);
			break;
		default:
			ToastUtil.showLong(this, getString(R.string.ele_btn_learn_no_support_controller));
			return;
		}
		// Storing it here lets the fixed on, off and aeration codes be deleted later, as well as
		// computed ones.
		learnedBtnIndex = btnIndex;
		sendDatatoServer(url, msg );
	}

	/**
	 * Deletes the code in learnedBtnIndex; its reply, what 1204, falls to the default case of
	 * responseHandler and is ignored.
	 */
	private void sendDeleteLearn() {
		Message msg = responseHandler.obtainMessage();
		msg.what = 1204;
		String url = String.format("delIR2btnLearn?eid=%d&btnIndex=%d&devId=%s", eleId, learnedBtnIndex, devId);
		sendDatatoServer(url, msg);
	}
	
	/**
	 * Its reply is handled as what 1025.
	 */
	private void sendExitLearn(int eleId) {
		Message msg = responseHandler.obtainMessage();
		msg.what = 1025;
		String url = String.format("exitLearn?eid=%d&devId=%s", eleId , devId);
		sendDatatoServer(url, msg);
	}

	/**
	 * Back presses are swallowed and outside touches are off, so the dialog closes only through
	 * its delete icon, its confirm button or the countdown finishing.
	 */
	private void showGuideDialog() {
		learnDialog = new AlertDialog.Builder(this,
				R.style.myNewsDialogStyle).create();
		learnDialog.setCanceledOnTouchOutside(false);
		learnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		learnDialog.show();
		// The three lookups below search this layout, so it must be set before them.
		learnDialog.setContentView(R.layout.layout_guid_aircond_learn);
		deleteImage = (ImageView) learnDialog.findViewById(R.id.imv_delete);
		dialogLearnButton = (Button) learnDialog.findViewById(R.id.btn_aircond_learn);
		countdownText = (TextView) learnDialog.findViewById(R.id.tv_time_countdown);
		
		// Cancelling the timer here stops onFinish from sending a second delete for the same code.
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (learnDialog != null) {
					learnDialog.dismiss();
				}
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				mainLearnButton.setText(getString(R.string.ele_op_learn));
				mainLearnButton.setTextSize(14);
				// Deletes learnedBtnIndex, the code last sent for learning.
				sendDeleteLearn();
			}
		});
		// Confirming keeps the learned code: the timer is cancelled so onFinish cannot delete it,
		// then exitLearn is sent.
		dialogLearnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				learnDialog.dismiss();
				learnConfirmed = true;
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				sendExitLearn(eleId);
			}
		});
		
	}

	/**
	 * Passes the broadcast action SelectionReceiver listens for; the sheet cannot be cancelled or
	 * closed by an outside touch.
	 */
	private void showSelectDialog(ArrayList<String> selectList, String action) {
		ActionSheet dialog = new ActionSheet(this , action).create();
		dialog.setTitle(getString(R.string.select_operation))
				.setCancelable(false).setCanceledOnTouchOutside(false).addItems(selectList)
				.show();
	}

	/**
	 * Applies a choice from a selection sheet: the int extra "index" (0 when absent) becomes the
	 * matching index field and, for mode, wind and timer, the shown label. The temperature action
	 * only stores tempIndex.
	 */
	class SelectionReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int selectIndex = intent.getIntExtra("index", 0);
			if (action.equals("com.dallatro.selectmode")) {
				Log.i("onRece:", "modeIndex=" + selectIndex);
				modeIndex = selectIndex;
				modeText.setText(modeList.get(selectIndex));
				onModeChanged(selectIndex);
			} else if (action.equals("com.dallatro.selectwid")) {
				Log.i("onRece:", "windIndex=" + selectIndex);
				windIndex = selectIndex;
				windText.setText(windList.get(selectIndex));
			} else if (action.equals("com.dallatro.selecttemperature")) {
				Log.i("onRece:", "tempIndex=" + selectIndex);
				tempIndex = selectIndex;
			} else if (action.equals("com.dallatro.selecttime")) {
				Log.i("onRece:", "timeIndex=" + selectIndex);
				timeIndex = selectIndex;
				timeText.setText(timeList.get(selectIndex));
			}
		}
	}
	
	private void onModeChanged(int selectIndex) {
	}
	
	/**
	 * Ticks every 1000 ms; the only caller passes 30000 for a 30-second learning window.
	 */
	private void startCountDown(int milliseconds) {
		countdownTimer = new LearnCountDown(milliseconds, 1000);
		countdownTimer.start();
	}
	
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If the reply is not JSON with status and msg, status stays 0 and info null, and each
			// case below treats that as failure.
			int status = 0;
			String info = null;
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				status = jsonObject.getInt("status");
				info = jsonObject.getString("msg");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			switch (msg.what) {
			case 1024:
				loadingDialog.dismissDialog();
				// Only status 1 opens the guide dialog and starts the window; the server message
				// is toasted either way.
				if (status == 1) {
					showGuideDialog();
					startCountDown(30000);
				}
				ToastUtil.showLong(RemoteGenAircondLearnActivity.this, info);
				break;
			case 1025:
				loadingDialog.dismissDialog();
				if(status != 1) {
					ToastUtil.showLong(RemoteGenAircondLearnActivity.this, info);
				} else {
					if (learnConfirmed) {
						learnConfirmed = false;
					}
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Counts down the learning window in the guide dialog; when it runs out the dialog closes and
	 * the unconfirmed code is deleted.
	 */
	class LearnCountDown extends CountDownTimer {

		public LearnCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (learnDialog != null) {
				learnDialog.dismiss();
			}
			sendDeleteLearn();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down by integer division: 29400 ms shows 29.
			countdownText.setText(millisUntilFinished / 1000 + "");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
