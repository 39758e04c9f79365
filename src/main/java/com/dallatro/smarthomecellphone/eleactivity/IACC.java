/*
 * Lists the remote appliances attached to one node and device, and sends on, off and power
 * commands for each row to the server. onCreate builds the handler that receives every server
 * reply, and onResume calls requestRemoteList, whose reply reaches the handler's get_result case
 * and is passed to showElectrics. showElectrics rebuilds electricList (row models for
 * ControlAdapter) and electricJson (the raw server objects) in the same order, appends an add row,
 * and binds or refreshes the adapter. Row listeners read the row position from the clicked view's
 * tag and index both collections with it. A confirmed long-press sends delRemote, and a successful
 * reply to that triggers a fresh list request.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.SelectElectricActivity;
import com.dallatro.smarthomecellphone.adapter.ControlAdapter;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IACC extends BaseEleActivity {
    private ListView listView;
    private ControlAdapter adapter;


    /**
     * Row models shown by the adapter. After showElectrics it holds one Electric per accepted
     * entry plus the trailing add row, so it is one longer than electricJson. For example, 3
     * accepted entries give 4 rows here and 3 objects there.
     */
    ArrayList<Electric> electricList;
    /**
     * Raw server objects in row order. Listeners read ElectricType, NodeId, ElectricID and
     * ZWavePort straight from these objects.
     */
    private JSONArray electricJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_iacc);
        HeaderBar titlebar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        titlebar.setTexts(backLabel, electricName);
        listView = (ListView) findViewById(R.id.lv);
        // The handler is created here, and onResume runs after onCreate, so requestRemoteList can
        // rely on handler.obtainMessage. Every reply is parsed once at the top, and the case is
        // then chosen by msg.what.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // When msg.obj is null or is not JSON, result stays -1 and message keeps the
                // generic error text, so every branch below treats it as a failure. When "status"
                // parses but "msg" is missing, result is already set and message keeps the error
                // text.
                int result = -1;
                String message = getString(R.string.ERROR);
                JSONObject jsonObject = null;
                if (msg.obj != null) {
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        result = jsonObject.getInt("status");
                        message = jsonObject.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                switch (msg.what) {
                    // 1299 is the what that deleteRemote sets. On success the list is requested
                    // again so the deleted row disappears. On failure the server's message is
                    // shown.
                    case 1299:
                        if (result != 1) {
                            ToastUtil.showLong(IACC.this, message);
                            break;
                        }
                        requestRemoteList();
                        break;
                    // List reply: on failure the server's msg is toasted; on success the "data"
                    // array goes to showElectrics. A reply without "data" throws here and leaves
                    // the current rows unchanged.
                    case R.string.get_result:
                        loadingDialog.dismissDialog();
                        if (jsonObject != null) {
                            try {
                                if (result != 1) {
                                    Toast.makeText(IACC.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                JSONArray data = jsonObject.getJSONArray("data");
                                showElectrics(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Control replies only surface failures; a successful command does not reload
                    // the list.
                    case R.string.control_back_result:
                        loadingDialog.dismissDialog();
                        if (jsonObject != null) {
                            if (result != 1) {
                                ToastUtil.showLong(IACC.this, message);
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
        // The Message comes from this handler, so the reply returns to handleMessage under
        // get_result. nodeId and devId come from BaseEleActivity.
        Message msg = handler.obtainMessage();
        msg.what = R.string.get_result;
        sendDatatoServer("getRemote?nid=" + nodeId + "&devId=" + devId, msg);
    }

    /**
     * 展示所有获取到的电器
     */
    protected void showElectrics(JSONArray data) {
        // A null array leaves the current rows and adapter as they are.
        if (data != null) {
            // A new electricJson is built on each call, but electricList is cleared and reused.
            // This keeps the adapter created on the first call pointing at the same list instance.
            electricJson = new JSONArray();
            if (electricList == null) {
                electricList = new ArrayList<>();
            } else {
                electricList.clear();
            }
            // An entry missing a required key is skipped, and is left out of electricJson as well
            // so both stay aligned by position.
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
                    electricList.add(electric);
                    electricJson.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The add row is appended after the loop, so it is always the last row. With 3
            // accepted entries it sits at position 3, which has no counterpart in electricJson.
            addAddButton();
            // The adapter and its listeners are wired only on the first load; later loads hand
            // over the refilled list.
            if (adapter == null) {
                adapter = new ControlAdapter(electricList, IACC.this);
                adapter.setPrimaryClickListener(createTypeClickListener());
                adapter.setSecondaryClickListener(createOnBtnListener());
                adapter.setTertiaryClickListener(createOffBtnListener());
                adapter.setPowerClickListener(createPowerListener());
                adapter.setAddClickListener(addClickListener);
                listView.setAdapter(adapter);
                listView.setOnItemLongClickListener(itemLongClickListener);
            } else {
                adapter.setItems(electricList);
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
            // Rows whose type is "IACC" are not offered for deletion.
            if (position <= electricList.size() - 1) {
                if (!electricList.get(position).getElectricType()
                        .equals("IACC")) {
                    final CustomAlertDialog mCustomDialog = new CustomAlertDialog(IACC.this);
                    mCustomDialog.createView()
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setMessage("确定删除此设备?")
                            .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is looked up from electricList when the user confirms, using
                            // the captured position.
                            deleteRemote(electricList.get(position).getElectricId());
                        }
                    })
                            .show();
                }
            }
            // Returning true consumes the long-press.
            return true;
        }
    };

    /**
     * 删除遥控电器
     */
    private void deleteRemote(int eid) {
        Message msg = handler.obtainMessage();
        // 1299 routes the delete reply to the handler case that reloads the list on success.
        msg.what = 1299;
        sendDatatoServer("delRemote?eid=" + eid + "&devId=" + devId, msg);
    }

    /**
     * 添加"添加设备"的按钮
     */
    private void addAddButton() {
        Electric electric = new Electric();
        // An id of -1 and the type "add_ele" are what mark this row as the add button rather than
        // an appliance.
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
            Intent intent = new Intent(IACC.this, SelectElectricActivity.class);
            // Opens SelectElectricActivity with "justRemoteTempl" set and the base activity's
            // clickedItem. When the user comes back, onResume reloads the list.
            intent.putExtra("justRemoteTempl", true);
            intent.putExtra("controlEle", clickedItem);
            startActivity(intent);
        }
    };


    /**
     * 打开电器控制界面的点击监听事件
     */
    protected View.OnClickListener createTypeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("事件", "onBtnOnClickListener");
                // The view's tag must hold the row position as text. parseInt turns it into the
                // index used for electricJson.
                int position = Integer.parseInt(v.getTag().toString());
                JSONObject obj = (JSONObject) electricJson.opt(position);
                Intent intent = null;
                try {
                    // ElectricIntentFactory chooses the target screen by ElectricType. If it
                    // returns null, nothing is started. Otherwise the whole server object travels
                    // as the ElectricData string.
                    intent = ElectricIntentFactory.createDeviceIntent(IACC.this, obj.getString("ElectricType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (intent != null) {
                    intent.putExtra("ElectricData", obj.toString());
                    startActivity(intent);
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
                Log.i("事件", "onBtnOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                if (position < electricList.size()) {
                    Electric electric = electricList.get(position);
                    JSONObject obj = (JSONObject) electricJson.opt(position);
                    try {
                        // The command is chosen by ElectricType. aircond2g sends airBoxOpen with
                        // nid and eid. alarm sends alarmOpen and everything else sends setOn;
                        // these two use the row's own device id from Electric, not the activity's
                        // devId.
                        if ("aircond2g".equals(obj.getString("ElectricType"))) {
                            sendDatatoServer("airBoxOpen?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                        } else if ("alarm".equals(obj.getString("ElectricType"))) {
                            sendDatatoServer("alarmOpen?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                        } else {
                            sendDatatoServer("setOn?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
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
                Log.i("事件", "offBtnOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                if (position < electricList.size()) {
                    Electric electric = electricList.get(position);
                    JSONObject obj = (JSONObject) electricJson.opt(position);
                    try {
                        // Off has no alarm-specific command, so an alarm row falls through to
                        // setOff, as other non-aircond2g types do.
                        if ("aircond2g".equals(obj.getString("ElectricType"))) {
                            sendDatatoServer("airBoxClose?nid=" + obj.getString("NodeId") + "&eid=" + obj.getString("ElectricID"), newControlMessage());
                        } else {
                            sendDatatoServer("setOff?nid=" + obj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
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
                Log.i("事件", "powerOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                JSONObject obj = (JSONObject) electricJson.opt(position);
                try {
                    int eid = obj.getInt("ElectricID");
                    // An entry without ZWavePort throws here and no command is sent. The power
                    // command uses the activity-level devId.
                    int channel = obj.getInt("ZWavePort");
                    sendDatatoServer("sendPowerCmd?eid=" + eid + "&channel=" + channel + "&devId=" + devId, newControlMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume. This covers the first start after onCreate and
        // returns from the add and control screens.
        requestRemoteList();
    }
}
