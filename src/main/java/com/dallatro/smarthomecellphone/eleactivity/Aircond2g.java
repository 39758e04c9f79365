/*
 * Runs an air-conditioner remote screen, keeping power, mode, fan speed, temperature and sweep
 * state in fields on the activity. A click first checks that the node is bound. It then changes
 * one field, sends a matching command string through sendCommand and redraws only the affected
 * view. State changes locally before any reply, and this class never reads a reply.
 * refreshPowerState hides or shows the whole control set, and when power is on it calls every
 * update*View so the screen matches the fields.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

public class Aircond2g extends BaseEleActivity implements View.OnClickListener {
    private Button windButton;
    private Button speedButton;
    private Button modelButton;
    private ImageView temAddImage;
    private ImageView temDecreaseImage;
    private ImageView powerImage;
    private TextView temText;
    private TextView modelText;
    private ImageView windImage;
    private TextView speedText;
    private TextView temMarkText;
    private ImageView speedImage;
    // ======DATA=======
    private boolean powerOn;
    /**
     * Mode index from 0 to 2, cycled by the mode button; updateModelView shows 0 as cold, 1 as hot
     * and 2 as the air_model_chushi string.
     */
    private int model;
    /**
     * Fan speed from 0 to 3, wrapping from 3 back to 0; 0 shows speedText instead of a speed
     * image.
     */
    private int windSpeed;
    /**
     * Kept between 16 and 30 by the plus and minus buttons.
     */
    private int temperature;
    /**
     * Chooses the command sendWindSweep sends: windSweep when true, blowingOff when false.
     */
    private boolean windSweep;
    /**
     * Filled from resources in onCreate and shown whenever a click arrives while nodeId is -1 or
     * 0.
     */
    private String notBindMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_aircond2g);
        findView();
        if (nodeId == -1 && nodeId != 0){
        }
        // The defaults below start with power off, no sweep, 16 degrees, mode 0 and speed 3, and
        // refreshPowerState then hides every control because power is off.
        notBindMessage = getResources().getString(R.string.air_NOTBIND);
        powerOn = false;
        windSweep = false;
        temperature = 16;
        model = 0;
        windSpeed = 3;
        refreshPowerState();
    }

    /**
     * Must run before refreshPowerState, which dereferences these view fields; all six clickable
     * controls share this activity's onClick.
     */
    @Override
    public void findView() {
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(backLabel, electricName);

        windButton = (Button) findViewById(R.id.btn_wind);
        windButton.setOnClickListener(this);
        speedButton = (Button) findViewById(R.id.btn_speed);
        speedButton.setOnClickListener(this);
        modelButton = (Button) findViewById(R.id.btn_model);
        modelButton.setOnClickListener(this);
        temAddImage = (ImageView) findViewById(R.id.img_tem_add);
        temAddImage.setOnClickListener(this);
        temDecreaseImage = (ImageView) findViewById(R.id.img_tem_decrease);
        temDecreaseImage.setOnClickListener(this);
        powerImage = (ImageView) findViewById(R.id.img_power);
        powerImage.setOnClickListener(this);
        temText = (TextView) findViewById(R.id.text_tem);
        modelText = (TextView) findViewById(R.id.text_model);
        windImage = (ImageView) findViewById(R.id.img_wind);
        speedText = (TextView) findViewById(R.id.text_speed);
        temMarkText = (TextView) findViewById(R.id.text_tem_mark);
        speedImage = (ImageView) findViewById(R.id.img_speed);
    }

    protected void sendChangeModel() {
        // Unlike the other commands this one carries only nid and t, with no eid.
        String strCommand = "changeModel?nid=" + nodeId + "&t=" + model;
        sendCommand(strCommand);
    }

    protected void sendWindSweep() {
        String strCommand;
        if (windSweep) {
            strCommand = "windSweep?nid=" + nodeId + "&eid=" + electricId;
        } else {
            strCommand = "blowingOff?nid=" + nodeId + "&eid=" + electricId;
        }
        sendCommand(strCommand);
    }

    /**
     * Each control command passes through here and gets a fresh message from newControlMessage to
     * carry the server reply.
     */
    @Override
    public void sendCommand(String command) {
        Message msg = newControlMessage();
        sendDatatoServer(command, msg);
    }

    protected void sendAirBoxPower() {
        String strCommand;
        if (powerOn) {
            strCommand = "airBoxOpen?nid=" + nodeId + "&eid=" + electricId;
        } else {
            strCommand = "airBoxClose?nid=" + nodeId + "&eid=" + electricId;
        }
        sendCommand(strCommand);
    }

    protected void sendWindSpeed() {
        String strCommand = "windSpeed?nid=" + nodeId + "&eid=" + electricId + "&t=" + windSpeed;
        sendCommand(strCommand);
    }

    protected void sendTemperature() {
        String strCommand = "temperature?nid=" + nodeId + "&eid=" + electricId + "&t=" + temperature;
        sendCommand(strCommand);
    }

    @Override
    public void onClick(View v) {

        // A nodeId of -1 or 0 counts as unbound, so every click, the power button included, only
        // shows the toast.
        boolean bToastLong = nodeId == -1 || nodeId == 0;
        if (bToastLong){
            ToastUtil.showLong(Aircond2g.this, notBindMessage);
        }else  {
            switch (v.getId()) {
                case R.id.btn_wind:
                    if (powerOn) {
                        windSweep = !windSweep;
                        sendWindSweep();
                        updateWindView();
                    }
                    break;
                case R.id.btn_speed:
                    if (powerOn) {
                        // Example: speed 3 becomes 0, and speed 0 becomes 1; the new value is sent
                        // before the view is redrawn.
                        if (windSpeed >= 3) {
                            windSpeed = 0;
                        } else {
                            windSpeed++;
                        }
                        sendWindSpeed();
                        updateSpeedView();
                    }
                    break;
                case R.id.btn_model:
                    if (powerOn) {
                        // Cycles 0, 1, 2 and back to 0.
                        if (model >= 2) {
                            model = 0;
                        } else {
                            model++;
                        }
                        sendChangeModel();
                        updateModelView();

                    }
                    break;
                case R.id.img_tem_add:
                    if (powerOn) {
                        // At 30 nothing is sent or redrawn; from 29 the value becomes 30 and
                        // temperature with t=30 is sent.
                        if (temperature >= 30) {
                            temperature = 30;
                        } else {
                            temperature++;
                            sendTemperature();
                            updateTemperatureView();
                        }
                    }
                    break;
                case R.id.img_tem_decrease:
                    if (powerOn) {
                        // The lower bound mirrors the upper one: at 16 no command is sent.
                        if (temperature <= 16) {
                            temperature = 16;
                        } else {
                            temperature--;
                            sendTemperature();
                            updateTemperatureView();

                        }
                    }
                    break;
                case R.id.img_power:
                    // Power is the only control that works while off; it flips the flag, sends
                    // open or close, then shows or hides everything.
                    powerOn = !powerOn;
                    sendAirBoxPower();
                    refreshPowerState();
                    break;

            }
        }

    }

    /**
     * The off branch hides eleven views. The on branch shows eight directly and leaves windImage,
     * speedText and speedImage to updateWindView and updateSpeedView, since their visibility
     * depends on state.
     */
    protected void refreshPowerState() {
        if (!powerOn) {
            temText.setVisibility(View.INVISIBLE);
            modelText.setVisibility(View.INVISIBLE);
            windImage.setVisibility(View.INVISIBLE);
            speedText.setVisibility(View.INVISIBLE);
            temMarkText.setVisibility(View.INVISIBLE);
            speedImage.setVisibility(View.INVISIBLE);
            windButton.setVisibility(View.INVISIBLE);
            speedButton.setVisibility(View.INVISIBLE);
            modelButton.setVisibility(View.INVISIBLE);
            temAddImage.setVisibility(View.INVISIBLE);
            temDecreaseImage.setVisibility(View.INVISIBLE);
        } else {
            temText.setVisibility(View.VISIBLE);
            temMarkText.setVisibility(View.VISIBLE);
            modelText.setVisibility(View.VISIBLE);
            windButton.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.VISIBLE);
            modelButton.setVisibility(View.VISIBLE);
            temAddImage.setVisibility(View.VISIBLE);
            temDecreaseImage.setVisibility(View.VISIBLE);
            updateSpeedView();
            updateModelView();
            updateTemperatureView();
            updateWindView();
        }
    }

    /**
     * Any speed outside 0 to 3 hits the default and leaves both views as they were.
     */
    protected void updateSpeedView() {
        if (powerOn) {
            switch (windSpeed) {

                case 0:
                    speedText.setVisibility(View.VISIBLE);
                    speedImage.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    speedText.setVisibility(View.INVISIBLE);
                    speedImage.setVisibility(View.VISIBLE);
                    speedImage.setImageResource(R.drawable.speed1);
                    break;
                case 2:
                    speedText.setVisibility(View.INVISIBLE);
                    speedImage.setVisibility(View.VISIBLE);
                    speedImage.setImageResource(R.drawable.speed2);

                    break;
                case 3:
                    speedText.setVisibility(View.INVISIBLE);
                    speedImage.setVisibility(View.VISIBLE);
                    speedImage.setImageResource(R.drawable.speed3);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Like the other update methods, this does nothing while power is off, so refreshPowerState
     * re-runs it when power returns.
     */
    protected void updateWindView() {
        if (powerOn) {
            if (windSweep) {
                windImage.setVisibility(View.VISIBLE);
            } else {
                windImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void updateModelView() {
        if (powerOn) {
            switch (model) {
                case 0:
                    modelText.setText(getResources().getString(R.string.air_model_cold));
                    break;
                case 1:
                    modelText.setText(getResources().getString(R.string.air_model_hot));
                    break;
                case 2:
                    modelText.setText(getResources().getString(R.string.air_model_chushi));
                    break;
                default:
                    break;
            }
        }
    }

    protected void updateTemperatureView() {
        if (powerOn) {
            // String concatenation turns the int into text, so 16 shows as "16"; the unit mark is
            // a separate view.
            temText.setText("" + temperature);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
