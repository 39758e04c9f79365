/*
 * Sends device control commands to the server through the application's shared request manager and
 * applies each reply to an item in an adapter-backed list. Subclasses record three things before
 * calling one of the send methods: the target Electric, a rollback value in port and, for
 * multi-channel devices, a channel index in subIndex. These three fields hold only the most recent
 * command's context. When the node-check preference is on and the device is flagged failed, an
 * alarm dialog asks for confirmation before sending. The reply arrives as a Message on the
 * handler: success clears the failed flag, and anything else restores the rollback value through
 * refreshStatus.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.AlarmDialogHelper;
import com.sdk.login.RequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ElectricCommandHandler {
	/**
	 * Value written back to the device or channel status if the command fails; -1 means no
	 * rollback is pending.
	 */
	private int port = -1;
	private BaseAdapter adapter;
	private Electric electric;
	private SendDataDialog dialog;
	private RequestManager sender;
	private HashMap<String, Object> params;
	private Context context;
	/**
	 * Index into the Electric's multi-channel list for the pending command; -1 when there is none.
	 */
	private int subIndex=-1;
	public ElectricCommandHandler(Context context, BaseAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		sender = SysApplication.getInstance().httpRequester;
		// Shared by every request from this handler; IsSdk is fixed here and the msg entry is
		// replaced on each send.
		params = new HashMap<String, Object>();
		params.put("IsSdk", "smarthome_sola");
		dialog = new SendDataDialog(context);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int isSuccess = -1;
			// Fallback toast text, used when the reply is missing or is not JSON with status and
			// msg; isSuccess then stays -1.
			String result = context.getString(R.string.ERROR);
			if(msg.obj != null){
				JSONObject data;
				try {
					data = new JSONObject(msg.obj.toString());
					isSuccess = data.getInt("status");
					result = data.getString("msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
			}
			switch (msg.what) {
			case R.string.control_back_result:
				dialog.dismissDialog();
				ToastUtil.showLong(context, result);
				// Only status 1 counts as success; the rollback fields are cleared so a later
				// failure cannot revert this change.
				if (isSuccess == 1) {
					if (electric != null && adapter != null) {
						System.out.println("更新状态----:" + electric.getElectricStatus());
						electric.setElectricIsFailed(0);
						adapter.notifyDataSetChanged();
					}
					port = -1;
					subIndex = -1;
				} else {
					refreshStatus(isSuccess);
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Restores port into the channel at subIndex, or into the whole device when it has no channel
	 * list, then clears the pending context. A status of 0 also flags the device as failed, while
	 * -1 (no usable reply, or the dialog declined) only reverts. For example, a switch turned on
	 * optimistically with port 0 goes back to 0 on failure.
	 */
	private void refreshStatus(int status) {
		if (port != -1 && electric != null && adapter != null) {
			if(electric.getMulitList()!=null && electric.getMulitList().size()>0){
				if(subIndex!=-1){
					electric.getMulitList().get(subIndex).setEleStatus(port);
					if(status==0){
						electric.setElectricIsFailed(1);
					}
					adapter.notifyDataSetChanged();
				}
			}else{
				electric.setElectricStatus(port);
				if(status==0){
					electric.setElectricIsFailed(1);
				}
				adapter.notifyDataSetChanged();
			}
			subIndex=-1;
			port = -1;
			electric=null;
		}
	}

	/**
	 * Send command to the server
	 */
	private boolean sendRequest(String method, Message msg,boolean needLoading) {
        // context must be an Activity for this cast; the loading dialog is skipped once the
        // activity is finishing, but the request is still sent.
        if(!((Activity) context).isFinishing()){
            if(needLoading && dialog != null){
                dialog.showDialog();
            }
        }
		// The result Message travels inside the params map, so the reply can be posted back to
		// this handler.
		params.put("msg", msg);
		sender.sendRequest(method, params, null);
		return true;
	};

	protected Message obtainResultMessage() {
		// Tagging the message with control_back_result is what routes the reply into the
		// handleMessage switch.
		Message msg = handler.obtainMessage();
		msg.what = R.string.control_back_result;
		return msg;
	}

	public void sendMultiCommand(Electric electric,int port,String method,int index) {
		this.electric = electric;
		this.port = port;
		this.subIndex = index;
		sendElectricCommand(electric, method);
		
	}

	public void sendPortCommand(Electric electric, int port, String method) {
		this.electric = electric;
		this.port = port;
		sendElectricCommand(electric, method);
	}

	public void sendCommand(Electric electric, final String method) {
		this.electric = electric;
		sendElectricCommand(electric, method);
	}

	private void sendElectricCommand(Electric electric, final String method) {
		// When confirmation is needed and the user declines, any optimistic change is reverted via
		// refreshStatus(-1).
		if (isConnectionReady(electric.getElectricIsFailed())) {
			AlarmDialogHelper alarm = new AlarmDialogHelper(context);
			alarm.setCallback(new AlarmDialogHelper.DismissCallback() {
				@Override
				public void onResult(boolean flag) {
					if (flag) {
						sendRequest(method, obtainResultMessage(),true);
					} else {
						refreshStatus(-1);
					}
				}
			});
			alarm.showAlarm();
		} else {
			sendRequest(method, obtainResultMessage(),true);
		}
	}

	/**
	 * True only when node checking is enabled in preferences and the failed flag equals 1.
	 */
	protected boolean isConnectionReady(int electricIsFailed) {
		if (AppPreferences.getNodeCheck(context) && electricIsFailed == 1) {
			Log.v("MyToast",
					"sendEmptyMessage" + 2);
			return true;
		} else {
			return false;
		}
	}
}
