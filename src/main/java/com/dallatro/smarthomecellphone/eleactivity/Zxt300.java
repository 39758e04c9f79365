/*
 * Lists the remotes attached to one device and lets the user open, switch, power and delete them.
 * Each resume fetches the list with getRemote, and the handler passes the data array to
 * updateElectricList. That method rebuilds electrics and electricJson in parallel, appends an add
 * placeholder and gives the list to a ControlAdapter built on first load. Row controls carry their
 * position as the view tag, and listeners use it to read both the Electric and the raw JSON entry
 * before sending a control request. Deleting goes through a confirm dialog, and a successful
 * delete reloads the list.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.SelectElectricActivity;
import com.dallatro.smarthomecellphone.adapter.ControlAdapter;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zxt300 extends BaseEleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_ztx300);
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(backLabel, electricName);
        listView = (ListView) findViewById(R.id.lv);

        // Reply codes are the get_result and control_back_result resource ids, and 1299 for
        // deletes. toastResult starts as the ERROR string, so a missing reply shows that text,
        // while a reply without msg shows an empty string.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                JSONObject obj = null;
                int result = -1;
                String toastResult = getString(R.string.ERROR);

                if (msg.obj != null) {
                    try {
                        obj = new JSONObject(msg.obj.toString());
                        result = obj.getInt("status");
                        if (!obj.isNull("msg")) toastResult = obj.getString("msg");
                        else toastResult = "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                switch (msg.what) {
                    // On failure the toast reads msg straight from the reply; if that key is
                    // absent getString throws and no toast appears.
                    case R.string.get_result:
                        loadingDialog.dismissDialog();
                        if (obj != null) {
                            try {
                                if (result != 1) {
                                    Toast.makeText(Zxt300.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    updateElectricList(obj.getJSONArray("data"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.string.control_back_result:
                        loadingDialog.dismissDialog();
                        // Only failures with a parsed reply are reported; a successful control is
                        // silent.
                        if (obj != null && result != 1) ToastUtil.showLong(Zxt300.this, toastResult);
                        break;
                    case 1299:
                        // A successful delete reloads the list; a missing reply gives result -1
                        // and shows the ERROR text.
                        if (result != 1) ToastUtil.showLong(Zxt300.this, toastResult);
                        else loadRemotes();
                        break;
                }

            }
        };
    }

    /**
     * Server entries that were added to electrics, in the same order. Click handlers read it by
     * the same tag index they use for electrics, so a
     * rebuild must replace both together.
     */
    private JSONArray electricJson;
    private ListView listView;
    private ControlAdapter adapter;
    ArrayList<Electric> electrics;
    private int checkedIndex = -1;
    private int oldStatus = -1;
    private int newStatus = -1;

    /**
     * Reloading on every resume refreshes the list after returning from screens opened here, such
     * as SelectElectricActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRemotes();
    }

    protected void loadRemotes() {
        Message msg = handler.obtainMessage();
        msg.what = R.string.get_result;
        sendDatatoServer("getRemote?nid=" + nodeId + "&devId=" + devId, msg);
    }

    /**
     * A null array leaves the list as it is. Entries missing a required key are skipped in both
     * electrics and electricJson, which keeps positions aligned. The add placeholder then goes
     * last, so electrics holds one more item than electricJson.
     */
    protected void updateElectricList(JSONArray electricArray) {
        if (electricArray != null) {

            this.electricJson = new JSONArray();
            // Reusing the list keeps the same instance that was handed to the adapter on first
            // load.
            if (electrics == null) electrics = new ArrayList<Electric>();
            else electrics.clear();

            for (int i = 0; i < electricArray.length(); i++) {

                Electric electric = new Electric();
                JSONObject electricObj = (JSONObject) electricArray.opt(i);

                try {
                    electric.setElectricId(electricObj.getInt("ElectricID"));
                    electric.setElectricName(electricObj.getString("ElectricName"));
                    electric.setElectricImg(electricObj.getString("ElectricIcon"));
                    electric.setElectricType(electricObj.getString("ElectricType"));
                    electric.setElectricNodeId(electricObj.getInt("NodeId"));
                    if (!electricObj.isNull("Status")) electric.setElectricStatus(electricObj.getInt("Status"));
                    if (!electricObj.isNull("devId")) electric.setDeviceId(electricObj.getString("devId"));

                    electrics.add(electric);
                    electricJson.put(electricObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            addAddButton();

            // Listeners are wired once, when the adapter is first built; later loads only pass the
            // new items.
            if (adapter == null) {
                adapter = new ControlAdapter(electrics, this);
                adapter.setPrimaryClickListener(createOpenClickListener());
                adapter.setSecondaryClickListener(createOnClickListener());
                adapter.setTertiaryClickListener(createOffClickListener());
                adapter.setSwitchCheckListener(createCheckedListener());
                adapter.setPowerClickListener(createPowerClickListener());
                adapter.setAddClickListener(addClickListener);
                listView.setAdapter(adapter);
                listView.setOnItemLongClickListener(longClickListener);
            } else {
                adapter.setItems(electrics);
            }
        }
    }

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Entries of type zxt300 are never offered for deletion; the confirm action looks up
            // the electric id from electrics when it is clicked.
            if (position <= electrics.size() - 1) {
                if (!electrics.get(position).getElectricType().equals("zxt300")) {
                    new CustomAlertDialog(Zxt300.this).createView()
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setMessage("确定删除此设备?")
                            .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteRemote(electrics.get(position).getElectricId());
                                }
                            })
                            .show();
                }
            }
            return true;
        }
    };

    /**
     * Code 1299 makes the handler reload the list on success and toast otherwise.
     */
    private void deleteRemote(int electricId) {
        Message msg = handler.obtainMessage();
        msg.what = 1299;
        sendDatatoServer("delRemote?eid=" + electricId + "&devId=" + devId, msg);
    }

    /**
     * Entry with id -1 and type add_ele, appended after the real entries so it sits last and has
     * no counterpart in electricJson.
     */
    private void addAddButton() {
        Electric electric = new Electric();
        electric.setElectricId(-1);
        electric.setElectricType("add_ele");
        electrics.add(electric);
    }

    /**
     * Passes the room, the device id and the clicked item as extras; the updated list is fetched
     * by onResume on return.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(Zxt300.this, SelectElectricActivity.class);
            i.putExtra("justRemoteTempl", true);
            i.putExtra("controlEle", clickedItem);
            i.putExtra("type", 2);
            i.putExtra("roomid", resourceId);
            i.putExtra("devId", devId);
            startActivity(i);
        }
    };

    protected View.OnClickListener createOpenClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("事件", "onBtnOnClickListener");
                // The tag holds the row position, which indexes electricJson the same way it
                // indexes electrics.
                int index = Integer.parseInt(v.getTag().toString());
                JSONObject electricObj = (JSONObject) electricJson.opt(index);
                try {
                    // ControlType 2 is written into the cached entry itself, so it stays on that
                    // object and is part of the ElectricData passed on.
                    electricObj.put("ControlType", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = null;
                try {
                    i = ElectricIntentFactory.createDeviceIntent(Zxt300.this, electricObj.getString("ElectricType"));

                    if (i != null) {
                        // zxt300 entries never open a screen, even when the factory returns an
                        // intent.
                        if (!electricObj.getString("ElectricType").equals("zxt300")) {
                            i.putExtra("ElectricData", electricObj.toString());
                            startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    protected CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkedView, boolean checked) {

                int index = Integer.parseInt(checkedView.getTag().toString());

                // The bound is checked against the adapter's items, which include the placeholder.
                if (adapter != null && index < adapter.items.size()) {

                    Electric electric = adapter.items.get(index);
                    electric.getElectricIsFailed();
                    checkedIndex = index;

                    JSONObject electricObj = (JSONObject) electricJson.opt(index);

                    // aircond2g uses the air-box command with the electric id, alarm uses
                    // alarmOpen, and every other type uses setOn with the entry's device id.
                    if (checked) {
                        oldStatus = 0;
                        newStatus = 1;

                        try {
                            if ("aircond2g".equals(electricObj.getString("ElectricType")))
                                sendDatatoServer("airBoxOpen?nid=" + electricObj.getString("NodeId") + "&eid=" + electricObj.getString("ElectricID"), newControlMessage());
                            else if ("alarm".equals(electricObj.getString("ElectricType"))) {
                                sendDatatoServer("alarmOpen?nid=" + electricObj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                            } else {
                                sendDatatoServer("setOn?nid=" + electricObj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {
                        oldStatus = 1;
                        newStatus = 0;

                        try {
                            if ("aircond2g".equals(electricObj.getString("ElectricType")))
                                sendDatatoServer("airBoxClose?nid=" + electricObj.getString("NodeId") + "&eid=" + electricObj.getString("ElectricID"), newControlMessage());
                            else sendDatatoServer("setOff?nid=" + electricObj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The new status is stored in the adapter item right after the request is
                    // sent, before any reply arrives.
                    adapter.items.get(index).setElectricStatus(newStatus);
                }
            }
        };
    }


    protected View.OnClickListener createOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("事件", "onBtnOnClickListener");

                int index = Integer.parseInt(v.getTag().toString());

                if (index < electrics.size()) {
                    Electric electric = electrics.get(index);

                    JSONObject electricObj = (JSONObject) electricJson.opt(index);
                    try {
                        String electricType = electricObj.getString("ElectricType");
                        String electricID = electricObj.getString("ElectricID");
                        String nodeId = electricObj.getString("NodeId");
                        // These locals shadow the activity's nodeId and devId; the alarm branch
                        // uses this entry's devId, while aircond takes the activity's through
                        // Zxt300.this.
                        String devId = "";
                        if (!electricObj.isNull("devId"))
                            devId = electricObj.getString("devId");
                        int portID = electricObj.getInt("ZWavePort");
                        if ("aircond2g".equals(electricType))
                            sendDatatoServer("airBoxOpen?nid=" + electricObj.getString("NodeId") +
                                    "&eid=" + electricID, newControlMessage());
                        else if ("aircond".equals(electricType)) {
                            // The on listener sends btnIndex 0 and the off listener sends 1 for
                            // the same learned-command request.
                            sendDatatoServer("sendLearnedCmd?eid=" + electricID + "&channel=" + portID + "&btnIndex=" + 0 + "&devId=" + Zxt300.this.devId, newControlMessage());
                        } else if ("alarm".equals(electricType)) {
                            sendDatatoServer("alarmOpen?nid=" + nodeId + "&devId=" + devId, newControlMessage());
                        } else {
                            // Other types use the Electric's device id, which updateElectricList
                            // copied from the same devId key whenever it was present.
                            sendDatatoServer("setOn?nid=" + nodeId + "&devId=" + electric.getDeviceId(), newControlMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    protected View.OnClickListener createOffClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("事件", "offBtnOnClickListener");

                int index = Integer.parseInt(v.getTag().toString());

                if (index < electrics.size()) {
                    Electric electric = electrics.get(index);

                    JSONObject electricObj = (JSONObject) electricJson.opt(index);
                    try {
                        int electricID = electricObj.getInt("ElectricID");
                        int portID = electricObj.getInt("ZWavePort");
                        String ElectricType = electricObj.getString("ElectricType");
                        // Mirrors the on listener but has no alarm branch: aircond2g closes the
                        // air box, aircond sends learned button 1 and the rest use setOff.
                        if ("aircond2g".equals(electricObj.getString("ElectricType")))
                            sendDatatoServer("airBoxClose?nid=" + electricObj.getString("NodeId") +
                                    "&eid=" + electricObj.getString("ElectricID"), newControlMessage());
                        else if ("aircond".equals(ElectricType)) {
                            // Like the on path, this uses the activity's devId, not the entry's.
                            sendDatatoServer("sendLearnedCmd?eid=" + electricID + "&channel=" + portID + "&btnIndex=" + 1 + "&devId=" + devId, newControlMessage());
                        } else
                            sendDatatoServer("setOff?nid=" + electricObj.getString("NodeId") + "&devId=" + electric.getDeviceId(), newControlMessage());


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    protected View.OnClickListener createPowerClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("事件", "powerOnClickListener");
                int index = Integer.parseInt(v.getTag().toString());
                // The power command goes out with the entry's ZWavePort as channel and the
                // activity's devId, whatever the entry's own device id is.
                JSONObject electricObj = (JSONObject) electricJson.opt(index);
                int electricId;
                try {
                    electricId = electricObj.getInt("ElectricID");
                    int portID = electricObj.getInt("ZWavePort");
                    sendDatatoServer("sendPowerCmd?eid=" + electricId + "&channel=" + portID + "&devId=" + devId, newControlMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
