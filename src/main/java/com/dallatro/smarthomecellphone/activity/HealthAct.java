/*
 * Lists the health devices returned by the server in a pull-to-refresh grid, with an add button,
 * taps that open a device screen for three device types, and long presses that open an operation
 * dialog. onResume sends getHealthEQP through sendDatatoServer, and the reply reaches handler,
 * which parses it, caches it with AppPreferences and passes its data array to showElectrics to
 * fill the adapter. The handler is added to GatewayLoginDialog's handler list in onCreate and
 * removed in onDestroy. Messages with what 0, or 1036 with status 19, reload the list.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.ShieldAdapter;
import com.dallatro.smarthomecellphone.dialog.EleOperateDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.CameraSettings;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.VersionChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthAct extends BaseActivity {
	/**
	 * Each device row is held in a CameraSettings whose fields carry other values; showElectrics
	 * holds the mapping.
	 */
	private ArrayList<CameraSettings> electrics;
	private EleOperateDialog dataDialog;
	private HealthAct activity;
	/**
	 * The raw array from the last reply: taps read it by position while long presses read
	 * electrics, so both need the same order.
	 */
	private JSONArray electricData;
	public PullDownToRefreshGridView healthGrid;
	private ShieldAdapter healthAdapter;
	private LinearLayout headLayout;
	private ImageView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(HealthAct.this, R.layout.fragement_health);
		activity=this;
		initTitleBar();
		initViews();

		// Added only if not already present; onDestroy removes it so a finished screen stops
		// receiving these messages.
		if (GatewayLoginDialog.getHandlers() != null && !GatewayLoginDialog.getHandlers().contains(handler)) {
			GatewayLoginDialog.getHandlers().add(handler);
		}

	}

	@Override
	public void onDestroy() {
		if (GatewayLoginDialog.getHandlers() != null) {
			GatewayLoginDialog.getHandlers().remove(handler);
		}
		super.onDestroy();
	}

	private void initTitleBar() {
		TextView title= (TextView) findViewById(R.id.tv_name);
		TextView back= (TextView) findViewById(R.id.tv_back);
		ImageView addImg= (ImageView) findViewById(R.id.iv_add);
		title.setText(getString(R.string.main_health));
		back.setText(getString(R.string.back));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("事件","addEleOnClickListener");
				// The device id comes from the last saved login and is passed only on the
				// lower-version path.
				String devId = AppPreferences.getLastLoginInfo(SysApplication.application).getDevid();
				// A cameraVersion of 500 or more opens host selection with type 2 and returns;
				// lower versions open SelectElectricActivity limited to health devices, for
				// request code 1001.
				if (SysApplication.cameraVersion >= 500) {
					Intent intent = new Intent(HealthAct.this, ChoseHostActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(activity, SelectElectricActivity.class);
				intent.putExtra("just-health", true);
				intent.putExtra("devId", devId);
				activity.startActivityForResult(intent, 1001);

			}
		});
	}

	public void initViews() {
		healthGrid= (PullDownToRefreshGridView) findViewById(R.id.gv_health);
		headLayout= (LinearLayout) findViewById(R.id.head);
		emptyView= (ImageView)findViewById(R.id.img);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
		headLayout.addView(healthGrid.getView(), params);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests the list only when VersionChecker allows it; otherwise the grid keeps what it
		// last showed.
		if (VersionChecker.isVersionSupported()) {
			requestHealthData();
		}

	}

	/**
	 * Uses R.string.get_result as the message's what, so the server reply is routed to that case
	 * of handler.
	 */
	public void requestHealthData() {
		Message message = handler.obtainMessage();
		message.what = R.string.get_result;
		sendDatatoServer("getHealthEQP", message);
	}

	protected AdapterView.OnItemClickListener itemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				try {
					if (position <= electrics.size()) {
						// The tapped row is read from the raw array, not from electrics; only
						// BloodBPM, ElectronicWeight and JBF open a device screen, and other types
						// do nothing.
						JSONObject data = electricData.getJSONObject(position);
						String type = data.getString("ElectricType");
						if (type.equals("BloodBPM")
								|| type.equals("ElectronicWeight")
								|| type.equals("JBF")) {
							Intent intent = ElectricIntentFactory.createDeviceIntent(
									activity, "health");
							intent.putExtra("ElectricData", data.toString());
							intent.putExtra("backName", "");
							activity.startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * A null array changes nothing. Otherwise ElectricID, ElectricName, ElectricIcon and
	 * ElectricType go to name, password, token and account, and NodeId, Order, IsFailed and NoRead
	 * go to speed, channel, height and contrast. The optional devId and status go to address and
	 * width. An element missing a required key is skipped, so electrics can be shorter than data.
	 */
	protected void showElectrics(JSONArray data) {
		if (data != null) {
			electricData = data;
			if (electrics == null) {
				electrics = new ArrayList<CameraSettings>();
			} else {
				electrics.clear();
			}
			int totalRead = 0;
			for (int i = 0; i < data.length(); i++) {
				CameraSettings eleData = new CameraSettings();
				JSONObject temp = (JSONObject) data.opt(i);
				try {
					eleData.setName(temp.getString("ElectricID"));
					eleData.setPassword(temp.getString("ElectricName"));
					eleData.setToken(temp.getString("ElectricIcon"));
					eleData.setAccount(temp.getString("ElectricType"));
					eleData.setSpeed(temp.getInt("NodeId"));
					if (!temp.isNull("devId")) {
						eleData.setAddress(temp.getString("devId"));
					}
					eleData.setChannel(temp.getInt("Order"));
					eleData.setHeight(temp.getInt("IsFailed"));
					eleData.setContrast(temp.getInt("NoRead"));
					totalRead += temp.getInt("NoRead");
					if (!temp.isNull("status")){
						eleData.setWidth(temp.getInt("status"));
					}
					electrics.add(eleData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The adapter is created once and later given the new list, but the adapter and both
			// listeners are set on the grid on every call.
			if (healthAdapter == null) {
				healthAdapter = new ShieldAdapter(this , electrics);
			} else {
				healthAdapter.setShields(electrics);
			}
			Logger.logDebug("data:", "" + electrics.size());
			healthGrid.setAdapter(healthAdapter);
			healthGrid.setOnItemClickListener(itemClickListener());
			healthGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
											   int position, long id) {
					// Builds the operation dialog from the row in electrics; ElectricID must parse
					// as an integer, or Integer.valueOf throws NumberFormatException.
					CameraSettings eleData = electrics.get(position);
					dataDialog = EleOperateDialog.createWithMode(activity, 65552);
					dataDialog.setRoomId(0);
					dataDialog
							.setEleId(Integer.valueOf(eleData.getName()));
					dataDialog.setEleName(eleData.getPassword());
					dataDialog.setType("1");
					dataDialog.setEleType(eleData.getAccount());
					dataDialog.setNodeId(eleData.getSpeed());
					dataDialog.setDeviceId(eleData.getAddress());
					dataDialog.setRooms((ArrayList) null);
					// An Electric is assembled from the values just set on the dialog and handed
					// back to it, with this activity as host.
					Electric e = new Electric();
					e.setElectricId(dataDialog.getEleId());
					e.setElectricName(dataDialog.getEleName());
					e.setDeviceId(dataDialog.getDeviceId());
					e.setElectricType(dataDialog.getEleType());
					dataDialog.setEleData(e);
					dataDialog.setHost((Object) activity);
					dataDialog.show();
					return true;
				}
			});
			// The empty image shows only when no row was parsed, including after a status 2 reply.
			if (electrics.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Every message is parsed first. obj must be a JSON object with a status, and a missing msg
	 * gives empty text. A null or unparsable obj leaves status -1 and the generic error text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int status = -1;
			String text=getResources().getString(R.string.ERROR);
			JSONObject object = null;
			if (msg.obj != null) {
				try {
					object = new JSONObject(msg.obj.toString());
					status = object.getInt("status");
					if (!object.isNull("msg")) {
						text = object.getString("msg");
					}
					else {text="";}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A reply with status 205 is dropped before handling, and the loading dialog is not
			// hidden for it.
			if (status == 205) {
				return;
			}
			switch (msg.what) {
				case R.string.get_result:
					loadingDialog.dismissDialog();
					try {
						// Status 1 shows the data array and caches the whole reply; status 2
						// empties the grid and shows the message; any other status only shows the
						// message.
						if (status == 1) {
							JSONArray data = object.getJSONArray("data");
							showElectrics(data);
							AppPreferences.saveHealthDeviceList(activity, object.toString());
						} else if (status == 2) {
							showElectrics(new JSONArray());
							ToastUtil.showLong(HealthAct.this, text);
						} else {
							ToastUtil.showLong(HealthAct.this, text);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1036:
					if (status == 19) {
						requestHealthData();
					}
					break;
				case R.string.control_back_result:
					loadingDialog.dismissDialog();
					// The toast shows only when the reply has a msg, and text then holds that msg.
					if (object != null && !object.isNull("msg")) {
						ToastUtil.showLong(HealthAct.this,text);
					}
					break;
				case 0:
					requestHealthData();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * dataDialog is set only by a long press, so this needs one to have happened first; it closes
	 * the dialog if open and reloads the list.
	 */
	public void refreshData() {
		if (dataDialog.isShowing()) {
			dataDialog.dismiss();
		}
		requestHealthData();
	}


}
