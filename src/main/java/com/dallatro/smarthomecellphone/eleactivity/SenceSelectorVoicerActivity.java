/*
 * Lists the scenes that run immediately and lets the user pick at most one, returning it to the
 * caller as an activity result. onCreate reads the preselected scene id and device id, sets up the
 * list and a hidden save button, then loads scenes from the server command chosen by
 * SysApplication.cameraVersion. The handler's parseScenes fills the list shared with the adapter,
 * marking the scene that matches both extras. Tapping a row changes the selection and reveals the
 * save button, which puts the selected scene into the result intent and finishes.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音界面的场景设置
 *
 */
public class SenceSelectorVoicerActivity extends BaseActivity {
	private SceneListAdapter adapter;
	private ArrayList<Scene> data;
	private ListView listview;
	private Button saveButton;
	/**
	 * Together with devId, this identifies the scene to mark as selected when the list loads.
	 */
	private int sid=-1;//当前选择的场景id
	private String devId="";//当前选择的场景devId
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.act_sence_selector);
		readIntentExtras();
		initList();
		initSaveButton();
		loadScenes();
	} //endof onCreate

	private void readIntentExtras() {
		sid = getIntent().getIntExtra("sid", -1);
		// A missing extra leaves devId null; equalsIgnoreCase(null) is false, so then nothing is
		// preselected.
		devId=getIntent().getStringExtra("devId");
		// Created before initList so the adapter holds this same list and shows later additions
		// after notifyDataSetChanged.
		data = new ArrayList<Scene>();
	}

	private void initList() {
		HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
		headerBar.setTexts(getString(R.string.back), getString(R.string.sence_selector));
		adapter = new SceneListAdapter(this, data);
		listview = (ListView)findViewById(R.id.lvSence);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//单选方式
				Scene item=data.get(position);
				// Tapping the selected row clears it and leaves no selection; any other tap clears
				// every row and selects that one.
				if(item.getStatus()){
					item.setStatus(false);
				}else{
					for (int i = 0; i < data.size(); i++) {
						data.get(i).setStatus(false);
					}
					item.setStatus(true);
				}
				adapter.notifyDataSetChanged();
				// Shown after any tap, including one that clears the selection.
				saveButton.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initSaveButton() {
		saveButton = (Button)findViewById(R.id.btn_function);
		// Stays hidden until the first tap, so the result cannot be sent before the user touches
		// the list.
		saveButton.setVisibility(View.INVISIBLE);
		saveButton.setText(R.string.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_function:
						String sname="";
						int sightStatus=-1;
						String allDevIds="";
						// Shadows the field; if no row is selected, the result carries sid -1,
						// empty strings and sightStatus -1.
						int sid=-1;
						for(Scene item:data){
							if(item.getStatus()){
								sid=item.getSceneId();
								sname=item.getName();
								allDevIds=item.getDevId();
								sightStatus=item.getSightStatus();
								break;
							}
						}
						Intent intent=new Intent();
						intent.putExtra("sid", sid);
						intent.putExtra("devIdForSight", allDevIds);
						intent.putExtra("sname", sname);
						intent.putExtra("sightStatus", sightStatus);
						// The caller reads sid, devIdForSight, sname and sightStatus from this
						// intent.
						setResult(RESULT_OK, intent);
						finish();
						break;
					default:
						break;
				}
			}//endof onClick
		});
	}

	private Handler handler = new JsonResponseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingDialog.dismissDialog();
			switch (msg.what) {
				case R.string.get_result:
					try {
						// A reply without "data" throws and is only printed, leaving the list
						// empty.
						JSONArray data  = json.getJSONArray("data");
						Log.i("R.string.get_result",data.toString());
						parseScenes(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		};

	};

	public void loadScenes() {
		Message msg = handler.obtainMessage();
		msg.what = R.string.get_result;
		// Version 350 and up uses V3, 320 to 349 uses V2, and any other nonzero value below 320
		// uses the plain list; a version of 0 sends nothing and the list stays empty. For example,
		// 340 requests getSightListV2.
		if(SysApplication.cameraVersion != 0 && SysApplication.cameraVersion >= 350){
			sendDatatoServer("getSightListV3", msg);
		}else if(SysApplication.cameraVersion != 0 && SysApplication.cameraVersion >= 320){
			sendDatatoServer("getSightListV2", msg);
		}else if(SysApplication.cameraVersion != 0 && SysApplication.cameraVersion < 320){
			sendDatatoServer("getSightList", msg);
		}
	}

	/**
	 * Appends to data without clearing, so it relies on loadScenes being called once, from
	 * onCreate.
	 */
	protected void parseScenes(JSONArray array)  {
		if(array != null){
			for(int i=0;i<array.length();i++){
				Scene item=new Scene();
				try {
					// A missing key throws and leaves that item's later fields unset, but the item
					// still goes through the checks below.
					JSONObject obj = (JSONObject) array.opt(i);
					item.setSceneId(obj.getInt("ID"));
					   item.setName(obj.getString("Name"));
		                if(!obj.isNull("devId")){
		                	item.setDevId(obj.getString("devId"));
		                }
					item.setTime(obj.getString("ExecTime"));
					item.setSort(obj.getInt("Sort"));
					item.setSightStatus(obj.getInt("Status"));
					// Every scene starts unselected; only the match below turns one on.
					item.setStatus(false);
					item.setImgName(obj.getString("Icon"));
	                if(!obj.isNull("Lastest")){
	                	item.setLast(obj.getInt("Lastest"));
	                }
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For example, extras sid 4 and devId "AB" select scene ID 4 with devId "ab",
				// because the device comparison ignores case.
				if(item.getSceneId()==sid&&(item.getDevId().equalsIgnoreCase(devId))){
					item.setStatus(true);
				}
				// The filter runs after preselection, so a preselected scene that does not run
				// "now" is dropped from the list.
				if(item.getTime().equals("now")){//只取立即执行的
					data.add(item);
				}
			} //endof for i <array.length
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the activity's data list itself, so changes to data show after notifyDataSetChanged.
	 */
	public class SceneListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Scene> items;

		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item click handler works from the position instead.
			return 0;
		}
		
		public SceneListAdapter(Context context,ArrayList<Scene> items) {
			this.context=context;
			this.items=items;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; its holder is stored in the
			// tag and reused.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.adapter_security_list_item_selector, null);
				ViewHolder holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.stateIcon=((ImageView) convertView.findViewById(R.id.img_scene_bufang));
				holder.typeIcon=((ImageView) convertView.findViewById(R.id.ico));
				convertView.setTag(holder);
			}
			Scene it=items.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.nameView.setText(it.getName());
			
			// The left icon shows selection, and the type icon shows the disabled image when
			// sightStatus is 0.
			if(it.getStatus()){
				holder.stateIcon.setImageResource(R.drawable.selected);
			}else{
				holder.stateIcon.setImageResource(R.drawable.unselected);
			}
			if(it.getSightStatus()==0){
				holder.typeIcon.setImageResource(R.drawable.scene_disable);
			}else{
				holder.typeIcon.setImageResource(R.drawable.scene);
			}
				
			return convertView;
		}

		/** holder */
		private class ViewHolder {
			private TextView nameView;
			private ImageView stateIcon;
			private ImageView typeIcon;
		}
	}//endof SceneListAdapter
}
