/*
 * Links a security sensor to either a device chosen by room or an immediate scene, then saves the
 * link with the se315Relation command. The sensor is identified by nodeId, eId and devId from the
 * intent. Every request goes through sendDatatoServer with a Message whose what code tells
 * messageHandler how to parse the reply: 100 for rooms, 103 for devices, 300 for scenes and 102
 * for save. The screen first loads rooms, and choosing a room loads its devices. Scenes load when
 * scene mode is first picked. mode decides whether save uses electricIndex into electricList or
 * sceneIndex into sceneList.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.adapter.ChooseImgAdapter;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Config;
import com.dallatro.smarthomecellphone.model.DeviceStatus;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 安防联动：关联电器或情景
 * 
 */
public class SecurityAssociationAct extends  BaseActivity {
	private GridView sceneGridView;
	private GridView electricGridView;
	/**
	 * nodeId, eleId and devId come from the intent extras and are sent as nid, eid and devId when
	 * saving.
	 */
	private int nodeId;
	private int eleId;
	private ArrayList<DeviceStatus> sceneList;
	private ArrayList<DeviceStatus> electricList;
	private ChooseImgAdapter sceneAdapter;
	private ChooseImgAdapter electricAdapter;
	private Context activityContext;
	private JSONArray sceneData;
	private JSONArray electricData;
	/**
	 * 0 means device mode and 1 means scene mode; the radio group sets it.
	 */
	private int mode = 0;
	private int modeScene = 1;
	/**
	 * -1 means nothing is picked, and save refuses to send while an index is negative.
	 */
	private int sceneIndex = -1;
	private int electricIndex = -1;
	private Spinner roomSpinner;
	private LinearLayout sceneLayout;
	private RelativeLayout roomLayout;
	private SendDataDialog loadingHelper;
    private JSONArray roomData;
    private String devId;
    
    
	/*
	 * 业务处理网络回调Handler
	 * */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject reply = new JSONObject();
			String hint = "";
			int status = -1;
			
