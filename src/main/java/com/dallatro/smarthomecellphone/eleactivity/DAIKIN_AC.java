/*
 * Drives an air-conditioner remote screen by keeping power, fan, mode, speed and three per-mode
 * set-points in fields and showing them on screen. On creation it sets those fields to defaults
 * and requests a device reset, and every click is refused until the reset reply arrives with
 * status 1. Each accepted click first changes the local fields, then sends a command URL built
 * from nodeId and devId (power uses electricId), and then redraws the affected views. The screen
 * therefore shows local state rather than anything read back from the device. Command replies only
 * appear as a toast when their status is not 1.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DAIKIN_AC extends BaseEleActivity implements
		android.view.View.OnClickListener {

	private ImageView temAddButton;
	private ImageView temDecreaseButton;
	private ImageView windIcon;
	private ImageView speedIcon;
	private Button speedButton;
	private TextView modelText;
	private TextView temText;
	private TextView speedText;
	private TextView temMarkText;
	private boolean powerOn; // 主电源
	private boolean windOn; // 送风
	private int autoTemperature;
	private int coldTemperature;
	private int hotTemperature;
	/**
	 * Mode index: 0 auto, 1 dehumidify, 2 cold, 3 hot, 4 blowing, matching the labels chosen in
	 * updateModelView; clicks cycle it from 0 to 4 and back to 0.
	 */
	private int modelIndex; // 模式
	/**
	 * Fan speed index from 0 to 6; 0 shows the auto label and 1 to 6 map to the texts set in
	 * updateSpeedView.
	 */
	private int speedIndex; // 风速
	/**
	 * Gate for onClick: it stays false until a reset reply with status 1 reaches the handler, and
	 * nothing in this class sets it back to false.
	 */
	private boolean resetDone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_aircond2g);
		findView();
		// Replies are read as a JSONObject; if the object lacks status or is malformed, status
		// stays -1 and the whole message is ignored, including the loading-dialog dismissal. A
		// missing or null msg becomes an empty string.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object jsonObj = msg.obj;
				if (jsonObj != null) {
					String message = "";
					int status = -1;
					try {
						JSONObject json = (JSONObject) jsonObj;
						status = json.getInt("status");
						if (!json.isNull("msg")) {
							message = json.getString("msg");
						} else {
							message = "";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (status != -1) {
						switch (msg.what) {
						// 111 is the code sendReset attaches to its request; status 1 unlocks the
						// controls, and any other status keeps them locked and shows the server's
						// message.
						case 111:
							loadingDialog.dismissDialog();
							if (status == 1) {
								resetDone = true;
							} else {
								ToastUtil.showLong(DAIKIN_AC.this, message);
							}
							break;

						// Command replies are matched by this string resource id used as the
						// message code; success is silent.
						case R.string.control_back_result:
							loadingDialog.dismissDialog();
							if (status != 1) {
								ToastUtil.showLong(DAIKIN_AC.this, message);
							}

							break;
						default:
							break;
						}
					}
				}
			}
		};

		if (nodeId == -1 && nodeId != 0) {

		}
		// Defaults are set after the handler exists and before the reset request, so the fields
		// are ready before a reply can unlock clicks.
		initDefaults();
		sendReset();
	}

	/**
	 * Everything starts powered off in auto mode and auto speed, with all three set-points at 25,
	 * so the first power-on shows 25 whichever of auto, cold or hot is chosen.
	 */
	protected void initDefaults() {
		powerOn = false;
		windOn = false;
		autoTemperature = 25;
		coldTemperature = 25;
		hotTemperature = 25;
		modelIndex = 0;
		speedIndex = 0;
	}

	@Override
	public void findView() {

		// The header shows backLabel and electricName, both inherited fields.
		HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name,
				R.id.tv_ele_name);
		headerBar.setTexts(backLabel, electricName);

		findViewById(R.id.btn_wind).setOnClickListener(this);
		speedButton = (Button) findViewById(R.id.btn_speed);
		speedButton.setOnClickListener(this);
		findViewById(R.id.btn_model).setOnClickListener(this);
		temAddButton = (ImageView) findViewById(R.id.img_tem_add);
		temAddButton.setOnClickListener(this);
		temDecreaseButton = (ImageView) findViewById(R.id.img_tem_decrease);
		temDecreaseButton.setOnClickListener(this);
		findViewById(R.id.img_power).setOnClickListener(this);
		temText = (TextView) findViewById(R.id.text_tem);
		modelText = (TextView) findViewById(R.id.text_model);
		windIcon = (ImageView) findViewById(R.id.img_wind);
		speedText = (TextView) findViewById(R.id.text_speed);
		temMarkText = (TextView) findViewById(R.id.text_tem_mark);
		speedIcon = (ImageView) findViewById(R.id.img_speed);
	}

	protected void sendModel() {
		sendCommand("daikinModel?nid=" + nodeId + "&devId=" + devId);
	}

	protected void sendBlow() {
		sendCommand("daikinBlow?nid=" + nodeId + "&devId=" + devId);
	}

	/**
	 * Chooses open or close from powerOn as already flipped by onClick, so this must run after the
	 * flip.
	 */
	protected void sendAirBoxPower() {
		if (powerOn) {
			// 开大金模块
			sendCommand("airBoxOpen?nid=" + nodeId + "&eid=" + electricId);
		} else {
			// 关大金模块
			sendCommand("airBoxClose?nid=" + nodeId + "&eid=" + electricId);
		}
	}

	protected void sendSpeed() {
		sendCommand("daikinSpeed?nid=" + nodeId + "&devId=" + devId);
	}

	/**
	 * Only the direction is sent, never the new value, so the displayed set-point lives only in
	 * the local fields.
	 */
	protected void sendTemperature(int type) {
		// 1:temp--
		// 2：temp++
		// MODEL AUTO(0) COLD(2) HOT(3)
		sendCommand("daikinTemperature?nid=" + nodeId + "&t=" + type + "&devId="
				+ devId);
	}

	/**
	 * The message is tagged 111 so the handler's reset branch processes the reply and sets
	 * resetDone.
	 */
	protected void sendReset() {
		Message message = handler.obtainMessage();
		message.what = 111;
		sendDatatoServer("daikinReset?nid=" + nodeId + "&devId=" + devId, message);
	}

	@Override
	public void onClick(View v) {
		// Before the reset succeeds, every button, power included, only shows a failure toast.
		if (!resetDone) {
			ToastUtil.showShortResource(this, R.string.DAJIN_RESET_FAILED);
			return;
		}

		switch (v.getId()) {
		case R.id.btn_wind:
			if (powerOn) {
				windOn = windOn ? false : true;

				sendBlow();

				updateWindView();
			}

			break;

		case R.id.btn_speed:

			if (powerOn && modelIndex != 1) // 除湿模式下不可调风速
			{
				// Speed cycles from 0 to 6 and then wraps: at 6 the next press gives 0.
				if (speedIndex >= 6)
					speedIndex = 0;
				else
					speedIndex++;

				sendSpeed();

				updateSpeedView();
			}
			break;

		case R.id.btn_model:
			if (powerOn) {
				// Mode cycles from 0 to 4: from 4 (blowing) the next press returns to 0 (auto).
				if (modelIndex >= 4)
					modelIndex = 0;
				else
					modelIndex++;

				sendModel();

				updateModelView();
			}
			break;

		case R.id.img_tem_add:
			// Dehumidify (1) and blowing (4) have no adjustable set-point, so presses there do
			// nothing. Upper limits are 30 for auto, 32 for cold and 30 for hot. At the limit the
			// inner break leaves the switch before any command is sent: cold at 32 stays 32 and
			// sends nothing, while cold at 24 becomes 25 and sends type 2.
			if (powerOn && modelIndex != 1 && modelIndex != 4) {
				if (modelIndex == 0) {
					if (autoTemperature < 30) {
						autoTemperature = autoTemperature + 1;
					} else {
						autoTemperature = 30;
						break;
					}
					sendTemperature(2);
					updateTemperatureView(autoTemperature);
				} else if (modelIndex == 2)
				{
					if (coldTemperature < 32)
						coldTemperature = coldTemperature + 1;
					else {
						coldTemperature = 32;
						break;
					}
					sendTemperature(2);
					updateTemperatureView(coldTemperature);
				} else if (modelIndex == 3)
				{
					if (hotTemperature < 30)
						hotTemperature = hotTemperature + 1;
					else {
						hotTemperature = 30;
						break;
					}
					sendTemperature(2);
					updateTemperatureView(hotTemperature);
				}
			}
			break;
		case R.id.img_tem_decrease:
			// Lower limits are 18 for auto and cold and 10 for hot; for example hot at 10 stays 10
			// with no command, while hot at 11 becomes 10 and sends type 1.
			if (powerOn && modelIndex != 1 && modelIndex != 4) {
				if (modelIndex == 0) {
					if (autoTemperature > 18)
						autoTemperature = autoTemperature - 1;
					else {
						autoTemperature = 18;
						break;
					}
					sendTemperature(1);
					updateTemperatureView(autoTemperature);
				} else if (modelIndex == 2)
				{
					if (coldTemperature > 18)
						coldTemperature = coldTemperature - 1;
					else {
						coldTemperature = 18;
						break;
					}
					sendTemperature(1);
					updateTemperatureView(coldTemperature);
				} else if (modelIndex == 3)
				{
					if (hotTemperature > 10)
						hotTemperature = hotTemperature - 1;
					else {
						hotTemperature = 10;
						break;
					}
					sendTemperature(1);
					updateTemperatureView(hotTemperature);
				}
			}
			break;
		case R.id.img_power:

			// Power is the only control that acts while powerOn is false; the flag is flipped
			// before sending so sendAirBoxPower reads the new state.
			powerOn = powerOn ? false : true;

			sendAirBoxPower();

			updatePowerView();
			break;
		}
	}

	protected void updatePowerView() {
		// Turning off hides the readouts and icons; the click handlers check powerOn themselves,
		// so the buttons left visible do nothing until power returns.
		if (!powerOn) {
			temText.setVisibility(View.INVISIBLE);
			modelText.setVisibility(View.INVISIBLE);
			windIcon.setVisibility(View.INVISIBLE);
			speedText.setVisibility(View.INVISIBLE);
			temMarkText.setVisibility(View.INVISIBLE);
			speedIcon.setVisibility(View.INVISIBLE);
		} else {
			temText.setVisibility(View.VISIBLE);
			temMarkText.setVisibility(View.VISIBLE);
			modelText.setVisibility(View.VISIBLE);

			// Speed and temperature are drawn before mode so that the mode's own set-point and dry
			// or blowing mode's hiding have the last word.
			updateSpeedView();
			updateTemperatureView(autoTemperature);
			updateModelView();
			updateWindView();
		}
	}

	protected void updateSpeedView() {
		if (powerOn) {
			speedText.setVisibility(View.VISIBLE);
			// Index to label: 0 gives the auto label, 1 the night label, and 2 to 6 show "1" to
			// "5", so speedIndex 4 displays "3". The icon is given an image but left invisible in
			// every branch.
			switch (speedIndex) {
			case 0:
				speedText.setVisibility(View.VISIBLE);
				speedIcon.setVisibility(View.INVISIBLE);
				speedText.setText(R.string.air_model_auto);
				break;
			case 1:
				speedIcon.setVisibility(View.INVISIBLE);
				speedIcon.setImageResource(R.drawable.speed1);
				speedText.setText(R.string.air_night);
				break;
			case 2:
				speedIcon.setVisibility(View.INVISIBLE);
				speedIcon.setImageResource(R.drawable.speed2);
				speedText.setText("1");
				break;
			case 3:
				speedIcon.setVisibility(View.INVISIBLE);
				speedIcon.setImageResource(R.drawable.speed3);
				speedText.setText("2");
				break;
			case 4:
				speedIcon.setVisibility(View.INVISIBLE);
				speedIcon.setImageResource(R.drawable.speed1);
				speedText.setText("3");
				break;
			case 5:
				speedIcon.setVisibility(View.INVISIBLE);
				speedIcon.setImageResource(R.drawable.speed2);
				speedText.setText("4");
				break;

			case 6:
				speedIcon.setVisibility(View.INVISIBLE);
				speedIcon.setImageResource(R.drawable.speed3);
				speedText.setText("5");
				break;

			default:
				break;
			}
		}
		
	}

	protected void updateWindView() {
		if (powerOn) {
			// Without power nothing changes here, so the icon keeps whatever visibility
			// updatePowerView last set.
			if (windOn) {
				windIcon.setVisibility(View.VISIBLE);
			} else {
				windIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void updateModelView() {
		if (powerOn) {
			// Every control is made visible first so that leaving dehumidify or blowing restores
			// what those modes hid; the switch then hides controls per mode.
			temAddButton.setVisibility(View.VISIBLE);
			temDecreaseButton.setVisibility(View.VISIBLE);
			speedButton.setVisibility(View.VISIBLE);
			temText.setVisibility(View.VISIBLE);
			temMarkText.setVisibility(View.VISIBLE);
			speedText.setVisibility(View.VISIBLE);

			switch (modelIndex) {
			case 0:
				modelText.setText(R.string.air_model_auto);
				updateTemperatureView(autoTemperature);
				break;
			// Dehumidify also hides the speed text and speed button, which matches onClick
			// refusing speed changes in this mode.
			case 1:
				modelText.setText(R.string.air_model_chushi);
				temText.setVisibility(View.INVISIBLE);
				temMarkText.setVisibility(View.INVISIBLE);
				speedText.setVisibility(View.INVISIBLE);
				temAddButton.setVisibility(View.INVISIBLE);
				temDecreaseButton.setVisibility(View.INVISIBLE);
				speedButton.setVisibility(View.INVISIBLE);
				break;
			case 2:
				modelText.setText(R.string.air_model_cold);
				updateTemperatureView(coldTemperature);
				break;
			case 3:
				modelText.setText(R.string.air_model_hot);
				updateTemperatureView(hotTemperature);
				break;
			// Blowing hides only the temperature controls; speed stays adjustable.
			case 4:
				modelText.setText(R.string.air_model_blowing);
				temText.setVisibility(View.INVISIBLE);
				temMarkText.setVisibility(View.INVISIBLE);
				temAddButton.setVisibility(View.INVISIBLE);
				temDecreaseButton.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the value as plain digits, so 25 becomes "25"; the degree mark is a separate view.
	 */
	protected void updateTemperatureView(int temperature) {
		if (powerOn) {
			temText.setVisibility(View.VISIBLE);
			temText.setText(temperature + "");
		}
	}

	/**
	 * These lifecycle overrides only delegate to the superclass; no state is saved, so a recreated
	 * activity starts again from initDefaults and sends another reset.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
