/*
 * Sends range hood commands from six buttons through one click listener. Open, high speed, slow
 * speed, light on and light off each build a rangehood query with the inherited nodeId and devId,
 * while close goes through the inherited sendOff. The speed parameter selects the function, 1 and
 * 2 for fan speeds and 3 for the light, and status carries 100 for on and 0 for off. Each press
 * sends a fixed command regardless of earlier presses.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

public class RangeHoodActivity extends BaseEleActivity {
	private Button lightOnButton;
	private Button lightOffButton;
	private Button openButton;
	private Button closeButton;
	private Button highSpeedButton;
	private Button slowSpeedButton;
	private int speedLevel = 0; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_rangehood);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
		
		openButton = (Button) findViewById(R.id.btn_rangehood_open);
		closeButton = (Button) findViewById(R.id.btn_rangehood_close);
		highSpeedButton = (Button) findViewById(R.id.btn_rangehood_highspeed);
		slowSpeedButton = (Button) findViewById(R.id.btn_rangehood_slowspeed);
		lightOnButton = (Button) findViewById(R.id.btn_rangehood_lighton);
		lightOffButton = (Button) findViewById(R.id.btn_rangehood_lightoff);
		
		openButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		highSpeedButton.setOnClickListener(clickListener);
		slowSpeedButton.setOnClickListener(clickListener);
		lightOnButton.setOnClickListener(clickListener);
		lightOffButton.setOnClickListener(clickListener);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    /**
     * 按钮点击事件
     */
	 View.OnClickListener clickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each case issues exactly one command and changes no view.
				switch (v.getId()) {
				case R.id.btn_rangehood_open:
					//发送控制打开命令
					String openOrder="rangehood"+"?nid="+nodeId+"&speed="+2+"&status="+100+"&devId="+devId+"\r\n";
			        // Open sends speed 2 with status 100, the same values as the high speed
			        // button, ending in CRLF.
			        sendCommand(openOrder);                  	
					break;
				case R.id.btn_rangehood_close:
					//发送控制关闭命令                   
					sendOff();                  
					// Close uses sendOff rather than a rangehood query with status 0.
					break;
				case R.id.btn_rangehood_highspeed:
					//发送高速命令
					String opOrder="rangehood"+"?nid="+nodeId+"&speed="+2+"&status="+100+"&devId="+devId;
			        // High speed uses speed 2 and status 100; slow speed below uses speed 1.
			        sendCommand(opOrder);                  	
					break;
				case R.id.btn_rangehood_slowspeed:
					//发送低速命令
					String onOrder="rangehood"+"?nid="+nodeId+"&speed="+1+"&status="+100+"&devId="+devId;
			        sendCommand(onOrder);                    
					break;
				case R.id.btn_rangehood_lighton:
					//发送开灯命令
					String openLightC="rangehood"+"?nid="+nodeId+"&speed="+3+"&status="+100+"&devId="+devId+"\r\n";
			        // Light on and light off share speed 3 and differ only in status, 100 versus
			        // 0.
			        sendCommand(openLightC);                  	
					break;
				case R.id.btn_rangehood_lightoff:
					//发送关灯命令
					String closeLightC="rangehood"+"?nid="+nodeId+"&speed="+3+"&status="+0+"&devId="+devId+"\r\n";
			        sendCommand(closeLightC);                     
					break;
				default:
					break;
				}
			}
		};
}
