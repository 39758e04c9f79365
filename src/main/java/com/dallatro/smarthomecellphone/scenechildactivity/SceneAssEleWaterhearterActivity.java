/*
 * Edits one water-heater action inside a scene. onCreate binds the two radio groups, wires them
 * and the execution-time fragment in findView, then showState pre-selects the on/off and level
 * buttons from the inherited eleJson. The level group is visible only while the open button is
 * checked, both on load and through the checked-change listener. On save, saveResult builds a JSON
 * command, stores it on the inherited sceneData and returns that object as the "data" extra before
 * the activity finishes.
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

public class SceneAssEleWaterhearterActivity extends BaseAssEleActivity {

	private ExecTimeFragment execTimeFragment;
	private RadioGroup openCloseRadioGroup;
	private RadioGroup levelSetRadioGroup;

	/**
	 * The fragment is seeded with the scene's child list as its time periods; saveResult reads its
	 * toJson output, so it has to exist before any save.
	 */
	private void addExecTimeFragment() {
		execTimeFragment = new ExecTimeFragment();
		execTimeFragment.setTimePeriods(sceneData.getChildList());
		getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_waterhearter);
		// Both groups are looked up before findView and showState, which use them directly.
		openCloseRadioGroup = (RadioGroup) findViewById(R.id.openCloseRG);
		levelSetRadioGroup = (RadioGroup) findViewById(R.id.levelSetRG);
		findView();
		showState();
	}

	public void showState() {
		try {
			if (eleJson != null) {
				String iface = null;
				// A missing or null "iface" becomes an empty string and so selects the open
				// button; only the exact value "setOff" selects the closed one.
				if (!eleJson.isNull("iface")) {
					iface = eleJson.getString("iface");
				} else {
					iface = "";
				}
				if (iface.equals("setOff")) {
					openCloseRadioGroup.check(R.id.induColseRB);
					levelSetRadioGroup.setVisibility(View.INVISIBLE);
				} else {
					openCloseRadioGroup.check(R.id.induOpenRB);
					levelSetRadioGroup.setVisibility(View.VISIBLE);
				}
				int level = 0;

				if (!eleJson.isNull("level")) {
					level = eleJson.getInt("level");
				} else {
					level = 0;
				}
				// Only levels 1 to 7 pick a button; 0, a missing level or a larger value leaves
				// the layout default. For level 3 the loop clears each button in turn and stops on
				// the one whose tag text is "3".
				if (level > 0 && level < 8) {
					for (int i = 0; i < levelSetRadioGroup.getChildCount(); i++) {
						RadioButton rb = (RadioButton) levelSetRadioGroup.getChildAt(i);
						rb.setChecked(false);
						if (rb.getTag().toString().equals(level + "")) {
							rb.setChecked(true);
							break;
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void findView() {
		super.findView();
		openCloseRadioGroup.setOnCheckedChangeListener(createCheckedListener());
		addExecTimeFragment();
	}

	private RadioGroup.OnCheckedChangeListener createCheckedListener() {
		return new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.induOpenRB:
					levelSetRadioGroup.setVisibility(View.VISIBLE);
					break;
				case R.id.induColseRB:
					levelSetRadioGroup.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		};
	}

	public void saveResult() {
		JSONObject json = new JSONObject();
		// The tag comes from whichever level button is checked, even in the closed state, but it
		// is written only for the open state.
		View rb = findViewById(levelSetRadioGroup.getCheckedRadioButtonId());
		String tag = rb.getTag().toString();
		try {
			if (openCloseRadioGroup.getCheckedRadioButtonId() == R.id.induOpenRB) {

				json.put("iface", "waterHeater");
				json.put("level", tag);
			} else {
				json.put("iface", "setOff");
			}
			json.put("nid", sceneData.getNodeId());
			json.put("devId", sceneData.getDeviceId());
			if (execTimeFragment.toJson() != null) {
				json.put("execTime", execTimeFragment.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sceneData.setJsonStr(json.toString());
		sceneData.setAssScene(switchButton.isChecked());
		Intent resultData = new Intent();
		resultData.putExtra("data", sceneData);
		setResult(RESULT_CANCELED, resultData);
	}

	@Override
	public View.OnClickListener createSaveListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveResult();
				SceneAssEleWaterhearterActivity.this.finish();
			}
		};
	}
}
