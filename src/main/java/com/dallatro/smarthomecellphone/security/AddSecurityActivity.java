/*
 * Lets the user create or edit a security rule: pick trigger devices, then either one scene, a
 * list of linked devices, or, for a single door sensor, an open scene and a close scene. When the
 * "scene" intent extra is present the screen is in edit mode: onCreate calls loadSeAction, whose
 * reply calls loadSecurityDevices, whose reply goes to parseDeviceList to refill the lists. Picker
 * activities report back through onActivityResult, keyed by request code. saveSecurity turns the
 * current selection into JSON query values and sends an add or edit request. A second form, wired
 * in findView and driven by selectedNodes, sceneSid and the open/close sids, builds its requests
 * through sendAddRequest and sendEditRequest.
 */
package com.dallatro.smarthomecellphone.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.ArrayItemAdapter;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.CheckableItem;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SlideSwitch;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.landalia.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public static fields are shared by every instance of this activity, so the most recent
 * onCreate decides their contents.
 */
public class AddSecurityActivity extends BaseActivity {

	/**
	 * Null means add mode, non-null means edit mode; it chooses the endpoint, the devId and the
	 * IsArm value when saving.
	 */
	public static Scene currentScene = null;
	public static ArrayList<SceneAssEleItem>  allSecurityDevices = new ArrayList<SceneAssEleItem>();
	public static ArrayList<CheckableItem>  allSecurityItems = new ArrayList<CheckableItem>();
	
	/**
	 * Cleared in onCreate and when the device-list reply has a status other than 0 or 1.
	 */
	public static ArrayList<SceneAssEleItem>  selectedDevices = new ArrayList<SceneAssEleItem>();
	
