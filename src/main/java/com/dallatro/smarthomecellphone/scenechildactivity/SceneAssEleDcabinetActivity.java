/*
 * Edits one scene action for a "dcabinet" device, where two radio groups choose the up and down
 * settings and an ExecTimeFragment supplies optional execution times. onCreate inflates the
 * layout, then findView binds the groups and adds the fragment, and restoreSelection checks the
 * buttons stored in eleJson. Saving writes the choice as JSON into sceneData, sets its
 * associated-scene flag from switchButton, and returns the data with result code 0 before
 * finishing.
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

public class SceneAssEleDcabinetActivity extends BaseAssEleActivity {
	private ExecTimeFragment execTimeFragment;
	private RadioGroup upGroup;
	private RadioGroup downGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_dcabinet);
		findView();
		restoreSelection();
	}

	@Override
	public void findView() {
		super.findView();

		upGroup = (RadioGroup) this.findViewById(R.id.upSetRG);
		downGroup = (RadioGroup) this.findViewById(R.id.downSetRG);

		initExecTimeFragment();
	}

	/**
	 * Acts only when eleJson exists and its iface is "dcabinet"; a missing up or down value
	 * becomes "", which checks a button only if its tag is "".
	 */
	public void restoreSelection() {
		try {
			if (eleJson != null) {
				String ifaceString = eleJson.isNull("iface") ? "" : eleJson.getString("iface");
				if (ifaceString.equals("dcabinet")) {
					String up = eleJson.isNull("up") ? "" : eleJson.getString("up");
					String down = eleJson.isNull("down") ? "" : eleJson.getString("down");

					// Buttons are unchecked in turn until one whose tag equals the stored value is
					// checked; the loop stops there, so later buttons keep their state.
					for (int i = 0; i < upGroup.getChildCount(); i++) {
						RadioButton r = (RadioButton) upGroup.getChildAt(i);
						r.setChecked(false);
						if (r.getTag().toString().equals("" + up)) {
							r.setChecked(true);
							break;
						}
					}

					for (int i = 0; i < downGroup.getChildCount(); i++) {
						RadioButton r = (RadioButton) downGroup.getChildAt(i);
						r.setChecked(false);
						if (r.getTag().toString().equals("" + down)) {
							r.setChecked(true);
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void saveResult() {
		JSONObject json = new JSONObject();

		// Each group needs a checked button, because the chosen button's tag is stored as the
		// value.
		String upRB = findViewById(upGroup.getCheckedRadioButtonId()).getTag().toString();
		String downRB = findViewById(downGroup.getCheckedRadioButtonId()).getTag().toString();
		try {
			json.put("iface", "dcabinet");
			json.put("up", upRB);
			json.put("down", downRB);
			json.put("nid", sceneData.getNodeId());
			json.put("devId", sceneData.getDeviceId());

			// execTime is added only when the fragment returns a non-null value.
			if (execTimeFragment.toJson() != null) {
				json.put("execTime", execTimeFragment.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sceneData.setJsonStr(json.toString());
		sceneData.setAssScene(switchButton.isChecked());
		Intent it = new Intent();
		it.putExtra("data", sceneData);
		this.setResult(0, it);
	}

	@Override
	public View.OnClickListener createSaveListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveResult();
				finish();
			}
		};
	}

	private void initExecTimeFragment() {
		execTimeFragment = new ExecTimeFragment();
		// The fragment is given sceneData's child list, so sceneData must already be set when
		// findView runs.
		execTimeFragment.setTimePeriods(sceneData.getChildList());
		getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
	}
}
