/*
 * Dimmer screen for one channel: the slider starts from the Status value in the MultiElectrics
 * entry at the index passed in the intent. Releasing the slider sends the level, and pushed data
 * for this node and channel moves the slider. When the activity stops, the final level is reported
 * to a listener shared by all instances.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.Callbacks;

import org.json.JSONException;
import org.json.JSONObject;

//可调亮度开关
public class Dimmer extends BaseEleActivity {
	private TextView nameText;
	private SeekBar seekBar;
	/**
	 * Set when electricType is "multidimmer"; it picks setLightness without a bit, otherwise
	 * setBitLightness addressed by zwavePort.
	 */
	private boolean multiDimmer=false;   //除了单路可调外加多路可调
	/**
	 * Stays 0 unless the MultiElectrics entry has a ZWavePort, so the bit command then addresses
	 * port 0.
	 */
	private int zwavePort = 0;
	
	private int controlIndex = -1;
	/**
	 * Static, so one listener set through setListener serves every Dimmer instance until it is
	 * replaced.
	 */
	private static Callbacks.ProgressCallback listener;
    private Button backButton;


	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dimmer);
		nameText = (TextView) findViewById(R.id.tv_name);
		 // 返回的按钮
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(createBackListener());
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        multiDimmer=electricType.equals("multidimmer");
		// -1 when the extra is missing; initValue then skips the JSON and the slider starts at 0.
		controlIndex = getIntent().getIntExtra("currentControlBit", -1);
        initValue();

		// Created after initValue, so initValue runs without this dialog.
		loadingDialog = new SendDataDialog(this, true, "dialog");
		
	}
	@Override
	public void initValue() {
		int p=0;
		try {
			// A JSON error anywhere in this block leaves p at what it had reached, so the slider
			// can start at 0 while the name and port are unread.
			if (controlIndex >= 0 && !electricData.isNull("MultiElectrics")) {
				p= electricData.getJSONArray("MultiElectrics").getJSONObject(controlIndex).getInt("Status");
				controlValue = p;
				
				if(!electricData.getJSONArray("MultiElectrics").getJSONObject(controlIndex).isNull("ZWavePort")){
					zwavePort = electricData.getJSONArray("MultiElectrics").getJSONObject(controlIndex).getInt("ZWavePort");
				}
				String elecName = electricData.getJSONArray("MultiElectrics").getJSONObject(
						controlIndex).getString("ElectricName");
				if (elecName != null) {
					nameText.setText(elecName);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("p:"+p);
		seekBar.setProgress(p);
		seekBar.setOnSeekBarChangeListener(createSeekBarListener());
	}

	private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
		return new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Keeps the level from before the drag; only the release sends a command.
				controlValue = Dimmer.this.seekBar.getProgress();
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//多路可调与单路可调分开
				if (multiDimmer) {
				sendCommand("setLightness?nid="+nodeId+"&value="+seekBar.getProgress()+"&devId="+devId+"\r\n");
				}else {
					sendCommand("setBitLightness?nid="+nodeId+"&bit="+zwavePort+"&value="+seekBar.getProgress()+"&devId="+devId+"\r\n");
				}
			}
		};
	}
	 // 返回按钮的监听器
    protected View.OnClickListener createBackListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

    @Override
	protected void onDataLoaded(JSONObject dataObj) throws JSONException {
		int nid = 0;
		int value = 0;
		int bit = -1;
		try {
			nid= dataObj.getInt("nid");
			value = dataObj.getInt("value");
			if(!dataObj.isNull("bit")){
			bit= dataObj.getInt("bit");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (nodeId==nid) {
			// bit in pushed data is one-based against the zero-based controlIndex: controlIndex 0
			// matches bit 1. A missing bit stays -1 and never matches.
			if ((controlIndex+1)==bit) {
				seekBar.setProgress(value);
			}
		}
	}

	
	public static void setListener(Callbacks.ProgressCallback listener) {
		Dimmer.listener = listener;
	}
	@Override
	protected void onStop() {
		super.onStop();
        // The level is reported on every stop, including when the user never moved the slider.
        if (listener != null) {
            listener.onProgress(nodeId, controlIndex, seekBar.getProgress());
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

}
