/*
 * Lets the user pick a room and then an appliance to associate with a camera, talking to the
 * server through BaseActivity's sendDatatoServer and one Handler. onCreate reads the username,
 * camera id and device id from the intent, then requests the room list. Each reply reaches the
 * handler tagged by msg.what: 0 for rooms, 1 for one room's appliances, 2 for the association
 * result. Tapping a room requests its appliances, and tapping an appliance opens a confirmation
 * dialog whose positive button sends the association request. While the activity is resumed, a
 * listener registered with CameraControlActivity reloads the rooms; onStop clears it.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.CameraAssEleAdapter;
import com.dallatro.smarthomecellphone.adapter.CameraAssRoomAdapter;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.Callbacks.EventCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头关联电器Activity
 */
public class CameraAssActivity extends BaseActivity {

	/** 房间ListView */
	private ListView roomListView;
	/** 电器GridView */
	private GridView electricGridView;
	
	/** 房间数据列表 */
	private ArrayList<SceneData> roomList;
	/** 电器数据列表 */
	private ArrayList<Electric> electricList;
	
	/** 显示房间数据的适配器 */
	private CameraAssRoomAdapter roomAdapter;
	/** 显示电器数据的适配器 */
	private CameraAssEleAdapter electricAdapter;
	
	/** 用户名 */
	private String username = "";
	/** 摄像头ID */
	private int cameraId;
	
