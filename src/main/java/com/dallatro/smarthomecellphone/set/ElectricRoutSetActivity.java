/*
 * Binds or unbinds a return route for the Electric item passed as the "data" extra. Each button
 * builds a request naming the electric node id and device id, and both send it through
 * resultHandler. The handler dismisses the loading dialog, toasts any "msg" text in the reply and
 * closes the screen whatever the outcome.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能分电箱回路绑设置界面
 *
 */
public class ElectricRoutSetActivity extends BaseActivity {
	
	/**分电箱数据*/
	private Electric routeInfo;
	
	/**
	 * 操作Hanlder类
	 */
	private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismissDialog();
			try {
				// The reply is expected as JSON text, and only its "msg" field is used.
				JSONObject data = new JSONObject(msg.obj.toString());
				if(!data.isNull("msg")){
					ToastUtil.showLong(context, data.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The screen closes even when the reply cannot be parsed.
			finish();
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(ElectricRoutSetActivity.this,R.layout.activity_electric_rout_set);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(
				getString(R.string.back),
				getString(R.string.ele_op_rout_set));
		routeInfo = (Electric)getIntent().getSerializableExtra("data");
		findViewById(R.id.rout_del).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg =  resultHandler.obtainMessage();
	            // The delete and assign requests differ only in the endpoint name; both pass the
	            // same node and device ids as query parameters.
	            String url = "deleteReturnRoute?nid="+routeInfo.getElectricNodeId()+"&devId="+routeInfo.getDeviceId();
	            sendDatatoServer(url, msg);
			}
		});
		findViewById(R.id.rout_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg =  resultHandler.obtainMessage();
	            String url = "assignReturnRoute?nid="+routeInfo.getElectricNodeId()+"&devId="+routeInfo.getDeviceId();
	            sendDatatoServer(url, msg);
			}
		});
	}
}
