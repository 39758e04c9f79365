/*
 * Links one panel bit to a scene and saves that link. onCreate requests the scene list with a
 * command chosen by SysApplication.cameraVersion. The reply (what 1003) fills sceneList with only
 * the scenes whose ExecTime is "now", and tapping a row records sightId and sightDevId. save()
 * then sends a create (1004) or update (1005) command depending on isNew. On status 1 the dialog
 * closes and onSceneSaved runs. The panel, bit, device and initial-scene setters must be called
 * before show().
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneRelationDialog extends MessageDialog implements
		android.view.View.OnClickListener {

	/**
	 * Called with no null check after a successful save, so setCallback must be called before any
	 * save can finish.
	 */
	public interface RefreshCallback {
		public void onSceneSaved();
	}

	private ListView listView;
	private Button saveButton;
	private ArrayList<Scene> sceneList;

	/**
	 * true sends sightPanelAss; false sends sightPanelUpdateAss.
	 */
	private boolean isNew = true;
	/**
	 * -1 marks an unset value; save() sends nothing while sightId is -1 or bit is below 1.
	 */
	private int  panelId=-1;
	private int bit=-1;
	private String devId;
	private int sightId=-1;
	private String sightDevId;
	/**
	 * A row tap overwrites sightDevId but leaves this value alone. On version 500 and above it
	 * decides which row the adapter marks as selected.
	 */
	private String initialSightDevId;

	private RefreshCallback callback;

	private Context context;

	public SceneRelationDialog(Context context) {
		super(context);
		this.context = context;
		setTitle(R.string.scen_relation_make);
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setPanelId( int id){
		this.panelId=id;
	}
	public void setDevId( String id){
		this.devId=id;
	}
	public void setBit( int bit){
		this.bit=bit;
	}
	public void setSightId( int id){
		this.sightId=id;
	}
	/**
	 * Sets both the initial and the current device id, so a save without any row tap sends the
	 * scene's original device.
	 */
	public void setInitialSightDevId( String  sightId){
		this.initialSightDevId=sightId;
		this.sightDevId=sightId;
	}
	public void setCallback(RefreshCallback callback) {
		this.callback = callback;
	}

	private SendDataDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_scen_guanlian);
		loading=new SendDataDialog(context);
		sceneList = new ArrayList<Scene>();
		initViews();

		loadSightList();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lvScen);
		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			save();
			break;
		default:
			break;
		}
	}

	private void loadSightList() {
		Message message=handler.obtainMessage();
		message.what=1003;
		// 350 and above use getSightListV3, 320 to 349 use getSightListV2, and any other nonzero
		// value below 320 uses getSightList. Version 0 matches no branch, so nothing is requested
		// and the list stays empty.
		if (SysApplication.cameraVersion!=0&&SysApplication.cameraVersion>=350) {
			sendMessage("getSightListV3", message);
		} else if(SysApplication.cameraVersion!=0&&SysApplication.cameraVersion>=320) {
			sendMessage("getSightListV2", message);
		}else if(SysApplication.cameraVersion!=0&&SysApplication.cameraVersion<320){
			sendMessage("getSightList", message);
		}
	}
	private void save() {
		// Returns silently, e.g. for a new link where no row has been tapped yet.
		if (sightId==-1||bit<1) {
			return;
		}

		Message message=handler.obtainMessage();
		if (isNew) {
			// 新增视景面板
			message.what=1004;
			// With pid 4, bit 2 and sid 11 this gives
			// "sightPanelAss?pid=4&bit=2&sid=11&devIdForSight=…&devId=…"; %s formats a null device
			// id as "null".
			sendMessage(String.format("sightPanelAss?pid=%d&bit=%d&sid=%d&devIdForSight=%s&devId=%s",
					panelId, bit, sightId,sightDevId,devId), message);
		} else {
			// 修改视景面板
			message.what=1005;
			sendMessage(String.format("sightPanelUpdateAss?pid=%d&bit=%d&sid=%d&devIdForSight=%s&devId=%s",
					panelId, bit,sightId,sightDevId, devId), message);
		}

	}

	/**
	 * Does nothing for a null array; otherwise it rebuilds sceneList and installs a new adapter
	 * and row-click listener.
	 */
	private void populateList(JSONArray data) throws JSONException {
		if (data!=null) {
			sceneList.clear();
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.getJSONObject(i);
				int sceneId = object.getInt("ID");
				String name = object.getString("Name");
				String iconName = object.getString("Icon");
				// Only scenes that run immediately are listed. ID, Name and Icon are read before
				// this check, so a missing field throws JSONException even for an entry that would
				// be skipped. That leaves sceneList cleared and no new adapter set.
				if (!object.getString("ExecTime").trim().toLowerCase().equals("now")) {
					continue;
				}
				Scene scene = new Scene();
				scene.setSceneId(sceneId);
				scene.setName(name);
				scene.setImgName(iconName);
				// devId is optional and is copied only when present and non-null.
				if (!object.isNull("devId")) {
					scene.setDevId(object.getString("devId"));
				}

				sceneList.add(scene);
			}

			SceneAdapter adapter = new SceneAdapter(context, sceneList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the visible rows exist as child views, so clearing their markers and
					// then marking the tapped view shows a single selection.
					int count = parent.getChildCount();
					for (int i=0; i < count; i++) {
						View v = parent.getChildAt(i);
						if (v != null) {
							v.findViewById(R.id.ivSelect).setVisibility(View.GONE);
						}
					}

					view.findViewById(R.id.ivSelect).setVisibility(View.VISIBLE);
					// position indexes sceneList directly, because the adapter shows that list in
					// the same order.
					sightId=sceneList.get(position).getSceneId();
					sightDevId=sceneList.get(position).getDevId();
				}
			});
		}
	}

	private Handler handler=new JsonResponseHandler(){

		@Override
		public void handleMessage(Message msg) {
			// The super call runs first because it fills the status, json and this.msg fields that
			// the cases below read.
			super.handleMessage(msg);
			// Every reply dismisses the loading dialog, whatever its what value.
			loading.dismissDialog();
			switch (msg.what) {
				case 1003:
				{
					// 请求全部情景列表
					if (status == 1) {
						// 请求成功
						try {
							// A JSONException here, such as a missing data array, is only logged,
							// and the list keeps its previous contents.
							populateList(json.getJSONArray("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showLong(context, this.msg);
					}
				}
				break;
				case 1004:
				{
					// 新增视景面板关联
					ToastUtil.showLong(context, this.msg);
					// Only status 1 closes the dialog and notifies the callback; otherwise the
					// toast shows the reply's msg and the user can choose again.
					if (status==1) {
						dismiss();
						callback.onSceneSaved();
					}
				}
				break;
				case 1005:
				{
					ToastUtil.showLong(context, this.msg);
					if (status==1) {
						dismiss();
						callback.onSceneSaved();
					}
				}
				break;
			}
		}};
	public   final class SceneAdapter extends BaseAdapter {

		private ArrayList<Scene> items;
		private Context context;

		public SceneAdapter(Context context, ArrayList<Scene> items) {
			this.context = context;
			this.items = items;
		}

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
			// Every row id is 0; selection uses position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_scene_relation,
						null);
				convertView.setTag(holder);
				holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.name = (TextView) convertView.findViewById(R.id.tvName);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Scene scene = items.get(position);

			// Icon names map to drawables: "openall.png" and "closeall.png" have their own; any
			// other name gets custommodel.
			int iconId=R.drawable.custommodel;

			if (scene.getImgName().equals("openall.png")) {
				iconId=R.drawable.openall;
			} else if(scene.getImgName().equals("closeall.png")){
				iconId=R.drawable.closeall;
			}
			// From version 500 a row is marked only if its devId also equals initialSightDevId,
			// with two nulls counting as equal; below 500 the scene id alone marks it.
			if(scene.getSceneId()==sightId){
				if(SysApplication.cameraVersion!=0&&SysApplication.cameraVersion>=500){
					if(scene.getDevId()==null?initialSightDevId==null:scene.getDevId().equals(initialSightDevId)){
						holder.selectIcon.setVisibility(View.VISIBLE);
					}else{
						holder.selectIcon.setVisibility(View.GONE);
					}
				}else{
					holder.selectIcon.setVisibility(View.VISIBLE);
				}
			}else{
				holder.selectIcon.setVisibility(View.GONE);
			}

			holder.icon.setImageResource(iconId);
			holder.name.setText(scene.getName());
			return convertView;
		}

		class ViewHolder {
			public ImageView icon;
			public TextView name;
			public ImageView selectIcon;
		}
	}
}
