/*
 * Lets the user choose, for a scene, whether an induction cooker is switched on and at which fire
 * level, and returns the choice as JSON inside sceneData. onCreate looks up the two radio groups.
 * findView then labels the fire buttons, attaches the open/close listener and adds the
 * ExecTimeFragment, and loadSettings restores any saved eleJson. saveSettings reads the checked
 * buttons back when save is pressed.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 * 
 *  智能情景里面选择关联设备窗口
 *
 *  功能：电器中电磁炉界面
 *  			 								   	
 *******************************************************/
public class SceneAssEleInductionCookerActivity extends BaseAssEleActivity {
	private RadioGroup openCloseGroup, fireSetGroup;
	private ExecTimeFragment execTimeFragment;

	private void initExecTimeFragment() {
		execTimeFragment = new ExecTimeFragment();
		execTimeFragment.setTimePeriods(sceneData.getChildList());
		getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_inductioncooker);

        // Both groups are found here, before findView, because findView reads fireSetGroup and
        // attaches a listener to openCloseGroup.
        openCloseGroup = (RadioGroup) this.findViewById(R.id.openCloseRG);
		fireSetGroup = (RadioGroup) this.findViewById(R.id.fireSetRG);

		findView();
		loadSettings();
	}

	/**
	 * 设置页面控件的状态。
	 */
	public void loadSettings(){
		try {
			if (eleJson != null) {
				String iface = "";
				int level = 0;
				if (!eleJson.isNull("iface")) {
					iface = eleJson.getString("iface");
				}
				if (iface.equals("setOff")) {
					openCloseGroup.check(R.id.induColseRB);
					fireSetGroup.setVisibility(View.INVISIBLE);
				} else {
					openCloseGroup.check(R.id.induOpenRB);
					fireSetGroup.setVisibility(View.VISIBLE);
				}
				if (!eleJson.isNull("level")) {
					level = eleJson.getInt("level");
				}
				// Levels 0 to 7 are matched against the button tags as text; for example, 2
				// selects the button tagged "2". Other values leave the group as it is.
				if(level>=0 && level<8) {
					for (int i = 0; i < fireSetGroup.getChildCount(); i++) {
						RadioButton tmpRB = (RadioButton) fireSetGroup.getChildAt(i);
						tmpRB.setChecked(false);
						if (tmpRB.getTag().toString().equals(level + "")) {
							tmpRB.setChecked(true);
							break;
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找控件
	 */
	@Override
	public void findView() {
		super.findView();
		RadioButton rb1 = (RadioButton) fireSetGroup.findViewById(R.id.fire1000W);
		RadioButton rb2 = (RadioButton) fireSetGroup.findViewById(R.id.fire1400W);
		RadioButton rb3 = (RadioButton) fireSetGroup.findViewById(R.id.fire1800W);
		// Each label is the wattage followed by its localized fire-type name in brackets.
		rb1.setText("1000W" + "(" + getString(R.string.induction_fire_type1) + ")");
		rb2.setText("1400W" + "(" + getString( R.string.induction_fire_type2) + ")");
		rb3.setText("1800W" + "(" + getString(R.string.induction_fire_type3) + ")");
		openCloseGroup.setOnCheckedChangeListener(createOpenCloseListener());
		initExecTimeFragment();
	}

	private RadioGroup.OnCheckedChangeListener createOpenCloseListener(){
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing off only hides the fire levels. The checked fire button stays checked
				// and is still read by saveSettings.
				if (checkedId == R.id.induOpenRB) {
					fireSetGroup.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.induColseRB) {
					fireSetGroup.setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	/**
	 * 保存设置
	 */
	public void saveSettings(){
			JSONObject tmpJson = new JSONObject();
			// The level is the tag of the checked fire button, so it is stored as a string, not a
			// number. This lookup runs before the on/off test, so a fire button must be checked
			// even when off is chosen.
			String level = this.findViewById(fireSetGroup.getCheckedRadioButtonId()).getTag().toString();
			try {
				if (openCloseGroup.getCheckedRadioButtonId() == R.id.induOpenRB) {
					tmpJson.put("iface", "inductionCooker");
					tmpJson.put("level", level);
				} else {
					tmpJson.put("iface", "setOff");
				}
				tmpJson.put("nid", sceneData.getNodeId());
				tmpJson.put("devId", sceneData.getDeviceId());
				if (execTimeFragment.toJson() != null) {
					tmpJson.put("execTime", execTimeFragment.toJson());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The JSON and the link switch state travel back in sceneData as the "data" extra with
			// result code 0.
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
