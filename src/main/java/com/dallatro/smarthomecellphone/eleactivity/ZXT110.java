/*
 * Drives an air conditioner from one screen. Power, mode, fan speed, swing and temperature are
 * held as local state, and each change sends one command. onClick first checks the inherited
 * nodeId, then changes state, builds a zxt110 or wind command string for sendCommand, and calls
 * the matching refresh method; most actions are ignored while the power is off. refreshVisibility
 * is the central redraw: it hides the controls when off and, when on, calls the four refresh
 * methods, each of which does nothing while powerOn is false.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

/**
 * 空调控制
 */
public class ZXT110 extends BaseEleActivity implements View.OnClickListener{
	
	// 温度
	private TextView tempText;
	// 加减温按钮
	private ImageView imgTemAdd, imgTemDecrease;
	// 摇头
	private Button btnWind;
	// 风速
	private Button btnSpeed;
	// 模式
	private Button btnModel;
	// 电源
	private ImageView imgPower;
	// 未绑定时的toast
	private String msgNotBind="";
	// 模式名称
	private String[] modeNames ;
	// 自动和送风模式下，不能变更温度
	private String msgNotChangeTem="";
	// 自动和抽湿模式下，不能变更风速
	private String msgNotUseWindSpeed="";
	// 是否开启着电源
	private boolean powerOn;
	// 模式标签
	private TextView modeText;
	// 温度标签
	private TextView tempMarkText;
	// 是否开启了送风
	private boolean windSweep;
	// 摇头图标
	private ImageView windIcon;
	// 风速
	private ImageView speedIcon;
	// 电源开启时，风速标签
	private TextView speedText;
	/**
	 * Fan speed codes sent by sendFan, indexed by speedIndex. Index 0 is shown as text rather than
	 * an icon in refreshSpeed.
	 */
	private int[] speedValues = {0,1,2,3};
	/**
	 * Mode codes indexed by modeIndex, in the same order as modeNames. For example, index 2 sends
	 * 3 and index 4 sends 8.
	 */
	private int[] modeValues = {1,2,3,6,8};
	private int temperature;
	private int modeIndex;
	private int speedIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtil.inflateWithStatusBar(this,R.layout.view_zxt110);
		findView();
		// 绑定导航界面
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
				.setTexts(backLabel, electricName);
		
		if (nodeId == -1 && nodeId != 0) {
			// 没有绑定
		}
		initStrings();
		
