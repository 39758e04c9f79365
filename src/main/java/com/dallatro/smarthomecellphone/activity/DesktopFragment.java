/*
 * Runs the desktop screen of the home-control app. It asks the gateway for a desktop list and
 * flattens the JSON into grid rows: rooms, scenes, devices, cameras and composite panels. It can
 * also show a separate history grid of recently controlled devices. Taps are turned into command
 * strings for the inherited sendMessage, each paired with a Message from messageHandler whose what
 * code picks the branch that handles the result. Control listeners first record controlPosition,
 * controlChild, childPosition, oldStatus and newStatus and update the row straight away. The reply
 * branches read those fields to keep or undo the change. Two broadcast receivers feed in camera
 * state, password checks and scene actions.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.thread.CameraSnapshotThread;
import com.dallatro.smarthomecellphone.adapter.DesktopListAdapter;
import com.dallatro.smarthomecellphone.adapter.RoomControlAdapter;
import com.dallatro.smarthomecellphone.eleactivity.Dimmer;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.CameraModel;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.MultiElectricUtils;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil;
import com.dallatro.smarthomecellphone.util.AlarmDialogHelper;
import com.dallatro.smarthomecellphone.util.DeviceActionMenu;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.Logger;
import com.landalia.CallActivity;
import com.landalia.P2PCallback;
import com.landalia.P2PListener;
import com.landalia.activity.ApMonitorActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.utils.ContactDbHelper;
import com.landalia.utils.ToastUtils;
import com.landalia.entity.LanDevice;
import com.landalia.global.ContactManager;
import com.landalia.global.MyApp;
import com.landalia.model.CameraSnapshot;
import com.landalia.model.Contact;
import com.landalia.widget.LoadingDialog;
import com.p2p.core.P2PManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two adapters can back the same gridView. adapter (DesktopListAdapter over dataList) is set by
 * loadDesktopData, and electricAdapter (RoomControlAdapter over electricItems) is set by
 * loadElectrics. Whichever of the two ran last decides which rows are shown and which item click
 * and long-click listeners are attached.
 */
public class DesktopFragment extends BaseFragment {
    /**
     * The local broadcast manager, filter and receiver are created and registered in onCreate and
     * unregistered in onDestroy. They carry scene click and long-click requests that arrive as
     * in-process broadcasts.
     */
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private LocalBroadcastReceiver localReceiver;
    /**
     * Row positions in adapter.items match dataList positions. The composite-panel and curtain
     * listeners index it with the first number of a view tag.
     */
    private DesktopListAdapter adapter;
    /**
     * Created on the first item that loadElectrics parses, or by handler case 1055 on an empty
     * result. After that only its item list is swapped.
     */
    private RoomControlAdapter electricAdapter;
    /**
     * Flattened desktop rows rebuilt by loadDesktopData. A grid position passed to the camera
     * click and long-click listeners indexes this list directly.
     */
    private ArrayList<DesktopItem> dataList;
    /**
     * One CameraModel per camera row of the latest desktop load. startCameraThreads walks this
     * list to start snapshot threads.
     */
    private ArrayList<CameraModel> cameraList;
    /**
     * The Electric objects from the device section ("1") and the composite section ("4").
     * onElectricStatus searches it by node id when a status push arrives.
     */
    private ArrayList<Electric> electricList;

    /**
     * Grid position of the camera whose control request is in flight. Handler case 12345 reads it
     * and resets it to -1 afterwards.
     */
    private int cameraPosition;

    private Contact currentContact;

    /**
     * Set true in onResume and false in onPause. DesktopReceiver ignores password-check results
     * while it is false.
     */
    boolean resumed;
    /**
     * Password-check results are acted on only while this is false.
     */
    boolean checkingPassword;
    /**
     * Dismissed and cleared by the password-check branches of DesktopReceiver.
     */
    LoadingDialog loadingDialog;

    private PullDownToRefreshGridView gridView;
    private ImageView emptyImage;
    private LinearLayout headLayout;
    private RelativeLayout clearLayout;
    private ImageButton clearButton;

    /**
     * Guards startCameraThreads so that only one snapshot launcher thread runs at a time. The
     * launcher clears it when it finishes.
     */
    private boolean loadingCameras = false;

    /**
     * Holds whichever confirmation dialog was shown last, for clearing history or for deleting a
     * record.
     */
    private CustomAlertDialog dialog2;
    /**
     * Set by the history long-click listener and read by deleteConfirmListener when the user
     * confirms. Its id is what gets deleted.
     */
    private Electric selectedElectric;
    private int longClickPosition = -1;
    /**
     * Index into a composite row's slltcList for the control in flight. The failure branch of
     * control_back_result uses it to find the child to undo.
     */
    private int childPosition;
    /**
     * Row and sub-channel of the control in flight; -1 means none has been recorded. The undo in
     * control_back_result runs only when both are set and oldStatus and newStatus are also not -1.
     */
    private int controlPosition = -1, controlChild = -1;
    /**
     * The status before and after the last user action. Listeners set both before sending.
     * refreshItemStatus and control_back_result write one of them back depending on the reply
     * status.
     */
    private int oldStatus = -1, newStatus = -1;
    private boolean pending = false;

    /**
     * History rows built by loadElectrics. Entry i matches entry i of electricJsonList, and the
     * history listeners depend on that to read command fields by position.
     */
    private ArrayList<Electric> electricItems = new ArrayList<Electric>();

    /**
     * rawElectrics keeps the array last passed to loadElectrics. electricJsonList holds the same
     * JSON objects in the same order as electricItems, including the MultiElectrics array that
     * loadElectrics adds to multilamp and DoublePanel entries.
     */
    private JSONArray rawElectrics = null, electricJsonList = null;
    /**
     * The hosting activity, captured in onCreate. openMonitor uses it to show toasts and start the
     * monitor activity.
     */
    private Context context;
    /**
     * Registered with the activity in registerDesktopReceiver and unregistered in onDestroy.
     */
    private DesktopReceiver receiver2;
    private Handler uiHandler = new Handler();

    /**
     * Creates the timer inherited from the base class only if it does not exist yet, so a second
     * attach keeps the same instance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (timer == null) {
            timer = new Timer();
        }
    }

    /**
     * Registers both broadcast receivers here, once per fragment instance, and onDestroy
     * unregisters them. The camera and electric lists are created before any load runs, because
     * loadDesktopData clears them without checking for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("DesktopFragement", "onCreate");
        super.onCreate(savedInstanceState);


        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localReceiver = new LocalBroadcastReceiver();
        intentFilter = new IntentFilter();
        // This action is the only one the local receiver accepts. Senders must use the same string
        // for scene taps to reach executeSight.
        intentFilter.addAction("com.dallatro.solaiot.sight.LOCAL_BROADCAST");
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        cameraList = new ArrayList<CameraModel>();
        electricList = new ArrayList<Electric>();
        context = getActivity();
        registerDesktopReceiver();
    }

    /**
     * Registers one receiver with the activity for six actions. DesktopReceiver.onReceive tells
     * them apart by comparing the action string, so adding an action here also needs a branch
     * there.
     */
    private void registerDesktopReceiver() {
        receiver2 = new DesktopReceiver();
        IntentFilter mFilter2 = new IntentFilter();
        mFilter2.addAction("com.zben.ieye.CHANGE_ORI_RESTART");
        mFilter2.addAction("com.zben.ieye.ACK_RET_CHECK_PASSWORD");
        mFilter2.addAction("com.zben.ieye.refresh.contants");
        mFilter2.addAction("com.zben.ieye.GET_FRIENDS_STATE");
        mFilter2.addAction("com.zben.ieye.RET_GET_REMOTE_DEFENCE");
        mFilter2.addAction("desktopListUpdate");
        getActivity().registerReceiver(receiver2, mFilter2);
    }

