/*
 * Lists the 315 security devices under one host and lets the user open, add or delete them.
 * onResume and a RESULT_OK result call loadDeviceList, whose reply reaches the handler built in
 * onCreate. showDevices keeps the raw array, builds a matching CameraSettings list and binds it to
 * the grid. The handler must exist before onResume runs, because loadDeviceList obtains its
 * message from it.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.Reomter315Activity;
import com.dallatro.smarthomecellphone.activity.SelectElectricActivity;
import com.dallatro.smarthomecellphone.adapter.Zwave315ChildAdapter;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.OperateDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.CameraSettings;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zwave315 extends BaseEleActivity{
	  
	/**
	 * Rebuilt from each list reply, one entry per element that parses, so grid positions index
	 * both this list and devJsonArray.
	 */
	ArrayList<CameraSettings> devices ;
	private GridView gridView ;
	private Zwave315ChildAdapter adapter ;
	private JSONArray devJsonArray;
	private OperateDialog deleteDialog;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtil.inflateWithStatusBar(this,R.layout.view_zwave315);
		initViews();
		initListeners();
		
		Log.i("zwave..当前安防主机信息:",rawData.toString());
		
		// Replies are read as JSON with an int status and an optional msg. Status 1 means success
		// for both list and control replies.
		handler = new Handler(){

			public void handleMessage(android.os.Message msg) {
				JSONObject jsonObject = null;
				// If msg.obj is null or not JSON, ret stays -1 and the text stays the generic
				// error string. A msg field that is present but null gives empty text.
				int ret = -1;
				String msgString = getString(R.string.ERROR);
				if(msg.obj != null){
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						ret = jsonObject.getInt("status");
						if(!jsonObject.isNull("msg")){
							msgString = jsonObject.getString("msg");
						} else {
							msgString ="";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				switch (msg.what) {
				case R.string.get_result:
					loadingDialog.dismissDialog();
					if(msg.obj != null){
						
						try{
							// A failed list reply clears the grid by showing an empty array, then
							// shows the toast.
							if (ret != 1) {
								showDevices(new JSONArray());
								Toast.makeText(Zwave315.this, msgString, Toast.LENGTH_SHORT).show();
								return;
							}
							
							JSONArray array = jsonObject.getJSONArray("data");
							showDevices(array);
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					break;
				// 10002 is the what value set by deleteDevice, so any delete reply, success or
				// not, leads to a fresh list load.
				case 10002:
					loadDeviceList();
					break;
				case R.string.control_back_result:
					loadingDialog.dismissDialog();
					if (jsonObject != null && ret != 1) {
						ToastUtil.showLong(Zwave315.this, msgString);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	private void initViews() {
		TextView tv_ele_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_room_name = (TextView) findViewById(R.id.tv_back);
		ImageView add = (ImageView) findViewById(R.id.iv_add);
		tv_ele_name.setText(electricName);
		tv_room_name.setText(backLabel);
		
		tv_room_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Zwave315.this.finish();
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			// The host's raw JSON goes to the selector with roomid 0. The adapter refresh right
			// after startActivity only re-binds the current list; new entries appear when onResume
			// reloads.
			public void onClick(View v) {
				Intent i = new Intent(Zwave315.this, SelectElectricActivity.class);
				i.putExtra("roomid", 0);
				i.putExtra("just-315sec-ele", true);
				i.putExtra("devId", devId);
				i.putExtra("zwaveHostJson", rawData.toString());
				startActivity(i);
				if (devices != null) {
					refreshAdapter();
				}
			}
		});
	}

	private void initListeners() {
		gridView = (GridView) findViewById(R.id.lv);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("onItemClick=", "pos="+position+"/");
				JSONObject obj = null;
				try{
					// Taps past the end of the array, or on an entry whose ElectricType is
					// zwave315, open nothing.
					if (position < devJsonArray.length()) {
						obj = devJsonArray.getJSONObject(position);
						if(obj.getString("ElectricType").equals("zwave315")){
							return;
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				if (obj != null) {
					Intent intent = new Intent(Zwave315.this, Reomter315Activity.class);
					intent.putExtra("secJsonArray", devJsonArray.toString());
					intent.putExtra("securityData", obj.toString());
					startActivity(intent);
				}
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
					deleteDialog = new OperateDialog(Zwave315.this)
					.addOperate(getString(R.string.delete),
							new View.OnClickListener() {
								public void onClick(View v) {
									deleteDialog.dismiss();
									// The delete id is the ElectricID stored as the CameraSettings
									// name. A non-numeric id is caught and nothing is sent.
									if (position < devices.size()) {
										try{
										deleteDevice(Integer.parseInt(devices.get(position).getName()));
										} catch(Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
					deleteDialog.show();
				return true;
			}
		});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			Log.i("onActivityResult", "RESULT_OK");
			loadDeviceList();
		}
    }
	
	protected void loadDeviceList() {
		// 获取315安防设备列表
		Message msg = handler.obtainMessage();
		msg.what = R.string.get_result;
		String command = "get315SecurityDevList?" + "nid=" + nodeId + "&devId=" + devId;
		sendDatatoServer(command, msg);
	}
	
	private void deleteDevice(int eid) {
		Message msg = handler.obtainMessage();
		msg.what = 10002;
		String url = "delSecurityProd?eid="
				+ eid + "&devId=" + devId;
		sendDatatoServer(url, msg);
	}
	
	protected void showDevices(JSONArray deviceArray) {
		if (deviceArray == null) {
			return;
		}
		// A null array leaves the previous list untouched. Otherwise the raw array is kept for
		// taps, and devices is cleared and reused rather than replaced.
		this.devJsonArray = deviceArray;
		if (devices == null) {
			devices = new ArrayList<CameraSettings>();
		} else {
			devices.clear();
		}

		for (int i = 0; i < deviceArray.length(); i++) {
			CameraSettings cameraSettings = new CameraSettings();
			JSONObject object = (JSONObject) deviceArray.opt(i);
			

			// Keys map onto setters as follows: ElectricID to name, ElectricName to password,
			// ElectricIcon to token, ZWaveType to device URL, NodeId to speed, ZWavePort to
			// saturation, IsFailed to height, ElectricType to account. A missing required key
			// skips the entry, after which grid positions no longer match devJsonArray.
			try {
				cameraSettings.setName(object.getString("ElectricID"));
				cameraSettings.setPassword(object.getString("ElectricName"));
				cameraSettings.setToken(object.getString("ElectricIcon"));
				cameraSettings.setDeviceUrl(object.getString("ZWaveType"));
				cameraSettings.setSpeed(object.getInt("NodeId"));
				cameraSettings.setSaturation(object.getInt("ZWavePort"));
				cameraSettings.setHeight(object.getInt("IsFailed"));
				cameraSettings.setAccount(object.getString("ElectricType"));
				
				if(!object.isNull("devId"))
					cameraSettings.setAddress(object.getString("devId"));
				if(!object.isNull("Status"))
					cameraSettings.setWidth(object.getInt("Status"));
				
				
				// RelaType is read only when the stream URL is non-empty. In that case a missing
				// RelaType throws and the entry is skipped.
				if (cameraSettings.getStreamUrl() == null
						|| cameraSettings.getStreamUrl().length() == 0
						|| object.getInt("RelaType") == 0) {
					cameraSettings.setBrightness(0);
				}
				devices.add(cameraSettings);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		refreshAdapter();
	}

	private void refreshAdapter() {
		// The adapter is created once with the devices list. Later calls pass the list again
		// through setItems, and the grid height is recomputed each time.
		if (adapter == null) {
			adapter = new Zwave315ChildAdapter(this,devices);
			gridView.setAdapter(adapter);
		} else {
			adapter.setItems(devices);
		}
		setListViewHeight(gridView);
	}
	
	
	@Override
	protected void onResume() { 
		loadDeviceList();
		super.onResume();
	}
	
	/**
	 * Sizes the grid to its full content height so it does not scroll by itself. Each item view is
	 * built and measured with an unspecified size, the heights are summed, and one vertical
	 * spacing is added between each pair of items. For example, three items of 100 px with 10 px
	 * spacing give 300 + 10 × 2 = 320.
	 */
	public void setListViewHeight(GridView listView) { 
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { 
        	
            View listItem = listAdapter.getView(i, null, listView); 
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }  
        
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        int vSpacing = listView.getVerticalSpacing();
        params.height = totalHeight + vSpacing * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params); 
	}
}
