/*
 * Host settings screen that shows entry rows for remote login, system functions, host name,
 * gateway, host merge and database backup, hiding some rows by SysApplication.cameraVersion and by
 * the intent's "from" extra. Each request to the host goes through sendDatatoServer with a Message
 * taken from messageHandler, and the message's what code decides how handleMessage treats the JSON
 * reply. The cache switch makes a set-then-query round trip: toggling it sends CacheData, and a
 * successful reply triggers CacheDataState, whose reply sets the switch and cacheDataOpen.
 * Renaming also takes two steps: getServerName loads the current name into an edit dialog, and the
 * dialog's result sends modifyServerName.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.EditServerNameDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SlideSwitch;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主机设置
 */
public class SetHostSetActivity extends BaseActivity implements View.OnClickListener, SlideSwitch.SlideListener {

	private RelativeLayout remoteLoginLayout;
	private RelativeLayout systemFuncLayout;
	private RelativeLayout editLayout;
	private RelativeLayout gatewayLayout;
	private RelativeLayout mergeLayout;

	/**
	 * Value of the "from" intent extra, read in findView: "help" hides the host block, and only
	 * "host" lets onCreate query the cache state.
	 */
	private String fromSource;

	private SendDataDialog sendDialog;
	private ProgressDialog progressDialog;
	private ImageView redDot;

	private FloorInfo deviceInfo;

