/*
 * Drives an air conditioner panel whose power, mode, per-mode setpoints, fan speed and swing live
 * in fields of this activity. A click updates those fields, sends the matching command string and
 * redraws the affected views at once. A state query is sent from a Timer thread after a delay, and
 * its reply comes back to the Handler under UPDATE_STATUS, where the fields are rebuilt from the
 * first element of the reply's data array. The power button is ignored until that delayed query
 * has gone out. The Handler is added to GatewayLoginDialog's handler list in onCreate and removed
 * in onDestroy.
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
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 大金空调项目
 */
public class DaikinPPanelActivity extends BaseEleActivity implements
		View.OnClickListener {

	private Button speedButton;
	private TextView speedText;
	/**
	 * Each of modes 1, 2 and 3 keeps its own setpoint, so switching modes shows that mode's last
	 * temperature instead of sharing one value.
	 */
	private int coldTemp;
	private int autoTemp;
	private int hotTemp;
	private boolean swingOn;
	private boolean powerOn;
	/**
	 * Cycles through 1..5 and is sent as is in daikinSetAirVolume.
	 */
	private int fanSpeed;
	/**
	 * Panel mode 0..4; panel 4 is device model 7, and the mapping is applied both ways in the
	 * Handler, sendModeRequest and refreshMode.
	 */
	private int mode;

	private ImageView speedImage;
	private TextView tempMarkText;
	// 为 false 时按键无效
	private boolean ready = true;
	private ImageView tempAddButton, tempDecreaseButton;
	private TextView modeText;
	private ImageView windImage;
	private TextView tempText;
	// 状态查询发出之前，电源键不可用
	private volatile boolean canToggle = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_daikin_ppanel);
		findView();
		// Every reply must carry an integer "status"; without it status stays -1 and the message
		// is dropped whatever its what code.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj == null) {
					return;
				}
				JSONObject dataJson = null;
				int status = -1;
				String message = "";
				try {
					dataJson = new JSONObject(msg.obj.toString());

					status = dataJson.getInt("status");
					if (!dataJson.isNull("msg")) {
						message = dataJson.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status != -1) {
					switch (msg.what) {
					// R.string.UPDATE_STATUS is used only as an int key here, matching the what
					// set in delayStateQuery.
					case R.string.UPDATE_STATUS:
						loadingDialog.dismissDialog();
						try {
							// Only a reply with status 20 changes state; any other status just
							// closes the loading dialog.
							if (dataJson.getInt("status") == 20) {
								JSONObject details = dataJson.getJSONArray(
										"data").getJSONObject(0);
								int currentState = 0;
								int currendModel = 0;
								int currentAirVolume = 0;
								int currentTemp = 0;
								currentState = details.getInt("state");
								// A state of 0 switches powerOn and the panel off.
								if (currentState != 0) {
									powerOn = true;

									currentTemp = details.getInt("temp");
									currendModel = details.getInt("model");
									currentAirVolume = details
											.getInt("airvolum");

									// The received temperature is stored only for models 1 to 3,
									// so in model 0 or 7 the setpoints keep their previous values.
									if (currendModel == 1)
										hotTemp = currentTemp;
									else if (currendModel == 2)
										coldTemp = currentTemp;
									else if (currendModel == 3)
										autoTemp = currentTemp;

									fanSpeed = currentAirVolume;
									// Device model 7 becomes panel mode 4; for example model 7
									// gives mode = 4, and refreshMode later maps it back to 7 for
									// display.
									if (currendModel == 7)
										currendModel = 4;
									mode = currendModel;
									refreshVisibility();
								} else {
									powerOn = false;
									refreshVisibility();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// ready is set true only by a reply with status 1; any other status shows the
					// reply's msg text in a toast.
					case 111:
						loadingDialog.dismissDialog();
						if (status != 1)
							ToastUtil.showShort(DaikinPPanelActivity.this, message, true);
						else
							ready = true;
						break;
					case 1001:
						// 电气toggle
						loadingDialog.dismissDialog();
						// After a toggle reply, a state query follows 5000 ms later only if the
						// panel now believes power is on.
						if (powerOn) {
							delayStateQuery(5000);
						}
						break;
					case R.string.control_back_result:
						loadingDialog.dismissDialog();
						if (status != 1)
							ToastUtil.showShort(DaikinPPanelActivity.this, message, true);
						break;
					case 337:
						loadingDialog.dismissDialog();
						break;
					default:
						break;
					}
				}
			}
		};
		if (nodeId == -1 && nodeId != 0) {
		}
		// Defaults go in first so the UI has values before the first state reply; the 1 ms delay
		// sends the query almost at once but still blocks the power key until it fires.
		initState();
		delayStateQuery(1);
		// Registering lets GatewayLoginDialog deliver messages to this handler; onDestroy removes
		// it again.
		GatewayLoginDialog.getHandlers().add(handler);
	}

	protected void initState() {
		powerOn = false;
		swingOn = false;
		autoTemp = 25;
		coldTemp = 25;
		hotTemp = 25;
		mode = 0;
		fanSpeed = 1;
	}

	@Override
	public void findView() {
		HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name,
				R.id.tv_ele_name);
		headerBar.setTexts(backLabel, electricName);
		findViewById(R.id.btn_wind).setOnClickListener(this); // 摆风
		speedButton = ((Button) findViewById(R.id.btn_speed));
		speedButton.setOnClickListener(this); // 风速
		findViewById(R.id.btn_model).setOnClickListener(this); // 模式切换
		tempAddButton = ((ImageView) findViewById(R.id.img_tem_add));
		tempAddButton.setOnClickListener(this); // 温度+
		tempDecreaseButton = ((ImageView) findViewById(R.id.img_tem_decrease));
		tempDecreaseButton.setOnClickListener(this); // 温度-
		findViewById(R.id.img_power).setOnClickListener(this); // 电源
		tempText = ((TextView) findViewById(R.id.text_tem));
		modeText = ((TextView) findViewById(R.id.text_model));
		windImage = ((ImageView) findViewById(R.id.img_wind));
		speedText = ((TextView) findViewById(R.id.text_speed));
		tempMarkText = ((TextView) findViewById(R.id.text_tem_mark));
		speedImage = ((ImageView) findViewById(R.id.img_speed));
	}

	protected void sendModeRequest() {
		int tmpMode = mode;
		// Panel mode 4 is sent as 7; modes 0 to 3 are sent unchanged.
		if (mode >= 4) {
			tmpMode = 7;
		}
		sendCommand(String.format(
				"daikinSetModel?nid=%d&t=%d&devId=%s",
				nodeId, tmpMode, devId));
	}

	protected void sendBlowRequest() {
		sendCommand("daikinBlow?nid=" + nodeId);
	}

	protected void togglePower() {
		Message msg = handler.obtainMessage();
		msg.what = 1001;
		// onClick flips powerOn before calling this, so powerOn holds the requested state: true
		// sends daikinOpen, false sends daikinClose. Both go out with what 1001 so the reply
		// reaches the toggle case.
		if (powerOn) {
			sendCommandMessage("daikinOpen?nid=" + nodeId + "&eid="
					+ electricId + "&devId=" + devId, msg);
		} else {
			sendCommandMessage("daikinClose?nid=" + nodeId + "&eid="
					+ electricId + "&devId=" + devId, msg);
		}
	}

	protected void sendAirVolumeRequest() {
		sendCommand(String.format(
				"daikinSetAirVolume?nid=%d&t=%d&devId=%s",
				nodeId, fanSpeed, devId));
	}

	protected void setTemperature(int temp) {
		sendCommand(String.format("daikinSetTemp?nid=%d&t=%d&devId=%s",
				nodeId, temp, devId));
	}

	/*
	 * 延迟发送电器状态读取指令，发送之前电源键不可用。
	 */
	protected void delayStateQuery(int delay) {
		// The flag is volatile because the TimerTask resets it on the Timer's own thread while
		// onClick reads it on the UI thread.
		canToggle = false; // 关闭
		// Each call makes a new Timer; delay is in milliseconds.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				canToggle = true;
				Message msg = handler.obtainMessage();
				// The reply to the state query is read under UPDATE_STATUS.
				msg.what = R.string.UPDATE_STATUS;
				sendDatatoServer("daikinGetState?nid=" + nodeId
						+ "&devId=" + devId, msg);
			}
		}, delay);
	}

	@Override
	public void onClick(View v) {
		// While ready is false every button only shows a toast.
		if (!ready) {
			ToastUtil.showShortResource(this, R.string.DAJIN_RESET_FAILED);
			return;
		}
		switch (v.getId()) {
		case R.id.img_tem_add:
			if (powerOn) {
				if (mode == 1) {
					// Setpoints are clamped to 16..32: at 31 a press sends 32, and at 32 nothing
					// is sent. Modes 0 and 4 have no setpoint, so the buttons do nothing there.
					if (hotTemp < 32) {
						hotTemp++;
						setTemperature(hotTemp);
						showTemp(hotTemp);
					} else {
						hotTemp = 32;
					}
				} else if (mode == 2) {
					if (coldTemp < 32) {
						coldTemp++;
						setTemperature(coldTemp);
						showTemp(coldTemp);
					} else
						coldTemp = 32;
				} else if (mode == 3) {
					if (autoTemp < 32) {
						autoTemp++;
						setTemperature(autoTemp);
						showTemp(autoTemp);
					} else
						autoTemp = 32;
				}
			}
			break;
		case R.id.img_power:
			if (canToggle) {
				// The UI changes before any reply arrives; the state query later overwrites it
				// with what the device reports.
				powerOn = !powerOn;
				togglePower();
				refreshVisibility();
			}
			break;
		case R.id.img_tem_decrease:
			if (powerOn) {
				if (mode == 1) {
					if (hotTemp > 16) {
						hotTemp--;
						setTemperature(hotTemp);
						showTemp(hotTemp);
					} else {
						hotTemp = 16;
					}
				} else if (mode == 2) {
					if (coldTemp > 16) {
						coldTemp--;
						setTemperature(coldTemp);
						showTemp(coldTemp);
					} else
						coldTemp = 16;
				} else if (mode == 3) {
					if (autoTemp > 16) {
						autoTemp--;
						setTemperature(autoTemp);
						showTemp(autoTemp);
					} else
						autoTemp = 16;
				}
			}
			break;
		case R.id.btn_wind:
			if (powerOn) {
				// Swing is flipped locally; daikinBlow carries no target value.
				swingOn = !swingOn;
				sendBlowRequest();
				refreshWind();
			}
			break;
		case R.id.btn_speed:
			if (powerOn) {
				// Wraps after 5, for example 5 becomes 6 and is reset to 1 before being sent.
				fanSpeed++;
				if (fanSpeed > 5) {
					fanSpeed = 1;
				}
				sendAirVolumeRequest();
				refreshSpeed();
			}
			break;
		case R.id.btn_model:
			if (powerOn) {
				// Cycles 0→1→2→3→4→0; sendModeRequest sends 4 as 7.
				mode++;
				if (mode >= 5) {
					mode = 0;
				}
				sendModeRequest();
				refreshMode();
			}
			break;
		default:
			break;
		}
	}

	protected void refreshVisibility() {
		// Off hides six display views; the temperature and speed buttons keep whatever visibility
		// refreshMode last gave them.
		if (!powerOn) {
			tempText.setVisibility(View.INVISIBLE);
			modeText.setVisibility(View.INVISIBLE);
			windImage.setVisibility(View.INVISIBLE);
			speedText.setVisibility(View.INVISIBLE);
			tempMarkText.setVisibility(View.INVISIBLE);
			speedImage.setVisibility(View.INVISIBLE);
		} else {
			tempText.setVisibility(View.VISIBLE);
			tempMarkText.setVisibility(View.VISIBLE);
			modeText.setVisibility(View.VISIBLE);
			// When on, these three set the speed, mode and swing views according to the current
			// fields.
			refreshSpeed();
			refreshMode();
			refreshWind();
		}
	}

	protected void refreshSpeed() {
		if (powerOn) {
			speedText.setVisibility(View.VISIBLE);
			// Values outside 1..5 leave the text unchanged; speedImage ends up invisible in every
			// listed case.
			switch (fanSpeed) {
			case 1:
				speedImage.setVisibility(View.INVISIBLE);
				speedImage.setImageResource(R.drawable.speed2);
				speedText.setText("1");
				break;
			case 2:
				speedImage.setVisibility(View.INVISIBLE);
				speedImage.setImageResource(R.drawable.speed3);
				speedText.setText("2");
				break;
			case 3:
				speedImage.setVisibility(View.INVISIBLE);
				speedImage.setImageResource(R.drawable.speed1);
				speedText.setText("3");
				break;
			case 4:
				speedImage.setVisibility(View.INVISIBLE);
				speedImage.setImageResource(R.drawable.speed2);
				speedText.setText("4");
				break;
			case 5:
				speedImage.setVisibility(View.INVISIBLE);
				speedImage.setImageResource(R.drawable.speed3);
				speedText.setText("5");
				break;
			}
		}
	}

	protected void refreshWind() {
		if (powerOn) {
			if (swingOn) {
				windImage.setVisibility(View.VISIBLE);
			} else {
				windImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void refreshMode() {
		int tmpMode = mode;
		if (mode == 4) {
			tmpMode = 7;
		}
		if (powerOn) {
			// Everything is made visible first so that views hidden by an earlier mode come back
			// before the switch hides what the new mode lacks.
			tempAddButton.setVisibility(View.VISIBLE);
			tempDecreaseButton.setVisibility(View.VISIBLE);
			speedButton.setVisibility(View.VISIBLE);
			tempText.setVisibility(View.VISIBLE);
			tempMarkText.setVisibility(View.VISIBLE);
			speedText.setVisibility(View.VISIBLE);

			switch (tmpMode) {
			case 0:
				modeText.setText(R.string.air_model_blowing);
				tempText.setVisibility(View.INVISIBLE);
				tempMarkText.setVisibility(View.INVISIBLE);
				tempAddButton.setVisibility(View.INVISIBLE);
				tempDecreaseButton.setVisibility(View.INVISIBLE);
				break;
			case 1:
				modeText.setText(R.string.air_model_hot);
				showTemp(hotTemp);
				break;
			case 2:
				modeText.setText(R.string.air_model_cold);
				showTemp(coldTemp);
				break;
			case 3:
				modeText.setText(R.string.air_model_auto);
				showTemp(autoTemp);
				break;
			// Panel mode 4 hides the temperature and its buttons, as mode 0 does, and also hides
			// the speed text and speed button.
			case 7:
				modeText.setText(R.string.air_model_chushi);
				tempText.setVisibility(View.INVISIBLE);
				tempMarkText.setVisibility(View.INVISIBLE);
				speedText.setVisibility(View.INVISIBLE);
				tempAddButton.setVisibility(View.INVISIBLE);
				tempDecreaseButton.setVisibility(View.INVISIBLE);
				speedButton.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	protected void showTemp(int temp) {
		// Temperature text is written only while power is on, so setpoint changes made while off
		// are not displayed.
		if (powerOn) {
			tempText.setVisibility(View.VISIBLE);
			tempText.setText("" + temp);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Taking the handler out of GatewayLoginDialog's list stops messages from reaching this
		// destroyed activity.
		GatewayLoginDialog.getHandlers().remove(handler);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
