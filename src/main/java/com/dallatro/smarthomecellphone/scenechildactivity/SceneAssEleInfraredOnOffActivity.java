/*
 * Lets the user choose on or off for a device in a scene, and encodes it in the command format
 * that the device's type expects. onCreate finds the views, adds the ExecTimeFragment and restores
 * the choice from saved eleJson. saveSettings maps the choice back to JSON for each device type
 * and returns it in sceneData when save is pressed.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 * 
 *  智能情景里面选择关联设备窗口
 *  			 								   	
 *******************************************************/
public class SceneAssEleInfraredOnOffActivity extends BaseAssEleActivity {

	private RadioGroup openCloseGroup;
	private ExecTimeFragment execTimeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_infrared_onoff);

		findView();
		// openCloseGroup must be set before loadSettings, which checks one of its buttons.
		openCloseGroup = (RadioGroup) findViewById(R.id.onoffRG);
		initExecTimeFragment();

		loadSettings();
	}
	
	private void initExecTimeFragment() {
		execTimeFragment = new ExecTimeFragment();
		execTimeFragment.setTimePeriods(sceneData.getChildList());
		getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
	}

	/**
	 * 设置控件状态。
	 */
	public void loadSettings(){
		try {
			if (eleJson != null) {
				String iface = "";
				if (!eleJson.isNull("iface")) {
					iface = eleJson.getString("iface");
				}

				// Saved data counts as off when iface names a close command (setOff, airBoxClose,
				// zxt110Close), when btnIndex is 1, or when onoff is 0. Anything else, including
				// an empty object, shows on; for example, {"btnIndex":0} and
				// {"iface":"airBoxOpen"} both select on.
				if (iface.equals("setOff") || iface.equals("airBoxClose") || iface.equals("zxt110Close") ||
						(!eleJson.isNull("btnIndex") && eleJson.getInt("btnIndex") == 1) ||
						(!eleJson.isNull("onoff") && eleJson.getInt("onoff") == 0)) {
					openCloseGroup.check(R.id.onoffControlOff);
				} else {
					openCloseGroup.check(R.id.onoffControlOn);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存设置。
	 */
	public void saveSettings(){

		JSONObject tmpJson = new JSONObject();
		String deviceType = sceneData.getElectricType();
		try {
			// Each branch writes the choice in that type's own form: button 0 or 1, an open or
			// close iface, or onoff 1 or 0. Control type three is tested before the type name, so
			// it takes precedence.
			if (sceneData.hasControlTypeThree()) {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.onoffControlOn) {
					tmpJson.put("btnIndex", 0);
				} else {
					tmpJson.put("btnIndex", 1);
				}
				tmpJson.put("channel", sceneData.getElectricId());
				tmpJson.put("iface", "sendIR2cmd");
			} else if(deviceType.equals("aircond")) {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.onoffControlOn) {
					tmpJson.put("btnIndex", 0);
				} else {
					tmpJson.put("btnIndex", 1);
				}
				tmpJson.put("channel", sceneData.getElectricId());
				tmpJson.put("iface", "sendLearnedCmd");
			} else if(deviceType.equals("Genaircond")) {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.onoffControlOn) {
					tmpJson.put("btnIndex", 0);
				} else {
					tmpJson.put("btnIndex", 1);
				}
				tmpJson.put("channel", sceneData.getElectricId());
				tmpJson.put("iface", "sendLearnedCmd");
			} else if(deviceType.equals("aircond2g")) {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.onoffControlOn) {
					tmpJson.put("iface", "airBoxOpen");
				} else {
					tmpJson.put("iface", "airBoxClose");
				}
				tmpJson.put("nid", sceneData.getNodeId());
			} else if(deviceType.equals("ZXT110") || deviceType.equals("zxt110")) {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.onoffControlOn) {
					tmpJson.put("iface", "zxt110Open");
				} else {
					tmpJson.put("iface", "zxt110Close");
				}
				tmpJson.put("nid", sceneData.getNodeId());
			} else if(deviceType.equals("wifiAir") || deviceType.equals("wifiProjector")) {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.onoffControlOn) {
					tmpJson.put("onoff", 1);
				} else {
					tmpJson.put("onoff", 0);
				}
				tmpJson.put("iface", "wifiBtnPower");
				// This empty devId is replaced by the put after the branches, since a later put of
				// the same key overwrites it.
				tmpJson.put("devId", "");
			} else if (deviceType.equals("daikinPPanel")) {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.onoffControlOn) {
					tmpJson.put("iface", "daikinOpen");
				} else {
					tmpJson.put("iface", "daikinClose");
				}
				tmpJson.put("nid", sceneData.getNodeId());
			} else if (deviceType.toLowerCase().equals("irair")) {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.onoffControlOn) {
					tmpJson.put("btnIndex", 0);
				} else {
					tmpJson.put("btnIndex", 1);
				}
				tmpJson.put("channel", -1);
				tmpJson.put("iface", "IRAir");
			}
			// devId is written for every type after the branches. A type that matches none of them
			// gets only devId and execTime, with no command.
			tmpJson.put("devId", sceneData.getDeviceId());
			if (execTimeFragment.toJson() != null) {
				tmpJson.put("execTime", execTimeFragment.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The JSON and the link switch state go back in sceneData as the "data" extra with result
		// code 0.
		sceneData.setJsonStr(tmpJson.toString());
		sceneData.setAssScene(switchButton.isChecked());
		Intent intent = new Intent();
		intent.putExtra("data", sceneData);
		setResult(0, intent);
	}

	@Override
	public View.OnClickListener createSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
				finish();
			}
		};
	}

}
