/*
 * Configures and triggers an alarm device. It reads NodeId and devId from the ElectricData intent
 * JSON. It loads the stored setting, from the server via getAlarmSet when cameraVersion is at
 * least 332 and from AppPreferences otherwise, into savedModePosition and savedDurationPosition,
 * which pre-select two spinners. Spinner callbacks record the current choice and derive the light
 * and ss values, and Save is shown only when the choice differs from the stored one. Saving sends
 * alarmSet and finishes on status 1, while the on and off buttons send alarmOpen or alarmClose and
 * start or stop a flashing red image.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm extends BaseEleActivity {
    private RelativeLayout alarmTimeLayout;
    private Spinner modeSpinner;
    private Spinner durationSpinner;
    private Button saveButton;
    private Button onButton;
    private Button offButton;
    private ImageView redImage;
    private Animation alarmAnimation;

    private boolean pendingFlag = false;
    /**
     * Current mode spinner index; -1 until the first selection callback.
     */
    private int modePosition = -1;
    private int durationPosition = -1;
    /**
     * Sent as the light parameter: 0 for mode index 1 (sound only), 1 for the others.
     */
    private int lightValue = -1;
    /**
     * Sent as ss: duration index 0, 1 or 2 maps to 1, 2 or 3, and saving with mode index 2 forces
     * 4.
     */
    private int alarmMode = -1;
    /**
     * Stored setting as spinner positions, compared with the current positions to decide whether
     * Save is visible.
     */
    private int savedModePosition = 0;
    private int savedDurationPosition = 0;

    /**
     * Used by getAlarmSet, alarmSet and the preference keys; the on and off commands use the
     * inherited nodeId instead.
     */
    private int alarmNodeId = -1;
    private String alarmDevId = "";
    /**
     * Whether a stored setting exists; on version 332 and later, false lets Save appear once even
     * when nothing has changed.
     */
    private boolean hasSetAlarm = true;
    /**
     * onDataLoaded hides the red image only while this is true.
     */
    private boolean alarmOn = true;

    /**
     * Index order is light and sound, sound, light; the listeners and applyStatus rely on these
     * positions.
     */
    private String[] modeNames = new String[3];
    private String[] durationNames = new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_alarm);
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(backLabel, electricName);

        alarmTimeLayout = (RelativeLayout) findViewById(R.id.rl_rl_alarmtime);
        modeSpinner = (Spinner) findViewById(R.id.alarm_spinner);
        durationSpinner = (Spinner) findViewById(R.id.duringtime_spinner);
        saveButton = (Button) findViewById(R.id.btn_alarm_save);
        onButton = (Button) findViewById(R.id.btn_on);
        offButton = (Button) findViewById(R.id.btn_off);
        redImage = (ImageView) findViewById(R.id.img_red);
        // The red image stays hidden until the On button starts its animation.
        redImage.setVisibility(View.GONE);
        alarmAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alarm_show);

        onButton.setOnClickListener(createOpenListener());
        offButton.setOnClickListener(createCloseListener());

        initStringOptions();
        parseIntentData();

        // From version 332 on the settings are read from the server, before that they are kept locally
        if (SysApplication.cameraVersion >= 332) {
            if (alarmNodeId != -1) {
                requestAlarmStatus(alarmNodeId);
            }
        } else {
            // A -1 from either preference is treated below as no stored setting.
            savedModePosition = AppPreferences.getAlarmModelPos(this, alarmNodeId);
            savedDurationPosition = AppPreferences.getAlarmTimePos(this, alarmNodeId);
            Log.i("onCreate", savedModePosition + "/" + AppPreferences.getAlarmTimePos(this, alarmNodeId));

            // Both branches refresh the spinners; they differ only in the hasSetAlarm flag.
            if (savedModePosition == -1 || savedDurationPosition == -1) {
                hasSetAlarm = false;
                refreshSpinners();
            } else {
                hasSetAlarm = true;
                refreshSpinners();
            }
        }

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Each mode selection records the index, derives lightValue and toggles the
                // duration row before re-checking Save.
                modePosition = pos;
                Log.i("模式position", pos + "/currentPos:" + savedModePosition);

                // Example: position 1 (sound) gives light 0, and positions 0 and 2 give light 1.
                if (pos == 1) {
                    lightValue = 0;
                } else {
                    lightValue = 1;
                }
                // Mode 2 is light only and has no duration, so the duration row is hidden.
                if (pos != 2) {
                    alarmTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    alarmTimeLayout.setVisibility(View.INVISIBLE);
                }
                updateSaveButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Log.i("时间position", pos + "/" + savedDurationPosition);
                // Example: duration position 1 (60 s) gives ss 2.
                alarmMode = mapModeToAlarmMode(pos);
                durationPosition = pos;
                updateSaveButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The listener is a field, so it already exists when onCreate reaches this line.
        saveButton.setOnClickListener(saveClickListener);


    }

    private void initStringOptions() {
        Resources res = getResources();
        modeNames[0] = res.getString(R.string.alarm_mode_light_sound);
        modeNames[1] = res.getString(R.string.alarm_mode_sound);
        modeNames[2] = res.getString(R.string.alarm_mode_light);

        durationNames[0] = res.getString(R.string.alarm_time_30s);
        durationNames[1] = res.getString(R.string.alarm_time_60s);
        durationNames[2] = res.getString(R.string.alarm_time_90s);
    }

    /**
     * NodeId is required and devId optional. A missing extra, bad JSON or missing NodeId is caught
     * and leaves alarmNodeId at -1, and with it no server request is made.
     */
    private void parseIntentData() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("ElectricData");
        try {
            JSONObject object = new JSONObject(data);
            alarmNodeId = object.getInt("NodeId");
            if (!object.isNull("devId")) {
                alarmDevId = object.getString("devId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapters are rebuilt on each call, then the saved positions are selected. For mode 2 the
     * duration spinner is not repositioned.
     */
    private void refreshSpinners() {
        Log.i("reshData.....", savedModePosition + "//" + savedDurationPosition);
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, modeNames);
        modeAdapter.setDropDownViewResource(R.layout.adapter_alarm);
        modeSpinner.setAdapter(modeAdapter);
        ArrayAdapter<String> durationAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, durationNames);
        durationAdapter.setDropDownViewResource(R.layout.adapter_alarm);
        durationSpinner.setAdapter(durationAdapter);

        modeSpinner.setSelection(savedModePosition);
        if (savedModePosition == 2) {
            alarmTimeLayout.setVisibility(View.INVISIBLE);
        } else {
            alarmTimeLayout.setVisibility(View.VISIBLE);
            durationSpinner.setSelection(savedDurationPosition);
        }
        updateSaveButton();
    }

    /**
     * The reply comes back to responseHandler as what 1100.
     */
    private void requestAlarmStatus(int nodeId) {
        Message message = responseHandler.obtainMessage();
        message.what = 1100;
        sendDatatoServer("getAlarmSet?" + "nid=" + nodeId + "&devId=" + alarmDevId, message);
    }

    private void updateSaveButton() {
        Log.i("setBtnVisibility:", "hasSetAlarm:" + hasSetAlarm + "/" + savedModePosition + "/" + modePosition + "/" + savedDurationPosition + "/" + durationPosition);
        // Example: with saved (0,1), the current choice (0,1) hides Save and (1,1) shows it. On
        // 332 or later with no stored setting, the first match still shows Save and sets
        // hasSetAlarm, so later matches hide it.
        if (savedModePosition == modePosition && savedDurationPosition == durationPosition) {
            saveButton.setVisibility(View.INVISIBLE);
            if (SysApplication.cameraVersion >= 332) {
                if (!hasSetAlarm) {
                    saveButton.setVisibility(View.VISIBLE);
                    hasSetAlarm = true;
                }
            }
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    protected View.OnClickListener createOpenListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmOn = true;
                // The red image only starts flashing after the command is queued, without waiting
                // for a reply.
                sendCommand("alarmOpen?" + "nid=" + nodeId + "&devId=" + alarmDevId);
                redImage.setVisibility(View.VISIBLE);
                redImage.startAnimation(alarmAnimation);
            }
        };
    }

    protected View.OnClickListener createCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the animation before hiding stops the flashing immediately.
                alarmOn = false;
                redImage.clearAnimation();
                redImage.setVisibility(View.GONE);
                sendCommand("alarmClose?" + "nid=" + nodeId + "&devId=" + alarmDevId);
            }
        };
    }

    @Override
    protected void onDataLoaded(JSONObject object) throws JSONException {
        Log.i("警报器:", object.toString());
        try {
            // A reported value of 0 stops the flashing only if the alarm was switched on from this
            // screen; parse errors are caught and ignored.
            int status = object.getInt("value");
            if (status == 0) {
                if (alarmOn) {
                    redImage.clearAnimation();
                    redImage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Receives the duration spinner position. It writes the field as well as returning it, and any
     * other input returns the previous value unchanged.
     */
    private int mapModeToAlarmMode(int mode) {
        if (mode == 0) {
            alarmMode = 1;
        } else if (mode == 1) {
            alarmMode = 2;
        } else if (mode == 2) {
            alarmMode = 3;
        }
        return alarmMode;
    }

    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The dialog is closed on every reply before parsing. A parse failure leaves status 0
            // and msgData empty.
            if (loadingDialog != null) {
                loadingDialog.dismissDialog();
            }
            JSONObject object = null;
            String msgData = "";
            int status = 0;
            try {
                object = new JSONObject(msg.obj.toString());
                status = object.getInt("status");
                if (!object.isNull("msg")) {
                    msgData = object.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (msg.what) {

                // The reply's msg is shown only when present. Status 1 finishes the screen, and
                // below version 332 it first stores both positions locally.
                case 100:
                    try {
                        JSONObject res_obj = new JSONObject(msg.obj.toString());
                        if (res_obj != null && !res_obj.isNull("msg")) {
                            String message = res_obj.getString("msg");
                            ToastUtil.showLong(Alarm.this, message);
                            if (res_obj.getInt("status") == 1) {
                                if (SysApplication.cameraVersion < 332) {
                                    AppPreferences.saveAlarmModelPos(alarmNodeId, modePosition,
                                            Alarm.this);
                                    AppPreferences.saveAlarmTimePos(alarmNodeId, durationPosition,
                                            Alarm.this);
                                    Log.i("保存设置:", modePosition + "/" + durationPosition);
                                }
                                Alarm.this.finish();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1100:
                    // Status 1 loads the stored setting through applyAlarmData; any other status
                    // marks none and shows the message. The spinners refresh either way.
                    if (status == 1) {
                        hasSetAlarm = true;
                        applyAlarmData(object);
                    } else {
                        hasSetAlarm = false;
                        ToastUtil.showLong(Alarm.this, msgData);
                    }
                    refreshSpinners();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    private void applyAlarmData(JSONObject object) {
        try {
            // Reads ss and light from the data object; a missing key is caught and leaves the
            // saved positions untouched.
            JSONObject dataObject = object.getJSONObject("data");
            int alarmMode = dataObject.getInt("ss");
            int lightValue = dataObject.getInt("light");

            applyStatus(alarmMode, lightValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: ss 2 with light 0 gives duration 1 (60 s) and mode 1 (sound). ss 4 gives mode 2
     * with no duration, and any other ss leaves both positions unchanged.
     */
    private void applyStatus(int mode, int light) {
        switch (mode) {
            case 1:
                savedDurationPosition = 0;
                if (light == 1) {
                    savedModePosition = 0;
                } else {
                    savedModePosition = 1;
                }
                break;
            case 2:
                savedDurationPosition = 1;
                if (light == 1) {
                    savedModePosition = 0;
                } else {
                    savedModePosition = 1;
                }
                break;
            case 3:
                savedDurationPosition = 2;
                if (light == 1) {
                    savedModePosition = 0;
                } else {
                    savedModePosition = 1;
                }
                break;
            case 4:
                savedDurationPosition = -1;
                savedModePosition = 2;
                break;
        }
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Message message = responseHandler.obtainMessage();
            message.what = 100;
            // Mode 2 overrides ss regardless of duration. Otherwise ss comes from the last
            // duration selection and is -1 if none has fired yet.
            if (modePosition == 2) {
                alarmMode = 4; //只开警报灯
            }
            // The reply is handled as what 100, which finishes the screen on status 1.
            sendDatatoServer("alarmSet?" + "nid=" + alarmNodeId + "&ss=" + alarmMode + "&light=" + lightValue + "&devId=" + alarmDevId, message);
        }
    };


}
