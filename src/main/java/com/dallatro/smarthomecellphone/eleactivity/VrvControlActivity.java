/*
 * Drives a control screen for one VRV air conditioner: it loads the unit's state from the server,
 * shows it on a temperature dial, a power button and mode and wind icons, and sends user changes
 * back as request strings. Every request goes through sendDatatoServer with a Message from
 * messageHandler whose what code picks the reply branch, so all replies are handled on the thread
 * that built the handler. applyDeviceState fills the parallel supported-code and name lists that
 * the mode and wind pickers show. SupportSelectReceiver later maps a chosen list position back to
 * a device code. Temperature changes are serialised by the tempBusy flag, so only one temperature
 * request is in flight at a time.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.templeview.TempControlView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: VrvControlActivity
 * @Description: VRV空调控制界面
 */
public class VrvControlActivity extends BaseEleActivity {

    /**
     * Request codes carried in Message.what; messageHandler switches on them to tell which reply
     * arrived, so each value must stay unique.
     */
    private static final int LOAD_LIMIT_INFO = 1009;
    private static final int LOAD_AIR_INFO = 1010;
    private static final int SET_AIR_POWER = 1011;
    private static final int SET_AIR_MODE = 1012;
    private static final int SET_AIR_WIND = 1013;
    private static final int SET_VRV_TEMP = 1014;

    private TempControlView tempControl;
    private ImageButton powerButton;          // 开关按钮
    private RelativeLayout plusLayout, minusLayout;       //增加，减少温度
    private LinearLayout modeLayout, windLayout;          //模式，风速
    private ImageView modeImage, windImage;        //模式，风速

    /**
     * Power state as the server reports it in IsOpen; the button treats 0 as off and any other
     * value as on when it picks the value to send.
     */
    private int powerOn = 0;
    /**
     * Raw mode code from the server's Model field, also used as the M parameter and as the
     * modeIconRes key.
     */
    private int mode = 0;
    /**
     * Raw wind code from the server's Wind field, also used as the W parameter and as the
     * windIconRes key.
     */
    private int wind = 0;
    /**
     * Last temperature confirmed by the server; the plus and minus buttons step from this value,
     * not from the dial.
     */
    private int temp = 0;
    /**
     * Temperature of the pending request; it is copied into temp only when the server answers with
     * status 1.
     */
    private int targetTemp = 0;

    /**
     * Device codes of the modes and winds marked "Support"; position i here matches position i in
     * the name lists below.
     */
    private ArrayList<Integer> supportedModes = new ArrayList<>();
    private ArrayList<Integer> supportedWinds = new ArrayList<>();

    /**
     * Display names shown in the pickers, built in step with supportedModes and supportedWinds so
     * a picker index resolves to the code at the same index.
     */
    private ArrayList<String> modeNames = new ArrayList<>();
    private ArrayList<String> windNames = new ArrayList<>();

    private VrvControlActivity.SupportSelectReceiver receiver;

