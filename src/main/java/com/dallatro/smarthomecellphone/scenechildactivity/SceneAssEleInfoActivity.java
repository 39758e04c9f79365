/*
 * Shows the devices linked to a scene, taken from the static AddSceneActivity.sceneEles, in a list
 * under a header with back and title texts.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.SceneAssEleinfoItemAdapter;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;

public class SceneAssEleInfoActivity extends BaseActivity{

	private ListView dataList;

	private final String logTag = "SceneAssEleInfoActivity";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.scene_ass_ele_info_activity);
		
		findView();
		initValue();
	}
	
	/**
	 * 查找控件
	 */
	@Override
	public void findView(){
		super.findView();
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), getString(R.string.scene_assed_ele_info));
		dataList = (ListView)findViewById(R.id.data_lv);

		TextView ele_authority = (TextView) findViewById(R.id.title_ele_authority);
		// The authority column title is shown only when SysApplication.cameraVersion is at least
		// 400. Otherwise it is removed from the layout with GONE.
		if (SysApplication.cameraVersion >= 400){
			ele_authority.setVisibility(View.VISIBLE);
		}else{
			ele_authority.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 添加数据项
	 */
	@Override
	public void initValue(){
		super.initValue();
		// If sceneEles is null no adapter is set, and the list stays empty.
		if (AddSceneActivity.sceneEles != null){
			SceneAssEleinfoItemAdapter adapter = new SceneAssEleinfoItemAdapter(this, AddSceneActivity.sceneEles);
			dataList.setAdapter(adapter);
		}
		
	
	}
	

	
}
