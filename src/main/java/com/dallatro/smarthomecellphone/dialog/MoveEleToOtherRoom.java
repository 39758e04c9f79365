/*
 * Moves one electric device to another room chosen from a spinner. onCreate reads the device id,
 * current room id, devId string and room list from the intent. fillRoomSpinner builds matching
 * name and id lists and preselects the current room, and the spinner listener records the chosen
 * position in selectedIndex. The edit button sends a moveEle request on a worker thread with the
 * room id at that position. The handler turns the reply into RESULT_OK on status 1 or result code
 * 1003 otherwise, and finishes the activity in both cases.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveEleToOtherRoom extends BaseActivity implements View.OnClickListener {

    /**
     * roomNames and roomIds are filled together, so spinner position i maps to roomIds.get(i).
     */
    private ArrayList<String> roomNames;
    private List<Integer> roomIds;
    private int selectedIndex;
    /**
     * -1 is kept when the intent carries no such extra.
     */
    private int elecId = -1;
    private int roomId = -1;
    private String devId = "";
    private ArrayAdapter<String> roomAdapter;
    private ArrayList<SceneData> rooms;

    private MoveEleToOtherRoom activity;


    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                //移动电器返回
                case 102:
                    // Only failures are toasted; on success the screen closes silently with
                    // RESULT_OK.
                    JSONObject returnObj;
                    try {
                        returnObj = new JSONObject(msg.obj.toString());
                        int status = Integer.parseInt(returnObj.getString("status"));
                        String toastMsg = returnObj.getString("msg");

                        if (status != 1)
                            ToastUtil.showLong(MoveEleToOtherRoom.this, toastMsg);
                        if (status == 1) {
                            finishWithResult(true);
                        } else {
                            finishWithResult(false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Code 1000003 sends the user to LoginActivity and closes this screen.
                case 1000003:
                    Intent intent = new Intent(MoveEleToOtherRoom.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Required by the implemented interface; the buttons use their own listeners instead.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_electric_move);

        activity = this;
        roomNames = new ArrayList<String>();
        roomIds = new ArrayList<Integer>();
        selectedIndex = 0;

        Spinner roomNameSpinner = (Spinner) findViewById(R.id.roomNameSpinner);
        roomNameSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The position indexes the filtered lists built by fillRoomSpinner, not
                        // the original rooms list.
                        selectedIndex = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        Intent intent = getIntent();
        elecId = intent.getIntExtra("eid", -1);
        roomId = intent.getIntExtra("rid", -1);
        devId = intent.getStringExtra("devId");
        rooms = (ArrayList) intent.getSerializableExtra("room");

        fillRoomSpinner(roomNameSpinner);
        initButtons();
    }

    private void initButtons() {
        Button returnBtn = (Button) findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Result code 1002 marks a return without moving the device.
                setResult(1002);
                finish();
            }
        });

        Button editButton = (Button) findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Prevents a request when the list is empty or the selection lies beyond its end.
                if (roomNames.size() > 0 && selectedIndex < roomNames.size()) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // selectedIndex is read on the worker thread at the moment the request
                            // is sent.
                            int targetRoomId = roomIds.get(selectedIndex);
                            String url = "moveEle?eid=" + elecId + "&rid="
                                    + targetRoomId
                                    + "&devId=" + devId + "\r\n";
                            Message msg = handler.obtainMessage();
                            msg.what = 102;
                            sendDatatoServer(url, msg);
                        }
                    }).start();
                }
            }
        });
    }

    public void fillRoomSpinner(Spinner roomNameSpinner) {
        // 被筛掉的房间数，用于换算当前房间在列表中的位置
        int skippedCount = 0;
        // Stays 0 when the current room is not found, so the first listed room is preselected.
        int nowRoomIndex = 0;
        for (int i = 0; i < rooms.size(); i++) {
            SceneData scene = rooms.get(i);
            // From cameraVersion 500 on, only rooms whose icon field equals devId are offered;
            // with older versions every room is listed.
            if (SysApplication.cameraVersion >= 500) {
                if (scene.getSceneIcon() != null && devId!=null && scene.getSceneIcon().equals(devId)) {
                    roomNames.add(scene.getSceneName());
                    roomIds.add(scene.getSceneId());
                } else {
                    skippedCount++;
                }
            } else {
                roomNames.add(scene.getSceneName());
                roomIds.add(scene.getSceneId());
            }
            if (scene.getSceneId() == roomId) {
                // Converts the room's index in rooms into its position in the filtered list. For
                // rooms [A for another device, B, C current], this gives i 2 minus 1 skipped = 1,
                // which is C's position in [B, C].
                nowRoomIndex = i - skippedCount;
            }
        }

        roomAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, roomNames);
        roomAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roomNameSpinner.setAdapter(roomAdapter);
        roomNameSpinner.setSelection(nowRoomIndex);
    }

    /**
     * Sets RESULT_OK on success or custom code 1003 on failure, then closes the screen.
     */
    public void finishWithResult(boolean success) {
        if (success) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(1003);
        }
        finish();
    }

}