		// Every opening of the screen starts with power off, no swing, 17 degrees, the first mode
		// and the top speed index; none of this is read back from the device.
		powerOn = false;
		windSweep = false;
		temperature = 17;
		modeIndex = 0;
		speedIndex = 3;
		refreshVisibility();
	}

	private void initStrings() {
		msgNotBind = getResources().getString(R.string.air_NOTBIND);
		msgNotChangeTem = getResources().getString(R.string.air_NOT_CHANGE_TEM);
		msgNotUseWindSpeed = getResources().getString(R.string.air_NOT_USE_WINDSPEED);
		modeNames = new String[]{getResources().getString(R.string.air_model_hot),
				getResources().getString(R.string.air_model_cold),
				getResources().getString(R.string.air_model_auto),
				getResources().getString(R.string.air_model_blowing),
				getResources().getString(R.string.air_model_choushi)};
	}

	@Override
	public void findView() {
		// The swing button is set GONE here, and refreshVisibility never changes its visibility.
		btnWind = (Button) findViewById(R.id.btn_wind);
		btnWind.setVisibility(View.GONE);
		btnWind.setOnClickListener(this);
		btnSpeed = (Button) findViewById(R.id.btn_speed);
		btnSpeed.setOnClickListener(this);
		btnModel = (Button) findViewById(R.id.btn_model);
		btnModel.setOnClickListener(this);
		imgTemAdd = (ImageView) findViewById(R.id.img_tem_add);
		imgTemAdd.setOnClickListener(this);
		imgTemDecrease = (ImageView) findViewById(R.id.img_tem_decrease);
		imgTemDecrease.setOnClickListener(this);
		imgPower = (ImageView) findViewById(R.id.img_power);
		imgPower.setOnClickListener(this);
		tempText = (TextView) findViewById(R.id.text_tem);
		modeText = (TextView) findViewById(R.id.text_model);
		windIcon = (ImageView) findViewById(R.id.img_wind);
		speedText = (TextView) findViewById(R.id.text_speed);
		tempMarkText = (TextView) findViewById(R.id.text_tem_mark);
		speedIcon = (ImageView) findViewById(R.id.img_speed);
	}
	
	/**
	 * With modeIndex 2, the query carries type=3.
	 */
	protected void sendMode() {
		String command = "zxt110Mode?nid=" + nodeId + "&type="
				+ modeValues[modeIndex] +"&devId=" + devId;
		sendCommand(command);
	}
	
	/**
	 * Unlike the zxt110 commands, the swing commands name the appliance by electricId instead of
	 * devId.
	 */
	protected void sendWindSweep() {
		String command;
		if (windSweep) {
			command = "windSweep?nid=" + nodeId + "&eid=" + electricId;
		} else {
			command = "blowingOff?nid=" + nodeId + "&eid=" + electricId;
		}
		sendCommand(command);
	}
	
	@Override
	public void sendCommand(String commandStr) {
		sendDatatoServer(commandStr, newControlMessage());
	}
	
	protected void sendPower() {
		String command;
		if (powerOn) {
			command = "zxt110Open?nid=" + nodeId + "&devId=" + devId;
		} else {
			command = "zxt110Close?nid=" + nodeId + "&devId=" + devId;
		}
		sendCommand(command);
	}

	protected void sendFan() {
		String command = "zxt110Fan?nid=" + nodeId +
				"&type="+ speedValues[speedIndex]+"&devId=" + devId;
		sendCommand(command);
	}

	/**
	 * The current mode code travels with the temperature. For example, 20 degrees in the first
	 * mode gives temp=20&type=1.
	 */
	protected void sendTemperature() {
		String command = "zxt110Temperature?nid=" + nodeId +
				"&temp="+ temperature +"&type="+ modeValues[modeIndex];
		sendCommand(command);
	}

	@Override
	public void onClick(View v) {
		// A nodeId of -1 or 0 counts as not bound; every click then only shows the not-bound
		// toast.
		if (nodeId != -1 && nodeId != 0) {
			switch (v.getId()) {
			case R.id.img_tem_add:
				if (powerOn) {
					// Indices 2 and 3 are the auto and blowing entries of modeNames, where the
					// temperature may not change.
					if (modeIndex == 2 || modeIndex == 3) {
						ToastUtil.showLong(this, msgNotChangeTem);
						break;
					}
					// Temperature stays within 17 to 30. At 30 a press sends nothing and only pins
					// the value.
					if(temperature < 30){
						temperature++;
						sendTemperature();
						refreshTemperature();
					}else{
						temperature = 30;
					}
				}
				break;
			case R.id.img_power:
				// Power toggles from either state, and the new state is sent before the screen is
				// redrawn.
				powerOn = !powerOn;
				sendPower();
				refreshVisibility();
				break;
			case R.id.img_tem_decrease:
				if (powerOn) {
					if (modeIndex == 2 || modeIndex == 3) {
						ToastUtil.showLong(this, msgNotChangeTem);
						break;
					}
					if(temperature > 17){
						temperature--;
						sendTemperature();
						refreshTemperature();
					}else{
						temperature = 17;
					}
				}
				break;
			case R.id.btn_wind:
				if (powerOn) {
					windSweep = !windSweep;
					sendWindSweep();
					refreshWind();
				}
				break;
			case R.id.btn_speed:
				if (powerOn) {
					// Indices 4 and 2 are the dehumidify and auto entries, where the fan speed is
					// locked.
					if (modeIndex == 4 || modeIndex == 2) {
						ToastUtil.showLong(this, msgNotUseWindSpeed);
						break;
					}
					// Speed cycles 0, 1, 2, 3, then back to 0.
					if (speedIndex >= speedValues.length-1) {
						speedIndex = 0;
					} else {
						speedIndex ++;
					}
					sendFan();
					refreshSpeed();
				}
				break;
			case R.id.btn_model:
				if (powerOn) {
					// Mode wraps from index 4 to 0. The temperature resets to 17 only on screen;
					// just the mode command is sent, not the temperature.
					if (modeIndex >= modeValues.length-1) {
						modeIndex = 0;
					} else {
						modeIndex ++;
					}
					temperature = 17;
					sendMode();
					refreshModel();
					refreshTemperature();
				}
				break;

			default:
				break;
			}
		} else {
			// 未绑定
			ToastUtil.showLong(this, msgNotBind);
		}
	}

	/**
	 * Off hides every listed control, leaving the power button. On shows the main controls and
	 * lets the refresh methods set the speed text or icon, the mode name, the temperature and the
	 * swing icon.
	 */
	protected void refreshVisibility() {
		if (!powerOn) {
			tempText.setVisibility(View.INVISIBLE);
			modeText.setVisibility(View.INVISIBLE);
			windIcon.setVisibility(View.INVISIBLE);
			speedText.setVisibility(View.INVISIBLE);
			tempMarkText.setVisibility(View.INVISIBLE);
			speedIcon.setVisibility(View.INVISIBLE);
			btnSpeed.setVisibility(View.INVISIBLE);
			btnModel.setVisibility(View.INVISIBLE);
			imgTemAdd.setVisibility(View.INVISIBLE);
			imgTemDecrease.setVisibility(View.INVISIBLE);
		} else {
			tempText.setVisibility(View.VISIBLE);
			tempMarkText.setVisibility(View.VISIBLE);
			modeText.setVisibility(View.VISIBLE);
			btnSpeed.setVisibility(View.VISIBLE);
			btnModel.setVisibility(View.VISIBLE);
			imgTemAdd.setVisibility(View.VISIBLE);
			imgTemDecrease.setVisibility(View.VISIBLE);
			refreshSpeed();
			refreshModel();
			refreshTemperature();
			refreshWind();
		}
	}
	
	protected void refreshSpeed() {
		if (powerOn) {
			// Exactly one of speedText and speedIcon is visible: the text for index 0, an icon
			// image for 1 to 3.
			switch (speedIndex) {
			case 0:
				speedText.setVisibility(View.VISIBLE);
				speedIcon.setVisibility(View.INVISIBLE);
				break;
			case 1:
				speedText.setVisibility(View.INVISIBLE);
				speedIcon.setVisibility(View.VISIBLE);
				speedIcon.setImageResource(R.drawable.speed1);
				break;
			case 2:
				speedText.setVisibility(View.INVISIBLE);
				speedIcon.setVisibility(View.VISIBLE);
				speedIcon.setImageResource(R.drawable.speed2);
				break;
			case 3:
				speedText.setVisibility(View.INVISIBLE);
				speedIcon.setVisibility(View.VISIBLE);
				speedIcon.setImageResource(R.drawable.speed3);
				break;
			}
		}
	}

	protected void refreshWind() {
		if (powerOn) {
			if(windSweep) {
				windIcon.setVisibility(View.VISIBLE);
			} else {
				windIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void refreshModel() {
		if (powerOn) {
			modeText.setText(modeNames[modeIndex]);
		}
	}

	protected void refreshTemperature() {
		if (powerOn) {
			tempText.setText(temperature+"");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
