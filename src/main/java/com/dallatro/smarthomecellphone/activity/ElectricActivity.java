/*
 * Shows the devices of one room, filtered by a type tab, and turns taps, switches and seek bars on
 * each row into command strings sent through sendDatatoServer. Rooms arrive as an intent extra.
 * The device list comes from the network on each resume, or from a per-account, per-room cache.
 * showElectrics turns the JSON into Electric objects and keeps a parallel filtered JSON array, so
 * every listener looks up the same index in both. Before sending, a listener records the row and
 * the old and new status in shared fields. messageHandler receives the reply, and
 * updateStatusAfterControl keeps or rolls back the optimistic UI change and rewrites the cache.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.RoomControlAdapter;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.EleOperateDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.RoomChooseDialog;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.eleactivity.Dimmer;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.security.ApplyObjectAuthority;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheManager;
import com.dallatro.smarthomecellphone.unit.AppConstants;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.MultiElectricUtils;
import com.dallatro.smarthomecellphone.unit.RefreshListView;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.AlarmDialogHelper;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectricActivity extends BaseActivity {
	/**
	 * Index of the highlighted type tab. 0 shows every device; any other value n keeps only types
	 * for which AppConstants.isCommandSupported(type, n - 1) is true.
	 */
	private int selectedTypeIndex = 0;
	private TextView roomNameView;
	/**
	 * Room being shown. Its scene id is sent as the room id, and its scene icon field holds the
	 * devId that loadRoomList copied from the room JSON, which every request passes as devId.
	 */
	private SceneData currentRoom = null;
	private ArrayList<SceneData> roomList = null;
	/**
	 * Set in onResume to the account id plus "ElectricList"; the room id is appended to form the
	 * cache key, so each account and room has its own entry.
	 */
	private String cacheKey;
	/**
	 * Unfiltered device array from the last showElectrics call. The filtered array holds the same
	 * JSONObject instances, so status edits made through either array show up in both, and this
	 * array is what gets cached.
	 */
	private JSONArray rawElectricArray = null;
	private JSONArray filteredElectricArray = null;
	private ArrayList<Electric> electricList = null;

	private RefreshListView electricListView;
	private RoomControlAdapter electricAdapter = null;
	/**
	 * Last device array shown. A tab switch re-filters it locally (message 3) instead of fetching
	 * again.
	 */
	private JSONArray lastElectricData = new JSONArray();
	private LinearLayout roomListLayout;
	private ImageView emptyImageView;

	private RoomChooseDialog roomPopupDialog = null;
	private ImageView addMoreView;
	private boolean authCheckEnabled = false;

	/**
	 * Row the last command was sent for, read back by updateStatusAfterControl and by the
	 * control_back_result case. -1 means no command has been sent since creation.
	 */
	private int selectedElectricPosition = -1;
	/**
	 * Index into a row's MultiElectrics list (or into a conjoined child's list) for the last
	 * command. It is only changed by the multi-lamp, multi-port and dimmer paths, so other paths
	 * leave the old value in place.
	 */
	private int selectedSubPosition = -1;
	private int selectedChildPosition = -1;
	/**
	 * Status before and after the last command. The result handler writes newStatus on success and
	 * previousStatus on failure. Values are 0/1 for the check box path, 0/255 for switches, and
	 * raw progress for seek bars.
	 */
	private int previousStatus = -1;
	private int newStatus = -1;
	EleOperateDialog electricDialog;
	private Context activityContext;

	/**
	 * Rooms are read from the intent before findView, because findView disables the room-name
	 * click when the room list is null or empty. activityContext is set before any click can reach
	 * addClickListener. Registering messageHandler with GatewayLoginDialog's handler list lets
	 * outside code post to it; onDestroy removes it again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.activity_electric);
		loadRoomsFromIntent();
		activityContext = this;
		findView();

		initValue();

		if (GatewayLoginDialog.getHandlers() != null) {
			GatewayLoginDialog.getHandlers().add(messageHandler);
		}

		addPopupMenu = new TitlePopupWindow(this,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, getWindow());

	}

	/**
	 * If the "roomArray" extra cannot be parsed, the exception is printed and roomList stays as it
	 * was. findView then treats a null room list as having no rooms to choose from.
	 */
	protected void loadRoomsFromIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			currentRoom = (SceneData) intent.getSerializableExtra("room");
			String jsonString = intent.getStringExtra("roomArray");
			try {
				loadRoomList(new JSONArray(jsonString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void findView()
	{
		electricListView = (RefreshListView) findViewById(R.id.gv_electric);
		roomListLayout = (LinearLayout) findViewById(R.id.line_roomlist_pop);
		roomNameView = (TextView) findViewById(R.id.tv_roomlist_name);
		emptyImageView = (ImageView) findViewById(R.id.img);
		addMoreView = (ImageView) findViewById(R.id.add_more);
		addMoreView.setOnClickListener(addClickListener);

		// With no rooms to switch to, the drop-down arrow drawable is cleared and clicks on the
		// title are ignored.
		if (roomList == null || roomList.size() == 0) {
			roomNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			roomNameView.setOnClickListener(null);
		} else {
			roomNameView.setOnClickListener(createRoomSwitchListener());
		}

		findViewById(R.id.tv_roomlist_setting).setOnClickListener(
				createBackListener());
		// A pull-to-refresh waits 500 ms off the main thread and then posts 1009, which calls
		// requestElectricList on the handler's thread. onPostExecute hides the refresh header
		// whether or not that request has finished.
		electricListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						messageHandler.sendEmptyMessage(1009);
						return null;
					}

					protected void onPostExecute(Void result) {
						electricListView.onRefreshComplete();
					};

				}.execute();
			}
		});
	}

	/**
	 * Each tab view is tagged with its child index. createTabClickListener casts that tag back to
	 * Integer and uses it as selectedTypeIndex, so child order decides which filter each tab
	 * applies.
	 */
	@Override
	public void initValue()
	{
		//初始化数据
		electricList = new ArrayList<Electric>();
		if (roomListLayout != null)
		{
			for (int i = 0; i < roomListLayout.getChildCount(); i++)
			{
				roomListLayout.getChildAt(i).setTag(i);
				roomListLayout.getChildAt(i).setOnClickListener(createTabClickListener());
			}
		}
		updateTabHighlight();
	}

	/**
	 * Every tab is reset to the normal icon and colours, and is sized to one fifth of the screen
	 * width by one sixth of it (a 1080 px wide screen gives 216 x 180 px). Then only the
	 * selectedTypeIndex child gets the selected icon and highlight colours. Child index i picks
	 * normalIcons[i] and selectedIcons[i], so the layout must not have more tabs than those arrays
	 * have entries.
	 */
	public void updateTabHighlight()
	{
		if (roomListLayout != null) {
			for (int i = 0; i < roomListLayout.getChildCount(); i++) {
				TextView text = (TextView) roomListLayout.getChildAt(i);
				text.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(normalIcons[i]), null, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ScreenUtil.getScreenWidth(this)/5, ScreenUtil.getScreenWidth(this)/6);
				text.setLayoutParams(params);
				text.setPadding(0, DensityUtil.dpToPx(this,8),0,0);
				text.setTextColor(Color.parseColor("#666666"));
				text.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			TextView text = (TextView) roomListLayout
					.getChildAt(selectedTypeIndex);
			text.setTextColor(Color.parseColor("#1590e9"));
			text.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(selectedIcons[selectedTypeIndex]), null, null);
			text.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
	}


	/**
	 * The room list is cleared and rebuilt in place, so earlier holders of the same list see the
	 * new rooms. SceneData fields are reused: RoomIcon goes into sceneTime, eleCount into status,
	 * and devId into sceneIcon. If a key is missing, the half-filled SceneData is still added,
	 * because the add comes after the try block.
	 */
	protected void loadRoomList(JSONArray roomArray) {
		if (roomArray != null) {
			if (roomList == null) {
				roomList = new ArrayList<SceneData>();
			} else {
				roomList.clear();
			}
			for (int i = 0; i < roomArray.length(); i++) {
				SceneData scene = new SceneData();
				try {
					JSONObject roomObject = (JSONObject) roomArray.opt(i);
					scene.setSceneName(roomObject.getString("RoomName"));
					scene.setSceneId(roomObject.getInt("RoomID"));
					scene.setSceneTime(roomObject.getString("RoomIcon"));
					scene.setSceneSort(roomObject.getInt("Order"));
					scene.setSceneStatus(roomObject.getInt("eleCount"));
					if (!roomObject.isNull("devId")) {
						scene.setSceneIcon(roomObject.getString("devId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				roomList.add(scene);
			}
		}
	}

	/**
	 * A null array changes nothing. Otherwise every object is first normalized, then checked
	 * against the tab filter, then parsed into an Electric. For example, with tab 2 only types
	 * that pass isCommandSupported(type, 1) reach electricList.
	 */
	protected void showElectrics(JSONArray electricArray, int currentTab) {
		if (electricArray != null) {
			rawElectricArray = electricArray;
			lastElectricData = electricArray;
			filteredElectricArray = new JSONArray();
			electricList.clear();
			for (int i = 0; i < electricArray.length(); i++) {
				JSONObject electricObject = (JSONObject) electricArray.opt(i);
				try {
					String electricType = electricObject.getString("ElectricType");
					// These three types are given a MultiElectrics array holding one entry built
					// from the device's own name, port, status, devId and level. This replaces any
					// MultiElectrics the server sent and changes the raw object that is later
					// cached. The result is that the multi-lamp and push handlers can treat them
					// like any other multi-channel device.
					if (electricType.equals("multilamp")
							|| electricType.equals("DoublePanel")
							|| electricType.equals("DoubleControlDimmer1")) {
						JSONArray multiMetricsArray = new JSONArray();
						JSONObject object = new JSONObject();
						object.put("ElectricName",
								electricObject.getString("ElectricName"));
						object.put("ZWavePort",
								electricObject.getInt("ZWavePort"));
						if (!electricObject.isNull("Status")) {
							object.put("Status",
									electricObject.getInt("Status"));
						}
						if (!electricObject.isNull("devId")) {
							object.put("devId",
									electricObject.getString("devId"));
						}
						if (!electricObject.isNull("Level")) {
							object.put("Level",
									electricObject.getString("Level"));
						}
						multiMetricsArray.put(object);
						electricObject.put("MultiElectrics", multiMetricsArray);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// all dev， currentTab==0
					if (currentTab != 0) {// current specific
						if (!AppConstants.isCommandSupported(
								electricObject.getString("ElectricType"),
								currentTab - 1)) {
							continue;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Every listener reads filteredElectricArray and electricAdapter.items at the same
				// position, so each object is kept only once its Electric has been added to
				// electricList below, in the same order.
				try {
					Electric eleInfo = new Electric();
					eleInfo.setElectricId(electricObject.getInt("ElectricID"));
					eleInfo.setElectricName(electricObject.getString("ElectricName"));
					eleInfo.setElectricImg(electricObject.getString("ElectricIcon"));
					eleInfo.setElectricType(electricObject.getString("ElectricType"));
					eleInfo.setElectricNodeId(electricObject.getInt("NodeId"));
					eleInfo.setElectricOrder(electricObject.getInt("Order"));
					eleInfo.setElectricIsFailed(electricObject.getInt("IsFailed"));
					if (!electricObject.isNull("devId")) {
						eleInfo.setDeviceId(electricObject.getString("devId"));
					}
					if (!electricObject.isNull("Level")) {
						eleInfo.setElectricRemark(electricObject.getString("Level"));
					}
					if (!electricObject.isNull("authority")) {
						eleInfo.setElectricLevel(electricObject.getInt("authority"));
					}
					if (!electricObject.isNull("ZWavePort")) {
						eleInfo.setElectricZwavePort(electricObject.getInt("ZWavePort"));
					}
					// An empty or blank ControlType counts as 0. Otherwise it is read again as an
					// int, so "3" becomes 3, which the control paths treat as an IR-controlled
					// device.
					String type = electricObject.getString("ControlType")
							.trim();
					int controlType = !type.equals("") ? electricObject
							.getInt("ControlType") : 0;
					eleInfo.setControlType(controlType);
					if (!electricObject.isNull("Status")) {
						eleInfo.setElectricStatus(electricObject.getInt("Status"));
					}
					ArrayList<MultiElectric> mulitList = new ArrayList<MultiElectric>();
					if (!electricObject.isNull("MultiElectrics")) {
						JSONArray mulitArray = electricObject
								.getJSONArray("MultiElectrics");
						for (int j = 0; j < mulitArray.length(); j++) {
							MultiElectric mulitEle = new MultiElectric();
							JSONObject json = (JSONObject) mulitArray.opt(j);
							System.out.println("j:" + j);
							mulitEle.setEleName(json.getString("ElectricName"));
							mulitEle.setElePort(json.getInt("ZWavePort"));
							if (!json.isNull("Status")) {
								mulitEle.setEleStatus(json.getInt("Status"));
                             
							}
							mulitList.add(mulitEle);
							
						}
					}
					ArrayList<Electric> slltcList = new ArrayList<Electric>();
					// Conjoined panels become child Electric objects with their own type, name,
					// icon, port, status and MultiElectrics list. The multi-port, seek-bar and
					// SLLTC listeners reach them by child index.
					if (!electricObject.isNull("ConjoinedPanels")) {
						JSONArray slltcArray = electricObject
								.getJSONArray("ConjoinedPanels");
						for (int j = 0; j < slltcArray.length(); j++) {
							Electric mulitEle = new Electric();
							JSONObject json = (JSONObject) slltcArray.opt(j);
							mulitEle.setElectricType(json.getString("ElectricType"));
							mulitEle.setElectricName(json.getString("ElectricName"));
							mulitEle.setElectricImg(json.getString("ElectricIcon"));
							JSONArray slltcMulit = null;
							ArrayList<MultiElectric> slltcMulitList = new ArrayList<MultiElectric>();
							if (!json.isNull("MultiElectrics")) {
								slltcMulit = json
										.getJSONArray("MultiElectrics");
								for (int z = 0; z < slltcMulit.length(); z++) {
									MultiElectric slMulitEle = new MultiElectric();
									JSONObject sm = (JSONObject) slltcMulit.opt(z);
									slMulitEle.setEleName(sm.getString("ElectricName"));
									slMulitEle.setElePort(sm.getInt("ZWavePort"));
									if (!sm.isNull("Status")) {
										slMulitEle.setEleStatus(sm.getInt("Status"));
									}
									slltcMulitList.add(slMulitEle);
								}
							}
							mulitEle.setMulitList(slltcMulitList);
							if (!json.isNull("ZWavePort")) {
								mulitEle.setElectricZwavePort(json.getInt("ZWavePort"));
							}
							if (!json.isNull("Status")) {
								mulitEle.setElectricStatus(json.getInt("Status"));
							}
							slltcList.add(mulitEle);
						}
					}

					eleInfo.setMulitList(mulitList);
					eleInfo.setSlltcList(slltcList);
					electricList.add(eleInfo);
					filteredElectricArray.put(electricObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The adapter and its listeners are wired up only on the first call; later calls just
			// hand the rebuilt list to it. The list view's header is counted in item-click
			// positions, while the adapter's own tagged buttons carry plain data indexes.
			if (electricAdapter == null) {
				electricAdapter = new RoomControlAdapter(electricList,
						ElectricActivity.this);
				electricAdapter.setToggleListener(createTypeClickListener());
				electricAdapter.setOnListener(createOnButtonListener());
				electricAdapter.setOffListener(createOffListener());
				electricAdapter.setPowerListener(createPowerListener());
				electricAdapter.setCageLifterListener(createAddElectricListener());
				electricAdapter.setSeekBarListener(createPositionSeekListener());
				electricAdapter.setMultilampListener(createMultilampSwitchListener());
				electricAdapter.setLightSettingListener(createMultiPortSwitchListener());
				electricAdapter.setDimmerSeekListener(createSeekBarListener());
				electricAdapter.setModeListener(createSllTcListener());
				electricAdapter.setMoreListener(switchOnListener);
				electricAdapter.setMinusListener(switchValue3Listener);
				electricAdapter.setPlusListener(switchValue2Listener);
				electricAdapter.setDimmerListener(createDimmerListener());
				electricAdapter.setSwitchCheckedListener(createCheckedChangeListener());
				electricAdapter.setStopListener(createStopListener());
				electricListView.setAdapter(electricAdapter);
				electricListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressWarnings("rawtypes")
							@Override
							public void onItemClick(AdapterView<?> arg0,
													View arg1, int position, long arg3) {
								int currentElectricPosition = 0;
								Logger.logInfo("ElectricActivity",
										"setOnItemClickListener:" + position);
								// 列表首项为下拉刷新头
								currentElectricPosition = position - 1;
								handleItemClick(currentElectricPosition);

							}

                        });

                electricListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Logger.logInfo("ElectricActivity", "setOnItemLongClickListener:" + position);
                        int currentElectricPosition = position - 1;
                        if (currentElectricPosition >= 0 && currentElectricPosition < electricList.size()) {
                            final Electric currentElectric = electricList.get(currentElectricPosition);
                            electricDialog = EleOperateDialog.create(ElectricActivity.this);
                            electricDialog.setRoomId(currentRoom.getSceneId());
                            electricDialog.setHostDevId(currentRoom.getSceneIcon());
                            electricDialog.setEleId(currentElectric.getElectricId());
                            electricDialog.setEleName(currentElectric.getElectricName());
                            // Any type name containing "SLLTC" opens the operate dialog with type
                            // "4"; every other type uses "1".
                            if (currentElectric.getElectricType().contains("SLLTC")) {
                                electricDialog.setType("4");
                            }else{
                                electricDialog.setType("1");
                            }
                            electricDialog.setEleType(currentElectric.getElectricType());
                            electricDialog.setNodeId(currentElectric.getElectricNodeId());
                            electricDialog.setDeviceId(currentElectric.getDeviceId());
							electricDialog.setLevel(currentElectric.getElectricRemark());
                            electricDialog.setRooms(roomList);
							electricDialog.setEleData(currentElectric);
                            electricDialog.setEleList(electricList);
                            JSONObject json = null;
                            // The dialog gets the unfiltered JSON whose ElectricID matches the
                            // pressed row, or null when none matches. This lookup goes by id, not
                            // by position, because the filtered and raw arrays have different
                            // indexes once a tab filter is active.
                            if (rawElectricArray != null && rawElectricArray.length() > 0) {
                                for (int i = 0; i < rawElectricArray.length(); i ++) {
                                    try {
                                        JSONObject candidate = rawElectricArray.getJSONObject(i);
                                        if (candidate.getInt("ElectricID") == currentElectric.getElectricId()) {
                                            json = candidate;
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            electricDialog.setOtherData(json);
                            electricDialog.show();
                        }
                        return true;
                    }
                });
			} else {
				electricAdapter.setItems(electricList);
			}
			// The placeholder image is shown only when the filtered list is empty, so a tab with
			// no matching devices also shows it.
			if (electricList.size() > 0) {
				emptyImageView.setVisibility(View.GONE);
			} else {
				emptyImageView.setVisibility(View.VISIBLE);
			}

		}
	}


	/**
	 * 返回监听
	 */
	protected View.OnClickListener createBackListener() {
		// Closes this screen; it is wired to the settings-area view found in findView.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View view) {
				ElectricActivity.this.finish();
			}
		};

		return listener;
	}

	/**
	 * Tab clicks re-filter the cached lastElectricData through message 3 rather than refetching. A
	 * failed cast of the tag is caught and printed, and leaves the previous tab index in place.
	 */
	protected View.OnClickListener createTabClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Logger.logInfo("电器类型tag....", v.getTag() + "");

					selectedTypeIndex = (Integer) v.getTag();
					updateTabHighlight();
					Message message = messageHandler.obtainMessage();
					message.what = 3;
					messageHandler.sendMessage(message);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		return listener;
	}

	/**
	 * The reply comes back as message 1022. A status of 1 then posts 1009, which reloads the
	 * room's device list.
	 */
	private void sendDeleteRemote(String eleId, String devId) {
		Message message = messageHandler
				.obtainMessage();
		message.what = 1022;
		sendDatatoServer("delRemote?eid=" + eleId + "&devId=" + devId,
				message);
	}

	/**
	 * Clicking the positive button asks the server to delete the remote; the dialog itself does
	 * not reload the list.
	 */
	private void showUncontrolledDialog(final String eleId, final String devId){

		new CustomAlertDialog(ElectricActivity.this).createView()
		.setMessage("当前设备未绑定控制器，请删除后重新添加!")
		.setPositiveButton(getString(R.string.sure),
						   new View.OnClickListener() {
							   @Override
							   public void onClick(View view) {
								   sendDeleteRemote(eleId, devId);
							   }
						   }).show();
	
	}

	/**
	 * The index must lie inside the adapter items, and the filtered JSON at that same index is
	 * used. IR-type appliances (tv, dvd, projector, aircond, Genaircond, fan, Remote) with an
	 * empty ControlType get the delete prompt instead of a detail screen. Types the intent factory
	 * does not map to a screen give a null intent, and the click does nothing.
	 */
	protected void handleItemClick(int currentElectricPosition){
		if (electricAdapter != null
				&& currentElectricPosition < electricAdapter.items.size()
				&& currentElectricPosition >= 0) {
			final JSONObject obj = (JSONObject) filteredElectricArray
					.opt(currentElectricPosition);
			if (obj != null && !obj.isNull("ElectricType")) {
				try {
					if (obj.getString("ElectricType") != null) {
						String ele_type = obj.getString("ElectricType").toString();
						String control_type = obj.getString("ControlType").trim();


						if (ele_type.equals("tv")
								|| ele_type.equals("dvd")
								|| ele_type.equals("projector")
								|| ele_type.equals("aircond")
								|| ele_type.equals("Genaircond")
								|| ele_type.equals("fan")
								|| ele_type.equals("Remote")) {
							// control_type comes from trim(), so it is never null here; the empty
							// string is what marks a remote with no bound controller.
							if (control_type == null || control_type.equals("")) {
								String devId = !obj.isNull("devId") ? obj.getString("devId") : null;
								showUncontrolledDialog(obj.getString("ElectricID"), devId);
								return;
							}
						}

						final Intent intent = ElectricIntentFactory.createDeviceIntent(
								ElectricActivity.this, obj.getString("ElectricType"));
						if (intent != null) {
							intent.putExtra("ElectricData", obj.toString());
							intent.putExtra("backName", currentRoom.getSceneName());
							intent.putExtra("rid", currentRoom.getSceneId());
							intent.putExtra("clickItem",
									electricList.get(currentElectricPosition));

							// Check ControlType
							int controlType = !control_type.equals("") 
									? obj.getInt("ControlType")
									: 0;
							if (ele_type.equals("ircontroller")) {
								intent.putExtra("isIRDevice", true);
							} else {
								intent.putExtra("isIRDevice", controlType == 3);
							}
							// When confirmation is required, the dialog path starts the intent for
							// every type once confirmed. Without confirmation, a "curtain" row
							// starts nothing.
							if (isAuthRequired(electricAdapter.items.get(currentElectricPosition).getElectricIsFailed())) {
								AlarmDialogHelper helper = new AlarmDialogHelper(ElectricActivity.this);
								helper.setCallback(new AlarmDialogHelper.DismissCallback() {
									@Override
									public void onResult(boolean confirmed) {
										if (confirmed) {
											startActivity(intent);
										}
									}
								});
								helper.showAlarm();
							}else{
								if (!"curtain".equals(obj.getString("ElectricType"))) {
									// Lock gates, hangers and roller shutters are launched for a
									// result with request code 1009; the type is lower-cased and
									// trimmed first, so "RollerShutter" matches too.
									String eleType = ele_type.toLowerCase().trim();
									if (eleType.equals("lockgate") || eleType.equals("hanger") || eleType.equals("rollershutter")) {
										startActivityForResult(intent, 1009);
									} else {
										startActivity(intent);
									}
								}
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the device-picker screen for the current room, passing the room id and the room's
	 * devId so new devices are added there.
	 */
	protected View.OnClickListener createAddElectricListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logInfo("事件", "addEleOnClickListener"
						+ currentRoom.getSceneId());
				int rid = currentRoom.getSceneId();
				String devId = currentRoom.getSceneIcon();
				Intent intent = new Intent(ElectricActivity.this,
						SelectElectricActivity.class);
				intent.putExtra("roomid", rid);
				intent.putExtra("devId", devId);
				startActivity(intent);
			}
		};
	}

	/**
	 * The view tag holds the data index directly, so unlike the list item click no header offset
	 * is subtracted before handleItemClick.
	 */
	protected View.OnClickListener createTypeClickListener() {
		View.OnClickListener listener;
		listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentElectricPosition = 0;
				currentElectricPosition = Integer.parseInt(v.getTag().toString());
				handleItemClick(currentElectricPosition);
			
			}
		};
		return listener;

	}

	/**
	 * Before sending, previousStatus and newStatus are set to 0/1 or 1/0, so a failed or cancelled
	 * command can be rolled back. The row is marked with the new status at once, without waiting
	 * for the server.
	 */
	protected CompoundButton.OnCheckedChangeListener createCheckedChangeListener() {
		CompoundButton.OnCheckedChangeListener listener;
		listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Logger.logInfo("事件", "onCheckedChangeListener");
				final int currentElectricPosition = Integer.parseInt(buttonView
						.getTag().toString());

				if (electricAdapter != null
						&& currentElectricPosition < electricAdapter.items
								.size()) {
					int isFailed = electricAdapter.items.get(
							currentElectricPosition).getElectricIsFailed();
					selectedElectricPosition = currentElectricPosition;
					if (isChecked) {
						previousStatus = 0;
						newStatus = 1;
						turnOn(currentElectricPosition, isFailed);
					} else {
						previousStatus = 1;
						newStatus = 0;
						turnOff(currentElectricPosition, isFailed);
					}
					electricAdapter.items.get(currentElectricPosition)
							.setElectricStatus(newStatus);

				}

			}

		};
		return listener;
	}

	/**
	 * The command is chosen in a fixed order: ControlType 3 sends IR button 0 on the device's
	 * ZWavePort channel; then named types get their own endpoint; anything else sends setOn by
	 * node id. For example, NodeId 12 with devId "A" gives "setOn?nid=12&devId=A". Positions
	 * outside electricList send nothing.
	 */
	private void turnOn(final int currentElectricPosition, final int isFailed) {
		final JSONObject obj = (JSONObject) filteredElectricArray
				.opt(currentElectricPosition);
		if (currentElectricPosition < electricList.size()) {
			Electric electricInfo = electricList.get(currentElectricPosition);
			String ele_id = null;
			String dev_id = null;
			String dev_seq = null;
			String cmd = "";

			Logger.logInfo("开启电器", obj.toString());
			try {
				dev_seq = electricInfo.getDeviceId();
				String type = obj.getString("ControlType").trim();
				int controlType = !type.equals("") ? obj.getInt("ControlType")
						: 0;
				if (controlType == 3) {
					ele_id = obj.getString("ElectricID");
					dev_id = obj.getString("ZWavePort");
					cmd = "sendIR2cmd?eid=" + ele_id + "&channel=" + dev_id
							+ "&btnIndex=0&devId=" + dev_seq;
				} else if ("zxt110".equals(obj.getString("ElectricType"))
						|| "ZXT110".equals(obj.getString("ElectricType"))) {
					cmd = "zxt110Open?nid=" + obj.getString("NodeId") + "&devId="
							+ dev_seq;
				} else if ("alarm".equals(obj.getString("ElectricType")) || "JTB100806".equals(obj.getString("ElectricType"))) {
					cmd = "alarmOpen?nid=" + obj.getString("NodeId") + "&devId="
							+ dev_seq;
				} else if ("standardswitchpanel".equals(obj.getString("ElectricType"))) {
					cmd = "basicOn?nid=" + obj.getString("NodeId") + "&devId="
							+ dev_seq;
				} else if ("watervalve".equals(obj.getString("ElectricType"))) {
					cmd = "switchOn?nid=" + obj.getString("NodeId") + "&devId="
							+ dev_seq;
				} else if ("wifiProjector".equals(obj.getString("ElectricType")) || "wifiAir".equals(obj.getString("ElectricType"))) {
					cmd = ElectricIntentFactory.buildWifiPowerOnUrl(obj.getString("ElectricType"), obj.getInt("ElectricID"), dev_seq);
				} else if ("daikinPPanel".equals(obj.get("ElectricType"))) {
					cmd = "daikinOpen?nid=" + obj.getString("NodeId") + "&devId=" + dev_seq;
				} else {
					// A switchSocket is shown as on and redrawn right away, before the command is
					// sent.
					if ("switchSocket".equals(obj.getString("ElectricType"))) {
						newStatus = 1;
						electricAdapter.items.get(currentElectricPosition).setElectricStatus(newStatus);
						electricAdapter.notifyDataSetChanged();
					}
					cmd = "setOn?nid=" + obj.getString("NodeId") + "&devId="
							+ dev_seq;
				}

				sendCommand(cmd, isFailed);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Mirrors turnOn with the matching close/off endpoints, and IR button 1 instead of 0. The
	 * whole body sits in one try, so a missing key sends nothing.
	 */
	private void turnOff(final int currentElectricPosition, final int isFailed) {
		try {
			final JSONObject obj = (JSONObject) filteredElectricArray
					.opt(currentElectricPosition);
			if (currentElectricPosition < electricList.size()) {
				Electric electricInfo = electricList
						.get(currentElectricPosition);
				String cmd = "";
				String ele_id = null;
				String dev_id = null;
				String dev_seq = null;
				dev_seq = electricInfo.getDeviceId();

				String type = obj.getString("ControlType").trim();
				int controlType = !type.equals("") ? obj.getInt("ControlType")
						: 0;
				if (controlType == 3) {
					ele_id = obj.getString("ElectricID");
					dev_id = obj.getString("ZWavePort");
					cmd = "sendIR2cmd?eid=" + ele_id + "&channel=" + dev_id
							+ "&btnIndex=1&devId=" + dev_seq;
				} else if ("zxt110".equals(obj.getString("ElectricType"))
						|| "ZXT110".equals(obj.getString("ElectricType"))) {
					cmd = "zxt110Close?nid=" + obj.getString("NodeId")
							+ "&devId=" + dev_seq;
				} else if ("alarm".equals(obj.getString("ElectricType")) || "JTB100806".equals(obj.getString("ElectricType"))) {
					cmd = "alarmClose?nid=" + obj.getString("NodeId")
							+ "&devId=" + dev_seq;
				} else if ("standardswitchpanel".equals(obj
						.getString("ElectricType"))) {
					cmd = "basicOff?nid=" + obj.getString("NodeId") + "&devId="
							+ dev_seq;
				} else if ("watervalve".equals(obj.getString("ElectricType"))) {
					cmd = "switchOff?nid=" + obj.getString("NodeId")
							+ "&devId=" + dev_seq;
				} else if ("wifiProjector"
						.equals(obj.getString("ElectricType"))
						|| "wifiAir".equals(obj.getString("ElectricType"))) {
					cmd = ElectricIntentFactory.buildWifiPowerOffUrl(
							obj.getString("ElectricType"),
							obj.getInt("ElectricID"), dev_seq);
				} else if ("daikinPPanel".equals(obj.get("ElectricType"))) {
					cmd = "daikinClose?nid=" + obj.getString("NodeId") + "&devId=" + dev_seq;
				} else {  
					if ("switchSocket".equals(obj.getString("ElectricType"))) {
						newStatus = 0;
						electricAdapter.items.get(currentElectricPosition).setElectricStatus(newStatus);
						electricAdapter.notifyDataSetChanged();
					}
					cmd = "setOff?nid=" + obj.getString("NodeId") + "&devId="
							+ dev_seq;
				}

				sendCommand(cmd, isFailed);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 开窗帘
	protected View.OnClickListener createOnButtonListener() {
		// Backs the on/open button. It covers more types than turnOn, including aircond2g, learned
		// aircond commands, curtain, VRVAircond and 86TypeSocket. The aircond2g command sends node
		// and electric id and has no devId. For 86TypeSocket and the default path,
		// previousStatus/newStatus become 0/255 so that the later result sets or rolls back 255.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logInfo("事件", "onBtnOnClickListener");
				final int currentElectricPosition = Integer.parseInt(v.getTag()
						.toString());

				if (electricAdapter != null
						&& currentElectricPosition < electricAdapter.items
								.size()) {
					final Electric electricInfo = electricAdapter.items
							.get(currentElectricPosition);
					final int isFailed = electricInfo.getElectricIsFailed();
					selectedElectricPosition = currentElectricPosition;
					final JSONObject obj = (JSONObject) filteredElectricArray
							.opt(currentElectricPosition);
					try {
						String eleType = obj.getString("ElectricType");
						int eleId = !obj.isNull("ElectricID") ? obj.getInt("ElectricID"): 0;
						String cmd = "";
						String type = obj.getString("ControlType").trim();
						int controlType = !type.equals("") ? obj.getInt("ControlType"): 0;
						if (controlType == 3) {
							String ele_id = obj.getString("ElectricID");
							String dev_id = obj.getString("ZWavePort");
							String dev_seq = electricInfo.getDeviceId();
							cmd = "sendIR2cmd?eid=" + ele_id + "&channel="+ dev_id + "&btnIndex=0&devId=" + dev_seq;
						} else if ("aircond2g".equals(obj.getString("ElectricType"))) {
							cmd = "airBoxOpen?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID");
						} else if ("zxt110".equals(eleType)
								|| "ZXT110".equals(eleType)) {
							cmd = "zxt110Open?nid=" + obj.getString("NodeId") + "&devId=" + electricInfo.getDeviceId();
						} else if ("alarm".equals(eleType) || "JTB100806".equals(eleType)) {
							cmd = "alarmOpen?nid=" + obj.getString("NodeId") + "&devId=" + electricInfo.getDeviceId();
						} else if ("standardswitchpanel".equals(obj.getString("ElectricType"))){
							cmd = "basicOn?nid=" + obj.getString("NodeId") + "&devId=" + electricInfo.getDeviceId();
						} else if ("watervalve".equals(obj.getString("ElectricType"))) {
							cmd = "switchOn?nid=" + obj.getString("NodeId") + "&devId=" + electricInfo.getDeviceId();
						} else if ("aircond".equals(eleType)) {
							cmd = "sendLearnedCmd?eid=" + obj.getString("ElectricID") + "&channel=" + obj.getString("ZWavePort")+ "&btnIndex=0&devId=" + electricInfo.getDeviceId();
						} else if ("wifiProjector".equals(eleType)
								|| "wifiAir".equals(eleType)) {
							cmd = ElectricIntentFactory.buildWifiPowerOnUrl(
									obj.getString("ElectricType"),
									obj.getInt("ElectricID"),
									electricInfo.getDeviceId());
						} else if ("curtain".equals(eleType)) {
							cmd = "setOn?nid=" + obj.getString("NodeId") + "&devId=" + electricInfo.getDeviceId();
						} else if ("daikinPPanel".equals(eleType)) {
							cmd = "daikinOpen?nid=" + obj.getString("NodeId") + "&devId=" + electricInfo.getDeviceId();
						} else if ("VRVAircond".equals(eleType)) {
							// VRV air conditioners are switched by ElectricID with Onoff=1; an
							// ElectricID that is missing or null falls back to 0.
							cmd = "VRVairPower?eid=" + eleId + "&Onoff=" + 1 + "&devId=" + electricInfo.getDeviceId();
						} else if ("86TypeSocket".equals(eleType)) {
							previousStatus = 0;
							newStatus = 255;
							// The 86-type socket addresses its channel as a bit: for example, node
							// 5 on port 2 with devId "A" gives
							// "setSwitch?nid=5&bit=2&value=255&devId=A".
							cmd = String.format(
									"setSwitch?nid=%d&bit=%d&value=%d&devId=%s",
									electricInfo.getElectricNodeId(),
									electricInfo.getElectricZwavePort(),
									255,
									electricInfo.getDeviceId());
						} else {
							if ("switchSocket".equals(eleType)) {
								newStatus = 1;
								electricAdapter.items.get(currentElectricPosition).setElectricStatus(newStatus);
								electricAdapter.notifyDataSetChanged();
							}
							previousStatus = 0;
							newStatus = 255;
							cmd = "setOn?nid=" + obj.getString("NodeId") + "&devId=" + electricInfo.getDeviceId();
						}

						sendCommand(cmd, isFailed);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		return listener;
	}
	
	// 停窗帘
	protected View.OnClickListener createStopListener() {
		// Sends setStopRun for the tagged row's node, whatever the device type. It does not change
		// the shared status fields, so the result handler acts on whatever statuses were last
		// recorded.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logInfo("事件", "stopBtnOnClickListener");
				final int currentElectricPosition = Integer.parseInt(v.getTag()
						.toString());

				if (electricAdapter != null
						&& currentElectricPosition < electricAdapter.items
						.size()) {
					final Electric electricInfo = electricAdapter.items
							.get(currentElectricPosition);
					final int isFailed = electricInfo.getElectricIsFailed();
					selectedElectricPosition = currentElectricPosition;
					final JSONObject obj = (JSONObject) filteredElectricArray
							.opt(currentElectricPosition);
					try {
						String cmd = "setStopRun?nid=" + obj.getString("NodeId") + "&devId=" + electricInfo.getDeviceId();
						sendCommand(cmd, isFailed);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return listener;
	}

	// 关窗帘
	protected View.OnClickListener createOffListener() {
		// Mirror of the on-button listener. Most branches build the command without devId because
		// "&devId=" plus the row's device id is appended once after the chain. For example, a
		// curtain on node 7 with devId "A" gives "setOff?nid=7&devId=A".
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logInfo("事件", "offBtnOnClickListener");
				final int currentElectricPosition = Integer.parseInt(v.getTag()
						.toString());
				if (electricAdapter != null
						&& currentElectricPosition < electricAdapter.items
								.size()) {
					final Electric electricInfo = electricAdapter.items
							.get(currentElectricPosition);
					final int isFailed = electricInfo.getElectricIsFailed();
					selectedElectricPosition = currentElectricPosition;
					final JSONObject obj = (JSONObject) filteredElectricArray
							.opt(currentElectricPosition);

					try {
						String type = obj.getString("ControlType").trim();
						int controlType = !type.equals("") ? obj
								.getInt("ControlType") : 0;
						int eleId = !obj.isNull("ElectricID") ? obj
								.getInt("ElectricID") : 0;
						String eleType = obj.getString("ElectricType");
						String cmd = "";
						if (controlType == 3) {
							String ele_id = obj.getString("ElectricID");
							String dev_id = obj.getString("ZWavePort");
							cmd = "sendIR2cmd?eid=" + ele_id + "&channel="
									+ dev_id + "&btnIndex=1";
						} else if ("aircond2g". equals(obj.getString("ElectricType"))) {
							cmd = "airBoxClose?nid="+ obj.getString("NodeId")+ "&eid="+ obj.getString("ElectricID");
						} else if ("zxt110".equals(obj.getString("ElectricType")) || "ZXT110".equals(obj.getString("ElectricType"))) {
							cmd = "zxt110Close?nid=" + obj.getString("NodeId");
						} else if ("alarm".equals(obj.getString("ElectricType")) || "JTB100806".equals(obj.getString("ElectricType"))) {
							cmd = "alarmClose?nid=" + obj.getString("NodeId");
						} else if ("aircond".equals(obj.getString("ElectricType"))) {
							cmd = "sendLearnedCmd?eid="+ obj.getString("ElectricID")+ "&channel="+ obj.getString("ZWavePort")+ "&btnIndex=1";
						} else if ("wifiProjector".equals(obj.getString("ElectricType")) || "wifiAir".equals(obj.getString("ElectricType"))) {
							cmd = ElectricIntentFactory.buildWifiPowerOffUrl(obj.getString("ElectricType"),obj.getInt("ElectricID"),electricInfo.getDeviceId());
						} else if ("standardswitchpanel".equals(obj.getString("ElectricType"))) {
							cmd = "basicOff?nid=" + obj.getString("NodeId");
						} else if ("watervalve".equals(obj.getString("ElectricType"))) {
							cmd = "switchOff?nid=" + obj.getString("NodeId");
						} else if ("curtain".equals(obj.get("ElectricType"))) {
							cmd = "setOff?nid=" + obj.getString("NodeId");
						} else if ("daikinPPanel".equals(obj.get("ElectricType"))) {
							cmd = "daikinClose?nid=" + obj.getString("NodeId");
						} else if ("VRVAircond".equals(eleType)) {
							cmd = "VRVairPower?eid=" + eleId+ "&Onoff=" + 0;
						} else if ("86TypeSocket".equals(eleType)) {
							cmd = String.format(
									"setSwitch?nid=%d&bit=%d&value=%d&devId=%s",
									electricInfo.getElectricNodeId(),
									electricInfo.getElectricZwavePort(),
									0,
									electricInfo.getDeviceId());
							previousStatus = 255;
							newStatus = 0;
						} else {
							if ("switchSocket".equals(obj.getString("ElectricType"))) {
								newStatus = 0;
								electricAdapter.items.get(currentElectricPosition).setElectricStatus(newStatus);
								electricAdapter.notifyDataSetChanged();
							}
							previousStatus = 255;
							newStatus = 0;
							cmd = "setOff?nid=" + obj.getString("NodeId");
						}
						cmd += ("&devId=" + electricInfo.getDeviceId());
						sendCommand(cmd, isFailed);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return listener;
	}

	/**
	 * ElectricID, device id, ZWavePort and type are all read before branching. If any of them is
	 * missing, even an IR device sends nothing. IR devices (ControlType 3) send the power command
	 * with channel -1. The four WiFi appliance types use the factory URL, and the rest send
	 * sendPowerCmd on their ZWavePort channel.
	 */
	protected View.OnClickListener createPowerListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logInfo("事件", "powerOnClickListener");
				final int currentElectricPosition = Integer.parseInt(v.getTag()
						.toString());
				if (electricAdapter != null
						&& currentElectricPosition < electricAdapter.items
								.size()) {
					selectedElectricPosition = currentElectricPosition;
					final Electric electricInfo = electricAdapter.items
							.get(currentElectricPosition);
					final int isFailed = electricInfo.getElectricIsFailed();
					String cmd = "";
					int ele_id = 0;
					int dev_id = 0;
					String ele_type = null;
					int controlType = 0;
					String dev_seq = null;

					JSONObject obj = (JSONObject) filteredElectricArray
							.opt(currentElectricPosition);
					Logger.logInfo("powerListener:", obj.toString());
					try {
						ele_id = obj.getInt("ElectricID");
						dev_seq = electricInfo.getDeviceId();
						dev_id = obj.getInt("ZWavePort");
						ele_type = obj.getString("ElectricType");
						String type = obj.getString("ControlType").trim();
						controlType = !type.equals("") ? obj
								.getInt("ControlType") : 0;
						if (controlType == 3) {
							cmd = "sendIR2PowerCmd?eid=" + ele_id
									+ "&channel=-1&devId=" + dev_seq;
							sendCommand(cmd, isFailed);
						} else {
							if (ele_type.equals("wifiDVD")
									|| ele_type.equals("wifiFan")
									|| ele_type.equals("wifiDVB")
									|| ele_type.equals("wifiTV")) {
								String cmdWifi = ElectricIntentFactory
										.buildWifiPowerOnUrlDevice(ele_type,
												ele_id,
												dev_seq);
								sendCommand(cmdWifi, isFailed);
							} else {
								cmd = "sendPowerCmd?eid=" + ele_id + "&channel="
										+ dev_id + "&devId=" + dev_seq;
								sendCommand(cmd, isFailed);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return listener;
	}

	// 灯光调节
	protected View.OnClickListener createDimmerListener() {
		// Tags look like "row:bit". For example, "3:2" opens the dimmer screen for row 3 with
		// currentControlBit 2. Any other number of parts is ignored. The progress callback is
		// handed to Dimmer just before the screen starts, so changes made there are written back
		// to this list.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logInfo("事件", "dimmerOnClickListener");

				String[] data = v.getTag().toString().split(":");
				if (data.length == 2) {
					int currentElectricPosition = 0;
					int currentControlBit = 0;
					int isFailed = 0;
					currentElectricPosition = Integer.parseInt(data[0]);
					if (electricAdapter != null
							&& currentElectricPosition < electricAdapter.items
									.size()) {
						isFailed = electricAdapter.items.get(
								currentElectricPosition).getElectricIsFailed();
						selectedElectricPosition = currentElectricPosition;
						currentControlBit = Integer.parseInt(data[1]);
						final JSONObject obj = (JSONObject) filteredElectricArray
								.opt(currentElectricPosition);
						final Intent intent = new Intent(ElectricActivity.this,
								Dimmer.class);
						intent.putExtra("ElectricData", obj.toString());
						intent.putExtra("currentControlBit", currentControlBit);
						if (isAuthRequired(electricAdapter.items.get(currentElectricPosition).getElectricIsFailed())) {
							AlarmDialogHelper helper = new AlarmDialogHelper(ElectricActivity.this);
							helper.setCallback(new AlarmDialogHelper.DismissCallback() {
								@Override
								public void onResult(boolean confirmed) {
									if (confirmed) {
										Dimmer.setListener(createMultiStatusCallback());
										startActivity(intent);
									}
								}
							});
							helper.showAlarm();
						}else{
							Dimmer.setListener(createMultiStatusCallback());
							startActivity(intent);
						}
					}
				}
			}
		};

		return listener;
	}

	// 单灯开关
	protected View.OnClickListener createMultilampSwitchListener() {
		// Tags look like "row:sub". For multilamp the sub index is forced to 0 and setOn/setOff is
		// chosen from that entry's current status. For the DoublePanel family, SetDCP is sent;
		// plain DoublePanel uses bit -1, the others use the entry's ZWavePort. All other types
		// send setSwitch on the entry's port. A status above 0 counts as on, so the tap turns it
		// off (255 to 0); otherwise it turns on (0 to 255).
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logInfo("事件", "multilampSwitchOnClickListener");

				String[] data = v.getTag().toString().split(":");
				if (data.length == 2) {
					int currentElectricPosition = 0;
					int currentControlPosition = 0;
					int isFailed = 0;

					currentElectricPosition = Integer.parseInt(data[0]);
					if (electricAdapter != null
							&& currentElectricPosition < electricAdapter.items
									.size()) {
						Electric electricinfo = electricAdapter.items
								.get(currentElectricPosition);
						Logger.logInfo("ElectricActivity:",
								electricinfo.getElectricName() + "/i:"
										+ currentElectricPosition + "/eleType:"
										+ electricinfo.getElectricType());
						isFailed = electricAdapter.items.get(
								currentElectricPosition).getElectricIsFailed();
						currentControlPosition = Integer.parseInt(data[1]);
						selectedElectricPosition = currentElectricPosition;
						selectedSubPosition = currentControlPosition;
						final JSONObject obj = (JSONObject) filteredElectricArray
								.opt(currentElectricPosition);
						System.out.println("currentControlPosition:"
								+ currentElectricPosition);
						try {
							String cmd = "";
							String dev_id = null;
							// dev_id stays null when the JSON has no devId, so the command then
							// carries the literal text "null".
							if (!obj.isNull("devId")) {
								dev_id = electricinfo.getDeviceId();
							}
							boolean isSingle = obj.getString("ElectricType")
									.equals("multilamp");
							String type = obj.getString("ElectricType");
							Logger.logInfo(
									"isSingle:",
									isSingle
											+ "/ElectricType:"
											+ obj.getString("ElectricType"));
							if (isSingle) {
								boolean isOn = electricAdapter.items
										.get(currentElectricPosition)
										.getMulitList()
										.get(0)
										.getEleStatus() > 0;
								selectedSubPosition = 0;
								if (!isOn) {
									cmd = "setOn?nid=" + obj.getString("NodeId")
											+ "&devId=" + dev_id;
									sendCommand(cmd, isFailed);
									previousStatus = 0;
									newStatus = 255;
								} else {
									cmd = "setOff?nid=" + obj.getString("NodeId")
											+ "&devId=" + dev_id;
									sendCommand(cmd, isFailed);
									previousStatus = 255;
									newStatus = 0;
								}
							} else {
								JSONObject json = null;
								if (type.equals("DoublePanel")
										|| type.equals("DoublePanel2")
										|| type.equals("DoublePanel3")) { // 双控
									json = (JSONObject) obj.getJSONArray(
											"MultiElectrics").opt(
											selectedSubPosition);
									Logger.logInfo("双控", json.toString());
									boolean isOn = electricAdapter.items.get(
											currentElectricPosition)
											.getMulitList()
											.get(selectedSubPosition).getEleStatus() > 0;
									String portBit = type.equals("DoublePanel") ? "-1"
											: json.getString("ZWavePort");
									if (!isOn) {
										cmd = "SetDCP?nid="
												+ electricinfo.getElectricNodeId()
												+ "&bit=" + portBit + "&value="
												+ 0xFF + "&devId="
												+ electricinfo.getDeviceId();
										sendCommand(cmd, isFailed);
										previousStatus = 0;
										newStatus = 255;
									} else {
										cmd = "SetDCP?nid=" + electricinfo.getElectricNodeId() + "&bit="
												+ portBit + "&value=" + 0 + "&devId="
												+ electricinfo.getDeviceId();
										sendCommand(cmd, isFailed);
										previousStatus = 255;
										newStatus = 0;
									}

								} else {
									json = (JSONObject) obj.getJSONArray(
											"MultiElectrics").opt(
											selectedSubPosition);
									boolean isOn = electricAdapter.items.get(
											currentElectricPosition)
											.getMulitList()
											.get(selectedSubPosition).getEleStatus() > 0;
									if (!isOn) {
										cmd = "setSwitch?nid="
												+ obj.getString("NodeId")
												+ "&bit="
												+ json.getString("ZWavePort")
												+ "&value=" + 0xFF + "&devId="
												+ dev_id;
										sendCommand(cmd, isFailed);
										previousStatus = 0;
										newStatus = 255;
									} else {
										cmd = "setSwitch?nid="
												+ obj.getString("NodeId")
												+ "&bit="
												+ json.getString("ZWavePort")
												+ "&value=" + 0 + "&devId="
												+ dev_id;
										sendCommand(cmd, isFailed);
										previousStatus = 255;
										newStatus = 0;
									}

								}

							}
							// The tapped sub-entry is given newStatus before any reply; a failed
							// reply later resets it to previousStatus through
							// updateStatusAfterControl.
							electricAdapter.items.get(currentElectricPosition)
									.getMulitList()
									.get(selectedSubPosition)
									.setEleStatus(newStatus);
							electricAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}

		};
		return listener;
	}

	// 单灯开关
	protected View.OnClickListener createMultiPortSwitchListener() {
		// Handles sub-switches of conjoined panels. Tags look like "row:child:sub", for example
		// "2:0:1" for row 2, child 0, entry 1. The parent row supplies the node id and device id.
		// Types containing "DoublePanel" switch to the SetDCP endpoint. multilamp and DoublePanel
		// children toggle on the child's own port and status, while other types toggle entry sub
		// of the child's list.
		View.OnClickListener listener;
		listener = new View.OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				ImageView view = (ImageView) v;
				Logger.logInfo("事件", "multilampSwitchOnClickListener");

				String[] data = v.getTag().toString().split(":");
				if (data.length == 3) {
					selectedElectricPosition = Integer.parseInt(data[0]);
					selectedChildPosition = Integer.parseInt(data[1]);
					selectedSubPosition = Integer.parseInt(data[2]);
					if (electricAdapter != null
							&& selectedElectricPosition < electricAdapter.items
									.size()) {
						Electric slltc = electricAdapter.items
								.get(selectedElectricPosition);
						Electric electricInfo = slltc.getSlltcList().get(
								selectedChildPosition);
						String type = electricInfo.getElectricType();
						int nodeId = slltc.getElectricNodeId();
						ArrayList<MultiElectric> mulitList = electricInfo
								.getMulitList();
						int isFailed = electricInfo.getElectricIsFailed();
						String deviceId = slltc.getDeviceId();
						String cmd = "setSwitch";

						if (type.contains("DoublePanel")) {
							cmd = "SetDCP";
						}
						boolean isSingle = type.equals("multilamp")
								|| type.equals("DoublePanel");
						if (isSingle) {
							boolean isOn = electricInfo
									.getElectricStatus() > 0;
							if (!isOn) {
								cmd = cmd + "?nid=" + nodeId + "&bit="
										+ electricInfo.getElectricZwavePort()
										+ "&value=" + 0xFF + "&devId="
										+ deviceId;
								sendCommand(cmd, isFailed);
								previousStatus = 0;
								newStatus = 255;
							} else {
								cmd = cmd + "?nid=" + nodeId + "&bit="
										+ electricInfo.getElectricZwavePort()
										+ "&value=" + 0 + "&devId=" + deviceId;
								sendCommand(cmd, isFailed);
								previousStatus = 255;
								newStatus = 0;
							}
							electricAdapter.items.get(
									selectedElectricPosition)
									.getSlltcList()
									.get(selectedChildPosition)
									.setElectricStatus(newStatus);

						} else {

							boolean isOn = mulitList.get(selectedSubPosition)
									.getEleStatus() > 0;
							if (!isOn) {
								cmd = cmd + "?nid=" + nodeId + "&bit="
										+ mulitList.get(selectedSubPosition).getElePort()
										+ "&value=" + 0xFF + "&devId="
										+ deviceId;
								sendCommand(cmd, isFailed);
								previousStatus = 0;
								newStatus = 255;
							} else {
								cmd = cmd + "?nid=" + nodeId + "&bit="
										+ mulitList.get(selectedSubPosition).getElePort()
										+ "&value=" + 0 + "&devId=" + deviceId;
								sendCommand(cmd, isFailed);
								previousStatus = 255;
								newStatus = 0;
							}
							electricAdapter.items
									.get(selectedElectricPosition)
									.getSlltcList()
									.get(selectedChildPosition)
									.getMulitList()
									.get(selectedSubPosition)
									.setEleStatus(newStatus);

						}
						electricAdapter.notifyDataSetChanged();
					

					}
				}

			}

		};
		return listener;
	}

	// 进度条
	protected SeekBar.OnSeekBarChangeListener createSeekBarListener() {
		// Used for seek bars inside conjoined panel children, tagged "row:child". The progress at
		// touch start becomes previousStatus, and the progress at release becomes newStatus.
		// multidimmer children send setBitLightness and rollershutter children send setSwitch,
		// both with the child's port as bit. Other child types send nothing but still record the
		// new status.
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				previousStatus = seekBar.getProgress();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Logger.logInfo("事件", "seekBarChangeListener");
				String[] data = seekBar.getTag().toString().split(":");
				if (data.length == 2) {
					int progress = seekBar.getProgress();
					selectedElectricPosition = Integer.parseInt(data[0]);
					selectedChildPosition = Integer.parseInt(data[1]);
					if (electricAdapter != null
							&& selectedElectricPosition < electricAdapter.items
									.size()) {
						Electric slltc = electricAdapter.items
								.get(selectedElectricPosition);
						Electric electricInfo = slltc.getSlltcList().get(
								selectedChildPosition);
						int isFailed = slltc.getElectricIsFailed();
						newStatus = progress;
						int nodeId = slltc.getElectricNodeId();
						String deviceId = slltc.getDeviceId();
						String type = electricInfo.getElectricType();

						String cmd = "";
						if (type.equals("multidimmer")) {
							cmd = "setBitLightness?nid=" + nodeId + "&bit="
									+ electricInfo.getElectricZwavePort()
									+ "&value=" + newStatus + "&devId="
									+ deviceId;
							sendCommand(cmd, isFailed);
						} else if (type.equals("rollershutter")) {
							cmd = "setSwitch?nid=" + nodeId + "&bit="
									+ electricInfo.getElectricZwavePort()
									+ "&value=" + progress + "&devId="
									+ deviceId;
							sendCommand(cmd, isFailed);
						}
						electricInfo.setElectricStatus(newStatus);
					} else {
						seekBar.setProgress(previousStatus);
					}
				}
			}

		};
		return listener;
	}

	/**
	 * Opens the detail screen of a conjoined child, tagged "row:child". The child is given the
	 * parent's electric id, node id and device id before it is passed as clickItem, because the
	 * parsed child has none of its own. port is the 1-based child index, so child 0 is sent as
	 * port 1.
	 */
	protected View.OnClickListener createSllTcListener() {
		View.OnClickListener listener;
		listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] data = v.getTag().toString().split(":");
				if (data.length == 2) {
					selectedElectricPosition = Integer.parseInt(data[0]);
					selectedChildPosition = Integer.parseInt(data[1]);
					Electric slltc = electricAdapter.items
							.get(selectedElectricPosition);
					Electric electricInfo = slltc.getSlltcList().get(
							selectedChildPosition);
					final Intent intent = ElectricIntentFactory
							.createDeviceIntent(ElectricActivity.this,
									electricInfo.getElectricType());
					if (intent != null) {
						electricInfo.setElectricId(slltc.getElectricId());
						electricInfo.setElectricNodeId(slltc.getElectricNodeId());
						electricInfo.setDeviceId(slltc.getDeviceId());
						JSONObject obj = (JSONObject) filteredElectricArray
								.opt(selectedElectricPosition);
						Logger.logInfo("slltcOnClickListener,", "obj:"
								+ obj.toString());
						intent.putExtra("ElectricData", obj.toString());
						intent.putExtra("backName", currentRoom.getSceneName());
						intent.putExtra("rid", currentRoom.getSceneId());
						intent.putExtra("clickItem", electricInfo);
						intent.putExtra("slltcType", slltc.getElectricType());
						intent.putExtra("port", selectedChildPosition + 1);
						boolean isAuth = isAuthRequired(slltc
								.getElectricIsFailed());
						if (isAuth) {
							AlarmDialogHelper helper = new AlarmDialogHelper(
									ElectricActivity.this);
							helper.setCallback(new AlarmDialogHelper.DismissCallback() {
								@Override
								public void onResult(boolean confirmed) {
									if (confirmed) {
										startActivity(intent);
									}
								}
							});
							helper.showAlarm();
						} else {
							startActivity(intent);
						}
					}
				}

			}

		};
		return listener;
	}

	/**
	 * Used for row-level seek bars tagged with the row index. The release value goes to a
	 * type-specific endpoint, and setPosition is the fallback. The row's status is set before any
	 * reply. An out-of-range row snaps the bar back to its value at touch start.
	 */
	protected SeekBar.OnSeekBarChangeListener createPositionSeekListener() {
		SeekBar.OnSeekBarChangeListener listener;
		listener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Logger.logInfo("事件", "seekBarChangeListener");
				int progress = seekBar.getProgress();
				final int currentElectricPosition = Integer.parseInt(seekBar
						.getTag().toString());

				if (electricAdapter != null
						&& currentElectricPosition < electricAdapter.items
								.size()) {
					final Electric electricInfo = electricAdapter.items
							.get(currentElectricPosition);
					final int isFailed = electricInfo.getElectricIsFailed();
					selectedElectricPosition = currentElectricPosition;
					newStatus = progress;
					JSONObject json = (JSONObject) filteredElectricArray
							.opt(currentElectricPosition);
					String nodeId = null;
					String eleType = null;
					String cmd = "";
					String dev_id = null;

					try {
						nodeId = json.getString("NodeId");
						eleType = json.getString("ElectricType");
						dev_id = electricInfo.getDeviceId();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (eleType.equals("multidimmer")) {
						cmd = "setLightness?nid=" + nodeId + "&value="
								+ newStatus + "&devId=" + dev_id;

					} else if (eleType.equals("SolaVoicerReceiver")) {
						// Progress is scaled to a volume level with integer division first: 50
						// gives 150/20 = 7, then ceil(7.5) = 8; 100 gives 15, ceil(15.5) = 16,
						// which is clamped to 15; 0 gives ceil(0.5) = 1.
						newStatus = (int) (Math.ceil(3 * newStatus / 20 + 0.5) == 16 ? 15
								: Math.ceil(3 * newStatus / 20 + 0.5));
						cmd = "setSoundVolume?nid=" + nodeId + "&sv="
								+ newStatus + "&devId=" + dev_id;

					} else if (eleType.equals("DoubleControlDimmer1")) {
						cmd = "SetDCD?nid=" + nodeId + "&value=" + newStatus
								+ "&devId=" + dev_id;
					} else {
						cmd = "setPosition?nid=" + nodeId + "&value="
								+ newStatus + "&devId=" + dev_id;
					}

					sendCommand(cmd, isFailed);
					electricAdapter.items.get(currentElectricPosition)
							.setElectricStatus(newStatus);

				} else {
					seekBar.setProgress(previousStatus);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				previousStatus = seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		};
		return listener;
	}

	/**
	 * The cache is read only when SysApplication.cameraVersion is at least 400 and the app cache
	 * preference is on. A cache hit is shown at once and no request is made; a miss, or a disabled
	 * cache, falls through to a network request. Any exception, including bad cached JSON, is
	 * printed and nothing else happens.
	 */
	private void loadCachedElectrics(int roomId) {
		try {
			if (SysApplication.cameraVersion >= 400&& AppPreferences.isAppCached(this)) {
				String eleList = CacheManager.getInstance(this).get(cacheKey + roomId);
				Logger.logInfo("更新电器缓存数据=", "" + eleList);
				if (eleList != null) {
					showElectrics(new JSONArray(eleList), selectedTypeIndex);
					return;
				}
			}

			requestElectricList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message code is the get_result resource id, which the handler uses as its switch key.
	 * The room id and the room's devId make up the query.
	 */
	private void requestElectricList() {
		Message message = messageHandler
				.obtainMessage();
		message.what = R.string.get_result;
		sendDatatoServer("getElectric?rid="+ currentRoom.getSceneId()+ "&devId="+ currentRoom.getSceneIcon(), message);

	}

	/**
	 * Applies a command result to the last selected row. Status 1 clears that row's IsFailed and
	 * keeps newStatus; 0 sets IsFailed to 1 and restores previousStatus; any other value leaves
	 * IsFailed alone but still restores previousStatus. SLLTC rows are passed to
	 * MultiElectricUtils and are not re-cached here. All other rows write back into the shared
	 * JSON and save the raw array under the room's cache key.
	 */
	private void updateStatusAfterControl(int status) {
		JSONObject obj = filteredElectricArray
				.optJSONObject(selectedElectricPosition);
		System.out.println("afterCtrlStatue:" + obj);
		if (obj != null) {
			try {
				if (status == 1) {
					electricAdapter.items.get(selectedElectricPosition).setElectricIsFailed(0);
					obj.put("IsFailed", 0);
				} else if (status == 0) {
					electricAdapter.items.get(selectedElectricPosition).setElectricIsFailed(1);
					obj.put("IsFailed", 1);
				}
				String type = obj.getString("ElectricType");
				if (type.contains("SLLTC")) {
					MultiElectricUtils.updateMultiElectric(status,electricAdapter.items.get(selectedElectricPosition).getSlltcList().get(selectedChildPosition), previousStatus,newStatus, selectedSubPosition);
					electricAdapter.notifyDataSetChanged();

				} else {
					if (obj.isNull("MultiElectrics")) {
						System.out.println("单位电器：" + newStatus);
						if (status != 1) {
							electricAdapter.items.get(selectedElectricPosition).setElectricStatus(previousStatus);
							obj.put("Status", previousStatus);
							electricAdapter.items.get(selectedElectricPosition).setElectricStatus(previousStatus);
						} else {
							electricAdapter.items.get(selectedElectricPosition).setElectricStatus(newStatus);
							obj.put("Status", newStatus);
						}
					} else {
						int itemSize = electricAdapter.items.get(selectedElectricPosition).getMulitList().size();
						// A negative sub index means the last command did not target a sub-entry,
						// so multi-channel rows are left unchanged.
						if (selectedSubPosition < 0 || itemSize < selectedSubPosition) {
							return;
						}
						if (status != 1) {
							electricAdapter.items.get(selectedElectricPosition).getMulitList().get(
									selectedSubPosition).setEleStatus(previousStatus);
							obj.getJSONArray("MultiElectrics").getJSONObject(
									selectedSubPosition).put("Status",previousStatus);
						} else {
							electricAdapter.items.get(selectedElectricPosition).getMulitList().get(
									selectedSubPosition).setEleStatus(newStatus);
							obj.getJSONArray("MultiElectrics").getJSONObject(
									selectedSubPosition).put("Status",newStatus);
						}
					}
					electricAdapter.notifyDataSetChanged();
					// JSONArray.put(index, obj) replaces the entry at that position and returns
					// the same array. The entry is the same object as in the room's full array, which is
					// written under this room's cache key (not just the tab's filtered part).
					filteredElectricArray.put(selectedElectricPosition, obj);
					saveElectricCache(rawElectricArray.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Every write replaces the whole entry for the current room, keyed as cacheKey plus the room
	 * id.
	 */
	private void saveElectricCache(String obj) {
		String key = cacheKey + currentRoom.getSceneId();
		CacheManager.getInstance(this).put(key, obj);
	}

	/**
	 * Indexed by tab position, parallel to normalIcons; both hold nine drawables, one per type
	 * tab.
	 */
	private int[] selectedIcons = { R.drawable.type_all_selected,
			R.drawable.type_panel_selected,
			R.drawable.type_curtain_selected,
			R.drawable.type_remote_selected,
			R.drawable.type_hongwai_selected,
			R.drawable.type_appliance_selected,
			R.drawable.type_wifi_select4ed,
			R.drawable.type_security_selected,
			R.drawable.type_feed_selected
	};
	private int[] normalIcons = { R.drawable.type_all_normal,
			R.drawable.type_panel_normal,
			R.drawable.type_curtain_normal,
			R.drawable.type_remote_normal,
			R.drawable.type_hongwai_normal,
			R.drawable.type_appliance_normal,
			R.drawable.type_wifi_normal,
			R.drawable.type_security_normal,
			R.drawable.type_feed_normal
	};
	/**
	 * 发送电器命令返回后处理
	 * @param object
	 */
	private void sendControlResult(JSONObject object) {
		// Repackages a push object as a control_back_result message, so the normal result path
		// (status update, toast, optional refetch) handles it. The handler later reads it again
		// from msg.obj.toString().
		try {
			Message msg = messageHandler.obtainMessage();
			msg.what = R.string.control_back_result;
			msg.obj = object;
			msg.sendToTarget();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives sendCommand a fresh control_back_result message for each request.
	 */
	protected Message obtainControlResultMessage() {
		Message msg = messageHandler.obtainMessage();
		msg.what = R.string.control_back_result;
		return msg;
	}

	/**
	 * Applies a pushed status to the first filtered row whose NodeId equals "nid", then stops.
	 * value and bit default to 0 when absent, and the row's IsFailed is cleared. Rows without
	 * MultiElectrics, and DoubleControlDimmer1, take the value as their Status. multilamp and
	 * DoublePanel force bit 1. Bit 0 sets every sub-entry, and bit n sets entry n - 1; for
	 * example, bit 2 updates index 1. Devices hidden by the current tab are not in the filtered
	 * array and are not updated.
	 */
	public void updateStatusFromPush(JSONObject object) throws JSONException {
		if (filteredElectricArray != null) {
			int nid = object.getInt("nid");
			int status = !object.isNull("value") ? object.getInt("value") : 0;
			int bit = !object.isNull("bit") ? object.getInt("bit") : 0;

			for (int i = 0; i < filteredElectricArray.length(); i++) {
				JSONObject item = filteredElectricArray.getJSONObject(i);
				int itemNid = item.getInt("NodeId");
				String type = item.getString("ElectricType");
				if (nid == itemNid) {
					Logger.logInfo("update-view-status:" + status + ",json:",
							item.toString());
					electricAdapter.items.get(i).setElectricIsFailed(0);
					item.put("IsFailed", 0);
					if (type.contains("SLLTC")) {
						MultiElectricUtils.updateMultiElectric(i,
								electricAdapter.items, bit, status);
					} else {
						if (item.isNull("MultiElectrics")) {
							item.put("Status", status);
							electricAdapter.items.get(i).setElectricStatus(status);
						} else{
							if (type.equals("DoubleControlDimmer1")) {
								item.put("Status", status);
								electricAdapter.items.get(i).setElectricStatus(status);
							} else {
								if (type.equals("multilamp")|| type.equals("DoublePanel")) {
									bit = 1;
								}
								if (bit == 0) {
									for (int j = 0; j < electricAdapter.items.get(i).getMulitList().size(); j++) {
										electricAdapter.items.get(i).getMulitList().get(j).setEleStatus(status);
										item.getJSONArray("MultiElectrics").getJSONObject(j).put("Status", status);
									}
								} else {

									item.getJSONArray("MultiElectrics").getJSONObject(bit - 1).put("Status",status);
									electricAdapter.items.get(i).getMulitList().get(bit - 1).setEleStatus(status);
								}
							}

						}
					}
					electricAdapter.notifyDataSetChanged();
					filteredElectricArray.put(i, item);
					saveElectricCache(rawElectricArray.toString());
					break;
				}

			}
		}
	}

	/**
	 * 房间名称点击监听事件，显示房间列表弹出窗
	 * @return
	 */
	private View.OnClickListener createRoomSwitchListener() {
		// The popup's vertical offset is computed from the clicked view's height.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (roomList != null) {
					showRoomListPopup(v.getHeight());
				}
			}
		};

		return listener;
	}

	/**
	 * Toggles the room chooser. Clicking while it is showing dismisses it, and the dismiss
	 * listener then replaces the black down arrow with the white one. Otherwise a new dialog is
	 * built each time. Its window y is -(screenHeight / 2 - 160dp - y); for example, with a 1920
	 * px screen, 160dp = 480 px and y = 150, that gives -(960 - 480 - 150) = -330.
	 */
	protected void showRoomListPopup(int y) {
		if (roomPopupDialog != null && roomPopupDialog.isShowing()) {
			roomNameView.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.arrow_black_down), null);
			roomPopupDialog.dismiss();
		} else {
			roomNameView.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.arrow_white_up),
					null);
			roomPopupDialog = new RoomChooseDialog(this, R.style.dialog);
			roomPopupDialog.setCanceledOnTouchOutside(true);
			roomPopupDialog.setOnDismissListener(dismissListener);
			Window window = roomPopupDialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			System.out.println("y:"+y);
			lp.x = 0;
			lp.y = -((ScreenUtil.getScreenHeight(this)/2) - DensityUtil.dpToPx(this, 160)-y);
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.upstyle); // 添加动画
			roomPopupDialog.show();
			// The rooms are set after show(), with the current room name passed in.
			roomPopupDialog.setRooms(roomList, createRoomItemClickListener(),currentRoom.getSceneName());
		}

	}

	/**
	 * Runs on every dismissal, whether from a room pick, a tap outside or the toggle, and restores
	 * the white down arrow.
	 */
	private android.content.DialogInterface.OnDismissListener dismissListener = new android.content.DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			roomNameView.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.arrow_white_down), null);

		}
	};

	/**
	 * A room counts as the same only when both the room id and the devId match. In that case the
	 * popup just closes; otherwise the title is updated and the devices are loaded from cache or
	 * the network.
	 */
	private AdapterView.OnItemClickListener createRoomItemClickListener() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (roomList != null && position < roomList.size()) {
					if (currentRoom.getSceneId() == roomList.get(position).getSceneId()&& currentRoom.getSceneIcon().equals(roomList.get(position).getSceneIcon())) {
						roomPopupDialog.dismiss();
					} else {
						currentRoom = roomList.get(position);
						System.out.println("切换房间："+ currentRoom.getSceneName());
						roomNameView.setText(getRoomTitle());
						loadCachedElectrics(currentRoom.getSceneId());
						roomPopupDialog.dismiss();
					}
				}
			}
		};

		return listener;
	}

	/**
	 * Wired as the adapter's minus listener. Tags look like "row:child", and the command sends
	 * value 3 on the child's port using the parent's node id and device id. It records the row and
	 * child but not previousStatus/newStatus.
	 */
	private View.OnClickListener switchValue3Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] data = v.getTag().toString().split(":");
			selectedElectricPosition = Integer.parseInt(data[0]);
			selectedChildPosition = Integer.parseInt(data[1]);
			Electric slltc = electricAdapter.items.get(selectedElectricPosition);
			Electric electricInfo = slltc.getSlltcList().get(selectedChildPosition);
			String type = electricInfo.getElectricType();
			String deviceId = slltc.getDeviceId();
			String cmd = String.format(
					"setSwitch?nid=%s&bit=%d&value=%d&devId=%s",
					slltc.getElectricNodeId(),
					electricInfo.getElectricZwavePort(), 3, deviceId);
			sendCommand(cmd, slltc.getElectricIsFailed());
		}
	};

	/**
	 * Wired as the plus listener; it does the same as the minus listener but sends value 2.
	 */
	private View.OnClickListener switchValue2Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] data = v.getTag().toString().split(":");
			selectedElectricPosition = Integer.parseInt(data[0]);
			selectedChildPosition = Integer.parseInt(data[1]);
			Electric slltc = electricAdapter.items.get(selectedElectricPosition);
			Electric electricInfo = slltc.getSlltcList().get(selectedChildPosition);
			String type = electricInfo.getElectricType();
			String deviceId = slltc.getDeviceId();
			String cmd = String.format(
					"setSwitch?nid=%s&bit=%d&value=%d&devId=%s",
					slltc.getElectricNodeId(),
					electricInfo.getElectricZwavePort(), 2, deviceId);
			sendCommand(cmd, slltc.getElectricIsFailed());
		}
	};

	/**
	 * Wired as the more listener; it does the same as the minus listener but sends value 1.
	 */
	private View.OnClickListener switchOnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] data = v.getTag().toString().split(":");
			System.out.println("slltcOpenClick:");
			selectedElectricPosition = Integer.parseInt(data[0]);
			selectedChildPosition = Integer.parseInt(data[1]);
			Electric slltc = electricAdapter.items.get(selectedElectricPosition);
			Electric electricInfo = slltc.getSlltcList().get(
					selectedChildPosition);
			String type = electricInfo.getElectricType();
			String deviceId = slltc.getDeviceId();
			String cmd = String.format(
					"setSwitch?nid=%s&bit=%d&value=%d&devId=%s",
					slltc.getElectricNodeId(),
					electricInfo.getElectricZwavePort(), 1, deviceId);
			sendCommand(cmd, slltc.getElectricIsFailed());
		}
	};

	/**
	 * Handed to Dimmer so it can report (nid, index, value) changes. Every row with that NodeId
	 * has MultiElectrics entry index - 1 set to the value; index is 1-based, so index 1 updates
	 * the first entry. A row without MultiElectrics, or an index out of range, throws a
	 * JSONException that is printed, and the loop moves on.
	 */
	private Callbacks.ProgressCallback createMultiStatusCallback() {
		Callbacks.ProgressCallback callback;
		callback = new Callbacks.ProgressCallback() {

			@Override
			public void onProgress(int nid, int index, int value) {
				for (int i = 0; i < filteredElectricArray.length(); i++) {
					JSONObject electricObject;
					try {
						electricObject = (JSONObject) filteredElectricArray
								.getJSONObject(i);
						int itemNid = electricObject.getInt("NodeId");
						String type = electricObject.getString("ElectricType");
						if (nid == itemNid) {
							JSONArray array = electricObject
									.getJSONArray("MultiElectrics");
							JSONObject object = array.getJSONObject(index - 1);
							object.put("Status", value);
							electricAdapter.items
									.get(i).getMulitList().get(index - 1).setEleStatus(value);
							System.out.println("MultiElectrics:" + value + ":" + index);
							electricAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		};
		return callback;
	}

	/**
	 * Sends at once unless a confirmation is required. After a confirmed prompt the same command
	 * is sent. A declined prompt calls updateStatusAfterControl(0), which marks the row IsFailed 1
	 * and restores previousStatus as if the command had failed.
	 */
	protected void sendCommand(final String command, final int isFailed) {
		boolean isAuth = isAuthRequired(isFailed);
		if (!isAuth) {
			sendDatatoServer(command, obtainControlResultMessage());
		} else {
			AlarmDialogHelper helper = new AlarmDialogHelper(
					ElectricActivity.this);
			helper.setCallback(new AlarmDialogHelper.DismissCallback() {
				@Override
				public void onResult(boolean confirmed) {
					if (confirmed) {
						sendDatatoServer(command,
								obtainControlResultMessage());
					} else {
						updateStatusAfterControl(0);
					}

				}
			});
			helper.showAlarm();
		}
	}

	/**
	 * A confirmation is needed only when the node-check preference read in onResume is on and the
	 * device's IsFailed value is exactly 1.
	 */
	protected boolean isAuthRequired(int isFailed) {
		Logger.logVerbose("MyToast", authCheckEnabled + "");
		boolean confirm = authCheckEnabled && isFailed == 1;
		if (confirm) {
			Logger.logVerbose("MyToast", "sendEmptyMessage2");
		}
		return confirm;
	}

	/**
	 * Each message first dismisses the loading dialog. When msg.obj is present, it is parsed for
	 * "status" and "msg". Without it, status stays -1 and the toast text stays the ERROR string.
	 * The cases are keyed both by resource ids and by plain numbers, so the numeric codes must
	 * stay distinct from those ids.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismissDialog();
			JSONObject json = null;
			String message = getString(R.string.ERROR);
			int status = -1;

			if (msg.obj != null) {
				try {
					json = new JSONObject(msg.obj.toString());
					status = json.getInt("status");
					if (!json.isNull("msg")) {
						message = json.getString("msg");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			switch (msg.what) {
			case R.string.get_result:
				loadingDialog.dismissDialog();
				try {
					// Status 1 shows and caches the returned data. Status 2 clears the list and
					// shows the server message, and any other status only shows the message.
					// lastElectricData is set here only for a non-empty array, but showElectrics
					// sets it again anyway.
					if (status == 1) {
						JSONArray array = json.getJSONArray("data");
						if (array != null && array.length() > 0) {
							lastElectricData = array;
						}
						showElectrics(array, selectedTypeIndex);
						saveElectricCache(array.toString());
					} else if (status == 2) {
						showElectrics(new JSONArray(), selectedTypeIndex);
						ToastUtil.showLong(ElectricActivity.this, message);
					} else {
						ToastUtil.showLong(ElectricActivity.this, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.string.control_back_result:
				Logger.logInfo("control_result:" + status + ",", msg.obj.toString());
				loadingDialog.dismissDialog();
				updateStatusAfterControl(status);
				ToastUtil.showLong(ElectricActivity.this, message);
				// After a result for IR or WiFi appliance types, the whole list is fetched again
				// instead of relying on the optimistic status.
				if(selectedElectricPosition != -1){
					String ele_type = electricAdapter.items.get(selectedElectricPosition).getElectricType();
					if ("wifiController".equals(ele_type)
							|| "wifiAir".equals(ele_type)
							|| "wifiProjector".equals(ele_type)
							|| "wifiDVD".equals(ele_type)
							|| "wifiTV".equals(ele_type)
							|| "wifiFan".equals(ele_type)
							|| "wifiDVB".equals(ele_type)
							|| "tv".equals(ele_type)
							|| "dvd".equals(ele_type)
							|| "projector".equals(ele_type)
							|| "aircond".equals(ele_type)
							|| "fan".equals(ele_type)
							|| "Remote".equals(ele_type)
							|| "Genaircond".equals(ele_type)){
						requestElectricList();
					}
				}
				break;
            case 1022:
                loadingDialog.dismissDialog();
                if (status == 1) {
                    sendEmptyMessage(1009);
                } else {
                    ToastUtil.showLong(ElectricActivity.this, message);
                }
                break;
			case 1009:
				requestElectricList();
				break;
			case 2:
				ToastUtil.showShortResource(ElectricActivity.this, com.dallatro.smarthomecellphone.R.string.PLEASE_REPAIR_NODE_FAIL);
				break;
			case 3:
				if (lastElectricData != null) {
					showElectrics(lastElectricData, selectedTypeIndex);
				}
				break;
			// Status 117 and 202 are shown as toasts and then sent through the control-result
			// path. Any other push status is treated as a device status change, using the object
			// already parsed at the top of the handler.
			case 1036:
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				try {
					JSONObject pushJsonObj = new JSONObject(msg.obj.toString());
					int pushStatus = pushJsonObj.getInt("status");
					if (pushStatus == 117) {
						ToastUtil.showLong(ElectricActivity.this,
								pushJsonObj.getString("msg"));
						sendControlResult(pushJsonObj); 
					} else if (pushStatus == 202) {
						ToastUtil.showLong(ElectricActivity.this,
								pushJsonObj.getString("msg"));
						sendControlResult(pushJsonObj); 
					} else {
						updateStatusFromPush(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private TitlePopupWindow addPopupMenu;
	/**
	 * The menu is rebuilt on each click. "Add device" is always at position 0. "Apply authority"
	 * is added at position 1 only when cameraVersion is at least 400, and these positions match
	 * the cases in menuItemListener.
	 */
	private android.view.View.OnClickListener addClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {

			addPopupMenu.clearItems();
			addPopupMenu.addItem(new DialogItem(activityContext,
					R.string.ele_add, R.drawable.popadd_icon_ele,
					menuItemListener));
			if (SysApplication.cameraVersion >= 400) {
				addPopupMenu.addItem(new DialogItem(activityContext,
						R.string.apply_authority,
						R.drawable.popadd_icon_applyauthority,
						menuItemListener));
			}

			addPopupMenu.show(view);

		}
	};

	/**
	 * Position 0 opens the device picker, adding add_type "new" when cameraVersion is at least
	 * 540. Position 1 opens the authority request for this room with moduleType 1. Position 2
	 * opens the picker with add_type "new" every time, but addClickListener adds no item at that
	 * position.
	 */
	private TitlePopupWindow.TitleItemClickListener menuItemListener = new TitlePopupWindow.TitleItemClickListener() {
		@Override
		public void onItemClick(DialogItem item, int position) {
			switch (position) {
			case 0:
				int rid = currentRoom.getSceneId();
				String devId = currentRoom.getSceneIcon();
				Intent intent = new Intent(ElectricActivity.this,
						SelectElectricActivity.class);
				intent.putExtra("roomid", rid);
				intent.putExtra("devId", devId);
				if (SysApplication.cameraVersion >= 540) {
                    intent.putExtra("add_type", "new");
                }
				startActivity(intent);
				break;
			case 1:
				Intent intent1 = new Intent(ElectricActivity.this,
						ApplyObjectAuthority.class);
				intent1.putExtra("moduleType", 1);
				intent1.putExtra("rid", currentRoom.getSceneId());
				intent1.putExtra("devId", currentRoom.getSceneIcon());
				startActivity(intent1);
				break;
				case 2:
					Intent intent2 = new Intent(ElectricActivity.this,
							SelectElectricActivity.class);
					intent2.putExtra("roomid", currentRoom.getSceneId());
					intent2.putExtra("devId", currentRoom.getSceneIcon());
					intent2.putExtra("add_type", "new");
					startActivity(intent2);
			}
		}
	};

	/**
	 * Removes the handler registered in onCreate from the shared list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (GatewayLoginDialog.getHandlers() != null) {
			GatewayLoginDialog.getHandlers().remove(messageHandler);
		}
	}

	/**
	 * The cache key and the confirmation setting are refreshed on every resume. The device list is
	 * always requested from the network here, while cached data is used only by room switches and
	 * refreshCacheData.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		cacheKey = SysApplication.accountId + "ElectricList";
		authCheckEnabled = AppPreferences.getNodeCheck(this);
		if (roomNameView != null) {
			roomNameView.setText(getRoomTitle());
		}
		Logger.logInfo("onResume:", "getElectric" + currentRoom.getSceneId());
		requestElectricList();
	}
	
	/**
	 * Names longer than six characters are cut and marked with "..": "LivingRoom1" becomes
	 * "Living..".
	 */
	private String getRoomTitle(){
		String title = currentRoom.getSceneName();
		if(title.length() > 6){
			title = title.substring(0,6) + "..";
		}
		return title;
	} 

	/**
	 * Only the "ElectricList" cache type reloads this screen, using the current room's cache entry
	 * or the network when that entry is missing.
	 */
	@Override
	public void refreshCacheData(String type) {
		super.refreshCacheData(type);
		if ("ElectricList".equals(type)) {
			Logger.logInfo("refreshUI:", "eles");
			loadCachedElectrics(currentRoom.getSceneId());
		}
	}

}
