/*
 * Shows an induction cooker's power as a watt label and sends level commands when buttons are
 * pressed. The field level is an index into wattLabels, from 0 to 7. The up and down buttons step
 * it within those bounds and send an inductionCooker request only when it actually changes. Three
 * preset buttons jump straight to fixed levels. Power off shows "--W" and calls sendOff without
 * touching level.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

public class InductionCookerActivity extends BaseEleActivity {
	private TextView wattView;
	private Button upFireButton, downFireButton, gruelButton, barbecueButton, waterButton,powerOffButton;
	/**
	 * Starts at 0 as an int field default. Power off does not reset it, so the next up or down
	 * press steps from the last level used.
	 */
	protected int level;
	private String[] wattLabels=new String[]{"180w","350w","500w","700w","1000w","1400w","1600w","1800w"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_induction_cooker);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
		wattView=(TextView)findViewById(R.id.tv_induction_watt);
		upFireButton=(Button)findViewById(R.id.btn_induction_upfire);
		downFireButton=(Button)findViewById(R.id.btn_induction_downfire);
		gruelButton=(Button)findViewById(R.id.btn_induction_gruel);
		barbecueButton=(Button)findViewById(R.id.btn_induction_barbecue);
		waterButton=(Button)findViewById(R.id.btn_induction_water);
		powerOffButton=(Button)findViewById(R.id.btn_induction_poweroff);
		upFireButton.setOnClickListener(clickListener);
		downFireButton.setOnClickListener(clickListener);
		gruelButton.setOnClickListener(clickListener);
		barbecueButton.setOnClickListener(clickListener);
		waterButton.setOnClickListener(clickListener);
		powerOffButton.setOnClickListener(clickListener);
	}
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_induction_upfire:
				// at the top level the watt label stays at its maximum
				if (level>=wattLabels.length-1) {
					wattView.setText(wattLabels[wattLabels.length-1]);
					level=wattLabels.length-1;
				}else {
					wattView.setText(wattLabels[level+1]);
					level=level+1;
					// The request carries the level index, not the watt label, and ends with CRLF.
					String reqUrl = "inductionCooker?nid="+nodeId+"&level="+level+"&devId="+devId+"\r\n";
					sendCommand(reqUrl);
				}
				break;
			case R.id.btn_induction_downfire:
				// At level 0 a down press only redraws "180w" and sends no request.
				if (level==0) {
					wattView.setText(wattLabels[level]);
					level=0;
				}else {
					wattView.setText(wattLabels[level-1]);
					level=level-1;
					String reqUrl = "inductionCooker?nid="+nodeId+"&level="+level+"&devId="+devId+"\r\n";
					sendCommand(reqUrl);
				}
				break;
			case R.id.btn_induction_gruel:
				// Each preset pairs a label with a wattLabels index: 4 with "1000w", 5 with
				// "1400w", 7 with "1800w". The up and down buttons read labels by level, so
				// changing the table or these values must keep them matched.
				wattView.setText("1000w");
				level=4;
				// Declared inside this case, reqUrl is still in scope for the later cases because
				// they share the switch block, and each of them assigns it before use.
				String   reqUrl;
				reqUrl = "inductionCooker?nid="+nodeId+"&level="+level+"&devId="+devId+"\r\n";
				sendCommand(reqUrl);
				break;
			case R.id.btn_induction_barbecue:
				wattView.setText("1400w");
				level=5;
				reqUrl = "inductionCooker?nid="+nodeId+"&level="+level+"&devId="+devId+"\r\n";
				sendCommand(reqUrl);
				break;
			case R.id.btn_induction_water:
				wattView.setText("1800w");
				level=7;
				reqUrl = "inductionCooker?nid="+nodeId+"&level="+level+"&devId="+devId+"\r\n";
				sendCommand(reqUrl);
				break;
			case R.id.btn_induction_poweroff:
				// Power off goes through sendOff rather than a level request, and level keeps its
				// value.
				wattView.setText("--W");
				sendOff();
				break;
			default:
				break;
			}
			
		}
	};
    @Override  
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
        super.onCreateContextMenu(menu, v, menuInfo);  
        
    }  
    @Override
    protected void onResume() {
        super.onResume();
    }
}
