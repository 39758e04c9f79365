/*
 * Sets up a cabinet with an upper and a lower program chosen by cycling through fixed label lists,
 * then sends the chosen indices together in one command. The setting buttons only move an index
 * and update the labels; nothing is sent until the finish button is pressed. The open and close
 * buttons send the base class's on and off commands and show or hide the indicator image.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

public class DcabinetActivity extends BaseEleActivity {
    private ImageView lightImage;
    private Button closeButton;
    private Button openButton;
    private Button settingUpButton;
    private Button settingDownButton;
    private Button settingFinishButton;
    /**
     * upModes and upTimes are parallel seven-entry arrays: the same upIndex picks a program label
     * and its duration, and index 0 is the off entry.
     */
    private String[] upModes;
    private String[] upTimes;
    private String[] downModes = null;
    /**
     * Being static, both indices outlive this activity instance, so a reopened screen keeps
     * cycling from the last indices used while the labels show the layout defaults.
     */
    private static int upIndex = 0;
    private static int downIndex = 0;  
    private TextView upModeText;
    private TextView timeText;
    private TextView downModeText;
    private String minuteUnit = "";
    private String disinfectLabel = "";
    private String freshKeepingLabel = "";
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_dcabinet);
        
        // Labels must be built before any click, since the click handler reads these arrays
        // without null checks.
        initLabels();

     	HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name,
				R.id.tv_ele_name);
		headerBar.setTexts(backLabel, electricName);
		
        lightImage = (ImageView) findViewById(R.id.image_dcabinet_lightup);
        upModeText = (TextView) findViewById(R.id.tv_dcabinet_modeup);
        downModeText = (TextView) findViewById(R.id.tv_dcabinet_modedown);
        timeText = (TextView) findViewById(R.id.tv_dcabinet_time);

        settingUpButton = (Button) findViewById(R.id.btn_dcabinet_settingup);
        settingDownButton = (Button) findViewById(R.id.btn_dcabinet_settingdown);
        settingFinishButton = (Button) findViewById(R.id.btn_dcabinet_settingfinish);
        closeButton = (Button) findViewById(R.id.btn_dcabinet_close);
        openButton = (Button) findViewById(R.id.btn_dcabinet_open);
        
        settingUpButton.setOnClickListener(clickListener);
        settingDownButton.setOnClickListener(clickListener);
        settingFinishButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
    }

    private void initLabels() {
        Resources res = this.getResources();
        minuteUnit = getResources().getString(
                R.string.dcabinet_minute);
        disinfectLabel = getResources().getString(
                R.string.dcabinet_up_disinfect);
        freshKeepingLabel = getResources().getString(
                R.string.dcabinet_up_fresh_keeping);
        
        // Entries 1 to 3 are disinfect at 60, 90 and 120 minutes and entries 4 to 6 are fresh
        // keeping at 30, 60 and 90 minutes, each built as label, space, number, space, unit.
        upModes = new String[] {
                res.getString(R.string.dcabinet_off_up), disinfectLabel + " 60 " + minuteUnit,
                disinfectLabel + " 90 " + minuteUnit, disinfectLabel + " 120 " + minuteUnit,
                freshKeepingLabel + " 30 " + minuteUnit, freshKeepingLabel + " 60 " + minuteUnit,
                freshKeepingLabel + " 90 " + minuteUnit
        };
        
        // The first entry's "00 (m)" text is not built from minuteUnit.
        upTimes = new String[] {
                "00 (m)", "60 " + minuteUnit, "90 " + minuteUnit,
                "120 " + minuteUnit, "30 " + minuteUnit,
                "60 " + minuteUnit, "90 " + minuteUnit
        };

        // Three lower programs, with index 0 the off entry, so downIndex runs 0..2.
        downModes = new String[] {
                res.getString(R.string.dcabinet_off_down), res.getString(R.string.dcabinet_down_drying),
                res.getString(R.string.dcabinet_down_disinfect)
        };
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	 switch (v.getId()) {
             case R.id.btn_dcabinet_settingup:
                 // Wraps at the end: index 6 goes back to 0, and the time line is rebuilt as the
                 // time label, a full-width colon and the matching upTimes entry.
                 if (upIndex < (upModes.length - 1)) {
                     upIndex++;
                 } else {
                     upIndex = 0;
                 }
                 upModeText.setText(upModes[upIndex]);
                 timeText.setText(getString(R.string.dcabinet_time)
                         + " " + "\uff1a" + " " + upTimes[upIndex]);

                 break;
             case R.id.btn_dcabinet_settingdown:
                 // Same wrap for the lower list, with 2 going back to 0.
                 if (downIndex < (downModes.length - 1)) {
                     downIndex++;
                 } else {
                     downIndex = 0;
                 }

                 downModeText.setText(downModes[downIndex]);
                 break;
             case R.id.btn_dcabinet_settingfinish:
             	lightImage.setVisibility(View.VISIBLE);
             	// The command sends the raw indices, so the order of the arrays decides the values
             	// the device receives.
             	sendCommand( 
             			"dcabinet?nid=" + nodeId + "&up=" + upIndex + "&down=" + downIndex
             			+ "&devId=" + devId + "\r\n");
             	 break;
             case R.id.btn_dcabinet_open:
            	lightImage.setVisibility(View.VISIBLE);
            	sendOn();
            	 break;
             case R.id.btn_dcabinet_close:
            	 lightImage.setVisibility(View.GONE);
            	 // Only the labels revert to the off entries; upIndex and downIndex keep their
            	 // values and a later finish sends them.
            	 upModeText.setText(upModes[0]);
                 downModeText.setText(downModes[0]);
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
