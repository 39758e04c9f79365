/*
 * Lets the user pick security devices room by room and returns the picks to the caller. The room
 * list is requested first, each kept room becomes a tab, and selecting a tab requests that room's
 * devices; all server replies come back through responseHandler, keyed by msg.what. Picks go into
 * the static selectedEles list, and per-device settings from the control screens go into
 * savedEles, which mergeSavedEle reads back whenever a room is reloaded. The static flags
 * editMode, powerPackMode and editingItem must be set by one of the static start methods before
 * launch. They choose the request URL, the click behaviour and the result code, and onDestroy
 * resets them.
 */
package com.dallatro.smarthomecellphone.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.SelectElectricActivity;
import com.dallatro.smarthomecellphone.adapter.RoomAdapter;
import com.dallatro.smarthomecellphone.adapter.SceneAssEleItemAdapter;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleDcabinetActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleECookActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleInductionCookerActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleInfraredActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleInfraredOnOffActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleMicrowaveovenActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleMultiDimmerActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleMultiLampActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleONOFFActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleRangehoodActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleSeekBarActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleWaterhearterActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防时使用 请勿随意修改  安防设备选中
 *
 */
public class ChooseSecurityAssEleActivity extends BaseActivity {
	private final String TAG = "ChooseSecurityAssEleActivity";
	private ListView eleListView;
	private TabLayout tabLayout;
	/**
	 * Rooms that pass the device-id filter in loadRooms. Each add is paired with an addTab, so a
	 * tab position is also an index into this list.
	 */
	private ArrayList<SceneData> roomList = new ArrayList<>();
	/**
	 * Room whose devices are shown. loadRooms stores the room's devId in sceneIcon, and that value
	 * is sent with every device request.
	 */
	private SceneData currentRoom;
	/**
	 * Bound devices filled by loadBoundEles. loadEles marks a device selected when an entry here
	 * has the same assId.
	 */
	private ArrayList<SceneAssEleItem> allEles;
	private ArrayList<SceneAssEleItem> currentEles;
	/**
	 * Seeded from AddSecurityActivity.allSecurityDevices in initValue, then updated by addAssEle
	 * and deleteAssEle.
	 */
	private ArrayList<SceneAssEleItem> savedEles = new ArrayList<SceneAssEleItem>();// 保存已选择的安防设备
	/**
	 * Static, so it outlives this activity. initValue clears it and refills it from
	 * AddSecurityActivity.selectedDevices, and saveResult returns it outside edit mode.
	 */
	public static ArrayList<SceneAssEleItem> selectedEles = new ArrayList<SceneAssEleItem>();
	private RoomAdapter roomCountAdapter;
	/**
	 * Count per room name, kept at zero or above by updateRoomEleCount. Two rooms with the same
	 * name share one counter.
	 */
	private HashMap<String, Integer> roomEleCountMap = new HashMap<String, Integer>();
	private HashMap<String, String> extraMap;
	private int currentRoomIndex;
	private SceneAssEleItemAdapter eleAdapter;
	private static boolean editMode;
	/**
	 * Device whose control screen was opened last. If that screen returns no data, its detached
	 * children are restored from multiChildItems.
	 */
	private SceneAssEleItem lastClickedEle;
	private static SceneAssEleItem editingItem;
	/**
	 * Children detached from a multi-channel device in openEleControl, kept here until
	 * onActivityResult.
	 */
	private ArrayList<SceneAssMulitEleItem> multiChildItems;
	private static boolean powerPackMode;
	private int startId;
	/**
	 * Device id from the intent. When it is null, loadRooms filters rooms by the last-login device
	 * id instead.
	 */
	private String devId;
	/**
	 * Maps assId to electric name for each device picked in the list.
	 */
	private HashMap<Integer, String> selectedNodeMap = new HashMap<>();
	/**
	 * Node ids from the "arrSelectedNode" extra, handed to the device adapter when it is first
	 * created.
	 */
	private ArrayList<Integer> selectedNodeIds = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: findView reads powerPackMode, and initValue starts the room
		// request, which needs the views from findView.
		StatusBarUtil.inflateWithStatusBar(this, R.layout.security_ass_ele_activity);
		initTitleBar();
		extraMap = new HashMap<String, String>();
		loadSelectedNodes();
		findView();
		initValue();
	}

	/**
	 * On the first resume, currentRoom is still null because the room request has not answered
	 * yet. Later resumes reload the current room, so devices added in SelectElectricActivity show
	 * up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(currentRoom!=null){
			requestEleList(currentRoom.getSceneId(), currentRoom.getSceneIcon());
		}
	}

	/**
	 * powerPackMode is static, so it is already set when findView hides the add button and when
	 * requestEleList picks "getPowerPackEle".
	 */
	public static void startPowerPackPicker(Activity act, String devId) {
		powerPackMode = true;
		Intent intent = new Intent(act, ChooseSecurityAssEleActivity.class);
		intent.putExtra("devId", devId);
		act.startActivityForResult(intent, 21);
	}

	/**
	 * Sets both flags. saveResult checks editMode first, so this path returns editingItem with
	 * result code 20.
	 */
	public static void startEditInPowerPack(SceneAssEleItem ele, String devId,
			Activity act) {
		powerPackMode = true;
		editMode = true;
		editingItem = ele;
		Intent intent = new Intent(act, ChooseSecurityAssEleActivity.class);
		intent.putExtra("devId", devId);
		act.startActivityForResult(intent, 25);
	}

	/**
	 * Unlike startEditInPowerPack, this also puts the item in the "editItem" extra. powerPackMode
	 * stays as it is, so the normal device URL is used unless another caller set it.
	 */
	public static void startEditForResult(SceneAssEleItem ele, String devId,
			Activity act) {
		editMode = true;
		editingItem = ele;
		Intent intent = new Intent(act, ChooseSecurityAssEleActivity.class);
		intent.putExtra("editItem", ele);
		intent.putExtra("devId", devId);
		act.startActivityForResult(intent, 20);
	}

	/**
	 * Copies the keys of the "arrSelectedNode" map, in the map's iteration order, and merges the
	 * whole map into selectedNodeMap. If the extra is absent, both stay empty.
	 */
	private void loadSelectedNodes() {
		HashMap<Integer, String> arrSelectedNode = (HashMap<Integer, String>) getIntent().getSerializableExtra("arrSelectedNode");
		if(arrSelectedNode != null) {
			selectedNodeIds.clear();
			for(Integer id : arrSelectedNode.keySet()) {
				selectedNodeIds.add(id);
			}
			selectedNodeMap.putAll(arrSelectedNode);
		}
	}

	@Override
	public void initValue() {
		if (allEles == null) {
			allEles = new ArrayList<SceneAssEleItem>();
		}
		// Reseeding here means each opening starts from AddSecurityActivity's current lists, not
		// from whatever picks a previous instance left in the static selectedEles.
		savedEles.clear();
		savedEles.addAll(AddSecurityActivity.allSecurityDevices);
		selectedEles.clear();
		selectedEles.addAll(AddSecurityActivity.selectedDevices);
		startId = getIntent().getIntExtra("anfangId", -1);
		devId = getIntent().getStringExtra("devId");
		// The default is -1 when "anfangId" is absent. The rooms are requested whatever the id, so
		// a zone opened for editing lists its rooms and devices too.
		requestRoomList();
	}

	/**
	 * Registered in loadRooms only after the first tab is selected in code, so that selection does
	 * not fire a second device request.
	 */
	private void setTabListener() {
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				System.out.println("-------------position:-----" + position+ ",roomSize:" + roomList.size());
				// The guard skips a position outside roomList. currentRoom and currentRoomIndex
				// are set before the request, because case 102 reads currentRoomIndex when the
				// reply arrives.
				if(roomList!=null && roomList.size()>position){
					currentEles = new ArrayList<>();
					currentEles.clear();
					currentRoomIndex = position;
					currentRoom = roomList.get(position);
					requestEleList(roomList.get(position).getSceneId(), roomList.get(position).getSceneIcon());
				}
			}
		});
	}

	@Override
	public void findView() {
		super.findView();
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);


		eleListView = (ListView) findViewById(R.id.room_ele_lv);

		// Does nothing until the rooms have loaded. It sends the current room's id and its devId,
		// which is stored in sceneIcon.
		LinearLayout addSecurityDevice = (LinearLayout) findViewById(R.id.ll_AddSecurityDevice);
		addSecurityDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentRoom == null) {
					return;
				}
				// 跳转到已绑定设备界面
				  Intent intent = new Intent(ChooseSecurityAssEleActivity.this, SelectElectricActivity.class);
				  //已绑定设备界面显示防区设备和电器场景设备
				  intent.putExtra("just_zwave",true);
				  intent.putExtra("roomid", currentRoom.getSceneId());
				  intent.putExtra("devId", currentRoom.getSceneIcon());
				  startActivity(intent);
			}
		});
		if (powerPackMode) {
			addSecurityDevice.setVisibility(View.GONE);
		} else {
			addSecurityDevice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: with "Kitchen" mapped to 0, a decrement keeps 0 and an increment stores 1. A
	 * missing key starts at 0. The whole map is pushed to roomCountAdapter only when that adapter
	 * exists.
	 */
	private void updateRoomEleCount(String roomName, boolean increace) {
		int count = 0;
		if (roomEleCountMap.containsKey(roomName)) {
			count = roomEleCountMap.get(roomName);
		}
		if (increace) {
			count++;
		} else {
			if (count > 0) {
				count--;
			}
		}
		roomEleCountMap.put(roomName, count);
		Logger.logInfo(TAG, "roomAssedEleCountMap:" + roomName
				+ String.valueOf(roomEleCountMap.get(roomName)));
		if (roomCountAdapter != null) {
			roomCountAdapter.setDeviceCounts(roomEleCountMap);
		}

	}

	//==================加载房间==========================================
	private void loadRooms(JSONArray roomArr) {
		// Builds roomList and the tabs from the room array, then opens the first room, or the room
		// of editingItem, and requests its devices. A null array changes nothing.
		int roomId = 0;

		// This local devId hides the field. It starts as the last-login device id for the filter,
		// then is reassigned to the chosen room's devId for the request.
		String devId = AppPreferences.getLastLoginInfo(this).getDevid();
		if (roomArr != null) {
			roomList.clear();
			SceneData room;
			JSONObject jo;
			for (int i = 0; i < roomArr.length(); i++) {
				room = new SceneData();
				jo = roomArr.optJSONObject(i);
				try {
					// SceneData fields are reused: sceneTime holds RoomIcon, sceneStatus holds
					// eleCount, sceneImg holds RoomType and sceneIcon holds devId. A JSONException
					// skips the room before it is added, so no tab is made for it.
					room.setSceneId(jo.getInt("RoomID"));
					room.setSceneName(jo.getString("RoomName"));
					room.setSceneTime(jo.getString("RoomIcon"));
					room.setSceneStatus(jo.getInt("eleCount"));
					room.setSceneSort(jo.getInt("Order"));
					if (!jo.isNull("RoomType")) {
						room.setSceneImg(jo.getString("RoomType")); // 房间类型
					}
					if (!jo.isNull("devId")) {
						room.setSceneIcon(jo.getString("devId"));
					}
					// A room with a devId is kept only when it matches this.devId, or the login
					// devid if this.devId is null. A room without a devId is always kept. Example:
					// with this.devId "A", rooms tagged "A" and untagged rooms get tabs, and rooms
					// tagged "B" do not.
					if (!jo.isNull("devId")) {
						if(this.devId==null){
							if (jo.getString("devId").equals(devId)) {
								roomList.add(room);
								tabLayout.addTab(tabLayout.newTab().setText(room.getSceneName()));
							}
						}else if(jo.getString("devId").equals(this.devId)){
							roomList.add(room);
							tabLayout.addTab(tabLayout.newTab().setText(room.getSceneName()));
						}
					}else{
						roomList.add(room);
						tabLayout.addTab(tabLayout.newTab().setText(room.getSceneName()));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Logger.logDebug("roomList/:", roomList.size() + "");
			// With no rooms kept, there is no tab to select, so no device request is made and no
			// tab listener is set.
			if (roomList.isEmpty()) {
				return;
			}
				int roomIndex = 0;
				currentRoomIndex = roomIndex;
				currentRoom = roomList.get(roomIndex);
				roomId = currentRoom.getSceneId();
				devId = currentRoom.getSceneIcon();
				// Every room is checked, so if several share editingItem's room id, the last one
				// wins.
				if (editingItem != null) {
					for (int i = 0; i < roomList.size(); i++) {
						SceneData r = roomList.get(i);
						if (r.getSceneId() == editingItem.getRoomId()) {
							currentRoomIndex = i;
							currentRoom = r;
							roomId = r.getSceneId();
							devId = currentRoom.getSceneIcon();
						}
					}
				}
			tabLayout.getTabAt(currentRoomIndex).select();
			requestEleList(roomId, devId);
			setTabListener();
		}
	}

	/**
	 * 加载某个房间的设备
	 * @param eleArr
	 */
	private void loadEles(JSONArray eleArr) {
		// A null array leaves the list unchanged. Case 102 passes an empty array when status is 2,
		// which empties the list.
		if (eleArr != null) {
			if (currentEles == null) {
				currentEles = new ArrayList<SceneAssEleItem>();
			} else {
				currentEles.clear();
			}
			SceneAssEleItem item;
			SceneAssEleItem mergedItem;
			JSONObject jo;
			for (int i = 0; i < eleArr.length(); i++) {
				item = new SceneAssEleItem();
				jo = eleArr.optJSONObject(i);
				try {
					String eleType = jo.getString("ElectricType");

					// Items of type "airdetector" are dropped. Every other item is rebuilt from
					// scratch on each load.
					if (!eleType.equals("airdetector")) {

						item.setElectricId(jo.getInt("ElectricID"));
						item.setElectricName(jo.getString("ElectricName"));
						item.setElectricImg(jo.getString("ElectricIcon"));
						item.setElectricIsFailed(jo.getInt("IsFailed"));
						if (!jo.isNull("devId")) {
							item.setDeviceId(jo.getString("devId"));
						}
						item.setElectricType(eleType);
						item.setNodeId(jo.getInt("NodeId"));
						item.setElectricOrder(jo.getInt("Order"));
						if (!jo.isNull("ZWavePort")) {
							item.setZwPort(jo.getInt("ZWavePort"));
						}

						item.setSelected(0);
						// Marks the first allEles entry with the same assId as selected and
						// records its name in selectedNodeMap. When allEles is empty, every device
						// starts unselected.
						for (SceneAssEleItem ele : allEles) {
							if (ele.getAssId() == item.getAssId()) {
								item.setSelected(1);
								selectedNodeMap.put(item.getAssId(),	item.getElectricName());
								break;
							}
						}

						/* 多联 */
						ArrayList<SceneAssMulitEleItem> multiEleItemArrayList = new ArrayList<SceneAssMulitEleItem>();
						if (!jo.isNull("MultiElectrics")) {
							JSONArray multiEleJSONArray = jo.getJSONArray("MultiElectrics");
							for (int j = 0; j < multiEleJSONArray.length(); j++) {
								SceneAssMulitEleItem mulitEleItem = new SceneAssMulitEleItem();
								JSONObject multiEleJsonObject = (JSONObject) multiEleJSONArray
										.opt(j);
								mulitEleItem.setEleName(multiEleJsonObject.getString("ElectricName"));
								mulitEleItem.setElePort(multiEleJsonObject.getInt("ZWavePort"));
								if (!multiEleJsonObject.isNull("Status")) {
									mulitEleItem.setEleStatus(multiEleJsonObject.getInt("Status"));
								}
								multiEleItemArrayList.add(mulitEleItem);
							}
						}
						// Case 102 resets currentRoom just before calling this, so every device
						// gets the name of the room whose tab is selected.
						item.setRoomName(currentRoom.getSceneName());// 设置所在房间
						item.setSceneAssMultiChilds(multiEleItemArrayList);

						// ////多联结束////////////////////////////////

						if (editMode) {
							if (item.getElectricId() == editingItem.getElectricId()) {
								item.setSelected(1);
							}
						}
						// Settings saved earlier from a control screen replace the fresh values
						// from the server.
						mergedItem = mergeSavedEle(item);
						currentEles.add(mergedItem);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The adapter is created once and reused. The listeners are attached again on every
			// load, and each one reads the currentEles field when it fires.
			if (eleAdapter == null) {
				eleAdapter = new SceneAssEleItemAdapter(this, currentEles, selectedNodeIds);
			} else {
				eleAdapter.setDevices(currentEles);
			}
			eleAdapter.setClickListener(createToggleListener());
			eleListView.setAdapter(eleAdapter);
			eleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// / 点击与选择
					if (currentEles != null && position < currentEles.size()) {
						clickedEle = currentEles.get(position);

						// In edit mode only the row for editingItem toggles, and other rows are
						// ignored. editingItem is swapped for the list's object, and that object
						// is what saveResult returns.
						if (editMode) {
							if (clickedEle.getElectricId() == editingItem.getElectricId()) {
								if (clickedEle.getSelected() == 0) {

									clickedEle.setSelected(1);
									clickedEle.setAssScene(true);

								} else {
									clickedEle.setSelected(0);
									clickedEle.setAssScene(false);
								}
								editingItem = clickedEle;

								eleAdapter.notifyDataSetChanged();
							}
						} else {
							checkBox = (ImageView) view
									.findViewById(R.id.is_ass_cb);
							String tag = "" + checkBox.getTag();

							// Deselecting removes only the first selectedEles entry with the same
							// nodeId.
							if (clickedEle.getSelected() == 1) {
								checkBox.setImageResource(R.drawable.unselected);
								checkBox.setTag("");
								selectedNodeMap.remove(clickedEle.getAssId());
								clickedEle.setSelected(0);
								clickedEle.setAssScene(false);

								for (int j = 0; j < selectedEles.size(); j++) {
									if (selectedEles.get(j).getNodeId() == clickedEle
											.getNodeId()) {
										selectedEles.remove(j);
										break;
									}
								}

							} else {

								//判断如果是zwdoormagnetic类型  则弹出选择框
								Logger.logInfo("所选电器类型:", clickedEle.getElectricType());
								// For door-sensor types with cameraVersion at or above 330, the
								// device is selected only when OK is pressed in the dialog. OK
								// clears every other pick, so the door sensor becomes the only
								// selection.
								if ( (clickedEle.getElectricType().equals("ZWdoormagnetic") || clickedEle.getElectricType().equals("WirelessDoor"))&&SysApplication.cameraVersion >= 330  ){
									// 自定义对话框
									final AlertDialog dlg = new AlertDialog.Builder(ChooseSecurityAssEleActivity.this).create();
									View window = View.inflate(ChooseSecurityAssEleActivity.this, R.layout.dialog_zwdoormagnetic_status, null);
									window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											dlg.cancel();
										}
									});
									Button btnZWOk = (Button) window.findViewById(R.id.btn_save_zwdoor_status);
									btnZWOk.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											checkBox.setImageResource(R.drawable.selected);
											checkBox.setTag("have");

											clickedEle.setSelected(1);
											clickedEle.setAssScene(true);

											selectedNodeMap.clear();
											selectedEles.clear();
											if (!selectedNodeMap.containsKey(clickedEle.getAssId())) {
												selectedNodeMap.put(clickedEle.getAssId(), clickedEle.getElectricName());
											}

											if (!selectedEles.contains(clickedEle)) {
												selectedEles.add(clickedEle);
											}
											dlg.dismiss();
										}
									});
									dlg.setView(window);
									dlg.show();
								}else {

									// With cameraVersion at or above 330, a non-door device is
									// refused while a "ZWdoormagnetic" is selected. Below 330, any
									// type is selected directly.
									if (!clickedEle.getElectricType().equals("ZWdoormagnetic") && !clickedEle.getElectricType().equals("WirelessDoor") && SysApplication.cameraVersion >= 330) {
										if (containsDrMgMaybe(selectedEles)) {
											ToastUtil.showResource(ChooseSecurityAssEleActivity.this, R.string.security_has_bind_menci_toast, 1);
										} else {
											checkBox.setImageResource(R.drawable.selected);
											checkBox.setTag("have");
											if (!selectedNodeMap.containsKey(clickedEle.getAssId())) {
												selectedNodeMap.put(clickedEle.getAssId(), clickedEle.getElectricName());
											}
											clickedEle.setSelected(1);
											clickedEle.setAssScene(true);
											if (!selectedEles.contains(clickedEle)) {
												selectedEles.add(clickedEle);
											}
										}
									} else {
										checkBox.setImageResource(R.drawable.selected);
										checkBox.setTag("have");
										if (!selectedNodeMap.containsKey(clickedEle.getAssId())) {
											selectedNodeMap.put(clickedEle.getAssId(), clickedEle.getElectricName());
										}
										clickedEle.setSelected(1);
										clickedEle.setAssScene(true);
										if (!selectedEles.contains(clickedEle)) {
											selectedEles.add(clickedEle);
										}
									}
								}
							}
							// This runs on the click itself, so for the door dialog it uses the
							// item's binding state as it is before OK is pressed.
							updateRoomEleCount(clickedEle.getRoomName(),
									clickedEle.isAssScene());
						}
					}

				}
			});
		}
	}

	/**
	 * Checks the whole list for the exact type "ZWdoormagnetic". An empty list gives false.
	 */
	private boolean containsDrMgMaybe(ArrayList<SceneAssEleItem> mSelectedDevices) {
		boolean dsm = false;
		for (int i = 0; i < mSelectedDevices.size(); i++) {
			if (mSelectedDevices.get(i).getElectricType().equals("ZWdoormagnetic")) {
				dsm = true;
			}
		}
		return dsm;
	}

	/**
	 * 获取联动绑定的设备，用于编辑
	 * @param eleArr
	 */
	private void loadBoundEles(JSONArray eleArr) {
		if (eleArr != null) {
			if (allEles == null) {
				allEles = new ArrayList<SceneAssEleItem>();
			} else {
				allEles.clear();
			}
			SceneAssEleItem item;
			SceneAssEleItem mergedItem;
			JSONObject jo;
			for (int i = 0; i < eleArr.length(); i++) {
				item = new SceneAssEleItem();
				jo = eleArr.optJSONObject(i);
				try {
					String eleType = jo.getString("ElectricType");
					if (!eleType.equals("airdetector")) {
						item.setElectricId(jo.getInt("ElectricID"));
						item.setElectricName(jo.getString("ElectricName"));
						item.setElectricImg(jo.getString("ElectricIcon"));
						item.setElectricIsFailed(jo.getInt("IsFailed"));
						item.setElectricType(eleType);
						item.setNodeId(jo.getInt("NodeId"));
						item.setElectricOrder(jo.getInt("Order"));
						if (!jo.isNull("ZWavePort")) {
							item.setZwPort(jo.getInt("ZWavePort"));
						}
						if (!jo.isNull("Status")) {
							item.setSelected(jo.getInt("Status"));
						}

					/* 多联 */
						ArrayList<SceneAssMulitEleItem> multiEleItemArrayList = new ArrayList<SceneAssMulitEleItem>();
						if (!jo.isNull("MultiElectrics")) {
							JSONArray multiEleJSONArray = jo.getJSONArray("MultiElectrics");
							for (int j = 0; j < multiEleJSONArray.length(); j++) {
								SceneAssMulitEleItem mulitEleItem = new SceneAssMulitEleItem();
								JSONObject multiEleJsonObject = (JSONObject) multiEleJSONArray
										.opt(j);
								mulitEleItem.setEleName(multiEleJsonObject
										.getString("ElectricName"));
								mulitEleItem.setElePort(multiEleJsonObject
										.getInt("ZWavePort"));
								if (!multiEleJsonObject.isNull("Status")) {
									mulitEleItem.setEleStatus(multiEleJsonObject
											.getInt("Status"));
								}
								multiEleItemArrayList.add(mulitEleItem);
							}
						}
						item.setRoomName(currentRoom.getSceneName());// 设置所在房间
						item.setSceneAssMultiChilds(multiEleItemArrayList);

						mergedItem = mergeSavedEle(item);
						allEles.add(mergedItem);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The row view's tag holds its list index as a string. A bound device is unbound and removed
	 * from savedEles, and an unbound one opens its control screen.
	 */
	private View.OnClickListener createToggleListener() {

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString());
				if (currentEles != null && index < currentEles.size()) {
					SceneAssEleItem ele = currentEles.get(index);
					if (ele.isAssScene()) {
						ele.setAssScene(false);
						if (eleAdapter != null) {
							eleAdapter.notifyDataSetChanged();
						}
						deleteAssEle(ele);
					} else {
						openEleControl(ele);
					}
				}

			}
		};
		return listener;
	}

	/**
	 * Matches on both electricId and assId and stops at the first match. It copies assScene,
	 * jsonStr and, when present, the saved children onto the same object it returns. If nothing is
	 * saved, the item comes back untouched.
	 */
	private SceneAssEleItem mergeSavedEle(SceneAssEleItem item) {
		Logger.logVerbose(TAG, "TAG, msg" + item.getElectricId());
		Logger.logVerbose(TAG, "TAG, msg" + item.getElectricName());
		Logger.logVerbose(TAG, "TAG, msg" + item.getAssId());

		if (savedEles == null || savedEles.size() == 0) {
			return item;
		}

		SceneAssEleItem savedEle;
		for (int i = 0; i < savedEles.size(); i++) {
			savedEle = savedEles.get(i);
			if (savedEle.getElectricId() == item.getElectricId()
					&& savedEle.getAssId() == item.getAssId()) {
				item.setAssScene(savedEle.isAssScene());
				item.setJsonStr(savedEle.getJsonStr());
				if(savedEle.getSceneAssMultiChilds()==null){
					Logger.logVerbose(TAG, "item1.getSceneAssMultiChilds()==null"+item.getElectricName());
					return item;
				}
				Logger.logVerbose(TAG, "item1.getSceneAssMultiChilds()"+savedEle.getSceneAssMultiChilds().size()+"");
				item.setSceneAssMultiChilds(savedEle.getSceneAssMultiChilds());
				Logger.logVerbose(TAG, "item.getSceneAssMultiChilds()"+item.getSceneAssMultiChilds().size()+"");
				break;
			}
		}
		return item;
	}

	private JsonResponseHandler responseHandler = new JsonResponseHandler() {
		@Override
		public void handleMessage(Message msg) {
			/*
			 * (non-Javadoc)
			 *
			 * @see com.dallatro.smarthomecellphone.unit.JsonResponseHandler#
			 * handleMessage(android.os.Message)
			 */
			super.handleMessage(msg);
			JSONArray ja = null;
			switch (msg.what) {
				// Room reply. If "data" is missing, loadRooms receives null and does nothing.
				case 101:
					loadingDialog.dismissDialog();
					if (status == 1) {
						JSONArray jarray = null;
						try {
							jarray = json.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadRooms(jarray);
					} else {
						ToastUtil.showLong(ChooseSecurityAssEleActivity.this, this.msg);
					}
					break;
				case 102:
					loadingDialog.dismissDialog();
					// Reads roomList by currentRoomIndex, so this case expects at least one kept
					// room.
					currentRoom = roomList.get(currentRoomIndex);
					if (status == 1) {
						try {
							ja = json.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadEles(ja);
					} else if(status ==2){
						ToastUtil.showLong(ChooseSecurityAssEleActivity.this, this.msg);
						loadEles(new JSONArray());
					}else {
						ToastUtil.showLong(ChooseSecurityAssEleActivity.this, this.msg);
						if(eleAdapter==null){
							eleAdapter = new SceneAssEleItemAdapter(ChooseSecurityAssEleActivity.this, currentEles, selectedNodeIds);
						}else{
							eleAdapter.setDevices(currentEles);
						}
					}
					break;

				// Bound-device reply. The room list is requested afterwards whatever the status,
				// so allEles is filled before loadEles runs.
				case 103:
					loadingDialog.dismissDialog();
					if (status == 1) {
						try {
							JSONArray jarray = json.getJSONArray("data");
							loadBoundEles(jarray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showLong(ChooseSecurityAssEleActivity.this, this.msg);
					}

					requestRoomList();
					break;
				default:
					break;
			}

		}

	};

	// ==========================访问网络
	private void requestRoomList() {
		Message msg = responseHandler.obtainMessage();
		msg.what = 101;
		sendDatatoServer("getRoom", msg);
	}

	ImageView checkBox;
	SceneAssEleItem clickedEle;

	/**
	 * Example: roomId 5 and devId "abc" give "getSecurityDevListByRoomId?rid=5&devId=abc". A null
	 * devId becomes the text "null" through string concatenation.
	 */
	private void requestEleList(int roomId,String devId) {
		Message msg = responseHandler.obtainMessage();
		msg.what = 102;
		String urlStr = (powerPackMode ? "getPowerPackEle"
				: "getSecurityDevListByRoomId")
				+ "?rid=" + roomId+"&devId="+devId;//获取指定房间下所有安防设备
		sendDatatoServer(urlStr, msg);
	}

	/**
	 * 以下是操作相关方法
	 *
	 * @param item
	 */
	protected void openEleControl(SceneAssEleItem item) {

		// The device type picks the control screen, and anything not listed uses
		// SceneAssEleONOFFActivity. Request code 0 is used for every type.
		String type = item.getElectricType();
		lastClickedEle = item;
		multiChildItems = null;

		Logger.logVerbose(TAG, "gotoCmdActivity:" + type);
		Intent intent = new Intent();

		if (type.equals("multidimmer") || type.equals("curtain2g")
				|| type.equals("rollershutter") || type.equals("autowindow")
				|| type.equals("hanger") || type.equals("eleTurndoor")) {

			intent.setClass(this, SceneAssEleSeekBarActivity.class);
		} else if (type.equals("e-cooker")) {
			intent.setClass(this, SceneAssEleECookActivity.class);
		} else if (type.equals("dcabinet")) {
			intent.setClass(this, SceneAssEleDcabinetActivity.class);
		} else if (type.equals("microwaveoven")) {
			intent.setClass(this, SceneAssEleMicrowaveovenActivity.class);
		} else if (type.equals("inductioncooker")) {
			intent.setClass(this, SceneAssEleInductionCookerActivity.class);
		} else if (type.equals("rangehood")) {
			intent.setClass(this, SceneAssEleRangehoodActivity.class);
		} else if (type.equals("waterheater")) {
			intent.setClass(this, SceneAssEleWaterhearterActivity.class);
		} else if (type.equals("multidimmer2") || type.equals("multidimmer3")
				|| type.equals("multidimmer4")) {
			// Multi-channel children are detached into multiChildItems and cleared on the item, so
			// they travel only in the "child" extra.
			intent.putParcelableArrayListExtra("child",
					multiChildItems = item.getSceneAssMultiChilds());
			// 置空儿子
			item.setSceneAssMultiChilds(null);
			item.setChildList(null);
			intent.setClass(this, SceneAssEleMultiDimmerActivity.class);
		} else if (type.equals("multilamp2") || type.equals("multilamp3")
				|| type.equals("multilamp4")) {

			if (item.getSceneAssMultiChilds() == null) {
				Logger.logVerbose(TAG, "putParcelableArrayListExtra null");
			}

			intent.putParcelableArrayListExtra("child",
					multiChildItems = item.getSceneAssMultiChilds());
			item.setChildList(null);
			item.setSceneAssMultiChilds(null);
			intent.setClass(this, SceneAssEleMultiLampActivity.class);
		} else if (type.equals("dvd") || type.equals("tv")
				|| type.equals("projector") || type.equals("fan")
				|| type.equals("wifiDVD") || type.equals("wifiTV")
				|| type.equals("wifiFan") || type.equals("wifiDVB")) {

			intent.setClass(this, SceneAssEleInfraredActivity.class);
		} else if (type.equals("aircond") || type.equals("Genaircond")
				|| type.equals("aircond2g") || type.equals("ZXT110")
				|| type.equals("zxt110") || type.equals("wifiAir")
				|| type.equals("wifiProjector") || type.toLowerCase().equals("remote") || type.toLowerCase().equals("daikinppanel")) {
			intent.setClass(this, SceneAssEleInfraredOnOffActivity.class);
		} else {
			intent.setClass(this, SceneAssEleONOFFActivity.class);
		}

		intent.putExtra("data", item);
		intent.putExtra("isIR", item.hasControlTypeThree());

		// When hasControlTypeThree is true, it overrides the choice above. Air-conditioner and
		// "remote" types use SceneAssEleInfraredOnOffActivity, and all others use
		// SceneAssEleInfraredActivity.
		if (item.hasControlTypeThree()) {
			if (type.equals("aircond") || type.equals("Genaircond")
					|| type.equals("aircond2g") || type.equals("wifiAir")
					|| type.toLowerCase().equals("remote")) {
				intent.setClass(this, SceneAssEleInfraredOnOffActivity.class);
			} else {
				intent.setClass(this, SceneAssEleInfraredActivity.class);
			}
		}

		startActivityForResult(intent, 0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code is handled the same way. Non-null data means a control screen
		// returned a device.
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logInfo(TAG, "requestCode:" + requestCode);

		SceneAssEleItem childResult;

		if (data != null) {

			childResult = (SceneAssEleItem) data.getSerializableExtra("data");

			Logger.logInfo(TAG, "child:" + childResult.getJsonStr());
			String type = childResult.getElectricType();
			if (type.equals("multidimmer2") || type.equals("multidimmer3")
					|| type.equals("multidimmer4")
					|| type.equals("multilamp2") || type.equals("multilamp3")
					|| type.equals("multilamp4")) {

				// The returned children are copied into a new list, which is attached to the
				// result as its multi-channel children.
				ArrayList<SceneAssMulitEleItem> childresults = data.getParcelableArrayListExtra("child");
				ArrayList<SceneAssMulitEleItem> childArrayList = new ArrayList<SceneAssMulitEleItem>();
				childArrayList.addAll(childresults);
				childResult.setSceneAssMultiChilds(childArrayList);

				for (int j = 0; j < childresults.size(); j++) {
					Logger.logInfo(TAG, "child:" + childresults.get(j).getJsonStr());
				}
			}

			replaceEle(childResult);
		} else {
			// No data, for example after backing out of the control screen, puts the detached
			// children back on the device.
			if(lastClickedEle!=null){
				String type = lastClickedEle.getElectricType();
				if(type.equals("multidimmer2") || type.equals("multidimmer3")
						|| type.equals("multidimmer4") || type.equals("multilamp2") || type.equals("multilamp3") || type.equals("multilamp4")){
					lastClickedEle.setSceneAssMultiChilds(multiChildItems);
				}
			}
		}

	}

	/*
	 * 用childResult去替换原来对应ID的设备数据
	 */

	protected void replaceEle(SceneAssEleItem childResult) {
		JSONObject j;
		Logger.logInfo(TAG, "jsonStr:" + childResult.getJsonStr());
		try {
			j = new JSONObject(childResult.getJsonStr());
			if (j.isNull("nid")) {
				j.put("nid", childResult.getAssId());
			}
			if (j.isNull("eid")) {
				j.put("eid", childResult.getElectricId());
			}
			if (j.isNull("devId")) {
				j.put("devId", childResult.getDeviceId());
			}
			childResult.setJsonStr(j.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result replaces the list entry with the same assId and electricId, and the room
		// count changes only if the binding state differs. With no match, nothing is stored in
		// savedEles.
		for (int i = 0; i < currentEles.size(); i++) {
			if (currentEles.get(i).getAssId() == childResult.getAssId()
					&& currentEles.get(i).getElectricId() == childResult.getElectricId()) {
				if (currentEles.get(i).isAssScene() != childResult.isAssScene()) {
					updateRoomEleCount(childResult.getRoomName(),
							childResult.isAssScene());
				}
				currentEles.set(i, childResult);
				eleAdapter.setDevices(currentEles);
				addAssEle(childResult);// 保存
				break;
			}
		}
	}

	/**
	 * Removes the first saved match. The toggle listener clears assScene before calling this, so
	 * the room count is decremented.
	 */
	public void deleteAssEle(SceneAssEleItem item) {
		Logger.logVerbose(TAG, "deleteAssEle:" + item.getElectricName());

		SceneAssEleItem savedEle = null;
		for (int i = 0; i < savedEles.size(); i++) {
			savedEle = savedEles.get(i);

			if (savedEle.getAssId() == item.getAssId()
					&& item.getElectricId() == savedEle.getElectricId()) {
				savedEles.remove(savedEle);
				updateRoomEleCount(item.getRoomName(),item.isAssScene());
				break;
			}
		}
	}

	/**
	 * Replaces the saved entry with the same assId and electricId, or appends the item if there is
	 * none.
	 */
	public void addAssEle(SceneAssEleItem item) {
		Logger.logVerbose(TAG, "addAssEle:" + item.getElectricName());

		boolean exist = false;
		SceneAssEleItem savedEle;
		for (int i = 0; i < savedEles.size(); i++) {
			savedEle = savedEles.get(i);

			if (savedEle.getAssId() == item.getAssId()
					&& item.getElectricId() == savedEle.getElectricId()) {
				savedEles.set(i, item);
				exist = true;
				break;
			}
		}

		if (exist == false) {
			savedEles.add(item);
		}
	}

	public void saveResult() {

		Logger.logInfo("ChooseSecurityEle_", "eles.size:"+selectedEles.size());
		Intent data = new Intent();
		// editMode wins over powerPackMode, so the result codes are 20 for edit, 21 for power pack
		// and 2 otherwise.
		if (editMode) {
			data.putExtra("data", editingItem);
			setResult(20, data);
		} else if (powerPackMode) {
			data.putExtra("data", selectedEles);
			setResult(21, data);
		} else {
			data.putExtra("data", selectedEles);
			setResult(2, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static flags, so the next launch without a start method runs in normal mode.
		// selectedEles is left as it is, and initValue reseeds it.
		editMode = false;
		powerPackMode = false;
		editingItem = null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without calling saveResult, so no result data is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	// 设置标题
	public void initTitleBar() {

		ActionBar bar = new ActionBar(this);
		bar.setTitle(getString(R.string.scene_ass_electric));
		bar.setSaveButton(getString(R.string.FINISH), null);
		// saveResult sets the result before finish, because a result set after finishing would not
		// reach the caller.
		bar.setSaveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveResult();
				finish();
			}
		});
	}

}
