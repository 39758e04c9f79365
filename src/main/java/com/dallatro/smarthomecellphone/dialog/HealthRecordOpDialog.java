/*
 * Offers two actions on one health record: renaming it in the EditHealthRecordName screen, or
 * deleting it with a delHealtheqpNote command. The context must be a HealthRecordActivity, because
 * the constructor casts it and the actions call its startActivityForResult and removeRecord. The
 * delete reply reaches the inner handler tagged R.string.get_result. On status 1 the record goes
 * to activity.removeRecord and the dialog closes.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.eleactivity.HealthRecordActivity;
import com.dallatro.smarthomecellphone.model.DeviceItem;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthRecordOpDialog extends MessageDialog implements View.OnClickListener {

	private RelativeLayout nameLayout;

	private RelativeLayout delLayout;

	private HealthRecordActivity activity;

	private DeviceItem record;

	private SendDataDialog loading;

	public void setRecord(DeviceItem record) {
		this.record = record;
	}

	public HealthRecordOpDialog(Context context) {
		super(context);
		// Passing any other context type throws ClassCastException here.
		activity = (HealthRecordActivity) context;
	}

	/**
	 * Builds the dialog and attaches the record in one step; both rows read record, so it must be
	 * set before either is tapped.
	 */
	public static HealthRecordOpDialog create(Context context, DeviceItem record) {
		HealthRecordOpDialog dialog = new HealthRecordOpDialog(context);
		dialog.setRecord(record);
		return dialog;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_record_op);
		setCanceledOnTouchOutside(true);
		setTitle(activity.getString(R.string.ele_op_title));
		loading=new SendDataDialog(activity);
		nameLayout = (RelativeLayout) findViewById(R.id.ele_op_name);
		delLayout = (RelativeLayout) findViewById(R.id.ele_op_del);

		nameLayout.setOnClickListener(this);
		delLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ele_op_name:
			editName();
			break;
		case R.id.ele_op_del:
			deleteRecord();
			break;
		}
	}

	private void deleteRecord() {
		Message msg=handler.obtainMessage();
		msg.what=R.string.get_result;
		// Reuses the record's fields as query values: item id as nid, item order as Addtime and
		// remark as devId.
		sendMessage(String.format("delHealtheqpNote?nid=%d&Addtime=%d&devId=%s", record.getItemId(),
				record.getItemOrder(), record.getItemRemark()),msg);
	}

	private void editName() {
		Intent intent = new Intent(activity, EditHealthRecordName.class);
		intent.putExtra("data", record);
		// Request code 1 is what the activity's onActivityResult receives when the rename screen
		// returns.
		activity.startActivityForResult(intent, 1);
	}

	private Handler handler = new Handler() {

		@Override  
		public void handleMessage(Message msg) {
			// Starts as the generic error text and is replaced by the reply's msg when the body
			// parses and has one; this is the toast text when json stays null.
			String result = activity.getString(R.string.ERROR);
			JSONObject json = null;
			if(msg.obj!= null){
				try {
				json = new JSONObject(msg.obj.toString());
				int status = json.getInt("status");
				if(!json.isNull("msg")){
					result = json.getString("msg");
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
			case R.string.get_result:
				if(loading.isShowing()){
					loading.dismissDialog();
				}
				// json stays null when msg.obj was null or the JSONObject constructor threw.
				if(json == null){
					ToastUtil.showLong(activity, result);
					break;
				}
				try {
					int status = json.getInt("status");
					String tip = json.getString("msg");
					ToastUtil.showLong(activity, tip.trim());
					// Only status 1 removes the record and closes the dialog; any other status
					// only shows the reply's text.
					if(status==1){
						activity.removeRecord(record);
						dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
}
