/*
 * Lets the user pick the alarm's light and sound duration and switch the alarm on or off. onCreate
 * reads the node id and devId from the "ElectricData" JSON extra, then sends getAlarmSet. The
 * handler's 1100 reply stores the server's ss and rebuilds the spinner at the matching position.
 * Choosing a spinner entry sets the ss to send and shows or hides Save by comparing it with the
 * stored value. Save sends alarmSetV2 and closes the screen on status 1. onDataLoaded stops the
 * blinking image when a value of 0 arrives while the alarm is marked open.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JTBAlarm extends BaseEleActivity {
	/**
	 * The ss value sent on save: position+1 after a spinner choice, so 1 to 4, or the value read
	 * from getAlarmSet.
	 */
	private int alarmSetting=0;
	private Button saveButton;
	private boolean alarmOn = false;
	private Button onButton;
	private Button offButton;
	private ImageView alarmImage;
	private Animation blinkAnimation;

	private int alarmNodeId=-1;
	/**
	 * The spinner position of the server's stored ss, compared with the current selection to
	 * decide whether Save is shown.
	 */
	private int savedSetting=0;
	private Spinner alarmSpinner;
	private String alarmDevId="";
	/**
	 * False after a failed query; it lets updateSaveButton show Save once even when the selection
	 * equals savedSetting.
	 */
	private boolean loaded = true;
	/**
	 * Set by the on and off buttons; onDataLoaded hides the image only while this is true.
	 */
	private boolean alarmOpened = true;
	private String[] durationOptions = new String[4];
	private int selectedPosition=0;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_jtb_alarm); 
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
        alarmSpinner = (Spinner) findViewById(R.id.alarm_spinner);
        saveButton = (Button) findViewById(R.id.btn_alarm_save);
        onButton = (Button) findViewById(R.id.btn_on);
        offButton = (Button) findViewById(R.id.btn_off);
        alarmImage = (ImageView) findViewById(R.id.img_red);
        alarmImage.setVisibility(View.GONE);
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alarm_show);
        onButton.setOnClickListener(createOpenListener());
        offButton.setOnClickListener(createCloseListener());
        loadDurationOptions();
        alarmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The guard matches the four options. For example, the third entry, at position 2,
                // yields ss=3.
                if (position < durationOptions.length) {
					selectedPosition=position;
					alarmSetting=selectedPosition+1;
					Log.i("新版警报器:","ss="+alarmSetting+"/选中位置:"+selectedPosition);
					updateSaveButton();
                }
                ;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        saveButton.setOnClickListener(saveListener);
        // This must run before requestAlarmSet, because the query uses alarmNodeId and alarmDevId. If
        // parsing fails, alarmNodeId stays -1 and the query goes out with nid=-1.
        readNodeIdFromIntent();
        requestAlarmSet(alarmNodeId);
    }  
    private void loadDurationOptions(){
    	Resources r = getResources();
        durationOptions[0] = r.getString(R.string.alarm_jtb_light_sound_30s);
        durationOptions[1] = r.getString(R.string.alarm_jtb_light_sound_60s);
        durationOptions[2] = r.getString(R.string.alarm_jtb_light_sound_90s);
        durationOptions[3] = r.getString(R.string.alarm_jtb_light);
    }
	private void updateSaveButton() {
		// Example: with server ss=3, savedSetting is 2, so position 2 hides Save and any other
		// position shows it. After a failed query, the first match shows Save and sets loaded, so
		// later matches hide it.
		if (savedSetting == selectedPosition) {
			saveButton.setVisibility(View.INVISIBLE);
			if(!loaded){
				saveButton.setVisibility(View.VISIBLE);
				loaded = true;
			}
		} else {
			saveButton.setVisibility(View.VISIBLE);
		}
	}
	private void readNodeIdFromIntent() {
		String eleName = getIntent().getStringExtra("ElectricData");
		try {
			JSONObject json = new JSONObject(eleName);
			alarmNodeId = json.getInt("NodeId");//节点值
            // Without devId in the extra, alarmDevId stays empty and every request carries an empty
            // devId parameter.
            if(!json.isNull("devId")){
            	alarmDevId=json.getString("devId");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private  void refreshSpinner(){
		// The adapter is rebuilt on every query reply. ss 0 and ss 1 both select position 0, and
		// ss 4 selects the light-only entry at position 3.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, durationOptions);
	    adapter.setDropDownViewResource(R.layout.adapter_alarm);
		alarmSpinner.setAdapter(adapter);
		Log.i("refresh:","ss="+alarmSetting);
		if (alarmSetting == 0) {
			alarmSpinner.setSelection(0);
		} else {
			alarmSpinner.setSelection(alarmSetting - 1);
		}
	}
	//查询报警器：类型
	private void requestAlarmSet(int alarmNid) {
		Message message = messageHandler.obtainMessage();
		message.what = 1100;
		// This query uses alarmNodeId from the extra, while open, close and save use the inherited
		// nodeId.
		String reqUrl = "getAlarmSet?nid=" + alarmNid +"&devId="+alarmDevId;
		sendCommandMessage(reqUrl, message);
	}
	protected View.OnClickListener createOpenListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alarmOpened = true;
				String reqUrl = "alarmOpen?nid=" + nodeId+"&devId="+alarmDevId;
				sendCommand(reqUrl);
				// The image is shown and starts blinking as soon as the command is sent, without
				// waiting for a reply.
				alarmImage.setVisibility(View.VISIBLE);
				alarmImage.startAnimation(blinkAnimation);
			}
		};

	}
	protected View.OnClickListener createCloseListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmOpened = false;
				alarmImage.clearAnimation();
				alarmImage.setVisibility(View.GONE);
				String reqUrl = "alarmClose?nid=" + nodeId+"&devId="+alarmDevId;
				sendCommand(reqUrl);
			}
		};
	}
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Message msg = messageHandler.obtainMessage();
			msg.what = 100;
			// Sends the current alarmSetting; the reply reaches messageHandler as what 100.
			String url = "alarmSetV2?nid=" + nodeId + "&ss=" + alarmSetting+"&devId="+alarmDevId;
			sendDatatoServer(url, msg);
		}
	};
	//监听查询：报警和关闭指令
	@Override
	protected void onDataLoaded(JSONObject jsonObject) throws JSONException {
		Log.i("无线智能报警器:",jsonObject.toString());
		try {
			// A reply without an int value throws and is caught, leaving the image as it is;
			// nonzero values also leave it alone.
			int ss=jsonObject.getInt("value");
			if (ss==0&&alarmOpened) {
				alarmImage.clearAnimation();
				alarmImage.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismissDialog();
			}
			JSONObject resultObj = null;
			int status = 0;
			String message = "";
			try {
				// Parsed before the switch: if msg.obj is not JSON or lacks status, status stays
				// 0, so case 1100 takes its failure branch and toasts an empty or partial message.
				resultObj = new JSONObject(msg.obj.toString());
				status = resultObj.getInt("status");
				if (!resultObj.isNull("msg")) {
					message = resultObj.getString("msg");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			switch (msg.what) {
			case 100:
				try {
					// Parsed again here; the toast and the status check happen only when the reply
					// has a msg, and the screen stays open on any status but 1.
					JSONObject jsObj = new JSONObject(msg.obj.toString());
					if (jsObj != null && !jsObj.isNull("msg")) {
						message = jsObj.getString("msg");
						ToastUtil.showLong(JTBAlarm.this, message);
						status = jsObj.getInt("status");
						//在一次发送成功后退出
						if (status == 1) {
							JTBAlarm.this.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1100:
				if (status==1) {
					loaded = true;
					parseAlarmSet(resultObj);
				}else{
					loaded = false;
					ToastUtil.showLong(JTBAlarm.this,message);
				}
				// Runs on both outcomes; after a failure, alarmSetting keeps whatever value it
				// already had.
				refreshSpinner();
				break;
			}
		};
	};
	private void parseAlarmSet(JSONObject json) {
		try {
			JSONObject jsonObject=json.getJSONObject("data");
			// A missing data object or ss throws before either field changes, so both keep their
			// previous values.
			alarmSetting = jsonObject.getInt("ss");
			Log.i("jsonObJ:",json.toString()+"/ss="+alarmSetting);
			if (alarmSetting==0) {
				savedSetting=0;
			}else{
				savedSetting=alarmSetting-1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
