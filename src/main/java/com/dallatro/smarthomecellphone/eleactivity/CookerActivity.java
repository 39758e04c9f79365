/*
 * Runs a rice cooker control screen. Seven mode buttons each set a level from 1 to 7 and a
 * starting time. Two buttons step that time within limits set per mode, and two more send either
 * an off request or a command built from the current level and time. Every button goes through one
 * shared click listener, which keeps its state in the mode, hours and displayTime fields. The user
 * is expected to pick a mode, optionally adjust it, then confirm; confirming before any mode is
 * picked sends level 0 with time 0.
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
import com.dallatro.smarthomecellphone.unit.ToastUtil;

/**
 * Screen for one cooker device; nodeId, devId, backLabel and electricName come from
 * BaseEleActivity.
 */
public class CookerActivity extends BaseEleActivity{

	/**
	 * 0 until a mode button is pressed, then 1 to 7 in button order; this number is sent as the
	 * level.
	 */
	public int mode = 0;
    /**
     * Chosen duration. Modes 3 to 5 step it by 0.5 and mode 6 steps it by 1; the other modes leave
     * it unchanged.
     */
    public float hours = 0;
    /**
     * Value shown in timeView and sent as t: hours times 10 for modes 3 to 5, hours itself for
     * mode 6, and 0 for modes 1, 2 and 7.
     */
    public int displayTime = 0;
    private Button normalRiceButton, quickRiceButton, porridgeButton, nutritionPorridgeButton, soupButton, steamButton,
            keepWarmButton, addTimeButton, reduceTimeButton,closeButton, ensureButton;
    private TextView modeView, timeView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below, or they return null.
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_ecooker);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel,electricName);
        modeView = (TextView) findViewById(R.id.tv_cooker_mode);
        timeView = (TextView) findViewById(R.id.tv_cooker_time);
        normalRiceButton = (Button) findViewById(R.id.btn_cooker_zhufan);
        quickRiceButton = (Button) findViewById(R.id.btn_cooker_kuaizhu);
        porridgeButton = (Button) findViewById(R.id.btn_cooker_rezhou);
        nutritionPorridgeButton = (Button) findViewById(R.id.btn_cooker_yingyangzhou);
        soupButton = (Button) findViewById(R.id.btn_cooker_tang);
        steamButton = (Button) findViewById(R.id.btn_cooker_zheng);
        keepWarmButton = (Button) findViewById(R.id.btn_cooker_baoxian);
        addTimeButton = (Button) findViewById(R.id.btn_cooker_addtime);
        reduceTimeButton = (Button) findViewById(R.id.btn_cooker_reducetime);
        closeButton = (Button) findViewById(R.id.btn_cooker_close);
        ensureButton = (Button) findViewById(R.id.btn_cooker_ensure);

        // All eleven buttons share clickListener, which tells them apart by view id.
        normalRiceButton.setOnClickListener(clickListener);
        quickRiceButton.setOnClickListener(clickListener);
        porridgeButton.setOnClickListener(clickListener);
        nutritionPorridgeButton.setOnClickListener(clickListener);
        soupButton.setOnClickListener(clickListener);
        steamButton.setOnClickListener(clickListener);
        keepWarmButton.setOnClickListener(clickListener);
        addTimeButton.setOnClickListener(clickListener);
        reduceTimeButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        ensureButton.setOnClickListener(clickListener);
	}

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                // Modes 1, 2 and 7 reset displayTime to 0 but keep the old hours. The add and
                // reduce buttons do nothing for them, because their inner switch falls to default.
                case R.id.btn_cooker_zhufan:
                    modeView.setText(normalRiceButton.getText());
                    mode = 1;
                    displayTime = 0;
                    timeView.setText(""+displayTime);
                    break;
                case R.id.btn_cooker_kuaizhu:
                    modeView.setText(quickRiceButton.getText());
                    mode = 2;
                    displayTime = 0;
                    timeView.setText(""+displayTime);
                    break;
                case R.id.btn_cooker_rezhou:
                    modeView.setText(porridgeButton.getText());
                    mode = 3;
                    // Porridge starts at 1.5, shown as 15; the reduce limit below uses the same
                    // value, so this is also the minimum.
                    hours = 1.5f;
                    displayTime = (int) (hours*10);
                    timeView.setText(""+displayTime);
                    break;
                case R.id.btn_cooker_yingyangzhou:
                    modeView.setText(nutritionPorridgeButton.getText());
                    mode = 4;
                    hours = 1f;
                    displayTime = (int) (hours*10);
                    timeView.setText(""+displayTime);
                    break;
                case R.id.btn_cooker_tang:     //Soup model
                    modeView.setText(soupButton.getText());
                    mode = 5;
                    hours = 2f;
                    displayTime = (int) (hours*10);
                    timeView.setText(""+displayTime);
                    break;
                case R.id.btn_cooker_zheng:
                    modeView.setText(steamButton.getText());
                    mode = 6;
                    // Steam is not multiplied by 10, so 20 is shown as 20.
                    hours = 20f;
                    displayTime = (int) hours;
                    timeView.setText(""+displayTime);
                    break;
                case R.id.btn_cooker_baoxian:
                    modeView.setText(keepWarmButton.getText());
                    mode = 7;
                    displayTime = 0;
                    timeView.setText(""+displayTime);
                    break;
                case R.id.btn_cooker_addtime:

                    // Each limit is tested before the step, so a value one step below the cap can
                    // still reach it. For example, mode 3 at 3.5 goes to 4.0, shown as 40, and the
                    // next press only shows the max-time toast.
                    switch (mode){
                        case 3:
                            if (hours >= 4f){
                                ToastUtil.showShortResource(CookerActivity.this,R.string.cooker_max_time);
                            }else {
                                // 0.5 is exact in float, so hours times 10 stays a whole number.
                                // For example, 1.5 plus 0.5 gives 2.0, and (int) 20.0 is 20.
                                hours += 0.5;
                                displayTime = (int)(hours*10);
                            }
                            break;
                        case 4:
                            // Mode 4 runs from 1.0 to 3.0, shown as 10 to 30.
                            if (hours >= 3f){
                                ToastUtil.showShortResource(CookerActivity.this,R.string.cooker_max_time);
                            }else{
                                hours += 0.5;
                                displayTime = (int)(hours*10);
                            }
                            break;
                        case 5:     //Soup model
                            // Soup runs from 2.0 to 4.0, shown as 20 to 40.
                            if (hours >= 4f) {
                                ToastUtil.showShortResource(CookerActivity.this,R.string.cooker_max_time);
                            }else{
                                hours += 0.5;
                                displayTime = (int)(hours*10);
                            }
                            break;
                        case 6:
                            // Steam runs from 20 to 60 in whole steps.
                            if (hours >= 60f){
                                ToastUtil.showShortResource(CookerActivity.this,R.string.cooker_max_time);
                            }else{
                                hours ++;
                                displayTime = (int)hours;
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs even when a limit toast was shown, so the unchanged value is simply
                    // written again.
                    timeView.setText("" + displayTime);
                    break;
                case R.id.btn_cooker_reducetime:
                    switch (mode){
                        case 3:
                            // Each lower bound equals the mode's starting value, so the time can
                            // never drop below the preset.
                            if (hours <= 1.5){
                                ToastUtil.showShortResource(CookerActivity.this,R.string.cooker_min_time);
                            }else {
                                hours -= 0.5;
                                displayTime = (int)(hours*10);
                            }
                            break;
                        case 4:
                            if (hours <= 1f){
                                ToastUtil.showShortResource(CookerActivity.this,R.string.cooker_min_time);
                            }else{
                                hours -= 0.5;
                                displayTime = (int)(hours*10);
                            }
                            break;
                        case 5:     //Soup model
                            if (hours <= 2f) {
                                ToastUtil.showShortResource(CookerActivity.this,R.string.cooker_min_time);
                            }else{
                                hours -= 0.5;
                                displayTime = (int)(hours*10);
                            }
                            break;
                        case 6:
                            if (hours <= 20f){
                                ToastUtil.showShortResource(CookerActivity.this,R.string.cooker_min_time);
                            }else{
                                hours --;
                                displayTime = (int)hours;
                            }
                            break;
                        default:
                            break;
                    }
                    timeView.setText("" + displayTime);
                    break;
                case R.id.btn_cooker_close:
                    // Only the display is reset. mode, hours and displayTime keep their values, so
                    // pressing confirm afterwards resends them.
                    timeView.setText("0");

                    sendOff();
                    break;
                case R.id.btn_cooker_ensure:

                    // Sends level and time as they are, with no check that a mode was picked; the
                    // command ends with CR LF.
                    sendCommand("cooker?nid="+nodeId+"&level="+mode+"&t="+displayTime+"&devId="+devId+"\r\n");
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Adds nothing to the superclass behavior.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
    }

	/**
	 * Only calls the superclass; no state is refreshed here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
