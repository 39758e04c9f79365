/*
 * Lets the user pick devices room by room and set the command each one runs in a scene, then
 * writes those picks back into AddSceneActivity.sceneEles. onCreate asks the server for rooms. The
 * handler's reply builds the room tabs, selects one and requests that room's devices. That second
 * reply is parsed into eleItems and merged with savedItems, so earlier picks show as selected.
 * Tapping a device opens an editor chosen by its type, and the item it returns is stored in
 * savedItems and addedItems. finish always calls saveResult first, and a non-null chosenItem
 * limits the screen to editing that one device.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.RoomAdapter;
import com.dallatro.smarthomecellphone.adapter.SceneAssEleAdapter;
import com.dallatro.smarthomecellphone.dialog.SceneAssEleDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSceneAssEleActivity extends BaseActivity {
	private HorizontalScrollView roomScroll;
	/**
	 * Devices picked or changed on this screen. They are also kept in savedItems, which replaces
	 * AddSceneActivity.sceneEles on finish when no single item is being edited.
	 */
	public List<SceneAssEleItem> addedItems = new ArrayList<SceneAssEleItem>();
	private final String logTag = "ChooseSceneAssEle";
	/**
	 * Devices of the room whose tab is selected, in list order. The adapter and both click
	 * listeners index into it by row position, so it must match what the list shows.
	 */
	private ArrayList<SceneAssEleItem> eleItems = new ArrayList<SceneAssEleItem>();
	private ListView eleListView;
	private SceneAssEleAdapter eleAdapter;
	private TextView editView;
	private ImageView noDataView;
	private TabLayout roomTabs;
	/**
	 * Index into roomList of the selected tab. The device reply reads currentRoom from it, so it
	 * must be set before requestEles is called.
	 */
	private int currentRoomIndex;
	private ArrayList<SceneAssEleItem> savedItems = new ArrayList<SceneAssEleItem>();
	private SceneAssEleDialog popupDialog;
	private boolean showChosen;
	/**
	 * When non-null, the screen edits only this one device. The edit button is hidden, only its
	 * row opens an editor, and saveResult replaces just its entry in sceneEles.
	 */
	private SceneAssEleItem chosenItem;
	private SceneData currentRoom;
	private SceneAssEleItem currentItem;
	private ArrayList<SceneData> roomList;
	private RoomAdapter eleCountHolder;
	/**
	 * Count of picked devices per room, keyed by room name. A missing key counts as zero, and
	 * updateEleCount never lets a count go below zero.
	 */
	private HashMap<String, Integer> roomEleCounts = new HashMap<String, Integer>();

	/**
	 * Receives the server replies. A what of 101 is the room list sent by requestRooms, and 102 is
	 * a room's devices sent by requestEles. Both cases read status, json and msg after
	 * super.handleMessage, so that call has to come first.
	 */
	private Handler handler = new JsonResponseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray array = null;
			switch (msg.what) {
			case 101:
				loadingDialog.dismissDialog();
				// A status of 1 means success. If "data" cannot be read, roomArray stays null and
				// loadRooms does nothing, so no tabs appear and no device request follows.
				if (status == 1) {
					JSONArray roomArray = null;
					try {
						roomArray = json.getJSONArray("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loadRooms(roomArray);
				} else {
					ToastUtil.showLong(ChooseSceneAssEleActivity.this, this.msg);
				}
				break;
			case 102:// 获取设备
				loadingDialog.dismissDialog();
				// currentRoom is taken again from currentRoomIndex before parsing, because
				// loadEles stamps each device with currentRoom's name, and that name keys the room
				// counts.
				currentRoom = roomList.get(currentRoomIndex);
				if (status == 1) {
					noDataView.setVisibility(View.GONE);
					try {
						array = json.getJSONArray("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loadEles(array);
					Logger.logInfo(logTag, "addListSize:" + addedItems.size());
				} else {
					// On failure the list is emptied, and the adapter is created or refreshed, so
					// the previous room's devices do not stay under the new tab.
					noDataView.setVisibility(View.VISIBLE);
					ToastUtil.showLong(ChooseSceneAssEleActivity.this, this.msg);
					eleItems.clear();
					if (eleAdapter == null) {
						eleAdapter = new SceneAssEleAdapter(ChooseSceneAssEleActivity.this, eleItems);
						eleListView.setAdapter(eleAdapter);
					} else {
						eleAdapter.setDevices(eleItems);
					}
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. The layout must be inflated before findView, initValue uses editView
		// found by findView, and the room request goes last so its reply finds every view ready.
		StatusBarUtil.inflateWithStatusBar(this, R.layout.choose_scene_ass_ele_activity);
		initTitleBar();
		findView();
		initValue();
		requestRooms();
	}

	@Override
	public void findView() {
		super.findView();
		eleListView = (ListView) findViewById(R.id.room_ele_lv);
		roomScroll = (HorizontalScrollView) findViewById(R.id.room_hsv);
		editView = (TextView) findViewById(R.id.choose_all_cb);
		editView.setText(getString(R.string.edit));
		// The edit label opens and closes the bulk on, off and clear popup.
		editView.setOnClickListener(createEditListener());
		noDataView = (ImageView) findViewById(R.id.img_no_data);
		roomTabs = (TabLayout) findViewById(R.id.tab_layout);
	}

	@Override
	public void initValue() {
		super.initValue();
		initPopup();
		showChosen = getIntent().getBooleanExtra("showChoosen", false);
		chosenItem = (SceneAssEleItem) getIntent().getSerializableExtra("choosenItem");
		savedItems.clear();
		// A snapshot of the scene's current devices, used to restore selection as rooms load. Add
		// and delete keep it in step, and it is written back to the scene by saveResult.
		savedItems.addAll(AddSceneActivity.sceneEles);// 保存原有的数据，后面将重新赋值
		// The bulk popup acts on every listed device, so it is offered only when no single device
		// is being edited.
		if (chosenItem == null) {
			editView.setVisibility(View.VISIBLE);
		} else {
			editView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each tab selection starts a fresh eleItems and requests that room's devices. The room's
	 * sceneIcon field holds its devId. Unselect and reselect do nothing, so tapping the current
	 * tab does not reload it.
	 */
	private void setTabListener() {
		roomTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int tabPosition = tab.getPosition();
				System.out.println("tabPosition:" + tabPosition + ",roomSize:" + roomList.size());
				// Ignores a tab position that has no room behind it.
				if (roomList != null && roomList.size() > tabPosition) {
					// eleItems is replaced rather than emptied; loadEles fills the new list when
					// the reply arrives.
					eleItems = new ArrayList<SceneAssEleItem>();
					eleItems.clear();
					currentRoomIndex = tabPosition;
					currentRoom = roomList.get(tabPosition);
					requestEles(roomList.get(tabPosition).getSceneId(),
							roomList.get(tabPosition).getSceneIcon());
				}

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * The dialog gets the on, off and clear listeners. Its window params are shifted to x = half
	 * the screen width and y = -(half the screen height - 112 dp). For a 1920 px high screen at
	 * density 3, that is -(960 - 336) = -624.
	 */
	private void initPopup() {
		popupDialog = new SceneAssEleDialog(ChooseSceneAssEleActivity.this, createOnListener(),
				createOffListener(), createClearListener());
		Window win = popupDialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.x = ScreenUtil.getScreenWidth(this) / 2;

		params.y = -(ScreenUtil.getScreenHeight(this) / 2 - DensityUtil.dpToPx(this, 112));
	}

	/**
	 * Reads the room's count, treats a missing key as 0, and then adds or removes one. For
	 * example, 2 with add=true becomes 3, while 0 with add=false stays 0. The map is then handed
	 * to eleCountHolder when one is set.
	 */
	private void updateEleCount(String roomName, boolean add) {
		int deviceCount = 0;
		if (roomEleCounts.containsKey(roomName)) {
			deviceCount = roomEleCounts.get(roomName);
		}
		if (add) {
			deviceCount++;
		} else {
			if (deviceCount > 0) {
				deviceCount--;
			}
		}
		roomEleCounts.put(roomName, deviceCount);
		Log.i(logTag, "roomAssedEleCountMap:" + roomName + String.valueOf(roomEleCounts.get(roomName)));
		if (eleCountHolder != null) {
			eleCountHolder.setDeviceCounts(roomEleCounts);
		}
	}

	/**
	 * Builds the room list and one tab per room, then opens the first room or chosenItem's room.
	 * Fields of SceneData are reused: sceneId holds RoomID, sceneName RoomName, sceneTime
	 * RoomIcon, sceneStatus eleCount, sceneSort Order, sceneImg RoomType and sceneIcon devId.
	 */
	private void loadRooms(JSONArray array) {
		if (array != null) {
			if (roomList == null) {
				roomList = new ArrayList<SceneData>();
			} else {
				roomList.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				SceneData item = new SceneData();
				JSONObject obj = array.optJSONObject(i);
				// A room missing a required key throws before either roomList.add or addTab runs.
				// It is skipped in both places, which keeps tab index and roomList index in step.
				try {
					item.setSceneId(obj.getInt("RoomID"));
					item.setSceneName(obj.getString("RoomName"));
					item.setSceneTime(obj.getString("RoomIcon"));
					item.setSceneStatus(obj.getInt("eleCount"));
					item.setSceneSort(obj.getInt("Order"));
					if (!obj.isNull("RoomType")) {
						item.setSceneImg(obj.getString("RoomType"));
					}
					if (!obj.isNull("devId")) {
						item.setSceneIcon(obj.getString("devId"));
					}
					roomList.add(item);
					roomTabs.addTab(roomTabs.newTab().setText(item.getSceneName()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			System.out.println("roomList:" + roomList.size());
			// With no rooms, no tab is selected, no devices are requested and no tab listener is
			// set.
			if (roomList.isEmpty()) {
				return;
			}
			currentRoomIndex = 0;
			currentRoom = roomList.get(0);
			int roomId = currentRoom.getSceneId();
			String devId = currentRoom.getSceneIcon();
			// chosenItem's room is matched by both room id and devId. The loop does not stop
			// early, so the last matching room wins.
			if (chosenItem != null) {
				for (int i = 0; i < roomList.size(); i++) {
					SceneData room = roomList.get(i);
					if (room.getSceneId() == chosenItem.getRoomId()
							&& TextUtils.equals(room.getSceneIcon(), chosenItem.getDeviceId())) {
						currentRoomIndex = i;
						currentRoom = room;
						roomId = room.getSceneId();
						devId = currentRoom.getSceneIcon();
					}
				}
			}
			// The tab is selected before setTabListener is attached, so this first selection does
			// not fire onTabSelected and send a second device request.
			TabLayout.Tab tab = roomTabs.getTabAt(currentRoomIndex);
			tab.select();
			requestEles(roomId, devId);
			setTabListener();
		}
	}

	/**
	 * Parses one room's devices into eleItems, restores earlier picks onto them, applies
	 * chosenItem's state, and then rebinds the adapter and row clicks.
	 */
	private void loadEles(JSONArray eleArr) {
		if (eleArr != null) {
			eleItems.clear();
			for (int i = 0; i < eleArr.length(); i++) {
				SceneAssEleItem item = new SceneAssEleItem();
				JSONObject obj = eleArr.optJSONObject(i);
				try {
					String eleType = obj.getString("ElectricType");
					// Air detectors are skipped before eleItems.add, so they never appear in the
					// list.
					if (eleType.equals("airdetector")) {
						continue;    //继续
					}
					item.setElectricId(obj.getInt("ElectricID"));
					item.setElectricName(obj.getString("ElectricName"));
					item.setElectricImg(obj.getString("ElectricIcon"));
					if (!obj.isNull("devId")) {
						item.setDeviceId(obj.getString("devId"));
					}
					// ControlType may be a blank string, which gives 0. For example, " " trims to
					// "" and yields 0, while "3" is read by getInt as 3.
					int con = 0;
					String conStr = obj.getString("ControlType");
					conStr = conStr.trim();
					if (!conStr.equals("")) {
						con = obj.getInt("ControlType");
					}
					item.setControlType(con);
					item.setElectricType(eleType);
					item.setNodeId(obj.getInt("NodeId"));
					item.setElectricOrder(obj.getInt("Order"));

					// For SLLTC devices, each entry in ConjoinedPanels becomes a child item with
					// its own name, icon and type. It copies the parent's ElectricID, NodeId,
					// Order and devId.
					if (eleType.contains("SLLTC")) {
						ArrayList<SceneAssEleItem> childitem_list = new ArrayList<SceneAssEleItem>();
						if (!obj.isNull("ConjoinedPanels")) {// 判断是否存在
							JSONArray arr = obj.getJSONArray("ConjoinedPanels");
							ArrayList<SceneAssMulitEleItem> panelCommands = new ArrayList<SceneAssMulitEleItem>();
							for (int v = 0; v < arr.length(); v++) {
								JSONObject panelObj = (JSONObject) arr.opt(v);
								SceneAssEleItem ss = new SceneAssEleItem();
								JSONObject jso = new JSONObject();
								SceneAssMulitEleItem panelCommand = new SceneAssMulitEleItem();
								String eleNmae = panelObj.getString("ElectricName");
								String eleIcon = panelObj.getString("ElectricIcon");
								String elcType = panelObj.getString("ElectricType");
								ss.setElectricId(obj.getInt("ElectricID"));
								ss.setElectricName(eleNmae);
								ss.setElectricImg(eleIcon);
								ss.setElectricType(elcType);
								ss.setNodeId(obj.getInt("NodeId"));
								ss.setElectricOrder(obj.getInt("Order"));
								if (!obj.isNull("devId")) {
									ss.setDeviceId(obj.getString("devId"));
								}
								Logger.logInfo(logTag, "electricType:" + ss.getElectricType());
								// Only panels of these types get a status and command data. Any
								// other panel is still added to childitem_list with only the
								// copied fields.
								if (elcType.contains("multilamp")
										|| elcType.equals("multidimmer")
										|| elcType.contains("DoublePanel")
										|| elcType.equals("rollershutter")
										|| elcType.equals("curtain")
										|| elcType.equals("rollershutterWXC")
										|| elcType.equals("window1g")) {
									// Builds a single command when the panel type is one of the
									// exact simple types or has no MultiElectrics. The outer test
									// uses contains, so "multilamp2" with MultiElectrics goes to
									// the per-channel branch below, and "multilamp2" without it
									// comes here.
									if (elcType.equals("multilamp") || elcType.equals("multidimmer")
											|| elcType.equals("DoublePanel")
											|| elcType.equals("rollershutter")
											|| elcType.equals("curtain")
											|| panelObj.isNull("MultiElectrics")) {

										if (!panelObj.isNull("ZWavePort")) {
											ss.setZwPort(panelObj.getInt("ZWavePort"));
										}
										if (!panelObj.isNull("Status")) {
											ss.setElectricStatus(panelObj.getInt("Status"));
										}
										// The iface is picked by type, and a later put replaces an
										// earlier one. For example, multidimmer gets
										// setBitLightness and DoublePanel gets SetDCP. A type
										// matching none of the three tests, such as DoublePanel2
										// here, gets no iface key.
										if (elcType.equals("multilamp") || elcType.equals("curtain")
												|| elcType.equals("rollershutter")
												|| elcType.equals("rollershutterWXC")
												|| elcType.equals("window1g")) {
											jso.put("iface", "setSwitch");
										}
										if (elcType.contains("multidimmer")) {
											jso.put("iface", "setBitLightness");
										}
										if (elcType.equals("DoublePanel")) {
											jso.put("iface", "SetDCP");
										}
										jso.put("eid", obj.getInt("ElectricID"));
										jso.put("nid", obj.getInt("NodeId"));
										if (!obj.isNull("devId")) {
											jso.put("devId", obj.getString("devId"));
										}
										// ZWavePort and Status are read here without an isNull
										// check. If either is missing, the JSONException ends this
										// device's parsing at the catch below. The partly filled
										// item is still added to eleItems, without a room name.
										jso.put("bit", panelObj.getInt("ZWavePort"));
										jso.put("value", panelObj.getInt("Status"));
										panelCommand.setEleStatus(panelObj.getInt("Status"));
										panelCommand.setJsonStr(jso.toString());
										panelCommands.add(panelCommand);
									} else if (!panelObj.isNull("MultiElectrics")) {// 判断是否存在
										// One command per channel. jso is reused across channels,
										// and each toString call takes a snapshot, so a channel's
										// string carries that channel's bit. Each channel item
										// goes both into this panel's child list and into the flat
										// panelCommands.
										ArrayList<SceneAssMulitEleItem> arrayList = new ArrayList<SceneAssMulitEleItem>();
										JSONArray val = panelObj.getJSONArray("MultiElectrics");
										for (int g = 0; g < val.length(); g++) {
											SceneAssMulitEleItem channelItem = new SceneAssMulitEleItem();
											JSONObject channelObj = (JSONObject) val.opt(g);
											String name = channelObj.getString("ElectricName");
											channelItem.setEleName(name);
											int zes = channelObj.getInt("ZWavePort");
											channelItem.setElePort(zes);
											if (!channelObj.isNull("Status")) {
												channelItem.setEleStatus(channelObj.getInt("Status"));
											}
											arrayList.add(channelItem);
											// Channels default to setSwitch, and SetDCP is used
											// when the panel type contains DoublePanel.
											jso.put("iface", "setSwitch");

											if (ss.getElectricType().contains("DoublePanel")) {
												jso.put("iface", "SetDCP");
											}
											jso.put("eid", obj.getInt("ElectricID"));
											jso.put("nid", obj.getInt("NodeId"));
											if (!obj.isNull("devId")) {
												jso.put("devId", obj.getString("devId"));
											}
											jso.put("bit", channelObj.getInt("ZWavePort"));
											if (!channelObj.isNull("Status")) {
												channelItem.setEleStatus(channelObj.getInt("Status"));
											}
											channelItem.setJsonStr(jso.toString());
											panelCommands.add(channelItem);
										}
										ss.setSceneAssMultiChilds(arrayList);
									}
								}
								childitem_list.add(ss);
							}
							// panelCommands collects the command entries of all panels in one flat list.
							// childitem_list holds one item per panel.
							item.setSceneAssMultiChilds(panelCommands);
						}
						item.setSceneAssSlltcChilds(childitem_list);
					} else {
						// For other types, port and status are optional. MultiElectrics channels
						// get only a name, a port and a status here, with no command string. Such
						// items always get a child list, which may be empty.
						if (!obj.isNull("ZWavePort")) {
							item.setZwPort(obj.getInt("ZWavePort"));
						}
						if (!obj.isNull("Status")) {
							item.setElectricStatus(obj.getInt("Status"));
						}
						ArrayList<SceneAssMulitEleItem> childs = new ArrayList<SceneAssMulitEleItem>();
						if (!obj.isNull("MultiElectrics")) {
							JSONArray arr = obj.getJSONArray("MultiElectrics");
							for (int j = 0; j < arr.length(); j++) {
								SceneAssMulitEleItem s = new SceneAssMulitEleItem();
								JSONObject childObj = (JSONObject) arr.opt(j);
								String name = childObj.getString("ElectricName");
								s.setEleName(name);
								int zwPort = childObj.getInt("ZWavePort");
								s.setElePort(zwPort);
								if (!childObj.isNull("Status")) {
									s.setEleStatus(childObj.getInt("Status"));
								}
								childs.add(s);
							}
						}
						item.setSceneAssMultiChilds(childs);
					}
					// The room name is the key that updateEleCount uses in roomEleCounts.
					item.setRoomName(currentRoom.getSceneName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The freshly parsed item takes on any saved pick, so devices picked earlier show
				// as picked when their room is opened again.
				eleItems.add(restoreSelection(item));
			}
			// Runs after restoreSelection, so for the device with the same ElectricID and NodeId,
			// chosenItem's state overrides the saved state.
			if (chosenItem != null) {//把eleItems里面选中的设备，赋值chosenItem里面一样的设备值
				for (SceneAssEleItem item : eleItems) {
					if (item.getElectricId() == chosenItem.getElectricId()
							&& item.getNodeId() == chosenItem.getNodeId()) {
						copyEleState(item, chosenItem);
					}
				}
			}
			if (eleAdapter == null) {
				eleAdapter = new SceneAssEleAdapter(ChooseSceneAssEleActivity.this, eleItems);
			} else {
				eleAdapter.setDevices(eleItems);
			}
			// The check listener and the selection are set again on every load, because eleItems
			// and addedItems change between rooms.
			eleAdapter.setCheckListener(createEleClickListener());
			eleAdapter.setSelection(chosenItem, addedItems);//显示页面选中效果
			eleListView.setAdapter(eleAdapter);
			eleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.v(logTag, "arg2:" + position);
					// When one device is being edited, only the row matching its ElectricID and
					// devId opens an editor, and taps on other rows are ignored.
					if (eleItems != null && position < eleItems.size()) {
						if (chosenItem != null) {
							SceneAssEleItem sl = eleItems.get(position);
							if (sl.getElectricId() == chosenItem.getElectricId()
									&& TextUtils.equals(sl.getDeviceId(), chosenItem.getDeviceId())) {
								gotoCmdActivity(eleItems.get(position));
							}
						} else {
							gotoCmdActivity(eleItems.get(position));
						}
					}
				}
			});
		}

	}

	/**
	 * The check control's tag holds its row position as text. A picked device is unpicked and
	 * removed at once. An unpicked device opens its editor instead, so a device becomes picked
	 * only through an editor's result.
	 */
	private View.OnClickListener createEleClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				if (eleItems != null && position < eleItems.size()) {
					SceneAssEleItem item = eleItems.get(position);
					if (item != null && item.isAssScene()) {
						item.setAssScene(false);
						if (eleAdapter != null) {
							eleAdapter.notifyDataSetChanged();
						}
						deleteAssEle(item);//删除选中的设备
					} else {
						gotoCmdActivity(item);
					}
				}
			}
		};
	}

	/**
	 * Matches by ElectricID and NodeId and copies state from the first saved match. It returns the
	 * same item instance, changed or not.
	 */
	private SceneAssEleItem restoreSelection(SceneAssEleItem item) {
		if (savedItems == null || savedItems.size() == 0) {
			return item;
		}
		for (int i = 0; i < savedItems.size(); i++) {
			SceneAssEleItem savedItem = savedItems.get(i);
			if (savedItem.getElectricId() == item.getElectricId()
					&& savedItem.getNodeId() == item.getNodeId()) {//判断是否已经匹配
				Logger.logInfo("匹配----------", item.getElectricName() + ",nid:" + item.getNodeId());
				copyEleState(item, savedItem);//将匹配得到的savedItem,跟着即将添加的item,重新赋值
				break;
			}
		}

		return item;
	}

	/**
	 * SLLTC panels copy the control mode and conjoined action, and other types copy sceneCode. Both copy the selection
	 * flag, the command string and the child lists.
	 */
	private void copyEleState(SceneAssEleItem item, SceneAssEleItem savedItem) {
		if (item.getElectricType().contains("SLLTC")) {
			item.setAssScene(savedItem.isAssScene());
			item.setJsonStr(savedItem.getJsonStr());
			System.out.println("isAssEle-----name" + item.getElectricName() + ",jsonStr:"
					+ savedItem.getJsonStr());
			item.setControlMode(savedItem.getControlMode());
			item.setConjoinedAction(savedItem.getConjoinedAction());
			if (savedItem.getSceneAssMultiChilds() != null) {
				Log.v(logTag, "item1.getSceneAssMultiChilds()" + savedItem.getSceneAssMultiChilds().size());
				item.setSceneAssMultiChilds(savedItem.getSceneAssMultiChilds());
				Log.v(logTag, "item.getSceneAssMultiChilds()" + item.getSceneAssMultiChilds().size());
			} else {
				Log.v(logTag, "item1.getSceneAssMultiChilds()==null" + item.getElectricName());
			}
		} else {
			item.setAssScene(savedItem.isAssScene());
			item.setJsonStr(savedItem.getJsonStr());
			item.setSceneCode(savedItem.getSceneCode());
			if (savedItem.getSceneAssMultiChilds() != null) {
				item.setSceneAssMultiChilds(savedItem.getSceneAssMultiChilds());
				for (SceneAssMulitEleItem ass : savedItem.getSceneAssMultiChilds()) {
					Logger.logInfo(logTag, "selected..setData:" + ass.getJsonStr());
				}
			} else {
				Log.v(logTag, "item1.getSceneAssMultiChilds()==null" + item.getElectricName());
			}
		}
		item.setChildList(savedItem.getChildList());
	}

	private void requestRooms() {
		// The what code routes the reply to the room case of handler.
		Message msg = handler.obtainMessage();
		msg.what = 101;
		sendDatatoServer("getRoom", msg);
	}

	private void requestEles(int roomId, String devId) {
		Message msg = handler.obtainMessage();
		msg.what = 102;
		// String concatenation turns a null devId into the text "null" in the query.
		sendDatatoServer("validAssSightEle?rid=" + roomId + "&devId=" + devId, msg);
	}

	/**
	 * Set only for the multilamp types, and reset at the start of each gotoCmdActivity call.
	 */
	private ArrayList<SceneAssMulitEleItem> childs;

	/**
	 * Picks the editor activity by electric type. Most tests are exact, with contains only for
	 * SLLTC and a lower-case compare for remote and daikinppanel. For example, "multidimmer" opens
	 * the seek bar editor, while "multidimmer2" opens the multi-dimmer editor with the child list.
	 */
	protected void gotoCmdActivity(SceneAssEleItem item) {
		String eleType = item.getElectricType();
		currentItem = item;
		childs = null;
		Log.v(logTag, "gotoCmdActivity:" + eleType);
		Intent i = new Intent();
		if (eleType.equals("multidimmer") || eleType.equals("curtain2g")
				|| eleType.equals("rollershutter") || eleType.equals("autowindow")
				|| eleType.equals("hanger") || eleType.equals("eleTurndoor")
				|| eleType.equals("DoubleControlDimmer1")) {
			i.setClass(this, SceneAssEleSeekBarActivity.class);
		} else if (eleType.equals("e-cooker")) {
			i.setClass(this, SceneAssEleECookActivity.class);
		} else if (eleType.equals("dcabinet")) {
			i.setClass(this, SceneAssEleDcabinetActivity.class);
		} else if (eleType.equals("microwaveoven")) {
			i.setClass(this, SceneAssEleMicrowaveovenActivity.class);
		} else if (eleType.equals("inductioncooker")) {
			i.setClass(this, SceneAssEleInductionCookerActivity.class);
		} else if (eleType.equals("rangehood")) {
			i.setClass(this, SceneAssEleRangehoodActivity.class);
		} else if (eleType.equals("waterheater")) {
			i.setClass(this, SceneAssEleWaterhearterActivity.class);
		} else if (eleType.equals("multidimmer2") || eleType.equals("multidimmer3")
				|| eleType.equals("multidimmer4")) {
			i.putParcelableArrayListExtra("child", item.getSceneAssMultiChilds());
			i.setClass(this, SceneAssEleMultiDimmerActivity.class);
		} else if (eleType.contains("SLLTC")) {
			i.putExtra("item", item.getSceneAssSlltcChilds());
			i.putParcelableArrayListExtra("child", item.getSceneAssMultiChilds());
			i.putExtra("slltcEleName", item.getElectricName());
			Logger.logInfo("slltcItem_mJsonStr:", item.getJsonStr());
			i.setClass(this, SceneAssEleSlltcActivity.class);
		} else if (eleType.equals("multilamp2") || eleType.equals("multilamp3")
				|| eleType.equals("multilamp4")) {
			if (item.getSceneAssMultiChilds() == null) {
				Log.v(logTag, "putParcelableArrayListExtra null");
			}
			childs = item.getSceneAssMultiChilds();
			i.putParcelableArrayListExtra("child", childs);
			i.setClass(this, SceneAssEleMultiLampActivity.class);
		} else if (eleType.equals("DoublePanel2") || eleType.equals("DoublePanel3")) {
			i.putParcelableArrayListExtra("child", item.getSceneAssMultiChilds());
			i.setClass(this, SceneAssEleMultiDoubleControlActivity.class);
		} else if (eleType.equals("dvd") || eleType.equals("tv") || eleType.equals("projector")
				|| eleType.equals("fan") || eleType.equals("wifiDVD") || eleType.equals("wifiTV")
				|| eleType.equals("wifiFan") || eleType.equals("wifiDVB")) {
			i.setClass(this, SceneAssEleInfraredActivity.class);
		} else if (eleType.equals("aircond") || eleType.equals("Genaircond")
				|| eleType.equals("aircond2g") || eleType.equals("ZXT110")
				|| eleType.equals("zxt110") || eleType.equals("wifiAir")
				|| eleType.equals("wifiProjector") || eleType.toLowerCase().equals("remote")
				|| eleType.toLowerCase().equals("daikinppanel")) {
			i.setClass(this, SceneAssEleInfraredOnOffActivity.class);
		} else if (eleType.equals("VRVAircond")) {
			i.setClass(this, SceneAssVRVActivity.class);
		} else {
			i.setClass(this, SceneAssEleONOFFActivity.class);
		}

		i.putExtra("data", item);
		// Devices with control type three are sent to an infrared editor whatever class was chosen
		// above. For example, a multidimmer goes to SceneAssEleInfraredActivity, and a wifiAir
		// goes to SceneAssEleInfraredOnOffActivity.
		i.putExtra("isIR", item.hasControlTypeThree());
		if (item.hasControlTypeThree()) {
			if (eleType.equals("aircond") || eleType.equals("Genaircond")
					|| eleType.equals("aircond2g") || eleType.equals("wifiAir")
					|| eleType.toLowerCase().equals("remote")) {
				i.setClass(this, SceneAssEleInfraredOnOffActivity.class);
			} else {
				i.setClass(this, SceneAssEleInfraredActivity.class);
			}
		}
		// Request code 0. onActivityResult checks neither request code nor result code, only that
		// an item came back under "data".
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			System.out.println("ChooseResult");
			// No intent means the editor was left without a result, and nothing changes.
			SceneAssEleItem item = (SceneAssEleItem) data.getSerializableExtra("data");
			if (item != null) {
				String eleType = item.getElectricType();
				// For these multi-channel types the editor must return a "child" list. It is
				// copied into a new list on the item.
				if (eleType.equals("multidimmer2") || eleType.equals("multidimmer3")
						|| eleType.equals("multidimmer4") || eleType.equals("multilamp2")
						|| eleType.equals("multilamp3") || eleType.equals("multilamp4")
						|| eleType.equals("DoublePanel2") || eleType.equals("DoublePanel3")
						|| eleType.equals("VRVAircond")) {
					ArrayList<SceneAssMulitEleItem> sub = data
							.getParcelableArrayListExtra("child");
					ArrayList<SceneAssMulitEleItem> subList = new ArrayList<>();
					subList.addAll(sub);
					item.setSceneAssMultiChilds(subList);
				}
				// The matching chosen device takes on chosenItem's assId, because saveResult finds
				// its entry in sceneEles by ElectricID, NodeId and assId. With true, updateAssEle
				// only completes its command string; the device itself goes back through
				// saveResult.
				if (chosenItem != null) {
					if (item.getElectricId() == chosenItem.getElectricId()
							&& item.getNodeId() == chosenItem.getNodeId()) {
						item.setAssId(chosenItem.getAssId());
						chosenItem = item;
						updateAssEle(chosenItem, true);
					} else {
						updateAssEle(item, false);
					}

				} else {
					updateAssEle(item, false);
				}
			}
		}
	}

	/**
	 * Fills nid, eid and devId into the command string from the item where they are missing. If
	 * the string is not valid JSON, the exception is caught and the string stays as it was.
	 */
	protected void updateAssEle(SceneAssEleItem item, boolean updateChosen) {
		JSONObject json;
		try {
			json = new JSONObject(item.getJsonStr());
			Log.i("ChooseSceneAssEle", "setAssEle:" + json);
			if (json.isNull("nid")) {
				json.put("nid", item.getNodeId());
			}
			if (json.isNull("eid")) {
				json.put("eid", item.getElectricId());
			}
			if (json.isNull("devId")) {
				json.put("devId", item.getDeviceId());
			}
			if (item.getElectricType().equals("DoublePanel")) {
			}
			item.setJsonStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The row is found by NodeId and ElectricId. The room count changes only when the pick
		// flag differs from the listed row's flag. If no row matches, for example after a tab
		// change, nothing is stored.
		if (!updateChosen) {
			for (int j = 0; j < eleItems.size(); j++) {
				if (eleItems.get(j).getNodeId() == item.getNodeId()
						&& eleItems.get(j).getElectricId() == item.getElectricId()) {
					if (eleItems.get(j).isAssScene()!=item.isAssScene()){
						updateEleCount(item.getRoomName(),item.isAssScene());
					}

					eleItems.set(j, item);
					eleAdapter.setDevices(eleItems);
					addAssEle(item);
					break;
				}
			}
		}

	}

	/**
	 * Removes the first match by NodeId and ElectricId from both lists. Callers clear the item's
	 * pick flag first, so the count update here is a decrement. It happens only when an addedItems
	 * entry is found, not for a device known only from savedItems.
	 */
	public void deleteAssEle(SceneAssEleItem item) {
		Log.v(logTag, "deleteAssEle:" + item.getElectricName());
		for (int i = 0; i < savedItems.size(); i++) {
			SceneAssEleItem savedItem = savedItems.get(i);
			if (savedItem.getNodeId() == item.getNodeId()
					&& item.getElectricId() == savedItem.getElectricId()) {
				savedItems.remove(savedItem);
				break;
			}
		}
		for (int i = 0; i < addedItems.size(); i++) {
			SceneAssEleItem addedItem = addedItems.get(i);
			if (addedItem.getNodeId() == item.getNodeId()
					&& item.getElectricId() == addedItem.getElectricId()) {
				addedItems.remove(addedItem);
				updateEleCount(item.getRoomName(),item.isAssScene());
				break;
			}
		}
	}

	/**
	 * Inserts or replaces in both lists by NodeId and ElectricId. An existing entry is replaced in
	 * place, which keeps list order and avoids duplicates.
	 */
	public void addAssEle(SceneAssEleItem item) {
		Log.v(logTag, "addAssEle:" + item.getElectricName());
		boolean addedStorage = false;
		for (int i = 0; i < savedItems.size(); i++) {
			SceneAssEleItem savedItem = savedItems.get(i);
			if (savedItem.getNodeId() == item.getNodeId()
					&& item.getElectricId() == savedItem.getElectricId()) {
				savedItems.set(i, item);
				addedStorage = true;
				break;
			}
		}
		if (!addedStorage) {
			savedItems.add(item);
		}
		boolean addedAdd = false;
		for (int i = 0; i < addedItems.size(); i++) {
			SceneAssEleItem addedItem = addedItems.get(i);
			if (addedItem.getNodeId() == item.getNodeId()
					&& item.getElectricId() == addedItem.getElectricId()) {
				addedItems.set(i, item);
				addedAdd = true;
				break;
			}
		}
		if (!addedAdd) {
			addedItems.add(item);
		}
	}

	/**
	 * Called from finish(), so every way of leaving the screen writes the picks back. When editing
	 * one chosen device, only its matching entry is replaced. Otherwise the scene's list becomes
	 * savedItems, so unpicked devices leave it and picked ones are not added twice. The result code
	 * is 2, with an empty intent.
	 */
	public void saveResult() {
		if (chosenItem != null) {
			for (int i = 0; i < AddSceneActivity.sceneEles.size(); i++) {
				SceneAssEleItem item = AddSceneActivity.sceneEles.get(i);
				if (item.getElectricId() == chosenItem.getElectricId()
						&& item.getNodeId() == chosenItem.getNodeId()
						&& item.getAssId() == chosenItem.getAssId()) {
					AddSceneActivity.sceneEles.set(i, chosenItem);
					break;
				}
			}
		} else {
			Logger.logInfo("sizeBefore,", AddSceneActivity.sceneEles.size() + "");
			AddSceneActivity.sceneEles.clear();
			AddSceneActivity.sceneEles.addAll(savedItems);
		}
		Intent i = new Intent();
		setResult(2, i);
	}

	/**
	 * Marks every device of the current tab as picked, counting only devices that were not picked
	 * before, then gives each one an on or off command and stores it with addAssEle.
	 */
	private void setAllEle(String iFace) {
		if (eleItems != null) {
			for (int i = 0; i < eleItems.size(); i++) {
				SceneAssEleItem item = eleItems.get(i);
				if (!item.isAssScene()){
					item.setAssScene(true);
					updateEleCount(item.getRoomName(),item.isAssScene());
				}
				String eleType = item.getElectricType();
				Logger.logInfo(logTag, "addAllEle_iface:" + iFace + ",eleType:" + eleType);
				if (eleType.contains("SLLTC")) {
					try {
						// When SysApplication.cameraVersion is at least 564, an SLLTC device gets
						// a single conjoinedOpen or conjoinedClose command. Otherwise each child
						// command's value is rewritten in place.
						if (SysApplication.cameraVersion >= 564) {
							JSONObject object = new JSONObject();
							object.put("nid", item.getNodeId());
							object.put("devId", item.getDeviceId());
							object.put("eid", item.getElectricId());
							if ("setOn".equals(iFace)) {
								object.put("iface", "conjoinedOpen");
							} else {
								object.put("iface", "conjoinedClose");
							}
							item.setJsonStr(object.toString());
						} else {
							ArrayList<SceneAssMulitEleItem> multiItems = item.getSceneAssMultiChilds();
							if (multiItems != null) {
								for (int j = 0; j < multiItems.size(); j++) {
									SceneAssMulitEleItem mulItem = multiItems.get(j);
									String jsonStr = mulItem.getJsonStr();
									Logger.logInfo("addAllEle:" + iFace, jsonStr);
									try {
										JSONObject json = new JSONObject(jsonStr);
										String che = json.getString("iface");
										// With setOn, setSwitch children get 255 and other
										// children get 100; with setOff, every child gets 0. For
										// example, a setBitLightness child turned on gets a value
										// of 100.
										if (iFace.equals("setOn")) {
											if (che.equals("setSwitch")) {
												json.put("value", 255);
											} else {
												json.put("value", 100);
											}
										} else {
											json.put("value", 0);
										}
										mulItem.setJsonStr(json.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					item.setJsonStr(buildCmd(item, iFace).toString());
				}
				addAssEle(item);
			}
		}
		if (eleAdapter != null) {
			eleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unpicks and removes every listed device, then sets the current room's count straight to 0,
	 * whatever the decrements in deleteAssEle left.
	 */
	private void clearAllEle() {
		if (eleItems != null) {
			for (int i = 0; i < eleItems.size(); i++) {
				SceneAssEleItem item = eleItems.get(i);
				item.setAssScene(false);
				deleteAssEle(item);
			}
			if (eleAdapter != null) {
				eleAdapter.notifyDataSetChanged();
			}
			roomEleCounts.put(currentRoom.getSceneName(),0);
			if (eleCountHolder != null) {
				eleCountHolder.setDeviceCounts(roomEleCounts);
			}
		}
	}

	/**
	 * Builds the on or off command for one device. An action of "setOn" means on, and any other
	 * action means off.
	 */
	private JSONObject buildCmd(SceneAssEleItem item, String action) {
		JSONObject json = new JSONObject();
		String eleType = item.getElectricType();
		try {
			// The control type three path sends IR commands. Air-conditioner types get btnIndex
			// "0" for on and "1" for off, and the other types get a power command with btnIndex
			// "0" either way.
			if (item.hasControlTypeThree()) {
				if (eleType.equals("aircond") || eleType.equals("Genaircond")
						|| eleType.equals("aircond2g") || eleType.equals("wifiAir")
						|| eleType.toLowerCase().equals("remote")) {
					json.put("iface", "sendIR2cmd");
					json.put("channel", item.getElectricId());
					if (action.equals("setOn")) {
						json.put("btnIndex", "0");
					} else {
						json.put("btnIndex", "1");
					}
				} else {
					json.put("iface", "sendIR2PowerCmd");
					json.put("channel", item.getElectricId());
					json.put("btnIndex", "0");
				}
			} else {
				// dvd, tv, projector and fan send the same sendPowerCmd for both actions, and the
				// wifi media types send onoff "1" for both.
				if (eleType.equals("dvd") || eleType.equals("tv") || eleType.equals("projector")
						|| eleType.equals("fan")) {
					json.put("iface", "sendPowerCmd");
					json.put("channel", item.getElectricId());
				} else if (eleType.equals("aircond")) {
					if (action.equals("setOn")) {
						json.put("iface", "sendLearnedCmd");
						json.put("btnIndex", "0");
						json.put("channel", item.getElectricId());
					} else {
						json.put("iface", "sendLearnedCmd");
						json.put("btnIndex", "1");
						json.put("channel", item.getElectricId());
					}
				} else if (eleType.equals("Genaircond")) {
					if (action.equals("setOn")) {
						json.put("iface", "sendLearnedCmd");
						json.put("btnIndex", "0");
						json.put("channel", item.getElectricId());
					} else {
						json.put("iface", "sendLearnedCmd");
						json.put("btnIndex", "1");
						json.put("channel", item.getElectricId());
					}
				} else if (eleType.equals("aircond2g")) {
					if (action.equals("setOn")) {
						json.put("iface", "airBoxOpen");
					} else {
						json.put("iface", "airBoxClose");
					}
				} else if (eleType.equals("daikinPPanel")) {
					if (action.equals("setOn")) {
						json.put("iface", "daikinOpen");
					} else {
						json.put("iface", "daikinClose");
					}
				} else if (eleType.equals("wifiAir") || eleType.equals("wifiProjector")) {
					if (action.equals("setOn")) {
						json.put("iface", "wifiBtnPower");
						json.put("onoff", "1");
					} else {
						json.put("iface", "wifiBtnPower");
						json.put("onoff", "0");
					}
				} else if (eleType.equals("wifiDVD") || eleType.equals("wifiTV")
						|| eleType.equals("wifiFan") || eleType.equals("wifiDVB")) {
					json.put("iface", "wifiBtnPower");
					json.put("onoff", "1");
				} else if (eleType.equals("alarm") || eleType.equals("JTB100806")) {
					if (action.equals("setOn")) {
						json.put("iface", "alarmOpen");
					} else {
						json.put("iface", "alarmClose");
					}
				} else if (eleType.equals("standardswitchpanel")) {
					if (action.equals("setOn")) {
						json.put("iface", "basicOn");
					} else {
						json.put("iface", "basicOff");
					}
				} else if (eleType.equals("watervalve")) {
					if (action.equals("setOn")) {
						json.put("iface", "switchOn");
					} else {
						json.put("iface", "switchOff");
					}
				} else if (eleType.equals("ZXT110") || eleType.equals("zxt110")) {
					if (action.equals("setOn")) {
						json.put("iface", "zxt110Open");
					} else {
						json.put("iface", "zxt110Close");
					}
				} else if (eleType.equals("multidimmer")) {
					if (action.equals("setOn")) {
						json.put("iface", "setLightness");
						json.put("value", "100");
					} else {
						json.put("iface", "setLightness");
						json.put("value", "0");
					}
				} else if (eleType.equals("multidimmer2") || eleType.equals("multidimmer3")
						|| eleType.equals("multidimmer4")) {

							json.put("bit", "-1");
							json.put("iface", "setBitLightness");
							if (action.equals("setOn")) {
								json.put("value", "100");
							} else {
								json.put("value", "0");
							}
						
				} else if (eleType.equals("DoublePanel2") || eleType.equals("DoublePanel3")) {
					// Each child gets its own command with its port as bit and the value 255 or 0.
					// json is reused, so the returned object carries the last child's bit, and
					// with no children it holds only the keys added below.
					if (item != null) {
						ArrayList<SceneAssMulitEleItem> items = item.getSceneAssMultiChilds();
						if (items != null) {
							for (int i = 0; i < items.size(); i++) {
								SceneAssMulitEleItem multiEle = items.get(i);
								Log.i("getCmdStr路数:", multiEle.getElePort() + "/");
								json.put("iface", "SetDCP");
								json.put("eid", item.getElectricId());
								json.put("nid", item.getNodeId());
								json.put("bit", multiEle.getElePort());
								json.put("devId", item.getDeviceId());
								if (action.equals("setOn")) {
									json.put("value", "255");
								} else {
									json.put("value", "0");
								}
								multiEle.setJsonStr(json.toString());
							}
						}
					}
				} else if (eleType.equals("DoublePanel")) {
					json.put("iface", "SetDCP");
					json.put("bit", "-1");
					if (action.equals("setOn")) {
						json.put("value", "255");
					} else {
						json.put("value", "0");
					}
				} else if (eleType.equals("DoubleControlDimmer1")) {
					json.put("iface", "SetDCD");
					json.put("bit", "-1");
					if (action.equals("setOn")) {
						json.put("value", "100");
					} else {
						json.put("value", "0");
					}
				} else if (eleType.equals("multilamp2")||eleType.equals("multilamp3")
						||eleType.equals("multilamp4")){
					json.put("bit", "-1");
					json.put("iface", "setSwitch");
					if (action.equals("setOn")) {
						json.put("value", "100");
					} else {
						json.put("value", "0");
					}
				} else if (eleType.equals("VRVAircond")){
					// The child list is replaced by a single child command that also carries nid
					// and devId.
					json.put("iface", "VRVairPower");
					json.put("eid", item.getElectricId());
					if(action.equals("setOn")){
						json.put("Onoff",1);
					}else {
						json.put("Onoff",0);
					}
					ArrayList<SceneAssMulitEleItem> led=new ArrayList<>();
					SceneAssMulitEleItem temp= new SceneAssMulitEleItem();
					JSONObject childJson = new JSONObject();
					childJson.put("iface", "VRVairPower");
					childJson.put("eid", item.getElectricId());
					childJson.put("nid", item.getNodeId());
					childJson.put("devId", item.getDeviceId());
					if(action.equals("setOn")){
						childJson.put("Onoff",1);
					}else {
						childJson.put("Onoff",0);
					}
					temp.setJsonStr(childJson.toString());
					led.add(temp);
					item.setSceneAssMultiChilds(led);
				} else if (eleType.equals("autowindow")) {
					if (action.equals("setOn")) {
						json.put("iface", "setPosition");
						json.put("value", "100");
					} else {
						json.put("iface", "setPosition");
						json.put("value", "0");
					}
				} else if (eleType.equals("hanger") || eleType.equals("curtain2g")
						|| eleType.equals("rollershutter") || eleType.equals("eleTurndoor")) {
					if (action.equals("setOn")) {
						json.put("iface", "setPosition");
						json.put("value", "0");
					} else {
						json.put("iface", "setPosition");
						json.put("value", "100");
					}
				} else if (eleType.equals("curtain")) {
					if (action.equals("setOn")) {
						json.put("iface", "setOff");
					} else {
						json.put("iface", "setOn");
					}
				} else if (eleType.equals("window1g")) {
					if (action.equals("setOn")) {
						json.put("iface", "setOn");
					} else {
						json.put("iface", "setOff");
					}
				} else if (eleType.equals("SLWMZN")) {
					if (action.equals("setOn")) {
						json.put("iface", "setOn");
					} else {
						json.put("iface", "setOff");
					}
				} else if (eleType.equals("86TypeSocket")) {
					json.put("iface", "setSwitch");
					json.put("bit", -1);
					if (action.equals("setOn")) {
						json.put("value", "255");
					} else {
						json.put("value", "0");
					}
				} else {
					if (action.equals("setOn")) {
						json.put("iface", "setOn");
					} else {
						json.put("iface", "setOff");
					}
				}
			}
			// nid, eid and devId from the item are put on every path after the type-specific keys,
			// so they overwrite any values set above.
			if (!eleType.equals("DoublePanel2") || !eleType.equals("DoublePanel3")) {
				json.put("nid", item.getNodeId());
				json.put("eid", item.getElectricId());
			}
			json.put("devId", item.getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.logInfo("getCmdStr....:", json.toString());
		return json;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		// saveResult sets the result before super.finish delivers it to the caller.
		saveResult();
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through finish so the picks are saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener createEditListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupDialog.isShowing()) {
					popupDialog.dismiss();
				} else {
					// Showing is skipped while the activity is finishing.
					if (!ChooseSceneAssEleActivity.this.isFinishing()) {
						popupDialog.show();
					}

				}
			}
		};
	}

	public View.OnClickListener createClearListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each popup action runs first and then closes the popup.
				clearAllEle();
				popupDialog.dismiss();
			}
		};
	}

	public View.OnClickListener createOnListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAllEle("setOn");
				popupDialog.dismiss();
			}
		};
	}

	public View.OnClickListener createOffListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAllEle("setOff");
				popupDialog.dismiss();
			}
		};
	}

	public void initTitleBar() {
		ActionBar barView = new ActionBar(this);
		barView.setTitle(getString(R.string.scene_ass_electric));
		barView.setCancelText(getString(R.string.back));
		// The save slot is labelled edit and given no listener; the edit popup is opened from
		// editView instead.
		barView.setSaveButton(getString(R.string.edit), null);
	}
}
