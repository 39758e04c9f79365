/*
 * Lets the user pick one device command for a voice receiver. It loads rooms from the server, then
 * the devices of the chosen room, and opens a per-type command activity for the tapped device. The
 * command JSON that comes back is returned to the caller. Server replies pass through
 * responseHandler, with what 101 for rooms and 102 for devices. Results update electricList and
 * assEleList, which can hold the same item objects. Saving turns the selected items of assEleList
 * into a JSON array and refuses to finish when it holds more than one command.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.RoomAdapter;
import com.dallatro.smarthomecellphone.adapter.SceneAssEleItemAdapter;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.scenechildactivity.BaseAssEleActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleDcabinetActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleECookActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleInductionCookerActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleInfraredActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleInfraredOnOffActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleMicrowaveovenActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleMultiDimmerActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleMultiDoubleControlActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleMultiLampActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleONOFFActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleRangehoodActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleSeekBarActivity;
import com.dallatro.smarthomecellphone.scenechildactivity.SceneAssEleWaterhearterActivity;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.landalia.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EleSelectorVoicerActivity extends BaseActivity {
    private final String TAG = "EleSelectorVoicerActivity";
    private GridView roomGrid;
    private HorizontalScrollView roomScrollView;
    private ListView electricListView;
    private RoomAdapter roomAdapter;
    private SceneAssEleItemAdapter electricAdapter;
    private ArrayList<SceneData> rooms;
    /**
     * Room the device reply belongs to. The 102 case sets it from selectedRoomIndex, and
     * loadElectrics copies its name onto every parsed device.
     */
    private SceneData selectedRoom;
    private ArrayList<SceneAssEleItem> electricList = new ArrayList<SceneAssEleItem>();// 每个房间的电器
    private int selectedRoomIndex;// 当前选中的房间
    /**
     * Command template JSON from the caller. It is parsed into the static
     * BaseAssEleActivity.eleJson before each command activity starts.
     */
    private String cmdsJson;
    /**
     * nodeId and eleId identify the currently linked device. markSelected flags the list item
     * whose AssId and RoomId2 equal them, and a selecting result replaces both.
     */
    private int nodeId;
    private int eleId;
    /**
     * Item last handed to a command activity, kept so a cancelled launch can get its children
     * back.
     */
    private SceneAssEleItem currentEle;

    /**
     * Items returned from command activities, at most one per AssId/RoomId2 pair. buildCmdData
     * reads only those still flagged isAssScene.
     */
    private ArrayList<SceneAssEleItem> assEleList = new ArrayList<SceneAssEleItem>();
    private TextView saveTextView;
    /**
     * Maps a room name to 1 or 0, with 1 only on the room holding the linked device. RoomAdapter
     * receives this map.
     */
    private HashMap<String, Integer> roomSelectMap = new HashMap<String, Integer>();
    /**
     * Stays empty until buildCmdData runs. After that it is a JSON array string, or "-1" when no
     * selected item produced a command.
     */
    private String returnJson = "";
    private ImageView noDataImage;
    /**
     * Set once any command activity returns data. Without it, saving sends back returnJson
     * unbuilt.
     */
    private boolean hasResult=false;
    private String roomName;
    private String devId = "";
    /**
     * Children of a multi-channel item, held here while the item itself carries none during the
     * launch.
     */
    private ArrayList<SceneAssMulitEleItem> selectedChildren;
    /**
     * Maps a room name to devId. It is seeded from the intent and updated when a result carries a
     * devId.
     */
    private HashMap<String, String> roomKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.scene_ass_ele_activity);
        // roomKeys must exist before readIntent, which puts into it.
        roomKeys = new HashMap<>();
        readIntent();
        initTitleBar();
        findView();
        // The room reply (what 101) goes on to request the first room's devices, so this single
        // call starts the whole load.
        requestRooms();
    }

    private void readIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            eleId = intent.getIntExtra("eid", 0);
            nodeId = intent.getIntExtra("nid", 0);
            devId = intent.getStringExtra("devId");
            cmdsJson = intent.getStringExtra("cmdsJson");
            roomName = intent.getStringExtra("roomName");
            // The room adapter does not exist yet, so selectRoom only fills roomSelectMap here.
            // loadRooms later hands that map to the new adapter.
            selectRoom(roomName);
            roomKeys.put(roomName,devId);

        }
    }

    public void initTitleBar() {
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.scene_ass_electric));
        actionBar.setCancelText(getString(R.string.back));
    }

    @Override
    public void findView() {
        roomGrid = (GridView) findViewById(R.id.room_gv);
        electricListView = (ListView) findViewById(R.id.room_ele_lv);
        roomScrollView = (HorizontalScrollView) findViewById(R.id.room_hsv);
        // The choose_all_cb view serves as the save button. It stays invisible until a device is
        // tapped.
        saveTextView = (TextView) findViewById(R.id.choose_all_cb);
        saveTextView.setText(getString(R.string.save));
        saveTextView.setVisibility(View.INVISIBLE);
        saveTextView.setOnClickListener(createSaveClickListener());
        noDataImage = (ImageView) findViewById(R.id.img_no_data);
    }

    private void requestRooms() {
        Message msg = responseHandler.obtainMessage();
        // what 101 routes the reply to the room case of responseHandler.
        msg.what = 101;
        sendDatatoServer("getRoom", msg);
    }

    private JsonResponseHandler responseHandler = new JsonResponseHandler() {

        @Override
        public void handleMessage(Message msg) {
            // The cases below read the inherited status, json and msg fields after this super
            // call. A status of 1 is treated as success.
            super.handleMessage(msg);
            loadingDialog.dismissDialog();
            switch (msg.what) {
                case 101:
                    if (status == 1) {
                        JSONArray roomArray = null;
                        try {
                            roomArray = json.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If "data" is missing, the exception is logged and loadRooms gets null,
                        // which leaves the room list unchanged.
                        loadRooms(roomArray);
                    } else {
                        ToastUtil.showLong(EleSelectorVoicerActivity.this, this.msg);
                    }
                    break;
                case 102:
                    // Picks the room by selectedRoomIndex even when the reply failed, so the
                    // highlight and scroll still follow the tap.
                    selectedRoom = rooms.get(selectedRoomIndex);
                    scrollToSelectedRoom();
                    if (status == 1) {
                        noDataImage.setVisibility(View.GONE);
                        JSONArray eleArray = null;
                        try {
                            eleArray = json.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadElectrics(eleArray);
                    } else {
                        noDataImage.setVisibility(View.VISIBLE);
                        ToastUtil.showLong(EleSelectorVoicerActivity.this, this.msg);
                        // On failure the list is emptied, so the previous room's devices do not
                        // stay on screen.
                        electricList.clear();
                        if (electricAdapter == null) {
                            electricAdapter = new SceneAssEleItemAdapter(EleSelectorVoicerActivity.this,
                                    electricList);
                            electricListView.setAdapter(electricAdapter);
                        } else {
                            electricAdapter.setDevices(electricList);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void loadRooms(JSONArray roomArr) {
        if (roomArr != null) {
            if (rooms == null) {
                rooms = new ArrayList<SceneData>();
            } else {
                rooms.clear();
            }
            for (int i = 0; i < roomArr.length(); i++) {
                // Room fields go into SceneData's scene setters: RoomID as id, RoomName as name,
                // devId as icon, RoomIcon as time, eleCount as status, Order as sort and RoomType
                // as image. getSceneId and getSceneIcon later read back the room id and devId.
                SceneData room = new SceneData();
                JSONObject obj = roomArr.optJSONObject(i);
                try {
                    room.setSceneId(obj.getInt("RoomID"));
                    room.setSceneName(obj.getString("RoomName"));
                    if (!obj.isNull("devId")) {
                        room.setSceneIcon(obj.getString("devId"));
                    }
                    room.setSceneTime(obj.getString("RoomIcon"));
                    room.setSceneStatus(obj.getInt("eleCount"));
                    room.setSceneSort(obj.getInt("Order"));
                    if (!obj.isNull("RoomType")) {
                        room.setSceneImg(obj.getString("RoomType")); // 房间类型
                    }
                    rooms.add(room);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            setRoomColumns(rooms.size());
            if (roomAdapter == null) {
                roomAdapter = new RoomAdapter(EleSelectorVoicerActivity.this, rooms,roomSelectMap,roomKeys);
            } else {
                roomAdapter.setRooms(rooms);
                roomAdapter.setRoomKeys(roomKeys);
            }
            roomGrid.setAdapter(roomAdapter);
            roomGrid.setOnItemClickListener(createRoomClickListener());
            // Loads the first room's devices right away. With no rooms, nothing is requested.
            if (!rooms.isEmpty()) {
                requestEles(rooms.get(0).getSceneId(),rooms.get(0).getSceneIcon());
            }
            // The 102 case reads this index to find the room the devices belong to.
            selectedRoomIndex = 0;
        }
    }

    protected void setRoomColumns(int count) {
        // The grid gets one column per room, each 180dp wide, and scrolls inside roomScrollView.
        // For example, 4 rooms give a grid 720dp wide and 120dp high, converted to pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(this, 180) * count,
                DensityUtil.dpToPx(this, 120));
        roomGrid.setNumColumns(count);
        roomGrid.setLayoutParams(layoutParams);
    }

    private AdapterView.OnItemClickListener createRoomClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap arriving while rooms is null or shorter than the grid.
                if (rooms != null && rooms.size() > position) {
                    System.out.println("arg1:" + view.getLeft());
                    requestEles(rooms.get(position).getSceneId(),rooms.get(position).getSceneIcon());
                    selectedRoomIndex = position;
                }
            }
        };
    }

    private void requestEles(int roomId, String devId) {
        Message msg = responseHandler.obtainMessage();
        msg.what = 102;
        // The room id and the room's devId, read from sceneIcon, go into the query string
        // unencoded. what 102 routes the reply to the device case.
        sendDatatoServer("validAssSightEle?rid=" + roomId + "&devId=" + devId, msg);
    }

    private void scrollToSelectedRoom() {
        int eachItemWidth = DensityUtil.dpToPx(this, 150);
        // The offset is the index times 150dp. For example, index 3 scrolls to 450dp converted to
        // pixels. The adapter is then told the position so it can mark the selected room.
        roomScrollView.smoothScrollTo(selectedRoomIndex * eachItemWidth, 0);
        if (roomAdapter != null) {
            roomAdapter.setSelectedPosition(selectedRoomIndex);
        }
    }

    private void loadElectrics(JSONArray eleArr) {
        if (eleArr != null) {
            // The list is cleared only when the reply has data; a null array leaves the old list
            // as it is.
            electricList.clear();
            for (int i = 0; i < eleArr.length(); i++) {
                SceneAssEleItem electric = new SceneAssEleItem();
                JSONObject obj = eleArr.optJSONObject(i);
                try {
                    String eletricType = obj.getString("ElectricType");
                    // Air detectors are never offered for linking.
                    if (eletricType.equals("airdetector"))
                        continue;
                    // NodeId fills both AssId and NodeId, and ElectricID goes into RoomId2. The
                    // AssId/RoomId2 pair is the key every later match uses.
                    electric.setAssId(obj.getInt("NodeId"));
                    electric.setRoomId2(obj.getInt("ElectricID"));
                    electric.setElectricName(obj.getString("ElectricName"));
                    electric.setElectricImg(obj.getString("ElectricIcon"));
                    // A blank ControlType counts as 0. Any other value must parse as an int, or
                    // the whole item is dropped.
                    electric.setControlType(obj.getString("ControlType").trim()
                            .equals("") ? 0 : obj.getInt("ControlType"));
                    electric.setElectricType(eletricType);
                    electric.setNodeId(obj.getInt("NodeId"));
                    electric.setElectricOrder(obj.getInt("Order"));
                    if (!obj.isNull("ZWavePort")) {
                        electric.setZwPort(obj.getInt("ZWavePort"));
                    }
                    if (!obj.isNull("Status")) {
                        electric.setElectricStatus(obj.getInt("Status"));
                    }
                    if (!obj.isNull("devId")) {
                        electric.setDeviceId((obj.getString("devId")));
                    }

                    // Every parsed item gets a child list, which is empty when MultiElectrics is
                    // absent.
                    ArrayList<SceneAssMulitEleItem> childList = new ArrayList<SceneAssMulitEleItem>();
                    if (!obj.isNull("MultiElectrics")) {
                        JSONArray childs = obj.getJSONArray("MultiElectrics");

                        for (int j = 0; j < childs.length(); j++) {

                            SceneAssMulitEleItem child = new SceneAssMulitEleItem();
                            JSONObject child_obj = (JSONObject) childs.opt(j);
                            child.setEleName(child_obj
                                    .getString("ElectricName"));
                            child.setElePort(child_obj.getInt("ZWavePort"));
                            if (!child_obj.isNull("Status")) {
                                child.setEleStatus(child_obj.getInt("Status"));
                            }
                            childList.add(child);

                        }

                        Log.i("MultiElectrics......测试:", childs.toString());
                    }

                    electric.setRoomName(selectedRoom.getSceneName());
                    electric.setSceneAssMultiChilds(childList);
                    // markSelected flags the item that matches the currently linked device before
                    // it is added.
                    electricList.add(markSelected(electric));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (electricAdapter == null) {
                electricAdapter = new SceneAssEleItemAdapter(EleSelectorVoicerActivity.this, electricList);
            } else {
                electricAdapter.setDevices(electricList);
            }
            electricListView.setAdapter(electricAdapter);
            electricListView.setOnItemClickListener(createElectricClickListener());
        }
    }

    private AdapterView.OnItemClickListener createElectricClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "arg2:" + position);
                // The save button appears on the first device tap, before any result comes back.
                saveTextView.setVisibility(View.VISIBLE);
                if (electricList != null && position < electricList.size()) {
                    gotoCmdActivity(electricList.get(position));
                }
            }
        };
    }

    protected void gotoCmdActivity(SceneAssEleItem ele) {
        String type = ele.getElectricType();
        currentEle = ele;
        // Cleared on every launch; the multi-channel branches set it again.
        selectedChildren = null;
        Log.v(TAG, "gotoCmdActivity:" + type);
        Intent intent = new Intent();
        // Type strings are matched exactly, except "remote" and "daikinppanel", which ignore case.
        // Any unmatched type falls through to the plain on/off activity.
        if (type.equals("multidimmer") || type.equals("curtain2g") || type.equals("rollershutter")
                || type.equals("autowindow") || type.equals("hanger") || type.equals("eleTurndoor")) {
            // 线性调光或关联
            intent.setClass(this, SceneAssEleSeekBarActivity.class);
        } else if (type.equals("e-cooker")) {
            // 电压力锅
            intent.setClass(this, SceneAssEleECookActivity.class);
        } else if (type.equals("dcabinet")) {
            // 消毒柜
            intent.setClass(this, SceneAssEleDcabinetActivity.class);
        } else if (type.equals("microwaveoven")) {
            // 微波炉
            intent.setClass(this, SceneAssEleMicrowaveovenActivity.class);
        } else if (type.equals("inductioncooker")) {
            // 电磁炉
            intent.setClass(this, SceneAssEleInductionCookerActivity.class);
        } else if (type.equals("rangehood")) {
            // 抽油烟机
            intent.setClass(this, SceneAssEleRangehoodActivity.class);
        } else if (type.equals("waterheater")) {
            // 热水器
            intent.setClass(this, SceneAssEleWaterhearterActivity.class);
        } else if (type.equals("multidimmer2") || type.equals("multidimmer3") || type.equals("multidimmer4")) {
            // 多路调光
            selectedChildren = ele.getSceneAssMultiChilds();
            // Children travel separately under "child" and are stripped from the item before it is
            // put as "data". onActivityResult puts them back.
            intent.putParcelableArrayListExtra("child", selectedChildren);

            ele.setSceneAssMultiChilds(null);
            ele.setChildList(null);

            intent.setClass(this, SceneAssEleMultiDimmerActivity.class);
        } else if (type.equals("multilamp2") || type.equals("multilamp3") || type.equals("multilamp4")) {
            // 多路开关序列
            if (ele.getSceneAssMultiChilds() == null) {
                Log.v(TAG, "putParcelableArrayListExtra null");
            }
            selectedChildren = ele.getSceneAssMultiChilds();
            intent.putParcelableArrayListExtra("child", selectedChildren);
            ele.setChildList(null);
            ele.setSceneAssMultiChilds(null);
            intent.setClass(this, SceneAssEleMultiLampActivity.class);
        } else if (type.equals("DoublePanel2") || type.equals("DoublePanel3")) {
            selectedChildren = ele.getSceneAssMultiChilds();
            intent.putParcelableArrayListExtra("child", selectedChildren);

            ele.setSceneAssMultiChilds(null);
            ele.setChildList(null);

            intent.setClass(this, SceneAssEleMultiDoubleControlActivity.class);
        } else if (type.equals("dvd") || type.equals("tv") || type.equals("projector") || type.equals("fan")
                || type.equals("wifiDVD") || type.equals("wifiTV") || type.equals("wifiFan")
                || type.equals("wifiDVB")) {
            // 家庭影音
            intent.setClass(this, SceneAssEleInfraredActivity.class);
        } else if (type.equals("aircond") || type.equals("Genaircond") || type.equals("aircond2g")
                || type.equals("ZXT110") || type.equals("zxt110") || type.equals("wifiAir")
                || type.equals("wifiProjector") || type.toLowerCase().equals("remote")
                || type.toLowerCase().equals("daikinppanel")/* 空调 */) {
            // 空调、投影
            intent.setClass(this, SceneAssEleInfraredOnOffActivity.class);
        } else {
            intent.setClass(this, SceneAssEleONOFFActivity.class);
        }// other 开关
        try {
            // eleJson is a static field read by the command activities. A parse failure is logged
            // and leaves its earlier value in place.
            BaseAssEleActivity.eleJson = new JSONObject(this.cmdsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", ele);
        intent.putExtra("isIR", ele.hasControlTypeThree());
        // When hasControlTypeThree is true, this replaces the target chosen above. The listed
        // air-conditioner types go to SceneAssEleInfraredOnOffActivity, and every other type,
        // multi-channel ones included, goes to SceneAssEleInfraredActivity.
        if (ele.hasControlTypeThree()) {
            // 按键调节
            if (type.equals("aircond") || type.equals("Genaircond") || type.equals("aircond2g")
                    || type.equals("wifiAir") || type.toLowerCase().equals("remote")/* 空调、投影 */) {
                // 空调
                intent.setClass(this, SceneAssEleInfraredOnOffActivity.class);
            } else {
                intent.setClass(this, SceneAssEleInfraredActivity.class);
            }

        }
        // Request code 0 is the only one used. onActivityResult checks neither it nor the result
        // code.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode:" + requestCode);
        // A null Intent is treated as a cancel. The item keeps no children after launch, so the
        // saved list is restored for the multi-channel types.
        if (data != null) {
            hasResult = true;
            // The result item arrives as a Serializable under "data", so it is a separate object
            // from the one held in electricList.
            SceneAssEleItem tEle = (SceneAssEleItem) data.getSerializableExtra("data");
            Log.i(TAG, "已选中电器jsonStr=" + tEle.getJsonStr());
            // A selecting result makes this item the only link. assEleList is emptied, and eleId,
            // nodeId and devId move to the new item, so later room loads mark it.
            if (tEle.isAssScene()) {
                //标识单选
                assEleList.clear();

                eleId = tEle.getRoomId2();
                nodeId = tEle.getAssId();

                try {
                    JSONObject obj = new JSONObject(tEle.getJsonStr());

                    if (!obj.isNull("devId")){

                        devId = obj.getString("devId");
                        // Records the device's room under its devId so the room adapter can show
                        // it.
                        roomKeys.put(tEle.getRoomName(),devId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                tEle.setAssScene(false);

            }

            String type = tEle.getElectricType();

            if (type.equals("multidimmer2") || type.equals("multidimmer3") || type.equals("multidimmer4")
                    || type.equals("multilamp2") || type.equals("multilamp3") || type.equals("multilamp4")
                    || type.equals("DoublePanel2") || type.equals("DoublePanel3")) {

                // The returned children are copied into a new list before being attached to the
                // item.
                ArrayList<SceneAssMulitEleItem> childs = data.getParcelableArrayListExtra("child");

                ArrayList<SceneAssMulitEleItem> tmp = new ArrayList<SceneAssMulitEleItem>();
                tmp.addAll(childs);
                tEle.setSceneAssMultiChilds(tmp);

                for (int i = 0; i < childs.size(); i++) {
                    Log.i(TAG, "child:" + childs.get(i).getJsonStr());
                }
            }

            // updateElectric merges the result into the shown list and into assEleList.
            updateElectric(tEle);

        } else {
            if (currentEle != null) {
                String type = currentEle.getElectricType();
                if (type.equals("multidimmer2") || type.equals("multidimmer3") || type.equals("multidimmer4")
                        || type.equals("multilamp2") || type.equals("multilamp3") || type.equals("multilamp4")
                        || type.equals("DoublePanel2") || type.equals("DoublePanel3")) {
                    // Children saved at launch are restored, so the item can be opened again with
                    // its channels.
                    currentEle.setSceneAssMultiChilds(selectedChildren);
                }
            }
        }
    }

    private void selectRoom(String roomName) {

        // Resets every known room to 0, then marks roomName with 1. For example, {Kitchen=1}
        // becomes {Kitchen=0, Hall=1} after selectRoom("Hall"). A null name becomes a key too.
        for (String k : roomSelectMap.keySet()) {

            roomSelectMap.put(k, 0);
        }
        roomSelectMap.put(roomName, 1);
        if (roomAdapter != null) {
            roomAdapter.setDeviceCounts(roomSelectMap);
            roomAdapter.setRoomKeys(roomKeys);
        }
    }

    private SceneAssEleItem markSelected(SceneAssEleItem ele) {

        // Only sets the flag, never clears it. Clearing happens in updateElectric.
        if (this.eleId == ele.getRoomId2() && nodeId == ele.getAssId()) {
            ele.setAssScene(true);
        }
        return ele;
    }

    protected void updateElectric(SceneAssEleItem ele) {
        Log.i(TAG, "setAssEle=" + ele.toString());

        JSONObject obj = null;
        try {
            obj = new JSONObject(ele.getJsonStr());
            // Fills nid, eid and devId into the command JSON only where the command activity left
            // them out.
            if (obj.isNull("nid")) {
                obj.put("nid", ele.getAssId());
            }
            if (obj.isNull("eid")) {
                obj.put("eid", ele.getRoomId2());
            }
            if (obj.isNull("devId")) {
                obj.put("devId", ele.getDeviceId());
            }

            if (ele.getElectricType().equals("DoublePanel")) {

            }

            // If jsonStr does not parse, the item keeps its old string, and the list update below
            // still runs.
            ele.setJsonStr(obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Scans the shown room's list. The item with the same AssId/RoomId2 is replaced by the
        // result and recorded in assEleList, and every other item loses its selected flag.
        for (int j = 0; j < electricList.size(); j++) {
            if (electricList.get(j).getAssId() == ele.getAssId() && electricList.get(j).getRoomId2() == ele
                    .getRoomId2()) {
                // A change in either direction re-marks the result's room as the highlighted one.
                if (electricList.get(j).isAssScene() != ele.isAssScene()) {

                    selectRoom(ele.getRoomName());
                }
                Log.i(TAG, "electricList.size() =" + electricList.size());

                // The same object goes into electricList and assEleList. Clearing its flag on a
                // later pass through this loop therefore also drops it from the command build.
                electricList.set(j, ele);

                addAssEle(ele);

            } else {
                electricList.get(j).setAssScene(false);
            }
        }
        // electricAdapter exists at this point, because a device can only be tapped after
        // loadElectrics created it.
        electricAdapter.setDevices(electricList);
    }

    public void addAssEle(SceneAssEleItem ele) {
        Log.v(TAG, "addAssEle:" + ele.getElectricName());
        boolean isExist = false;
        SceneAssEleItem temp;
        // 判断当前电器是否已存在
        for (int j = 0; j < assEleList.size(); j++) {
            temp = assEleList.get(j);
            // An entry with the same AssId/RoomId2 is replaced; otherwise the item is appended, so
            // the list holds no duplicates by that key.
            if (temp.getAssId() == ele.getAssId() && ele.getRoomId2() == temp.getRoomId2()) {
                assEleList.set(j, ele);
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            assEleList.add(ele);
        }

    }

    private View.OnClickListener createSaveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReturnData();
            }
        };
    }

    public void setReturnData() {
        Log.i(TAG, "setReturnData");
        // With no result, returnJson is still the empty string and goes back unchanged.
        if(hasResult) {
            buildCmdData();
            try {
                // "-1" is not a JSON array, so parsing throws, the error is logged, and "-1" is
                // returned as the result.
                JSONArray cmdArr = new JSONArray(returnJson);
                AppLogger.log("生成电器命令", returnJson);
                // More than one command is refused and the screen stays open. For example, a
                // multilamp3 whose bit selects channels expands to three child commands and is
                // rejected here.
                if (cmdArr.length() > 1) {
                    Toast.makeText(this, "语音接收器只能关联总控命令，请选择总控进行关联", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Intent data = new Intent();
        data.putExtra("ele", returnJson);
        // The result uses code 2, with the JSON under "ele".
        setResult(2, data);
        this.finish();
    }

    private void buildCmdData() {
        Log.v(TAG, "getCmdData:" + assEleList.size());
        StringBuffer assEleNames = new StringBuffer();
        SceneAssEleItem tmp;
        JSONArray sceneAssJsonArray = new JSONArray();

        for (int i = 0; i < assEleList.size(); i++) {
            tmp = assEleList.get(i);
            Log.v(TAG, tmp.getElectricName() + ":" + tmp.isAssScene());
            // Only items still flagged as selected contribute commands.
            if (tmp.isAssScene()) {
                // Names are joined with commas, and the trailing comma is trimmed below; the
                // string is only logged.
                assEleNames.append(tmp.getElectricName());
                assEleNames.append(",");
                String type = tmp.getElectricType();
                if (type.equals("multidimmer2") || type.equals("multidimmer3") || type.equals("multidimmer4")
                        || type.equals("multilamp2") || type.equals("multilamp3") || type.equals("multilamp4")
                        || type.equals("DoublePanel2") || type.equals("DoublePanel3")) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(tmp.getJsonStr());
                        Log.i("getEleCmdData...obj:", obj.toString());
                        Log.i("getEleCmdData....item", tmp.toString());

                        // A multi-channel item expands into one command per child when bit is set
                        // to something other than -1, or when bit is absent and children exist.
                        // With bit -1, the item's own JSON is the single command.
                        if ((!obj.isNull("bit") && obj.getInt("bit") != -1)
                                || (obj.isNull("bit") && tmp.getSceneAssMultiChilds() != null)) {

                            for (int j = 0; j < tmp.getSceneAssMultiChilds().size(); j++) {
                                SceneAssMulitEleItem child = tmp.getSceneAssMultiChilds().get(j);
                                sceneAssJsonArray.put(new JSONObject(child.getJsonStr()));
                            }
                        } else {
                            sceneAssJsonArray.put(obj);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                } else {
                    try {
                        sceneAssJsonArray.put(new JSONObject(tmp.getJsonStr()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.v(TAG, "assEleNames:" + assEleNames);
        if (assEleNames.length() > 0) {
            assEleNames.deleteCharAt(assEleNames.length() - 1);
        }
        if (sceneAssJsonArray.length() > 0) {
            returnJson = sceneAssJsonArray.toString();
        } else {
            // "-1" marks that no selected item produced a command.
            returnJson = "-1";
        }
        Log.i("电器命令:", returnJson + "//");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes without setResult, so the caller receives no "ele" data.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
