/*
 * Lists the appliances behind one IR controller and sends on, off, switch and power commands for
 * each row to the server. onCreate builds the reply handler; onResume requests the list; the
 * get_result reply feeds showElectrics. showElectrics fills electricList and electricJson in step,
 * appends an add row, and binds RoomControlAdapter2 once. Row listeners take the position from the
 * view tag, read the raw object from electricJson and the model from adapter.devices. The
 * launching intent's optional "isIRDevice" extra switches on, off and power between IR commands
 * carrying a button index or channel and the type-based commands. A confirmed long-press sends
 * delRemote, whose successful reply triggers a reload.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.SelectElectricActivity;
import com.dallatro.smarthomecellphone.adapter.RoomControlAdapter2;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRController extends BaseEleActivity {
    private ListView listView;
    private RoomControlAdapter2 adapter;
    /**
     * Position of the row last toggled by its switch, or -1 before any toggle.
     */
    private int checkedPosition = -1;
    /**
     * Set to 0 when a switch is turned on and 1 when turned off, the inverse of switchState; -1
     * before any toggle.
     */
    private int onState = -1;
    /**
     * Status written into the toggled row's Electric: 1 for on, 0 for off, -1 before any toggle.
     */
    private int switchState = -1;

    /**
     * Row models including the trailing add row, so one longer than electricJson after each load.
     */
    ArrayList<Electric> electricList;
    /**
     * Raw server objects in row order, read by the listeners for ElectricType, NodeId, ElectricID
     * and ZWavePort.
     */
    private JSONArray electricJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_ircontroller);
        HeaderBar titlebar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        titlebar.setTexts(backLabel, electricName);
        listView = (ListView) findViewById(R.id.lv);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The loading dialog is dismissed for every reply before the case is chosen,
                // including delete replies.
                loadingDialog.dismissDialog();
                int result = -1;
                String message = getString(R.string.ERROR);
                JSONObject jsonObject = null;
                if (msg.obj != null) {
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        result = jsonObject.getInt("status");
                        // A null or missing "msg" yields an empty string instead of an exception,
                        // so the parsed status is kept. It is read after status, so a reply
                        // without "status" still leaves result at -1 and the error text.
                        message = jsonObject.isNull("msg") ? "" : jsonObject.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                switch (msg.what) {
                    // 1299 is the what set by deleteRemote. Success reloads the list; failure
                    // shows the server text.
                    case 1299:
                        if (result != 1) {
                            ToastUtil.showLong(IRController.this, message);
                            break;
                        }
                        requestRemoteList();
                        break;
                    case R.string.get_result:
                        Logger.logDebug("IRController", message);
                        loadingDialog.dismissDialog();
                        // result can only become 1 after msg.obj parsed into jsonObject, so the
                        // success path below always has a non-null jsonObject. The failure path
                        // toasts only when parsing succeeded.
                        if (msg.obj != null) {
                            try {
                                if (result != 1) {
                                    if (jsonObject != null)
                                        Toast.makeText(IRController.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                JSONArray data = jsonObject.getJSONArray("data");
                                showElectrics(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.string.control_back_result:
                        // Logs the raw reply text before judging the status.
                        Logger.logInfo("电器控制结果:", msg.obj.toString());
                        loadingDialog.dismissDialog();
                        if (jsonObject != null) {
                            if (result != 1) {
                                ToastUtil.showLong(IRController.this, message);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * 请求电器列表并更新控制列表信息
     */
    protected void requestRemoteList() {
        Message msg = handler.obtainMessage();
        msg.what = R.string.get_result;
        sendDatatoServer("getRemote?nid=" + nodeId + "&devId=" + devId, msg);
    }

    /**
     * 展示所有获取到的电器
     */
    protected void showElectrics(JSONArray data) {
        if (data != null) {
            electricJson = new JSONArray();
            if (electricList == null) {
                electricList = new ArrayList<>();
            } else {
                electricList.clear();
            }
            // An entry missing a required key is skipped in both electricList and electricJson, so
            // rows keep lining up with electricJson by position.
            for (int i = 0; i < data.length(); i++) {
                Electric electric = new Electric();
                JSONObject obj = (JSONObject) data.opt(i);
                try {
                    electric.setElectricId(obj.getInt("ElectricID"));
                    electric.setElectricName(obj.getString("ElectricName"));
                    if (!obj.isNull("devId"))
                        electric.setDeviceId(obj.getString("devId"));
                    electric.setElectricImg(obj.getString("ElectricIcon"));
                    electric.setElectricType(obj.getString("ElectricType"));
                    electric.setElectricNodeId(obj.getInt("NodeId"));
                    if (!obj.isNull("Status")) {
                        electric.setElectricStatus(obj.getInt("Status"));
                    }
                    // "authorized" is optional. When present it is stored as the Electric's level;
                    // otherwise the setter is not called.
                    if (!obj.isNull("authorized")){
                        electric.setElectricLevel(obj.getInt("authorized"));
                    }
                    electricList.add(electric);
                    electricJson.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The add row goes last. For 2 accepted entries, positions 0 and 1 are appliances,
            // position 2 is the add row, and electricJson has length 2.
            addAddButton();
            // Listeners are wired only on the first load. This adapter also takes a switch
            // listener that toggles on and off in one control.
            if (adapter == null) {
                adapter = new RoomControlAdapter2(electricList, IRController.this);
                adapter.setPrimaryClickListener(createTypeClickListener());
                adapter.setSecondaryClickListener(createOnBtnListener());
                adapter.setTertiaryClickListener(createOffBtnListener());
                adapter.setSwitchCheckedListener(createCheckedListener());
                adapter.setPowerClickListener(createPowerListener());
                adapter.setAddClickListener(addClickListener);
                listView.setAdapter(adapter);
                listView.setOnItemLongClickListener(itemLongClickListener);
            } else {
                // Later loads hand the same cleared-and-refilled list instance to the adapter.
                adapter.setDevices(electricList);
            }
        }
    }

    /**
     * ListView item长按事件监听
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            // Rows of type "ircontroller" are never offered for deletion. For other rows the
            // confirmation text comes from resources.
            if (position <= electricList.size() - 1) {
                if (!electricList.get(position).getElectricType()
                        .equals("ircontroller")) {
                    final CustomAlertDialog mCustomDialog = new CustomAlertDialog(IRController.this);
                    mCustomDialog.createView()
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setMessage(getString(R.string.sure_del_remote_ele))
                            .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is read from electricList at confirm time, using the captured
                            // position.
                            deleteRemote(electricList.get(position).getElectricId());
                        }
                    })
                            .show();
                }
            }
            return true;
        }
    };

    /**
     * 添加"添加设备"的按钮
     */
    private void addAddButton() {
        Electric electric = new Electric();
        electric.setElectricId(-1);
        electric.setElectricType("add_ele");
        electricList.add(electric);
    }

    /**
     * 添加设备按钮点击监听事件
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(IRController.this, SelectElectricActivity.class);
            // cameraVersion picks the extra. At 340 or above, "justRemoteTempl" is set; below,
            // "type" is 3. For example, 339 sends type 3. Room and device ids are passed in both
            // cases.
            if (SysApplication.cameraVersion >= 340) {
                intent.putExtra("justRemoteTempl", true);
            }else {
                intent.putExtra("type", 3);
            }
            intent.putExtra("controlEle", clickedItem);
            intent.putExtra("roomid", resourceId);
            intent.putExtra("devId",devId);
            startActivity(intent);
        }
    };

    /**
     * 删除遥控电器
     */
    private void deleteRemote(int eid) {
        Message msg = handler.obtainMessage();
        // 1299 routes this reply to the handler case that reloads the list on success.
        msg.what = 1299;
        sendDatatoServer("delRemote?eid=" + eid + "&devId=" + devId, msg);
    }

    /**
     * 创建switch点击监听事件
     */
    protected CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag holds the row position as text. The bound is checked against
                // adapter.devices, the list last given to the adapter.
                int position = Integer.parseInt(buttonView.getTag().toString());
                if (adapter != null) {
                    if (position < adapter.devices.size()) {
                        Electric electric = adapter.devices.get(position);
                        boolean isFailed =electric.getElectricIsFailed() == 1;
                        // The toggled position and both state fields are recorded before the
                        // command is sent.
                        checkedPosition = position;
                        JSONObject obj = (JSONObject) electricJson.opt(position);
                        if (isChecked) {
                            // Checked means on: switchState 1, onState 0. The unchecked branch
                            // sets the reverse.
                            onState = 0;
                            switchState = 1;

                            try {
                                // eid and channel are read before any branching, so an entry
                                // without ZWavePort throws and sends nothing, even on the
                                // type-based paths that do not use them.
                                int eid = obj.getInt("ElectricID");
                                int channel = obj.getInt("ZWavePort");
                                // "isIRDevice" comes from the intent that started this activity.
                                // When present and true, sendIR2cmd is sent with btnIndex 0 for
                                // on, plus the channel and the activity's devId. When false or
                                // absent, the type-based command is chosen exactly as the on
                                // button does.
                                Bundle bundle = getIntent().getExtras();
                                if (bundle != null && bundle.containsKey("isIRDevice")) {
                                    boolean isIRDevice = bundle.getBoolean("isIRDevice");
                                    if (isIRDevice) {
                                        sendDatatoServer("sendIR2cmd?eid=" + eid + "&btnIndex=0&channel=" + channel + "&devId=" + devId, newControlMessage());
                                    } else {
                                        if ("aircond2g".equals(obj.getString("ElectricType"))) {
                                            sendDatatoServer("airBoxOpen?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                                        } else if ("alarm".equals(obj.getString("ElectricType"))) {
                                            sendDatatoServer("alarmOpen?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                        } else {
                                            sendDatatoServer("setOn?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                        }
                                    }
                                } else {
                                    if ("aircond2g".equals(obj.getString("ElectricType"))) {
                                        sendDatatoServer("airBoxOpen?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                                    } else if ("alarm".equals(obj.getString("ElectricType"))) {
                                        sendDatatoServer("alarmOpen?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                    } else {
                                        sendDatatoServer("setOn?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            onState = 1;
                            switchState = 0;
                            try {
                                int eid = obj.getInt("ElectricID");
                                int channel = obj.getInt("ZWavePort");
                                Bundle bundle = getIntent().getExtras();
                                if (bundle != null && bundle.containsKey("isIRDevice")) {
                                    boolean isIRDevice = bundle.getBoolean("isIRDevice");
                                    if (isIRDevice) {
                                        // Turning off uses btnIndex 1 on the IR path. The
                                        // type-based path has no alarm case, so alarm rows go
                                        // through setOff.
                                        sendDatatoServer("sendIR2cmd?eid=" + eid + "&btnIndex=1&channel=" + channel + "&devId=" + devId, newControlMessage());
                                    } else {
                                        if ("aircond2g".equals(obj.getString("ElectricType"))) {
                                            sendDatatoServer("airBoxClose?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                                        } else {
                                            sendDatatoServer("setOff?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                        }
                                    }
                                } else {
                                    if ("aircond2g".equals(obj.getString("ElectricType"))) {
                                        sendDatatoServer("airBoxClose?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                                    } else {
                                        sendDatatoServer("setOff?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The row's status is set to the new value right away, without waiting for
                        // the reply. The control case in the handler only shows a toast, so the
                        // status stays at this value until the list is reloaded.
                        adapter.devices.get(position).setElectricStatus(switchState);
                    }
                }
            }
        };
    }

    /**
     * 打开电器控制界面的点击监听事件
     */
    protected View.OnClickListener createTypeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                JSONObject obj = (JSONObject) electricJson.opt(position);
                try {
                    // ControlType 3 is written into the stored object itself. It therefore stays
                    // on that electricJson entry and is included in ElectricData on this and later
                    // clicks.
                    obj.put("ControlType", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = null;
                String type = "";
                try {
                    type = obj.getString("ElectricType");
                    // ElectricIntentFactory chooses the target screen by ElectricType. A null
                    // intent or a JSON error means nothing is started.
                    intent = ElectricIntentFactory.createDeviceIntent(IRController.this, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (intent != null) {
                    // "ircontroller" rows, compared case-insensitively, open no screen even when
                    // the factory returns an intent.
                    if (!type.toLowerCase().equals("ircontroller")) {
                        Logger.logInfo("事件", "onBtnOnClickListener" + "/obj=" + obj.toString());
                        intent.putExtra("ElectricData", obj.toString());
                        startActivity(intent);
                    }
                }

            }
        };
    }

    /**
     * 创建开按钮点击监听事件
     */
    protected View.OnClickListener createOnBtnListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("事件", "onBtnOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                // opt returns the object at the tag position, or null past the end of
                // electricJson. The bound on the next line checks adapter.devices, not
                // electricJson.
                JSONObject obj = (JSONObject) electricJson.opt(position);
                if (position < adapter.devices.size()) {
                    Electric electric = adapter.devices.get(position);
                    try {
                        boolean isIRDevice = false;
                        int eid = obj.getInt("ElectricID");
                        int channel = obj.getInt("ZWavePort");
                        Bundle bundle = getIntent().getExtras();
                        // Same routing as the switch's on branch. A true "isIRDevice" sends
                        // sendIR2cmd with btnIndex 0. Otherwise aircond2g uses airBoxOpen, alarm
                        // uses alarmOpen, and other types use setOn with the row's own device id.
                        if (bundle != null && bundle.containsKey("isIRDevice")) {
                            isIRDevice = bundle.getBoolean("isIRDevice");
                            if (isIRDevice) {
                                sendDatatoServer("sendIR2cmd?eid=" + eid + "&btnIndex=0&channel=" + channel + "&devId=" + devId, newControlMessage());
                            } else {
                                if ("aircond2g".equals(obj.getString("ElectricType"))) {
                                    sendDatatoServer("airBoxOpen?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                                } else if ("alarm".equals(obj.getString("ElectricType"))) {
                                    sendDatatoServer("alarmOpen?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                } else {
                                    // Falls back to setOn for non-aircond2g, non-alarm types,
                                    // addressed by the node id and the row's own device id.
                                    sendDatatoServer("setOn?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                }
                            }
                        } else {
                            if ("aircond2g".equals(obj.getString("ElectricType"))) {
                                sendDatatoServer("airBoxOpen?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                            } else if ("alarm".equals(obj.getString("ElectricType"))) {
                                sendDatatoServer("alarmOpen?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                            } else {
                                sendDatatoServer("setOn?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * 创建关按钮点击监听事件
     */
    protected View.OnClickListener createOffBtnListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("事件", "offBtnOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                if (position < adapter.devices.size()) {
                    Electric electric = adapter.devices.get(position);
                    JSONObject obj = (JSONObject) electricJson.opt(position);
                    try {
                        boolean isIRDevice = false;
                        int eid = obj.getInt("ElectricID");
                        int channel = obj.getInt("ZWavePort");
                        Bundle bundle = getIntent().getExtras();
                        // The IR path sends btnIndex 1, the off index also used by the switch. The
                        // non-IR path has only the aircond2g and setOff cases.
                        if (bundle != null && bundle.containsKey("isIRDevice")) {
                            isIRDevice = bundle.getBoolean("isIRDevice");
                            if (isIRDevice) {
                                sendDatatoServer("sendIR2cmd?eid=" + eid + "&btnIndex=1&channel=" + channel + "&devId=" + devId, newControlMessage());
                            } else {
                                if ("aircond2g".equals(obj.getString("ElectricType"))) {
                                    sendDatatoServer("airBoxClose?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                                } else {
                                    // setOff uses the row's own device id from Electric, while the
                                    // IR path above uses the activity-level devId.
                                    sendDatatoServer("setOff?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                                }
                            }
                        } else {
                            if ("aircond2g".equals(obj.getString("ElectricType"))) {
                                sendDatatoServer("airBoxClose?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                            } else {
                                // Without an "isIRDevice" extra the off button behaves as in the
                                // non-IR branch above.
                                sendDatatoServer("setOff?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    /**
     * 创建电源按钮点击监听事件
     */
    protected View.OnClickListener createPowerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("事件", "powerOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                JSONObject obj = (JSONObject) electricJson.opt(position);
                try {
                    boolean isIRDevice = false;
                    int eid = obj.getInt("ElectricID");
                    // An entry without ZWavePort throws here and no power command is sent.
                    int channel = obj.getInt("ZWavePort");
                    Bundle bundle = getIntent().getExtras();
                    // A true "isIRDevice" sends sendIR2PowerCmd. A false or absent extra sends
                    // sendPowerCmd. Both carry the same eid, channel and activity devId.
                    if (bundle != null && bundle.containsKey("isIRDevice")) {
                        isIRDevice = bundle.getBoolean("isIRDevice");
                        if (isIRDevice) {
                            sendDatatoServer("sendIR2PowerCmd?eid=" + eid + "&channel=" + channel + "&devId=" + devId, newControlMessage());
                        } else {
                            sendDatatoServer("sendPowerCmd?eid=" + eid + "&channel=" + channel + "&devId=" + devId, newControlMessage());
                        }
                    } else {
                        sendDatatoServer("sendPowerCmd?eid=" + eid + "&channel=" + channel + "&devId=" + devId, newControlMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, after onCreate has built the handler and when
        // returning from the add and control screens.
        requestRemoteList();
    }
}
