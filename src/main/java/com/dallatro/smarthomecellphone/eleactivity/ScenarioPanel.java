/*
 * Shows one row per button or port of the clicked scene panel and lets the user open, create, edit
 * or remove the scene linked to each row. onCreate calls initViews, which first has initData build
 * the bare rows from the clicked item and then attaches the adapter and click handlers. onResume,
 * a saved dialog and a successful delete each call refreshList, which queries the server through
 * panelHandler. The handler's parseList rebuilds the bare rows and copies each returned scene onto
 * the row whose port matches. The datalist is shared by the adapter, the handlers and parseList,
 * and is changed only on the main thread.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.ScenePanelAssScene;
import com.dallatro.smarthomecellphone.adapter.ScenePanelAdapter;
import com.dallatro.smarthomecellphone.dialog.SceneRelationDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.model.ScenePanelItem;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenarioPanel extends BaseEleActivity{
	/**
	 * Read from the intent (default 0); it is sent to the server only when slltcType contains
	 * "SLLTC".
	 */
	private int port;
	private ArrayList<ScenePanelItem> datalist;
	private TextView tv;
	private ScenePanelAdapter adapter;
	private ListView listview;
	/**
	 * Kept non-null (a missing extra becomes "") so the contains() checks on it never see null.
	 */
	private String slltcType="";
	private boolean isMultiple=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_sceneario_panel);
		HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
		headerBar.setTexts(backLabel, electricName);

		datalist = new ArrayList<ScenePanelItem>();
		initViews();
	}

	protected void onResume() {
		super.onResume();
		refreshList();
	}

	/**
	 * Appends to datalist without clearing it, so callers that rebuild the list clear it first;
	 * calling it on a filled list would duplicate every row.
	 */
	private void initData(){
		port = getIntent().getIntExtra("port", 0);
		slltcType = getIntent().getStringExtra("slltcType");
		if(slltcType==null){
			slltcType = "";
		}
		
		System.out.println("initData:eleType:"+electricType+",slltcType:"+slltcType+",clickItem:"+
		clickedItem.getElectricType());
		
		// A scene panel gives exactly one row; any other device gives one row per entry of its
		// multi list, each with that entry's name and port.
		if("sightpanel".equals(electricType)||"sightpanel".equals(clickedItem.getElectricType())){
			ScenePanelItem item = new ScenePanelItem();
			item.setSDevId(clickedItem.getDeviceId());
			item.setPanelDevId(clickedItem.getDeviceId());
			item.setPanelId(clickedItem.getElectricId());
			item.setPanelNodeId(nodeId);
			//判断是否为多键控制器
			if(electricType.contains("SLLTC")||slltcType.contains("SLLTC")){
				item.setZwPort(clickedItem.getElectricZwavePort());
			}else{
				item.setZwPort(1);
			}
			item.setPanelName(clickedItem.getElectricName());
			datalist.add(item);
		}else{
			// For example, a multi list with ports 1, 2 and 3 yields three rows sharing the same
			// device, panel id and node id.
			for(int i=0;i<clickedItem.getMulitList().size();i++){
				ScenePanelItem item = new ScenePanelItem();
				item.setSDevId(clickedItem.getDeviceId());
				item.setPanelName(((MultiElectric) clickedItem.getMulitList().get(i)).getEleName());
				item.setPanelDevId(clickedItem.getDeviceId());
				item.setPanelId(clickedItem.getElectricId());
				item.setPanelNodeId(nodeId);
				item.setZwPort(((MultiElectric) clickedItem.getMulitList().get(i)).getElePort());
				datalist.add(item);
			}
		}
		Logger.logInfo("datalist.size=", ""+datalist.size());
	}

	private void initViews(){
		initData();
		adapter = new ScenePanelAdapter(this, datalist);
		listview = (ListView)findViewById(R.id.gv);
		tv = (TextView)findViewById(R.id.tv_sightpannel_name);
		tv.setText(electricName);
		listview.setAdapter(adapter);

		//ListView点击事件 跳转到关联场景的列表
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The item is passed whole as an extra, so ScenePanelItem has to be Serializable
				// or Parcelable for putExtra to accept it.
				ScenePanelItem item = (ScenePanelItem) datalist.get(position);
				Intent intent = new Intent(ScenarioPanel.this, ScenePanelAssScene.class);
				intent.putExtra("scenePanel", item);
				startActivity(intent);
			}

		});
		//关联场景的点击事件
		adapter.setFirstListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The clicked view's tag holds the row's item.
				ScenePanelItem item = (ScenePanelItem) view.getTag();

				SceneRelationDialog dialog = new SceneRelationDialog(ScenarioPanel.this);

				// A new link carries no scene id; the panel's own device id and the row's port
				// identify the slot.
				dialog.setNew(true);
				dialog.setPanelId(nodeId);
				dialog.setDevId(item.getPanelDevId());
				dialog.setBit(item.getZwPort());

				dialog.setCallback(new SceneRelationDialog.RefreshCallback() {
					@Override
					public void onSceneSaved() {
						refreshList();
					}
				});

				dialog.show();
			}
		});

		//自动关联点击事件
		adapter.setThirdListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ScenePanelItem item = (ScenePanelItem) view.getTag();
				// The parent view's tag holds the linked scene id as text; Integer.valueOf throws
				// NumberFormatException if it is not a number.
				int id = Integer.valueOf(((View) view.getParent()).getTag().toString());

				SceneRelationDialog dialog = new SceneRelationDialog(ScenarioPanel.this);

				// Editing passes the current scene id and that scene's device id so the dialog can
				// start from the existing link; the device id sent is the activity's devId, not
				// the row's.
				dialog.setNew(false);
				dialog.setPanelId(nodeId);
				dialog.setSightId(id);
				dialog.setInitialSightDevId(item.getSDevId());
				dialog.setDevId(devId);
				dialog.setBit(item.getZwPort());

				dialog.setCallback(new SceneRelationDialog.RefreshCallback() {
					@Override
					public void onSceneSaved() {
						refreshList();
					}
				});

				dialog.show();
			}
		});

		//删除关联场景点击事件
		adapter.setSecondListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScenePanelItem item = (ScenePanelItem) view.getTag();
				int bit = item.getZwPort();
				int id = Integer.valueOf(((View) view.getParent()).getTag().toString());
				// The server's reply arrives in panelHandler under the DELETE case.
				removeAssociation(id, bit, devId);
			}
		});
	}

	private Handler panelHandler = new JsonResponseHandler() {
		public void handleMessage(Message msg) {
			// The superclass call comes first because status, json and msg read below are set by
			// it; the loading dialog is dismissed for every message.
			super.handleMessage(msg);
			loadingDialog.dismissDialog();
			switch (msg.what) {
				case R.string.get_result:
					try {
						// Status 1 fills rows from "data"; status 2 shows the server text and
						// resets the rows to bare panel rows with no scenes; any other status only
						// shows the text. Parse errors are printed and the list is left as it was.
						if(status==1){
							JSONArray data  = json.getJSONArray("data");
							parseList(data);
						}else if(status == 2){
							ToastUtil.showLong(ScenarioPanel.this, super.msg);
							datalist.clear();
							initData();
							adapter.notifyDataSetChanged();
						}else{
							ToastUtil.showLong(ScenarioPanel.this, super.msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.string.DELETE:
					ToastUtil.showLong(ScenarioPanel.this, super.msg);
					// Only a successful delete reloads, so a failed one leaves the shown link in
					// place.
					if(status==1){
						refreshList();
					}
					break;
				default:
					break;
			}
		};
	};

	protected void refreshList() {
		Message msg = panelHandler.obtainMessage();
		msg.what = R.string.get_result;
		// For example, electricId 5, port 2 and devId "abc" give
		// getsightPanelAssList?id=5&port=2&devId=abc; without SLLTC the port part is left out.
		if(slltcType.contains("SLLTC") ){
			sendDatatoServer("getsightPanelAssList?id="+electricId+"&port="+port+"&devId="+devId,msg);
		}else{
			sendDatatoServer("getsightPanelAssList?id="+electricId+"&devId="+devId,msg);
		}
	}

	protected void removeAssociation(int id, int bit, String dev) {
		Message msg = panelHandler.obtainMessage();
		msg.what = R.string.DELETE;
		// For example, id 7, nodeId 3, bit 2 and dev "abc" give
		// sightPanelRemoveAss?sid=7&pid=3&bit=2&devId=abc.
		sendDatatoServer(String.format(
				"sightPanelRemoveAss?sid=%d&pid=%d&bit=%d&devId=%s",id,nodeId, bit,dev), msg);
	}

	/**
	 * A null array changes nothing. Otherwise the bare rows are rebuilt, then each entry is
	 * matched to the first row with the same port; entries for unknown ports are ignored, and one
	 * bad entry is skipped without stopping the rest. For example, an entry {Port:2, ID:9,
	 * Name:"Night"} sets scene 9 "Night" on the port-2 row.
	 */
	public void parseList(JSONArray array) throws JSONException{
		if(array != null){
			datalist.clear();
			initData();
			for(int i=0;i<array.length();i++){
				try {
					JSONObject assSightObject = (JSONObject)array.getJSONObject(i);
					int port = assSightObject.getInt("Port");
					for (int j = 0; j < datalist.size(); j++) {
						if (datalist.get(j).getZwPort() == port) {

							ScenePanelItem item = datalist.get(j);

							int id = assSightObject.getInt("ID");
							item.setSid(id);

							String sightName = assSightObject.getString("Name");
							item.setSName(sightName);

							String devId = assSightObject.getString("devIdForSight");
							item.setSDevId(devId);
							// Only the first row with that port is filled; a later entry with the
							// same port overwrites it.
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

}