    /**
     * Clearing resumed stops DesktopReceiver from opening activities or showing toasts for
     * password results while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * On every resume, messageHandler is added to the login dialog's shared handler list, at most
     * once. The desktop is reloaded only when MainActivity.showPage is 0 and
     * SysApplication.retryCount is 1.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.logInfo("DesktopFragement", "DesktopFragement onResume");
        resumed = true;

        // The contains check keeps repeated resumes from adding the same handler more than once,
        // which would deliver each login message to it several times.
        if (GatewayLoginDialog.getHandlers() != null && !GatewayLoginDialog.getHandlers().contains(messageHandler)) {
            GatewayLoginDialog.getHandlers().add(messageHandler);
        }

        if (MainActivity.showPage == 0) {
            // Sending what 0 makes handleMessage call loadDesktopList. startCameraThreads then
            // uses whatever cameraList the previous load left; when the new reply arrives,
            // loadDesktopData starts the threads again for the fresh list.
            if (SysApplication.retryCount == 1){
                messageHandler.sendEmptyMessage(0);
                startCameraThreads();
            }

        }
    }

    /**
     * Undoes what onCreate and onResume set up. The handler is taken out of the login dialog's
     * list, and both receivers registered in onCreate are unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (GatewayLoginDialog.getHandlers() != null) GatewayLoginDialog.getHandlers().remove(messageHandler);
        if (receiver2 != null) getActivity().unregisterReceiver(receiver2);
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Inflates the desktop layout and moves the pull-to-refresh grid into the head layout. The
     * clear-history controls are wired only for newer gateways.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_desktop, container, false);

        headLayout = (LinearLayout) v.findViewById(R.id.head);
        emptyImage = (ImageView) v.findViewById(R.id.img);
        gridView = (PullDownToRefreshGridView) v.findViewById(R.id.gv);
        // Layout weight 17 sets how much of headLayout the grid takes, in proportion to the
        // weights of the other children in that layout.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
        // The refresh grid's view is added to headLayout here through getView(), rather than being
        // placed directly by the inflated layout.
        headLayout.addView(gridView.getView(), llp);

        // Pulling down runs createRefreshListener's task, which reloads the desktop after a short
        // sleep.
        gridView.setonRefreshListener(createRefreshListener());

        // The clear controls are looked up only when SysApplication.cameraVersion is at least 340;
        // below that both fields stay null. Handler cases 1055 and 1067 change their visibility,
        // so those replies assume this branch ran.
        if (SysApplication.cameraVersion >= 340) {
            clearLayout = (RelativeLayout) v.findViewById(R.id.rl_clear);
            clearButton = (ImageButton) v.findViewById(R.id.imgbtn_clear);

            clearButton.setOnClickListener(clearHistoryListener);
            clearLayout.setOnClickListener(clearHistoryListener);
        }

        return v;
    }



    /**
     * Shared by the clear button and its surrounding layout. It shows a confirmation dialog; only
     * the positive button calls clearHistory, and the negative button has no listener, so it only
     * closes the dialog.
     */
    private View.OnClickListener clearHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog2 = new CustomAlertDialog(getActivity()).createView()
                    .setTitle("提示").setMessage(
                            "确定清空历史控制记录?").setNegativeButton(
                            "取消", null)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearHistory();
                        }
                    });
            dialog2.show();
        }

    };

    /**
     * Sends the clear-history command with what code 1067. Case 1067 of messageHandler reloads the
     * desktop on status 1 and hides the clear button, and shows the server message otherwise.
     */
    private void clearHistory() {
        Message msg = messageHandler.obtainMessage();
        msg.what = 1067;
        sendMessage("cleanHistoryCtrl", msg);
    }

    /**
     * Rebuilds the history grid from a JSON array of device objects. Each object is appended to
     * electricJsonList and turned into an Electric in electricItems, so both lists keep the same
     * index for the same device. The method also installs electricAdapter and the history click
     * listeners on the grid.
     */
    private void loadElectrics(JSONArray electrics) {
        rawElectrics = electrics;
        // A new array on each call makes indices restart at 0, matching electricItems, which is
        // cleared on the next line.
        electricJsonList = new JSONArray();

        electricItems.clear();
        for (int i = 0; i < electrics.length(); i++) {
            JSONObject object = (JSONObject) electrics.opt(i);
            try {
                // multilamp and DoublePanel entries get a one-element MultiElectrics array with
                // port 1 added to the original object. For example {ElectricType: multilamp,
                // ElectricName: Lamp, Status: 255} gains MultiElectrics [{ElectricName: Lamp,
                // ZWavePort: 1, Status: 255}], so the lamp switch listener can always read child
                // 0.
                if (object.getString("ElectricType").equals("multilamp") || object.getString("ElectricType").equals("DoublePanel")) {
                    JSONArray multiEle = new JSONArray();
                    JSONObject single = new JSONObject();
                    single.put("ElectricName", object.getString("ElectricName"));
                    single.put("ZWavePort", 1);
                    if (!object.isNull("Status")) {
                        single.put("Status", object.getInt("Status"));
                    }
                    multiEle.put(single);
                    object.put("MultiElectrics", multiEle);
                }
                electricJsonList.put(object);
                Electric electric = new Electric();
                electric.setElectricId(object.getInt("ElectricID"));
                electric.setElectricName(object.getString("ElectricName"));
                electric.setElectricImg(object.getString("ElectricIcon"));
                electric.setElectricType(object.getString("ElectricType"));
                electric.setElectricNodeId(object.getInt("NodeId"));
                electric.setElectricOrder(object.getInt("Order"));
                electric.setElectricIsFailed(object.getInt("IsFailed"));

                // ControlType may be an empty or blank string. Then controlType stays 0; otherwise
                // getInt parses it, so "3" becomes 3. A missing ControlType key throws, and the
                // catch below skips the rest of that entry.
                String controlTypeString = object.getString("ControlType").trim();
                int controlType = 0;

                if (!controlTypeString.equals("")) {
                    controlType = object.getInt("ControlType");
                }
                electric.setControlType(controlType);
                if (!object.isNull("Status")) {
                    electric.setElectricStatus(object.getInt("Status"));
                }

                // mulitList is always set; it is an empty list when the JSON has no
                // MultiElectrics, and otherwise holds one MultiElectric per child with its name,
                // port and optional status.
                ArrayList<MultiElectric> multiList = new ArrayList<MultiElectric>();
                if (!object.isNull("MultiElectrics")) {
                    JSONArray multiElectrics = object.getJSONArray("MultiElectrics");
                    for (int j = 0; j < multiElectrics.length(); j++) {
                        MultiElectric ele = new MultiElectric();
                        JSONObject single = (JSONObject) multiElectrics.opt(j);
                        System.out.println("j:" + j);

                        ele.setEleName(single.getString("ElectricName"));
                        ele.setElePort(single.getInt("ZWavePort"));
                        if (!single.isNull("Status")) {
                            ele.setEleStatus(single.getInt("Status"));
                        }

                        multiList.add(ele);
                    }

                }
                electric.setMulitList(multiList);


                electricItems.add(electric);
                // The adapter and its nine listeners are created only once. Later items, and later
                // calls, just hand the same electricItems list over through setItems.
                if (electricAdapter == null) {
                    Logger.logInfo("DesktopFragement", "setAdapter/" + electricItems.size());
                    electricAdapter = new RoomControlAdapter(electricItems, getActivity());
                    electricAdapter.setToggleListener(createItemClickListener());
                    electricAdapter.setOnListener(createOnButtonListener());
                    electricAdapter.setOffListener(createOffButtonListener());
                    electricAdapter.setPowerListener(createPowerListener());
                    electricAdapter.setSeekBarListener(createBrightnessListener());
                    electricAdapter.setMultilampListener(createMultilampListener());
                    electricAdapter.setDimmerListener(createDimmerListener());
                    electricAdapter.setSwitchCheckedListener(createCheckedChangeListener());
                    electricAdapter.setStopListener(createStopListener());
                } else {
                    Logger.logInfo("DesktopFragement", "refresh/" + electricItems.size());
                    electricAdapter.setItems(electricItems);
                }
                // This runs on every loop pass, but only the last one matters. It replaces the
                // desktop adapter and its item listeners with the history ones.
                gridView.setAdapter(electricAdapter);
                gridView.setOnItemLongClickListener(electricItemLongClickListener);
                gridView.setOnItemClickListener(electricItemClickListener);

                // With an empty array the loop body never runs, so neither the grid nor the empty
                // image is changed by this method.
                if (electricItems.size() > 0) {
                    emptyImage.setVisibility(View.GONE);
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Central reply dispatcher. Every message first dismisses the loading dialog and takes the
     * generic error text as the default message. It then tries to read msg.obj as JSON with a
     * numeric "status" and an optional "msg". Finally it branches on msg.what, which the sender
     * chose when it obtained the Message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String errorMsg = "";
            if (dialog != null) {
                dialog.dismissDialog();
            }
            if (getActivity() != null) {
                errorMsg = getActivity().getString(R.string.ERROR);
            }
            JSONObject obj = null;
            int status = -1;
            // If the text parses but has no "status", obj is already assigned when getInt throws.
            // The branches then see a non-null obj with status -1, and status -1 counts as failure
            // everywhere below.
            if (msg.obj != null) {
                try {
                    obj = new JSONObject(msg.obj.toString());
                    status = obj.getInt("status");
                    if (!obj.isNull("msg")) {
                        errorMsg = obj.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                // Sent by onResume and by the pull-to-refresh task to reload the desktop list on
                // this handler's thread.
                case 0:
                    loadDesktopList();
                    break;
                // Reply to loadDesktopList. With status 1 the "data" object is rendered. With
                // status 2 an empty object is rendered, which leaves a single "no data" room row,
                // and the message is shown. Any other status only shows the message.
                case R.string.get_result:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    messageHandler.sendEmptyMessage(2);
                    try {
                        if (status == 1) {
                            JSONObject data = obj.getJSONObject("data");
                            loadDesktopData(data);
                        } else if (status == 2) {
                            loadDesktopData(new JSONObject());
                            ToastUtil.showLong(getActivity(), errorMsg);
                        } else {
                            ToastUtil.showLong(getActivity(), errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Like the status 1 path of get_result, but it also cancels the 5-second
                // timeoutRunnable and stays silent on failure.
                case 5:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    removeCallbacks(timeoutRunnable);
                    messageHandler.sendEmptyMessage(2);
                    if (status == 1) {
                        try {
                            JSONObject data = obj.getJSONObject("data");
                            loadDesktopData(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Codes 1 and 2 only show or hide the shared loading dialog. Several branches send
                // 2 to themselves so the dialog is dismissed again after they have finished.
                case 1:
                    if (dialog != null) {
                        dialog.showDialog();
                    }
                    break;
                case 2:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    break;
                case R.string.DELETE:
                    messageHandler.sendEmptyMessage(2);
                    break;
                // Reply to control commands and scene runs sent through createControlMessage or
                // executeSight. On failure the message is shown. If a composite child control
                // recorded all four tracking values, MultiElectricUtils gets the old and new
                // values so it can restore the child chosen by childPosition.
                case R.string.control_back_result:
                    messageHandler.sendEmptyMessage(2);
                    if (status != 1) {
                        ToastUtil.showLong(getActivity(), errorMsg);
                        if (controlPosition != -1 && oldStatus != -1 && newStatus != -1 && controlChild != -1) {
                            DesktopItem item = adapter.items.get(controlPosition);
                            Object itemObj = item.getObj();
                            if (itemObj != null && itemObj instanceof Electric) {
                                MultiElectricUtils.updateMultiElectric(status, ((Electric) itemObj).getSlltcList().get(childPosition), oldStatus, newStatus, controlChild);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }

                    break;
                // Status push for a device. onElectricStatus finds matching rows by "nid" and
                // updates them; a null obj, when parsing failed, is ignored there.
                case 1036:
                    try {
                        onElectricStatus(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to applyCameraControl. The control screen opens when status is 1 or when
                // the server message is exactly the text that says this user already controls the
                // camera. cameraPosition must still point at a CameraModel row, and it is reset to
                // -1 so the same reply cannot open the camera again.
                case 12345:
                    if (status == 1 || errorMsg.equals("您正在控制这个摄像头")) {
                        if (dataList == null) return;
                        if (cameraPosition >= 0 && cameraPosition < dataList.size()) {
                            if (dataList.get(cameraPosition).getObj() instanceof CameraModel) {
                                CameraModel camera = (CameraModel) dataList.get(cameraPosition).getObj();
                                openCameraControl(camera);
                            }
                        }
                    } else {
                        ToastUtil.showLong(getActivity(), errorMsg);
                    }

                    cameraPosition = -1;
                    break;

                // Reply that loads the history list. electricItems is cleared before anything
                // else. Status 1 shows the clear controls and parses the "data" array with
                // loadElectrics. Status 2 shows the message, hides the controls and shows an empty
                // history grid with the empty image.
                case 1055:
                    electricItems.clear();
                    if (status == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearLayout.setVisibility(View.VISIBLE);
                        try {
                            JSONArray data = obj.getJSONArray("data");
                            loadElectrics(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 2) {
                        ToastUtil.showLong(getActivity(), errorMsg);
                        clearLayout.setVisibility(View.GONE);
                        clearButton.setVisibility(View.GONE);
                        if (electricAdapter == null) {
                            electricAdapter = new RoomControlAdapter(electricItems, getActivity());
                        }
                        gridView.setAdapter(electricAdapter);
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showLong(getActivity(), errorMsg);
                    }
                    break;
                // Reply to a device control. refreshItemStatus keeps or undoes the recorded change
                // depending on status, then the desktop is reloaded. The message is shown only
                // when status is not 1 and the reply includes "msg".
                case 1056:
                    dialog.dismissDialog();
                    refreshItemStatus(status);
                    loadDesktopList();
                    if (obj != null) {
                        try {
                            if (obj.getInt("status") != 1) {
                                if (!obj.isNull("msg")) {
                                    ToastUtil.showLong(getActivity(), errorMsg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Reply to clearHistory. On success the desktop is reloaded and the clear button
                // hidden; the clear layout itself stays visible.
                case 1067:
                    dialog.dismissDialog();
                    if (status == 1) {
                        loadDesktopList();
                        clearButton.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showLong(getActivity(), errorMsg);
                    }
                    break;
                // Reply to deleteHistoryControl. On success the desktop is reloaded; otherwise the
                // server message is shown.
                case 1066:
                    dialog.dismissDialog();
                    if (status == 1) {
                        loadDesktopList();
                    } else {
                        ToastUtil.showLong(getActivity(), errorMsg);
                    }
                    break;
                // Only failures are reported here; a success needs no change on screen.
                case 2014:
                    dialog.dismissDialog();
                    if (status != 1) {
                        ToastUtil.showLong(getActivity(), errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Active only while the grid shows the history list. The bound check keeps a tap on a position
     * past electricItems from throwing.
     */
    private AdapterView.OnItemClickListener electricItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (position < electricItems.size()) {
                Electric ele = electricItems.get(position);
                openElectricControl(ele, position);
            }
        }
    };

    /**
     * Long press on a history row asks whether to delete that record. It returns true so that a
     * normal click does not also fire.
     */
    private AdapterView.OnItemLongClickListener electricItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
            if (position < electricItems.size()) {
                selectedElectric = electricItems.get(position);
                dialog2 = new CustomAlertDialog(getActivity()).createView().setMessage(
                        "删除记录?")
                        .setNegativeButton("取消",
                                null)
                        .setPositiveButton("确定", deleteConfirmListener);
                dialog2.show();
            }
            return true;
        }
    };

    /**
     * Uses the selectedElectric set by the last long press and sends delHistoryCtrl with what code
     * 1066.
     */
    private View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteHistoryControl(selectedElectric.getElectricId());
        }
    };

    /**
     * Posted for 5 seconds by loadDesktopList so the loading dialog closes even if no reply comes.
     * Only case 5 cancels it; otherwise it still runs and dismisses the dialog again.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.dismissDialog();
            }
        }
    };

    private boolean dirty = false;
    int retryCount = 0, tickCount = 0;

    /**
     * 窗帘类子控制，发送value=1
     */
    private View.OnClickListener curtainOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Tags have the form "row:child"; for example "3:0" means desktop row 3 and child 0 of
            // that row's slltcList. Types other than the three curtain-like ones leave cmd null,
            // and null is still passed to sendControl.
            String[] tag = view.getTag().toString().split(":");
            System.out.println("slltcOpenClick:");
            controlPosition = Integer.parseInt(tag[0]);
            int child = Integer.parseInt(tag[1]);
            Object obj = adapter.items.get(controlPosition).getObj();
            if (obj != null && obj instanceof Electric) {
                Electric item = ((Electric) obj).getSlltcList().get(child);
                String eleType = item.getElectricType();
                String cmd = null;
                if (eleType.equals("curtain") || eleType.equals("rollershutterWXC")|| eleType.equals("window1g")) {
                    // For node 12, port 2 and devId "abc", the command is
                    // "setSwitch?nid=12&bit=2&value=1&devId=abc".
                    cmd = String.format("setSwitch?nid=%s&bit=%d&value=%d&devId=%s", item.getElectricNodeId(), item.getElectricZwavePort(), 1, item.getDeviceId());
                }
                sendControl(cmd, item.getElectricIsFailed());
            }
        }
    };
    /**
     * 窗帘类子控制，发送value=3
     */
    private View.OnClickListener curtainCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the open listener, close also records childPosition, so a failed
            // control_back_result can find this child.
            String[] tag = view.getTag().toString().split(":");
            controlPosition = Integer.parseInt(tag[0]);
            childPosition = Integer.parseInt(tag[1]);

            Object obj = adapter.items.get(controlPosition).getObj();
            if (obj != null && obj instanceof Electric) {

                Electric item = ((Electric) obj).getSlltcList().get(childPosition);
                String eleType = item.getElectricType();
                String cmd = null;
                if (eleType.equals("curtain") || eleType.equals("rollershutterWXC") || eleType.equals("window1g")) {
                    cmd = String.format("setSwitch?nid=%s&bit=%d&value=%d&devId=%s", item.getElectricNodeId(), item.getElectricZwavePort(), 3, item.getDeviceId());
                }
                sendControl(cmd, item.getElectricIsFailed());
            }
        }
    };

    /**
     * 窗帘类子控制，发送value=2
     */
    private View.OnClickListener curtainPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String[] tag = view.getTag().toString().split(":");
            controlPosition = Integer.parseInt(tag[0]);
            childPosition = Integer.parseInt(tag[1]);

            Object obj = adapter.items.get(controlPosition).getObj();
            if (obj != null && obj instanceof Electric) {

                Electric item = ((Electric) obj).getSlltcList().get(childPosition);
                String eleType = item.getElectricType();
                String cmd = null;
                // Pause builds a command only for curtain and rollershutterWXC. A window1g child,
                // which open and close accept, gets a null cmd here.
                if (eleType.equals("curtain") || eleType.equals("rollershutterWXC")) {
                    cmd = String.format("setSwitch?nid=%s&bit=%d&value=%d&devId=%s", item.getElectricNodeId(), item.getElectricZwavePort(), 2, item.getDeviceId());
                }
                sendControl(cmd, item.getElectricIsFailed());
            }
        }
    };


    /**
     * History-row tap used by RoomControlAdapter. The tag is just the row index, and the bound
     * check keeps it inside electricItems.
     */
    protected View.OnClickListener createItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                if (position < electricItems.size()) {
                    Electric ele = electricItems.get(position);
                    openElectricControl(ele, position);
                }
            }
        };
    }

    /**
     * "On" button for a history row. The command comes from the JSON entry at the same index. IR
     * devices (ControlType 3, which the JSON comments call infrared) come first, then a chain of
     * ElectricType matches, and any other type falls back to setOn. For example ControlType "3",
     * ElectricID 7, ZWavePort 1 and devId d give "sendIR2cmd?eid=7&channel=1&btnIndex=0&devId=d".
     */
    protected View.OnClickListener createOnButtonListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.logInfo("事件", "onBtnOnClickListener");
                int position = Integer.parseInt(view.getTag().toString());
                if (electricAdapter != null && position < electricAdapter.items.size()) {
                    Electric ele = electricAdapter.items.get(position);
                    int isLost = ele.getElectricIsFailed();
                    controlPosition = position;
                    // Reads the raw JSON at the adapter position, which works because
                    // loadElectrics fills electricJsonList and electricItems in the same order.
                    JSONObject elc = (JSONObject) electricJsonList.opt(position);

                    try {
                        String cmd = null;
                        boolean isIrControl = false;
                        int controlType = 0;
                        String controlTypeString = elc.getString("ControlType").trim();
                        String eleType = elc.getString("ElectricType");
                        int eleId = elc.isNull("ElectricID")? 0 : elc.getInt("ElectricID");

                        if (!controlTypeString.equals("")) {
                            controlType = elc.getInt("ControlType");
                        }
                        if (controlType == 3) {
                            isIrControl = true;
                        }
                        if (isIrControl) {
                            cmd = "sendIR2cmd?eid=" + elc.getString("ElectricID") + "&channel=" + elc.getString("ZWavePort") + "&btnIndex=0&devId=" + ele.getDeviceId();
                        } else if ("aircond2g".equals(elc.getString("ElectricType"))) {
                            cmd = "airBoxOpen?nid=" + elc.getString("NodeId")
                                    +  "&eid=" +  elc.getString("ElectricID");

                        }else if ("zxt110".equals(elc.getString("ElectricType")) || "ZXT110".equals(elc.getString("ElectricType"))) {
                            cmd = "zxt110Open?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();

                        } else if ("alarm".equals(elc.getString("ElectricType")) || "JTB100806".equals(elc.getString("ElectricType"))) {
                            cmd = "alarmOpen?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();

                        }else if ("aircond".equals(elc.getString("ElectricType"))) {
                            cmd = "sendLearnedCmd?eid=" + elc.getString("ElectricID") + "&channel=" + elc.getString("ZWavePort") + "&btnIndex=0&devId=" + ele.getDeviceId();
                        } else if ("standardswitchpanel".equals(elc.getString("ElectricType"))) {
                            cmd = "basicOn?nid=" + elc.getString("NodeId");
                        } else if ("watervalve".equals(elc.getString("ElectricType"))) {
                            cmd = "switchOn?nid=" + elc.getString("NodeId");
                        } else if ("wifiProjector".equals(elc.getString("ElectricType"))
                                || "wifiAir".equals(elc.getString("ElectricType"))) {
                            cmd = ElectricIntentFactory.buildWifiPowerOnUrl(elc.getString("ElectricType"), elc.getInt("ElectricID"),ele.getDeviceId());
                        } else if ("curtain".equals(elc.get("ElectricType"))) {
                            cmd = "setOn?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
                        } else if ("daikinPPanel".equals(elc.get("ElectricType"))) {
                            cmd = "daikinOpen?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
                        } else if ("VRVAircond".equals(eleType)) {
                            // VRV air conditioners are addressed by electric id, and Onoff=1
                            // selects on. When ElectricID is null, eleId falls back to 0.
                            cmd = "VRVairPower?eid=" + eleId + "&Onoff=1";
                        } else {

                            // Sockets are shown as on before the gateway answers. A failed reply
                            // is undone through refreshItemStatus using newStatus.
                            if ("switchSocket".equals(elc.getString("ElectricType"))) {
                                newStatus = 1;
                                electricAdapter.items.get(position).setElectricStatus(newStatus);
                                electricAdapter.notifyDataSetChanged();
                            }
                            cmd = "setOn?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();
                        }

                        sendControl(cmd, isLost);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        };
    }

    /**
     * Mirror of the on button. IR devices send button index 1 instead of 0, most types use the
     * matching close or off command, and VRV units send Onoff=0.
     */
    protected View.OnClickListener createOffButtonListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.logInfo("事件", "offBtnOnClickListener");
                int position = Integer.parseInt(view.getTag().toString());
                if (electricAdapter != null && position < electricAdapter.items.size()) {
                    Electric ele = electricAdapter.items.get(position);
                    int isLost = ele.getElectricIsFailed();
                    controlPosition = position;
                    JSONObject elc = (JSONObject) electricJsonList.opt(position);

                    try {
                        int controlType = 0;
                        String controlTypeString = elc.getString("ControlType").trim();
                        String eleType = elc.getString("ElectricType");
                        int eleId = elc.isNull("ElectricID")? 0 : elc.getInt("ElectricID");


                        if (!controlTypeString.equals("")) {
                            controlType = elc.getInt("ControlType");
                        }

                        String cmd = null;
                        boolean isIrControl = false;
                        if (controlType == 3) {
                            isIrControl = true;
                        }
                        if (isIrControl) {
                            cmd = "sendIR2cmd?eid=" + elc.getString("ElectricID") + "&channel=" + elc.getString("ZWavePort") + "&btnIndex=1&devId=" + ele.getDeviceId();
                        } else if ("aircond2g".equals(elc.getString("ElectricType"))) {
                            cmd = "airBoxClose?nid=" + elc.getString("NodeId")
                                    +  "&eid=" +  elc.getString("ElectricID");

                        }else if ("zxt110".equals(elc.getString("ElectricType")) || "ZXT110".equals(elc.getString("ElectricType"))) {
                            cmd = "zxt110Close?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();

                        } else if ("alarm".equals(elc.getString("ElectricType")) || "JTB100806".equals(elc.getString("ElectricType"))) {
                            cmd = "alarmClose?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();
                        } else if ("standardswitchpanel".equals(elc.getString("ElectricType"))) {
                            cmd = "basicOff?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();
                        } else if ("watervalve".equals(elc.getString("ElectricType"))) {
                            cmd = "switchOff?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();
                        } else if ("aircond".equals(elc.getString("ElectricType"))) {
                            cmd = "sendLearnedCmd?eid=" + elc.getString("ElectricID") + "&channel=" + elc.getString("ZWavePort") + "&btnIndex=1&devId=" + ele.getDeviceId();
                        } else if ("wifiProjector".equals(elc.getString("ElectricType"))
                                || "wifiAir".equals(elc.getString("ElectricType"))) {
                            cmd = ElectricIntentFactory.buildWifiPowerOffUrl(elc.getString("ElectricType"), elc.getInt("ElectricID"),ele.getDeviceId());
                        } else if ("curtain".equals(elc.get("ElectricType"))) {
                            cmd = "setOff?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();
                        } else if ("daikinPPanel".equals(elc.get("ElectricType"))) {
                            cmd = "daikinClose?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();
                        } else if ("VRVAircond".equals(eleType)) {
                            cmd = "VRVairPower?eid=" + eleId + "&Onoff=0";
                        } else {

                            // Sockets are shown as off before the gateway answers, and newStatus
                            // is set to 0 for a later undo.
                            if ("switchSocket".equals(elc.getString("ElectricType"))) {
                                newStatus = 0;
                                electricAdapter.items.get(position).setElectricStatus(newStatus);
                                electricAdapter.notifyDataSetChanged();
                            }
                            cmd = "setOff?nid=" + elc.getString("NodeId") + "&devId=" + ele.getDeviceId();
                        }

                        sendControl(cmd, isLost);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        };
    }

    /**
     * Power toggle for a history row. IR devices send sendIR2PowerCmd with channel -1. Four Wi-Fi
     * types get their URL from ElectricIntentFactory, and every other type gets sendPowerCmd with
     * its own port. devId is sent as an empty string when the JSON has none.
     */
    protected View.OnClickListener createPowerListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.logInfo("事件", "powerOnClickListener");
                int position = Integer.parseInt(view.getTag().toString());
                if (electricAdapter != null && position < electricAdapter.items.size()) {
                    Electric ele = electricAdapter.items.get(position);
                    int isLost = ele.getElectricIsFailed();
                    JSONObject elc = (JSONObject) electricJsonList.opt(position);

                    try {
                        String cmd = null;
                        boolean isIRDevice = false;

                        // ElectricID and ZWavePort are required here. If either is missing, getInt
                        // throws, the catch prints the error and no command is sent.
                        int eid = elc.getInt("ElectricID");
                        int channel = elc.getInt("ZWavePort");

                        String devId = "";
                        if (!elc.isNull("devId")) {
                            devId = elc.getString("devId");
                        }
                        String ElectricType = elc.getString("ElectricType");
                        int controlType = 0;
                        String controlTypeString = elc.getString("ControlType").trim();

                        if (!controlTypeString.equals("")) {
                            controlType = elc.getInt("ControlType");
                        }
                        if (controlType == 3) {
                            isIRDevice = true;
                        }
                        if (isIRDevice) {
                            cmd = "sendIR2PowerCmd?eid=" + eid + "&channel=-1" + "&devId=" + devId;
                        } else {
                            if (ElectricType.equals("wifiDVD")
                                    || ElectricType.equals("wifiFan")
                                    || ElectricType.equals("wifiDVB")
                                    || ElectricType.equals("wifiTV")) {
                                cmd = ElectricIntentFactory.buildWifiPowerOnUrlDevice(ElectricType, eid, devId);
                            } else {
                                cmd = "sendPowerCmd?eid=" + eid + "&channel=" + channel + "&devId=" + devId;
                            }
                        }
                        sendControl(cmd, isLost);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Brightness or position slider for history rows. onStartTrackingTouch saves the starting
     * progress in oldStatus, and the command is built only when the touch ends. For example
     * progress 60 on a multidimmer with nid 5 and devId d sends
     * "setLightness?nid=5&value=60&devId=d".
     */
    protected SeekBar.OnSeekBarChangeListener createBrightnessListener() {
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.logInfo("事件", "seekBarChangeListener");
                int value = seekBar.getProgress();
                int position = Integer.parseInt(seekBar.getTag().toString());

                if (electricAdapter != null && position < electricAdapter.items.size()) {
                    Electric ele = electricAdapter.items.get(position);
                    int isLost = ele.getElectricIsFailed();
                    controlPosition = position;
                    newStatus = value;
                    JSONObject elc = (JSONObject) electricJsonList.opt(position);

                    String nid = null;
                    String eleType = null;
                    String devId = null;
                    try {
                        nid = elc.getString("NodeId");
                        eleType = elc.getString("ElectricType");
                        if (!elc.isNull("devId")) {
                            devId = elc.getString("devId");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The command depends on the type: multidimmer uses setLightness,
                    // DoubleControlDimmer1 uses SetDCD, and every other slider type uses
                    // setPosition.
                    if (eleType.equals("multidimmer")) {
                        sendControl("setLightness?nid=" + nid + "&value=" + newStatus + "&devId=" + devId, isLost);
                    } else if (eleType.equals("DoubleControlDimmer1")) {
                        sendControl("SetDCD?nid=" + nid + "&value=" + newStatus + "&devId=" + devId, isLost);
                    } else {
                        sendControl("setPosition?nid=" + nid + "&value=" + newStatus + "&devId=" + devId, isLost);
                    }
                    // The row model takes the new value right away, without notifyDataSetChanged,
                    // because the slider already shows it.
                    electricAdapter.items.get(position).setElectricStatus(newStatus);
                } else {
                    // An invalid position puts the slider back to the value it had when the touch
                    // began.
                    seekBar.setProgress(oldStatus);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                oldStatus = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        };
    }

    /**
     * Toggles one channel of a multi-channel history row. The tag "row:child" gives the row and
     * channel. The current child status decides between on (255) and off (0), oldStatus and
     * newStatus record the change, and the child is updated on screen before the reply arrives.
     */
    protected View.OnClickListener createMultilampListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.logInfo("事件", "multilampSwitchOnClickListener");
                String[] tag = view.getTag().toString().split(":");
                if (tag.length == 2) {
                    int position = Integer.parseInt(tag[0]);
                    if (electricAdapter != null && position < electricAdapter.items.size()) {
                        Electric ele = electricAdapter.items.get(position);
                        Logger.logInfo("ElectricActivity:", ele.getElectricName() + "/i:" + position + "/eleType:" + ele.getElectricType());
                        int isLost = electricAdapter.items.get(position).getElectricIsFailed();
                        int item = Integer.parseInt(tag[1]);
                        controlPosition = position;
                        controlChild = item;

                        JSONObject elc = (JSONObject) electricJsonList.opt(position);
                        System.out.println("currentControlPosition:" + position);

                        try {

                            boolean isSingleLamp = elc.getString("ElectricType").equals("multilamp");
                            String elctricType = elc.getString("ElectricType");

                            Logger.logInfo("isSingle:", isSingleLamp + "/ElectricType:" + elc.getString("ElectricType"));

                            JSONObject jtem;
                            if (isSingleLamp) {
                                // Single lamps always read child 0, which exists because
                                // loadElectrics gave every multilamp a one-element MultiElectrics
                                // array.
                                boolean open = electricAdapter.items.get(position).getMulitList().get(0).getEleStatus() > 0;
                                controlChild = 0;
                                if (!open) {
                                    sendControl("setOn?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId"), isLost);
                                    oldStatus = 0;
                                    newStatus = 255;
                                } else {
                                    sendControl("setOff?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId"), isLost);
                                    oldStatus = 255;
                                    newStatus = 0;
                                }
                            } else {
                                if (elctricType.equals("DoublePanel") || elctricType.equals("DoublePanel2") || elctricType.equals("DoublePanel3"))
                                {
                                    JSONArray multiElectrics = elc.getJSONArray("MultiElectrics");
                                    jtem = (JSONObject) multiElectrics.opt(controlChild);
                                    Logger.logInfo("双控", jtem.toString());
                                    boolean open = electricAdapter.items.get(position).getMulitList().get(controlChild).getEleStatus() > 0;
                                    // A plain DoublePanel is addressed with bit -1, while
                                    // DoublePanel2 and DoublePanel3 use the child's own ZWavePort.
                                    // For example child 1 with ZWavePort 2 on a DoublePanel2 sends
                                    // "SetDCP?nid=N&bit=2&value=255&devId=D" when it was off.
                                    String port = elctricType.equals("DoublePanel") ? "-1" : jtem.getString("ZWavePort");
                                    if (!open) {
                                        sendControl("SetDCP?nid=" + ele.getElectricNodeId() + "&bit=" + port + "&value=255" + "&devId=" + ele.getDeviceId(), isLost);
                                        oldStatus = 0;
                                        newStatus = 255;
                                    } else {
                                        sendControl("SetDCP?nid=" + ele.getElectricNodeId() + "&bit=" + port + "&value=0" + "&devId=" + ele.getDeviceId(), isLost);
                                        oldStatus = 255;
                                        newStatus = 0;
                                    }
                                } else {//多电器
                                    JSONArray multiElectrics = elc.getJSONArray("MultiElectrics");
                                    jtem = (JSONObject) multiElectrics.opt(controlChild);

                                    boolean open = electricAdapter.items.get(position).getMulitList().get(controlChild).getEleStatus() > 0;
                                    if (!open) {
                                        sendControl("setSwitch?nid=" + elc.getString("NodeId") + "&bit=" + jtem.getString("ZWavePort") + "&value=255" + "&devId=" + elc.getString("devId"), isLost);
                                        oldStatus = 0;
                                        newStatus = 255;
                                    } else {
                                        sendControl("setSwitch?nid=" + elc.getString("NodeId") + "&bit=" + jtem.getString("ZWavePort") + "&value=0" + "&devId=" + elc.getString("devId"), isLost);
                                        oldStatus = 255;
                                        newStatus = 0;
                                    }
                                }
                            }
                            // controlChild is the channel actually switched; single lamps force it
                            // to 0 above. This optimistic update is what refreshItemStatus later
                            // keeps or undoes.
                            electricAdapter.items.get(position).getMulitList().get(controlChild).setEleStatus(newStatus);
                            electricAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Opens the Dimmer screen for one channel of a history row, passing the row's JSON and the
     * channel from the tag. The progress callback is installed on Dimmer right before the activity
     * starts, so changes made there are copied back through createMultiElectricCallback.
     */
    protected View.OnClickListener createDimmerListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.logInfo("事件", "dimmerOnClickListener");
                String[] tag = view.getTag().toString().split(":");
                if (tag.length == 2) {
                    int position = Integer.parseInt(tag[0]);
                    if (electricAdapter != null && position < electricAdapter.items.size()) {
                        electricAdapter.items.get(position).getElectricIsFailed();
                        int item = Integer.parseInt(tag[1]);

                        JSONObject elc = (JSONObject) electricJsonList.opt(position);

                        final Intent intent = new Intent(getActivity(), Dimmer.class);
                        intent.putExtra("ElectricData", elc.toString());
                        intent.putExtra("currentControlBit", item);
                        final int isLost = electricAdapter.items.get(position).getElectricIsFailed();
                        // When the node is marked failed and node checking is on, the screen opens
                        // only after the user accepts the alarm dialog.
                        if (needsConfirm(isLost)) {
                            AlarmDialogHelper mAlarmDialogHelper = new AlarmDialogHelper(getActivity());
                            mAlarmDialogHelper
                                    .setCallback(new AlarmDialogHelper.DismissCallback() {
                                        @Override
                                        public void onResult(boolean ok) {
                                            if (ok) {
                                                Dimmer.setListener(createMultiElectricCallback());
                                                startActivity(intent);
                                            }
                                        }
                                    });
                            mAlarmDialogHelper.showAlarm();
                        } else {
                            Dimmer.setListener(createMultiElectricCallback());
                            startActivity(intent);
                        }
                    }
                }
            }
        };
    }

    /**
     * Switch toggle for history rows. Checked means on, with 0 to 1 recorded in oldStatus and
     * newStatus; unchecked records 1 to 0. The command is built by turnOnDevice or turnOffDevice.
     * The row status is set afterwards without a redraw, because the switch already shows the new
     * state.
     */
    protected CompoundButton.OnCheckedChangeListener createCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Logger.logInfo("事件", "onCheckedChangeListener");
                int position = Integer.parseInt(buttonView.getTag()
                        .toString());

                if (electricAdapter != null
                        && position < electricAdapter.items.size()) {
                    Electric ele = electricAdapter.items.get(position);
                    int isLost = ele.getElectricIsFailed();
                    controlPosition = position;
                    if (isChecked) {
                        oldStatus = 0;
                        newStatus = 1;
                        turnOnDevice(position, isLost);
                    } else {
                        oldStatus = 1;
                        newStatus = 0;
                        turnOffDevice(position, isLost);
                    }
                    //设置列表电器的值
                    electricAdapter.items.get(position).setElectricStatus(newStatus);
                }
            }
        };
    }

    /**
     * Sends setStopRun for the row's node, which stops a moving device. The node and devId come
     * from the row's JSON; if either is missing, getString throws and nothing is sent.
     */
    protected View.OnClickListener createStopListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.logInfo("事件", "stopBtnOnClickListener");
                int position = Integer.parseInt(view.getTag().toString());
                if (electricAdapter != null && position < electricAdapter.items.size()) {
                    Electric ele = electricAdapter.items.get(position);
                    int isLost = ele.getElectricIsFailed();
                    controlPosition = position;
                    JSONObject elc = (JSONObject) electricJsonList.opt(position);
                    try {
                        String cmd = "setStopRun?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
                        sendControl(cmd, isLost);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        };
    }

    /**
     * Builds the "on" command for a history row the same way the on button does, except that every
     * command reads devId from the JSON. If devId is missing, getString throws, the catch prints
     * it and nothing is sent.
     */
    private void turnOnDevice(int position, int isLost) {
        JSONObject elc = (JSONObject) electricJsonList.opt(position);
        Logger.logInfo("开启电器", elc.toString());
        try {
            String cmd = null;
            boolean isIrControl = false;
            int controlType = 0;
            String controlTypeString = elc.getString("ControlType").trim();

            if (!controlTypeString.equals("")) {
                controlType = elc.getInt("ControlType");
            }
            if (controlType == 3) {
                isIrControl = true;
            }
            if (isIrControl) {
                cmd = "sendIR2cmd?eid=" + elc.getString("ElectricID") + "&channel=" + elc.getString("ZWavePort") + "&btnIndex=0&devId=" + elc.getString("devId");
            } else if ("zxt110".equals(elc.getString("ElectricType")) || "ZXT110".equals(elc.getString("ElectricType"))) {
                cmd = "zxt110Open?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");

            } else if ("alarm".equals(elc.getString("ElectricType")) || "JTB100806".equals(elc.getString("ElectricType"))) {
                cmd = "alarmOpen?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");

            } else if ("standardswitchpanel".equals(elc.getString("ElectricType"))) {
                cmd = "basicOn?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            } else if ("watervalve".equals(elc.getString("ElectricType"))) {
                cmd = "switchOn?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            } else if ("wifiProjector".equals(elc.getString("ElectricType"))
                    || "wifiAir".equals(elc.getString("ElectricType"))) {
                cmd = ElectricIntentFactory.buildWifiPowerOnUrl(elc.getString("ElectricType"), elc.getInt("ElectricID"), elc.getString("devId"));
            } else if ("daikinPPanel".equals(elc.get("ElectricType"))) {
                cmd = "daikinOpen?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            } else {
                if ("switchSocket".equals(elc.getString("ElectricType"))) {
                    newStatus = 1;
                    electricAdapter.items.get(position).setElectricStatus(newStatus);
                    electricAdapter.notifyDataSetChanged();
                }
                cmd = "setOn?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            }

            sendControl(cmd, isLost);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭电气，两个参数position:关闭电器在分组1的序列号；isLost是否断开
     *
     * @param position
     * @param isLost
     */
    private void turnOffDevice(int position, int isLost) {
        // Every command here reads devId from the row JSON, so a row without devId fails at
        // getString and sends nothing. Switch sockets are set to 0 before sending so the grid
        // reflects the off state.
        try {
            //取json对象，分组1electricItems的电器的索引跟电器json的索引是一致的
            JSONObject elc = (JSONObject) electricJsonList.opt(position);
            String cmd = null;
            boolean isIrControl = false;
            int controlType = 0;
            String controlTypeString = elc.getString("ControlType").trim();
            //解析控制类型，3=红外
            if (!controlTypeString.equals("")) {
                controlType = elc.getInt("ControlType");
            }
            //控制类型为 红外，控制指令为sendIR2cmd
            if (controlType == 3) {
                isIrControl = true;
            }
            if (isIrControl) {
                cmd = "sendIR2cmd?eid=" + elc.getString("ElectricID") + "&channel=" + elc.getString("ZWavePort") + "&btnIndex=1&devId=" + elc.getString("devId");
            } else if ("zxt110".equals(elc.getString("ElectricType")) || "ZXT110".equals(elc.getString("ElectricType"))) {
                cmd = "zxt110Close?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            } else if ("alarm".equals(elc.getString("ElectricType")) || "JTB100806".equals(elc.getString("ElectricType"))) {
                cmd = "alarmClose?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            } else if ("standardswitchpanel".equals(elc.getString("ElectricType"))) {
                cmd = "basicOff?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            } else if ("watervalve".equals(elc.getString("ElectricType"))) {
                cmd = "switchOff?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            } else if ("wifiProjector".equals(elc.getString("ElectricType"))
                    || "wifiAir".equals(elc.getString("ElectricType"))) {
                cmd = ElectricIntentFactory.buildWifiPowerOffUrl(elc.getString("ElectricType"), elc.getInt("ElectricID"), elc.getString("devId"));
            } else if ("daikinPPanel".equals(elc.get("ElectricType"))) {
                cmd = "daikinClose?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            } else {
                if ("switchSocket".equals(elc.getString("ElectricType"))) {
                    newStatus = 0;
                    electricAdapter.items.get(position).setElectricStatus(newStatus);
                    electricAdapter.notifyDataSetChanged();
                }
                cmd = "setOff?nid=" + elc.getString("NodeId") + "&devId=" + elc.getString("devId");
            }
            sendControl(cmd, isLost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback that Dimmer uses to report a channel change. Every JSON entry whose NodeId equals
     * nodeId gets MultiElectrics[zwavePort - 1].Status set to value, and the matching adapter item
     * gets the same change. Ports are 1-based: nodeId 9, port 2 and value 80 update index 1 of
     * entry 9's children.
     */
    private Callbacks.ProgressCallback createMultiElectricCallback() {
        return new Callbacks.ProgressCallback() {
            @Override
            public void onProgress(int nodeId, int zwavePort, int value) {
                for (int j = 0; j < electricJsonList.length(); j++) {
                    JSONObject item;
                    try {
                        item = electricJsonList.getJSONObject(j);
                        int elcNode = item.getInt("NodeId");
                        item.getString("ElectricType");
                        if (nodeId == elcNode) {
                            // A device with fewer channels than zwavePort makes getJSONObject
                            // throw. The catch covers only that one entry, and the loop goes on
                            // with the next one.
                            item.getJSONArray("MultiElectrics").getJSONObject(zwavePort - 1).put("Status", value);
                            electricAdapter.items.get(j).getMulitList().get(zwavePort - 1).setEleStatus(value);
                            System.out.println("MultiElectrics:" + value + ":" + zwavePort);
                            electricAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Every device command goes through here. When needsConfirm says the node is lost, the command
     * is sent only after the user accepts the alarm. The Message is obtained only when sending, so
     * a cancelled alarm never takes one from the pool.
     */
    protected void sendControl(final String cmd, final int isLost) {
        Logger.logInfo("deskTop", "control:" + cmd);
        if (!needsConfirm(isLost)) {
            sendMessage(cmd, createControlMessage());
        } else {
            AlarmDialogHelper mAlarmDialogHelper = new AlarmDialogHelper(getActivity());
            mAlarmDialogHelper.setCallback(new AlarmDialogHelper.DismissCallback() {

                @Override
                public void onResult(boolean ok) {
                    if (ok) {
                        sendMessage(cmd, createControlMessage());
                    }
                }
            });
            mAlarmDialogHelper.showAlarm();
        }
    }

    /**
     * Keeps or undoes the last recorded change after a control reply. Rows without MultiElectrics
     * use the top-level Status; other rows use child controlChild. On failure oldStatus goes back
     * into both the row model and the JSON. On success only the JSON takes newStatus, because the
     * model already holds it. For example a switch turned 0 to 1 that receives status 0 shows 0
     * again.
     */
    private void refreshItemStatus(int status) {
        // When controlPosition is -1 or past the end, optJSONObject returns null and the exception
        // from the next line is caught, so nothing changes.
        JSONObject item = electricJsonList.optJSONObject(controlPosition);
        try {
            if (item.isNull("MultiElectrics")) {
                if (status != 1) {
                    electricAdapter.items.get(controlPosition).setElectricStatus(oldStatus);
                    item.put("Status", oldStatus);
                } else {
                    item.put("Status", newStatus);
                }
            } else {
                if (status != 1) {
                    electricAdapter.items.get(controlPosition).getMulitList().get(controlChild).setEleStatus(oldStatus);
                    item.getJSONArray("MultiElectrics").getJSONObject(controlChild).put("Status", oldStatus);
                } else {
                    item.getJSONArray("MultiElectrics").getJSONObject(controlChild).put("Status", newStatus);
                }
            }
            electricAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 1 to 7 onto the localized names Monday to Sunday; any other value returns null. For
     * example 3 returns the WED string.
     */
    private String weekdayName(int w) {
        String weekDay = null;
        Resources resources = getActivity().getResources();
        switch (w) {
            case 1:
                weekDay = resources.getString(R.string.MON);
                break;
            case 2:
                weekDay = resources.getString(R.string.TUE);
                break;
            case 3:
                weekDay = resources.getString(R.string.WED);
                break;
            case 4:
                weekDay = resources.getString(R.string.THU);
                break;
            case 5:
                weekDay = resources.getString(R.string.FRI);
                break;
            case 6:
                weekDay = resources.getString(R.string.SAT);
                break;
            case 7:
                weekDay = resources.getString(R.string.SUN);
                break;
            default:
                break;
        }
        return weekDay;
    }

    /**
     * Rebuilds dataList from the desktop "data" object. Sections are appended in this order: key
     * "0" rooms, "2" scenes, "1" devices, "3" cameras, "4" composite panels. A present but empty
     * section adds one "no data" placeholder row, and an absent section adds nothing, except
     * rooms, which always add a row. The method then installs the desktop adapter, saves selected
     * cameras and starts P2P and snapshot work.
     */
    protected void loadDesktopData(JSONObject data) {
        if (data != null) {
            if (dataList == null) {
                dataList = new ArrayList<DesktopItem>();
            } else {
                dataList.clear();
            }
            // Clearing these ensures that onElectricStatus and startCameraThreads see only objects
            // from this load.
            cameraList.clear();
            electricList.clear();
            // backList collects the cameras of the two models that insertCameras stores locally.
            // list collects a snapshot contact for every camera.
            ArrayList<Contact> backList = new ArrayList<Contact>();
            final List<Contact> list = new ArrayList<Contact>();

            //读取room数据
            if (!data.isNull("0")) {
                try {
                    JSONArray rooms = data.getJSONArray("0");
                    if (rooms != null && rooms.length() > 0) {
                        // Every room is put on one DesktopItem, and setObj runs once per room on
                        // that same item, so the row ends up with the last room's SceneData.
                        DesktopItem sceneItem = new DesktopItem();
                        sceneItem.setDeviceType("DesktopRoom");
                        sceneItem.setName("");
                        for (int i = 0; i < rooms.length(); i++) {
                            JSONObject item = (JSONObject) rooms.opt(i);
                            String roomType = item.getString("RoomType");
                            int roomId = item.getInt("RoomID");
                            String roomName = item.getString("RoomName");
                            String roomIcon = item.getString("RoomIcon");
                            int order = item.getInt("Order");
                            int eleCount = item.getInt("eleCount");
                            int auth = item.getInt("authority");
                            String devId = item.getString("devId");
                            SceneData scene = new SceneData();
                            // SceneData fields are reused for room data: time holds the room icon,
                            // img the room type, week the authority, status the device count and
                            // icon the devId.
                            scene.setSceneId(roomId);
                            scene.setSceneTime(roomIcon);
                            scene.setSceneName(roomName);
                            scene.setSceneImg(roomType);
                            scene.setSceneWeek(auth);
                            scene.setSceneStatus(eleCount);
                            scene.setSceneSort(order);
                            scene.setSceneIcon(devId);

                            // Real rooms get last = 1. The placeholders below use id -2 and last =
                            // 0.
                            scene.setSceneLast(1);
                            sceneItem.setObj(scene);
                        }
                        dataList.add(sceneItem);
                    } else {
                        DesktopItem sceneItem = new DesktopItem();
                        sceneItem.setDeviceType("DesktopRoom");
                        sceneItem.setName(getString(R.string.no_data));
                        SceneData scene = new SceneData();
                        scene.setSceneId(-2);
                        scene.setSceneTime("icon_default_room.png");
                        scene.setSceneName("");
                        scene.setSceneImg("icon_default_room");
                        scene.setSceneWeek(0);
                        scene.setSceneStatus(0);
                        scene.setSceneSort(0);
                        scene.setSceneLast(0);
                        sceneItem.setObj(scene);
                        dataList.add(sceneItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                DesktopItem sceneItem = new DesktopItem();
                sceneItem.setDeviceType("DesktopRoom");
                sceneItem.setName(getString(R.string.no_data));
                SceneData scene = new SceneData();
                scene.setSceneId(-2);
                scene.setSceneTime("icon_default_room.png");
                scene.setSceneName("");
                scene.setSceneImg("icon_default_room");
                scene.setSceneWeek(0);
                scene.setSceneStatus(0);
                scene.setSceneSort(0);
                scene.setSceneLast(0);
                sceneItem.setObj(scene);
                dataList.add(sceneItem);
            }

            //普通情景
            if (!data.isNull("2")) {
                DesktopItem sightTitle = new DesktopItem();
                sightTitle.setDeviceType("String");
                sightTitle.setName(getResources().getString(R.string.desktop_normal_secne));
                try {
                    JSONArray scenes = data.getJSONArray("2");
                    if (scenes != null && scenes.length() > 0) {
                        // All scenes share one "Sight" row whose object is the List of per-scene
                        // DesktopItems, each carrying a Scene.
                        List<DesktopItem> listScene = new ArrayList<DesktopItem>();
                        DesktopItem itemScene = new DesktopItem();
                        itemScene.setDeviceType("Sight");

                        for (int i = 0; i < scenes.length(); i++) {
                            JSONObject item = (JSONObject) scenes.opt(i);
                            DesktopItem item2 = new DesktopItem();
                            String deviceType = item.getString("DeviceType");
                            int order = item.getInt("Order");
                            int id = item.getInt("ID");
                            int nid = item.getInt("NodeID");
                            String icon = item.getString("Icon");
                            String name = item.getString("Name");
                            String execTime = item.getString("ExecTime");
                            String executeTime = "";
                            if (!item.isNull("Headway")) {
                                executeTime = item.getString("Headway");
                            }
                            String devId = "";
                            if (!item.isNull("devId")) {
                                devId = item.getString("devId");
                            }

                            // For SysApplication.cameraVersion 340 and later, an ExecTime of "-1"
                            // with no Headway is built from the weekTime entries. Entries {time
                            // 08:00, week 1} and {time 08:00, week 3} become "08:00[" plus the
                            // Monday and Wednesday names joined by "/" plus "]". Seven entries
                            // become the last time with the every-day label.
                            if (execTime.equals("-1") && SysApplication.cameraVersion >= 340 && executeTime.equals("")) {
                                try {
                                    JSONArray times = item.getJSONArray("weekTime");
                                    StringBuilder sb = new StringBuilder();
                                    String timeStr = null;
                                    for (int index = 0; index < times.length(); index++) {
                                        JSONObject jo = times.getJSONObject(index);
                                        timeStr = jo.getString("time");
                                        int w = jo.getInt("week");
                                        if (index == 0)
                                            sb.append(timeStr).append("[");
                                        sb.append(weekdayName(w) + "/");
                                    }
                                    // The trailing "/" is removed before "]" is added. An empty
                                    // weekTime has no "/", so deleteCharAt(-1) throws, the catch
                                    // keeps ExecTime "-1", and the scene still gets a row.
                                    sb.deleteCharAt(sb.lastIndexOf("/"));
                                    execTime = times.length() == 7 ? (timeStr + "[" + getString(R.string.everyDay) + "]") : (sb.toString() + "]");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // For version 340 and later, a fixed time other than "-1" or
                                // "now", such as "07:30", gets the every-day label. "-1" with a
                                // Headway of 10 becomes the loop prefix with "[10]". Any other
                                // combination, including every value on older gateways, is left as
                                // it came.
                                execTime = !execTime.equals("-1") && !execTime.equals("now") && SysApplication.cameraVersion >= 340 ? execTime + "[" + getString(R.string.everyDay) + "]"
                                        : execTime.equals("-1") && SysApplication.cameraVersion >= 340 && !executeTime.equals("") ? "循环:[" + executeTime + "]" : execTime;
                            }


                            item2.setOrder(order);
                            item2.setDeviceType(deviceType);
                            item2.setId(id);
                            item2.setIcon(icon);
                            item2.setNode(nid);
                            item2.setName(name);

                            Scene scene = new Scene();
                            scene.setSceneId(id);
                            scene.setName(name);
                            scene.setImgName(icon);
                            scene.setTime(execTime);
                            scene.setStatus(true);
                            scene.setDevId(devId);
                            item2.setObj(scene);
                            // SightLastest is optional and is copied only when present, so the
                            // Scene keeps its default otherwise.
                            if (!item.isNull("SightLastest")) {
                                scene.setLast(item.getInt("SightLastest"));
                            }
                            listScene.add(item2);
                        }
                        itemScene.setObj(listScene);
                        dataList.add(itemScene);
                    } else {
                        DesktopItem item2 = new DesktopItem();
                        item2.setDeviceType("StringSight");
                        item2.setName(getString(R.string.no_data));
                        dataList.add(item2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Logger.logInfo("DesktopFragement", "dataList:" + dataList.size());

            //电器
            if (!data.isNull("1")) {
                // Each device gets its own row holding an Electric. Its alias keeps the whole item
                // JSON text, and openElectricControl later reads that text's "data" array back as
                // MultiElectrics.
                try {
                    DesktopItem eleTitle = new DesktopItem();
                    eleTitle.setDeviceType("String");
                    eleTitle.setName(getResources().getString(R.string.desktop_normal_ele));
                    JSONArray elcs = data.getJSONArray("1");
                    if (elcs != null && elcs.length() > 0) {
                        for (int i = 0; i < elcs.length(); i++) {
                            JSONObject item = (JSONObject) elcs.opt(i);
                            DesktopItem item2 = new DesktopItem();
                            String deviceType = item.getString("DeviceType");
                            int order = item.getInt("Order");
                            int id = item.getInt("ID");
                            int nid = item.getInt("NodeID");

                            // An empty or blank ControlType leaves controlType at 0, the same rule
                            // loadElectrics uses.
                            String controlTypeString = item.getString("ControlType").trim();
                            int controlType = 0;
                            if (!controlTypeString.equals("")) {
                                controlType = item.getInt("ControlType");
                            }

                            String icon = item.getString("Icon");
                            String name = item.getString("Name");
                            item.getString("ExecTime");
                            item2.setOrder(order);
                            item2.setDeviceType(deviceType);
                            item2.setId(id);
                            item2.setIcon(icon);
                            item2.setNode(nid);
                            item2.setName(name);
                            item2.setDescription("deskEle");
                            Electric ele = new Electric();
                            ele.setElectricAlias(item.toString());
                            ele.setElectricId(id);
                            ele.setElectricName(name);
                            ele.setElectricImg(icon);
                            ele.setElectricType(deviceType);
                            ele.setElectricNodeId(nid);
                            ele.setElectricOrder(order);
                            ele.setControlType(controlType);
                            if (!item.isNull("devId")) {
                                ele.setDeviceId(item.getString("devId"));
                            }
                            if (!item.isNull("Port")) {
                                ele.setElectricZwavePort(item.getInt("Port"));
                            }
                            if (!item.isNull("IsFailed")) {
                                ele.setElectricIsFailed(item.getInt("IsFailed"));
                            }
                            if (!item.isNull("data")) {
                                JSONArray data1 = item.getJSONArray("data");
                                if (data1 != null) {
                                    // Several entries, or the multilamp and DoublePanel types,
                                    // become a child list. For example a multilamp with one data
                                    // entry still gets a one-element mulitList.
                                    if (data1.length() > 1 || deviceType.equals("multilamp") || deviceType.equals("DoublePanel")) {
                                        ArrayList<MultiElectric> multiElectrics = new ArrayList<MultiElectric>();
                                        for (int j = 0; j < data1.length(); j++) {
                                            MultiElectric multi = new MultiElectric();
                                            JSONObject itemSet = (JSONObject) data1.opt(j);
                                            String elctrName = itemSet.getString("ElectricName");
                                            int port = itemSet.getInt("ZWavePort");
                                            multi.setEleName(elctrName);
                                            multi.setElePort(port);
                                            if (!itemSet.isNull("Status")) {
                                                multi.setEleStatus(itemSet.getInt("Status"));
                                            }
                                            multiElectrics.add(multi);
                                        }
                                        ele.setMulitList(multiElectrics);

                                    } else if (data1.length() == 1) {
                                        JSONObject itemSet = (JSONObject) data1.opt(0);
                                        int port = itemSet.getInt("ZWavePort");
                                        int status = itemSet.getInt("Status");
                                        ele.setElectricZwavePort(port);
                                        ele.setElectricStatus(status);
                                    }
                                }
                            }
                            item2.setObj(ele);
                            electricList.add(ele);
                            dataList.add(item2);
                        }
                    } else {
                        DesktopItem item2 = new DesktopItem();
                        item2.setDeviceType("StringEle");
                        item2.setName(getString(R.string.no_data));
                        dataList.add(item2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.logVerbose("DesktopFragement", "dataList:" + dataList.size());

            //摄像头
            if (!data.isNull("3")) {
                // Each camera adds a CameraModel row for the grid and a CameraSnapshot contact
                // describing the same device. The gateway's devId is stored in the model's rtspUrl
                // field, and the click handlers read it back from there.
                DesktopItem camTitle = new DesktopItem();
                camTitle.setDeviceType("String");
                camTitle.setName(getResources().getString(R.string.desktop_normal_camera));
                try {
                    JSONArray cams = data.getJSONArray("3");
                    if (cams != null && cams.length() > 0) {
                        for (int i = 0; i < cams.length(); i++) {
                            JSONObject item = (JSONObject) cams.opt(i);
                            DesktopItem item2 = new DesktopItem();
                            String deviceType = item.getString("DeviceType");
                            int order = item.getInt("Order");
                            int id = item.getInt("ID");
                            int nid = item.getInt("NodeID");
                            String icon = item.getString("Icon");
                            String name = item.getString("Name");
                            item.getString("ExecTime");
                            item2.setOrder(order);
                            item2.setDeviceType(deviceType);
                            item2.setId(id);
                            item2.setIcon(icon);
                            item2.setNode(nid);
                            item2.setName(name);

                            CameraModel cameraModel = new CameraModel(AppPreferences.getLastLoginModel(getActivity()));
                            cameraModel.setDeviceId(id);
                            cameraModel.setName(name);
                            cameraModel.setPid(item.getString("Pid"));
                            cameraModel.setHomeAddress(item.getString("HomeAddress"));
                            cameraModel.setPublicAddress(item.getString("PublicAddress"));
                            cameraModel.setAccount(item.getString("Account"));
                            cameraModel.setPassword(item.getString("Password"));
                            if (!item.isNull("Reversal")) {
                                try {
                                    // Reversal arrives as text and is parsed separately. A value
                                    // that is not a number is caught here, so only this camera
                                    // keeps its default.
                                    cameraModel.setReversal(Integer.parseInt(item.getString("Reversal")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!item.isNull("devId")) {
                                cameraModel.setRtspUrl(item.getString("devId"));
                            }
                            cameraList.add(cameraModel);
                            item2.setObj(cameraModel);
                            dataList.add(item2);


                            CameraSnapshot camera = new CameraSnapshot(MyApp.hostClient.isAppVisible());
                            camera.contactType = 1008;
                            camera.contactName = item.getString("Name");
                            camera.contactId = String.valueOf(item.getInt("ID"));

                            camera.setChannel(item.getInt("ID"));
                            camera.setName(item.getString("Name"));
                            camera.setModel(item.getString("Pid"));
                            camera.setAddress(item.getString("HomeAddress"));
                            camera.setExtra(item.getString("PublicAddress"));
                            camera.setAccount(item.getString("Account"));
                            camera.setPassword(item.getString("Password"));
                            if (!item.isNull("Reversal")) {
                                camera.setReversal(item.getInt("Reversal"));
                            }
                            // Only the two models that insertCameras knows channel counts for are
                            // queued to be stored locally.
                            if (camera.getModel().equals("ZB-IPDH08") || camera.getModel().equals("NPC006")) {
                                backList.add(camera);
                            }
                            list.add(camera);

                        }
                    } else {
                        DesktopItem item2 = new DesktopItem();
                        item2.setDeviceType("StringCamera");
                        item2.setName(getString(R.string.no_data));
                        dataList.add(item2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Composite panels: each row is a parent Electric with a slltcList of child Electrics.
            // The children share the parent's node id and devId, and their own port and status, or
            // a child list, come from the "data" entries.
            if (!data.isNull("4")) {
                try {
                    DesktopItem eleTitle = new DesktopItem();
                    eleTitle.setDeviceType("String");
                    eleTitle.setName(getResources().getString(R.string.slltc));
                    JSONArray elcs = data.getJSONArray("4");
                    if (elcs != null && elcs.length() > 0) {
                        for (int i = 0; i < elcs.length(); i++) {
                            JSONObject item = (JSONObject) elcs.opt(i);
                            DesktopItem item2 = new DesktopItem();
                            String deviceType = item.getString("DeviceType");
                            int order = item.getInt("Order");
                            int id = item.getInt("ID");
                            int nid = item.getInt("NodeID");

                            String controlTypeString = item.getString("ControlType").trim();
                            int controlType = 0;
                            if (!controlTypeString.equals("")) {
                                controlType = item.getInt("ControlType");
                            }

                            String icon = item.getString("Icon");
                            String name = item.getString("Name");
                            item.getString("ExecTime");
                            item2.setOrder(order);
                            item2.setDeviceType(deviceType);
                            item2.setId(id);
                            item2.setIcon(icon);
                            item2.setNode(nid);
                            item2.setName(name);
                            item2.setDescription("deskSlltcEle");
                            Electric ele = new Electric();
                            ele.setElectricAlias(item.toString());
                            ele.setElectricId(id);
                            ele.setElectricName(name);
                            ele.setElectricImg(icon);
                            ele.setElectricType(deviceType);
                            ele.setElectricNodeId(nid);
                            ele.setElectricOrder(order);
                            ele.setControlType(controlType);
                            if (!item.isNull("devId")) {
                                ele.setDeviceId(item.getString("devId"));
                            }
                            if (!item.isNull("Port")) {
                                ele.setElectricZwavePort(item.getInt("Port"));
                            }
                            if (!item.isNull("IsFailed")) {
                                ele.setElectricIsFailed(item.getInt("IsFailed"));
                            }
                            //将每条json转换成一条电器对象
                            ArrayList<Electric> slltcList = new ArrayList<Electric>();
                            if (!item.isNull("data")) {
                                //data为一个json数组
                                JSONArray data1 = item.getJSONArray("data");
                                if (data1 != null) {
                                    //遍历输入json的每一个电器
                                    for (int j = 0; j < data1.length(); j++) {
                                        Electric ele2 = new Electric();
                                        JSONObject itemSet = (JSONObject) data1.opt(j);
                                        String elctricName = itemSet.getString("ElectricName");
                                        String elctricIcon = itemSet.getString("ElectricIcon");
                                        String elctricType = itemSet.getString("ElectricType");
                                        ele2.setElectricName(elctricName);
                                        ele2.setElectricImg(elctricIcon);
                                        ele2.setElectricType(elctricType);
                                        ele2.setElectricNodeId(nid);
                                        if (!item.isNull("devId")) {
                                            ele2.setDeviceId(item.getString("devId"));
                                        }
                                        // Children of these types, and any child without
                                        // MultiElectrics, are simple: port and status are read
                                        // directly and both are required. Other children build a
                                        // MultiElectric list from MultiElectrics, where
                                        // ElectricName, ZWavePort and Status are all required.
                                        if (elctricType.equals("multilamp") ||
                                                elctricType.contains("multidimmer") ||
                                                elctricType.equals("DoublePanel") ||
                                                elctricType.equals("curtain") ||
                                                elctricType.equals("rollershutter") ||
                                                itemSet.isNull("MultiElectrics")) {
                                            int port = itemSet.getInt("ZWavePort");
                                            int status = itemSet.getInt("Status");
                                            ele2.setElectricZwavePort(port);
                                            ele2.setElectricStatus(status);
                                        } else {
                                            JSONArray multiElectrics = itemSet.getJSONArray("MultiElectrics");
                                            ArrayList<MultiElectric> multiElectricList = new ArrayList<MultiElectric>();
                                            for (int k = 0; k < multiElectrics.length(); k++) {

                                                MultiElectric multielectric = new MultiElectric();
                                                JSONObject item1 = (JSONObject) multiElectrics.get(k);
                                                String eleName = item1.getString("ElectricName");
                                                int port = item1.getInt("ZWavePort");
                                                int status = item1.getInt("Status");

                                                multielectric.setEleName(eleName);
                                                multielectric.setElePort(port);
                                                multielectric.setEleStatus(status);

                                                multiElectricList.add(multielectric);
                                            }
                                            ele2.setMulitList(multiElectricList);
                                        }
                                        slltcList.add(ele2);
                                    }
                                    ele.setSlltcList(slltcList);
                                }
                            }

                            item2.setObj(ele);
                            electricList.add(ele);
                            dataList.add(item2);
                        }
                    } else {
                        DesktopItem item2 = new DesktopItem();
                        item2.setDeviceType("StringSlltc");
                        item2.setName(getString(R.string.no_data));
                        dataList.add(item2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dataList == null || dataList.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
            // The adapter is created once and gets the composite-panel listeners and the three
            // curtain listeners. Later loads only replace its items.
            if (adapter == null) {
                adapter = new DesktopListAdapter(dataList, getActivity());
                adapter.setSlltcTopListener(createAdapterClickListener());
                adapter.setSlltcSeekListener(createAdapterSeekBarListener());
                adapter.setSlltcBottomListener(createSlltcListener());
                //窗帘的操作监听也是在 DesktopListAdapter设置的
                adapter.setSlltcModeListener(curtainOpenListener);
                adapter.setSlltcTimerListener(curtainCloseListener);
                adapter.setSlltcExtraListener(curtainPauseListener);
                //a tap on a device icon or camera icon acts as a tap on its tile
                adapter.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = gridView.getPositionForView(v);
                        gridView.performItemClick(v, position, position);
                    }
                });
            } else {
                adapter.setItems(dataList);
            }
            // Setting the desktop adapter and listeners here replaces any history adapter that
            // loadElectrics put on the grid.
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(createCameraClickListener());
            gridView.setOnItemLongClickListener(createCameraLongClickListener());

            // The P2P camera setup runs only while SysApplication.notificationDisabled is false.
            // The same flag makes the camera click listener refuse P2P cameras.
            if (!SysApplication.notificationDisabled) {
                //将一些摄像头信息存到本地数据库
                Logger.logInfo("deskCamera:", "insert--");
                insertCameras(backList);
                new ContactManager().refreshDeviceStates();
                P2PManager.getInstance().init(getActivity(), new P2PListener(), new P2PCallback());
                startP2PService();
            }

            // Starts snapshot threads for the cameraList that was just rebuilt; a launcher that is
            // already running makes this call a no-op.
            startCameraThreads();
        }
    }

    /**
     * Opens the live view for a P2P camera contact. It does nothing when the contact is null or
     * when ContactManager knows the id as a LAN device. An empty id shows the user-name error and
     * an empty password shows the password error. Otherwise ApMonitorActivity starts with the
     * contact, connect type 0 and the gateway devId.
     */
    private void openMonitor(Contact contact, String devId) {
        Logger.logError("toMonitor", "toMonitor");
        if (contact == null) {
            return;
        }
        LanDevice ct = ContactManager.getInstance().findLanDevice(contact.contactId);
        if (ct != null) {
            return;
        }

        if (contact.contactId != null && !contact.contactId.equals("")) {
            if (contact.contactPassword == null || contact.contactPassword.equals("")) {
                ToastUtils.show(context, R.string.password_error);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, ApMonitorActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("connectType", 0);
                intent.putExtra("fromSoLaDeskTop", true);
                intent.putExtra("devId", devId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            ToastUtils.show(context, R.string.username_error);
        }
    }

    /**
     * Stores each queued camera through ContactDbHelper with its address, name, extra address, the
     * channel count for its model and its devId. The cast holds because loadDesktopData fills
     * backList only with CameraSnapshot objects.
     */
    private void insertCameras(List<Contact> backList) {
        if (backList.size() > 0) {
            ContactDbHelper dbHelper = new ContactDbHelper(getActivity());
            for (Contact contact : backList) {
                CameraSnapshot cameraContact = (CameraSnapshot) contact;
                dbHelper.saveDevice(cameraContact.getAddress(), cameraContact.getName(), cameraContact.getExtra(), getChannelCount(cameraContact.getModel()), cameraContact.devId);
            }

            new ContactManager();
        }
    }

    /**
     * Returns the channel count stored for a camera model. One known model gives 7, the other 2,
     * and any other string gives 0.
     */
    private int getChannelCount(String dt) {
        int channel = 0;
        if (dt.equals("ZB-IPDH08")) {
            channel = 7;
        } else if (dt.equals("NPC006")) {
            channel = 2;
        }
        return channel;
    }

    /**
     * Desktop row tap. A Sight row runs its scene, a Camera row opens that camera, and any other
     * row holding an Electric opens its control screen.
     */
    protected AdapterView.OnItemClickListener createCameraClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (dataList != null && position >= 0 && position <= dataList.size()) {
                    DesktopItem item = dataList.get(position);
                    if (item != null) {
                        //情景
                        if (item.getDeviceType().equals("Sight")) {
                            Scene scene = (Scene) item.getObj();
                            executeSight(item.getId(), scene.getDevId());
                        } else if (item.getDeviceType().equals("Camera")) {
                            //摄像头
                            if (item.getObj() instanceof CameraModel) {
                                cameraPosition = position;
                                CameraModel camera = (CameraModel) item.getObj();
                                // Cameras other than the two local-control models go through P2P.
                                // The contact is matched by comparing contactId with the camera's
                                // Account, P2P is started, and openMonitor receives the match, or
                                // null when nothing matched.
                                if (!camera.getPid().equals("SOLA-S5030-M")
                                        && !camera.getPid().equals("PC-CAMERA-ID 520")) {
                                    //P2P功能关闭
                                    if (SysApplication.notificationDisabled) {
                                        ToastUtil.showLong(getActivity(),
                                                "主机连接不上网络,P2P摄像头无法使用,请检查网络设置!");
                                    } else {
                                        //P2P功能开启
                                        if (position < dataList.size()) {
                                            Contact curContact = null;
                                            List<Contact> flist = ContactManager.getInstance().getContacts();
                                            Logger.logInfo("p2pDesktopCamClick=", camera.toString() +
                                                    "/flist.size=" + flist.size() + "/cameraAccount=" + camera.getAccount() + "/cameraDevId:" + camera.getRtspUrl());
                                            for (int i = 0; i < flist.size(); i++) {
                                                Logger.logInfo("flist.contactId=", flist.get(i).getDisplayId() + "/" + flist.get(i).contactId + "/contact=" + flist.get(i).toString());
                                                if (flist.get(i).contactId.equals(camera.getAccount())) {
                                                    curContact = flist.get(i);
                                                    Logger.logInfo("curContact=", curContact.toString());
                                                    break;
                                                }
                                            }
                                            //连接在线P2P联系人
                                            P2PManager.getInstance().init(getActivity(), new P2PListener(), new P2PCallback());
                                            startP2PService();

                                            openMonitor(curContact, camera.getRtspUrl());
                                        }
                                    }
                                } else {
                                    // For the two local-control models, newer app versions first
                                    // ask the gateway for control with cameraCtlApply, and handler
                                    // case 12345 opens the screen. Older versions open the control
                                    // screen directly.
                                    if (VersionUtil.compareAppVersion(getActivity()) > 0) {
                                        applyCameraControl(camera.getDeviceId(), camera.getRtspUrl());
                                    } else {
                                        openCameraControl(camera);
                                    }
                                }
                            }
                        } else if (item.getObj() instanceof Electric) {
                            //电器
                            Electric ele = (Electric) item.getObj();
                            if (ele != null) {
                                Logger.logInfo("deskItemEleClick=", ele.toString());
                            } else {
                                Logger.logInfo("deskItemEleClick=", " ele == null");
                            }
                            openElectricControl(ele, position);
                        }
                    }
                }
            }
        };
    }

    /**
     * Starts the app's main P2P service. setPackage limits the intent to this app's own package,
     * which also makes the service intent explicit.
     */
    private void startP2PService() {
        Intent intent = new Intent();
        intent.setAction("com.zben.ieye.service.MAINSERVICE");
        intent.setPackage(getActivity().getPackageName());
        getActivity().startService(intent);
        Logger.logInfo("建立P2P连接=", "包名=" + getActivity().getPackageName());

    }

    /**
     * Long press on a desktop row shows a DeviceActionMenu. The code passes 2 for scenes, 3 for
     * cameras, 4 for rows whose type contains SLLTC and 1 for other devices, together with the
     * matching id and devId. A successful delete reloads the desktop; add results are ignored.
     */
    private AdapterView.OnItemLongClickListener createCameraLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long arg3) {
                if (dataList != null && position >= 0 && position < dataList.size()) {
                    longClickPosition = position;
                    DeviceActionMenu menu = null;
                    DesktopItem item = dataList.get(position);
                    if (item.getDeviceType().equals("Sight")) {
                        if (item.getObj() instanceof Scene) {
                            Scene scene = (Scene) item.getObj();
                            menu = new DeviceActionMenu(getActivity(),
                                    2, view,
                                    scene.getSceneId());
                            menu.setDevId(scene.getDevId());
                        }
                    } else if (item.getDeviceType().equals("Camera")) {
                        if (item.getObj() instanceof CameraModel) {
                            CameraModel camera = (CameraModel) item.getObj();
                            menu = new DeviceActionMenu(getActivity(),
                                    3, view,
                                    camera.getDeviceId());
                            menu.setDevId(camera.getRtspUrl());
                        }
                    } else if (item.getDeviceType().contains("SLLTC")) {
                        if (item.getObj() instanceof Electric) {
                            Electric ele = (Electric) item.getObj();
                            menu = new DeviceActionMenu(getActivity(),
                                    4,
                                    view, ele.getElectricId());
                            menu.setDevId(ele.getDeviceId());
                        }
                    } else {
                        if (item.getObj() instanceof Electric) {
                            Electric ele = (Electric) item.getObj();
                            menu = new DeviceActionMenu(getActivity(),
                                    1,
                                    view, ele.getElectricId());
                            menu.setDevId(ele.getDeviceId());
                        }
                    }

                    if (menu != null) {
                        menu.setResultListener(new DeviceActionMenu.ResultCallback() {
                            @Override
                            public void onDeleteResult(boolean result) {
                                loadDesktopList();
                            }

                            @Override
                            public void onAddResult(boolean result) {

                            }
                        });
                        menu.showMenu(5);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Deletes one history record by electric id; handler case 1066 handles the reply.
     */
    private void deleteHistoryControl(int eId) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 1066;
        sendMessage("delHistoryCtrl?eid=" + eId, msg);
    }

    /**
     * Reloads the desktop. The 5-second dialog timeout is armed first, then the endpoint is chosen
     * by SysApplication.cameraVersion: below 340 "desktopList", 340 to 349 "desktopListV2", and
     * 350 or above "desktopListV3". For example 345 selects desktopListV2. The reply is handled
     * under get_result.
     */
    public void loadDesktopList() {
        messageHandler.postDelayed(timeoutRunnable, 5000);
        Message msg = messageHandler.obtainMessage();
        String url = "desktopList";
        if (SysApplication.cameraVersion < 340) {
            url = "desktopList";
        } else if (SysApplication.cameraVersion >= 340 && SysApplication.cameraVersion < 350) {
            url = "desktopListV2";
        } else {
            url = "desktopListV3";
        }
        msg.what = R.string.get_result;
        sendMessage(url, msg);
    }

    /**
     * Runs a scene on the gateway given by devId. The reply goes to control_back_result, which
     * only shows failures because the scene row has no status to undo.
     */
    protected void executeSight(int sightId, String devId) {
        Message msg = messageHandler.obtainMessage();
        msg.what = R.string.control_back_result;
        sendMessage("executeSight?sid=" + sightId + "&devId=" + devId, msg);
    }

    /**
     * A new Message for each command, because a Message that has been sent cannot be queued again.
     */
    protected Message createControlMessage() {
        Message msg = messageHandler.obtainMessage();
        msg.what = R.string.control_back_result;
        return msg;
    }

    /**
     * Asks the gateway for control of a camera. Handler case 12345 then opens the camera at
     * cameraPosition.
     */
    protected void applyCameraControl(int id, String devId) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 12345;
        sendMessage("cameraCtlApply?cid=" + id + "&devId=" + devId, msg);
    }

    /**
     * Opens the control screen for one device. The ElectricData JSON is built from the Electric;
     * MultiElectrics is added when the alias holds desktop JSON with a "data" array.
     * ElectricIntentFactory picks the activity by type, and a null intent means nothing opens.
     */
    protected void openElectricControl(Electric ele, int i) {
        if (ele != null) {
            JSONObject elc = new JSONObject();
            try {
                elc.put("ElectricIcon", ele.getElectricImg());
                elc.put("ElectricName", ele.getElectricName());
                elc.put("NodeId", ele.getElectricNodeId());
                elc.put("Status", ele.getElectricStatus());
                elc.put("ZWavePort", ele.getElectricZwavePort());
                elc.put("ElectricType", ele.getElectricType());
                elc.put("ElectricID", ele.getElectricId());
                elc.put("ControlType", ele.getControlType());
                elc.put("devId", ele.getDeviceId());
                // A history item's alias is never set in loadElectrics, so it skips this step. If
                // the alias is not JSON with "data", the exception is caught after the earlier
                // fields were already written, and the screen still opens without MultiElectrics.
                if (ele.getElectricAlias() != null){
                    elc.put("MultiElectrics", new JSONObject(ele.getElectricAlias()).getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                final Intent intent = ElectricIntentFactory.createDeviceIntent(getActivity(), elc.getString("ElectricType"));
                if (intent != null) {
                    Logger.logInfo("桌面电器==", "position=" + i + "/eleJson=" + ele.getElectricAlias());
                    intent.putExtra("ElectricData", elc.toString());
                    intent.putExtra("clickItem", ele);
                    intent.putExtra("backName", "快捷列表");
                    intent.putExtra("isIRDevice", ele.hasControlTypeThree());
                    // A lost node asks for confirmation first and then opens any type. Without
                    // confirmation, curtain rows never open a screen here.
                    if (needsConfirm(ele.getElectricIsFailed())) {
                        AlarmDialogHelper mAlarmDialogHelper = new AlarmDialogHelper(getActivity());
                        mAlarmDialogHelper
                                .setCallback(new AlarmDialogHelper.DismissCallback() {
                                    @Override
                                    public void onResult(boolean ok) {
                                        if (ok) {
                                            startActivity(intent);
                                        }
                                    }
                                });
                        mAlarmDialogHelper.showAlarm();
                    } else {
                        if (!elc.getString("ElectricType").equals("curtain")) {
                            startActivity(intent);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the node-check preference is on and isLost is 1. isLost 0 therefore never
     * prompts, whatever the preference says.
     */
    protected boolean needsConfirm(int isLost) {
        return AppPreferences.getNodeCheck(getActivity()) && isLost == 1;
    }

    /**
     * Pull-to-refresh: a background task sleeps 500 ms, posts what 0 so the reload runs on the
     * handler, and restarts P2P. onPostExecute then ends the refresh animation if the grid still
     * exists.
     */
    protected PullDownToRefreshGridView.OnRefreshListener createRefreshListener() {
        return new PullDownToRefreshGridView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        messageHandler.sendEmptyMessage(0);
                        //连接在线P2P联系人
                        P2PManager.getInstance().init(getActivity(), new P2PListener(), new P2PCallback());
                        startP2PService();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Call onRefreshComplete when the list has been
                        // refreshed.
                        if (gridView != null) {
                            gridView.onRefreshComplete();
                        }
                    }
                }.execute();
            }
        };
    }

    /**
     * Starts one launcher thread that creates a CameraSnapshotThread for each camera, 50 ms apart.
     * Calls made while it runs are skipped by loadingCameras, which it clears when done.
     */
    protected void startCameraThreads() {
        if (!loadingCameras) {
            loadingCameras = true;
            new Thread() {
                @Override
                public void run() {
                    if (cameraList != null) {
                        for (int i = 0; i < cameraList.size(); i++) {

                            // Checked again inside the loop because loadDesktopData can clear
                            // cameraList on the main thread while this thread is asleep.
                            if (i < cameraList.size()) {
                                CameraSnapshotThread thread = new CameraSnapshotThread(
                                        cameraList.get(i), getActivity());
                                thread.start();
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    loadingCameras = false;
                }
            }.start();
        }
    }

    /**
     * Opens CameraControlActivity with the camera serialized to JSON under the same keys the
     * desktop data uses. devId is taken from the rtspUrl field where loadDesktopData put it.
     */
    protected void openCameraControl(CameraModel camera) {


        Intent intent = new Intent(getActivity(), CameraControlActivity.class);
        JSONObject object = new JSONObject();
        try {
            object.put("ID", camera.getDeviceId());
            object.put("Reversal", camera.getReversal());
            object.put("HomeAddress", camera.getHomeAddress());
            object.put("PublicAddress", camera.getPublicAddress());
            object.put("Account", camera.getAccount());
            object.put("Password", camera.getPassword());
            object.put("Pid", camera.getPid());
            object.put("Name", camera.getName());
            object.put("devId", camera.getRtspUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("camera", object.toString());
        getActivity().startActivity(intent);
    }

    /**
     * 电气回调状态
     *
     * @param obj
     * @throws JSONException
     */
    public void onElectricStatus(JSONObject obj) throws JSONException {
        if (obj != null) {

            // Missing fields default to node 0, value -1 and bit 0. Every entry in electricList
            // with that node id is updated and marked as not failed, and the desktop adapter is
            // redrawn after each match.
            int id = !obj.isNull("nid") ? obj.getInt("nid") : 0;
            int s = !obj.isNull("value") ? obj.getInt("value") : -1;
            int pt = !obj.isNull("bit") ? obj.getInt("bit") : 0;
            for (int i = 0; i < electricList.size(); i++) {
                Electric ele = electricList.get(i);
                if (id == ele.getElectricNodeId()) {
                    ele.setElectricIsFailed(0);
                    //子控双控 反馈判断索引需要-1
                    if (ele.getElectricType().contains("SLLTC")) {//双控，多电器
                        MultiElectricUtils.updateMultiElectric(i, electricList, pt, s);
                    } else {

                        // A row without children takes the value directly. For rows with children,
                        // bit 0 sets every child, and bit n sets child n - 1. For example bit 2
                        // with value 255 switches child 1 on, while bit 0 with value 0 switches
                        // all children off.
                        if (ele.getMulitList() == null || ele.getMulitList().size() == 0) {
                            ele.setElectricStatus(s);
                        } else {
                            // These three types always report on child 1, whatever bit the push
                            // carried.
                            if (ele.getElectricType().equals("multilamp")
                                    || ele.getElectricType().equals("multidimmer")
                                    || ele.getElectricType().equals("DoublePanel"))
                                pt = 1;
                            //更新最新的数据
                            if (pt == 0) {
                                for (int j = 0; j < ele.getMulitList().size(); j++) {
                                    MultiElectric multielectric = ele.getMulitList().get(j);
                                    multielectric.setEleStatus(s);
                                }
                            } else {
                                MultiElectric multielectric = ele.getMulitList().get(pt - 1);
                                multielectric.setEleStatus(s);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 这个只是桌面双控使用
     *
     * @return
     */
    protected View.OnClickListener createAdapterClickListener() {
        // Tags have three parts, "row:child:channel", which set controlPosition, childPosition and
        // controlChild. DoublePanel types send SetDCP and others send setSwitch, always switching
        // between 0 and 255 and updating the screen before the reply. For example a child with
        // ports [1, 2, 3], statuses [0, 255, 0] and channel 1 sends
        // "setSwitch?nid=N&bit=2&value=0&devId=D".
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] tags = view.getTag().toString().split(":");

                if (tags.length == 3) {
                    controlPosition = Integer.parseInt(tags[0]);
                    childPosition = Integer.parseInt(tags[1]);
                    controlChild = Integer.parseInt(tags[2]);

                    if (adapter != null && controlPosition < adapter.items.size()) {
                        DesktopItem item = adapter.items.get(controlPosition);
                        Object obj = item.getObj();
                        if (obj != null && obj instanceof Electric) {
                            //获取双控电器对应的某个子控
                            Electric ele = ((Electric) obj).getSlltcList().get(childPosition);
                            String devId = ele.getDeviceId();
                            String type = ele.getElectricType();
                            int nodeId = ele.getElectricNodeId();

                            ArrayList<MultiElectric> multis = ele.getMulitList();

                            int isLost = ele.getElectricIsFailed();
                            String cmd, port;
                            if (type.contains("DoublePanel")) {
                                cmd = "SetDCP";
                            } else {
                                cmd = "setSwitch";
                            }

                            // multilamp and plain DoublePanel children keep port and status on the
                            // child itself, so their toggle ignores the channel number in the tag.
                            boolean isMultilamp = type.equals("multilamp")
                                    || type.equals("DoublePanel");
                            boolean isOn;
                            if (isMultilamp) {
                                isOn = (ele.getElectricStatus() > 0);
                                port = String.valueOf(ele.getElectricZwavePort());

                                if (!isOn) {
                                    sendControl(cmd + "?nid=" + nodeId + "&bit=" + port + "&value=255" + "&devId=" + devId, isLost);
                                    oldStatus = 0;
                                    newStatus = 255;
                                } else {
                                    sendControl(cmd + "?nid=" + nodeId + "&bit=" + port + "&value=0" + "&devId=" + devId, isLost);
                                    oldStatus = 255;
                                    newStatus = 0;
                                }
                                ele.setElectricStatus(newStatus);
                            } else {
                                isOn = (multis.get(controlChild).getEleStatus() > 0);
                                port = String.valueOf(multis.get(controlChild).getElePort());

                                if (!isOn) {
                                    sendControl(cmd + "?nid=" + nodeId + "&bit=" + port + "&value=255" + "&devId=" + devId, isLost);
                                    oldStatus = 0;
                                    newStatus = 255;
                                } else {
                                    sendControl(cmd + "?nid=" + nodeId + "&bit=" + port + "&value=0" + "&devId=" + devId, isLost);
                                    oldStatus = 255;
                                    newStatus = 0;
                                }
                                ele.getMulitList().get(controlChild).setEleStatus(newStatus);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };
    }

    /**
     * Slider for composite-panel children; the tag is "row:child". Node, devId and the lost flag
     * come from the parent and the port from the child. multidimmer sends setBitLightness and
     * rollershutter sends setSwitch with the slider value. Other types send nothing, but the child
     * still records the new value.
     */
    protected SeekBar.OnSeekBarChangeListener createAdapterSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String[] tags = seekBar.getTag().toString().split(":");
                if (tags.length == 2) {
                    int value = seekBar.getProgress();
                    controlPosition = Integer.parseInt(tags[0]);
                    int child = Integer.parseInt(tags[1]);

                    if (adapter != null && controlPosition < adapter.items.size()) {
                        DesktopItem item = adapter.items.get(controlPosition);
                        Object obj = item.getObj();
                        if (obj != null && obj instanceof Electric) {

                            Electric itemParent = (Electric) obj;
                            Electric itemSet = itemParent.getSlltcList().get(child);

                            int isLost = itemParent.getElectricIsFailed();
                            newStatus = value;
                            int nid = itemParent.getElectricNodeId();
                            String devId = itemParent.getDeviceId();
                            if (itemSet.getElectricType().equals("multidimmer")) {
                                sendControl("setBitLightness?nid=" + nid + "&bit=" + itemSet.getElectricZwavePort()
                                        + "&value=" + newStatus + "&devId=" + devId, isLost);
                            } else if (itemSet.getElectricType().equals("rollershutter")) {
                                sendControl("setSwitch?nid=" + nid + "&bit=" + itemSet.getElectricZwavePort()
                                        + "&value=" + value + "&devId=" + devId, isLost);
                            }
                            itemSet.setElectricStatus(newStatus);
                        }

                    } else {
                        // Positions outside the desktop adapter put the slider back to its
                        // starting value.
                        seekBar.setProgress(oldStatus);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                oldStatus = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        };
    }

    /**
     * Opens the control screen for one composite child; the tag is "row:child". The parent's id,
     * node and devId are copied onto the child object in the list before it is serialized. The
     * child's 0-based index is sent as a 1-based port, so child 0 is sent as port 1, and the
     * parent type travels as slltcType.
     */
    protected View.OnClickListener createSlltcListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] tags = view.getTag().toString().split(":");
                if (tags.length == 2) {
                    controlPosition = Integer.parseInt(tags[0]);
                    int item = Integer.parseInt(tags[1]);

                    DesktopItem item2 = adapter.items.get(controlPosition);
                    Object obj = item2.getObj();
                    if (obj != null && obj instanceof Electric) {

                        Electric itemParent = (Electric) obj;
                        Electric itemSet = itemParent.getSlltcList().get(item);

                        final Intent intent = ElectricIntentFactory.createDeviceIntent(getActivity(), itemSet.getElectricType());
                        if (intent != null) {


                            itemSet.setElectricId(itemParent.getElectricId());
                            itemSet.setElectricNodeId(itemParent.getElectricNodeId());
                            itemSet.setDeviceId(itemParent.getDeviceId());
                            JSONObject elc;
                            elc = new JSONObject();
                            try {
                                elc.put("ElectricID", itemSet.getElectricId());
                                elc.put("ElectricType", itemSet.getElectricType());
                                elc.put("ElectricName", itemSet.getElectricName());
                                elc.put("rid", 0);
                                elc.put("NodeId", itemSet.getElectricNodeId());
                                elc.put("ControlType", itemSet.getControlType());
                                elc.put("ZWavePort", itemSet.getElectricZwavePort());
                                elc.put("devId", itemSet.getDeviceId());

                                intent.putExtra("ElectricData", elc.toString());
                                intent.putExtra("backName", getString(R.string.back));
                                intent.putExtra("rid", "");
                                intent.putExtra("clickItem", itemSet);
                                intent.putExtra("slltcType", itemParent.getElectricType());
                                intent.putExtra("port", item + 1);
                                if (needsConfirm(itemParent.getElectricIsFailed())) {
                                    AlarmDialogHelper mAlarmDialogHelper = new AlarmDialogHelper(
                                            getActivity());
                                    mAlarmDialogHelper
                                            .setCallback(new AlarmDialogHelper.DismissCallback() {
                                                @Override
                                                public void onResult(boolean ok) {
                                                    if (ok) {
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                    mAlarmDialogHelper.showAlarm();
                                } else {
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Handles the six actions registered in registerDesktopReceiver; each branch compares the
     * action string.
     */
    class DesktopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, final Intent intent) {

            // Starts CallActivity after one second, from the thread of a new Timer. The call
            // extras are copied from the broadcast, and fromDesk is added.
            if (intent.getAction().equals("com.zben.ieye.CHANGE_ORI_RESTART")) {
                Timer time = new Timer();
                TimerTask task = new TimerTask() {

                    public void run() {
                        Intent callIntent = new Intent();
                        callIntent.setClass(getActivity(), CallActivity.class);
                        callIntent.putExtra("callId",
                                intent.getStringExtra("callId"));
                        callIntent.putExtra("contactName",
                                intent.getStringExtra("contactName"));
                        callIntent.putExtra("password",
                                intent.getStringExtra("password"));
                        callIntent.putExtra("isOutCall", true);
                        callIntent.putExtra("type", intent.getIntExtra("type", 0));
                        callIntent.putExtra("contactType", intent.getIntExtra("contactType", 0));
                        callIntent.putExtra("fromDesk", true);
                        getActivity().startActivity(callIntent);
                    }
                };
                time.schedule(task, 1000);
            } else if (intent.getAction().equals(
                    "com.zben.ieye.ACK_RET_CHECK_PASSWORD")) {
                // Password-check results count only while resumed is true and checkingPassword is
                // false. 9997 closes the loading dialog and opens MainControlActivity for
                // currentContact. 9999 shows the password error and 9998 runs the check again.
                // 9996 shows the insufficient-permissions message.
                if (resumed) {
                    int nResult = intent.getIntExtra("result", -1);
                    if (!checkingPassword) {

                        if (nResult == 9997) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            Intent intent2 = new Intent();
                            intent2.setClass(getActivity(), MainControlActivity.class);
                            intent2.putExtra("contact", currentContact);
                            intent2.putExtra("fromDesk", true);
                            intent2.putExtra("type", 2);
                            startActivity(intent2);

                        } else if (nResult == 9999) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtils.show(getActivity(), R.string.password_error);
                        } else if (nResult == 9998) {
                            P2PManager.getInstance().checkPassword(
                                    currentContact.contactId, currentContact.contactPassword);
                        } else if (nResult == 9996) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtils
                                    .show(getActivity(), R.string.insufficient_permissions);
                        }
                    }
                }

            } else if (intent.getAction().equals(
                    "com.zben.ieye.refresh.contants")) {
                // Asks ContactManager to refresh device states when a contact refresh is
                // broadcast.
                if (ContactManager.getInstance() != null) {
                      ContactManager.getInstance().refreshDeviceStates();
                }
            } else if (intent.getAction().equals("com.zben.ieye.GET_FRIENDS_STATE")) {
                if (dataList != null) {
                    List<Contact> flist = ContactManager.getInstance().getContacts();
                    for (int i = 0; i < flist.size(); i++) {
                        Contact contact = flist.get(i);
                        Logger.logInfo("桌面摄像头在线状态==", "camId=" + contact.contactId + "/camState=" + contact.onLineState);
                        for (int j = 0; j < dataList.size(); j++) {
                            if (dataList.get(j).getObj() != null) {
                                if (dataList.get(j).getObj() instanceof CameraModel) {
                                    CameraModel mCamera = (CameraModel) dataList.get(j).getObj();
                                    if (mCamera.getAccount().equals(contact.contactId)) {
                                        mCamera.setCamState(contact.onLineState);
                                    }
                                }
                            }
                        }

                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals(
                    "com.zben.ieye.RET_GET_REMOTE_DEFENCE")) {
                // The defence state for a camera contact is copied into the progress of every
                // matching camera row. State 4 and state 3 show the network or password error, but
                // only when the user started the change. That user-started flag then also clears
                // the defence-changing mark in ContactManager.
                int state = intent.getIntExtra("state", -1);
                String contactId = intent.getStringExtra("contactId");
                Logger.logInfo("桌面摄像头布防state--", "id=" + contactId + "/state=" + state);
                Contact contact = ContactManager.getInstance().findContact(contactId);
                if (dataList != null) {
                    for (int j = 0; j < dataList.size(); j++) {
                        if (dataList.get(j).getObj() != null) {
                            if (dataList.get(j).getObj() instanceof CameraModel) {
                                CameraModel mCamera = (CameraModel) dataList.get(j).getObj();
                                if (mCamera.getAccount().equals(contactId)) {
                                    mCamera.setProgress(state);
                                }
                            }
                        }
                    }

                    if (state == 4) {
                        if (contact != null)
                            if (contact.clickedDefenceState) {
                                ToastUtils.show(getActivity(),
                                        R.string.net_error);
                            }
                    } else if (state == 3) {
                        if (contact != null)
                            if (contact.clickedDefenceState) {
                                ToastUtils.show(getActivity(),
                                        R.string.password_error);
                            }
                    }

                    if (contact != null)
                        if (contact.clickedDefenceState) {
                            ContactManager.getInstance().setDefenceChanging(
                                    contactId, false);
                        }
                    adapter.notifyDataSetChanged();
                }

            } else if (intent.getAction().equals("desktopListUpdate")) {
                //刷新
                loadDesktopList();
            }
        }
    }

    /**
     * Handles scene requests sent as in-process broadcasts. doType is compared without regard to
     * case: onClick runs the scene, and onLongClick opens the scene menu with no anchor view,
     * reloading the desktop after a delete.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.dallatro.solaiot.sight.LOCAL_BROADCAST")){
                String doType = intent.getStringExtra("doType");
                Scene scene = (Scene) intent.getSerializableExtra("scene");
                if(doType.equalsIgnoreCase("onClick")){
                    executeSight(scene.getSceneId(), scene.getDevId());
                }else if(doType.equalsIgnoreCase("onLongClick")){
                    DeviceActionMenu menu = new DeviceActionMenu(getActivity(),
                            2, null,
                            scene.getSceneId());
                    menu.setDevId(scene.getDevId());
                    if (menu != null) {
                        menu.setResultListener(new DeviceActionMenu.ResultCallback() {
                            @Override
                            public void onDeleteResult(boolean result) {
                                loadDesktopList();
                            }

                            @Override
                            public void onAddResult(boolean result) {

                            }
                        });
                        menu.showMenu(5);
                    }

                }
            }
        }
    }
}
