/*
 * Shows the settings screen for one 315 sensor and hands the pairing UI to a RemoterAssociation.
 * It parses two JSON strings from the launching Intent: secJsonArray is filtered down to its
 * zwave315 entries, and securityData supplies this device's name, ids and port. It fills the
 * header, icon and name from these, hides the warning layout, and passes the ids, the filtered
 * array and the views to the controller. When a result with request code 10086 comes back, the
 * same controller is set up again and reloaded.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.eleactivity.RemoterAssociation;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reomter315Activity extends BaseActivity {

	/**
	 * Created at the end of onCreate and reused in onActivityResult, so a result is only handled
	 * after onCreate has built it.
	 */
	private RemoterAssociation controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_315reomter);

		String SecurityDatastr = getIntent().getStringExtra("securityData");
		String secJson = getIntent().getStringExtra("secJsonArray");
		TextView tv_secName = (TextView) findViewById(R.id.tv_secName);
		Button assBtn = (Button) findViewById(R.id.assBtn);
		ImageView zwaveImg = (ImageView) findViewById(R.id.zwave315Img);
		TextView assInfoText = (TextView) findViewById(R.id.assInfoText);
		LinearLayout setWarningLayout = (LinearLayout) findViewById(R.id.setWarningLayout);
		LinearLayout llCmd = (LinearLayout) findViewById(R.id.ll_cmd);
		RadioGroup warningRG = (RadioGroup) findViewById(R.id.warningRG);
		RadioGroup cmdRg = (RadioGroup) findViewById(R.id.cmdRg);
		RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);
		RadioButton radio2 = (RadioButton) findViewById(R.id.radio2);
		RadioButton radio3 = (RadioButton) findViewById(R.id.radio3);
		RadioButton radio4 = (RadioButton) findViewById(R.id.radio4);

		// 初始化对码
		ArrayList<Button> assBtnAry = new ArrayList<Button>();

		// 初始值
		int EleID = -1;
		// These defaults survive for any field after a JSON failure. For example, if ZWavePort is
		// missing, eleName, nodeid and EleID keep their parsed values, but zwaveport stays -1 and
		// eleTypeStr stays "".
		int nodeid = -1;// 315网关下的子节点
		int zwaveport = -1;
		String devId = "";
		String eleTypeStr = "";
		String eleName = "";

		// Only matching zwave315 entries reach the controller. A malformed secJsonArray is logged
		// and an empty array is passed. An entry without ElectricType throws and ends the loop,
		// keeping only the matches found before it.
		JSONArray jsonAry = new JSONArray();
		try {
			JSONArray secjArray = new JSONArray(secJson);
			if (secjArray != null) {
				for (int i = 0; i < secjArray.length(); i++) {

					JSONObject elejObj = secjArray.getJSONObject(i);
					String eleType = elejObj.getString("ElectricType");

					if (eleType.equals("zwave315")) {
						jsonAry.put(elejObj);
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject jObj = new JSONObject(SecurityDatastr);

			eleName = jObj.getString("ElectricName");
			nodeid = jObj.getInt("NodeId");
			EleID = jObj.getInt("ElectricID");
			zwaveport = jObj.getInt("ZWavePort");
			eleTypeStr = jObj.getString("ElectricType");
			if (!jObj.isNull("RelaName")) {
				jObj.getString("RelaName");
			}
			// devId is optional; when it is absent or JSON null it stays "", and that value fills
			// both devId slots of the controller.
			if (!jObj.isNull("devId")) {
				devId = jObj.getString("devId");
			}
			jObj.getInt("Tip");
			jObj.getInt("RelaType");

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HeaderBar bar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
		bar.setTexts(this.getString(R.string.anfang315_set), eleName);

		setWarningLayout.setVisibility(View.GONE);
		zwaveImg.setImageResource(DeviceIconResolver.get315SensorIcon(eleTypeStr));
		tv_secName.setText(eleName);
		// assBtnAry is handed over empty, and the controller receives every view it drives, so
		// layout ids must match view_315reomter.
		controller = new RemoterAssociation(this, assBtnAry, EleID, devId, devId, nodeid, zwaveport, jsonAry,
				assInfoText, assBtn, warningRG, cmdRg, llCmd, radio1, radio2, radio3, radio4);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The controller's session, dialog and detail are set up again in this order for request
		// 10086; other request codes are ignored.
		if (requestCode == 10086) {
			controller.initSession();
			controller.initDialog();
			controller.loadDetail();

		}
	}
}