	// 开启断网和停电缓存
	private SlideSwitch cacheDataSwitch;
	/**
	 * Last known cache state; findView applies it to the switch while it is still false, and only
	 * the 10002 reply changes it.
	 */
	private boolean cacheDataOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_set_host);

		sendDialog = new SendDataDialog(this);
		// Last login record; onResume uses its account and device id to decide whether to show the
		// update red dot.
		deviceInfo = AppPreferences.getLastLoginInfo(this);
		findView();

		// The cache query runs only for hosts at version 340 or above, which is also when findView
		// shows the cache row, and only when opened from the host entry; findView must run first
		// so fromSource is set.
		if (SysApplication.cameraVersion >= 340 && fromSource.equals("host")) {
			queryCacheDataState();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The red dot shows only in debug builds when the stored host-update flag for this account
		// and device is set, and it is checked again on every resume.
		if (SysApplication.isDebug
				&& AppPreferences.getHostUpdate(this, deviceInfo.getAccount(), deviceInfo.getDevid())) {
			redDot.setVisibility(View.VISIBLE);
		} else {
			redDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Single handler for every host reply: msg.what is the code put on the Message handed to
	 * sendDatatoServer, and msg.obj is parsed as the JSON reply.
	 */
	private Handler messageHandler = new JsonResponseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog is closed for every reply before the switch, so it also closes
			// for codes that no case handles.
			loadingDialog.dismissDialog();
			switch (msg.what) {
				// Self-check reply: status 112 and 113 open the result screen and store the JSON,
				// 111 asks whether to stop the check, and any other status only shows the host's
				// message.
				case 120:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String showMsg = "";
					JSONObject json = null;
					// If the reply is not valid JSON, the status stays 0 and showMsg stays empty,
					// so only an empty toast follows.
					int resultStatus = 0;
					if (msg.obj != null) {
						try {
							json = new JSONObject(msg.obj.toString());
							resultStatus = json.getInt("status");
							showMsg = json.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Cancels the pending timeoutTask because a reply has arrived.
						messageHandler.removeCallbacks(timeoutTask);
						if (resultStatus == 112) {
							// 进入自检结果界面
							showSelfCheck(json);
							// The full reply is also kept in preferences as well as being handed
							// to SelfCheckActivity.
							AppPreferences.saveSelfCheckData(SetHostSetActivity.this, json.toString());
						} else {
							ToastUtil.showLong(SetHostSetActivity.this, showMsg);
							if (resultStatus == 111) {
								// 询问是否停止自检
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SetHostSetActivity.this).setMessage(
										getString(R.string.is_stop_checking)).setNeutralButton(
										getString(R.string.NO), null);
								// YES starts the stop request through createStopCheckListener; NO
								// is a neutral button with no listener, so it only closes the
								// dialog.
								builder.setNegativeButton(getString(R.string.YES),
										createStopCheckListener()).show();
							} else if (resultStatus == 113) {
								// 进入自检结果界面
								showSelfCheck(json);
								AppPreferences.saveSelfCheckData(SetHostSetActivity.this,
										json.toString());
							}
						}

						sendDialog.dismissDialog();
					}
					break;
				case 1001:// 结束自检，只解析主机返回的状态，不处理提示语
					// Closes the progress dialog that createStopCheckListener opened while the
					// stop command was pending.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (msg.obj != null) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(msg.obj.toString());
							jsonObject.getInt("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					sendDialog.dismissDialog();
					break;
				// This code is a string resource id. Only status 117 is acted on: it shows the
				// host message and, if the progress dialog was still showing, closes it and
				// cancels the timeout.
				case R.string.UPDATE_STATUS:// 刷新状态
					try {
						JSONObject statusJson = new JSONObject(msg.obj + "");
						int updateStatus = statusJson.getInt("status");
						if (updateStatus == 117) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								messageHandler.removeCallbacks(timeoutTask);
							}
							ToastUtil.showLong(SetHostSetActivity.this, statusJson
									.getString("msg"));
						}
					} catch (JSONException ex) {
						Log.e(SetHostSetActivity.class.getName(), ex.getMessage(), ex);
					}
					break;

				case 102:// 修改主机名称
					// Shows the handler's own msg field, not msg.obj, for the rename reply that
					// serverNameListener asked for.
					ToastUtil.showLong(SetHostSetActivity.this, this.msg);
					break;

				case 10001: // 设置缓存数据开关
					loadingDialog.dismissDialog();
					try {
						JSONObject reply = new JSONObject(msg.obj.toString());
						// Status 1 means the host accepted, and the real state is then read back
						// with queryCacheDataState; any other status turns the switch off and
						// shows the host's reason.
						if (reply.getInt("status") == 1) {
							queryCacheDataState();
						} else {
							cacheDataSwitch.setState(false);
							ToastUtil.showLong(SetHostSetActivity.this, reply.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 10002: // 查询缓存数据开关是否开启

					loadingDialog.dismissDialog();
					try {
						JSONObject reply = new JSONObject(msg.obj.toString());
						// Status 1 means caching is on; every other status is shown as off.
						if (reply.getInt("status") == 1) {
							Logger.logInfo("是否开启==", reply.toString());
							cacheDataOpen = true;
							cacheDataSwitch.setState(true);
						} else {
							cacheDataOpen = false;
							cacheDataSwitch.setState(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 10242://主机名称
					loadingDialog.dismissDialog();
					try {
						// The name comes from data.name in the handler's json field, and the check
						// uses its status field, not msg.obj; the edit dialog opens, prefilled
						// with the current name, only when status is 1.
						String name = this.json.getJSONObject("data").getString("name");
						if (status == 1) {
							EditServerNameDialog editDialog = new EditServerNameDialog(
									SetHostSetActivity.this, R.style.dialog, name);
							// The dialog's result goes to serverNameListener, which sends
							// modifyServerName.
							editDialog.setListener(serverNameListener);
							if (editDialog != null && !editDialog.isShowing()) {
								editDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				}
			}
		};

	/**
	 * Posts a message with code 300 to messageHandler; the self-check and status-117 branches
	 * remove this task with removeCallbacks once a reply arrives.
	 */
	private Runnable timeoutTask = new Runnable() {
		public void run() {
			Message msg = messageHandler.obtainMessage();
			msg.what = 300;
			messageHandler.sendMessage(msg);
		}
	};

	private Callbacks.StringCallback serverNameListener = new Callbacks.StringCallback() {

		@Override
		public void onResult(String result) {
			Message msg = messageHandler.obtainMessage();
			msg.what = 102;
			// The entered name is appended as typed and the command ends with CRLF, so entering
			// Home sends "modifyServerName?name=Home\r\n".
			String url = "modifyServerName?name=" + result + "\r\n";
			sendDatatoServer(url, msg);
		}
	};

	@Override
	public void findView() {
		super.findView();
		LinearLayout layoutHost = (LinearLayout) findViewById(R.id.layoutHost);
		// Read here because onCreate's version check uses fromSource right after findView returns.
		fromSource = getIntent().getStringExtra("from");
		if (fromSource.equals("help")) {
			layoutHost.setVisibility(View.GONE);
			HeaderBar bar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
			bar.setTexts(getString(R.string.back), getString(R.string.help_function));
		} else {
			layoutHost.setVisibility(View.VISIBLE);
			HeaderBar bar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
			bar.setTexts(getString(R.string.back), getString(R.string.host_set));
		}

		redDot = (ImageView) findViewById(R.id.redot);
		cacheDataSwitch = findViewById(R.id.cacheDataButton);
		// On first creation cacheDataOpen is still false, so the switch starts off until the 10002
		// reply sets it.
		cacheDataSwitch.setState(cacheDataOpen);
		cacheDataSwitch.setSlideListener(this);

		remoteLoginLayout = (RelativeLayout) findViewById(R.id.layout_host_remotelogin);
		systemFuncLayout = (RelativeLayout) findViewById(R.id.layout_host_systemfunc);
		editLayout = (RelativeLayout) findViewById(R.id.layout_host_edit);
		gatewayLayout = (RelativeLayout) findViewById(R.id.layout_host_gateway);
		mergeLayout = (RelativeLayout) findViewById(R.id.layout_host_merge);

		// Rows are gated by host version: merge needs 500 or more, cache 340 or more and database
		// backup 510 or more; at version 400, for example, the cache row shows while merge and
		// backup stay hidden.
		LinearLayout mergeLayoutLL = findViewById(R.id.layout_merge);
		if (SysApplication.cameraVersion >= 500) {
			mergeLayoutLL.setVisibility(View.VISIBLE);
		} else {
			mergeLayoutLL.setVisibility(View.GONE);
		}
		RelativeLayout cacheDataLayout = findViewById(R.id.layout_host_cacheData);//断网/停电缓存
		RelativeLayout layoutDbBackUp = findViewById(R.id.layout_DbBackUp);
		if (SysApplication.cameraVersion >= 340) {
			cacheDataLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike the GONE used for the other rows, keeps the cache row's space in
			// the layout.
			cacheDataLayout.setVisibility(View.INVISIBLE);
		}
		if (SysApplication.cameraVersion >= 510) {
			layoutDbBackUp.setVisibility(View.VISIBLE);
		} else {
			layoutDbBackUp.setVisibility(View.GONE);
		}

		remoteLoginLayout.setOnClickListener(this);
		systemFuncLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		gatewayLayout.setOnClickListener(this);
		mergeLayout.setOnClickListener(this);
		layoutDbBackUp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent in = null;
		switch (v.getId()) {
			case R.id.layout_host_merge:// 主机合并
				in = new Intent(SetHostSetActivity.this, HostMergeActivity.class);
				startActivity(in);
				break;
			case R.id.layout_host_remotelogin:// 远程登录
				// Remote login needs a host version strictly above 320; at 320 or below a toast
				// with host_version_lower_msg is shown instead.
				if (SysApplication.cameraVersion > 320) {
					in = new Intent(SetHostSetActivity.this, RemoteControlActivity.class);
					startActivity(in);

				} else {
					ToastUtil.showShortResource(SetHostSetActivity.this, R.string.host_version_lower_msg);
				}
				break;
			case R.id.layout_host_systemfunc:// 系统功能
				startActivity(new Intent(this, SystemInfoActivity.class));

				break;
			case R.id.layout_host_edit:// 主机名称
				requestServerName();
				break;
			case R.id.layout_host_gateway:// 网关设置
				Intent intent = new Intent();
				intent.setClass(SetHostSetActivity.this, GatewayActivity.class);
				startActivity(intent);
				break;

			case R.id.layout_DbBackUp:
				startActivity(new Intent(this, DbBackUpActivity.class));
				break;
			default:
				break;
		}
	}

	private void queryCacheDataState() {
		Message msg = messageHandler.obtainMessage();
		msg.what = 10002;
		// The device id comes from a fresh read of the last login info, not from the deviceInfo
		// field.
		String cmd = "CacheDataState?devId=" + AppPreferences.getLastLoginInfo(SetHostSetActivity.this).getDevid();
		sendDatatoServer(cmd, msg);
	}

	// 设置
	private void setCacheDataOpen(int state) {
		Message msg = messageHandler.obtainMessage();
		msg.what = 10001;
		// state is 1 from onSwitchOn and 0 from onSwitchOff, so turning the switch on sends
		// "CacheData?IsOpen=1".
		String cmd = "CacheData?IsOpen=" + state;
		sendDatatoServer(cmd, msg);
	}

	private void requestServerName() {
		Message msg = messageHandler.obtainMessage();
		// The reply comes back as code 10242, which opens the name edit dialog.
		msg.what = 10242;
		String cmd = "getServerName";
		sendDatatoServer(cmd, msg);
	}

	private void showSelfCheck(JSONObject json) {
		Intent intent = new Intent();
		intent.setClass(SetHostSetActivity.this, SelfCheckActivity.class);
		// The result screen gets the raw reply JSON as the "selfcheck" extra.
		intent.putExtra("selfcheck", json.toString());
		startActivity(intent);
	}

	/**
	 * 创建停止自检的监听
	 */
	private DialogInterface.OnClickListener createStopCheckListener() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Closes any earlier progress dialog before replacing it, so only one is on
				// screen.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialog(SetHostSetActivity.this);
				progressDialog.setTitle(R.string.please_wait_a_moment);
				progressDialog.setMessage(getString(R.string.is_stop_system_checking));
				progressDialog.setCanceledOnTouchOutside(false);

				// The stop command is sent from a new thread, and its reply still comes back
				// through messageHandler as code 1001, which closes this progress dialog.
				new Thread() {
					public void run() {
						Message msg = messageHandler.obtainMessage();
						msg.what = 1001;
						sendDatatoServer("stopSelfChecking\r\n", msg);
					}
				}.start();

				// setCanceledOnTouchOutside(false) stops a stray tap outside from hiding the
				// dialog before the 1001 reply arrives.
				progressDialog.show();
			}
		};
		return listener;
	}

	@Override
	public void onSwitchOn() {
		// This activity was registered as the switch listener in findView; turning the switch on
		// asks the host to enable caching.
		setCacheDataOpen(1);
	}

	@Override
	public void onSwitchOff() {
		setCacheDataOpen(0);
	}
}