	/**
	 * Camera's device id from the intent; it goes out as devId in the association request,
	 * separate from the appliance's own device id, which is sent as devId2.
	 */
	private String devId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_ass);
		// The result is not acted on; the dialog setup and the room request below run whether or
		// not the intent was valid.
		if (!parseIntent()) {
		}
		// Created before initValue sends the first request, so every reply branch of the handler
		// finds a dialog to dismiss.
		loadingDialog = new SendDataDialog(this, false,"camera");
		findView();
		initValue();
	}
	
	
	
	@Override
	protected void onResume() {
		// Set on every resume so an event from CameraControlActivity reloads the room list; onStop
		// sets null so the stopped activity is not called back.
		CameraControlActivity.setPhotoListener(createRefreshListener());
		super.onResume();
	}



	@Override
	protected void onStop() {
		CameraControlActivity.setPhotoListener(null);
		super.onStop();
	}



	@Override
	public void findView() {
		roomListView = (ListView) findViewById(R.id.lv_show_room);
		electricGridView = (GridView) findViewById(R.id.gv_show_ele);
	}

	@Override
	public void initValue() {
		requestRooms();
	}
	
	/**
	 * Returns true only when username is non-null and non-empty and cameraId is not the -1
	 * default. For example, username "admin" with no cameraId extra gives false. The fields are
	 * assigned whether or not the check passes.
	 */
	protected boolean parseIntent() {
		boolean isValid = false;

		Intent intent = getIntent();
		if (intent != null) {
			username = intent.getStringExtra("username");
			cameraId = intent.getIntExtra("cameraId", -1);
			devId = intent.getStringExtra("devId");
			if (username != null && !username.equals("") && cameraId != -1) {
				isValid = true;
			}
		}
		return isValid;
	}
	
	/**
	 * Rebuilds roomList from the reply's data array, reusing the list and adapter on later calls.
	 * SceneData fields carry room values: sceneTime holds RoomIcon, sceneStatus eleCount,
	 * sceneSort Order, sceneImg RoomType and sceneIcon the room's devId.
	 */
	private void showRooms(JSONArray data) {
		if (data != null) {
			if (roomList == null) {
				roomList = new ArrayList<SceneData>();
			} else {
				roomList.clear();
			}
			
			for (int i = 0; i < data.length(); i++) {
				SceneData tmp = new SceneData();
				JSONObject obj = data.optJSONObject(i);
				// An entry missing one of the required keys throws, is logged and skipped; the
				// remaining rooms are still added.
				try {
					tmp.setSceneId(obj.getInt("RoomID"));
					tmp.setSceneName(obj.getString("RoomName"));
					tmp.setSceneTime(obj.getString("RoomIcon"));
					tmp.setSceneStatus(obj.getInt("eleCount"));
					tmp.setSceneSort(obj.getInt("Order"));
					if (!obj.isNull("RoomType")) {
						tmp.setSceneImg(obj.getString("RoomType"));
					}
					if (!obj.isNull("devId")) {
						tmp.setSceneIcon(obj.getString("devId"));
					}

					roomList.add(tmp);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			System.out.println("roomList:" + roomList.size());
			
			if (roomAdapter == null) {
				roomAdapter = new CameraAssRoomAdapter(this, roomList);
			} else {
				roomAdapter.setItems(roomList);
			}
			
			// The adapter and the click listener are attached again on every refresh, not only the
			// first time.
			roomListView.setAdapter(roomAdapter);
			roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The room's sceneIcon holds its devId, which is passed along to the appliance
					// request.
					if (roomList != null && roomList.size() > position) {
						roomAdapter.setSelectedPosition(position);
						// 请求该房间下的电器列表
						requestElectrics(roomList.get(position).getSceneId(), roomList.get(position).getSceneIcon());
					}
				}
			});
		}		
	}
	
	/**
	 * Same rebuild pattern for appliances. Entries whose ElectricType is "airdetector" are
	 * skipped, so list indexes match grid positions, which the click listener relies on.
	 */
	private void showElectrics(JSONArray data) {
		if (data != null) {
			if (electricList == null) {
				electricList = new ArrayList<Electric>();
			} else {
				electricList.clear();
			}
			
			for (int i = 0; i < data.length(); i++) {
				Electric tmp = new Electric();
				JSONObject obj = data.optJSONObject(i);
				try {
					String eleType = obj.getString("ElectricType");
					// 过滤调空气检测仪的电器，不列出
					if (!eleType.equals("airdetector")) {
						tmp.setElectricId(obj.getInt("ElectricID"));
						tmp.setElectricName(obj.getString("ElectricName"));
						tmp.setElectricImg(obj.getString("ElectricIcon"));
						tmp.setElectricType(eleType);
						tmp.setElectricNodeId(obj.getInt("NodeId"));
						tmp.setElectricOrder(obj.getInt("Order"));
						if (!obj.isNull("devId")) {
							tmp.setDeviceId(obj.getString("devId"));
						}
						if (!obj.isNull("Status")) {
							tmp.setElectricStatus(obj.getInt("Status"));
						}
						electricList.add(tmp);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (electricAdapter == null) {
				electricAdapter = new CameraAssEleAdapter(this, electricList);
			} else {
				electricAdapter.setItems(electricList);
			}
			
			electricGridView.setAdapter(electricAdapter);
			electricGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// Guards against a tap on a position beyond the current list, then asks for
					// confirmation before anything is sent.
					if (electricList != null && position < electricList.size()) {
						showAddConfirm(position);
					}
				}
			});
		}
	}
	
	/**
	 * 显示关联电器确认信息
	 * @param position	选择的电器的位置
	 */
	private void showAddConfirm(final int position) {
		CustomAlertDialog alertDialog = new CustomAlertDialog(this);
		alertDialog.createView();
		StringBuilder msg = new StringBuilder();
		// The message is the first string, the appliance name in double quotes, then the second
		// string.
		msg.append(getString(R.string.CAMERA_ADD_ASS_ELE_1));
		msg.append("\"");
		msg.append(electricList.get(position).getElectricName());
		msg.append("\"");
		msg.append(getString(R.string.CAMERA_ADD_ASS_ELE_2));
		alertDialog.setMessage(msg.toString()).setNegativeButton(getString(R.string.cancel), null)
		.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addElectricToCamera(electricList.get(position));
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Builds the association query from the camera id, username, appliance id, camera devId and
	 * appliance devId, appended without encoding. With cameraId 3, username "u", appliance id 7,
	 * devId "d1" and appliance device "d2" it gives
	 * "cameraEleAss?cid=3&username=u&eid=7&devId=d1&devId2=d2"; a null value appends "null".
	 */
	private void addElectricToCamera(Electric ele) {
		StringBuilder urlBuilder = new StringBuilder();
		// cameraEleAss?cid=1&username=admin&eid=1&devId=
		urlBuilder.append("cameraEleAss?cid=");
		urlBuilder.append(cameraId);
		urlBuilder.append("&username=");
		urlBuilder.append(username);
		urlBuilder.append("&eid=");
		urlBuilder.append(ele.getElectricId());
		urlBuilder.append("&devId=");
		urlBuilder.append(devId);
		urlBuilder.append("&devId2=");
		urlBuilder.append(ele.getDeviceId());
		Message msg = handler.obtainMessage();
		// Tag 2 routes the reply to the association branch of the handler.
		msg.what = 2;
		sendDatatoServer(urlBuilder.toString(), msg);
	}
	
	// 获取房间列表
	private void requestRooms() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		sendDatatoServer("getRoom", msg);
	}
	
	// 获取电器列表
	private void requestElectrics(int roomId, String devId){
		Message msg = handler.obtainMessage();
		msg.what = 1;
		// For room 5 with devId "x" the request is "getPowerPackEle?rid=5&devId=x".
		sendDatatoServer("getPowerPackEle?rid=" + roomId + "&devId=" + devId, msg);
	}
	
	/**
	 * Each reply is parsed once up front for status and msg. If msg.obj is null or not valid JSON,
	 * status stays -1 and message stays the ERROR string, so every branch falls through to a
	 * toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String result = "";
			int status = -1;
			String message = getString(R.string.ERROR);// 数据错误
			JSONObject json = null;
			if(msg.obj != null){
				try {
					result = msg.obj.toString();
					json = new JSONObject(result);
					status = json.getInt("status");
					message = json.getString("msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			switch (msg.what) {
			case 0:// 获取房间列表
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				try {
					if(json != null && status == 1){
						JSONArray jsonArray = json.getJSONArray("data");
						showRooms(jsonArray);
					}else{
						ToastUtil.showLong(CameraAssActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:// 获取电器列表
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				try {
					if(json != null && status == 1){
						JSONArray jsonArray = json.getJSONArray("data");
						showElectrics(jsonArray);
					}else{
						// Status 2 clears the grid so the previous room's appliances are not left
						// showing; the adapter exists whenever the list is non-empty because both
						// are created in showElectrics.
						if (status == 2) {
							if(electricList != null && electricList.size() > 0){
								electricList.clear();
								electricAdapter.setItems(electricList);
							}
							ToastUtil.showLong(CameraAssActivity.this, message);
						}else{
							ToastUtil.showLong(CameraAssActivity.this, message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case 2:// 添加关联电器
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				
				if (message != null) {
					// A successful association shows nothing; only a status other than 1 produces
					// a toast.
					if (status != 1) { // 添加失败
						ToastUtil.showLong(CameraAssActivity.this, message);
					}
				}
				break;
			}
		}
	};

	/**
	 * Builds the listener that onResume registers; each event repeats the room request.
	 */
	protected EventCallback createRefreshListener() {
		return new EventCallback() {
			
			@Override
			public void onEvent() {
				requestRooms();
			}
		};
	}
	
}
