/*
 * Base for screens that control one electric device. onCreate reads the device JSON from the
 * intent into fields and finishes the screen when parsing fails. It then adds its handler to
 * GatewayLoginDialog's shared handler list, and onDestroy removes it again. Control commands go
 * through BaseActivity.sendDatatoServer with a Message aimed at that handler, and the Message's
 * what picks the reply path: 1036 passes the reply to onDataLoaded, while the control-result code
 * and 10001 close the loading dialog and toast the reply's msg.
 */
package com.dallatro.smarthomecellphone.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.LearnOpDialog;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEleActivity extends BaseActivity {
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = "";
			int controlStatu = 0;
			JSONObject json = null;
			// When obj is absent or is not JSON, json stays null, status stays 0 and str stays
			// empty. A reply without "msg" keeps its status, with str empty.
			if (msg.obj != null) {
				try {
					json = new JSONObject(msg.obj.toString());
					controlStatu = json.getInt("status");
					try {
						str = json.getString("msg");
					} catch (JSONException e1) {
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
			}
			switch (msg.what) {
			case 1036:// 更新
				try {
					onDataLoaded(json);
					System.out.println("commonelectric 更新:"+msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Status 1 counts as success. Any other value, including 0 from an unparsed reply,
			// calls onDataLoaded with the stored node id and controlValue; for example, nodeId 5
			// and controlValue 1 give {"nid":5,"value":1}.
			case R.string.control_back_result:
				Logger.logInfo("BaseActivity", "电器控制:"+msg.obj.toString()+"/controlStatu"+controlStatu);
				loadingDialog.dismissDialog();
				ToastUtil.showLong(BaseEleActivity.this, str);
				if(controlStatu != 1){
					JSONObject js = new JSONObject();
					try {
						js.put("nid", nodeId);
						js.put("value", controlValue);
						onDataLoaded(js);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 10001:
				loadingDialog.dismissDialog();
				ToastUtil.showLong(BaseEleActivity.this, str);
				break;

			default:
				break;
			}
		}
	};
	
	protected int controlType;
	protected int electricId;
	protected String electricType = "";
	protected String backLabel = "";
	protected String electricName = "";
	protected int nodeId;
	protected int zWavePort = -1;
	protected JSONObject electricData ;
	protected JSONObject rawData;
	protected int controlValue = 0;
	protected Electric clickedItem;//当前点击的电器
	protected int resourceId;
	protected String devId;
	protected LearnOpDialog controlDialog;
	private Handler registeredHandler; // the handler onCreate registered; subclasses may replace handler later
	/**
	 * finish() does not stop this method, so the handler is still registered when parsing fails;
	 * onDestroy removes it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if(!parseIntent()){
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
		}
		if(GatewayLoginDialog.getHandlers() != null){
			GatewayLoginDialog.getHandlers().add(registeredHandler = handler);
		}
	}

	/**
	 * 解析Intent传过来的参数
	 * @throws org.json.JSONException
	 */
	public boolean parseIntent() throws JSONException {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		String str = intent.getStringExtra("ElectricData");
		clickedItem = (Electric) intent.getSerializableExtra("clickItem");
		if (str != null) {
			Logger.logInfo("BaseEleact=", str.toString());
			backLabel = getString(R.string.back);
			electricData = new JSONObject(str);
			rawData=electricData;
			electricId = electricData.getInt("ElectricID");
			if(!electricData.isNull("ElectricType")){
				electricType = electricData.getString("ElectricType");
			}
			electricName = electricData.getString("ElectricName");
			resourceId = intent.getIntExtra("rid",0);
			if(!electricData.isNull("NodeId")){
				nodeId = electricData.getInt("NodeId");
			}
			// Blank ControlType strings are skipped. org.json's getInt also accepts numeric
			// strings such as "3", but a non-numeric string throws.
			if (!electricData.isNull("ControlType")&&!electricData.getString("ControlType").trim().equals("")) {
				controlType = electricData.getInt("ControlType");
			}
			if (!electricData.isNull("ZWavePort")) {
				zWavePort = electricData.getInt("ZWavePort");
			}
			if(!electricData.isNull("devId")){
				devId = electricData.getString("devId");
			}
		}
		return true;
	}

	protected void onDataLoaded(JSONObject jsonObject) throws JSONException {
	
	}
	
	
	public void onDataRefresh() {
		
	}
	
	/**
	 * Builds, for example, "setOff?nid=12&devId=ab"; a devId that was never set appears as "null".
	 */
	protected void sendOff() {
		sendDatatoServer("setOff?nid=" + nodeId + "&devId=" + devId, newControlMessage());
	}
	

	protected void sendOn() {
		sendDatatoServer("setOn?nid=" + nodeId + "&devId=" + devId, newControlMessage());
	}
	
	/**
	 * 创建电器控制message
	 */
	protected Message newControlMessage(){
		// The Message targets this activity's handler, so a reply sent back through it reaches the
		// control-result case above.
		Message message = handler.obtainMessage();
		message.what = R.string.control_back_result;
		return message;
	}
	public void sendCommand(String comm){
		sendDatatoServer(comm, newControlMessage());
	}
	/**
	 * 发送并指定Message.what
	 */
	public void sendCommandWithWhat(String comm,int what){
		Message message = handler.obtainMessage();
		message.what = what;
		sendDatatoServer(comm, message);
	}
	public void sendCommandMessage(String comm,Message message){
		sendDatatoServer(comm, message);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	protected void onDestroy() {
		super.onDestroy();
		if(GatewayLoginDialog.getHandlers() != null){
			GatewayLoginDialog.getHandlers().remove(registeredHandler);
		}
	}
}