			if(msg.obj != null){
				try {
					reply = new JSONObject(msg.obj.toString());
					status = reply.getInt("status");
					hint = reply.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			loadingDialog.dismissDialog();
			switch (msg.what) {
				case 1000003:   //登陆身份无效，重新登陆
					Intent intent = new Intent(activityContext,LoginActivity.class);
					activityContext.startActivity(intent);
					((Activity) activityContext).finish();
					break;
				case 300:
					loadingHelper.dismissDialog();
					if(status == 1){
						try {
							sceneData = reply.getJSONArray("data");
							showScenes(sceneData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(status == 2){
						// Status 2 is treated as an empty list, which clears the grid. Because the
						// length is then 0, a later switch to scene mode requests the scenes
						// again.
						sceneData = new JSONArray();
						showScenes(sceneData);
						ToastUtil.showLong(activityContext, hint);
					}else{
						ToastUtil.showLong(activityContext, hint);
					}
					
					break;
				case 103:
					loadingHelper.dismissDialog();
					if(status == 1){
						try {
							electricData = reply.getJSONArray("data");
							showElectrics(electricData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(status == 2){
						electricData = new JSONArray();
						showElectrics(electricData);
						ToastUtil.showLong(activityContext, hint);
					}else{
						ToastUtil.showLong(activityContext, hint);
					}
					break;
				// Reply to the save request: status 1 closes the screen, anything else toasts the
				// server message.
				case 102:
					loadingHelper.dismissDialog();
					if(status == 1)closeActivity();
					else ToastUtil.showLong(activityContext, hint);
					break;
				case 100:
					loadingHelper.dismissDialog();
					if(status == 1){
						try {
							 roomData = reply.getJSONArray("data");
							 showRooms(roomData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(status == 2){
						roomData = new JSONArray();
						showRooms(roomData);
						ToastUtil.showLong(activityContext, hint);
					}else{
						ToastUtil.showLong(activityContext, hint);
					}
					break;
				case 110:
					loadingHelper.dismissDialog();
					break;
				default:
					break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_add_security_association);
		// getExtras() returns null when the intent carries no extras, so this line then throws. A
		// missing int key reads as 0.
		nodeId = getIntent().getExtras().getInt("nodeId");
		eleId = getIntent().getExtras().getInt("eId");
		devId =  getIntent().getExtras().getString("devId");
		HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name) ;
		headerBar.setTexts(getString(R.string.anfang315_set), getString(R.string.security_ass_title));
		// activityContext must be set before the handler and the adapters use it.
		activityContext = this;		
		initLoading();
		findView();
		loadRoomList();
	}
	
	protected void initLoading() {
		loadingHelper = new SendDataDialog(this);
	}

	@Override
	public void findView() {
		roomSpinner = (Spinner)findViewById(R.id.roomSpinner);
		sceneGridView = (GridView)findViewById(R.id.sceneGV);
		electricGridView = (GridView)findViewById(R.id.electricGV);
		roomLayout = (RelativeLayout)findViewById(R.id.roomLayout);
		sceneLayout = (LinearLayout)findViewById(R.id.sceneLayout);
		findViewById(R.id.saveBtn).setOnClickListener(createSaveListener());
		// The starting layout matches mode 0, device mode.
		roomLayout.setVisibility(View.VISIBLE);
		sceneLayout.setVisibility(View.GONE);
		RadioGroup cmdRg =(RadioGroup) findViewById(R.id.cmdRg);
		cmdRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.electricBtn:
						mode = 0;
						roomLayout.setVisibility(View.VISIBLE);
						sceneLayout.setVisibility(View.GONE);
						break;
					case R.id.sceneBtn:
						mode = 1;
						roomLayout.setVisibility(View.GONE);
						sceneLayout.setVisibility(View.VISIBLE);
						// Scenes are requested only when none are loaded yet, so switching modes
						// back and forth reuses sceneData.
						if(sceneData == null || sceneData.length() <=0){
							loadSceneList();
						}
						break;
				}
			}
		});
		
	}

	protected View.OnClickListener createSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown first and closed right away if validation fails. Otherwise
				// case 102 closes it.
				loadingHelper.showDialog();
				Message msg = messageHandler.obtainMessage();
				msg.what = 102;
				if(mode == 0){
					if(electricIndex < 0 ){
						loadingHelper.dismissDialog();
						ToastUtil.showShortResource(activityContext, R.string.NOT_CHOOSE_ASS_ELE);
					}else{
						DeviceStatus ss=     electricList.get(electricIndex);
						// The statusLevel is the MultiElectrics count set in showElectrics. For
						// example, 3 entries give "1,2,3"; any level other than 2, 3 or 4 sends
						// "0".
						String ports="0";
						if (ss.getStatusLevel()==2)
							ports="1,2";
						else if (ss.getStatusLevel()==3)
							ports="1,2,3";
						else if (ss.getStatusLevel()==4)
							ports="1,2,3,4";
						// rnid is the device's NodeId, stored as statusType, and devId2 is its
						// devId, stored as statusDesc.
						String url = "se315Relation"+
								"?nid="+nodeId+
								"&eid="+eleId+
								"&rnid="+electricList.get(electricIndex).getStatusType()+
								"&ports="+ports+
								"&devId="+devId+
								"&devId2="+electricList.get(electricIndex).getStatusDesc()
								;
						sendDatatoServer(url, msg);
					}
				}else{
					if(sceneIndex < 0 ){
						loadingHelper.dismissDialog();
						ToastUtil.showShortResource(activityContext, R.string.NOT_CHOOSE_ASS_ELE);
					}else{
						// In scene mode rnid is always 1, and ports carries the scene's ID.
						String url = "se315Relation"+
								"?nid="+nodeId+
								"&eid="+eleId+
								"&rnid="+1+
								"&ports="+sceneList.get(sceneIndex).getStatusType()+
								"&devId="+devId+
								"&devId2="+sceneList.get(sceneIndex).getStatusDesc()
								;
						sendDatatoServer(url, msg);
					}
				}
			}
		};
	}
	
	protected void loadElectricByRoom(int rId){
		Message msg = messageHandler.obtainMessage();
		msg.what = 103;
        // The reply comes back as what 103 and is drawn by showElectrics.
        String url = "getPowerPackEle"+
        "?rid="+rId+
        "\r\n"
        ;
		sendDatatoServer(url, msg);
	}
	
	protected void loadSceneList(){
		Message msg = messageHandler.obtainMessage();
		msg.what = 300;
        // The command depends on cameraVersion: 350 or more uses V3, 320 to 349 uses V2, and any
        // other nonzero value below 320 uses the plain form. At 0 no request is sent and the scene
        // grid stays empty.
        if(SysApplication.cameraVersion!=0 && SysApplication.cameraVersion>=350){
        	sendDatatoServer("getSightListV3", msg);
        }
        else if(SysApplication.cameraVersion!=0 && SysApplication.cameraVersion>=320){
        	sendDatatoServer("getSightListV2", msg);
		}else if(SysApplication.cameraVersion!=0 && SysApplication.cameraVersion<320){
			sendDatatoServer("getSightList", msg);
		}
	}
	
	protected void loadRoomList(){
		Message msg = messageHandler.obtainMessage();
		msg.what = 100;
        String url = "getRoom"+
        "\r\n"
        ;
		sendDatatoServer(url, msg);
	}
	
	/**
	 * Builds one Config per room. names and rooms are filled together, so a spinner position also
	 * indexes rooms. If a field is missing mid-parse, the room is still added with the fields read
	 * so far.
	 */
	protected void showRooms(JSONArray datas) {
		if(datas != null){
			final ArrayList<Config> rooms = new ArrayList<Config>();
			ArrayList<String> names = new ArrayList<String>();
			for(int k = 0; k < datas.length(); k++){
				Config room = new Config();
				try {
					JSONObject obj = (JSONObject) datas.opt(k);
					room.setConfigName(obj.getString("RoomName"));
					room.setConfigId(obj.getInt("RoomID"));
					room.setConfigValue(obj.getString("RoomIcon"));
					room.setConfigType(obj.getInt("Order"));
					room.setConfigLevel(obj.getInt("eleCount"));
					if(!obj.isNull("devId")){
						room.setConfigRemark(obj.getString("devId"));
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			     //分享过滤
                	if(SysApplication.cameraVersion>=500){
						if(devId!=null&&
								room.getConfigRemark()!=null){
							if(devId.equals(room.getConfigRemark())){
								names.add(room.getConfigName());
								rooms.add(room);
							}
						}
					}else{
						names.add(room.getConfigName());
						rooms.add(room);
					}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityContext, 
					android.R.layout.simple_spinner_item,names);
					adapter.setDropDownViewResource(
									android.R.layout.select_dialog_singlechoice);
			roomSpinner.setAdapter(adapter);
			// Spinner also reports its initial selection, so the first room's devices load without
			// a tap.
			roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// This guards an empty list. Resetting electricIndex stops a choice from the
					// previous room's list from being saved against the new list.
					if(rooms.size() > 0 && rooms.size() > position){
						loadElectricByRoom(rooms.get(position).getConfigId());
						electricIndex = -1;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	
	/**
	 * Refills the reused sceneList and binds a new adapter on every call. A grid tap stores the
	 * position in sceneIndex and highlights it.
	 */
	protected void showScenes(JSONArray scenes) {
		if(scenes != null){
			if(sceneList == null){
				sceneList = new ArrayList<DeviceStatus>();
			}else{
				sceneList.clear();
			}
			for(int k = 0; k < scenes.length(); k++){
				JSONObject obj = (JSONObject) scenes.opt(k);
				DeviceStatus scene = new DeviceStatus();
				try {
					scene.setStatusType(obj.getInt("ID"));
					scene.setDeviceName(obj.getString("Name"));
					scene.setDeviceCode(obj.getString("Icon"));
					if(!obj.isNull("devId")){
						scene.setStatusDesc(obj.getString("devId"));
                    }
					// Only scenes whose ExecTime is "now" are offered; others are parsed and
					// dropped.
					if(obj.getString("ExecTime").equals("now"))sceneList.add(scene);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sceneAdapter = new ChooseImgAdapter(activityContext, sceneList);
			sceneGridView.setAdapter(sceneAdapter);
			sceneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sceneIndex = position;
					sceneAdapter.setSelectedIndex(position);
				}
			});
		}
	}
	
	/**
	 * Refills the reused electricList from the reply. A device is added only when every required
	 * field reads without error. statusLevel takes the MultiElectrics length and later decides
	 * ports on save.
	 */
	protected void showElectrics(JSONArray electrics) {
		if(electrics != null){
			if(electricList == null){
				electricList = new ArrayList<DeviceStatus>();
			}else{
				electricList.clear();
			}
			
			for(int k = 0; k < electrics.length(); k++){
				JSONObject obj = (JSONObject) electrics.opt(k);
				DeviceStatus eLight = new DeviceStatus();
				try {
					eLight.setStatusType(obj.getInt("NodeId"));
					eLight.setDeviceName(obj.getString("ElectricName"));
					eLight.setDeviceCode(obj.getString("ElectricIcon"));
					if(!obj.isNull("devId")){
						eLight.setStatusDesc(obj.getString("devId"));
                    }
					if(!obj.isNull("MultiElectrics"))
						eLight.setStatusLevel(obj.getJSONArray("MultiElectrics").length());
					electricList.add(eLight);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The adapter and click listener are created once; later replies pass the refilled
			// list to setItems.
			if(electricAdapter == null){
				electricAdapter = new ChooseImgAdapter(activityContext, electricList);
				electricGridView.setAdapter(electricAdapter);
				electricGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						electricIndex = position;
						electricAdapter.setSelectedIndex(position);
					}
				});
			}else{
				electricAdapter.setItems(electricList);
			}
		}
	}

	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Closing here also dismisses the loading spinner when the activity is destroyed.
		closeActivity();
	}
	
	/**
	 * Called after a successful save and from onDestroy. The null check covers calls made before
	 * initLoading has run.
	 */
	public void closeActivity(){
		if(loadingHelper!=null)
			loadingHelper.dismissDialog();
		this.finish();
	}
	
}
