/*
 * Adds an infrared or RF panel's power command to a scene. There is no on/off choice, only the
 * execution time from ExecTimeFragment and the link switch. saveSettings picks the command form
 * from the device data and returns it inside sceneData when save is pressed.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 * 
 *  智能情景里面选择关联设备窗口
 *
 *  功能：红外射频面板界面
 *  			 								   	
 *******************************************************/
public class SceneAssEleInfraredActivity extends BaseAssEleActivity {

	private ExecTimeFragment execTimeFragment;


	private void initExecTimeFragment() {
		execTimeFragment = new ExecTimeFragment();
		execTimeFragment.setTimePeriods(sceneData.getChildList());
		getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_infrared);

		findView();
		initExecTimeFragment();
	}
	
	/**
	 * 保存设置
	 */
	public void saveSettings(){
			JSONObject tmpJson = new JSONObject();
			String deviceType = sceneData.getElectricType();
			try {
				// The first matching rule wins. Devices with control type three get
				// sendIR2PowerCmd on channel -1 with button 0, the four wifi types get
				// wifiBtnPower with onoff 1, and every other type gets sendPowerCmd on its own
				// electric id.
				if (sceneData.hasControlTypeThree()) {
					tmpJson.put("iface", "sendIR2PowerCmd");
					tmpJson.put("channel", -1);
					tmpJson.put("btnIndex", 0);
				} else if(deviceType.equals("wifiDVD") || deviceType.equals("wifiTV") ||
						deviceType.equals("wifiDVB") || deviceType.equals("wifiFan")){
					tmpJson.put("iface", "wifiBtnPower");
					tmpJson.put("onoff", 1);
				} else {
					tmpJson.put("iface", "sendPowerCmd");
					tmpJson.put("channel", sceneData.getElectricId());
				}
				// Unlike the other scene screens, this JSON carries no "nid"; only devId and the
				// optional execTime are added after the command.
				tmpJson.put("devId", sceneData.getDeviceId());
				if (execTimeFragment.toJson() != null) {
					tmpJson.put("execTime", execTimeFragment.toJson());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The JSON and the link switch state are returned in sceneData as the "data" extra
			// with result code 0.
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
