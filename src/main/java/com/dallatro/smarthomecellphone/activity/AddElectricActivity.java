/*
 * Runs the screen that adds one device to a room. It reads the chosen device, an optional list of
 * sub-device types, an optional controller and an optional Z-Wave host from the launching intent.
 * It then either shows a Wi-Fi setup form or starts a two-phase exchange with the server. In the
 * non-Wi-Fi path with no controller supplied, a delete command goes out first, and only its
 * accepted reply sets secondStep and sends the add command, while a 120-second countdown runs.
 * Every command is a query-style string passed to sendDatatoServer with a Message whose what code
 * picks the branch of the shared handler that processes the reply. The secondStep and addFinished
 * flags decide whether cancel, back or the title-bar back button sends abort-delete or abort-add,
 * or just closes the screen.
 */
package com.dallatro.smarthomecellphone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.capture.CaptureActivity;
import com.dallatro.smarthomecellphone.dialog.AddElectricDialog;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.WifiConfigDialog;
import com.dallatro.smarthomecellphone.eleactivity.AddEleInputNameActivity;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.VersionChecker;
import com.dallatro.smarthomecellphone.util.WifiConnectTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous JsonResponseHandler subclass stored in handler, which
 * as an inner class keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class AddElectricActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned to this at the start of initViews and used as the Context for intents, dialogs,
     * toasts and inflation; it is null until initViews runs.
     */
    private AddElectricActivity thisActivity;
    private TextView typeText;
    private TextView nameText;
    private ImageView setTypeIcon;
    private ImageView setNameIcon;

    /**
     * The selected-device card; showElectricInfo makes it visible and fills its icon and name.
     */
    private RelativeLayout selectedLayout;
    private ImageView eleIcon;
    private TextView selectedNameText;

    /**
     * Row that starts the actual pairing; it gets its click listener only once showElectricInfo
     * has run for a device.
     */
    private RelativeLayout matchLayout;

    /**
     * Visible only when the shown device type is wifiController; the IP and port fields are filled
     * from WifiConfigDialog and read by the match-row click listener.
     */
    private RelativeLayout wifiPanel;
    private EditText ipEdit;
    private EditText portEdit;
    private Button wifiConfigButton;


    /**
     * Controller row; showElectricInfo shows it only for device kinds that need a controller (IR,
     * 315 or Wi-Fi-controlled).
     */
    private RelativeLayout controlLayout;
    private TextView controlText;
    private ImageView setControlIcon;
    private LinearLayout childDeviceLayout;
    private TextView promptText;
    private ImageView promptImage;
    private TextView countdownText;
    private LinearLayout cancelLayout;

    private CheckBox checkBox;

    /**
     * Required intent extra: onCreate dereferences it at once, so launching without it throws
     * NullPointerException.
     */
    private Electric selectedEle;
    /**
     * Parsed from the zwaveHostJson string extra; when present it sets ele315Flag, fills
     * controller through loadZwaveHost and stops the controller row from opening the picker.
     */
    private JSONObject zwaveHostJson;
    /**
     * At most one timer is live at a time, because startCountDownTimer and every stop path cancel
     * it and null the field.
     */
    private AddCountDownTimer countDownTimer;
    /**
     * Sub-device types for SLLTC panels; sendAddElectric reads entries 0 to 3 as p1 to p4.
     */
    private List<Electric> selectedEleList;
    public ScanReceiver scanReceiver;
    /**
     * On the scan action it opens CaptureActivity with request code 10666, and the scanned text
     * comes back through onActivityResult.
     */
    class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dallatro.smarthome.scan.qrcode")) {
                Intent in = new Intent(AddElectricActivity.this, CaptureActivity.class);
                startActivityForResult(in, 10666);
            }
        }
    }
    // setdsk
    public SetDskReceiver setDskReceiver;
    /**
     * Forwards the dsk extra unchanged, whereas the QR-scan path in onActivityResult sends only
     * its first five characters.
     */
    class SetDskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dallatro.smarthome.setdsk")) {
                String dsk = intent.getStringExtra("dsk");
                sendSetDsk(dsk);
            }
        }
    }


    /**
     * Stops the countdown first so it cannot keep ticking after an abort. Before the delete reply
     * has set secondStep, the delete phase is aborted; after it, the add is aborted. Unlike the
     * back dialog it does not test addFinished; the 1045 branch hides this row when it sets that
     * flag.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (!secondStep) {
                sendAbortDelete();
            } else {
                sendAbortAdd();
            }
        }
    };

    /**
     * roomId and devId come from the intent extras in initViews and are appended to the delete,
     * add, abort and Wi-Fi add commands.
     */
    private int roomId;
    private String devId;
    private Electric controller;
    private Electric controlEle;
    /**
     * True only while the shown device type is exactly wifiController; it switches the match-row
     * click into the direct IP/port connect path.
     */
    private boolean wifiControllerFlag = false;
    /**
     * Set for kindType 11 devices other than wifiController; such devices must have a controller
     * chosen and get it bound after the add.
     */
    private boolean wifiControlled = false; // 是否是wifi添加子设备
    // 设备是否需要控制器
    private boolean irControl = false;
    /**
     * Set when a Z-Wave host is supplied or for kindType 9 devices other than ZWAVE315; it makes
     * bindElectric use se315Bind unless the controller is an ircontroller.
     */
    private boolean ele315Flag = false;
    private boolean justHealth = false;
    private boolean just315sec = false;
    private boolean just315secEle = false;
    /**
     * Stays false until a delete reply with an accepted status arrives, and it decides which abort
     * command cancel and back send.
     */
    private boolean secondStep = false;
    /**
     * Set only by a 1045 reply with status 107; after that, the back dialog closes the screen
     * without sending an abort.
     */
    private boolean addFinished = false;

    /**
     * 120,000 ms, which shows as a countdown from 119 down with one tick per second.
     */
    private int countDownMillis = 120 * 1000;
    // 添加电器类型
    private String addType = "";
    /**
     * Shows whole seconds left in countdownText. For example, 119,400 ms remaining shows "119"
     * because the long division truncates. onFinish only clears the shared field and leaves the
     * last shown number in place.
     */
    class AddCountDownTimer extends CountDownTimer {

        public AddCountDownTimer(long millisInFuture,
                                 long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countdownText.setText("" + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            // Nulling the field lets later stop paths see that no timer is running.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * The order matters. registerReceivers comes first. initViews binds views, reads roomId and
     * devId, builds the title from selectedEle and may fill controller from the Z-Wave host.
     * applyControllerType then replaces controller with controlEle when one was passed. Only after
     * all that does the Wi-Fi or delete/add branch run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_add_ele);

        selectedEle = (Electric) getIntent().getSerializableExtra("selectedEle");
        String elecTypeId = selectedEle.getElectricType();
        selectedEleList = (ArrayList<Electric>) getIntent().getSerializableExtra("selectedEleList");
        controlEle = (Electric) getIntent().getSerializableExtra("controlEle");
        addType = getIntent().getStringExtra("add_type");
        registerReceivers();
        initViews();
        applyControllerType(controlEle);
        // Wi-Fi device types use the older layout and wait for the user instead of contacting the
        // server at once.
        if (isWifiType(selectedEle.getElectricType())) {
            this.findViewById(R.id.add_ele_old).setVisibility(View.VISIBLE);
            this.findViewById(R.id.add_ele_new).setVisibility(View.GONE);
            // 显示wifi添加面板
            showElectricInfo(selectedEle);
        } else {
            this.findViewById(R.id.add_ele_new).setVisibility(View.VISIBLE);
            this.findViewById(R.id.add_ele_old).setVisibility(View.GONE);
            // 非wifi添加
            if (controller != null) {
                sendAddElectric(selectedEle);
            } else {
                startAddFlow();
            }
        }

        // Hosts below camera version 560 get no S2 option, which matches getAddCommand ignoring
        // the checkbox for them; checkBox was bound in initViews.
        if (SysApplication.cameraVersion < 560) {
            checkBox.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Exact, case-sensitive match against seven type names; a null type would throw
     * NullPointerException.
     */
    private boolean isWifiType(String elecTypeId) {
        return elecTypeId.equals("wifiController") || elecTypeId.equals("wifiProjector")
                || elecTypeId.equals("wifiAir") || elecTypeId.equals("wifiDVD")
                || elecTypeId.equals("wifiTV") || elecTypeId.equals("wifiFan")
                || elecTypeId.equals("wifiDVB");
    }

    /**
     * A passed controlEle becomes the controller. IR-style types (ircontroller, zxt300, IACC) also
     * set irControl so that the bound controller is used later.
     */
    private void applyControllerType(Electric controlEle) {
        if (controlEle != null) {
            this.controller = controlEle;
            String controlElectricType = controlEle.getElectricType();
            if (controlElectricType.equals("ircontroller") || controlElectricType.equals("zxt300") || controlElectricType.equals("IACC")) {
                irControl = true;
            } else if (controlElectricType.equals("")) { // 若是315本身，则不需要控制器

            }
        }
    }

    /**
     * Initialize the TitleBar
     */
    public void initTitleBar() {
        ActionBar actionBar = new ActionBar(this);
        String title = getString(R.string.ele_add);
        String suffix = "(" + selectedEle.getElectricName() + ")";
        actionBar.setTitle(title + suffix);

        actionBar.setSaveButton("", null);
        actionBar.setCancelButton(getString(R.string.back), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(AddElectricActivity.this);
                alertDialog.createView().setMessage(AddElectricActivity.this.getString(R.string.finish_while_adding)).setPositiveButton(AddElectricActivity.this.getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Before the delete reply: abort the delete. After a 1045/107 reply: just
                        // close. Otherwise: abort the add; the abort replies in the 1026 and 1027
                        // branches decide whether the screen closes.
                        if (!secondStep) {
                            sendAbortDelete();
                        } else if (addFinished) {
                            finish();
                        } else {
                            sendAbortAdd();
                        }
                    }
                }).setNegativeButton(AddElectricActivity.this.getString(R.string.cancel), null).show();
            }
        });
    }
    /**
     * Must run before any view field is touched; getExtras must be non-null because roomid and
     * devId are read from it directly.
     */
    private void initViews() {
        thisActivity = this;

        initTitleBar();
        roomId = thisActivity.getIntent().getExtras().getInt("roomid");
        devId = thisActivity.getIntent().getExtras().getString("devId");
        setTypeIcon = (ImageView) thisActivity.findViewById(R.id.ele_add_settype);
        setNameIcon = (ImageView) thisActivity.findViewById(R.id.ele_add_setname);
        setTypeIcon.setOnClickListener(this);
        setNameIcon.setOnClickListener(this);

        nameText = (TextView) thisActivity.findViewById(R.id.ele_add_label_name);
        typeText = (TextView) thisActivity.findViewById(R.id.ele_add_type);
        selectedLayout = (RelativeLayout) thisActivity.findViewById(R.id.ele_add_selected);
        eleIcon = (ImageView) thisActivity.findViewById(R.id.ivEleIcon);

        selectedNameText = (TextView) thisActivity.findViewById(R.id.tvSelectedEleName);

        matchLayout = (RelativeLayout) thisActivity.findViewById(R.id.ele_add_match_rtlayout);

        wifiPanel = (RelativeLayout) thisActivity.findViewById(R.id.layoutWIFIPanel);
        ipEdit = (EditText) thisActivity.findViewById(R.id.edWIFIIp);
        portEdit = (EditText) thisActivity.findViewById(R.id.edWIFIPort);
        wifiConfigButton = (Button) thisActivity.findViewById(R.id.btnWIFIConfigNew);
        wifiConfigButton.setOnClickListener(this);
        controlLayout = (RelativeLayout) thisActivity.findViewById(R.id.layoutControl);
        controlText = (TextView) thisActivity.findViewById(R.id.ele_add_control);
        setControlIcon = (ImageView) thisActivity.findViewById(R.id.ele_add_setcontrol);
        setControlIcon.setOnClickListener(this);

        childDeviceLayout = (LinearLayout) thisActivity.findViewById(R.id.layoutChildDevice);

        RelativeLayout typeLayout = (RelativeLayout) thisActivity.findViewById(R.id.scene_type_rtlayout);
        RelativeLayout nameLayout = (RelativeLayout) thisActivity.findViewById(R.id.scene_name_rtlayout);
        RelativeLayout controlClickLayout = (RelativeLayout) thisActivity.findViewById(R.id.layoutControl);

        promptText = (TextView) this.findViewById(R.id.tv_prompt_text);
        promptImage = (ImageView) this.findViewById(R.id.img_prompt_img);
        countdownText = (TextView) this.findViewById(R.id.tv_countdown);
        cancelLayout = (LinearLayout) this.findViewById(R.id.ll_cancel_addele);
        cancelLayout.setVisibility(View.VISIBLE);
        cancelLayout.setOnClickListener(cancelClickListener);

        typeLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        controlClickLayout.setOnClickListener(this);
        // deal with health problem
        justHealth = thisActivity.getIntent().getBooleanExtra("just-health", false);
        just315sec = thisActivity.getIntent().getBooleanExtra("just-315sec", false);
        just315secEle = thisActivity.getIntent().getBooleanExtra("just-315sec-ele", false);
        if (just315secEle)
            cancelLayout.setVisibility(View.GONE);
        else
            cancelLayout.setVisibility(View.VISIBLE);

        // A malformed JSON string is caught and logged, leaving zwaveHostJson null and ele315Flag
        // false; loadZwaveHost catches its own parse errors.
        try {
            if (thisActivity.getIntent().getStringExtra("zwaveHostJson") != null) {
                zwaveHostJson = new JSONObject(thisActivity.getIntent().getStringExtra("zwaveHostJson").toString());
            }
            if (zwaveHostJson != null) {
                ele315Flag = true;
                loadZwaveHost(zwaveHostJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedEle != null) {
            promptImage.setImageResource(DeviceIconResolver.getDeviceIcon(selectedEle.getElectricType()));
        }

        // Bound last; onCreate reads its visibility right after initViews returns.
        checkBox = (CheckBox) findViewById(R.id.check_ele_add);

    }

    /**
     * First phase of the add flow; its reply is routed to the R.string.DELETE branch, which starts
     * the second phase on an accepted status.
     */
    private void sendDelete() {
        Message message = handler.obtainMessage();
        message.what = R.string.DELETE;
        sendDatatoServer(new StringBuilder("delElectric?").append("devId=").append(devId)
                .append("\r\n").toString(), message, false);
    }

    /**
     * Chooses one of four command names from the host camera version, the S2 checkbox and whether
     * the type contains SLLTC. For example, version 560 with the box checked and type SLLTC-301F
     * gives addConjoinedPanelWithS2, while version 550 with the same type gives addConjoinedPanel
     * whatever the box shows.
     */
    private String getAddCommand(String eleType){
        boolean isS2 = checkBox.isChecked();
        System.out.println("checked:" + isS2);

        String command = "addElectric";
        if (SysApplication.cameraVersion >= 560){
            if (isS2){
                command = (eleType.contains("SLLTC") ? "addConjoinedPanelWithS2" : "addElectricWithS2");
            }else {
                command = (eleType.contains("SLLTC") ? "addConjoinedPanel" : "addElectric");
            }
        }else {

            command = (eleType.contains("SLLTC") ? "addConjoinedPanel"
                    : "addElectric");
        }
        return command;
    }

    /**
     * Builds a command of the form name?type=T&icon=T.png&rid=R&devId=D followed by CRLF and
     * routes the reply to the R.string.ADD branch. For example, type lamp in room 3 becomes
     * addElectric?type=lamp&icon=lamp.png&rid=3&devId=D on an older host. e-cooker always uses the
     * fixed icon ecooker.png.
     */
    private void sendAddElectric(Electric ele) {
        Message message = handler.obtainMessage();
        message.what = R.string.ADD;
        String type = ele.getElectricType();
        String result = "";
        if (type.equals("e-cooker")) {
            result = getAddCommand(type) + "?type=" + ele.getElectricType()
                    + "&icon=ecooker.png&rid=" + roomId
                    + "&devId=" + devId
                    + "\r\n";
        } else if (type.equals("SLLTC-201F") || type.equals("SLLTC-301F")
                || type.equals("SLLTC-401F")) {
            // The list must hold at least four entries, or get throws IndexOutOfBoundsException;
            // null entries become empty p values. If the list itself is null, result stays empty
            // and that empty string is what gets sent.
            String p1 = "", p2 = "", p3 = "", p4 = "";
            if (selectedEleList != null) {
                p1 = (selectedEleList.get(0) != null) ? selectedEleList.get(0).getElectricType() : "";
                p2 = (selectedEleList.get(1) != null) ? selectedEleList.get(1).getElectricType() : "";
                p3 = (selectedEleList.get(2) != null) ? selectedEleList.get(2).getElectricType() : "";
                p4 = (selectedEleList.get(3) != null) ? selectedEleList.get(3).getElectricType() : "";

                result = getAddCommand(type) + "?type=" + ele.getElectricType()
                        + "&icon=" + ele.getElectricType() + ".png"
                        + "&rid=" + roomId
                        + "&devId=" + devId
                        + "&p1=" + p1 + "&p2=" + p2 + "&p3=" + p3 + "&p4=" + p4
                        + "\r\n";
            }
        } else {
            result = getAddCommand(type) + "?type=" + ele.getElectricType()
                    + "&icon=" + ele.getElectricType() + ".png"
                    + "&rid=" + roomId
                    + "&devId=" + devId
                    + "\r\n";
        }
        sendDatatoServer(result, message, false);
    }
    /**
     * The reply goes to the 10667 branch, which shows the server message whatever the status.
     */
    private void sendSetDsk(String dsk) {
        Message message = handler.obtainMessage();
        message.what = 10667;
        sendDatatoServer(new StringBuilder("setDsk?").append("dsk=").append(dsk).append("&devId=").append(devId)
                .append("\r\n").toString(), message, false);
    }
    /**
     * The countdown starts alongside the delete request, and restartAdd starts it again when the
     * add is sent.
     */
    private void startAddFlow() {
        sendDelete();

        startCountDownTimer(countDownMillis);
    }
    /**
     * Cancels any running timer before starting a new one, so only one ever updates countdownText.
     */
    private void startCountDownTimer(int millis) {
        Log.i("startCountDownTimer=", countDownMillis + "");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new AddCountDownTimer(millis, 1 * 1000);
        countDownTimer.start();
    }

    /**
     * Called from the accepted delete reply; it gives the add phase a full fresh 120-second
     * countdown.
     */
    private void restartAdd(Electric ele) {
        sendAddElectric(ele);

        startCountDownTimer(countDownMillis);
    }

    /**
     * The reply lands in the 1026 branch.
     */
    private void sendAbortDelete() {
        Message message = handler.obtainMessage();
        message.what = 1026;
        sendDatatoServer(new StringBuilder("abortDelElectric?").append("devId=").append(devId)
                .append("\r\n").toString(), message);
    }

    /**
     * The reply lands in the 1027 branch.
     */
    private void sendAbortAdd() {
        Message message = handler.obtainMessage();
        message.what = 1027;
        sendDatatoServer(new StringBuilder("abortAddElectric?").append("devId=").append(devId)
                .append("\r\n").toString(), message);
    }

    /**
     * Fills controller field by field from the host JSON. A missing required key throws
     * JSONException, which is caught here, so every field set before that key is kept. devId is
     * optional and skipped when it is null or absent.
     */
    private void loadZwaveHost(JSONObject jsonObject) {
        try {
            if (controller == null) {
                controller = new Electric();
            }

            controller.setElectricId(jsonObject.getInt("ElectricID"));
            controller.setElectricName(jsonObject.getString("ElectricName"));
            controller.setElectricType(jsonObject.getString("ElectricType"));
            controller.setElectricImg(jsonObject.getString("ElectricIcon"));
            controller.setElectricNodeId(jsonObject.getInt("NodeId"));
            if (!jsonObject.isNull("devId"))
                controller.setDeviceId(jsonObject.getString("devId"));
            controller.setElectricZwavePort(jsonObject.getInt("ZWavePort"));
            controller.setElectricIsFailed(jsonObject.getInt("IsFailed"));
            controller.setElectricOrder(jsonObject.getInt("Order"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes 0, 1 and 2 started here match the branches in onActivityResult for the name,
     * device type and controller.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_roomlist :
            case R.id.tv_roomlist_setting : {
                thisActivity.finish();
                break;
            }
            case R.id.scene_type_rtlayout :
            case R.id.ele_add_settype : {
                Intent intent = new Intent(thisActivity, SelectElectricActivity.class);
                intent.putExtra("just-health", justHealth);
                intent.putExtra("just-315sec", just315sec);
                intent.putExtra("just-315sec-ele", just315secEle);
                startActivityForResult(intent, 1);
                break;
            }
            // With a Z-Wave host supplied the controller is fixed, so tapping the row does
            // nothing.
            case R.id.layoutControl : {
                if (zwaveHostJson == null) {
                    Intent intent = new Intent(thisActivity, SelectControllerActivity.class);
                    intent.putExtra("devId", devId);
                    startActivityForResult(intent, 2);
                }
                break;
            }
            case R.id.scene_name_rtlayout :
            case R.id.ele_add_setname : {
                Intent intent = new Intent(thisActivity, AddEleInputNameActivity.class);
                intent.putExtra("name", nameText.getText().toString());
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.btnWIFIConfigNew: {
                showWifiConfigDialog();
                break;
            }
        }
    }

    /**
     * Only copies the discovered host and port into the fields; the connection is attempted later
     * from the match-row click.
     */
    private void showWifiConfigDialog() {
        WifiConfigDialog dialog = new WifiConfigDialog(thisActivity);
        dialog.setConfigListener(new WifiConfigDialog.ConfigListener() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onConfigResult(String host, String port) {
                ipEdit.setText(host.toString());
                portEdit.setText(port.toString());
            }
        });
        dialog.show();
    }



    /**
     * Results with null data are ignored entirely, including a scan cancelled without data. For
     * request 1 the new device is shown and any existing controller is redisplayed, because
     * showElectricInfo may have hidden the controller row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode" + "：" + requestCode);
        System.out.println("resultCode" + "：" + resultCode);
        if (data != null) {
            if (requestCode == 0) {
                String nickname = data.getStringExtra("name");
                setNameText(nickname);
            } else if (requestCode == 1) {
                if (data.getSerializableExtra("type") != null) {
                    Electric ort = (Electric) data.getSerializableExtra("type");
                    showElectricInfo(ort);
                    if (controller != null) {
                        setControlIcon.setVisibility(View.GONE);
                        showControllerText(controller);
                    }
                }
            } else if (requestCode == 2) {
                if (data.getSerializableExtra("type") != null) {
                    controller = (Electric) data.getSerializableExtra("type");
                    showControllerText(controller);
                }
            } else if (requestCode == 10666) {
                // A result code of 10667 from the scanner aborts the add. Otherwise the first five
                // characters of the scanned text are sent as the DSK, so "12345678" sends "12345";
                // text shorter than five characters throws StringIndexOutOfBoundsException.
                if (resultCode == 10667) {
                    sendAbortAdd();
                } else {
                    String dsk = data.getStringExtra("result");
                    sendSetDsk(dsk.substring(0, 5));
                }
            }
        }
    }
    /**
     * Null or empty names keep the current label.
     */
    private void setNameText(String nickname) {
        if (nickname != null && !nickname.equals("")) {
            nameText.setText(nickname);
        }
    }
    /**
     * Fills the type, name and selected-device views. It makes the match row clickable, records
     * the device as controlEle, rebuilds the child-device preview and derives the controller flags
     * from kindType.
     */
    @SuppressLint("DefaultLocale")
    private void showElectricInfo(Electric ele) {
        typeText.setTag(ele);
        typeText.setText(ele.getElectricName());
        nameText.setText(ele.getElectricName());
        if (nameText.getText().toString().equals("")) {
            nameText.setText(ele.getElectricName());
        }

        selectedLayout.setVisibility(View.VISIBLE);

        selectedNameText.setText(ele.getElectricName());
        Drawable d = thisActivity.getResources().getDrawable(DeviceIconResolver.getImageIcon(ele.getElectricImg()));
        eleIcon.setImageDrawable(d);

        matchLayout.setBackgroundResource(R.drawable.scene_item_ffffff_background);
        matchLayout.setOnClickListener(createControlClickListener());

        controlEle = ele;

        childDeviceLayout.removeAllViews();
        addChildDevices(ele);

        // kindType 3 needs an IR controller unless its type is DAIKIN_AC in any case (for example
        // "daikin_ac"). kindType 9 needs a 315 controller unless it is ZWAVE315. Neither of these
        // two branches resets the other flags from an earlier selection.
        if (ele.getKindType() == 3 && !ele.getElectricType().toUpperCase().equals("DAIKIN_AC")) {
            irControl = true;
            controlLayout.setVisibility(View.VISIBLE);
        } else if (ele.getKindType() == 9 && !ele.getElectricType().toUpperCase().equals("ZWAVE315")) {
            ele315Flag = true;
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            // Any other kind clears the IR and 315 flags and drops the controller. kindType 11
            // (other than wifiController itself) then shows the controller row again so that one
            // must be picked.
            irControl = false;
            ele315Flag = false;
            controlLayout.setVisibility(View.GONE);
            controller = null;

            if (ele.getKindType() == 11 && !ele.getElectricType().equals("wifiController")) {
                wifiControlled = true;
                controlLayout.setVisibility(View.VISIBLE);
            } else {
                wifiControlled = false;
                controlLayout.setVisibility(View.GONE);
                controller = null;
            }
        }

        // Checked separately from the kindType chain so the Wi-Fi panel follows the exact type
        // name.
        if (ele.getElectricType().equals("wifiController")) { // WIFI控制器
            wifiPanel.setVisibility(View.VISIBLE);
            wifiControllerFlag = true;
        } else {
            wifiPanel.setVisibility(View.GONE);
            wifiControllerFlag = false;
        }

        Log.i("控制器类型==", "IR" + irControl + "/315控制器=" + ele315Flag + "/wifi控制器" + wifiControlled);
    }
    /**
     * Appends the FAILED string when IsFailed is 1; for example, a controller named Hub shows as
     * Hub followed by that text.
     */
    private void showControllerText(Electric controller) {
        controlText.setTag(controller);

        String name = controller.getElectricName();
        String sComplete = controller.getElectricIsFailed() == 1 ? String.format("%s%s", name, thisActivity.getString(R.string.FAILED)) : name;

        controlText.setText(sComplete);
    }
    /**
     * For the Wi-Fi controller type it checks the port and starts a background connect. Otherwise
     * it refuses to pair when a required controller is missing or the host version is too old. If
     * neither check fails, it opens AddElectricDialog with the room, device, name and, when
     * needed, the bound controller.
     */
    private View.OnClickListener createControlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wifiControllerFlag) {
                    String ip = ipEdit.getText().toString().trim();
                    String port = portEdit.getText().toString().trim();
                    if (isValidPort(port)) {
                        // Message 1 shows the loading dialog before the connect thread starts.
                        handler.sendEmptyMessage(1);
                        new Thread(new WifiConnectTask(ip, port, handler)).start();
                    } else {
                        ToastUtil.showShortResource(thisActivity, R.string.INPUT_ERROR_MSG);
                    }
                } else {
                    // IR and Wi-Fi-controlled devices cannot be paired until a controller has been
                    // chosen.
                    if ((irControl || wifiControlled) && controller == null) {
                        ToastUtil.showLong(thisActivity, thisActivity.getString(R.string.ele_add_lbl_must_controller));
                    } else if (controlEle.getElectricType().toUpperCase().equals("DAIKINPPANEL") && !VersionChecker.isVersionAtLeast("3.1.0")) {
                        ToastUtil.showLong(thisActivity, thisActivity.getString(R.string.support_host_version_3_1_0));
                    } else {
                        AddElectricDialog add = new AddElectricDialog(thisActivity, thisActivity);
                        add.setWifiAdd(wifiControlled);
                        add.setSe315(ele315Flag);
                        add.setRoomId(roomId);
                        add.setDevId(devId);
                        add.setDevice(controlEle);
                        add.setDeviceName(nameText.getText().toString());

                        // Plain devices are added without a controller, so none is passed for
                        // them.
                        if (irControl || wifiControlled || ele315Flag) {
                            add.setBoundDevice(controller);
                        }

                        add.show();
                    }
                }
            }
        };
    }
    /**
     * Accepts 1 through 65535. For example, "8080" passes, while "0", "70000", "" and "abc" fail;
     * a parse exception is caught and logged.
     */
    private boolean isValidPort(String port) {
        boolean flag = false;

        try {
            int iport = Integer.parseInt(port);
            if (iport > 0 && iport <= 65535) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * The caller receives RESULT_OK with flag_add set to true.
     */
    public void finishWithAddResult() {
        Intent intent = new Intent();
        intent.putExtra("flag_add", true);
        setResult(Activity.RESULT_OK, intent);

        thisActivity.finish();
    }

    /**
     * The numeric suffix of the type sets how many child preview rows appear. For example,
     * sightpanel6 adds six and DoublePanel3 adds three, while base names without a suffix and
     * unknown types add none.
     */
    private void addChildDevices(Electric controlEle) {
        String type = controlEle.getElectricType();
        if (type.equals("multilamp")) {

        } else if (type.equals("multilamp2")) {
            addChildItems(controlEle.getElectricImg(), 2);
        } else if (type.equals("multilamp3")) {
            addChildItems(controlEle.getElectricImg(), 3);
        } else if (type.equals("multilamp4")) {
            addChildItems(controlEle.getElectricImg(), 4);
        } else if (type.equals("multidimmer")) {

        } else if (type.equals("multidimmer2")) {
            addChildItems(controlEle.getElectricImg(), 2);
        } else if (type.equals("multidimmer3")) {
            addChildItems(controlEle.getElectricImg(), 3);
        } else if (type.equals("multidimmer4")) {
            addChildItems(controlEle.getElectricImg(), 4);
        } else if (type.equals("sightpanel")) {

        } else if (type.equals("sightpanel2")) {
            addChildItems(controlEle.getElectricImg(), 2);
        } else if (type.equals("sightpanel3")) {
            addChildItems(controlEle.getElectricImg(), 3);
        } else if (type.equals("sightpanel4")) {
            addChildItems(controlEle.getElectricImg(), 4);
        } else if (type.equals("sightpanel6")) {
            addChildItems(controlEle.getElectricImg(), 6);
        } else if (type.equals("DoublePanel")) {

        } else if (type.equals("DoublePanel2")) {
            addChildItems(controlEle.getElectricImg(), 2);
        } else if (type.equals("DoublePanel3")) {
            addChildItems(controlEle.getElectricImg(), 3);
        }
    }
    /**
     * Each row is labelled "count - position" and uses the parent's icon, so a count of 3 gives "3
     * - 1", "3 - 2" and "3 - 3".
     */
    private void addChildItems(String imageName, int count) {
        for (int i = 0; i < count; i++) {

            View view = LayoutInflater.from(thisActivity).inflate(R.layout.adapter_ele_add_richtext, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView tvTypeName = (TextView) view
                    .findViewById(R.id.tvTypeName);
            tvTypeName.setText(String.format("%d - %d", count, (i + 1)));

            Drawable d = thisActivity.getResources().getDrawable(
                    DeviceIconResolver.getImageIcon(imageName));
            ivIcon.setImageDrawable(d);
            childDeviceLayout.addView(view);
        }
    }
    /**
     * The status, json and msg fields read in the branches belong to the JsonResponseHandler base
     * class, and super.handleMessage runs before any branch reads them.
     */
    private Handler handler = new JsonResponseHandler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null)
                Log.i("handler..", msg.obj.toString());

            switch (msg.what) {
                // Codes 1 and 0 only show and hide the loading dialog; sendWifiAddEle and the
                // match-row click post them.
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.showDialog();
                    }
                    break;
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                    break;
                // An add reply stops the countdown and hides it. With status 120, a device that
                // needs a controller is bound using the id the server returned; any other device
                // toasts success and closes after 2.5 seconds. Status 101 also broadcasts the
                // timeout action with the server message as backMsg before closing.
                case R.string.ADD: {
                    Log.i("添加电器返回==", msg.obj.toString());
                    loadingDialog.dismissDialog();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    countdownText.setVisibility(View.GONE);
                    if (status == 120) {
                        if ( irControl || ele315Flag || wifiControlled) {
                            // sleepMillis runs on the handler's thread, so the main looper is
                            // blocked for 500 ms before the bind is sent.
                            sleepMillis(500);
                            try {
                                int eid = json.getJSONObject("data").getInt("id");
                                bindElectric(eid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(AddElectricActivity.this, getString(R.string.add_success), Toast.LENGTH_LONG).show();
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(2500);
                                        finish();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    } else if (status == 101) {
                        Toast.makeText(AddElectricActivity.this, this.msg, Toast.LENGTH_LONG).show();
                        Intent i = new Intent();
                        i.setAction("com.dallatro.smarthome.addele.timeout");
                        i.putExtra("backMsg", this.msg);
                        sendBroadcast(i);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(2500);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(AddElectricActivity.this, this.msg, Toast.LENGTH_LONG).show();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(2500);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    break;
                }
                // The S2 checkbox is locked here, so the choice stays fixed for the add command.
                // Statuses 1, 103, 104 and 105 move on to the add phase; any other status shows
                // the message and closes the screen.
                case R.string.DELETE: {
                    loadingDialog.dismissDialog();
                    if (checkBox.getVisibility() == View.VISIBLE) {
                        checkBox.setEnabled(false);
                    }
                    if (status == 1 || status == 105 || status == 103 || status == 104) {
                        secondStep = true;
                        promptText.setText(getString(R.string.add_ele_second_step));

                        restartAdd(selectedEle);
                    } else {
                        secondStep = false;
                        ToastUtil.showLong(AddElectricActivity.this, this.msg);
                        AddElectricActivity.this.finish();
                    }
                    break;
                }
                // Reply to wifiAddEle: status 120 returns the add result to the caller and closes;
                // any other status only shows the message.
                case 120: {
                    handler.sendEmptyMessage(0);
                    if (status != 120) {
                        ToastUtil.showLong(thisActivity, this.msg);
                    } else {
                        finishWithAddResult();
                    }
                    break;
                }
                // Status 0 keeps the screen open with the server message; status 1 closes
                // silently; any other status closes with the message.
                case 1027: {
                    loadingDialog.dismissDialog();
                    if (status == 0) {
                        ToastUtil.showLong(AddElectricActivity.this, this.msg);
                    } else {
                        if (status != 1) {
                            ToastUtil.showLong(AddElectricActivity.this, this.msg);
                        }
                        AddElectricActivity.this.finish();
                    }
                    break;
                }
                case 1026: {
                    loadingDialog.dismissDialog();
                    if (status == 0) {
                        ToastUtil.showLong(AddElectricActivity.this, this.msg);
                    } else {
                        if (status != 1) {
                            ToastUtil.showLong(AddElectricActivity.this, this.msg);
                        }
                        AddElectricActivity.this.finish();
                    }
                    break;
                }
                // Status 107 marks the add as finished and hides the cancel row, so back then just
                // closes the screen.
                case 1045: {
                    if (status == 107) {
                        addFinished = true;
                        cancelLayout.setVisibility(View.GONE);
                    }

                    ToastUtil.showLong(AddElectricActivity.this, this.msg);
                    break;
                }
                // On status 1 the ip and port in the reply are used for the Wi-Fi add command; a
                // missing key is caught and logged.
                case 1200001:
                    handler.sendEmptyMessage(0);
                    if (status == 1) {
                        try {
                            String ip = json.getString("ip");
                            String port = json.getString("port");

                            sendWifiAddEle(ip, port);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showShortResource(thisActivity, R.string.DEVICE_NOT_CONNECT);
                    }
                    break;
                // Bind reply: the screen closes whatever the status, and shows the server message
                // first when the status is not 1.
                case 10556: {
                    loadingDialog.dismissDialog();
                    Log.i("绑定控制器返回==", json.toString() + "/status=" + status);
                    if (status != 1) {
                        ToastUtil.showLong(AddElectricActivity.this, this.msg);
                    }

                    AddElectricActivity.this.finish();
                    break;
                }
                case 10667: {
                    if (status == 1) {
                        ToastUtil.showLong(AddElectricActivity.this, this.msg);
                    } else {
                        ToastUtil.showLong(AddElectricActivity.this, this.msg);
                    }
                    break;
                }
            }
        };
    };

    /**
     * Shows the loading dialog and sends the device type with the IP and port; the reply goes to
     * the 120 branch.
     */
    private void sendWifiAddEle(String ip, String port) {
        Message message = handler.obtainMessage();
        message.what = 120;
        handler.sendEmptyMessage(1);
        sendDatatoServer("wifiAddEle"
                + "?rid=" + roomId
                + "&eleType=" + controlEle.getElectricType()
                + "&ip=" + ip
                + "&port=" + port
                + "&devId=" + devId, message);
    }

    /**
     * ircontroller is checked before ele315Flag, so an IR controller always gets bindIR2. For
     * example, node 5, new id 42 and device D give bindIR2?nid=5&eid=42&devId=D. All three forms
     * use the controller's own device id, not the activity's devId.
     */
    private void bindElectric(int eid) {
        Message message = handler.obtainMessage();
        message.what = 10556;

        String params = "";
        if (controller.getElectricType().equals("ircontroller")) {
            params = String.format("bindIR2?nid=%d&eid=%d&devId=%s", controller.getElectricNodeId(), eid, controller.getDeviceId());
        } else if (ele315Flag) {
            params = String.format("se315Bind?nid=%d&eid=%d&devId=%s", controller.getElectricNodeId(), eid, controller.getDeviceId());
        } else {
            params = String.format("bindAV?nid=%d&eid=%d&devId=%s", controller.getElectricNodeId(), eid, controller.getDeviceId());
        }
        sendDatatoServer(params, message);
    }

    /**
     * Interruption and any other exception are caught and logged, so the caller always continues.
     */
    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onBackPressed is never called, so back only opens the confirmation; the screen closes
     * through the dialog choice or a later abort reply.
     */
    @Override
    public void onBackPressed() {
        Logger.logInfo("onBackPressed:", "BackPressed");

        CustomAlertDialog alertDialog = new CustomAlertDialog(AddElectricActivity.this);
        alertDialog.createView().setMessage(AddElectricActivity.this.getString(R.string.finish_while_adding)).setPositiveButton(AddElectricActivity.this.getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!secondStep) {
                    sendAbortDelete();
                } else if (addFinished) {
                    AddElectricActivity.this.finish();
                } else {
                    sendAbortAdd();
                }
            }
        }).setNegativeButton(AddElectricActivity.this.getString(R.string.cancel), null).show();
    }

    /**
     * Each action gets its own receiver, and both fields are kept so onDestroy can unregister
     * them.
     */
    private void registerReceivers(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.dallatro.smarthome.scan.qrcode");
        scanReceiver = new ScanReceiver();
        registerAppReceiver(scanReceiver, intentFilter);

        IntentFilter setdskFilter=new IntentFilter();
        setdskFilter.addAction("com.dallatro.smarthome.setdsk");
        setDskReceiver = new SetDskReceiver();
        registerAppReceiver(setDskReceiver, setdskFilter);
    }

    /**
     * On API 33 and later the receiver is registered as not exported. Below that, senders must
     * hold the package-scoped APP_BROADCAST permission.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }
    /**
     * Both receivers were registered in onCreate, so both are unregistered here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanReceiver != null)
            unregisterReceiver(scanReceiver);

        if (setDskReceiver != null)
            unregisterReceiver(setDskReceiver);
    }
}
