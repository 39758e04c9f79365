/*
 * Drives a microwave oven screen: six mode buttons pick a fire level from 1 to 6 and copy their
 * label into the mode text, two buttons raise the cooking minutes within 0 to 95, and one toggle
 * starts or stops the oven. Choosing a mode or a time only updates local fields and the display;
 * nothing is sent until the toggle starts the oven, when the current fire level and minutes go out
 * in one command through the inherited sendCommand. Stopping goes through sendOff. All clicks
 * share a single listener that dispatches on the view id.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

public class MicrowaveOvenActivity extends BaseEleActivity {
	private LinearLayout stateLayout;
	private TextView modeText;
	private TextView timeText;
	
	private Button defaultButton;
	private Button lowerFireButton;
	private Button mLowerFireButton;
	private Button middleFireButton;
	private Button mHighFireButton;
	private Button highFireButton;
	private Button coarseStepButton;
	private Button fineStepButton;
	private Button openCloseButton;
	/**
	 * Minutes added per press of the coarse and fine time buttons.
	 */
	private int coarseStep = 10;
	private int fineStep = 1;
	/**
	 * These two fields are static, so every instance of this activity shares them and a new
	 * instance does not reset them; onCreate does not copy them back into the time text or the
	 * toggle label.
	 */
	private static int minutes = 0;
	private static boolean running = false;
	/**
	 * Fire level sent with the start command, from 1 for the default mode up to 6 for high fire.
	 */
	private int fireLevel = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_microwaveoven);	
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
		
		stateLayout = (LinearLayout) findViewById(R.id.line_microwave_state);
		modeText = (TextView) findViewById(R.id.tv_microwave_mode);
		timeText = (TextView) findViewById(R.id.tv_microwave_time);
		
		defaultButton = (Button) findViewById(R.id.btn_microwave_default);
		lowerFireButton = (Button) findViewById(R.id.btn_microwave_lowerfire);
		mLowerFireButton = (Button) findViewById(R.id.btn_microwave_mlowerfire);
		middleFireButton = (Button) findViewById(R.id.btn_microwave_middlefire);
		mHighFireButton = (Button) findViewById(R.id.btn_microwave_mhighfire);
		highFireButton = (Button) findViewById(R.id.btn_microwave_highfire);
		coarseStepButton = (Button) findViewById(R.id.btn_microwave_10ftime);
		fineStepButton = (Button) findViewById(R.id.btn_microwave_1ftime);
		openCloseButton = (Button) findViewById(R.id.btn_microwave_open_close);
		
		defaultButton.setOnClickListener(clickListener);
		lowerFireButton.setOnClickListener(clickListener);
		mLowerFireButton.setOnClickListener(clickListener);
		middleFireButton.setOnClickListener(clickListener);
		mHighFireButton.setOnClickListener(clickListener);
		highFireButton.setOnClickListener(clickListener);
		coarseStepButton.setOnClickListener(clickListener);
		fineStepButton.setOnClickListener(clickListener);
		openCloseButton.setOnClickListener(clickListener);		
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
				// Mode cases change only the label and fireLevel, the time cases cycle the
				// minutes, and the last case toggles running.
				switch (v.getId()) {
				case R.id.btn_microwave_default:
					modeText.setText(defaultButton.getText());
					fireLevel = 1;
					break;
				case R.id.btn_microwave_lowerfire:
					modeText.setText(lowerFireButton.getText());
					fireLevel = 2;
					break;
				case R.id.btn_microwave_mlowerfire:
					modeText.setText(mLowerFireButton.getText());
					fireLevel = 3;
					break;
				case R.id.btn_microwave_middlefire:
					modeText.setText(middleFireButton.getText());
					fireLevel = 4;
					break;
				case R.id.btn_microwave_mhighfire:
					modeText.setText(mHighFireButton.getText());
					fireLevel = 5;
					break;
				case R.id.btn_microwave_highfire:
					modeText.setText(highFireButton.getText());
					fireLevel = 6;
					break;
				case R.id.btn_microwave_10ftime:
					// The coarse button wraps: at exactly 95 it returns to 0, a step that would
					// pass 95 stops at 95, and otherwise it adds 10. From 80 one press gives 90;
					// from 88 one press gives 95 and the next gives 0.
					if (minutes == 95) {
						timeText.setText("0");
						minutes = 0;
						break;						
					}else if((minutes + coarseStep) <= 95){	
						minutes = minutes + coarseStep;
						timeText.setText("" + minutes);
					}else {
		    			minutes = 95;
						timeText.setText("" + minutes);
					}
					break;
				case R.id.btn_microwave_1ftime:
					// Below 95 each press adds one minute; at 95 it wraps to 0, so 94 goes to 95
					// and then to 0.
					if (minutes < 95) {
						minutes = minutes + fineStep;
						timeText.setText("" + minutes);
					}else{
						minutes = 0;
						timeText.setText("" + minutes + " ");
					}
					break;
				case R.id.btn_microwave_open_close:
					// Starting sends the current fireLevel and minutes along with the inherited
					// nodeId and devId, ending in CRLF; for example, level 4 and 30 minutes give
					// fire=4&time=30.
					if (!running) {
						openCloseButton.setText(getResources().getText(R.string.mirc_fire_close));
						stateLayout.setBackgroundResource(R.drawable.microwaven_ele_on);
						running = true;
						//发送火力和时间控制命令
						String closeOrder="microWaveOven"+"?nid="+nodeId+"&fire="+fireLevel+"&time="+minutes+"&devId="+devId+"\r\n";
		                sendCommand(closeOrder);
					}else{
						// Stopping sends no fire or time, and the stored values stay as they are
						// for the next start.
						openCloseButton.setText(getResources().getText(R.string.mirc_fire_open));
						stateLayout.setBackgroundResource(R.drawable.microwaven_ele_normal);
						running = false;
						//发送控制关闭命令
						sendOff();
					}
					break;
				default:
					break;
				}
			}
		};
}
