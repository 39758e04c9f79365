/*
 * Shows a device position as a 0–100 percent slider, a label and a vertically shifted image, and
 * sends setPosition, setStopRun and setReversal commands for the inherited nodeId and devId.
 * onCreate inflates the layout first, then findView binds the widgets and buttons, then initValue
 * seeds everything from the Status field of electricData. Dragging moves the label and image at
 * once but sends only on release, and onDataLoaded feeds pushed values for this node back into the
 * same three widgets.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 晾衣架
 * 
 */

public class Hanger extends BaseEleActivity {
	private SeekBar seekBar;
	
	/**
	 * Last reversal value this screen sent. It starts false, so the first tap sends value=1, and
	 * it is never read from electricData.
	 */
	private boolean reversed;
	private ImageView imgOn;
	private TextView topBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.view_hanger);
		//获取控件
		findView();
		HeaderBar bar = new HeaderBar(this, R.id.tv_room_name,
				R.id.tv_ele_name);
		bar.setTexts(backLabel, electricName);
		
		//初始化值
		initValue();

	}

	@Override
	public void findView() {
		seekBar=(SeekBar) findViewById(R.id.seekBar);
		imgOn=(ImageView) findViewById(R.id.img_on);
		topBar=(TextView) findViewById(R.id.topbar);
		
		findViewById(R.id.btn_stop).setOnClickListener(createStopListener());
		
		findViewById(R.id.btnReversal).setOnClickListener(createReversalListener());
		
	}

	/**
	 * If Status is missing, value stays 0, so the slider and image sit at 0 while the label and
	 * controlValue are left unset. The listener is attached after setProgress, so this first value
	 * fires no onProgressChanged and scrollImage is called directly instead.
	 */
	@Override
	public void initValue() {
		
		int value=0;
		try {
			//获取控制值
			value=electricData.getInt("Status");
			//赋值给controlValue
			controlValue=value;
			topBar.setText(value+"%");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(createSeekBarListener());
		
		//滚动图片
		scrollImage(value);
	}

	/**
	 * seekBar控制滑块事件
	 */
	private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
		return new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekbar) {
				// Only the released position is sent, not each step of the drag.
				sendCommand("setPosition?nid="+nodeId+"&value="+seekbar.getProgress()+"&devId="+devId+"\r\n");
			}

			public void onStartTrackingTouch(SeekBar seekbar) {
				controlValue=seekBar.getProgress();
			}

			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// This also runs when onDataLoaded calls setProgress, so pushed values move the
				// label and image too.
				final int current = seekbar.getProgress();
				
				runOnUiThread(new Runnable() {
					public void run() {
						topBar.setText(current+"%");
					}
				});
				
				//滚动图片
				scrollImage(current);
				
			}
		};
	}
	
	/**
	 * 停止控制
	 */

	protected View.OnClickListener createStopListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				sendCommand("setStopRun?nid="+nodeId+"&devId="+devId);
			}
		};
	}
	
	
	/**
	 * 反转控制
	 */

	protected View.OnClickListener createReversalListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The flag flips right after sending, whatever the reply is; 10001 is handed to
				// sendCommandWithWhat as the message code.
				if(reversed){
					sendCommandWithWhat("setReversal?nid="+nodeId+"&value=0&devId="+devId+"\r\n", 10001);
					reversed=false;
				}else{
					sendCommandWithWhat("setReversal?nid="+nodeId+"&value=1&devId="+devId+"\r\n", 10001);
					reversed=true;	
				}
				
			}
		};
	}

	
	public void scrollImage(int value) {
		// The offset in dp grows as the value falls: 100 gives 0, 50 gives 105 and 0 gives 210. It
		// is converted to pixels before scrolling.
		double s = (100 - value) * 2.1;
		//滚动图片
		imgOn.scrollTo(0, DensityUtil.dpToPx(this, s));
	}

	
	@Override
	protected void onDataLoaded(JSONObject data) throws JSONException {
		int nid=0,value=0;
		try {
			nid=data.getInt("nid");
			value=data.getInt("value");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The label, slider and image follow only this node. If parsing fails, nid stays 0.
		if (nodeId==nid) {
			//顶部文字
			topBar.setText(value+"%");
			// setProgress notifies the listener only when the value changes, so the label and
			// scroll calls here also cover an unchanged value.
			seekBar.setProgress(value);
			//滚动图片
			scrollImage(value);
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	

}
