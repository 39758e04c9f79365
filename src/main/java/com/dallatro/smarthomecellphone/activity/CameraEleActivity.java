/*
 * Shows the electrical devices linked to one camera and lets the user switch, dim, stop, open or
 * unlink each one. The device list is requested from the server in onResume and on
 * pull-to-refresh. The reply is parsed into two lists kept index-aligned: Electric models for the
 * adapter and the raw JSON objects for detail screens. Each control listener builds a command
 * string and passes it to sendDatatoServer together with a Message whose what code picks the
 * handler case that processes the reply. Before sending, a listener stores selectedPosition,
 * selectedChild, pendingStatus and pendingProgress, and applyStatusResult reads them when the
 * reply comes back to confirm or roll back the optimistic change.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.ElectricAdapter;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.eleactivity.Dimmer;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.RefreshListView;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraEleActivity extends BaseActivity {
    private ImageView emptyView;
    private RefreshListView listView;
    /**
     * Models shown by the adapter, built in setElectricData; index i always refers to the same
     * device as electricData index i.
     */
    private List<Electric> electrics;
    /**
     * Raw JSON objects of the kept devices, in the same order as electrics; later status updates
     * are written into these objects so detail screens receive current values.
     */
    private JSONArray electricData;
    /**
     * Static, so it is shared by all instances of this activity; setElectricData replaces it on
     * every list load.
     */
    private static ElectricAdapter electricAdapter;
    /**
     * Edit mode flag, flipped by the toggle callback and passed to the adapter as its editable
     * state.
     */
    private boolean selectAll = false;
    private String username = "";
    private int cameraId;
    /**
     * Adapter index of the device whose command is in flight; -1 until the first control action.
     */
    private int selectedPosition = -1;
    /**
     * Index into the multi-channel list of the selected device, set only by the multi-lamp
     * listener.
     */
    private int selectedChild = -1;
    /**
     * Value to fall back to if the server rejects a command, for example the checkbox state before
     * it was toggled.
     */
    private int pendingStatus = -1;
    /**
     * Value to record in the JSON once the server accepts a command, for example the new slider
     * position.
     */
    private int pendingProgress = -1;
    /**
     * The camera's own device id from the intent; a delete request sends it as devId and sends the
     * item's id as devId2.
     */
    private String devId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_ele);

        // Called for its side effect of loading username, cameraId and devId from the intent,
        // which every request below uses.
        if (!checkIntentArgs()) {
        }
        emptyView = (ImageView) findViewById(R.id.img);

        listView = (RefreshListView) findViewById(R.id.gv_camera_ele);
        // A long press asks for confirmation before unlinking; the position passed on still
        // includes the refresh header row.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                return true;
            }
        });

        // Pull-to-refresh waits half a second in the background and then posts what=1. The handler
        // turns that message into a fresh list request, and onPostExecute hides the refresh
        // indicator on the UI thread.
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The Handler was created on the main thread, so posting from the worker
                        // thread runs the reload on the UI thread.
                        handler.sendEmptyMessage(1);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        listView.onRefreshComplete();
                    }

                }.execute();
            }
        });

    }

    private void confirmDelete(final int position) {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(this);

        // Only the positive button sends the unlink request; its what code 7 makes the handler
        // reload the list whatever the result.
        alertDialog.createView().setMessage(getString(R.string.sure_del_remote_ele)).setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message m = handler.obtainMessage();
                m.what = 7;
                System.out.println("Delete:" + cameraId);
                // the list position counts the refresh header row
                sendDatatoServer("cameraEleDelAss?cid=" + cameraId + "&username=" + username + "&eid=" + electricAdapter.items.get(position - 1).getElectricId()+"&devId="+devId+"&devId2="+electricAdapter.items.get(position-1).getDeviceId(), m);
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's handler from the shared list so messages stop reaching it after
        // it is destroyed.
        GatewayLoginDialog.getHandlers().remove(handler);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Lets CameraControlActivity flip this screen's edit mode through the toggle callback.
        CameraControlActivity.setDeleteListener(createToggleCallback());

        // onResume runs every time the screen returns, so the contains check keeps the handler
        // from being added more than once.
        if (!GatewayLoginDialog.getHandlers().contains(handler)) GatewayLoginDialog.getHandlers().add(handler);

        // The handler cases dismiss this dialog when replies arrive.
        loadingDialog = new SendDataDialog(CameraEleActivity.this, false, "camera");
        // Reloads on every resume, so statuses changed on a device detail screen show up when the
        // user comes back.
        requestElectricList();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        CameraControlActivity.setPhotoListener(null);
        super.onStop();
    }

    @Override
    public void findView() {
    }

    @Override
    public void initValue() {
    }

    /**
     * Returns true only when username is non-null and non-empty and cameraId is not the -1 default
     * used for a missing extra; devId is loaded but not checked.
     */
    protected boolean checkIntentArgs() {
        boolean isRight = false;

        Intent intent = this.getIntent();
        if (intent != null) {
            username = intent.getStringExtra("username");
            cameraId = intent.getIntExtra("cameraId", -1);
            devId=intent.getStringExtra("devId");
            System.out.println("cameraId"+cameraId);
            if (username != null && !username.equals("") && cameraId != -1) {
                isRight = true;
            }
        }

        return isRight;
    }

    /**
     * Pushes the current selectAll flag into the adapter; does nothing before the first list has
     * loaded.
     */
    public void refreshAdapter() {
        if (electricAdapter != null) {
            electricAdapter.setEditable(selectAll);
        }
    }

    /**
     * A null array leaves the current list untouched. Otherwise both lists are rebuilt, and a new
     * adapter is created with every listener attached again.
     */
    public void setElectricData(JSONArray arrays) {
        if (arrays != null) {
            electricData = new JSONArray();
            if (electrics == null) {
                electrics = new ArrayList<Electric>();
            } else {
                electrics.clear();
            }
            System.out.println("关联数据");
            JSONObject object;
            // Entries whose type is not supported are dropped from electrics and electricData
            // alike, so the same index names the same device in both lists.
            for (int i = 0; i < arrays.length(); i++) {
                object = (JSONObject) arrays.opt(i);

                try {
                    // Types rejected by isGeneralDevice are skipped. A missing ElectricID,
                    // ElectricName, ElectricIcon, ElectricType, NodeId or Order throws before
                    // anything is added, so that entry is dropped from both lists and the lists
                    // stay aligned.
                    if (!ElectricIntentFactory.isGeneralDevice(object.getString("ElectricType"))) {
                        continue;
                    }

                    Electric electric = new Electric();
                    electric.setElectricId(object.getInt("ElectricID"));
                    electric.setElectricName(object.getString("ElectricName"));
                    electric.setElectricImg(object.getString("ElectricIcon"));
                    electric.setElectricType(object.getString("ElectricType"));
                    electric.setElectricNodeId(object.getInt("NodeId"));
                    electric.setElectricOrder(object.getInt("Order"));
                    if (!object.isNull("Status")) {
                        electric.setElectricStatus(object.getInt("Status"));
                    }
                    if (!object.isNull("devId"))
                        electric.setDeviceId(object.getString("devId"));
                    // Sub-channels of a multi-channel device, each with a name, a Z-Wave port used
                    // as the command bit and an optional status; the list is empty when the key is
                    // absent or null.
                    ArrayList<MultiElectric> multiElectrics = new ArrayList<MultiElectric>();
                    if (!object.isNull("MultiElectrics")) {

                        JSONArray arrayM = object.getJSONArray("MultiElectrics");
                        for (int j = 0; j < arrayM.length(); j++) {
                            MultiElectric mElectric = new MultiElectric();
                            JSONObject jo = (JSONObject) arrayM.opt(j);
                            System.out.println("j:" + j);
                            mElectric.setEleName(jo.getString("ElectricName"));
                            mElectric.setElePort(jo.getInt("ZWavePort"));
                            if (!jo.isNull("Status"))
                                mElectric.setEleStatus(jo.getInt("Status"));
                            multiElectrics.add(mElectric);
                        }

                    }

                    // Conjoined panels become Electric objects in the slltc list, each with its
                    // own channel list and optional port and status; they carry no id or node id
                    // of their own.
                    ArrayList<Electric> slltcElectrics = new ArrayList<Electric>();
                    if (!object.isNull("ConjoinedPanels")) {
                        JSONArray arrayPanel = object.getJSONArray("ConjoinedPanels");
                        for (int j = 0; j < arrayPanel.length(); j++) {
                            Electric panelElectric = new Electric();
                            JSONObject jo = (JSONObject) arrayPanel.opt(j);
                            panelElectric.setElectricType(jo.getString("ElectricType"));
                            panelElectric.setElectricName(jo.getString("ElectricName"));
                            panelElectric.setElectricImg(jo.getString("ElectricIcon"));

                            ArrayList<MultiElectric> somultiEletrics = new ArrayList<MultiElectric>();
                            if (!jo.isNull("MultiElectrics")) {

                                JSONArray soarrayM = jo.getJSONArray("MultiElectrics");
                                for (int k = 0; k < soarrayM.length(); k++) {
                                    MultiElectric mElectric = new MultiElectric();
                                    JSONObject soO = (JSONObject) soarrayM.opt(k);
                                    mElectric.setEleName(soO.getString("ElectricName"));
                                    mElectric.setElePort(soO.getInt("ZWavePort"));
                                    if (!soO.isNull("Status"))
                                        mElectric.setEleStatus(soO.getInt("Status"));
                                    somultiEletrics.add(mElectric);
                                }

                            }
                            panelElectric.setMulitList(somultiEletrics);
                            if (!jo.isNull("ZWavePort"))
                                panelElectric.setElectricZwavePort(jo.getInt("ZWavePort"));
                            if (!jo.isNull("Status"))
                                panelElectric.setElectricStatus(jo.getInt("Status"));
                            slltcElectrics.add(panelElectric);
                        }
                    }

                    electric.setMulitList(multiElectrics);
                    electric.setSlltcList(slltcElectrics);
                    electrics.add(electric);
                    // The original JSON object is stored, so later put("Status") calls change the
                    // same object that is later passed to the dimmer and detail screens.
                    electricData.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The placeholder image shows when no supported device remains, including after a
            // failed load, which arrives here as an empty array.
            if (electrics != null && electrics.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            electricAdapter = new ElectricAdapter(CameraEleActivity.this, electrics, selectAll);
            // The view tag holds the adapter index, so unlike confirmDelete there is no header
            // offset. The command depends on the type: alarms get alarmOpen, standard switch
            // panels basicOn, water valves switchOn, curtains setOff, Daikin panels daikinOpen,
            // and all other types setOn.
            electricAdapter.setOnButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    selectedPosition = position;
                    Electric el = electricAdapter.items.get(position);
                    Message m = handler.obtainMessage();
                    m.what = 6;
                    if ((el.getElectricType().equals("alarm")) || (el.getElectricType().equals("JTB100806"))) {
                        sendDatatoServer("alarmOpen?nid=" + el.getElectricNodeId() + "&devId="+el.getDeviceId(), m);
                    } else if (electricAdapter.items.get(position).getElectricType().equals("standardswitchpanel")) {
                        sendDatatoServer("basicOn?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    } else if (electricAdapter.items.get(position).getElectricType().equals("watervalve")) {
                        sendDatatoServer("switchOn?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    } else if (el.getElectricType().equals("curtain")) {
                        sendDatatoServer("setOff?nid=" + el.getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    } else if (el.getElectricType().equals("daikinPPanel")) {
                        sendDatatoServer("daikinOpen?nid=" + el.getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    } else {
                        sendDatatoServer("setOn?nid=" + el.getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    }
                }
            });

            // The tag holds the adapter index. The item status is changed right away, before the
            // reply. For example, checking a switch sets pendingStatus 0 and pendingProgress 1 and
            // shows 1 at once. A reply with status 1 writes 1 into the JSON, and any other reply
            // puts the item back to 0.
            electricAdapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    final int index = Integer.parseInt(compoundButton.getTag().toString());
                    selectedPosition = index;
                    Message m = handler.obtainMessage();
                    m.what = 6;
                    if (b) {

                        pendingStatus = 0;
                        pendingProgress = 1;
                        sendDatatoServer("setOn?nid=" + electricAdapter.items.get(index).getElectricNodeId() + "&devId="+electricAdapter.items.get(index).getDeviceId(), m);
                    } else {
                        pendingStatus = 1;
                        pendingProgress = 0;
                        sendDatatoServer("setOff?nid=" + electricAdapter.items.get(index).getElectricNodeId() + "&devId="+electricAdapter.items.get(index).getDeviceId(), m);
                    }

                    electricAdapter.items.get(index).setElectricStatus(pendingProgress);
                }
            });

            // Mirror of the on button: alarms get alarmClose, standard switch panels basicOff,
            // water valves switchOff, curtains setOn, Daikin panels daikinClose, and other types
            // setOff.
            electricAdapter.setOffButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    selectedPosition = position;

                    Electric el = electricAdapter.items.get(position);
                    Message m = handler.obtainMessage();
                    m.what = 6;
                    if ((el.getElectricType().equals("alarm")) || (el.getElectricType().equals("JTB100806"))) {
                        sendDatatoServer("alarmClose?nid=" + el.getElectricNodeId() + "&devId="+el.getDeviceId(), m);
                    } else if (electricAdapter.items.get(position).getElectricType().equals("standardswitchpanel")) {
                        sendDatatoServer("basicOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    } else if (electricAdapter.items.get(position).getElectricType().equals("watervalve")) {
                        sendDatatoServer("switchOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    } else if (el.getElectricType().equals("curtain")) {
                        sendDatatoServer("setOn?nid=" + el.getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    } else if (el.getElectricType().equals("daikinPPanel")) {
                        sendDatatoServer("daikinClose?nid=" + el.getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    } else {
                        sendDatatoServer("setOff?nid=" + el.getElectricNodeId()+ "&devId="+el.getDeviceId(), m);
                    }
                }
            });

            // Alarms are silenced with alarmClose and every other type is stopped with setStopRun,
            // for example a curtain in motion.
            electricAdapter.setStopButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    selectedPosition = position;
                    Message m = handler.obtainMessage();
                    m.what = 6;
                    if (electricAdapter.items.get(position).getElectricType().equals("alarm") || electricAdapter.items.get(position).getElectricType().equals("JTB100806")) {
                        sendDatatoServer("alarmClose?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), m);
                    } else {
                        sendDatatoServer("setStopRun?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), m);
                    }
                }
            });

            // The delete icon's tag is already the adapter index, so no header row is subtracted
            // here, unlike in confirmDelete.
            electricAdapter.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();

                    Message m = handler.obtainMessage();
                    m.what = 7;
                    System.out.println("Delete:" + cameraId);
                    sendDatatoServer("cameraEleDelAss?cid=" + cameraId + "&username=" + username + "&eid=" + electricAdapter.items.get(position).getElectricId() +"&devId="+devId+"&devId2="+electricAdapter.items.get(position).getDeviceId(), m);
                }
            });

            electricAdapter.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Records the slider value before the drag so a rejected command can restore
                    // it.
                    pendingStatus = seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Multidimmer devices get setLightness and all others setPosition, with the
                    // raw slider value. For example, dragging from 30 to 70 sends value=70 and
                    // shows 70 at once. A failed reply puts the item back to 30.
                    int position = (Integer) seekBar.getTag();
                    selectedPosition = position;
                    Message m = handler.obtainMessage();
                    m.what = 6;

                    int progress = seekBar.getProgress();
                    pendingProgress = progress;
                    if (electricAdapter.items.get(position).getElectricType().equals("multidimmer")) {
                        sendDatatoServer("setLightness?nid=" + electricAdapter.items.get(position).getElectricNodeId() + "&value=" + progress + "&devId="+electricAdapter.items.get(position).getDeviceId(), m);
                    } else {

                        sendDatatoServer("setPosition?nid=" + electricAdapter.items.get(position).getElectricNodeId() + "&value=" + progress + "&devId="+electricAdapter.items.get(position).getDeviceId(), m);
                    }
                    electricAdapter.items.get(position).setElectricStatus(seekBar.getProgress());
                }
            });

            electricAdapter.setMultiLampClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag has the form "position:child"; for example "3:1" means the second
                    // channel of the fourth device.
                    String[] tag = ((String) view.getTag()).split(":");
                    int position = Integer.parseInt(tag[0]);
                    int child = Integer.parseInt(tag[1]);

                    ImageView imageView = null;
                    if (view instanceof ImageView) {
                        imageView = (ImageView) view;
                    }

                    selectedPosition = position;
                    selectedChild = child;
                    Message m = handler.obtainMessage();
                    m.what = 6;
                    String type = electricAdapter.items.get(position).getElectricType();
                    // Multilamp and DoublePanel devices switch as a whole. A status of 0 turns on
                    // with 255, and any other value turns off with 0; pendingStatus holds the
                    // opposite value so a failed command can restore it.
                    if (type.equals("multilamp") || type.equals("DoublePanel")) {
                        if (electricAdapter.items.get(position).getElectricStatus() == 0) {
                            sendDatatoServer(buildSetCommand(type, true, position, -1, 255), m);
                            electricAdapter.items.get(position).setElectricStatus(255);
                            pendingProgress = 255;
                            pendingStatus = 0;
                            imageView.setImageResource(R.drawable.bulb_on);
                        } else {
                            sendDatatoServer(buildSetCommand(type, false, position, -1, 0), m);
                            electricAdapter.items.get(position).setElectricStatus(0);
                            imageView.setImageResource(R.drawable.bulb_off);
                            pendingProgress = 0;
                            pendingStatus = 255;
                        }
                    } else {
                        // Other types switch one channel, addressed by its Z-Wave port, and the
                        // channel status moves between 0 and 255.
                        if (electricAdapter.items.get(position).getMulitList().get(child).getEleStatus() == 0) {
                            sendDatatoServer(buildBitCommand(type, position, child, 255), m);
                            electricAdapter.items.get(position).getMulitList().get(child).setEleStatus(255);
                            pendingProgress = 255;
                            pendingStatus = 0;
                            imageView.setImageResource(R.drawable.bulb_on);
                        } else {
                            sendDatatoServer(buildBitCommand(type, position, child, 0), m);
                            pendingProgress = 0;
                            pendingStatus = 255;
                            electricAdapter.items.get(position).getMulitList().get(child).setEleStatus(0);
                            imageView.setImageResource(R.drawable.bulb_off);
                        }
                    }
                }
            });

            // 调光器
            electricAdapter.setDimmerClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same "position:child" tag format as the multi-lamp buttons. Because
                    // electricData is aligned with the adapter items, position selects the
                    // matching raw JSON.
                    String[] tag = ((String) view.getTag()).split(":");
                    int position = Integer.parseInt(tag[0]);
                    int child = Integer.parseInt(tag[1]);
                    JSONObject object = null;
                    try {
                        object = electricData.getJSONObject(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(CameraEleActivity.this, Dimmer.class);
                    intent.putExtra("ElectricData", object.toString());
                    intent.putExtra("currentControlBit", child);
                    startActivityForResult(intent, 0);
                    // The Dimmer reports channel changes back through this callback, which updates
                    // both lists.
                    Dimmer.setListener(createStatusCallback());
                }
            });

            // Opens the screen that the factory picks for the device type, passing the raw JSON.
            // The bounds check keeps the tag within electricData.
            electricAdapter.setIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    if (electricData != null && position < electricData.length()) {
                        Intent intent = ElectricIntentFactory.createDeviceIntent(CameraEleActivity.this, electricAdapter.items.get(position).getElectricType());
                        try {
                            JSONObject object = electricData.getJSONObject(position);
                            intent.putExtra("ElectricData", object.toString());
                            startActivityForResult(intent, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            listView.setAdapter(electricAdapter);
        }
    }

    /**
     * A DoublePanel gets a single SetDCP command with the bit fixed at -1 and the given value.
     * Other types get plain setOn or setOff, chosen by isOpen.
     */
    private String buildSetCommand(String type, boolean isOpen, int position, int bit, int value) {
        if (type.equals("DoublePanel")) {
            return "SetDCP?nid=" + electricAdapter.items.get(position).getElectricNodeId() + "&bit=-1&value=" + value+"&devId="+electricAdapter.items.get(position).getDeviceId();
        } else {
            if (isOpen) {
                return "setOn?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&devId="+electricAdapter.items.get(position).getDeviceId();
            } else {
                return "setOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&devId="+electricAdapter.items.get(position).getDeviceId();
            }
        }
    }

    /**
     * The channel's Z-Wave port becomes the bit. For example, child 1 with port 2 on a
     * DoublePanel2 with value 255 gives "SetDCP?nid=N&bit=2&value=255&devId=D", where N and D are
     * the item's node and device ids. All other types use setSwitch with the same arguments.
     */
    private String buildBitCommand(String type, int position, int child, int value) {
        if (type.equals("DoublePanel2") || type.equals("DoublePanel3")) {
            return "SetDCP?nid=" + electricAdapter.items.get(position).getElectricNodeId() + "&bit=" + electricAdapter.items.get(position).getMulitList().get(child).getElePort() + "&value=" + value +"&devId="+electricAdapter.items.get(position).getDeviceId();
        } else {
            return "setSwitch?nid=" + electricAdapter.items.get(position).getElectricNodeId() + "&bit=" + electricAdapter.items.get(position).getMulitList().get(child).getElePort() + "&value=" + value +"&devId="+electricAdapter.items.get(position).getDeviceId();
        }
    }

    /**
     * A string resource id is reused as the what code, so the reply lands in the get_result case
     * and not in one of the small numeric cases.
     */
    private void requestElectricList() {
        Message m = handler.obtainMessage();
        m.what = R.string.get_result;
        sendDatatoServer("cameraEleList?cid=" + cameraId + "&username=" + username + "&devId="+devId, m);
    }

    /**
     * Status 1 means the server accepted the command. The item already shows the new value, so
     * only the JSON gets pendingProgress. Any other status writes pendingStatus into both the item
     * and the JSON. Devices with channels update channel selectedChild instead. If
     * selectedPosition is out of range, optJSONObject returns null, and the exception that follows
     * is caught here, so nothing changes.
     */
    private void applyStatusResult(int status) {
        if (electricData != null) {
            JSONObject object = electricData.optJSONObject(selectedPosition);
            try {
                if (object.isNull("MultiElectrics")) {
                    if (status != 1) {
                        electricAdapter.items.get(selectedPosition).setElectricStatus(pendingStatus);
                        object.put("Status", pendingStatus);
                    } else {
                        System.out.println("afterStatuControl:" + pendingProgress);
                        object.put("Status", pendingProgress);
                    }
                } else {
                    if (status != 1) {
                        electricAdapter.items.get(selectedPosition).getMulitList().get(selectedChild).setEleStatus(pendingStatus);
                        JSONArray array = object.getJSONArray("MultiElectrics");
                        JSONObject subObject = array.getJSONObject(selectedChild);
                        subObject.put("Status", pendingStatus);
                    } else {
                        JSONArray array = object.getJSONArray("MultiElectrics");
                        JSONObject subObject = array.getJSONObject(selectedChild);
                        subObject.put("Status", pendingProgress);
                    }
                }
                electricAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every reply body is parsed as JSON with status and msg. Without a body, or if parsing fails,
     * status stays -1 and message stays the generic error text. If msg alone is missing, the
     * parsed status is still kept.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int status = -1;
            JSONObject json = null;
            String message = getString(R.string.ERROR);

            if (msg.obj != null) {
                try {
                    json = new JSONObject(msg.obj.toString());
                    status = json.getInt("status");
                    message = json.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            switch (msg.what) {
            case 1:
                requestElectricList();
                break;
            case R.string.get_result:
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog();
                }
                try {
                    JSONArray arrays = null;
                    // A load counts as successful only when status is 1. Otherwise the message is
                    // shown and an empty array is used, so a failed load clears the list.
                    if (json != null && status == 1) {
                        arrays = json.getJSONArray("data");
                    } else {
                        ToastUtil.showLong(CameraEleActivity.this, message);
                    }
                    if (arrays == null) {
                        arrays = new JSONArray();
                    }
                    setElectricData(arrays);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog();
                }
                // A failure is reported, but applyStatusResult still runs with the same status so
                // the optimistic change can be rolled back.
                if (message != null && status != 1) {
                    ToastUtil.showLong(CameraEleActivity.this, message);
                }
                applyStatusResult(status);
                break;

            case 7:
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog();
                }
                if (message != null && status != 1) {
                    ToastUtil.showLong(CameraEleActivity.this, message);
                }
                // The list is reloaded after an unlink attempt whether it succeeded or not, so the
                // screen matches the server.
                requestElectricList();
                break;
            case 1036:
                try {
                    System.out.println("数据更新");
                    // The parsed JSON goes straight to updateStatus. A missing nid or value throws
                    // there and is caught here.
                    updateStatus(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    };

    /**
     * Every device whose NodeId equals nid takes the new value. Channels use bit as a 1-based
     * index, so bit 0 is ignored, and bit stays 0 when the key is missing. For example, nid 12,
     * bit 2, value 255 sets the second channel of node 12 to 255.
     */
    public void updateStatus(JSONObject msg) throws JSONException {
        if (electricData == null || electricData.length() == 0||msg==null) {
            return;
        }
        int nid = msg.getInt("nid");
        int status = msg.getInt("value");
        int bit=0;
        try {
            bit=msg.getInt("bit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < electricData.length(); i++) {
            JSONObject object = electricData.getJSONObject(i);
            int id = object.getInt("NodeId");
            object.getString("ElectricType");
            if (nid == id) {
                if (object.isNull("MultiElectrics")) {
                    object.put("Status", status);
                    electrics.get(i).setElectricStatus(status);
                } else {
                    if(bit>0){
                        object.getJSONArray("MultiElectrics").getJSONObject(bit-1).put("Status", status);
                        electrics.get(i).getMulitList().get(bit-1).setEleStatus(status);
                    }

                }
                if (electricAdapter != null) {
                    // setItems is called once for each matching device, so the adapter gets the
                    // updated list after every match.
                    electricAdapter.setItems(electrics);
                }
            }
        }
    }

    /**
     * Callback given to the Dimmer. Bit is a 1-based channel index. For a matching node without a
     * MultiElectrics array, the JSONException is caught and that entry is left as it is.
     */
    private Callbacks.ProgressCallback createStatusCallback() {
        return new Callbacks.ProgressCallback() {
            @Override
            public void onProgress(int id, int bit, int progress) {
                if (electricData != null) {
                    for (int i = 0; i < electricData.length(); i++) {
                        try {
                            JSONObject object = electricData.getJSONObject(i);
                            int electricId = object.getInt("NodeId");
                            object.getString("ElectricType");
                            if (id == electricId) {
                                object.getJSONArray("MultiElectrics").getJSONObject(bit - 1).put("Status", progress);
                                electricAdapter.items.get(i).getMulitList().get(bit - 1).setEleStatus(progress);
                                System.out.println("MultiElectrics:" + progress + ":" + bit);
                                electricAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Flips edit mode and passes it to the adapter; it does nothing until a list has been loaded,
     * and selectAll keeps its value in that case.
     */
    protected Callbacks.ActionCallback createToggleCallback() {
        return new Callbacks.ActionCallback() {
            @Override
            public void onAction() {
                if (electricAdapter != null) {
                    selectAll=!selectAll;
                    refreshAdapter();
                }
            }
        };
    }
}
