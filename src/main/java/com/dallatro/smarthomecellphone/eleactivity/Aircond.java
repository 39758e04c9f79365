/*
 * Runs an air-conditioner remote screen that holds the current mode, fan state and temperature
 * index, shows them, and sends a button index to the server whenever one of them changes. Each
 * change goes through getCurrentCommadType and then getControlIndex to turn the state into a
 * number, and sendCommand puts that number into a sendIR2cmd or sendLearnedCmd request. The
 * handler reads the JSON reply. Separately, the cool, heat and blast buttons and the wind on and
 * off buttons in findView pick which of six layouts is visible. The open and close labels send
 * fixed indexes taken from their view tags, and a title menu opens the learning activity or a help
 * overlay.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dallatro.smarthomecellphone.util.IrRemoteButtonPanel;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class Aircond extends BaseEleActivity {

	private TextView aircondCloseText, aircondOpenText;

	private ImageView modeImage, windImage;
	private TextView modeText, windText;
	private TextView rateOpenText, rateCloseText;
	private RelativeLayout tempAddLayout, tempMinusLayout;
	private TextView temperatureText;
	private TextView tempValueText;
	private RelativeLayout modeAddLayout, modeMinusLayout;
	private TextView modeSelectedText;

	private ImageButton powerButton;

	// Filled in bindViews with eight labels, "16" to "30" in steps of two, so temperature must
	// stay within 0..7 to index it.
	private ArrayList<String> temperatureRangeList = new ArrayList<String>();

	// Sized to match modelNumber 0..2 and windSpeed 0..1, and filled by loadStrings before any
	// view reads them.
	private String[] modeStrArray = new String[3];
	private String[] windStrArray = new String[2];
	// One image per modelNumber, in the same order as modeStrArray.
	private int[] modeImageArray = {R.drawable.aircond_mcold,
			R.drawable.aircond_mhot, R.drawable.aircond_song};

	@Override
	public void findView() {
		final Button coolButton = (Button) findViewById(R.id.AC130330_but1);
		final Button heatButton = (Button) findViewById(R.id.AC130330_but2);
		final Button blastButton = (Button) findViewById(R.id.AC130330_but3);
		final Button windOnButton = (Button) findViewById(R.id.AC130330_sf1);
		final Button windOffButton = (Button) findViewById(R.id.AC130330_sf2);
		// Order matters: the index is 2*(group-1) plus 0 when wind is on or 1 when it is off. For
		// example, heat with wind off gives 2*1+1 = 3, heatingOffLayout. The list must exist
		// before any showModeLayout call.
		LayoutList = new ArrayList<LinearLayout>();
		LinearLayout cryogenOnLayout = (LinearLayout) findViewById(R.id.AC130330_cryogen1);
		LinearLayout cryogenOffLayout = (LinearLayout) findViewById(R.id.AC130330_cryogen0);
		LinearLayout heatingOnLayout = (LinearLayout) findViewById(R.id.AC130330_heating1);
		LinearLayout heatingOffLayout = (LinearLayout) findViewById(R.id.AC130330_heating0);
		LinearLayout blastOnLayout = (LinearLayout) findViewById(R.id.AC130330_blast1);
		LinearLayout blastOffLayout = (LinearLayout) findViewById(R.id.AC130330_blast0);
		LayoutList.add(cryogenOnLayout);
		LayoutList.add(cryogenOffLayout);
		LayoutList.add(heatingOnLayout);
		LayoutList.add(heatingOffLayout);
		LayoutList.add(blastOnLayout);
		LayoutList.add(blastOffLayout);

		coolButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				coolButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_focus_bg));
				heatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stylesquare));
				blastButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stylesquare));
				// selectedGroup and windSwitch only choose the visible layout; they do not change
				// modelNumber or windSpeed, so they have no effect on the command indexes sent.
				selectedGroup = 1;
				if (windSwitch == 1) {
					layoutIndex = 0;
				} else {
					layoutIndex = 1;
				}
				showModeLayout(layoutIndex);
			}
		});
		heatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				coolButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stylesquare));
				heatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_focus_bg));
				blastButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stylesquare));
				selectedGroup = 2;
				if (windSwitch == 1) {
					layoutIndex = 2;
				} else {
					layoutIndex = 3;
				}
				showModeLayout(layoutIndex);
			}
		});
		blastButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				coolButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stylesquare));
				heatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stylesquare));
				blastButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_focus_bg));
				selectedGroup = 3;
				if (windSwitch == 1) {
					layoutIndex = 4;
				} else {
					layoutIndex = 5;
				}
				showModeLayout(layoutIndex);
			}
		});
		windOnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				windOnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_focus_bg));
				windOffButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stylesquare));
				windSwitch = 1;
				// If selectedGroup is outside 1..3, layoutIndex keeps its previous value.
				if (selectedGroup == 1) {
					layoutIndex = 0;
				} else if (selectedGroup == 2) {
					layoutIndex = 2;
				} else if (selectedGroup == 3) {
					layoutIndex = 4;
				}
				showModeLayout(layoutIndex);
			}
		});
		windOffButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				windOnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stylesquare));
				windOffButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_focus_bg));
				windSwitch = 0;
				if (selectedGroup == 1) {
					layoutIndex = 1;
				} else if (selectedGroup == 2) {
					layoutIndex = 3;
				} else if (selectedGroup == 3) {
					layoutIndex = 5;
				}
				showModeLayout(layoutIndex);
			}
		});
		// The initial highlight matches the defaults selectedGroup 1 and windSwitch 1, so layout 0
		// (cool with wind on) is shown first.
		coolButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_focus_bg));
		windOnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_focus_bg));
		showModeLayout(layoutIndex);
	}

	// Static, so every instance shares it; each run of initControlHelper replaces it.
	public static IrRemoteButtonPanel controlHelper;
 
	private RelativeLayout learnGuideLayout;

	private TitlePopupWindow popupMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadStrings must run before bindViews, because bindViews ends in refreshDisplay, which
		// reads the string arrays. The views used later exist only after the layout is inflated on
		// the next line.
		loadStrings();
		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.layout_remotecontrol_aircond);
		initPopup();
		bindViews();
		findView();
	}

	private void loadStrings() {
		Resources resources = getResources();

		windStrArray[0] = resources.getString(R.string.air_wind_on);
		windStrArray[1] = resources.getString(R.string.air_wind_off);

		modeStrArray[0] = resources.getString(R.string.air_model_cold);
		modeStrArray[1] = resources.getString(R.string.air_model_hot);
		modeStrArray[2] = resources.getString(R.string.air_model_blowing);
	}

	// Wires the help overlay's confirm button to hide it, and sets up the action bar, whose
	// save-position button opens the function menu.
	public void initPopup() {

		
		learnGuideLayout = (RelativeLayout) findViewById(R.id.rl_learnguid);
		View button = findViewById(R.id.imbtn_readok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				learnGuideLayout.setVisibility(View.GONE);
			}
		});

		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(electricName);
		actionBar.setCancelText(backLabel);
		actionBar.setSaveButton(getString(R.string.function), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		// Created once here; its items are rebuilt each time the menu is shown.
		popupMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, getWindow());

	}
	private void showPopupMenu(View view) {
		// Clearing first keeps repeated taps from adding the same two items again.
		popupMenu.clearItems();
		popupMenu.addItem(new DialogItem(this, getString(R.string.remoter_study_model),
				new TitlePopupWindow.TitleItemClickListener() {
			@Override
			public void onItemClick(DialogItem item, int position) {
				// Passes the same eid, devId and controlType that sendCommand uses, so the
				// learning screen works on the same device.
				Intent intent = new Intent(Aircond.this,
						RemoteAircondLearnActivity.class);
				intent.putExtra("eid", electricId);
				intent.putExtra("devId", devId);
				intent.putExtra("controlType", controlType);
				startActivity(intent);

			}
		}));

		popupMenu.addItem(new DialogItem(this, getString(R.string.help),
				new TitlePopupWindow.TitleItemClickListener() {
			@Override
			public void onItemClick(DialogItem item, int position) {
				learnGuideLayout.setVisibility(View.VISIBLE);
			}
		}));
		popupMenu.show(view);
	}

	private void bindViews() {
		// 温度范围16到30度
		for (int i = 16; i <= 30; i += 2) {
			// Yields 16, 18, 20, 22, 24, 26, 28, 30: eight entries, matching the 0..7 clamp in the
			// temperature buttons and the eight cases per command in getControlIndex.
			temperatureRangeList.add(String.valueOf(i));
		}

		aircondCloseText = (TextView) findViewById(R.id.aircond_close);
		aircondOpenText = (TextView) findViewById(R.id.aircond_open);
		temperatureText = (TextView) findViewById(R.id.tv_temperature);

		modeImage = (ImageView) findViewById(R.id.imv_mode);
		windImage = (ImageView) findViewById(R.id.imv_wind);
		modeText = (TextView) findViewById(R.id.tv_mode);
		windText = (TextView) findViewById(R.id.tv_wind);

		rateOpenText = (TextView) findViewById(R.id.tv_sofo_open);
		rateCloseText = (TextView) findViewById(R.id.tv_sofo_close);

		// 升温
		tempAddLayout = (RelativeLayout) findViewById(R.id.rl_aircond_addtemp);
		// 降温
		tempMinusLayout = (RelativeLayout) findViewById(R.id.rl_aircond_minustemp);
		tempValueText = (TextView) findViewById(R.id.tv_temp);

		// 模式切换
		modeAddLayout = (RelativeLayout) findViewById(R.id.rl_aircond_windadd);
		modeMinusLayout = (RelativeLayout) findViewById(R.id.rl_aircond_windminus);
		modeSelectedText = (TextView) findViewById(R.id.tv_modeselected);

		// 电源
		powerButton = (ImageButton) findViewById(R.id.imbtn_aircond_power);

		// 开关
		aircondOpenText.setOnClickListener(tagClickListener);
		aircondCloseText.setOnClickListener(tagClickListener);

		rateCloseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close label selects wind index 1 and the open label index 0. Either one
				// updates the wind text and sends the command for the new state.
				windSpeed = 1;
				refreshWind();
			}

		});
		rateOpenText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				windSpeed = 0;
				refreshWind();
			}
		});

		tempAddLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamps at 7, the last label ("30"). A tap at the limit still sends the same
				// command again.
				if (temperature >= 7) {
					temperature = 7;
				} else {
					temperature++;
				}
				refreshTemp();
			}
		});

		tempMinusLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamps at 0 ("16"). Like the add button, it always sends a command.
				if (temperature <= 0) {
					temperature = 0;
				} else {
					temperature--;
				}
				refreshTemp();
			}
		});

		modeAddLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add layout moves modelNumber down and the minus layout moves it up, both
				// clamped to 0..2. For example, from 1 (heat) the add layout goes to 0 (cold).
				if (modelNumber <= 0) {
					modelNumber = 0;
				} else {
					modelNumber--;
				}
				refreshMode();
			}
		});

		modeMinusLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (modelNumber >= 2) {
					modelNumber = 2;
				} else {
					modelNumber++;
				}
				refreshMode();
			}
		});
		// Shows the initial state without sending any command.
		refreshDisplay();

	}

	private OnClickListener tagClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag must hold an integer string. That value goes straight to btnIndex,
			// with no mode or temperature lookup; a non-numeric tag throws NumberFormatException.
			int tag = Integer.parseInt(v.getTag().toString());
			sendCommand(tag);
		}
	};

	private void refreshDisplay() {
		temperatureText.setText(temperatureRangeList.get(temperature));
		setModeImage(modelNumber);
		modeText.setText(modeStrArray[modelNumber]);
		windText.setText(windStrArray[windSpeed]);

	}

	// Any value outside 0..2 leaves the image unchanged.
	private void setModeImage(int mode) {
		switch (mode) {
		case 0:
			modeImage.setImageResource(R.drawable.aircond_mcold);
			break;
		case 1:
			modeImage.setImageResource(R.drawable.aircond_mhot);
			break;
		case 2:
			modeImage.setImageResource(R.drawable.aircond_song);
			break;
		}
	}

	private void refreshWind() {
		windText.setText(windStrArray[windSpeed]);
		// -1 tells sendCommand to work out the index from the current mode, fan and temperature.
		sendCommand(-1);
	}

	private void refreshTemp() {
		temperatureText.setText(temperatureRangeList.get(temperature));
		sendCommand(-1);
	}

	private void refreshMode() {
		Logger.logInfo("AircondModeIdx=", "" + modelNumber);
		modeImage.setImageResource(modeImageArray[modelNumber]);
		modeText.setText(modeStrArray[modelNumber]);
		sendCommand(-1);
	}

	private int modelNumber = 0; // 当前模式:0制冷， 1制热， 2送风
	private int windSpeed = 0; // 当前风:0开，1关
	private int temperature = 4; // 当前温度下标:4即24度

	// Returns mode*2 + wind for mode 0..2 and wind 0..1. For example, heat (1) with wind off (1)
	// gives 3. Any unknown pair yields 0.
	private int getCurrentCommadType(int modelNO, int windSpeedNO) {
		int currentCommadIndex = 0;
		if (modelNO == 0) { // 制冷
			if (windSpeedNO == 0) {
			} else if (windSpeedNO == 1) {
				currentCommadIndex = 1;
			}
		} else if (modelNO == 1) { // 制热
			if (windSpeedNO == 0) {
				currentCommadIndex = 2;
			} else if (windSpeedNO == 1) {
				currentCommadIndex = 3;
			}
		} else if (modelNO == 2) { // 送风
			if (windSpeedNO == 0) {
				currentCommadIndex = 4;
			} else if (windSpeedNO == 1) {
				currentCommadIndex = 5;
			}
		}

		Logger.logInfo("空调命令类型=", "index=" + currentCommadIndex);
		return currentCommadIndex;
	}

	private void sendCommand(int param) {
		// The message goes to sendDatatoServer, and the reply reaches handler as what 1200.
		final Message response = handler.obtainMessage();
		response.what = 1200;
		// Only -1 triggers the table lookup. For example, mode 0, wind 0 and temperature 4 give
		// command 0 and index 17; any other param is sent unchanged.
		if (param == -1) {
			int commadIndex = getCurrentCommadType(modelNumber, windSpeed);
			param = getControlIndex(commadIndex, temperature);
		}

		// controlType 3 uses the sendIR2cmd endpoint and every other type uses sendLearnedCmd.
		// Both carry the same eid, channel, btnIndex and devId parameters.
		if (controlType == 3) {
			sendDatatoServer("sendIR2cmd?" + "eid=" + electricId + "&channel="
					+ zWavePort + "&btnIndex=" + param + "&devId=" + devId,
					response);
		} else {
			sendDatatoServer("sendLearnedCmd?" + "eid=" + electricId
					+ "&channel=" + zWavePort + "&btnIndex=" + param
					+ "&devId=" + devId, response);

		}

	}

	// Expects msg.obj to be JSON with "status" and "msg". If parsing fails, status stays 0, so the
	// reply is handled as a failure and msgResult may still be null.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			int status = 0;
			String msgResult = null;
			try {
				JSONObject result = new JSONObject(msg.obj.toString());
				status = result.getInt("status");
				msgResult = result.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case 1200:
				loadingDialog.dismissDialog();
				// Only status 1 counts as success; any other value shows the server's message as a
				// long toast.
				if (status != 1) {
					ToastUtil.showLong(Aircond.this, msgResult);
				}
				break;
			}
		}
	};

	// Maps a command (0..5) and a temperature index (0..7) to a button number. Command 0 gives
	// 13..20 and command 1 gives 5..12; commands 2 to 5 give 21 + 8*(command-2) + temperature. For
	// example, command 2 at temperature 4 gives 21+0+4 = 25. Any pair outside these ranges returns
	// 0.
	private int getControlIndex(int commadIndex, int temperatureIndex) {

		int index = 0;
		switch (commadIndex) {
		case 0:
			switch (temperatureIndex) {
			case 0:
				index = 13;
				break;
			case 1:
				index = 14;
				break;
			case 2:
				index = 15;
				break;
			case 3:
				index = 16;
				break;
			case 4:
				index = 17;
				break;
			case 5:
				index = 18;
				break;
			case 6:
				index = 19;
				break;
			case 7:
				index = 20;
				break;
			}

			break;
		case 1:
			switch (temperatureIndex) {
			case 0:
				index = 5;
				break;
			case 1:
				index = 6;
				break;
			case 2:
				index = 7;
				break;
			case 3:
				index = 8;
				break;
			case 4:
				index = 9;
				break;
			case 5:
				index = 10;
				break;
			case 6:
				index = 11;
				break;
			case 7:
				index = 12;
				break;
			}

			break;
		case 2:
			switch (temperatureIndex) {
			case 0:
				index = 21;
				break;
			case 1:
				index = 22;
				break;
			case 2:
				index = 23;
				break;
			case 3:
				index = 24;
				break;
			case 4:
				index = 25;
				break;
			case 5:
				index = 26;
				break;
			case 6:
				index = 27;
				break;
			case 7:
				index = 28;
				break;
			}

			break;
		case 3:
			switch (temperatureIndex) {
			case 0:
				index = 29;
				break;
			case 1:
				index = 30;
				break;
			case 2:
				index = 31;
				break;
			case 3:
				index = 32;
				break;
			case 4:
				index = 33;
				break;
			case 5:
				index = 34;
				break;
			case 6:
				index = 35;
				break;
			case 7:
				index = 36;
				break;
			}

			break;
		case 4:
			switch (temperatureIndex) {
			case 0:
				index = 37;
				break;
			case 1:
				index = 38;
				break;
			case 2:
				index = 39;
				break;
			case 3:
				index = 40;
				break;
			case 4:
				index = 41;
				break;
			case 5:
				index = 42;
				break;
			case 6:
				index = 43;
				break;
			case 7:
				index = 44;
				break;
			}
			break;
		case 5:
			switch (temperatureIndex) {
			case 0:
				index = 45;
				break;
			case 1:
				index = 46;
				break;
			case 2:
				index = 47;
				break;
			case 3:
				index = 48;
				break;
			case 4:
				index = 49;
				break;
			case 5:
				index = 50;
				break;
			case 6:
				index = 51;
				break;
			case 7:
				index = 52;
				break;
			}
			break;
		}
		return index;
	}

	private void initControlHelper() {
		// A new dialog is made on every call, and the panel receives it along with the device
		// identifiers.
		controlDialog = LearnOpDialog.create(this);
		// The panel gets the six mode layouts in LayoutList order plus the on/off layout.
		controlHelper = new IrRemoteButtonPanel(this, new int[] {
				R.id.AC130330_cryogen1, R.id.AC130330_cryogen0,
				R.id.AC130330_heating1, R.id.AC130330_heating0,
				R.id.AC130330_blast1, R.id.AC130330_blast0, R.id.onoff_layout },
				electricType, nodeId, electricId, devId, zWavePort,
				controlType, controlDialog);

	}

	int layoutIndex = 0;
	int windSwitch = 1;
	int selectedGroup = 1;
	private ArrayList<LinearLayout> LayoutList;

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Hidden layouts use INVISIBLE, so they keep their space and the screen does not shift.
	// layoutIndex must be within 0..5.
	public void showModeLayout(int layoutIndex) {
		LayoutList.get(layoutIndex).setVisibility(View.VISIBLE);
		for (int j = 0; j < LayoutList.size(); j++) {
			if (j != layoutIndex) {
				LayoutList.get(j).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void initValue() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onDataRefresh() {
		// Each refresh rebuilds the control panel and its dialog from the current device fields.
		initControlHelper();
	}

	private ArrayList<Integer> Index = new ArrayList<Integer>();

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode：" + requestCode);
		System.out.println("resultCode：" + resultCode);
		if (requestCode == 2) {
			// The dialog is dismissed before onDataRefresh, because initControlHelper replaces
			// controlDialog and the old instance could no longer be reached. This needs
			// controlDialog to be non-null when request code 2 returns.
			if (controlDialog.isShowing()) {
				controlDialog.dismiss();
			}
			onDataRefresh();
		}

	}
}