	/**
	 * Row that opens the scene or linked-device action sheet; showDoorScenes and the request-2
	 * result hide it for a WirelessDoor trigger.
	 */
	LinearLayout assSceneLayout ;
	private final String TAG = "AddSecurityActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		// The layout must be inflated before any of the findViewById calls below.
		StatusBarUtil.inflateWithStatusBar(this,R.layout.activity_security_zw_add);
		// Clears entries a previous instance left in the static list.
		selectedDevices.clear();
		//actionbar
		ActionBar ab = new ActionBar(this);
		ab.setTitle(getString(R.string.add_security_model));
		ab.setSaveButton(getString(R.string.FINISH), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSecurity();
			}
		});


		// A missing extra leaves currentScene null, so the screen starts in add mode.
		currentScene =  (Scene) getIntent().getSerializableExtra("scene");
		
		((LinearLayout)findViewById(R.id.ll_AddSecurityDevice)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A lone door-sensor trigger blocks adding more devices, because the door modes
				// save exactly one trigger node.
				if(selectedSecurityDevices.size() == 1 ){
					if(selectedSecurityDevices.get(0).getElectricType().equals("ZWdoormagnetic") || selectedSecurityDevices.get(0).getElectricType().equals("WirelessDoor")){
						ToastUtil.showLong(context, getString(R.string.security_cancel_currently));
						return;
					}
				}
				String devId = null;
				if (currentScene != null) {
					devId = currentScene.getDevId();
				}
				Intent intent = new Intent(context,ChooseSecurityAssEleActivity.class);
				intent.putExtra("devId", devId);
				// Request code 2 is also ADD_DEV; the reply merges the returned devices into
				// selectedSecurityDevices in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		
		deviceListView = ((ListView)findViewById(R.id.lsv_security_devices));
		
		// selectedSecurityDevices is an instance field initialised at construction, so it already
		// exists here even though it is declared further down.
		devicesAdapter = new ArrayItemAdapter<SceneAssEleItem>(selectedSecurityDevices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
					LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.item_zwsecurity_monitor_device, null);
				SceneAssEleItem item = selectedSecurityDevices.get(position);
				((ImageView) view.findViewById(R.id.icon_security))
						.setImageResource(DeviceIconResolver.getImageIcon(item.getElectricImg()));
				((TextView) view.findViewById(R.id.name_security)).setText(item.getElectricName());
				return view;
			}
		};
		deviceListView.setAdapter(devicesAdapter);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String devId = null;
				if (currentScene != null) {
					devId = currentScene.getDevId();
				}
				// devId stays null in add mode; the picker opens on the tapped trigger so it can
				// be edited or removed.
				ChooseSecurityAssEleActivity.startEditForResult(selectedSecurityDevices.get(position), devId, (Activity)context);
			}
		});
		assSceneLayout = (LinearLayout)findViewById(R.id.ll_ass_scene_ele);
		assSceneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A trigger must exist first, because the door-sensor check in the action sheet
				// reads the first trigger.
				if(selectedSecurityDevices.size() == 0){
					ToastUtil.showLong(context, getString(R.string.security_select_touch_device_first));
					return;
				}
				// The two choices exclude each other: choosing a scene clears the linked devices,
				// and choosing linked devices clears all three scenes.
				new ActionSheet(context).create().addItem(getString(R.string.main_scene), ActionSheet.ActionSheetColor.Black, new ActionSheet.SheetClickListener() {
					
					@Override
					public void onClick(int which) {
						assDevices.clear();
						assDevicesAdapter.notifyDataSetChanged();
						// With a single Z-Wave door sensor, a scene means an open/close pair, so
						// the door rows are shown instead of a one-scene picker; other triggers
						// pick one scene under request 22.
						if (selectedSecurityDevices.size() == 1 && selectedSecurityDevices.get(0).getElectricType().equals("ZWdoormagnetic")) {
							doorAssSceneLayout.setVisibility(View.VISIBLE);
						} else {
							Intent intent = new Intent(AddSecurityActivity.this,SenceSelectorAct.class);
							startActivityForResult(intent, 22);
						}
					}
				}).addItem(getString(R.string.scene_ele), ActionSheet.ActionSheetColor.Black, new ActionSheet.SheetClickListener() {
					
					@Override
					public void onClick(int which) {
						// Chained assignment nulls normalScene, openScene and closeScene in one
						// step.
						normalScene = openScene = closeScene = null;
						openSceneText.setText("");
						closeSceneText.setText("");
						sceneRelativeLayout.setVisibility(View.GONE);
						
						if (selectedSecurityDevices.size() == 1 && selectedSecurityDevices.get(0).getElectricType().equals("ZWdoormagnetic")) {
							doorAssSceneLayout.setVisibility(View.GONE);
						} 

						String devId = null;
						if (currentScene != null) {
							devId = currentScene.getDevId();
						} 
						ChooseSecurityAssEleActivity.startPowerPackPicker((Activity)context, devId);
					}
				}).show();
			}
		});

		assDevicesList = ((ListView)findViewById(R.id.lsv_ass_devices));
		
		assDevicesAdapter = new ArrayItemAdapter<SceneAssEleItem>(assDevices) {
					@Override
					public View getView(int position, View convertView,
										ViewGroup parent) {
						LayoutInflater inflater = LayoutInflater.from(context);
						convertView = inflater.inflate(R.layout.item_zwsecurity_monitor_device, null);
						SceneAssEleItem item = assDevices.get(position);
						TextView nameView = (TextView) convertView.findViewById(R.id.name_security);
						((ImageView) convertView.findViewById(R.id.icon_security))
								.setImageResource(DeviceIconResolver.getImageIcon(item
										.getElectricImg()));
						nameView.setText(item.getElectricName());
						return convertView;
					}
		};
		assDevicesList.setAdapter(assDevicesAdapter);
		assDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String devId = null;
				if (currentScene != null) {
					devId = currentScene.getDevId();
				}
				// Opens the picker on the tapped linked device so it can be changed or removed.
				ChooseSecurityAssEleActivity.startEditInPowerPack(assDevices.get(position), devId, (Activity)context);
			}
		});
		
		sceneRelativeLayout = (RelativeLayout) findViewById(R.id.rl_ass_scene);
		sceneRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The row reopens the selector only when a normal scene is set; otherwise the tap
				// does nothing.
				if (normalScene != null) {
					SenceSelectorAct.startForEdit(normalScene.getSceneId(), normalScene.getDevId(), (Activity)context);
				}
			}
		});
		
		doorAssSceneLayout = (LinearLayout) findViewById(R.id.door_ass_scene);
		
		openSceneText = (TextView) findViewById(R.id.tv_door_open_ass_scene);
		closeSceneText = (TextView) findViewById(R.id.tv_door_close_ass_scene);
		
		((RelativeLayout)findViewById(R.id.rl_door_open_ass_acene)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Request 23 stores the picked scene in openScene and shows its name.
				SenceSelectorAct.start((Activity)context, 23);
			}
		});
		
		((RelativeLayout)findViewById(R.id.rl_door_close_ass_acene)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Request 24 stores the picked scene in closeScene.
				SenceSelectorAct.start((Activity)context, 24);
			}
		});
		
		removeIcon = (ImageView) findViewById(R.id.icon_remove);
		nameEdit = (EditText) findViewById(R.id.et_securityName);

		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The clear icon shows only while the name has text; a null or empty sequence
				// hides it.
				if(s != null && s.length() > 0){
					
					removeIcon.setVisibility(View.VISIBLE);
				} else {
					removeIcon.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});

		removeIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				nameEdit.setText("");
			}
		});

		noticeSwitch = (SlideSwitch) findViewById(R.id.noticeSwitch);
		
		noticeSwitch.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void onSwitchOn() {
				
				// saveSecurity sends this flag as IsNotice 1 or 0; the get_SeAction reply also
				// sets it together with the switch.
				isNotice = true;
			}
			
			@Override
			public void onSwitchOff() {
				
				isNotice = false;
			}

		});
		
		if(currentScene != null){
			
			nameEdit.setText(currentScene.getName());

			// Edit data is loaded only when the app version code is not greater than
			// SysApplication.cameraVersion; otherwise only the name is filled and a toast is
			// shown.
			if(VersionUtil2.getVersionCode(this) <= SysApplication.cameraVersion){
				loadSeAction(currentScene.getSceneId(), currentScene.getDevId());
			} else {
				ToastUtil.showResource(this, R.string.LOGIN_STATUS_1, 1);
			}
		}
	}

	/**
	 * Checks the name, then works out isDor and the association type (0 none, 1 scene, 2 linked
	 * devices), builds jsonNid and ele, and sends one add or edit request. Example: ordinary
	 * triggers with nodes 5 and 7 and normalScene id 12 give type 1, and jsonNid holds two objects
	 * with sid 12, cmd touch and nid 5 and 7. ele stays null, and String.format writes it as the
	 * text "null".
	 */
	private void saveSecurity() {

		String name = nameEdit.getText().toString();

		if(name != null && !name.equals("")){
			
			String jsonNid = null, ele =null;
			
			// Editing keeps the rule's current armed status; a new rule is armed (1).
			int isArm = currentScene!=null?(currentScene.getStatus()?1:0):1;
			int isNotice = this.isNotice?(1):(0);
			// eleType is null when nothing is selected, but the size check below returns before
			// eleType is used.
			String eleType = selectedSecurityDevices.size() > 0 ? selectedSecurityDevices.get(0).getElectricType() : null;
			int type = 0;
			boolean isDor = false;
			
			if (selectedSecurityDevices.size() == 0) {
				ToastUtil.showLong(context, "请选择触发设备");
				return;
			} else if (selectedSecurityDevices.size() == 1 && (eleType.equals("ZWdoormagnetic") || eleType.equals("WirelessDoor"))) {
				
				// a single door sensor is always saved in door mode
				isDor = true;
				// A WirelessDoor needs both an open and a close scene and always saves as type 1.
				if (eleType.equals("WirelessDoor")) {
					if (openScene == null || closeScene == null) {
						ToastUtil.showLong(context, getString(R.string.security_choose_door_ass_scene));
						return;
					}
					type = 1;
				} else {
					// For a Z-Wave door sensor linked devices give type 2, but a complete
					// open/close pair overrides that to 1. Example: two linked devices plus both
					// scenes set gives type 1.
					if (assDevices.size() > 0) {
						type = 2;
					} 
					if (openScene != null && closeScene != null) {
						type = 1;
					}
				}
			} else if (assDevices.size() > 0) {
				// For several triggers or non-door triggers, linked devices win over a normal
				// scene. With neither, type stays 0; the checks below do not reject this, and the
				// request carries jsonNid and ele as "null".
				type = 2;
			} else if (normalScene != null) {
				type = 1;
			} 
			
			AppLogger.info("addSecurity:","isDor:"+isDor+",assType:"+type+",nor_sid:"+normalScene);
			// The second pass rejects door mode with type 0 and any type whose required selection
			// is missing.
			if (isDor) {
				if (type == 1) {
					if (openScene == null || closeScene == null) {
						ToastUtil.showLong(context, getString(R.string.security_choose_secne_or_ele));
						return;
					}	
				} else if (type == 2) {
					if (assDevices.size() == 0) {
						ToastUtil.showLong(context, getString(R.string.security_choose_secne_or_ele));
						return;
					}
				} else {
					ToastUtil.showLong(context, getString(R.string.security_choose_secne_or_ele));
					return;
				}
			} else {
				if (type == 1) {
			 		if (normalScene == null) {
						ToastUtil.showLong(context, getString(R.string.security_choose_secne_or_ele) + "1");
						return;
			 		}
			 	} else if (type == 2) {
			 		if (assDevices.size() == 0) {
			 			ToastUtil.showLong(context, getString(R.string.security_choose_secne_or_ele) + "2");
						return;
			 		}
			 	}
			}
			
			try {
				
				if (isDor) {
					
					JSONArray jnidArray = new JSONArray();
					
					int nodeId = selectedSecurityDevices.get(0).getNodeId();
					String dorType = selectedSecurityDevices.get(0).getElectricType();
					
					// Both entries share the sensor's node id; cmd on maps to the open scene and
					// cmd off to the close scene.
					if (dorType.equals("WirelessDoor")) {
						JSONObject jnid = new JSONObject();
						jnid.put("nid", nodeId);
						jnid.put("sid", openScene.getSceneId());
						jnid.put("cmd", "on");
						JSONObject closeJnid = new JSONObject();
						closeJnid.put("nid", nodeId);
						closeJnid.put("sid", closeScene.getSceneId());
						closeJnid.put("cmd", "off");
						jnidArray.put(jnid);
						jnidArray.put(closeJnid);
					} else if (dorType.equals("ZWdoormagnetic")) {
						
						// The Z-Wave door branch chooses on assDevices being non-empty, sending
						// one touch entry with sid 0 and listing the linked node ids in ele.
						if (assDevices.size() > 0) {
							
							JSONArray eleArray = new JSONArray();
							for (SceneAssEleItem item : assDevices) {
								JSONObject eleObj = new JSONObject();
								eleObj.put("nid", item.getNodeId());
								eleArray.put(eleObj);
							}
							JSONObject jnid = new JSONObject();
							jnid.put("nid", nodeId);
							jnid.put("sid", 0);
							jnid.put("cmd", "touch");
							jnidArray.put(jnid);
							
							ele = eleArray.toString();
						} else {

							JSONObject jnid = new JSONObject();
							jnid.put("nid", nodeId);
							jnid.put("sid", openScene.getSceneId());
							jnid.put("cmd", "on");
							JSONObject closeJnid = new JSONObject();
							closeJnid.put("nid", nodeId);
							closeJnid.put("sid", closeScene.getSceneId());
							closeJnid.put("cmd", "off");
							jnidArray.put(jnid);
							jnidArray.put(closeJnid);
						}	
					}
					jsonNid = jnidArray.toString();
					
				} else if (type == 1) {
					
					JSONArray jnidArray = new JSONArray();
					
					// One touch entry per trigger, all pointing to the same scene id.
					for (SceneAssEleItem item : selectedSecurityDevices) {
						JSONObject jnid = new JSONObject();
						jnid.put("sid", normalScene.getSceneId());
						jnid.put("cmd", "touch");
						jnid.put("nid", item.getNodeId());
						jnidArray.put(jnid);
					}
					
					jsonNid = jnidArray.toString();
					
				} else if (type == 2) {
					
					JSONArray jnidArray = new JSONArray();
					
					// sid 0 marks that no scene is used; the linked devices go separately in ele.
					for (SceneAssEleItem item : selectedSecurityDevices) {
						JSONObject jnid = new JSONObject();
						jnid.put("sid", 0);
						jnid.put("cmd", "touch");
						jnid.put("nid", item.getNodeId());
						jnidArray.put(jnid);
					}
					
					JSONArray eleArray = new JSONArray();
					for (SceneAssEleItem item : assDevices) {
						JSONObject eleObj = new JSONObject();
						eleObj.put("nid", item.getNodeId());
						eleArray.put(eleObj);
					}
					
					jsonNid = jnidArray.toString();
					ele = eleArray.toString();
				}
				
				
				String url = "addSecurityModelV3";
				String devId;
				// Edit mode uses the rule's own devId; add mode takes the devId of the last login.
				if (currentScene != null) {
					url = "editSecurityModelV3";
					devId = currentScene.getDevId();
				} else {
					devId = AppPreferences.getLastLoginInfo(context).getDevid();
				}
				// The name and JSON text are placed into the query string as they are, with no
				// encoding.
				url = String.format("%s?name=%s&IsArm=%d&IsNotice=%d&type=%d&jsonNid=%s&ele=%s&devId=%s", 
						url, name, isArm, isNotice, type, jsonNid, ele, devId);
				
				StringBuilder sb = new StringBuilder(url);

				// Only edits carry the rule id.
				if(currentScene != null)
					sb.append("&id=" + currentScene.getSceneId());

				Message msg = handler.obtainMessage();
				// Both add and edit use msg.what ADD, so the ADD case in the handler shows the
				// reply and closes the screen on success.
				msg.what = R.string.ADD;
				sendDatatoServer(sb.toString(), msg);
				
			} catch (Exception e) {
				
				// A JSONException while building the arrays ends the save without sending
				// anything.
				e.printStackTrace();
			}
		}  else {
			
			ToastUtil.showLong(context, "名称不能为空");
		}
	}

	ListView deviceListView;
	ArrayItemAdapter<SceneAssEleItem> devicesAdapter;
	ArrayItemAdapter<SceneAssEleItem> assDevicesAdapter;
	private ListView assDevicesList;
	private RelativeLayout sceneRelativeLayout;
	
	/**
	 * -1 means no scene chosen; SELECT_MUSIC, SELECT_OPEN_MUSIC and SELECT_CLOSE_MUSIC fill these
	 * for the form built in findView.
	 */
	public int sceneSid = -1;
	private int openSid = -1, closeSid = -1;
	public String sceneDevId ="", openDevId ="", closeDevId ="";
	/**
	 * Trigger devices; the door modes keep exactly one entry here.
	 */
	private List<SceneAssEleItem> selectedSecurityDevices = new ArrayList<SceneAssEleItem>();
	/**
	 * Linked devices; the request-21 result adds only ids that are not already present.
	 */
	List<SceneAssEleItem> assDevices = new ArrayList<SceneAssEleItem>();
	private String  sceneName = "";
	private int sightStatus = -1;
	/**
	 * Set by the open or close scene pickers and cleared by the single-scene picker; it chooses
	 * the JSON shape in createSaveListener.
	 */
	private boolean isDoorMode = false;
	
	TextView openSceneText, closeSceneText;
	ImageView removeIcon;
	
	private int openSightStatus = -1, closeSightStatus = -1;
	private String openSceneName, closeSceneName;
	
	/**
	 * Door-sensor scenes; saving in door mode with type 1 needs both.
	 */
	Scene openScene, closeScene;
	/**
	 * The single scene used by non-door triggers for type 1.
	 */
	Scene normalScene;
	
	private LinearLayout doorAssSceneLayout;
	
	private EditText nameEdit;
	private EditText emailEdit;
	private SlideSwitch noticeSwitch;
	
	boolean isNotice;
	private String email;
	
	/**
	 * status, this.msg and json are inherited fields read after super.handleMessage has processed
	 * the reply.
	 */
	private Handler handler = new JsonResponseHandler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loadingDialog.dismissDialog();
			switch (msg.what) {
			case R.string.ADD:
				loadingDialog.dismissDialog();
				ToastUtil.showLong(AddSecurityActivity.this,this.msg);
				// Only status 1 closes the screen; any other status leaves the form open with the
				// reply message shown.
				if(status == 1){
					finish();
				}
				break;
			case R.string.EDIT:
				loadingDialog.dismissDialog();
				ToastUtil.showLong(AddSecurityActivity.this,this.msg);
				if(status == 1){
					finish();
				}
				break;
			// Fills the email field from data.email when the reply succeeds.
			case R.string.get_Remote_email:
				loadingDialog.dismissDialog();
				Log.i("远程邮箱backObj...",json.toString());
				if(status == 1){
					try {
						JSONObject data = json.getJSONObject("data");
						email = data.getString("email");
						Log.i("邮箱....", email);
						emailEdit.setText(email);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			// Status 1 rebuilds the lists from the reply, 0 shows the server message, and any
			// other status clears the static selectedDevices.
			case R.string.get_result://安防编辑界面
				loadingDialog.dismissDialog();
				if(status == 1){
					try {
						parseDeviceList(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if(status == 0){
					ToastUtil.showLong(AddSecurityActivity.this, this.msg);
				}else {
					selectedDevices.clear();
				}
				break;
			// Reads IsNotice from the first data element, then chains the device-list request, so
			// the lists are loaded only after this reply succeeds.
			case R.string.get_SeAction:
				
				if(status == 1){
						try {
							JSONArray temparr = json.getJSONArray("data");
							JSONObject obj = temparr.getJSONObject(0);
							if(obj.getInt("IsNotice") == 1){
								noticeSwitch.setState(true);
								isNotice = true;
							}else{
								noticeSwitch.setState(false);
								isNotice  = false;
							}
							
							loadSecurityDevices(currentScene.getSceneId(), currentScene.getDevId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				break;
			}
			
		}
	};

	
	/**
	 * Rebuilds the selection from a device-list reply; a missing or null type counts as 0 and
	 * changes nothing. Type 2 takes triggers from every data element but linked devices only from
	 * the first element's "ele". Type 1 is a door reply if any trigger in the first element is a
	 * door sensor, and a normal-scene reply otherwise.
	 */
	private void parseDeviceList(JSONObject backObj) throws JSONException{
		int type = 0;
		if (!backObj.isNull("type")) {
			type = backObj.getInt("type");
		}
		if (type == 2) {
			
			selectedSecurityDevices.clear();
			assDevices.clear();

			JSONArray arr = backObj.getJSONArray("data");
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i); 
				JSONArray securityDevs = obj.getJSONArray("SecurityDev");
				for (int j = 0; j < securityDevs.length(); j++) {
					JSONObject devObj = securityDevs.optJSONObject(j);
					SceneAssEleItem securityDevice = new SceneAssEleItem();
					securityDevice.setElectricId(devObj.getInt("ElectricID"));//电器Id
					securityDevice.setElectricType(devObj.getString("ElectricType"));//电器类型
					securityDevice.setElectricName(devObj.getString("ElectricName"));//名称
					securityDevice.setNodeId(devObj.getInt("NodeId"));//节点Id
					securityDevice.setRoomId(devObj.getInt("RoomID"));//房间Id
					securityDevice.setElectricImg(devObj.getString("ElectricIcon"));//电器的图标
					selectedSecurityDevices.add(securityDevice);
				}
			}
			
			// Only the first element's linked devices are read, as the existing note says.
			JSONArray assEleArr = arr.optJSONObject(0).getJSONArray("ele");//只显示第一条的关联设备即可
			
			for (int i = 0; i < assEleArr.length(); i++) {
				JSONObject devObj = assEleArr.getJSONObject(i);
				SceneAssEleItem securityDevice = new SceneAssEleItem();
				securityDevice.setElectricId(devObj.getInt("ElectricID"));//电器Id
				securityDevice.setElectricType(devObj.getString("ElectricType"));//电器类型
				securityDevice.setElectricName(devObj.getString("ElectricName"));//名称
				securityDevice.setNodeId(devObj.getInt("NodeId"));//节点Id
				securityDevice.setRoomId(devObj.getInt("RoomID"));//房间Id
				securityDevice.setElectricImg(devObj.getString("ElectricIcon"));//电器的图标
				assDevices.add(securityDevice);
			}
					
			devicesAdapter.notifyDataSetChanged();
			assDevicesAdapter.notifyDataSetChanged();
			
		} else if (type == 1) {
			JSONArray arr = backObj.getJSONArray("data");
			selectedSecurityDevices.clear();
			
			JSONArray secuDevices = arr.getJSONObject(0).getJSONArray("SecurityDev");
			boolean isWarnDoor = false;
			for (int i = 0; i < secuDevices.length(); i++) {
				
				if (secuDevices.getJSONObject(i).getString("ElectricType").equals("ZWdoormagnetic") || secuDevices.getJSONObject(i).getString("ElectricType").equals("WirelessDoor")) {
					isWarnDoor = true;
					break;
				}
			}
			
			// Non-door: the first element supplies normalScene and every trigger.
			if (!isWarnDoor) {
				JSONObject obj = arr.getJSONObject(0);
				Scene scene = new Scene();
				scene.setSceneId(obj.getInt("SightID"));
				scene.setName(obj.getString("SightName"));
				scene.setDevId(obj.getString("devIdForSgiht"));
				normalScene = scene;
				
				JSONArray devices = obj.getJSONArray("SecurityDev");
				for (int i = 0; i < devices.length(); i++) {
					SceneAssEleItem securityDevice = new SceneAssEleItem();
					JSONObject device = devices.optJSONObject(i);
					securityDevice.setElectricId(device.getInt("ElectricID"));//电器Id
					securityDevice.setElectricType(device.getString("ElectricType"));//电器类型
					securityDevice.setElectricName(device.getString("ElectricName"));//名称
					securityDevice.setNodeId(device.getInt("NodeId"));//节点Id
					securityDevice.setRoomId(device.getInt("RoomID"));//房间Id
					securityDevice.setElectricImg(device.getString("ElectricIcon"));//电器的图标
					selectedSecurityDevices.add(securityDevice);
				}
				
				showSceneInfo();
			} else {
				// Two elements: each one is a scene, and the first device's lowercased Cmd picks
				// open or close. Example: element 0 with SightID 3 and Cmd "ON" becomes openScene,
				// element 1 with SightID 4 and Cmd "off" becomes closeScene. The trigger is taken
				// from element 0 only.
				if (arr.length() == 2) {
					for (int i = 0; i < arr.length(); i++) {
						Scene scene = new Scene();
						JSONObject obj = arr.optJSONObject(i); 
						scene.setSceneId(obj.getInt("SightID"));
						scene.setName(obj.getString("SightName"));
						scene.setDevId(obj.getString("devIdForSgiht"));
						
						JSONArray devices = obj.getJSONArray("SecurityDev");
						JSONObject device = devices.getJSONObject(0);
						SceneAssEleItem securityDevice = new SceneAssEleItem();
						securityDevice.setElectricId(device.getInt("ElectricID"));//电器Id
						securityDevice.setElectricType(device.getString("ElectricType"));//电器类型
						securityDevice.setElectricName(device.getString("ElectricName"));//名称
						securityDevice.setNodeId(device.getInt("NodeId"));//节点Id
						securityDevice.setRoomId(device.getInt("RoomID"));//房间Id
						securityDevice.setElectricImg(device.getString("ElectricIcon"));//电器的图标
						if (i == 0) {
							selectedSecurityDevices.add(securityDevice);
						}
						String cmd = device.getString("Cmd").toLowerCase();
						if(cmd.equals("on")){
							openScene = scene;
							System.out.println("openScene:"+openScene);
						}else if(cmd.equals("off")){
							closeScene = scene;
							System.out.println("closeScene:"+closeScene);
						}
					}
				} else if (arr.length() == 1) {
					
					// One element: every device shares its scene, and each device's Cmd, compared
					// as-is without lowercasing, assigns that scene to open or close; only device
					// 0 becomes the trigger.
					JSONObject obj = arr.getJSONObject(0);
					
					JSONArray devices = obj.getJSONArray("SecurityDev");
					for (int i = 0; i < devices.length(); i++) {
						Scene scene = new Scene();
						scene.setSceneId(obj.getInt("SightID"));
						scene.setName(obj.getString("SightName"));
						scene.setDevId(obj.getString("devIdForSgiht"));
						JSONObject device = devices.optJSONObject(i);
						SceneAssEleItem securityDevice = new SceneAssEleItem();
						securityDevice.setElectricId(device.getInt("ElectricID"));//电器Id
						securityDevice.setElectricType(device.getString("ElectricType"));//电器类型
						securityDevice.setElectricName(device.getString("ElectricName"));//名称
						securityDevice.setNodeId(device.getInt("NodeId"));//节点Id
						securityDevice.setRoomId(device.getInt("RoomID"));//房间Id
						securityDevice.setElectricImg(device.getString("ElectricIcon"));//电器的图标
						if (i == 0) {
							selectedSecurityDevices.add(securityDevice);
						}
						String cmd = device.getString("Cmd");
						if(cmd.equals("on")){
							openScene = scene;
						}else if(cmd.equals("off")){
							closeScene = scene;
						}
					}
				}
				
				// showDoorScenes reads the names of both openScene and closeScene.
				showDoorScenes();
			}
			
		}
	}
	
	/**
	 * 显示情景信息
	 */
	private void showSceneInfo() {

		// Refreshes the trigger list and shows the chosen scene's name row.
		devicesAdapter.notifyDataSetChanged();
		sceneRelativeLayout.setVisibility(View.VISIBLE);
		sceneRelativeLayout.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.name_scene)).setText(normalScene.getName());
	}

	/**
	 * Shows the door scene rows and hides the scene/linked-device chooser for a WirelessDoor,
	 * which saveSecurity allows only as an open/close pair.
	 */
	private void showDoorScenes() {
		
		doorAssSceneLayout.setVisibility(View.VISIBLE);
		devicesAdapter.notifyDataSetChanged();
		
		openSceneText.setText(openScene.getName());
		closeSceneText.setText(closeScene.getName());

		if (selectedSecurityDevices.get(0).getElectricType().equals("WirelessDoor")) {
			assSceneLayout.setVisibility(View.GONE);
		} else {
			assSceneLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 获取安防信息
	 * @param sceneId	安防ID
	 * @param devId		设备ID
	 */
	private void loadSeAction(int sceneId, String devId){
		
		Message msg = handler.obtainMessage();
		msg.what = R.string.get_SeAction;
		
		String url = null;
		if(SysApplication.cameraVersion >= 330){
			url = "getSeActionV2?id="+ sceneId + "&devId=" + devId;
		} else {
			url = "getSeAction?id="+ sceneId + "&devId=" + devId;
		}
		
		sendDatatoServer(url, msg);
	}
	
	/**
	 * Versions 330 and above use V3, lower ones V2; the reply goes to parseDeviceList under
	 * get_result.
	 */
	private void loadSecurityDevices(int sceneId, String devId){
		
		Message msg = handler.obtainMessage();
		msg.what = R.string.get_result;
		
		String url = "getSecurityDevListV2?id="+ sceneId + "&devId=" + devId;
		
		if(SysApplication.cameraVersion >= 330){
			url = "getSecurityDevListV3?id="+ sceneId + "&devId=" + devId;
		}
		
		sendDatatoServer(url, msg);
	}
	
	
	/**
	 * Set from the INPUT_NAME result and passed on to the name and device pickers.
	 */
	private int anfangId;// 安防id
	
	private TextView openAssSceneText;
	private TextView closeAssSceneText;
	private TextView saveButton ;	
	private TextView sceneNameText ;		//情景名称
	private TextView devicesLabel ;
	private RadioButton yesRadio,noRadio,emailRadio1,emailRadio2;
	private TextView sceneNameLabel ;
	private RelativeLayout sceneMusicLayout;
	private RelativeLayout sceneMusicDoorLayout ;


	/**
	 * Wires the second form. The save row stays hidden until either radio group changes, and
	 * choosing the first email option hides the email field.
	 */
	@Override
	public void findView() {
		
		sceneMusicDoorLayout = (RelativeLayout) findViewById(R.id.scene_ass_music_rtlayout_door);
		sceneMusicLayout = (RelativeLayout) findViewById(R.id.scene_ass_music_rtlayout);
		
		findViewById(R.id.rl_open).setOnClickListener(createOpenSceneListener());
		findViewById(R.id.rl_close).setOnClickListener(createCloseSceneListener());

		openAssSceneText = (TextView) findViewById(R.id.open_ass_scene);
		closeAssSceneText = (TextView) findViewById(R.id.close_ass_scene);
		
		saveButton = (TextView) findViewById(R.id.btn_save);
		sceneNameText = (TextView) findViewById(R.id.scene_name_edtTxt);
		devicesLabel = (TextView) findViewById(R.id.tvDevices);
		sceneNameLabel = (TextView) findViewById(R.id.tvSceneName);
		yesRadio = (RadioButton) findViewById(R.id.rbYES);
		noRadio = (RadioButton) findViewById(R.id.rbNo);
		emailEdit = (EditText) findViewById(R.id.edEmail);
		emailEdit.setVisibility(View.INVISIBLE);
		
		// 监听功能事件
		findViewById(R.id.scene_ass_electric_rtlayout).setOnClickListener(createDeviceChooseListener());
		findViewById(R.id.scene_ass_music_rtlayout).setOnClickListener(createMusicListener());
		findViewById(R.id.scene_name_rtlayout).setOnClickListener(createNameListener());
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.scene_save_rtlayout);
		relativeLayout.setVisibility(View.GONE);
		relativeLayout.setOnClickListener(createSaveListener());
		
		RadioGroup yesOrNoRgroup = (RadioGroup) findViewById(R.id.scene_ass_app_name_tv);
		yesOrNoRgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				relativeLayout.setVisibility(View.VISIBLE);
			}
		});
		
		RadioGroup rgEmail = (RadioGroup) findViewById(R.id.rg_security_email);
		emailRadio1 = (RadioButton) findViewById(R.id.rb_email1);
		emailRadio2 = (RadioButton) findViewById(R.id.rb_email2);
		emailRadio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				emailEdit.setVisibility(View.INVISIBLE);
			}
		});
		rgEmail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {// 邮箱的点击事件
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				relativeLayout.setVisibility(View.VISIBLE);
				emailEdit.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 保存按钮的点击事件
	 * @return
	 */
	private View.OnClickListener createSaveListener() {
			
		// Validates the name, the selected nodes, the scene status and the notice/email choice,
		// then builds the node JSON. Non-door mode writes one entry per selectedNodes key with
		// sceneDevId, and adds cmd touch and the scene id on versions 330 and above. Door mode
		// writes on/off entries for a single node, each only when its sid is not -1.
		return new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				
				String name = sceneNameText.getText().toString();
				
				if (name == null || name.trim().equals("")) {
					ToastUtil.showShortResource(AddSecurityActivity.this, R.string.PLEASE_INPUT_SECURITY_NAME);
					return;
				}
				if (selectedNodes == null  || selectedNodes.size() <= 0) {
					ToastUtil.showShortResource(AddSecurityActivity.this, R.string.anfang_add_tip_select_device);
				} else {
					
					Log.i("情景模式:=", sceneName + "/" + sightStatus);
					
					// A chosen scene whose status is 0 cannot be used.
					if (sightStatus == 0 && sceneSid > 0) {
						ToastUtil.showLong(AddSecurityActivity.this,getResources().getString(R.string.scene_disabled_toast));
						return ;
					}
					
					RadioButton noBtn = (RadioButton)findViewById(R.id.rbNo);
					RadioButton yesBtn = (RadioButton)findViewById(R.id.rbYES);
					// Push is 1 only when the yes option is checked and the no option is not; with
					// neither checked it is 0.
					int isNotice = (noBtn).isChecked()?0:(yesBtn).isChecked()?1:0;
					String email = "";
					if(emailRadio2.isChecked()){
						email = emailEdit.getText().toString();
						Log.i("et_email邮箱:", email+"/isZWDoor="+isDoorMode);
						if(email.equals("") || email == null){
							ToastUtil.showShortResource(AddSecurityActivity.this, R.string.anfang_add_tip_input_email);
							return;
						}
					}
					// At least app push or an email address is required.
					if (isNotice == 0 && emailRadio1.isChecked()) {
						ToastUtil.showShortResource(AddSecurityActivity.this, R.string.anfang_add_tip_select_app_or_email);
						return;
					}
					
					JSONArray jsonArray = new JSONArray();
					
					if (!isDoorMode) {
						for (Integer key : selectedNodes.keySet()) {
							JSONObject object = new JSONObject();
							try {
								object.put("nid", key);
								object.put("devId", sceneDevId);

								if(SysApplication.cameraVersion >= 330){
									object.put("cmd", "touch");
									object.put("sid", sceneSid);//情景Id
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsonArray.put(object);
						}
					} else {
						// uses the last selected node
						int key = 0;
						// HashMap key order is not insertion order, so this keeps the last key in
						// iteration order; with one node it is that node.
						for ( Integer k : selectedNodes.keySet()) {
							key = k;
						}
						
						try {
							
							JSONObject json = new JSONObject();
							json.put("nid", key);
							json.put("cmd", "on");
							json.put("devId", openDevId);
							json.put("sid", openSid);
							
							JSONObject closeJson = new JSONObject();
							closeJson.put("nid", key);
							closeJson.put("cmd", "off");
							closeJson.put("devId", closeDevId);
							closeJson.put("sid", closeSid);
							
							if (openSid != -1) {
								jsonArray.put(json);
							}
							
							if (closeSid != -1) {
								jsonArray.put(closeJson);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						Log.i("AddSecurity", ""+jsonArray.toString());
						
					}
					
					if(loadingDialog != null){
						loadingDialog.dismissDialog();
					}
					
					// Edit keeps the current armed status.
					if (currentScene != null) {
						int isArm = currentScene.getStatus()?1:0;
						// 编辑情景
						sendEditRequest(name, jsonArray.toString(), sceneSid, email,isArm, isNotice);
						
					} else {
						// 添加情景
						Log.i("Add:....",	"安防名称:="+ name +
								"/节点集合:="+ selectedNodes.keySet().toString() +
								"/情景模式ID"+ sceneSid +
								"/邮箱"+ email +
								"/是否布防0/是否推送"+ isNotice);
						sendAddRequest(name, jsonArray.toString(), sceneSid, email, 1,isNotice);//是否布防默认1
					}
				}
		
			}

		};
	}

	/**
	 * 
	 * @param name 名称
	 * @param jsonNid	节点信息 
	 * @param sid	情景ID
	 * @param mailBox 	邮箱
	 * @param isArm	是否布防
	 * @param isNotice 	是否推送
	 */
	private void sendEditRequest(String name, String jsonNid, int sid, String mailBox, int isArm, int isNotice) {
		// V3 and V2 differ only in the endpoint name; both read the id and devId from
		// currentScene, so this runs only in edit mode. The reply goes to the EDIT case.
		String url;
		Message msg = handler.obtainMessage();
		msg.what = R.string.EDIT;
		if(SysApplication.cameraVersion >= 330){
			url = String.format("editSecurityModelV3?name=%s&jsonNid=%s&IsArm=%d&IsNotice=%d&MailBox=%s&SightID=%d&id=%d&devId=%s", name, jsonNid, isArm, isNotice, mailBox, sid, currentScene.getSceneId(), currentScene.getDevId());
		} else {
			url = String.format("editSecurityModelV2?name=%s&jsonNid=%s&IsArm=%d&IsNotice=%d&MailBox=%s&SightID=%d&id=%d&devId=%s", name, jsonNid, isArm, isNotice, mailBox, sid, currentScene.getSceneId(), currentScene.getDevId());
		}
		
		sendDatatoServer(url, msg);
	}

	/**
	 * V3 leaves out SightID because on those versions each jsonNid entry already carries the scene
	 * id as sid; V2 sends it as a separate parameter.
	 */
	private void sendAddRequest(String name, String jsonNid, int sid, String mailBox, int isarm,int isNotice) {
		String url;
		Message msg = handler.obtainMessage();
		msg.what = R.string.ADD;
		if(SysApplication.cameraVersion >= 330){
			url = String.format("addSecurityModelV3?name=%s&jsonNid=%s&IsArm=%d&IsNotice=%d&MailBox=%s", name, jsonNid, isarm, isNotice, mailBox);
		} else {
			url = String.format("addSecurityModelV2?name=%s&jsonNid=%s&IsArm=%d&IsNotice=%d&MailBox=%s&SightID=%d", name, jsonNid, isarm, isNotice, mailBox, sid);
		}
		Log.i("AddCmd:=",url);
		sendDatatoServer(url, msg);
	}

	/**
	 * 监听情景名称的点击事件
	 * @return
	 */
	private View.OnClickListener createNameListener() {
		// The result comes back under INPUT_NAME and updates the name and anfangId.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddSecurityActivity.this,SecurityInputNameActivity.class);
				intent.putExtra("name", sceneNameText.getText().toString());
				intent.putExtra("id", anfangId);
				
				startActivityForResult(intent, INPUT_NAME);
			}
		};
	}
	
	/**
	 * 设备选择
	 * @return
	 */
	private View.OnClickListener createDeviceChooseListener() {
		// ADD_DEV equals 2, so the reply takes the same onActivityResult branch as the main
		// screen's device picker.
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(AddSecurityActivity.this,ChooseSecurityAssEleActivity.class);
				intent.putExtra("anfangId", anfangId);
				if (currentScene != null) {
					intent.putExtra("devId",currentScene.getDevId());
				}
				intent.putExtra("arrSelectedNode", selectedNodes);
				startActivityForResult(intent, ADD_DEV);
			}
		};
	}


	/**
	 * 监听音乐的点击事件
	 * @return
	 */
	private View.OnClickListener createMusicListener() {
		// The reply under SELECT_MUSIC sets sceneSid, sceneDevId, the scene name and its status.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddSecurityActivity.this,SenceSelectorAct.class);
				intent.putExtra("sid", sceneSid);//情景id
				intent.putExtra("devId", sceneDevId);
				startActivityForResult(intent, SELECT_MUSIC);
			}
		};
	}
	
	/**
	 * 监听设防音乐的点击事件
	 * @return
	 */
	private View.OnClickListener createOpenSceneListener() {
		// The reply under SELECT_OPEN_MUSIC sets the open scene fields and switches the form into
		// door mode.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddSecurityActivity.this,SenceSelectorAct.class);
				intent.putExtra("sid", openSid);//情景id
				intent.putExtra("devId", openDevId);
				startActivityForResult(intent, SELECT_OPEN_MUSIC);
			}
		};
	}
	
	/**
	 * 监听撤防音乐的点击事件
	 * @return
	 */
	private View.OnClickListener createCloseSceneListener() {
		// The reply under SELECT_CLOSE_MUSIC sets the close scene fields and switches the form
		// into door mode.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddSecurityActivity.this,SenceSelectorAct.class);
				intent.putExtra("sid", closeSid);//情景id
				intent.putExtra("devId", closeDevId);
				startActivityForResult(intent, SELECT_CLOSE_MUSIC);
			}
		};
	}
	
	/**
	 * Keys are node ids written as "nid"; save rejects null or empty.
	 */
	private HashMap<Integer, String> selectedNodes;
	
	/**
	 * The main screen uses the literal codes 20 to 26 and 2; ADD_DEV shares code 2, so a new code
	 * must not reuse any of these values.
	 */
	private static final int INPUT_NAME				= 0;
	private static final int ADD_DEV 				= 2;
	private static final int SELECT_MUSIC 	 		= 3;
	private static final int SELECT_OPEN_MUSIC 	 	= 4;
	private static final int SELECT_CLOSE_MUSIC 	= 5;
	
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.info("ActivityResult==","requestCode:"+requestCode);
		// Picker returns without data are ignored entirely.
		if (data != null) {
			if (requestCode == INPUT_NAME) {
				setSecurityName(data.getStringExtra("name"));

				anfangId = data.getIntExtra("id", -1);
			} else if (requestCode == 2) {
				// The first door sensor in the returned list replaces all triggers with itself and
				// stops the loop, so later items are dropped. A WirelessDoor also clears the
				// linked devices and hides the chooser. An ordinary device clears the door and
				// normal scenes and is added only if its electric id is new; for example ids 4, 4
				// and 9 add two devices.
				ArrayList<SceneAssEleItem> arr = (ArrayList<SceneAssEleItem>) data.getSerializableExtra("data");
				
				for (SceneAssEleItem item : arr) {
					System.out.println(item.getElectricName());
					if (item.getElectricType().equals("WirelessDoor")) {
						selectedSecurityDevices.clear();
						selectedSecurityDevices.add(item);
						devicesAdapter.notifyDataSetChanged();
						
						assDevices.clear();
						assDevicesAdapter.notifyDataSetChanged();
						
						doorAssSceneLayout.setVisibility(View.VISIBLE);
						
						normalScene = null;
						sceneRelativeLayout.setVisibility(View.GONE);
						
						assSceneLayout.setVisibility(View.GONE);
						return;
					} else if (item.getElectricType().equals("ZWdoormagnetic")) {
						selectedSecurityDevices.clear();
						selectedSecurityDevices.add(item);
						devicesAdapter.notifyDataSetChanged();
						
						normalScene = null;
						sceneRelativeLayout.setVisibility(View.GONE);
						return;
					} else {
						
						doorAssSceneLayout.setVisibility(View.GONE);
						
						openScene = null;
						closeScene = null;
						openSceneText.setText("");
						closeSceneText.setText("");
						
						normalScene = null;
						sceneRelativeLayout.setVisibility(View.GONE);
						assSceneLayout.setVisibility(View.VISIBLE);
						
						boolean isRepeat = false;
						for (SceneAssEleItem device : selectedSecurityDevices) {
							if (device.getElectricId() == item.getElectricId()){
								isRepeat = true;
								break;
							}
						}
						
						if(!isRepeat){
							selectedSecurityDevices.add(item);
						}
					}
				}
				
				devicesAdapter.notifyDataSetChanged();
				
			} else if (requestCode == 20) {
				SceneAssEleItem item = (SceneAssEleItem) data.getSerializableExtra("data");
				// The returned item is removed, matched by electric id, only when isAssScene is
				// false; otherwise the list stays as it is.
				if (!item.isAssScene()) {
					for (int i = 0; i < selectedSecurityDevices.size(); i++) {
						if (selectedSecurityDevices.get(i).getElectricId() == item.getElectricId()) {
							AppLogger.info("remove:", selectedSecurityDevices.get(i).getElectricName());
							selectedSecurityDevices.remove(i);
							break;
						}
					}
					devicesAdapter.notifyDataSetChanged();
				}
				
				AppLogger.info("onActivityResult:", "nor_sid:"+normalScene);
				
			} else if (requestCode==21) {
				
				// Merges the returned linked devices, skipping electric ids already in assDevices.
				ArrayList<SceneAssEleItem> arr = (ArrayList<SceneAssEleItem>) data.getSerializableExtra("data");
				for (SceneAssEleItem item : arr) {
					boolean isRepeat = false;
					for (SceneAssEleItem d : assDevices) {
						if (d.getElectricId() == item.getElectricId()) {
							isRepeat = true;
							break;
						}
					}
					if (!isRepeat) {
						assDevices.add(item);
					}
				}
				assDevicesAdapter.notifyDataSetChanged();
				
			} else if (requestCode == 25) {
				SceneAssEleItem item = (SceneAssEleItem) data.getSerializableExtra("data");
				
				// Same rule as request 20, applied to the linked devices.
				if (!item.isAssScene()) {
					for (int i = 0; i < assDevices.size(); i++) {
						if (assDevices.get(i).getElectricId() == item.getElectricId()) {
							assDevices.remove(i);
							break;
						}
					}
					assDevicesAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 26) {
				Scene scene = (Scene) data.getSerializableExtra("data");
				// A null scene clears the normal scene; a non-null one is ignored here.
				if (scene == null) {
					normalScene = null;
					sceneRelativeLayout.setVisibility(View.GONE);
				}
			} else if (requestCode == 22) {
				Scene scene = (Scene) data.getSerializableExtra("data");
				// A null result clears the normal scene and hides its row.
				normalScene = scene;
				if (scene != null) {
					
					sceneRelativeLayout.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.name_scene)).setText(scene.getName());
				} else {
					normalScene = null;
					sceneRelativeLayout.setVisibility(View.GONE);
				}
				
			} else if (requestCode == 23) {
				Scene scene = (Scene) data.getSerializableExtra("data");
				openScene = scene;
				if (scene != null) {
					openSceneText.setText(scene.getName());
				} else {
					openSceneText.setText("");
				}
				
			} else if (requestCode == 24) {
				Scene scene = (Scene) data.getSerializableExtra("data");
				closeScene = scene;
				if (scene != null) {
					closeSceneText.setText(scene.getName());
				} else {
					closeSceneText.setText("");
				}
				
			} else if (requestCode == SELECT_MUSIC) {
				
				isDoorMode = false;
				
				// Missing extras leave the sid at -1, which the door-mode save treats as not
				// chosen.
				sceneSid = data.getIntExtra("sid", -1);
				sceneName = data.getStringExtra("sname");
				sceneDevId = data.getStringExtra("devId");
				sightStatus = data.getIntExtra("sightStatus", -1); //情景状态
				((TextView) findViewById(R.id.tvSceneName)).setText(sceneName);
				
			} else if (requestCode == SELECT_OPEN_MUSIC) {
				
				// isDoorMode follows the most recent picker, so picking a single scene afterwards
				// switches back to non-door mode.
				isDoorMode = true;
				
				openSid = data.getIntExtra("sid", -1);
				openDevId = data.getStringExtra("devId");
				openSceneName = data.getStringExtra("sname");
				openSightStatus = data.getIntExtra("sightStatus", -1); //情景状态
				openAssSceneText.setText(""+openSceneName);
				
			} else if (requestCode == SELECT_CLOSE_MUSIC) {
				
				isDoorMode = true;

				closeSid = data.getIntExtra("sid", -1);
				closeDevId = data.getStringExtra("devId");
				closeSceneName = data.getStringExtra("sname");
				closeSightStatus = data.getIntExtra("sightStatus", -1); //情景状态
				closeAssSceneText.setText(""+closeSceneName);
			}
		}
	}
	/**
	 * 设置安防名称
	 * @param name
	 */
	protected void setSecurityName(String name) {
		// A null or empty name is ignored and the shown name is kept.
		if(name != null && !name.equals(""))
			sceneNameText.setText(name);
	}


}
