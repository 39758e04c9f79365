/*
 * Drives a seven-level water heater screen. onCreate inflates the layout, sets the header to the
 * back label and appliance name, and binds one shared click listener to seven level buttons and a
 * close button. That listener both updates the level text and sends a control line. Level buttons
 * send a "waterHeater" query carrying nodeId, devId and the level number, while close shows "0"
 * and goes through sendOff instead. No state is kept beyond the views, and the text shown is
 * whatever the last pressed button said.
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

/**
 * 热水器
 */

public class WaterHeaterActivity extends BaseEleActivity {

    /**
     * Shows the level chosen last: the pressed button's own label, or "0" after close.
     */
    private TextView gearsText;
    private Button gears1Button;
    private Button gears2Button;
    private Button gears3Button;
    private Button gears4Button;
    private Button gears5Button;
    private Button gears6Button;
    private Button gears7Button;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_waterheater);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
        gearsText = (TextView) findViewById(R.id.tv_waterheater_gears);
        gears1Button = (Button) findViewById(R.id.btn_waterheater_Gears1);
        gears2Button = (Button) findViewById(R.id.btn_waterheater_Gears2);
        gears3Button = (Button) findViewById(R.id.btn_waterheater_Gears3);
        gears4Button = (Button) findViewById(R.id.btn_waterheater_Gears4);
        gears5Button = (Button) findViewById(R.id.btn_waterheater_Gears5);
        gears6Button = (Button) findViewById(R.id.btn_waterheater_Gears6);
        gears7Button = (Button) findViewById(R.id.btn_waterheater_Gears7);
        closeButton = (Button) findViewById(R.id.btn_waterheater_close);

        // All eight buttons share one listener, which tells them apart by view id. The listener is
        // a field initializer, so it already exists when onCreate runs and cannot be null here.
        gears1Button.setOnClickListener(clickListener);
        gears2Button.setOnClickListener(clickListener);
        gears3Button.setOnClickListener(clickListener);
        gears4Button.setOnClickListener(clickListener);
        gears5Button.setOnClickListener(clickListener);
        gears6Button.setOnClickListener(clickListener);
        gears7Button.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Adds no items of its own; the menu is whatever the superclass builds.
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Each level case copies its button's label into gearsText before sending, so the screen
     * changes even before any reply. For example, pressing the third button sends
     * "waterHeater?nid=<nodeId>&devId=<devId>&level=3" followed by a carriage return and line
     * feed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_waterheater_Gears1:
                    gearsText.setText(gears1Button.getText());
                    sendCommand("waterHeater" + "?nid=" + nodeId+ "&devId=" + devId + "&level=" + 1 + "\r\n");
                    break;
                case R.id.btn_waterheater_Gears2:
                    gearsText.setText(gears2Button.getText());
                    sendCommand("waterHeater" + "?nid=" + nodeId+ "&devId=" + devId + "&level=" + 2 + "\r\n");
                    break;
                case R.id.btn_waterheater_Gears3:
                    gearsText.setText(gears3Button.getText());
                    sendCommand("waterHeater" + "?nid=" + nodeId+ "&devId=" + devId + "&level=" + 3 + "\r\n");
                    break;
                case R.id.btn_waterheater_Gears4:
                    gearsText.setText(gears4Button.getText());
                    sendCommand("waterHeater" + "?nid=" + nodeId+ "&devId=" + devId + "&level=" + 4 + "\r\n");
                    break;
                case R.id.btn_waterheater_Gears5:
                    gearsText.setText(gears5Button.getText());
                    sendCommand("waterHeater" + "?nid=" + nodeId+ "&devId=" + devId + "&level=" + 5 + "\r\n");
                    break;
                case R.id.btn_waterheater_Gears6:
                    gearsText.setText(gears6Button.getText());
                    sendCommand("waterHeater" + "?nid=" + nodeId+ "&devId=" + devId + "&level=" + 6 + "\r\n");
                    break;
                case R.id.btn_waterheater_Gears7:
                    gearsText.setText(gears7Button.getText());
                    sendCommand("waterHeater" + "?nid=" + nodeId+ "&devId=" + devId + "&level=" + 7 + "\r\n");
                    break;
                // Close does not send level 0 as a query; it shows "0" locally and leaves the
                // command to sendOff.
                case R.id.btn_waterheater_close:
                    gearsText.setText("0");
                    sendOff();
                    break;
                // Clicks from any other view are ignored.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
}
