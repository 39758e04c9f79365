/*
 * Fetches the list of 315 hosts from the server and shows them in a pull-to-refresh grid, opening
 * a remote-control screen on tap and an operate dialog on long press. A request goes out through
 * sendMessage with a Message whose what is R.string.get_result. The handler parses the reply's
 * status and msg, then either binds the data or shows a toast. Pulling the grid runs a background
 * task that posts 204 when the host version is below 330; otherwise it posts 0, which triggers a
 * new request. bindDevices keeps devices and rawArray in the same index order, so the click
 * listeners can find the raw JSON by grid position.
 */
package com.dallatro.smarthomecellphone.security;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.activity.Reomter315Activity;
import com.dallatro.smarthomecellphone.adapter.ShieldAdapter;
import com.dallatro.smarthomecellphone.dialog.EleOperateDialog;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.CameraSettings;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityFragment extends BaseFragment {
	private ArrayList<CameraSettings> devices;
	private PullDownToRefreshGridView gridView;
	private ShieldAdapter adapter;
	private boolean loading = false;
	private ImageView emptyView ;
	private EleOperateDialog operateDialog;
	private JSONArray rawArray;
	private Timer timer2 = new Timer();
	private LinearLayout headLayout ;
	/**
	 * Parses msg.obj as JSON once, before dispatching on msg.what. If obj is null or fails to
	 * parse, status stays -1 and showMsg stays "".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject json = null;
			int status = -1;
			String showMsg = "";
			if (msg.obj != null) {
				try {
					json = new JSONObject(msg.obj.toString());
					status = json.getInt("status");
					if (!json.isNull("msg")) {
						showMsg = json.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
			// Result of a control command: dismisses the dialog, and shows a toast only when the
			// reply carried a non-null msg.
			case R.string.control_back_result:
				dialog.dismissDialog();
				if (json != null && !json.isNull("msg"))
					ToastUtil.showLong(getActivity(), showMsg);
				break;
			// Status 1 binds the returned data. Status 2 binds an empty array, which clears the
			// grid and shows the empty image. Any other status, including -1 from a bad reply,
			// only shows a toast with showMsg.
			case R.string.get_result:
				dialog.dismissDialog();
				try {
					if (status == 1) {
						JSONArray arr = json.getJSONArray("data");
						if (arr == null) {
							System.out.println("空");
						}
						bindDevices(arr);
					} else if (status == 2) {
						JSONArray emptyArray = new JSONArray();
						bindDevices(emptyArray);
						ToastUtil.showLong(getActivity(), showMsg);
					} else {
						ToastUtil.showLong(getActivity(), showMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Posted by the pull-to-refresh task to reload the list on the main thread.
			case 0:
				requestDeviceList();
				
				break;
			// Posted by the refresh task when cameraVersion is below 330; no request is sent in
			// that case.
			case 204:
				// 3.3以上才能支持
				ToastUtil.showShortResource(getActivity(), R.string.host_version_lower_msg);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.logInfo("security315Frg", "onCreateView");
		View v = inflater.inflate(R.layout.fragment_315_security, null);
		gridView = (PullDownToRefreshGridView) v.findViewById(R.id.gv_security);
		headLayout = (LinearLayout) v.findViewById(R.id.head);
		emptyView = (ImageView) v.findViewById(R.id.img);
		emptyView.setVisibility(View.GONE);
		// Weight 17 sizes the grid inside the head layout; the grid's own view is added there in
		// code.
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , 
				ViewGroup.LayoutParams.WRAP_CONTENT, 17);
		
		headLayout.addView(gridView.getView(), gridParams);
		gridView.setonRefreshListener(new PullDownToRefreshGridView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The wait runs off the main thread, and onPostExecute ends the refresh animation
				// whichever branch ran.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						if(SysApplication.cameraVersion<330){
							handler.sendEmptyMessage(204);
						}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The reload goes through the handler because requestDeviceList must run
						// on the main thread, not in doInBackground.
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.sendToTarget();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						gridView.onRefreshComplete();
					}
				}.execute();
			}

		});
		return v;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Hosts below 330 get the version message and no load.
		if(SysApplication.cameraVersion<330){
			ToastUtil.showShortResource(getActivity(), R.string.host_version_lower_msg);
			return;
		}
		// Loads only while page 3 is showing and show315Security is set.
		if(MainActivity.showPage == 3 && SysApplication.getInstance().show315Security)
			requestDeviceList();
	}
	/**
	 * The reply comes back to handler with what set to R.string.get_result, which leads to
	 * bindDevices.
	 */
	public void requestDeviceList() {
		Message msg = handler.obtainMessage();
		msg.what = R.string.get_result;
		// 重头开始请求所有的电器
		sendMessage("get315HostList", msg);
	}

	/**
	 * A null array is ignored and leaves the current grid untouched. Otherwise devices is reused
	 * and cleared, not replaced.
	 */
	protected void bindDevices(JSONArray array) {
		if (array == null)
			return;
		// The parsed entries are kept so that item clicks can pass the full JSON object by
		// position. An entry that fails to parse is dropped from both devices and rawArray.
		rawArray = new JSONArray();
		if (devices == null) {
			devices = new ArrayList<CameraSettings>();

		} else {
			devices.clear();
		}
		for (int i = 0; i < array.length(); i++) {
			CameraSettings device = new CameraSettings();
			JSONObject json = (JSONObject) array.opt(i);
			try {
				// CameraSettings serves only as a holder here, and its setter names do not match
				// the JSON keys. For example, getName returns ElectricID, getPassword returns
				// ElectricName, getAccount returns ElectricType and getSpeed returns NodeId.
				device.setName(json.getString("ElectricID"));
				device.setPassword(json.getString("ElectricName"));
				device.setAccount(json.getString("ElectricType"));
				device.setToken(json.getString("ElectricIcon"));
				device.setSpeed(json.getInt("NodeId"));
				device.setSaturation(json.getInt("ZWavePort"));
				device.setHeight(json.getInt("IsFailed"));
				device.setChannel(json.getInt("Order"));
				device.setHue(json.getInt("TemplateCategory"));
				device.setBrightness(json.getInt("Tip"));
				device.setSharpness(json.getInt("Index"));
				device.setStreamUrl(json.getString("RelaName"));
				device.setGain(json.getInt("RelaID"));
				device.setExposure(json.getInt("RelaType"));
				// devId and Status are optional, so a missing key leaves those fields at their
				// defaults instead of dropping the entry.
				if (!json.isNull("devId")) {
					device.setAddress(json.getString("devId"));
				}
				if (!json.isNull("Status")) {
					device.setWidth(json.getInt("Status"));
				}
			
				// Tip, held in brightness, is forced to 0 when RelaName is empty or RelaType is 0.
				// For example, Tip 1, RelaName "" and RelaType 2 give brightness 0.
				if(device.getStreamUrl()==null||device.getStreamUrl().length()==0||json.getInt("RelaType")==0)
				{
					device.setBrightness(0);
				}

			
				devices.add(device);
				rawArray.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logger.logInfo("setData结束:", "315主机数量:" + devices.size());
		// The adapter is created once; later binds hand it the same devices list through
		// setShields.
		if (adapter == null) {
			adapter = new ShieldAdapter(getActivity(), devices);
		} else {
			adapter.setShields(devices);
		}
		// Both click listeners are set again on every bind, so they always read the current
		// devices and rawArray.
		gridView.setOnItemClickListener(createItemClickListener());

		gridView.setAdapter(adapter);

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// ElectricID is parsed with Integer.valueOf, so a non-numeric ID throws here.
				CameraSettings device = devices.get(position);
				operateDialog = EleOperateDialog.createWithMode(getActivity(),
						65793);
				operateDialog.setRoomId(0);
				operateDialog.setEleId(Integer.valueOf(device.getName()));
				operateDialog.setEleName(device.getPassword());
				operateDialog.setType("1");
				operateDialog.setEleType(device.getAccount());
				operateDialog.setNodeId(device.getSpeed());
				operateDialog.setDeviceId(device.getAddress());
				operateDialog.setRooms(null);
				// The power-delete option is shown only for zwave315 hosts.
				operateDialog.setPowerDelVisible(device.getAccount().equals("zwave315"));
				operateDialog.setSecurityCallback(SecurityFragment.this);
				Electric electric = new Electric();
				electric.setElectricId(operateDialog.getEleId());
				electric.setElectricName(operateDialog.getEleName());
				electric.setElectricType(operateDialog.getEleType());
				electric.setDeviceId(operateDialog.getDeviceId());
				operateDialog.setEleData(electric);
				operateDialog.show();
				return true;
			}
		});

		// The empty image follows the final count, so entries dropped for parse errors count as
		// missing.
		if (devices.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 点击主机后，打开对应的遥控界面
	 */
	protected AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > devices.size()) {
					return;
				}
				
				try {
					// rawArray has the same index order as devices, so position picks the host's
					// full JSON object.
					JSONObject json = rawArray.getJSONObject(position);
					// zwave315 hosts open the screen built by ElectricIntentFactory. Other hosts
					// open Reomter315Activity, which receives both the whole host array and the
					// selected entry.
					if (json.getString("ElectricType").equals("zwave315")) {
						Intent intent = new ElectricIntentFactory().createDeviceIntent(getActivity(), "zwave315");
						intent.putExtra("ElectricData", json.toString());
						 intent.putExtra("backName", "安防系统");
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), Reomter315Activity.class);
						intent.putExtra("secJsonArray", rawArray.toString());
						intent.putExtra("securityData", json.toString());
						startActivity(intent);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
	}


	/**
	 * Shows the empty image, clears devices and refreshes the adapter. rawArray is left as it was.
	 */
	public void onClick(View v) {

		if (emptyView != null)
			emptyView.setVisibility(View.VISIBLE);
		if (devices != null)
			devices.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();


	}

}