    /**
     * True while a temperature request is outstanding; the dial and the plus and minus buttons
     * ignore input until the SET_VRV_TEMP reply, or a failure to parse it, clears it.
     */
    private boolean tempBusy = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_vrvcontrol);
        new HeaderBar(VrvControlActivity.this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), electricName);

        // Views must be bound before any reply reaches messageHandler, because the LOAD_AIR_INFO
        // branch writes to them; the receiver is registered before the lists are filled, and its
        // bounds checks cover that gap.
        initViews();
        registerSelectReceiver();
        loadAirInfo(electricId);
    }

    private void initViews() {

        tempControl = findViewById(R.id.temp_control);
        powerButton = findViewById(R.id.imv_onoff);
        plusLayout = findViewById(R.id.rl_plus);
        minusLayout = findViewById(R.id.rl_minus);
        modeLayout = findViewById(R.id.ll1);
        windLayout = findViewById(R.id.ll3);
        modeImage = findViewById(R.id.img_mode);
        windImage = findViewById(R.id.img_wind);

        // Dial range 18 to 32 matches the limits the plus and minus buttons enforce.
        tempControl.setAngleRate(3);
        tempControl.setTempRange(18, 32, 20);
        tempControl.setOnTempChangeListener(new TempControlView.TempChangeListener() {
            @Override
            public void onTempChanged(int temp) {
                // A dial change during an outstanding request is dropped rather than queued. The
                // dial is then reset to temp when the reply arrives.
                if (!tempBusy) {
                    tempBusy = true;
                    targetTemp = temp;
                    setTemp(temp, 1);
                }
            }
        });

        powerButton.setOnClickListener(powerListener);
        modeLayout.setOnClickListener(modeListener);
        windLayout.setOnClickListener(windListener);
        plusLayout.setOnClickListener(plusListener);
        minusLayout.setOnClickListener(minusListener);
    }

    /**
     * Both actions share one receiver; onDestroy unregisters it.
     */
    private void registerSelectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SELECTED_SUPPORT_RECEIVE_ACTION");
        filter.addAction("SELECTED_SUPPORT_WIND_RECEIVE_ACTION");
        receiver = new VrvControlActivity.SupportSelectReceiver();
        registerReceiver(receiver, filter);
    }

    /**
     * Turns a selected list position from a broadcast into a mode or wind code and sends it to the
     * device at once.
     */
    class SupportSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra defaults to 0, which selects the first supported entry when the list
            // is not empty.
            int index = intent.getIntExtra("index", 0);

            if (intent.getAction().equals("SELECTED_SUPPORT_RECEIVE_ACTION")) {
                // Rejects positions outside either parallel list, including any selection made
                // before the first successful load, when both lists are empty.
                if (index < 0 || index >= supportedModes.size() || index >= modeNames.size()) {
                    return;
                }
                Log.i("选择模式==", modeNames.get(index) + "/index=" + index + "/supportIndex=" + supportedModes.get(index));
                // Example: if only codes 1, 2 and 8 are supported, supportedModes is [1, 2, 8];
                // index 2 sets mode to 8 and sends M=8.
                mode = supportedModes.get(index);
                setMode(mode);
            } else if (intent.getAction().equals("SELECTED_SUPPORT_WIND_RECEIVE_ACTION")) {
                if (index < 0 || index >= supportedWinds.size() || index >= windNames.size()) {
                    return;
                }
                Log.i("选择风类==", windNames.get(index) + "/index=" + index + "/supportIndex=" + supportedWinds.get(index));
                wind = supportedWinds.get(index);
                setWind(wind);
            }

        }
    }

    private View.OnClickListener powerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Sends the opposite of the current state; powerOn itself changes only after the
            // server confirms.
            if (powerOn == 0) {
                setPower(electricId, 1);
            } else {
                setPower(electricId, 0);
            }
        }
    };

    private View.OnClickListener modeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.i("ModeListener", "ModeListener");
            // The picker shows modeNames in the same order as supportedModes, which the receiver
            // relies on.
            new ActionSheet(VrvControlActivity.this, 1).create().setTitle(getString(R.string.air_choose_mode))
                    .setCancelable(false).setCanceledOnTouchOutside(false).addItems(modeNames).show();

        }
    };

    private View.OnClickListener windListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.i("WindListener", "WindListener");
            new ActionSheet(VrvControlActivity.this, 2).create().setTitle(getString(R.string.choose_wind_speed))
                    .setCancelable(false).setCanceledOnTouchOutside(false).addItems(windNames).show();
        }
    };

    private View.OnClickListener plusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Steps one degree from the confirmed temperature within 18 to 32. For example, with
            // temp at 24 it requests 25, and temp becomes 25 only on success.
            if (temp < 32 && !tempBusy) {
                tempBusy = true;
                targetTemp = temp + 1;
                setTemp(temp + 1, 1);
            }
        }
    };

    private View.OnClickListener minusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (temp > 18 && !tempBusy) {
                tempBusy = true;
                targetTemp = temp - 1;
                setTemp(temp - 1, 1);
            }
        }
    };

    /**
     * Used as the positive button of the dialog shown for LOAD_AIR_INFO status 2; it starts the
     * limit-info request, whose success reloads the air info.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadLimitInfo();
        }
    };


    /**
     * Builds each request as a command name plus query parameters, always including the electric
     * id and devId.
     */
    private void loadLimitInfo() {
        Message message = messageHandler.obtainMessage();
        message.what = LOAD_LIMIT_INFO;
        String param = "getVRVairlimitInfo?eid=" + electricId + "&devId=" + devId;
        sendDatatoServer(param, message);
    }

    private void loadAirInfo(int eid) {
        Message message = messageHandler.obtainMessage();
        message.what = LOAD_AIR_INFO;
        String param = "getVRVairInfo?eid=" + eid + "&devId=" + devId;
        sendDatatoServer(param, message);
    }

    private void setPower(int eid, int onOff) {
        Message message = messageHandler.obtainMessage();
        message.what = SET_AIR_POWER;
        String param = "VRVairPower?eid=" + eid + "&Onoff=" + onOff + "&devId=" + devId;
        sendDatatoServer(param, message);
    }

    private void setMode(int mode) {
        Message message = messageHandler.obtainMessage();
        message.what = SET_AIR_MODE;
        String param = "setVRVairMode?eid=" + electricId + "&M=" + mode + "&devId=" + devId;
        sendDatatoServer(param, message);
    }

    private void setWind(int wind) {
        Message message = messageHandler.obtainMessage();
        message.what = SET_AIR_WIND;
        String param = "setVRVairWind?eid=" + electricId + "&W=" + wind + "&devId=" + devId;
        sendDatatoServer(param, message);
    }

    /**
     * The only request that passes the extra true argument to sendDatatoServer; IsC is always sent
     * as 1 by the callers here.
     */
    private void setTemp(int temp, int isC) {
        Message message = messageHandler.obtainMessage();
        message.what = SET_VRV_TEMP;
        String param = "setVRVairTemp?eid=" + electricId + "&T=" + temp + "&IsC=" + isC + "&devId=" + devId;
        sendDatatoServer(param, message, true);
    }

    /**
     * Built with the no-argument Handler constructor during field setup, so it runs on the looper
     * of the thread that creates the activity, which is what lets its branches touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case LOAD_LIMIT_INFO:
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        int status = obj.getInt("status");
                        // Status 1 refreshes the whole panel through a new LOAD_AIR_INFO request;
                        // status 0 shows the server message; any other status shows nothing.
                        if (status == 1) {
                            loadAirInfo(electricId);
                        } else if (status == 0) {
                            String fail = obj.getString("msg");
                            CustomAlertDialog dialog = new CustomAlertDialog(VrvControlActivity.this);
                            dialog.createView().setMessage(fail)
                                    .setNegativeButton(getString(R.string.sure), null).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The loading dialog is dismissed in every branch and in the catch block, so no
                // path leaves it open.
                case LOAD_AIR_INFO:
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        int status = obj.getInt("status");
                        if (status == 1) {
                            loadingDialog.dismissDialog();
                            JSONArray array = obj.getJSONArray("data");
                            // Only the first element of data is used; an empty array throws and
                            // lands in the catch block with no panel update.
                            JSONObject data = array.getJSONObject(0);
                            applyDeviceState(data);
                            refreshPanel();
                        } else if (status == 2){
                            loadingDialog.dismissDialog();
                            String fail = obj.getString("msg");
                            CustomAlertDialog dialog = new CustomAlertDialog(VrvControlActivity.this);
                            dialog.createView().setMessage(fail).setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.save), saveListener).show();
                        }else{
                            loadingDialog.dismissDialog();
                            String fail = obj.getString("msg");
                            ToastUtil.showLong(VrvControlActivity.this, fail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismissDialog();
                    }
                    break;

                case SET_AIR_POWER:
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        if (obj.getInt("status") == 1) {
                            // Flips the local state only on success, keeping it in step with what
                            // was sent. The message below is shown whatever the status.
                            powerOn = (powerOn == 0) ? 1 : 0;
                            powerButton.setBackgroundResource(powerOn == 1 ? R.drawable.vrvon : R.drawable.vrv_off);
                        }
                        String fail = obj.getString("msg");
                        ToastUtil.showLong(VrvControlActivity.this, fail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // On success the icon is redrawn from mode, which the receiver set before sending,
                // and the full state is reloaded. On failure only the message is shown.
                case SET_AIR_MODE:
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        if (obj.getInt("status") == 1) {
                            refreshModeIcon();
                            loadAirInfo(electricId);
                        } else {
                            String fail = obj.getString("msg");
                            ToastUtil.showLong(VrvControlActivity.this, fail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SET_AIR_WIND:
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        // On success only the icon is redrawn; unlike the mode branch, no reload
                        // follows.
                        if (obj.getInt("status") == 1) {
                            refreshWindIcon();
                        } else {
                            String fail = obj.getString("msg");
                            ToastUtil.showLong(VrvControlActivity.this, fail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SET_VRV_TEMP:
                    Log.i("设置温度返回==", msg.toString().toString());
                    loadingDialog.dismissDialog();
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        int status = obj.getInt("status");
                        String fail = "";
                        // msg is read only when present and non-null, so a reply without it still
                        // reaches the code that releases tempBusy.
                        if (!obj.isNull("msg")) {
                            fail = obj.getString("msg");
                        }
                        if (status == 1) {
                            temp = targetTemp;
                        }
                        // Runs on success and on failure. It either shows the new value or snaps
                        // the dial back to the last confirmed temperature, undoing a drag that the
                        // server rejected.
                        tempControl.setTemp(temp);
                        tempBusy = false;
                        if (status != 1) {
                            ToastUtil.showLong(VrvControlActivity.this, fail);
                        }
                    } catch (Exception e) {
                        // Releasing the flag here keeps a malformed reply from locking the
                        // temperature controls for good.
                        e.printStackTrace();
                        tempBusy = false;
                    }
                    break;
            }
        }
    };

    /**
     * Copies one device record into the state fields and rebuilds the four picker lists.
     * Everything sits in one try block, so a missing key stops parsing there. Fields and list
     * entries read before that point are kept.
     */
    private void applyDeviceState(JSONObject obj) {
        Log.i("setData==", "obj==" + obj.toString());

        // Clearing first keeps repeated loads, such as the reload after a mode change, from
        // duplicating entries.
        supportedModes.clear();
        supportedWinds.clear();

        modeNames.clear();
        windNames.clear();

        try {
            powerOn = obj.getInt("IsOpen");
            mode = obj.getInt("Model");
            wind = obj.getInt("Wind");
            temp = obj.getInt("Temp");

            JSONObject modes = obj.getJSONObject("SupportModel");
            // Keys "0" through "12" are each read with getString, which throws if one is absent. A
            // code is listed only when its value is exactly "Support" and modeName gives it a
            // name, so code 0 is never offered.
            for (int i = 0; i < 13; i++) {
                if (modes.getString(String.valueOf(i)).equals("Support")) {
                    String name = modeName(i);
                    if (name != null) {
                        supportedModes.add(i);
                        modeNames.add(name);
                    }
                }
            }

            JSONObject winds = obj.getJSONObject("SupportWind");
            // Keys "0" through "9" are checked; every code in that range has a name, so the wind
            // lists always grow together.
            for (int i = 0; i < 10; i++) {
                if (winds.getString(String.valueOf(i)).equals("Support")) {
                    supportedWinds.add(i);
                    String name = windName(i);
                    windNames.add(name);
                }
            }
            Log.i("modes/winds==", supportedModes.size() + "/" + supportedWinds.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a mode code to its picker label and returns null for codes with no label, which
     * applyDeviceState uses to skip them.
     */
    private String modeName(int index) {
        String name = null;
        switch (index) {
            case 1:
                name = "制热模式";
                break;
            case 2:
                name = "制冷模式";
                break;
            case 3:
                name = "自动模式";
                break;
            case 4:
                name = "辅助加热";
                break;
            case 5:
                name = "恢复上次模式";
                break;
            case 6:
                name = "送风模式";
                break;
            case 7:
                name = "锅炉风扇模式";
                break;
            case 8:
                name = "除湿模式";
                break;
            case 9:
                name = "加湿模式";
                break;
            case 10:
                name = "自动切换";
                break;
            case 11:
                name = "节能制热";
                break;
            case 12:
                name = "节能制冷";
                break;
            case 13:
                name = "待机模式";
                break;
        }
        return name;
    }

    /**
     * Maps a wind code to its picker label; codes outside 0 to 10 give null.
     */
    private String windName(int index) {
        String name = null;
        switch (index) {
            case 0:
                name = "自动";
                break;
            case 1:
                name = "低速";
                break;
            case 2:
                name = "自动高速";
                break;
            case 3:
                name = "高速";
                break;
            case 4:
                name = "自动中速";
                break;
            case 5:
                name = "中速";
                break;
            case 6:
                name = "空气循环";
                break;
            case 7:
                name = "湿度循环";
                break;
            case 8:
                name = "左右风扇";
                break;
            case 9:
                name = "上下风扇";
                break;
            case 10:
                name = "静风";
                break;
        }
        return name;
    }


    /**
     * Codes without their own case, such as 0, 2 and 5, fall back to the vrv_code image; 6 and 7
     * share one image.
     */
    private int modeIconRes(int index) {
        int res = R.drawable.vrv_code;
        switch (index) {
            case 1:
                res = R.drawable.vrv_zhire;
                break;
            case 3:
                res = R.drawable.vrv_zidong;
                break;
            case 4:
                res = R.drawable.vrv_fuzhujiare;
                break;
            case 6:
                res = R.drawable.vrv_fengshan;
                break;
            case 7:
                res = R.drawable.vrv_fengshan;
                break;
            case 8:
                res = R.drawable.vrv_chushi;
                break;
            case 9:
                res = R.drawable.vrv_jiashi;
                break;
            case 10:
                res = R.drawable.vrv_zidongqiehuan;
                break;
            case 11:
                res = R.drawable.vrv_jienengzhire;
                break;
            case 12:
                res = R.drawable.vrv_jienengzhileng;
                break;
            case 13:
                res = R.drawable.vrv_daiji;
                break;
        }
        return res;
    }

    /**
     * Codes without their own case, such as 0, 2 and 3, fall back to the vrv_gaosu image; 4 and 5
     * share one image.
     */
    private int windIconRes(int index) {
        int res = R.drawable.vrv_gaosu;
        switch (index) {
            case 1:
                res = R.drawable.vrv_disu;
                break;
            case 4:
                res = R.drawable.vrv_zhongsu;
                break;
            case 5:
                res = R.drawable.vrv_zhongsu;
                break;
            case 6:
                res = R.drawable.vrv_kongqixunhuan;
                break;
            case 7:
                res = R.drawable.vrv_shidu;
                break;
            case 8:
                res = R.drawable.vrv_zuoyoufengxiang;
                break;
            case 9:
                res = R.drawable.vrv_shangxiafengsxiang;
                break;
            case 10:
                res = R.drawable.vrv_jingfeng;
                break;
        }
        return res;
    }


    /**
     * Redraws every control from the state fields; it is called only after applyDeviceState, so a
     * partial parse shows whatever values were read.
     */
    private void refreshPanel() {
        powerButton.setBackgroundResource(powerOn == 1 ? R.drawable.vrvon : R.drawable.vrv_off);
        tempControl.setTemp(temp);

        refreshModeIcon();
        refreshWindIcon();
    }

    private void refreshModeIcon() {
        modeImage.setImageResource(modeIconRes(mode));
    }

    private void refreshWindIcon() {
        windImage.setImageResource(windIconRes(wind));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when onCreate never got as far as creating the
        // receiver.
        if(receiver!=null)
        unregisterReceiver(receiver);
    }
}
