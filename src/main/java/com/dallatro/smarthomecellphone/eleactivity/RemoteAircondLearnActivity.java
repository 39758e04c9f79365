/*
 * Lets the user teach an infrared air-conditioner remote one key at a time, either an on/off
 * button or a key chosen by combining a mode, a wind setting and a temperature. Picker taps open
 * an ActionSheet tagged with an action string, and LearnSelectReceiver updates the chosen index
 * and labels when a broadcast with that action arrives. A learn request goes out through
 * sendDatatoServer, and messageHandler reads the JSON reply. On success a guide dialog with a
 * 30-second countdown opens, where the user confirms (ending learning and stepping to the next
 * temperature) or deletes the key; the timer deletes it on expiry.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemoteAircondLearnActivity extends BaseActivity {
    /**
     * Device identifiers read from the launching intent and inserted into every server path; eid
     * defaults to 0 and devId is null if the extras are absent.
     */
    private int eid;
    private String devId;
    /**
     * Registered in initViews and unregistered in onDestroy; it carries picker choices back into
     * this activity.
     */
    private LearnSelectReceiver selectReceiver;
    // 学习空调布局
    private RelativeLayout modeLayout, saofengLayout, tempLayout;
    private TextView openButton, closeButton, learnTextView;
    private TextView modeSelectedText, windSelectedText, tempSelectedText;
    /**
     * Selects the learn endpoint in sendLearnCommand: 1 or 2 use learnCmd, 3 uses learnIR2, and
     * the default -1 or any other value only shows an unsupported-controller toast.
     */
    private int controlType;
    private TextView temperatureText;
    private ImageView modeImageView;
    private TextView modeTextView;
    private ImageView windImageView;
    private TextView windTextView;

    private AlertDialog learnDialog;
    private ImageView deleteImageView;
    private TextView countdownTextView;
    private Button learnButton;
    /**
     * Created anew by each successful learn reply and cancelled by either dialog button.
     */
    private LearnCountdownTimer countdownTimer;

    /**
     * Display lists whose positions are the indexes used by getCommandType and getButtonIndex;
     * loadOptions fills them before initViews reads them.
     */
    private ArrayList<String> modeOptions = new ArrayList<String>();
    private ArrayList<String> windOptions = new ArrayList<String>();
    private ArrayList<String> tempOptions = new ArrayList<String>();

    private int modeIndexs[] = {
            0, 1, 2, 3, 4, 5
    };


    /**
     * Key most recently sent for learning; sendDeleteLearn reuses it, so it must be set before
     * sendLearnCommand is called.
     */
    private int btnIndex;
    /**
     * Current picker positions; tempIndex also advances after each confirmed learn, up to 7.
     */
    private int windIndex = 0;
    private int modeIndex = 0;
    private int tempIndex = 0;
    /**
     * Set by the dialog's learn button just before exitLearn is sent, so the 1025 reply knows to
     * step to the next temperature; cleared when that reply succeeds.
     */
    private boolean learnNextPending;

    /**
     * One icon per mode, in the same order as modeOptions; applyMode indexes it only for positions
     * 0 to 2.
     */
    private int modeIcons[] = {
            R.drawable.aircond_mcold,
            R.drawable.aircond_mhot,
            R.drawable.aircond_song
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.layout_aircond_learn);
        eid = getIntent().getIntExtra("eid", 0);
        devId = getIntent().getStringExtra("devId");
        controlType = getIntent().getIntExtra("controlType", -1);
        showStudyPrompt();
        initViews();
    }

    /**
     * Sets up the title bar with a back label and an empty save button.
     */
    public void showStudyPrompt() {
        ActionBar titleBarHelper = new ActionBar(this);
        titleBarHelper.setTitle(getResources().getString(R.string.remoter_study_model));
        titleBarHelper.setCancelText(getString(R.string.back));
        titleBarHelper.setSaveButton("", null);
    }

    /**
     * Each call appends, so it must run once; a second call would duplicate every entry.
     */
    private void loadOptions() {
        Resources resources = getResources();
        // 模式状态
        modeOptions.add(resources.getString(R.string.air_model_cold));
        modeOptions.add(resources.getString(R.string.air_model_hot));
        modeOptions.add(resources.getString(R.string.air_model_blowing));

        // 风速（风向）
        windOptions.add(resources.getString(R.string.air_wind_on));
        windOptions.add(resources.getString(R.string.air_wind_off));

        // 温度
        for (int i = 16; i <= 30; i += 2) {
            tempOptions.add(String.valueOf(i));
        }
    }

    private void initViews() {
        // Options load first because the selected-text labels below read index 0 of each list.
        loadOptions();

        // Each action string here must match the one passed to showOptionDialog and the one tested
        // in LearnSelectReceiver; the wind action is spelled selectwid in all three places.
        selectReceiver = new LearnSelectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallatro.selectmode");
        intentFilter.addAction("com.dallatro.selectwid");
        intentFilter.addAction("com.dallatro.selecttemperature");
        registerReceiver(selectReceiver, intentFilter);

        modeLayout = (RelativeLayout) findViewById(R.id.rl_select_aircondmode);
        saofengLayout = (RelativeLayout) findViewById(R.id.select_aircond_saofeng);
        tempLayout = (RelativeLayout) findViewById(R.id.rl_aircond_select_temp);
        openButton = (TextView) findViewById(R.id.aircond_open);
        closeButton = (TextView) findViewById(R.id.aircond_close);
        learnTextView = (TextView) findViewById(R.id.tv_aircond_learn);
        // 模式状态
        modeSelectedText = (TextView) findViewById(R.id.tv_mode_selected);
        windSelectedText = (TextView) findViewById(R.id.tv_wind_selected);
        //温度
        tempSelectedText = (TextView) findViewById(R.id.tv_tempture_selected);
        RelativeLayout selectModeLayout = (RelativeLayout) findViewById(R.id.rl_selectmode);
        RelativeLayout selectWindLayout = (RelativeLayout) findViewById(R.id.rl_selectwind);
        RelativeLayout selectTempLayout = (RelativeLayout) findViewById(R.id.rl_selecttemp);

        temperatureText = (TextView) findViewById(R.id.tv_temperature);
        modeImageView = (ImageView) findViewById(R.id.imv_mode);
        modeTextView = (TextView) findViewById(R.id.tv_mode);
        windImageView = (ImageView) findViewById(R.id.imv_wind);
        windTextView = (TextView) findViewById(R.id.tv_wind);

        // Both buttons share one listener that reads the key number from the view tag.
        openButton.setOnClickListener(openCloseListener);
        closeButton.setOnClickListener(openCloseListener);

        // Shows the initial choices, all at index 0.
        modeSelectedText.setText(modeOptions.get(modeIndex));
        windSelectedText.setText(windOptions.get(windIndex));
        tempSelectedText.setText(tempOptions.get(tempIndex));

        learnTextView.setOnClickListener(learnClickListener);

        selectModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog(modeOptions, "com.dallatro.selectmode");
            }
        });
        selectWindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog(windOptions, "com.dallatro.selectwid");
            }
        });
        selectTempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog(tempOptions, "com.dallatro.selecttemperature");
            }
        });
    }

    private View.OnClickListener openCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view tag must hold integer text; that number is sent as the key directly,
            // without the mode, wind and temperature mapping.
            int btnIndex = Integer.parseInt(view.getTag().toString());
            RemoteAircondLearnActivity.this.btnIndex = btnIndex;
            sendLearnCommand(controlType, btnIndex);
        }
    };


    private View.OnClickListener learnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Two-step mapping: mode and wind give a command type 0-5, which with the temperature
            // gives the key. Example: mode 1, wind 1 and temperature index 2 give type 3, then key
            // 31.
            int index = getCommandType(modeIndex, windIndex);
            int btnIndex = getButtonIndex(index, tempIndex);
            RemoteAircondLearnActivity.this.btnIndex = btnIndex;
            Log.i("获取当前学习", "btnIndex=" + btnIndex);
            sendLearnCommand(controlType, btnIndex);
        }
    };

    // 由模式和风向组合出命令类型 0-5
    private int getCommandType(int modeIndex, int windIndex) {
        // Pairs are numbered mode*2+wind for modes 0-2 and winds 0-1; any index outside those
        // ranges leaves the result 0, the same as mode 0 with wind 0.
        int index = 0;
        if (modeIndex == 0) {
            if (windIndex == 0) {
                index = 0;
            } else if (windIndex == 1) {
                index = 1;
            }
        } else if (modeIndex == 1) {
            if (windIndex == 0) {
                index = 2;
            } else if (windIndex == 1) {
                index = 3;
            }
        } else if (modeIndex == 2) {
            if (windIndex == 0) {
                index = 4;
            } else if (windIndex == 1) {
                index = 5;
            }
        }
        Log.i("空调命令类型=", "index=" + index);
        return index;
    }

    // 由命令类型和温度序号得到要学习的按键序号
    private int getButtonIndex(int commandType, int tempIndex) {
        // Each command type owns eight consecutive keys, one per temperature index: type 0 uses
        // 13-20, type 1 uses 5-12, and types 2-5 use 21-28, 29-36, 37-44 and 45-52. A temperature
        // index outside 0-7 or a type outside 0-5 returns 0.
        int buttonIndex = 0;
        switch (commandType) {
            // Example: type 0 with tempIndex 4, the 24 entry, gives 13 + 4 = 17.
            case 0:
                switch (tempIndex) {
                    case 0:
                        buttonIndex = 13;
                        break;
                    case 1:
                        buttonIndex = 14;
                        break;
                    case 2:
                        buttonIndex = 15;
                        break;
                    case 3:
                        buttonIndex = 16;
                        break;
                    case 4:
                        buttonIndex = 17;
                        break;
                    case 5:
                        buttonIndex = 18;
                        break;
                    case 6:
                        buttonIndex = 19;
                        break;
                    case 7:
                        buttonIndex = 20;
                        break;
                }
                break;
            // Type 1 sits below type 0 in the key numbering, so the keys are not ordered by type.
            case 1:
                switch (tempIndex) {
                    case 0:
                        buttonIndex = 5;
                        break;
                    case 1:
                        buttonIndex = 6;
                        break;
                    case 2:
                        buttonIndex = 7;
                        break;
                    case 3:
                        buttonIndex = 8;
                        break;
                    case 4:
                        buttonIndex = 9;
                        break;
                    case 5:
                        buttonIndex = 10;
                        break;
                    case 6:
                        buttonIndex = 11;
                        break;
                    case 7:
                        buttonIndex = 12;
                        break;
                }
                break;
            case 2:
                switch (tempIndex) {
                    case 0:
                        buttonIndex = 21;
                        break;
                    case 1:
                        buttonIndex = 22;
                        break;
                    case 2:
                        buttonIndex = 23;
                        break;
                    case 3:
                        buttonIndex = 24;
                        break;
                    case 4:
                        buttonIndex = 25;
                        break;
                    case 5:
                        buttonIndex = 26;
                        break;
                    case 6:
                        buttonIndex = 27;
                        break;
                    case 7:
                        buttonIndex = 28;
                        break;
                }
                break;
            case 3:
                switch (tempIndex) {
                    case 0:
                        buttonIndex = 29;
                        break;
                    case 1:
                        buttonIndex = 30;
                        break;
                    case 2:
                        buttonIndex = 31;
                        break;
                    case 3:
                        buttonIndex = 32;
                        break;
                    case 4:
                        buttonIndex = 33;
                        break;
                    case 5:
                        buttonIndex = 34;
                        break;
                    case 6:
                        buttonIndex = 35;
                        break;
                    case 7:
                        buttonIndex = 36;
                        break;
                }
                break;
            case 4:
                switch (tempIndex) {
                    case 0:
                        buttonIndex = 37;
                        break;
                    case 1:
                        buttonIndex = 38;
                        break;
                    case 2:
                        buttonIndex = 39;
                        break;
                    case 3:
                        buttonIndex = 40;
                        break;
                    case 4:
                        buttonIndex = 41;
                        break;
                    case 5:
                        buttonIndex = 42;
                        break;
                    case 6:
                        buttonIndex = 43;
                        break;
                    case 7:
                        buttonIndex = 44;
                        break;
                }
                break;
            case 5:
                switch (tempIndex) {
                    case 0:
                        buttonIndex = 45;
                        break;
                    case 1:
                        buttonIndex = 46;
                        break;
                    case 2:
                        buttonIndex = 47;
                        break;
                    case 3:
                        buttonIndex = 48;
                        break;
                    case 4:
                        buttonIndex = 49;
                        break;
                    case 5:
                        buttonIndex = 50;
                        break;
                    case 6:
                        buttonIndex = 51;
                        break;
                    case 7:
                        buttonIndex = 52;
                        break;
                }
                break;
        }
        return buttonIndex;
    }

    private void sendLearnCommand(int type, int btnIndex) {
        // The what code 1024 tells messageHandler that the reply answers a learn request.
        Message msg = messageHandler.obtainMessage();
        msg.what = 1024;
        String path = "";
        switch (type) {
            case 1:
            case 2:
                // Both paths carry the same three query values; only the endpoint name differs by
                // controller type.
                path = String.format("learnCmd?eid=%d&btnIndex=%d&devId=%s", eid, btnIndex, devId);
                break;
            case 3:
                path = String.format("learnIR2?eid=%d&btnIndex=%d&devId=%s", eid, btnIndex, devId);
                break;
            default:
                // Returns before any request, so no reply, dialog or countdown follows.
                ToastUtil.showLong(this, getString(R.string.ele_btn_learn_no_support_controller));
                return;
        }
        sendDatatoServer(path, msg);
    }

    /**
     * Asks the server to remove the key stored in btnIndex, using delIR2btnLearn whatever
     * controlType is; messageHandler has no case for 1204, so the reply changes nothing on screen.
     */
    private void sendDeleteLearn() {
        Message msg = messageHandler.obtainMessage();
        msg.what = 1204;
        String path = String.format("delIR2btnLearn?eid=%d&btnIndex=%d&devId=%s", eid, btnIndex, devId);
        sendDatatoServer(path, msg);
    }

    /**
     * Ends learning mode; its 1025 reply drives the step to the next temperature when
     * learnNextPending is set.
     */
    private void sendExitLearn(int eid) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 1025;
        String path = String.format("exitLearn?eid=%d&devId=%s", eid, devId);
        sendDatatoServer(path, msg);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With these defaults an unparsable or absent reply counts as failure (status 0) with
            // a null message.
            int status = 0;
            String message = null;
            try {
                JSONObject data = new JSONObject(msg.obj.toString());
                status = data.getInt("status");
                message = data.getString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                // Learn reply: on status 1 the guide dialog and a 30-second countdown start; the
                // server message is shown in either case.
                case 1024:
                    loadingDialog.dismissDialog();
                    if (status == 1) {
                        showGuideDialog();
                        startCountdown(30 * 1000);
                    }
                    ToastUtil.showLong(RemoteAircondLearnActivity.this, message);
                    break;
                // Exit reply: on failure only the message is shown, and learnNextPending stays as
                // it was.
                case 1025:
                    loadingDialog.dismissDialog();
                    if (status != 1) {
                        ToastUtil.showLong(RemoteAircondLearnActivity.this, message);
                        return;
                    }
                    if (learnNextPending) {
                        learnNextPending = false;
                        // At the last index 7, the 30 entry, there is nothing to advance to, so
                        // the label returns to its plain learn text.
                        if (tempIndex >= 7) {
                            learnTextView.setText("学习");
                            learnTextView.setTextSize(14);
                            return;
                        }
                        // Example: after confirming 16 at index 0, the index becomes 1 and both
                        // labels show 18, ready for the next learn click.
                        tempIndex++;
                        tempSelectedText.setText(tempOptions.get(tempIndex));
                        temperatureText.setText(tempOptions.get(tempIndex));
                        learnTextView.setText("学习下一个温度");
                        learnTextView.setTextSize(12);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built fresh on each successful learn reply; back key and outside touches are blocked, so the
     * dialog closes only through its two buttons or the countdown's onFinish.
     */
    private void showGuideDialog() {
        learnDialog = new AlertDialog.Builder(RemoteAircondLearnActivity.this, R.style.myNewsDialogStyle).create();
        learnDialog.setCanceledOnTouchOutside(false);
        learnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        learnDialog.show();
        // The views below come from this layout, so the lookups must follow setContentView.
        learnDialog.setContentView(R.layout.layout_guid_aircond_learn);

        deleteImageView = (ImageView) learnDialog.findViewById(R.id.imv_delete);
        learnButton = (Button) learnDialog.findViewById(R.id.btn_aircond_learn);
        countdownTextView = (TextView) learnDialog.findViewById(R.id.tv_time_countdown);

        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the key just learned: closes the dialog, stops the countdown so
                // onFinish cannot send a second delete, and resets the learn label.
                if (learnDialog != null)
                    learnDialog.dismiss();
                if (countdownTimer != null)
                    countdownTimer.cancel();
                learnTextView.setText("学习");
                learnTextView.setTextSize(14);
                sendDeleteLearn();
            }
        });
        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // learnNextPending is set before sendExitLearn so it is already true when the 1025
                // reply is handled; the timer is cancelled so it cannot delete the key just
                // confirmed.
                learnDialog.dismiss();
                learnNextPending = true;
                if (countdownTimer != null)
                    countdownTimer.cancel();
                sendExitLearn(eid);
            }
        });
    }

    /**
     * 弹出选项列表
     */
    private void showOptionDialog(ArrayList<String> list, String action) {
        // The action string is handed to the ActionSheet, and LearnSelectReceiver matches the same
        // string to know which choice changed.
        ActionSheet actionSheet = new ActionSheet(RemoteAircondLearnActivity.this, action).create();
        actionSheet.setTitle(getString(R.string.select_operation)).setCancelable(false).setCanceledOnTouchOutside(false)
                .addItems(list).show();
    }

    /**
     * Updates the mode icon and label; positions outside 0-2 are ignored because modeIcons and
     * modeOptions hold three entries.
     */
    private void applyMode(int indexPosition) {
        if (indexPosition < 0 || indexPosition > 2)
            return;
        modeImageView.setImageResource(modeIcons[indexPosition]);
        modeTextView.setText(modeOptions.get(indexPosition));
    }

    private void startCountdown(int miniSecondFuture) {
        // Replaces the previous timer reference; ticks arrive every 1000 ms.
        countdownTimer = new LearnCountdownTimer(miniSecondFuture, 1000);
        countdownTimer.start();
    }

    class LearnSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The chosen position comes from the index extra, defaulting to 0, and becomes the
            // modeIndex, windIndex or tempIndex the next learn click uses.
            String action = intent.getAction();
            int indexPosition = intent.getIntExtra("index", 0);
            if (action.equals("com.dallatro.selectmode")) {
                Log.i("onRece:", "modeIndex=" + indexPosition);
                modeIndex = indexPosition;
                modeSelectedText.setText(modeOptions.get(indexPosition));
                applyMode(indexPosition);
            } else if (action.equals("com.dallatro.selectwid")) {
                Log.i("onRece:", "windIndex=" + indexPosition);
                windIndex = indexPosition;
                windSelectedText.setText(windOptions.get(indexPosition));
                windTextView.setText(windOptions.get(indexPosition));
            } else if (action.equals("com.dallatro.selecttemperature")) {
                Log.i("onRece:", "tempIndex=" + indexPosition);
                tempIndex = indexPosition;
                tempSelectedText.setText(tempOptions.get(indexPosition));
                temperatureText.setText(tempOptions.get(indexPosition));
            }
        }
    }

    class LearnCountdownTimer extends CountDownTimer {

        public LearnCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Timeout path: with no confirmation before the countdown ends, the dialog closes and
            // the key in btnIndex is deleted on the server.
            if (learnDialog != null)
                learnDialog.dismiss();
            sendDeleteLearn();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left; for example 29400 ms displays 29.
            countdownTextView.setText(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initViews.
        if (selectReceiver != null)
            unregisterReceiver(selectReceiver);
    }
}
