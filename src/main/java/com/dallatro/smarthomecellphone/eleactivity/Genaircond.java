/*
 * Infrared remote screen for an air conditioner. Temperature (kept only as the text of
 * temperatureText, 16 to 30, starting at 26), mode, wind and timer indices form the screen state,
 * and each of their controls calls sendCommand(-1). sendCommand turns that state into a code index
 * through computeBtnIndex and mapKeyToIndex and posts it, choosing the request by controlType;
 * open, close and breeze send fixed indices instead. responseHandler handles the reply tagged
 * 1200, closing the loading dialog and showing the server message when status is not 1. The
 * function menu opens a learning screen or the help overlay.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.LearnOpDialog;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class Genaircond extends BaseEleActivity {
	private ImageButton closeButton, openButton;

	private TextView temperatureText, modeText, timeStatusText, windText, tempPlusText, tempReduceText,
			modeSelectedText;
	private ImageView modeImage, windImage;
	/* 风，模式，通风，时间 */
	private LinearLayout windLayout, modeLayout, breezeLayout, timeLayout;
	/** 弹出菜单 */
	private TitlePopupWindow popupMenu;

	private RelativeLayout learnGuideLayout;
	/** 时间数组 */
	private ArrayList<String> timeOptions = new ArrayList<>();
	private int i = 0;
	/** 风 */
	private String[] windOptionLabels = new String[2];
	/** 制冷，制热 */
	private String[] modeLabels = new String[2];
	/** 模式图标 */
	private int[] modeIcons = { R.drawable.aircond_mcold, R.drawable.aircond_mhot };

	/** 当前模式下标 */
	private int modeIndex = 0;
	/** 当前的风  */
	private int windIndex = 1;
	/** 当前的时间 */
	private int timeIndex = 0;

	/**
	 * Used by the open and close buttons: the view's tag is sent unchanged as the code index, so
	 * it must parse as an integer or parseInt throws.
	 */
	private OnClickListener btnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int btnCode = Integer.parseInt(v.getTag().toString());
			sendCommand(btnCode);
		}
	};

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity. Every request from sendCommand is tagged 1200, the only case handled.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// If parsing fails, status stays 0 and the reply is treated as failed.
			String faild = null;
			int status = 0;
			JSONObject obj = null;
			try {
				obj = new JSONObject(msg.obj.toString());
				status = obj.getInt("status");
				faild = obj.getString("msg");

			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case 1200:
				loadingDialog.dismissDialog();
				if (status != 1) {
					ToastUtil.showLong(Genaircond.this, faild);
				}
				break;
			}
		}
	};

	@Override
	public void initValue() {

	}

	@Override
	public void findView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels must be loaded before bindViews, because refreshDisplay indexes these arrays and
		// the timeOptions list.
		loadLabels();
		StatusBarUtil.inflateWithStatusBar(this, R.layout.layout_remotecontrol_genaircond);
		setupGuideAndMenu();
		bindViews();
	}

	/**
	 * Insertion order defines the indices: windIndex 0/1 picks from windOptionLabels, modeIndex
	 * 0/1 from modeLabels (same order as modeIcons), timeIndex 0 to 2 from timeOptions.
	 */
	private void loadLabels() {
		Resources resources = getResources();
		windOptionLabels[0] = resources.getString(R.string.air_wind_on1);
		windOptionLabels[1] = resources.getString(R.string.air_wind_off1);
		modeLabels[0] = resources.getString(R.string.air_model_cold);
		modeLabels[1] = resources.getString(R.string.air_model_hot);

		timeOptions.add(resources.getString(R.string.air_time_forever));
		timeOptions.add(resources.getString(R.string.air_time_2_hour));
		timeOptions.add(resources.getString(R.string.air_time_5_hour));
	}

	/**
	 * 添加头部和引导页
	 */
	public void setupGuideAndMenu() {
		// The guide overlay is hidden by its confirm button and shown again from the help menu
		// item.
		learnGuideLayout = (RelativeLayout) findViewById(R.id.rl_learnguid);
		findViewById(R.id.imbtn_readok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				learnGuideLayout.setVisibility(View.GONE);
			}
		});
		// 添加标头
		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(electricName);
		actionBar.setCancelText(backLabel);
		actionBar.setSaveButton(getString(R.string.function), new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
		popupMenu = new TitlePopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getWindow());
	}

	/**
	 * 显示菜单
	 */
	private void showMenu(View parent) {
		// Items are cleared first so that each opening of the menu does not stack duplicate
		// entries.
		popupMenu.clearItems();
		popupMenu.addItem(new DialogItem(this, getString(R.string.remoter_study_model),
				new TitlePopupWindow.TitleItemClickListener() {
					@Override
					public void onItemClick(DialogItem item, int position) {
						// Passes the device identifiers and controlType on to the learning screen.
						Intent it = new Intent(Genaircond.this, RemoteGenAircondLearnActivity.class);
						it.putExtra("eid", electricId);
						it.putExtra("devId", devId);
						it.putExtra("controlType",controlType);
						startActivity(it);
					}
				}));
		popupMenu.addItem(new DialogItem(this, getString(R.string.help), new TitlePopupWindow.TitleItemClickListener() {
			@Override
			public void onItemClick(DialogItem item, int position) {
				learnGuideLayout.setVisibility(View.VISIBLE);
			}
		}));
		popupMenu.show(parent);
	}

	/** 绑定控件事件 */
	private void bindViews() {
		closeButton = (ImageButton) findViewById(R.id.aircond_close);
		openButton = (ImageButton) findViewById(R.id.aircond_open);
		temperatureText = (TextView) findViewById(R.id.tv_temperature);
		modeImage = (ImageView) findViewById(R.id.imv_mode);
		windImage = (ImageView) findViewById(R.id.imv_wind);

		modeText = (TextView) findViewById(R.id.tv_mode);
		timeStatusText = (TextView) findViewById(R.id.tv_time_statu);
		windText = (TextView) findViewById(R.id.tv_wind);
		windLayout = (LinearLayout) findViewById(R.id.ll_wind);
		timeLayout = (LinearLayout) findViewById(R.id.ll_time);
		tempPlusText = (TextView) findViewById(R.id.tv_temp_plus);
		tempReduceText = (TextView) findViewById(R.id.tv_temp_reduce);
		modeLayout = (LinearLayout) findViewById(R.id.ll_mode);
		breezeLayout = (LinearLayout) findViewById(R.id.ll_tongfeng);

		modeSelectedText = (TextView) findViewById(R.id.tv_modeselected);

		openButton.setOnClickListener(btnClickListener);

		closeButton.setOnClickListener(btnClickListener);

		// Toggles between the two wind entries; refreshWind then sends the whole state.
		windLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (windIndex == 0) {
					windIndex = 1;
				} else {
					windIndex = 0;
				}
				refreshWind();
			}
		});

		timeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles 0 → 1 → 2 → 0 through the three timer options, then sends the resulting
				// state code.
				if (timeIndex == 0) {
					timeIndex = 1;
				} else if (timeIndex == 1) {
					timeIndex = 2;
				} else if (timeIndex == 2) {
					timeIndex = 0;
				}
				timeStatusText.setText(timeOptions.get(timeIndex));
				sendCommand(-1);
			}
		});
		// 降温
		tempReduceText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The displayed text is the only stored temperature; this bound keeps it at 16 or
				// more, the lowest case mapKeyToIndex handles.
				int temperature = Integer.parseInt(temperatureText.getText().toString());
				if (temperature > 16) {
					temperatureText.setText(--temperature + "");
					sendCurrentState();
				}
			}
		});
		// 升温
		tempPlusText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int temperature = Integer.parseInt(temperatureText.getText().toString());
				// The upper bound 30 matches the last case in mapKeyToIndex, so every reachable
				// temperature yields a nonzero index.
				if (temperature < 30) {
					temperatureText.setText(++temperature + "");
					sendCurrentState();
				}
			}
		});
		modeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (modeIndex == 0) {
					modeIndex = 1;
				} else {
					modeIndex = 0;
				}
				applyMode();
			}

		});
		breezeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Breeze sends the fixed code index 3 rather than one derived from the state.
				sendCommand(3);
			}
		});
		// Fills the controls from the starting state: 26 degrees, mode 0, wind 1, time 0.
		refreshDisplay();
	}

	private void refreshDisplay() {
		temperatureText.setText("26");
		showModeIcon(modeIndex);
		modeText.setText(modeLabels[modeIndex]);
		windText.setText(windOptionLabels[windIndex]);
		timeStatusText.setText(timeOptions.get(timeIndex));
	}

	private void showModeIcon(int modeIndex) {
		switch (modeIndex) {
		case 0:
			modeImage.setImageResource(R.drawable.aircond_mcold);
			break;
		case 1:
			modeImage.setImageResource(R.drawable.aircond_mhot);
			break;
		}
	}

	/** 风 数量为2 */
	private void refreshWind() {
		// No wind-only code exists here; the new wind takes effect through the combined index from
		// computeBtnIndex.
		windText.setText(windOptionLabels[windIndex]);
		sendCommand(-1);
	}

	/** 发送当前状态 */
	private void sendCurrentState() {
		sendCommand(-1);
	}

	/** 选择模式 */
	private void applyMode() {
		// modeIcons and modeLabels are indexed by the same modeIndex, so both must keep the order
		// of showModeIcon's cases.
		Logger.logInfo("AircondModeIdx=", "" + modeIndex);
		modeImage.setImageResource(modeIcons[modeIndex]);
		modeText.setText(modeLabels[modeIndex]);
		sendCommand(-1);
	}

	private void sendCommand(int btnIndex) {
		Message msg = responseHandler.obtainMessage();
		msg.what = 1200;
		// -1 means derive the index from the current state; any other value is sent unchanged.
		// With the start state (26, mode 0, wind 1, time 0) the derived index is 20.
		if (btnIndex == -1) {
			btnIndex = computeBtnIndex(Integer.parseInt(temperatureText.getText().toString()), modeIndex, timeIndex,
					windIndex);
		}
		Logger.logInfo("控制按钮索引=", "btnIndex=" + btnIndex);
		// controlType 3 selects the sendIR2cmd request; every other type uses sendLearnedCmd with
		// the same parameters.
		if (controlType == 3){
			sendDatatoServer("sendIR2cmd?eid=" + electricId + "&channel=" + zWavePort + "&btnIndex=" + btnIndex + "&devId=" + devId, msg);
		}else{
			sendDatatoServer("sendLearnedCmd?eid=" + electricId + "&channel=" + zWavePort + "&btnIndex=" + btnIndex + "&devId=" + devId, msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDataRefresh() {
		showLoading();
	}

	private void showLoading() {
		controlDialog = LearnOpDialog.create(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 2, any showing control dialog is dismissed and onDataRefresh assigns a
		// new one.
		if (requestCode == 2) {
			if (controlDialog.isShowing())
				controlDialog.dismiss();
			onDataRefresh();
		}
	}

	/**
	 * 计算空调控制按钮索引
	 * 
	 * @param temperature
	 *            温度
	 * @param modeIdx
	 *            模式索引
	 * @param timeIdx
	 *            时间索引
	 * @param windIdx
	 *            风索引
	 * @return int 控制按钮索引
	 */
	private int computeBtnIndex(int temperature, int modeIdx, int timeIdx, int windIdx) {
		// Picks a code group of 20 indices: mode 0 uses groups 0 to 5 and mode 1 groups 6 to 11;
		// within a mode, wind 1 takes the first three and wind 0 the next three, ordered by timer
		// index. Thus group = mode*6 + (wind 0 ? 3 : 0) + time, e.g. mode 1, wind 0, time 2 gives
		// group 11. A timeIdx outside 0 to 2 leaves the result 0.
		int btnIndex = 0;
		/** 模 */
		if (modeIdx == 0) {
			if (windIdx == 0) {
				if (timeIdx == 0) {
					btnIndex = mapKeyToIndex(temperature, 3);
				} else if (timeIdx == 1) {
					btnIndex = mapKeyToIndex(temperature, 4);
				} else if (timeIdx == 2) {
					btnIndex = mapKeyToIndex(temperature, 5);
				}
			} else {
				if (timeIdx == 0) {
					btnIndex = mapKeyToIndex(temperature, 0);
				} else if (timeIdx == 1) {
					btnIndex = mapKeyToIndex(temperature, 1);
				} else if (timeIdx == 2) {
					btnIndex = mapKeyToIndex(temperature, 2);
				}
			}
		} else {
			if (windIdx == 0) {
				if (timeIdx == 0) {
					btnIndex = mapKeyToIndex(temperature, 9);
				} else if (timeIdx == 1) {
					btnIndex = mapKeyToIndex(temperature, 10);
				} else if (timeIdx == 2) {
					btnIndex = mapKeyToIndex(temperature, 11);
				}
			} else {
				if (timeIdx == 0) {
					btnIndex = mapKeyToIndex(temperature, 6);
				} else if (timeIdx == 1) {
					btnIndex = mapKeyToIndex(temperature, 7);
				} else if (timeIdx == 2) {
					btnIndex = mapKeyToIndex(temperature, 8);
				}
			}
		}
		return btnIndex;
	}

	/**
	 * 温度按键值对应红外码索引：码组序号 * 20 + 按键值 - 6<br>
	 * 按键值不在 16 至 30 之间时返回 0
	 * 
	 * @param keyValue
	 *            按键值（温度）
	 * @param timeIdx
	 *            码组序号
	 * @return 红外发码索引
	 */
	public int mapKeyToIndex(int keyValue, int timeIdx) {
		// Temperatures 16 to 30 land on offsets 10 to 24 inside the group, so offsets 0 to 9 are
		// never produced here; e.g. 16 in group 11 gives 230, 26 in group 0 gives 20.
		int index = 0;
		switch (keyValue) {
		case 16:
			index = timeIdx * 20 + 10;
			break;
		case 17:
			index = timeIdx * 20 + 11;
			break;
		case 18:
			index = timeIdx * 20 + 12;
			break;
		case 19:
			index = timeIdx * 20 + 13;
			break;
		case 20:
			index = timeIdx * 20 + 14;
			break;
		case 21:
			index = timeIdx * 20 + 15;
			break;
		case 22:
			index = timeIdx * 20 + 16;
			break;
		case 23:
			index = timeIdx * 20 + 17;
			break;
		case 24:
			index = timeIdx * 20 + 18;
			break;
		case 25:
			index = timeIdx * 20 + 19;
			break;
		case 26:
			index = timeIdx * 20 + 20;
			break;
		case 27:
			index = timeIdx * 20 + 21;
			break;
		case 28:
			index = timeIdx * 20 + 22;
			break;
		case 29:
			index = timeIdx * 20 + 23;
			break;
		case 30:
			index = timeIdx * 20 + 24;
			break;
		}
		return index;
	}

}
