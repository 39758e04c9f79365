/*
 * A pop-up menu of per-device operations (rename, delete, forced power-cut delete, route repair,
 * desktop shortcut, move, sort, info, permissions, restart, linkage panel). The caller builds it
 * with a mode value and sets the device fields before showing it, because onCreate reads them to
 * choose which rows are visible and clickable. Each row click first dismisses the menu, then
 * either opens another activity or sends a text command through sendMessage. The command carries a
 * Message whose what code picks the branch of the shared handler that closes the wait or progress
 * dialogs, shows the reply's msg field and, in the health or security modes, refreshes the owning
 * screen. Timeout and reset runnables post their own codes to the same handler.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.DelEleActivity;
import com.dallatro.smarthomecellphone.activity.DeviceInfoActivity;
import com.dallatro.smarthomecellphone.activity.ElectricSortActivity;
import com.dallatro.smarthomecellphone.activity.HealthAct;
import com.dallatro.smarthomecellphone.activity.LinkPanelEditNameActivity;
import com.dallatro.smarthomecellphone.eleactivity.LinkagePanelActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.security.ObjectAuthorizeActivity;
import com.dallatro.smarthomecellphone.security.SecurityFragment;
import com.dallatro.smarthomecellphone.set.ElectricRoutSetActivity;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EleOperateDialog extends MessageDialog implements View.OnClickListener {
	/**
	 * Countdown state is static, so every instance of this dialog shares it; countdownTask
	 * decrements countdownSeconds and the handler's 1111 branch shows it in countdownDialog's
	 * title after titlePrefix.
	 */
	private static int countdownSeconds;
	private static AlertDialog countdownDialog;
	private static boolean countdownFinished = false;
	private static String titlePrefix = "";

	/**
	 * List handed unchanged to ElectricSortActivity when the sort row is tapped.
	 */
	private ArrayList<Electric> eleList;
	private int eleId, roomId;
	private String eleName, type, deviceId, level, eleType, hostDevId;
	private int nodeId;
	private Electric eleData;
	/**
	 * Owning screen; in mode 65552 the handler casts it to HealthAct to refresh it, so there it
	 * must be a HealthAct.
	 */
	private Object host;
	/**
	 * Extra JSON passed as a string to the rename screen, and only when it is not null.
	 */
	private JSONObject otherData;
	private ArrayList<SceneData> rooms;

	/**
	 * Mode value read in onCreate, deleteEle and the handler: 65553 (what create uses) shows the
	 * full menu; 65552 and 65793 show reduced menus and refresh the host or securityCallback after
	 * a delete.
	 */
	private int dialogType;
	/**
	 * Set on the worker thread that sends the forced delete and cleared by resetTask 30 seconds
	 * later.
	 */
	private boolean requesting = false;
	private boolean isDaikinPanel = false;
	/**
	 * Read in onCreate and deleteEle, so it must be set before show(); in mode 65793 it reveals
	 * the power-cut row, and when true it also routes remote types to DelEleActivity instead of
	 * the direct delete command.
	 */
	private boolean powerDelVisible = false;
	private TextView routSetText, sortText;

	/**
	 * Created in onCreate; many handler branches check isShowing before dismissing it, so it must
	 * exist before any reply arrives.
	 */
	private SendDataDialog waitDialog;
	private RelativeLayout nameLayout, powerDelLayout, deleteLayout, updateLayout, moveLayout, quickLayout,
			airAddrLayout, restartLayout, linkagePanelLayout;
	private RelativeLayout deviceInfoLayout;

	/**
	 * Holds the latest progress dialog from the power-cut or route repair flows; handler branches
	 * check it for null because neither flow may have run.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Optional; the delete branches in mode 65793 call requestDeviceList on it only when it is
	 * set.
	 */
	private SecurityFragment securityCallback;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public EleOperateDialog(Context context, int dialogType) {
		super(context, R.style.dialog2);
		this.activity = (Activity) context;
		this.dialogType = dialogType;
	}

	// set get
	public void setHostDevId(String hostDevId) {
		this.hostDevId = hostDevId;
	}

	public void setEleList(ArrayList<Electric> eleList) {
		this.eleList = eleList;
	}

	public void setSecurityCallback(SecurityFragment callback) {
		this.securityCallback = callback;
	}

	public void setPowerDelVisible(boolean powerDelVisible) {
		this.powerDelVisible = powerDelVisible;
	}

	public int getEleId() {
		return eleId;
	}

	public void setEleId(int eleId) {
		this.eleId = eleId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getEleName() {
		return eleName;
	}

	public void setEleName(String eleName) {
		this.eleName = eleName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setEleData(Electric eleData) {
		this.eleData = eleData;
	}

	public void setRooms(ArrayList<SceneData> list) {
		this.rooms = list;
	}

	public void setOtherData(JSONObject json) {
		this.otherData = json;
	}

	public String getEleType() {
		return eleType;
	}

	public void setEleType(String eleType) {
		this.eleType = eleType;
	}

	public void setHost(Object host) {
		this.host = host;
	}

	/**
	 * Convenience factory for the full menu, mode 65553.
	 */
	public static EleOperateDialog create(Context context) {
		return createWithMode(context, 65553);
	}

	public static EleOperateDialog createWithMode(Context context, int dialogType) {
		return new EleOperateDialog(context, dialogType);
	}

	/**
	 * Inflates the menu, then per mode decides which rows are visible and clickable; rows left
	 * without a listener do nothing when tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ele_op);
		setCanceledOnTouchOutside(true);
		// The wait dialog is built here, so handler branches that touch it assume onCreate has
		// already run.
		waitDialog = new SendDataDialog(activity);
		nameLayout = (RelativeLayout) findViewById(R.id.ele_op_name);
		deleteLayout = (RelativeLayout) findViewById(R.id.ele_op_del);
		powerDelLayout = (RelativeLayout) findViewById(R.id.ele_op_powerdel);
		updateLayout = (RelativeLayout) findViewById(R.id.ele_op_update);
		quickLayout = (RelativeLayout) findViewById(R.id.ele_op_quick);
		moveLayout = (RelativeLayout) findViewById(R.id.ele_op_move);
		sortText = (TextView) findViewById(R.id.ele_op_sort);
		deviceInfoLayout = (RelativeLayout) findViewById(R.id.ele_op_device_info);
		routSetText = (TextView) findViewById(R.id.tv_rout_set);
		restartLayout = (RelativeLayout) findViewById(R.id.ele_op_restart);
		linkagePanelLayout = (RelativeLayout) findViewById(R.id.ele_linkage_panel);

		airAddrLayout = (RelativeLayout) findViewById(R.id.ele_op_airaddr);
		TextView tv = (TextView) findViewById(R.id.safe);
		Logger.logInfo("onCreate", eleType);
		// Full menu: every row gets this as its listener, and visibility is then trimmed by the
		// server version and the device type.
		if (dialogType == 65553) {
			nameLayout.setOnClickListener(this);
			deleteLayout.setOnClickListener(this);
			powerDelLayout.setOnClickListener(this);
			updateLayout.setOnClickListener(this);
			quickLayout.setOnClickListener(this);
			sortText.setOnClickListener(this);
			moveLayout.setOnClickListener(this);
			deviceInfoLayout.setOnClickListener(this);
			routSetText.setOnClickListener(this);
			restartLayout.setOnClickListener(this);
			airAddrLayout.setOnClickListener(this);
			linkagePanelLayout.setOnClickListener(this);
			tv.setOnClickListener(this);

			// Each row compares SysApplication.cameraVersion with its own threshold: permissions
			// need above 350, route setting at least 564, sorting at least 573.
			if (SysApplication.cameraVersion > 350) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
			if (SysApplication.cameraVersion >= 564) {
				routSetText.setVisibility(View.VISIBLE);
			} else {
				routSetText.setVisibility(View.GONE);
			}
			if (SysApplication.cameraVersion < 573) {
				sortText.setVisibility(View.GONE);
			} else {
				sortText.setVisibility(View.VISIBLE);
			}
			// eleType is dereferenced here, so in this mode it must be set before the dialog is
			// shown or a NullPointerException is thrown.
			isDaikinPanel = eleType.equals("daikinPPanel");
			if (isDaikinPanel) {
				airAddrLayout.setVisibility(View.VISIBLE);
			}

			// Linkage panel types show that row and give it the last-row background; all others
			// hide it and move the last-row background to the move row.
			if (eleType.equals("DoublePanel") || eleType.equals("DoublePanel2") || eleType.equals("DoublePanel3")
					|| eleType.endsWith("DoubleControlDimmer1") || eleType.contains("SLLTC")) {
				linkagePanelLayout.setVisibility(View.VISIBLE);
				linkagePanelLayout.setBackgroundResource(R.drawable.ele_op_last_selecter);
			} else {
				linkagePanelLayout.setVisibility(View.GONE);
				moveLayout.setBackgroundResource(R.drawable.ele_op_last_selecter);
			}
			// Only this receiver type gets the restart row; the move row again takes the last-row
			// background.
			if (eleType.equals("SolaVoicerReceiver")) {
				restartLayout.setVisibility(View.VISIBLE);
				moveLayout.setBackgroundResource(R.drawable.ele_op_last_selecter);
			} else {
				restartLayout.setVisibility(View.GONE);

			}

		} else if (dialogType == 65552) {
			// opened from the health screen
			nameLayout.setOnClickListener(this);
			// Health mode keeps only rename, delete and power-cut delete, with power-cut styled as
			// the last row and its divider hidden.
			deleteLayout.setOnClickListener(this);
			powerDelLayout.setOnClickListener(this);
			updateLayout.setVisibility(View.GONE);
			deviceInfoLayout.setVisibility(View.GONE);
			routSetText.setVisibility(View.GONE);

			quickLayout.setVisibility(View.GONE);
			moveLayout.setVisibility(View.GONE);
			linkagePanelLayout.setVisibility(View.GONE);
			powerDelLayout.setBackgroundResource(R.drawable.ele_op_last_selecter);
			findViewById(R.id.vPowerDel).setVisibility(View.GONE);

		} else if (dialogType == 65793) {
			// opened from the security screen
			nameLayout.setVisibility(View.GONE);
			// Security mode keeps only delete, plus power-cut when powerDelVisible was set before
			// show().
			powerDelLayout.setVisibility(View.GONE);
			updateLayout.setVisibility(View.GONE);
			quickLayout.setVisibility(View.GONE);
			moveLayout.setVisibility(View.GONE);
			deviceInfoLayout.setVisibility(View.GONE);
			routSetText.setVisibility(View.GONE);
			linkagePanelLayout.setVisibility(View.GONE);
			powerDelLayout.setBackgroundResource(R.drawable.ele_op_last_selecter);
			findViewById(R.id.vPowerDel).setVisibility(View.GONE);
			deleteLayout.setOnClickListener(this);

			// Power-cut is revealed and wired only here, because the lines above hide it
			// unconditionally in this mode.
			if (powerDelVisible) {
				powerDelLayout.setVisibility(View.VISIBLE);
				powerDelLayout.setOnClickListener(this);
			}
		}
	}

	/**
	 * Dispatches on the tapped view id; ids that match no case only close the menu.
	 */
	@Override
	public void onClick(View v) {
		// The menu closes before any action runs, so every branch starts from a dismissed dialog.
		dismiss();
		switch (v.getId()) {
		case R.id.ele_op_name:
			editName();
			break;
		// Opens the permission screen for this device as objectType 1, taking level, id and device
		// id from eleData, which must be set.
		case R.id.safe:
			Logger.logInfo("safe=", eleData.toString());
			Intent intentSafe = new Intent(activity, ObjectAuthorizeActivity.class);
			intentSafe.putExtra("authority", eleData.getElectricLevel());
			intentSafe.putExtra("objectType", 1);
			intentSafe.putExtra("objectId", eleData.getElectricId());
			intentSafe.putExtra("devId", eleData.getDeviceId());
			activity.startActivity(intentSafe);
			break;
		case R.id.ele_op_quick:
			addToDesktop();
			break;
		case R.id.ele_op_del:
			deleteEle();
			break;
		case R.id.ele_op_powerdel:
			showPowerCutDialog();
			break;
		case R.id.ele_op_update:
			updateRouter();
			break;
		case R.id.ele_op_airaddr:
			openAirAddrSetting();
			break;
		case R.id.ele_op_sort:
			ElectricSortActivity.start(activity, eleList);
			break;
		case R.id.ele_op_move:
			moveEle();
			break;
		case R.id.ele_op_device_info:
			// Device info opens only when cameraVersion is at least 530; otherwise a not-supported
			// alert is shown instead.
			if (SysApplication.cameraVersion >= 530) {
				showDeviceInfo();
			} else {
				new CustomAlertDialog(activity).createView().setTitle(activity.getString(R.string.prompt))
						.setMessage(activity.getString(R.string.SERVER_NOT_SUPPORT))
						.setNegativeButton(activity.getString(R.string.i_know), null).show();
			}
			break;
		case R.id.tv_rout_set:
			Intent setRoutIntent = new Intent(activity, ElectricRoutSetActivity.class);
			setRoutIntent.putExtra("data", eleData);
			activity.startActivity(setRoutIntent);
			break;
		case R.id.ele_op_restart:
			resetSolaVoicer();
			break;
		case R.id.ele_linkage_panel:
			// This second dismiss repeats the one at the top of onClick; after it the linkage
			// panel screen opens with the whole eleData.
			dismiss();
			Intent mIntent = new Intent(activity, LinkagePanelActivity.class);
			mIntent.putExtra("eleObject", eleData);
			activity.startActivity(mIntent);
			break;
		}
	}

	/**
	 * Asks the server to put the device on the desktop; the reply goes to the ADD branch, which
	 * toasts its msg and closes the menu.
	 */
	private void addToDesktop() {
		// A result below 1 from comparing the version against 2.3.7 counts as unsupported, and no
		// command is sent.
		if (VersionUtil.compareWithActivity(activity, "2.3.7") < 1) {
			ToastUtil.showShortResource(activity, R.string.SERVER_NOT_SUPPORT);
		} else if (eleData.getElectricType().equals("ircontroller") || eleData.getElectricType().equals("zxt300")) {
			ToastUtil.showShortResource(activity, R.string.operations_controler_cannot_setquick);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = R.string.ADD;
			// For example eleId 7, type "1" and device id "abc" give
			// "desktopAdd?id=7&type=1&devId=abc".
			sendMessage("desktopAdd?id=" + eleId + "&type=" + type + "&devId=" + eleData.getDeviceId(), msg);
		}
	}

	/**
	 * Confirms, then sends a forced delete by node id; remote types are refused because they have
	 * no node to cut.
	 */
	private void showPowerCutDialog() {
		Logger.logInfo("powerDel:", "eleType=" + eleType);

		if (isRemoteDevice(eleType)) {
			ToastUtil.showShortResource(activity, R.string.ele_op_NO_CUT_REMOTER);
		} else {
			new AlertDialog.Builder(activity).setTitle(R.string.ele_op_is_cut_ele)
					.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog = ProgressDialog.show(activity, activity.getString(R.string.ele_op_please_wait),
									activity.getString(R.string.ele_op_is_deleteing));
							// The send runs on a new thread while the progress dialog stays on
							// screen; the reply reaches the DELETE branch through the handler.
							new Thread() {
								@Override
								public void run() {

									requesting = true;
									Message msg = handler.obtainMessage();
									msg.what = R.string.DELETE;
									// The format gives, for nodeId 12 and deviceId "abc",
									// "delEleForce?nid=12&devId=abc" followed by CRLF.
									sendMessage(String.format("delEleForce?nid=%d&devId=%s\r\n", nodeId, deviceId), msg);
									// Posting through the handler makes resetTask run on the
									// handler's thread after 30 s, clearing requesting and closing
									// both dialogs through code 110 even if no reply arrived.
									handler.postDelayed(resetTask, 30000);
								}
							}.start();
							progressDialog.show();
						}
					}).setNegativeButton(R.string.NO, null).create().show();
		}
	}

	/**
	 * Remote types delete immediately with a type-specific command; all other types, or any type
	 * once powerDelVisible is set, go through DelEleActivity.
	 */
	private void deleteEle() {
		Logger.logInfo("delEle:", "eleType:" + eleType);
		// eleType must not be null here, because isRemoteDevice calls equals on it.
		if (isRemoteDevice(eleType) && !powerDelVisible) {
			if (waitDialog.isShowing()) {
				waitDialog.dismissDialog();
			}
			Message msg = handler.obtainMessage();
			msg.what = 108;
			// Branch order matters: the IR controller is tested first, then the WiFi types, then
			// security mode, then VRV, with delRemote as the fallback; all of them use hostDevId,
			// not deviceId.
			if (eleType.equals("ircontroller")) {
				sendMessage("delIR2Remote?eid=" + eleId + "&devId=" + hostDevId + "\r\n", msg);
			} else {
				// Both WiFi checks are also included in isRemoteDevice, so WiFi types always reach
				// this branch when powerDelVisible is false.
				if (isWifiController(eleType) || isWifiDevice(eleType)) {
					sendMessage("wifiDelEle?eid=" + eleId + "&devId=" + hostDevId + "\r\n", msg);
				} else if (dialogType == 65793) {
					sendMessage("delSecurityProd?eid=" + eleId + "&devId=" + hostDevId + "\r\n", msg);
				} else if ("VRVAircond".equals(eleType)) {

					sendMessage("delVRVairInfo?eid=" + eleId + "&devId=" + hostDevId + "\r\n", msg);
				} else {
					sendMessage("delRemote?eid=" + eleId + "&devId=" + hostDevId + "\r\n", msg);
				}
			}
		} else {
			// Non-remote path: the delete screen gets name, type and eleData's device id, and the
			// menu closes.
			Intent intent = new Intent(activity, DelEleActivity.class);
			intent.putExtra("eleName", eleName);
			intent.putExtra("eleType", eleType);
			intent.putExtra("devId", eleData.getDeviceId());
			activity.startActivity(intent);
			dismiss();
		}
	}

	/**
	 * Sends a route repair request for the bound node and waits up to 60 s for the reply.
	 */
	private void updateRouter() {
		// Node ids 0 and -1 both mean the device has no node, and only a toast is shown.
		if (nodeId != -1 && nodeId != 0) {
			if (waitDialog.isShowing()) {
				waitDialog.dismissDialog();
			}
			progressDialog = ProgressDialog.show(activity, activity.getString(R.string.ele_op_please_wait),
					activity.getString(R.string.ele_op_is_repairing));
			progressDialog.show();
			Message msg = handler.obtainMessage();
			msg.what = 3;
			// The timeout is posted before the request so that a reply, which reaches branch 3,
			// can cancel it; if it fires first, branch 5 closes the dialogs and asks the user to
			// retry.
			handler.postDelayed(timeoutTask, 60000);
			sendMessage("updateRouter?nid=" + nodeId + "&devId=" + deviceId + "\r\n", msg);
		} else {
			ToastUtil.showShortResource(activity, R.string.ele_op_NOT_BIND_BOX);
		}
	}

	/**
	 * Opens the room picker with the room list, device id, current room and device id of eleData.
	 */
	private void moveEle() {
		Intent intent = new Intent(activity, MoveEleToOtherRoom.class);
		intent.putExtra("room", rooms);
		intent.putExtra("eid", eleId);
		intent.putExtra("rid", roomId);
		intent.putExtra("devId", eleData.getDeviceId());
		// Request code 1888 lets the calling activity tell a move result apart from a rename,
		// which uses 1889.
		activity.startActivityForResult(intent, 1888);
	}

	/**
	 * Opens the info screen with name, node id and level; level is passed under the key "Level"
	 * with a capital L.
	 */
	private void showDeviceInfo() {
		Bundle bundle = new Bundle();
		bundle.putString("eleName", eleName);
		bundle.putInt("nodeId", nodeId);
		bundle.putString("Level", level);
		DeviceInfoActivity.start(activity, bundle);
	}

	/**
	 * Restarts the receiver by node id; its reply reaches branch 109.
	 */
	private void resetSolaVoicer() {
		if (waitDialog.isShowing()) {
			waitDialog.dismissDialog();
		}
		Message msg = handler.obtainMessage();
		msg.what = 109;
		// Only this type sends a command; for any other type nothing is sent and only the wait
		// dialog is closed.
		if (eleType.equals("SolaVoicerReceiver")) {
			sendMessage("resetSolaVoicerReceiver?nid=" + nodeId + "&devId=" + deviceId, msg);
		}
	}

	/**
	 * Chooses the rename screen, SLLTC types using the linkage panel editor, and flags
	 * multi-channel types so the editor can name each channel.
	 */
	private void editName() {
		Intent intent = new Intent(activity, EditEleName.class);
		// The SLLTC test reads eleData's own type, while the multi test below reads the eleType
		// field; both must be set.
		if (eleData.getElectricType().contains("SLLTC")) {
			intent.setClass(activity, LinkPanelEditNameActivity.class);
		}
		// 多顕板名称修改
		if (eleType.equals("multilamp4") || eleType.equals("multilamp3") || eleType.equals("multilamp2")
				|| eleType.equals("multidimmer4") || eleType.equals("multidimmer3") || eleType.equals("multidimmer2")
				|| eleType.equals("DoublePanel2") || eleType.equals("DoublePanel3")) {
			intent.putExtra("isMulti", true);
		} else {
			intent.putExtra("isMulti", false);
		}
		intent.putExtra("ElectricData", eleData);
		// OtherData is optional, so the key is left out entirely when no JSON was set.
		if (otherData != null) {
			intent.putExtra("OtherData", otherData.toString());
		}
		activity.startActivityForResult(intent, 1889);

	}

	/**
	 * 打开空调地址设置
	 */
	private void openAirAddrSetting() {
		// Opens the air-conditioner address screen with this node id and eleData's device id; the
		// row is visible only for daikinPPanel.
		Intent intent = new Intent(activity, DaKinSetAddrActivity.class);
		intent.putExtra("nid", nodeId);
		intent.putExtra("devId", eleData.getDeviceId());
		activity.startActivity(intent);
	}

	/**
	 * 处理返回消息
	 */
	private Handler handler = new Handler() {

		// Decodes msg.obj before the switch: an Integer is left alone (the countdown passes one),
		// while any other object is parsed as JSON for status and msg. With no reply, or a reply
		// that fails to parse, status stays -1 and hintStr keeps the generic error text.
		@Override
		public void handleMessage(Message msg) {
			int status = -1;
			String hintStr = activity.getString(R.string.ERROR);
			if (msg.obj != null) {
				try {
					// A reply of {"status":1,"msg":null} yields status 1 and an empty hint, while
					// {"status":0,"msg":"busy"} yields status 0 and hint "busy".
					if (!(msg.obj instanceof Integer)) {
						JSONObject reply = new JSONObject(msg.obj.toString());
						status = reply.getInt("status");
						if (!reply.isNull("msg")) {
							hintStr = reply.getString("msg");
						} else {
							hintStr = "";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Each case matches the what value set by one of the request methods or runnables;
			// resource ids are also used as codes for add and delete.
			switch (msg.what) {
			case 0:
				waitDialog.dismissDialog();
				break;
			// A countdown tick: a positive value updates the title, and zero or below closes the
			// dialog, sets countdownFinished to stop the countdown loop and removes any pending
			// posts of countdownTask.
			case 1111:
				int time = (Integer) msg.obj;
				if (time > 0) {
					if (countdownDialog != null) {
						countdownDialog.setTitle(titlePrefix + time);
					}
				} else {
					if (countdownDialog != null && countdownDialog.isShowing()) {
						countdownDialog.dismiss();
					}
					countdownFinished = true;
					handler.removeCallbacks(countdownTask);
				}
				break;
			// Reply to the forced delete: shows the hint, closes every dialog, refreshes the host
			// screen in modes 65552 or 65793, then closes the menu.
			case R.string.DELETE:
				ToastUtil.showLong(activity, hintStr);
				if (waitDialog.isShowing()) {
					waitDialog.dismissDialog();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only the 65552 and 65793 modes refresh their owner; the full menu mode does
				// nothing here.
				if (dialogType != 65553) {
					if (dialogType == 65552) {
						((HealthAct) host).refreshData();

					} else if (dialogType == 65793) {
						if (securityCallback != null) {
							securityCallback.requestDeviceList();
						}
					}
				}
				dismiss();
				break;
			// Reply to the route repair: the timeout is cancelled, and the menu closes only when
			// status is 1 in full mode.
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (waitDialog.isShowing()) {
					waitDialog.dismissDialog();
				}
				handler.removeCallbacks(timeoutTask);
				ToastUtil.showLong(activity, hintStr);
				// status is -1 when the reply was missing or was not valid JSON, so that case
				// counts as a failure.
				if (status == 1 && dialogType == 65553) {
					EleOperateDialog.this.dismiss();
				}
				break;
			case R.string.ADD:
				waitDialog.dismissDialog();
				ToastUtil.showLong(activity, hintStr);
				EleOperateDialog.this.dismiss();
				break;
			// Route repair timeout from timeoutTask: the dialogs close and the user is asked to
			// send again.
			case 5:
				if (waitDialog.isShowing()) {
					waitDialog.dismissDialog();
				}
				waitDialog.dismissDialog();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				handler.removeCallbacks(timeoutTask);
				ToastUtil.showShortResource(activity, R.string.PLEASE_SEND_AGAIN);
				break;
			// Reply to the direct remote delete; it then cleans up and refreshes the same way as
			// the DELETE branch.
			case 108:
				String toastText = "";
				try {
					// A null obj becomes the text "null", which fails to parse, so no toast is
					// shown but the cleanup below still runs.
					JSONObject reply = new JSONObject(String.valueOf(msg.obj));
					if (!reply.isNull("msg")) {
						toastText = reply.getString("msg");
					}
					if (msg.obj != null) {
						ToastUtil.showLong(activity, toastText);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (waitDialog.isShowing()) {
					waitDialog.dismissDialog();
				}
				if (countdownDialog != null && countdownDialog.isShowing()) {
					countdownDialog.dismiss();
				}
				if (dialogType != 65553) {
					if (dialogType == 65552) {
						((HealthAct) host).refreshData();

					} else if (dialogType == 65793) {
						if (securityCallback != null) {
							securityCallback.requestDeviceList();
						}
					}
				}
				dismiss();
				break;
			// Reply to the receiver restart: shows the hint even when it is empty, then cleans up
			// and refreshes the same way as 108.
			case 109:
				String hint = "";
				try {
					JSONObject reply = new JSONObject(String.valueOf(msg.obj));
					if (!reply.isNull("msg")) {
						hint = reply.getString("msg");
					}

					ToastUtil.showLong(activity, hint);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (waitDialog.isShowing()) {
					waitDialog.dismissDialog();
				}
				if (countdownDialog != null && countdownDialog.isShowing()) {
					countdownDialog.dismiss();
				}
				if (dialogType != 65553) {
					if (dialogType == 65552) {
						((HealthAct) host).refreshData();

					} else if (dialogType == 65793) {
						if (securityCallback != null) {
							securityCallback.requestDeviceList();
						}
					}
				}
				dismiss();
				break;
			// Sent by resetTask 30 s after the forced delete, to close any dialog still open.
			case 110:
				waitDialog.dismissDialog();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			// Clears the wait dialog and asks for a retry; no request in this class sets this code
			// itself.
			case 1000009:
				if (waitDialog.isShowing()) {
					waitDialog.dismissDialog();
				}
				ToastUtil.showShortResource(activity, R.string.PLEASE_SEND_AGAIN);
				break;
			}
		}
	};

	/**
	 * Runs 30 s after the forced delete request, clears requesting and sends 110 through the
	 * handler.
	 */
	private Runnable resetTask = new Runnable() {

		@Override
		public void run() {
			requesting = false;
			Message msg = new Message();
			msg.what = 110;
			handler.sendMessage(msg);

		}
	};

	/**
	 * Runs 60 s after a route repair request unless branch 3 removed it first, and sends code 5.
	 */
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Blocks with Thread.sleep between ticks, so it must run on a worker thread, never on the
	 * handler's own thread.
	 */
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Starting at 3, it sends 2, 1 and 0 about one second apart; the 0 makes the handler
			// set countdownFinished, which ends the loop at the next check.
			while (countdownSeconds >= 0 && !countdownFinished) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The counter is decremented before each message, so the first value shown is one
				// below the starting value.
				if (handler != null) {
					countdownSeconds--;
					Message msg = handler.obtainMessage();
					msg.what = 1111;
					msg.obj = countdownSeconds;
					msg.sendToTarget();
				}
			}
		}
	};

	/**
	 * Set only in the constructor; every intent, toast and dialog in this class is created with
	 * it.
	 */
	private Activity activity;

	/**
	 * 是否是远程设备
	 * 
	 * @param eleType
	 * @return true = 远程设备
	 */
	public static boolean isRemoteDevice(String eleType) {
		// Matching is exact and case-sensitive; a null type throws. WiFi controller and WiFi
		// device types count as remote too, so deleteEle and the power-cut check treat them the
		// same way.
		return eleType.equals("315reomter") || eleType.equals("smokeDetectors") || eleType.equals("315remoter")
				|| eleType.equals("infraredSensors") || eleType.equals("doormagnetic") || eleType.equals("brokenSensors")
				|| eleType.equals("315NormalSensor") || eleType.equals("flameSensor") || eleType.equals("dvd")
				|| eleType.equals("tv") || eleType.equals("aircond") || eleType.equals("Genaircond")
				|| eleType.equals("projector") || eleType.equals("aircond2g") || eleType.equals("fan")
				|| eleType.equals("Remote") || eleType.equals("IRRemote") || eleType.equals("VRVAircond")|| isWifiController(eleType)
				|| isWifiDevice(eleType);
	}

	/**
	 * True only for the exact type "wifiController".
	 */
	public static boolean isWifiController(String eleType){
		return eleType.equals("wifiController");
	}

	/**
	 * True only for the six exact WiFi appliance types listed here; deleteEle sends wifiDelEle for
	 * these as well as for the controller.
	 */
	public static boolean isWifiDevice(String eleType){
		return eleType.equals("wifiAir") || eleType.equals("wifiFan") || eleType.equals("wifiTV")
				|| eleType.equals("wifiDVD")|| eleType.equals("wifiProjector")|| eleType.equals("wifiDVB");
	}
}
