/*
 * Remote-controls a Wi-Fi air conditioner by holding its whole state locally and sending the full
 * state on every change: power, temperature, mode, fan speed and two airflow settings. onClick
 * first checks that the appliance has a node. It then changes one field, by cycling an index or
 * stepping the temperature, refreshes the matching text, and calls sendAirCommand with a code for
 * the action taken. updatePowerView hides or shows the controls, so while off only the power image
 * can usefully be pressed. A match dialog, opened from its own button, pairs the device.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.WifiMatchDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

/**
 * Wifi空调
 */
public class WifiAircond extends BaseEleActivity implements View.OnClickListener {
    private Button gearSwitchBtn;
    private Button modelSwitchBtn;
    private Button handWindSwitchBtn;
    private Button autoWindSwitchBtn;
    private ImageView tempAddImg;
    private ImageView tempDecreaseImg;
    private ImageView powerImg;
    private TextView tempNumText;
    private TextView gearText;
    private TextView modelText;
    private TextView temMarkText;
    private TextView autoWindText;
    private TextView handWindText;
    /**
     * Toast text used when nodeId is -1 or 0. initStringArrays fills it, so it is empty until
     * then.
     */
    private String noMatchMessage = "";
    /**
     * Index into gearNames, 0 to 3, sent as speed 1 to 4.
     */
    private int gearIndex;
    private String[] gearNames;
    private int modelIndex;
    private String[] modelNames;
    /**
     * Index into autoWindNames, 0 or 1. Unlike the other indexes it is sent without adding 1.
     */
    private int autoWindIndex;
    private String[] autoWindNames;
    private int handWindIndex;
    private String[] handWindNames;
    /**
     * Kept between 16 and 30 by the plus and minus handlers.
     */
    private int temperature;
    private boolean powerOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_wifi_aircond);
        // findView runs first because it fills the view fields that updatePowerView uses below.
        // The header text it sets is then replaced on the next line by the back string.
        findView();
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getResources().getString(R.string.back), electricName);
        if (nodeId == -1 && nodeId != 0) {

        }
        // The arrays must exist before updatePowerView, which indexes into them once power is on.
        initStringArrays();

        // Starts off with gear 3 (high), mode 1 (cooling), auto wind 1 (the close label), hand
        // wind 0 (upward) and 16 degrees. Because power is false, the call below only hides the
        // controls.
        powerOn = false;
        gearIndex = 3;
        handWindIndex = 0;
        temperature = 16;
        modelIndex = 1;
        autoWindIndex = 1;
        updatePowerView();

        findViewById(R.id.btn_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiMatchDialog dialog = new WifiMatchDialog(WifiAircond.this);
                // The dialog gets type 0 plus this appliance's ids. The success callback is empty,
                // so a finished match changes no state on this screen.
                dialog.setType(0);
                dialog.setEntityId(electricId);
                dialog.setDevId(devId);
                dialog.setListener(new WifiMatchDialog.MatchFinishedListener() {
                    @Override
                    public void onMatchSuccess() {
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Builds the label arrays from string resources. Their lengths set the cycling ranges in
     * onClick: 4 speeds, 2 auto-wind states, 3 directions and 5 modes.
     */
    private void initStringArrays() {
        gearNames = new String[]{
                getResources().getString(R.string.air_model_auto),//自动
                getResources().getString(R.string.wifiair_low),//低
                getResources().getString(R.string.wifiair_middle),//中
                getResources().getString(R.string.wifiair_high)//高
        };

        autoWindNames = new String[]{
                getResources().getString(R.string.wifiair_open),//开启
                getResources().getString(R.string.wifiair_close)//关闭
        };
        handWindNames = new String[]{
                getResources().getString(R.string.wifiair_upward),//上
                getResources().getString(R.string.wifiair_middle),//中
                getResources().getString(R.string.wifiair_downward),//下
        };
        modelNames = new String[]{
                getResources().getString(R.string.air_model_auto),//自动
                getResources().getString(R.string.air_model_cold),//制冷
                getResources().getString(R.string.air_model_choushi),//除湿
                getResources().getString(R.string.air_model_blowing),//送风
                getResources().getString(R.string.air_model_hot),//制热
        };
        noMatchMessage = getString(R.string.air_NO_MATCH);
    }

    @Override
    public void findView() {

        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);

        handWindSwitchBtn = (Button) findViewById(R.id.btn_hand_wind);
        handWindSwitchBtn.setOnClickListener(this);

        autoWindSwitchBtn = (Button) findViewById(R.id.btn_auto_wind);
        autoWindSwitchBtn.setOnClickListener(this);

        gearSwitchBtn = (Button) findViewById(R.id.btn_wind_speed);
        gearSwitchBtn.setOnClickListener(this);

        modelSwitchBtn = (Button) findViewById(R.id.btn_model);
        modelSwitchBtn.setOnClickListener(this);

        tempAddImg = (ImageView) findViewById(R.id.img_tem_add);
        tempAddImg.setOnClickListener(this);

        tempDecreaseImg = (ImageView) findViewById(R.id.img_tem_decrease);
        tempDecreaseImg.setOnClickListener(this);


        powerImg = (ImageView) findViewById(R.id.img_power);
        powerImg.setOnClickListener(this);

        tempNumText = (TextView) findViewById(R.id.text_tem);
        modelText = (TextView) findViewById(R.id.text_model);
        temMarkText = (TextView) findViewById(R.id.text_tem_mark);
        autoWindText = (TextView) findViewById(R.id.text_auto_wind);
        handWindText = (TextView) findViewById(R.id.text_hand_wind);
        gearText = (TextView) findViewById(R.id.text_wind_speed);

    }

    @Override
    public void sendCommand(String cmd) {
        sendDatatoServer(cmd, newControlMessage());
    }

    @Override
    public void onClick(View v) {
        // Until the appliance has a node (nodeId -1 or 0), every click, power included, only shows
        // the no-match toast and nothing is sent.
        if (nodeId == -1 || nodeId == 0) {
            ToastUtil.showLong(this, noMatchMessage);
        } else {
            switch (v.getId()) {
                case R.id.btn_wind_speed:
                    // Each setting case does nothing while powered off. Cycling wraps: at the last
                    // index the next press returns to 0, so the gear goes from 3 (high) back to 0.
                    if (powerOn) {
                        if (gearIndex >= gearNames.length - 1) {
                            gearIndex = 0;
                        } else {
                            gearIndex++;
                        }
                        updateWindSpeedView();
                        sendAirCommand(3);
                    }
                    break;
                case R.id.btn_model:
                    if (powerOn) {
                        if (modelIndex >= modelNames.length - 1) {
                            modelIndex = 0;
                        } else {
                            modelIndex++;
                        }
                        updateModelView();
                        sendAirCommand(2);
                    }
                    break;
                case R.id.btn_auto_wind:
                    if (powerOn) {
                        if (autoWindIndex >= autoWindNames.length - 1) {
                            autoWindIndex = 0;
                        } else {
                            autoWindIndex++;
                        }
                        updateAutoWindView();
                        sendAirCommand(5);
                    }
                    break;
                case R.id.btn_hand_wind:
                    if (powerOn) {
                        if (handWindIndex >= handWindNames.length - 1) {
                            handWindIndex = 0;
                        } else {
                            handWindIndex++;
                        }
                        updateHandWindView();
                        sendAirCommand(4);
                    }
                    break;
                // At 30 the value stays put and the view is not refreshed, but code 6 is still
                // sent with temperature 30.
                case R.id.img_tem_add:
                    if (powerOn) {
                        if (temperature < 30) {
                            temperature++;
                            updateTempView();
                        } else {
                            temperature = 30;
                        }
                        sendAirCommand(6);
                    }
                    break;
                case R.id.img_tem_decrease:
                    if (powerOn) {
                        // The same holds at the lower bound 16: there is no change, yet code 7 is
                        // still sent.
                        if (temperature > 16) {
                            temperature--;
                            updateTempView();
                        } else {
                            temperature = 16;
                        }
                        sendAirCommand(7);
                    }
                    break;
                case R.id.img_power:
                    // Power flips before sending, so turning on sends power=1 with func 1, and
                    // turning off sends power=0.
                    powerOn = !powerOn;
                    updatePowerView();
                    sendAirCommand(1);
                    break;
                default:
                    break;
            }
        }
    }

    protected void updatePowerView() {
        // Off hides every reading and every control except the power image, which is why the
        // setting cases also check powerOn.
        if (!powerOn) {
            tempNumText.setVisibility(View.INVISIBLE);
            gearText.setVisibility(View.INVISIBLE);
            autoWindText.setVisibility(View.INVISIBLE);
            handWindText.setVisibility(View.INVISIBLE);
            temMarkText.setVisibility(View.INVISIBLE);
            modelText.setVisibility(View.INVISIBLE);

            autoWindSwitchBtn.setVisibility(View.INVISIBLE);
            handWindSwitchBtn.setVisibility(View.INVISIBLE);
            gearSwitchBtn.setVisibility(View.INVISIBLE);
            modelSwitchBtn.setVisibility(View.INVISIBLE);
            tempAddImg.setVisibility(View.INVISIBLE);
            tempDecreaseImg.setVisibility(View.INVISIBLE);
        } else {
            tempNumText.setVisibility(View.VISIBLE);
            temMarkText.setVisibility(View.VISIBLE);
            gearSwitchBtn.setVisibility(View.VISIBLE);
            modelSwitchBtn.setVisibility(View.VISIBLE);
            tempAddImg.setVisibility(View.VISIBLE);
            tempDecreaseImg.setVisibility(View.VISIBLE);

            autoWindSwitchBtn.setVisibility(View.VISIBLE);
            handWindSwitchBtn.setVisibility(View.VISIBLE);

            // When turned on, each update method redraws its label from the kept index, so the
            // earlier settings reappear.
            updateWindSpeedView();
            updateModelView();
            updateTempView();
            updateAutoWindView();
            updateHandWindView();
        }
    }

    protected void updateWindSpeedView() {
        if (powerOn) {
            gearText.setVisibility(View.VISIBLE);
            gearText.setText(gearNames[gearIndex]);
        }
    }

    protected void updateAutoWindView() {
        if (powerOn) {
            autoWindText.setVisibility(View.VISIBLE);
            autoWindText.setText(autoWindNames[autoWindIndex]);
        }
    }

    protected void updateHandWindView() {
        if (powerOn) {
            handWindText.setVisibility(View.VISIBLE);
            handWindText.setText(handWindNames[handWindIndex]);
        }
    }

    protected void updateModelView() {
        if (powerOn) {
            modelText.setVisibility(View.VISIBLE);
            modelText.setText(modelNames[modelIndex]);
        }
    }

    /**
     * Sets only the text; the number's visibility comes from updatePowerView.
     */
    protected void updateTempView() {
        if (powerOn) {
            tempNumText.setText("" + temperature);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the whole state each time, with func naming the control that changed: 1 power, 2 mode,
     * 3 speed, 4 hand wind, 5 auto wind, 6 warmer, 7 cooler. Example: on at 24 degrees with gear
     * 1, hand 0, auto 1 and mode index 1 after a mode press gives
     * temp=24&speed=2&hdir=1&adir=1&power=1&func=2&mode=2. The two branches differ only in the
     * power value.
     */
    protected void sendAirCommand(int lastAction) {
        if (powerOn) {
            sendCommand("wifiAirCtl" + "?eid=" + electricId + "&temp=" + temperature
                    + "&speed=" + (gearIndex + 1) + "&hdir=" + (handWindIndex + 1) + "&adir=" + (autoWindIndex) +
                    "&power=" + 1 + "&func=" + lastAction + "&mode=" + (modelIndex + 1) + "&devId=" + devId);
        } else {
            sendCommand("wifiAirCtl" + "?eid=" + electricId + "&temp=" + temperature
                    + "&speed=" + (gearIndex + 1) + "&hdir=" + (handWindIndex + 1) + "&adir=" + (autoWindIndex) +
                    "&power=" + 0 + "&func=" + lastAction + "&mode=" + (modelIndex + 1) + "&devId=" + devId);
        }
    }
}
