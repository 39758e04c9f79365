/*
 * Base for screens that edit one scene linkage item. In onCreate it reads a SceneAssEleItem from
 * the "data" intent extra, copies its enabled flag and parses its JSON string into the static
 * eleJson. If the intent or extra is missing, the activity finishes. findView builds the action
 * bar, attaches the subclass listener from createSaveListener to the save button and turns the
 * switch on.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAssEleActivity extends BaseActivity {
	private final String tag = BaseAssEleActivity.class.getSimpleName();

	public SceneAssEleItem sceneData;		//包含场景联动信息。
	
	public SwitchButton switchButton;
	/**
	 * Static, so all instances share it; it holds whichever JSON string was parsed last.
	 */
	public static JSONObject eleJson;
	public boolean sceneEnabled;			// 场景的启用状态。
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取场景联动数据
		boolean bSuccess = loadSceneData();
		if (!bSuccess) {
			// 读取传入参数失败，则关闭此Activity。
			finish();
		}
	}
	
	protected boolean loadSceneData(){
		Intent intent = getIntent();
		if (intent == null)
			return false;
		sceneData = (SceneAssEleItem) intent.getSerializableExtra("data");
		if(sceneData == null)
			return false;
		sceneEnabled = sceneData.isAssScene();
		String cmdString = sceneData.getJsonStr();
		try {
			// With no JSON string, eleJson is not reset and keeps the value of an earlier load; a
			// parse error is only printed, and the method still returns true.
			if(cmdString != null) {
				eleJson = new JSONObject(cmdString);
			}
			Log.v(tag, "jsonStr:"+cmdString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	@Override
	public void findView() {
		super.findView();
		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(getString(R.string.scene_ele_control_cmd));
		// The action bar button gets empty text and no listener; saving goes through
		// scene_ass_save_btn below.
		actionBar.setSaveButton("", null);
		findViewById(R.id.scene_ass_save_btn).setOnClickListener(createSaveListener());
		switchButton = (SwitchButton) findViewById(R.id.sb_scene_ass);
		switchButton.setOnCheckedChangeListener(checkedChangeListener);
		// The switch always starts checked here, independent of sceneEnabled.
		switchButton.setChecked(true, false);	
	}
	
	public abstract View.OnClickListener createSaveListener();
	
	public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
		}
	};
	
	@Override
	public void finish() {
		super.finish();
	}

}
