/*
 * Shows the scenes fetched from the server in a pull-to-refresh grid and returns the one the user
 * taps. loadScenes sends a request chosen by SysApplication.cameraVersion, and messageHandler
 * receives the reply. For a successful reply the handler passes the "data" array to parseScenes,
 * which keeps only scenes whose ExecTime is "now" and hands the list to updateList. A pull gesture
 * waits one second off the main thread, then posts message 0, which runs loadScenes again. The
 * scenes list is shared by the parser, the adapter setup and the click listener, which reads from
 * it by grid position.
 */
package com.dallatro.smarthomecellphone.airdetector;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.SceneListAdapter2;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirdetectorRelationSceneActivity extends BaseActivity {


    private PullDownToRefreshGridView gridView; // 场景列表
    // 场景
    public ArrayList<Scene> scenes = new ArrayList<Scene>();
    private JSONArray sceneJson;
    private SceneListAdapter2 sceneAdapter;
    private LinearLayout headLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this,R.layout.activity_airdetector_relation_scene);
        findView();
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.airdetector_relation_scene));
        actionBar.setSaveButton("",null);
        loadScenes();

    }

    @Override
    public void findView() {
        super.findView();
        gridView = (PullDownToRefreshGridView) findViewById(R.id.gv_sence);
        headLayout = (LinearLayout)findViewById(R.id.head);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,17);
        headLayout.addView(gridView.getView(),params);
        // 添加下拉刷新事件
        gridView.setonRefreshListener(new PullDownToRefreshGridView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Fixed one-second pause before reloading; an interrupt only cuts the
                            // wait short.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Posting what 0 to messageHandler runs loadScenes on the main thread.
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 0;
                        msg.sendToTarget();
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        // Runs on the main thread after the pause and ends the refresh indicator
                        // without waiting for the reloaded list.
                        gridView.onRefreshComplete();
                    }

                }.execute();
            }
        });
    }

    /**
     * 按版本加载场景列表
     */
    public void loadScenes() {
        // The reply goes to messageHandler under what R.string.get_result.
        Message msg = messageHandler.obtainMessage();
        msg.what = R.string.get_result;
        // Example: version 340 fails the 350 check and passes the 320 one, so getSightListV2 is
        // sent; version 0 sends nothing and the list stays as it is.
        if (SysApplication.cameraVersion != 0
                && SysApplication.cameraVersion >= 350) {
            sendDatatoServer("getSightListV3", msg);
        } else if (SysApplication.cameraVersion != 0
                && SysApplication.cameraVersion >= 320) {
            sendDatatoServer("getSightListV2", msg);
        } else if (SysApplication.cameraVersion != 0
                && SysApplication.cameraVersion < 320) {
            sendDatatoServer("getSightList", msg);
        }
    }

    /**
     * 解析场景数据
     */
    protected void parseScenes(JSONArray data) {
        // A null array leaves the current list and adapter untouched.
        if (data != null) {
            sceneJson = data;
            if (scenes == null) {
                scenes = new ArrayList<Scene>();
            } else {
                // Cleared in place, so the field keeps the same list object.
                scenes.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                Scene scene = new Scene();
                try {
                    // A missing required key throws JSONException, which is only logged, so the
                    // scene keeps the fields set before the failing key.
                    JSONObject obj = (JSONObject) data.opt(i);
                    scene.setSceneId(obj.getInt("ID"));
                    scene.setName(obj.getString("Name"));
                    scene.setTime(obj.getString("ExecTime"));
                    scene.setSort(obj.getInt("Sort"));
                    // Any Status above 0 counts as on.
                    scene.setStatus(Boolean.valueOf(obj.getInt("Status") > 0));
                    scene.setImgName(obj.getString("Icon"));
                    // Lastest and devId are optional; a null or absent value leaves the scene's
                    // default.
                    if (!obj.isNull("Lastest")) {
                        scene.setLast(obj.getInt("Lastest"));
                    }
                    if (!obj.isNull("devId")) {
                        scene.setDevId(obj.getString("devId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 只列出 time 为 "now" 的场景
                if(scene.getTime().equals("now")){
                    scenes.add(scene);
                }
            }
            // Called even when no scene passes the filter, so the grid is refreshed with the empty
            // list.
            updateList();
        }
    }

    /**
     * 刷新场景列表
     */
    protected void updateList() {
        // A new adapter and click listener are set on the first call, or whenever the grid reports
        // no adapter; later calls only hand over the items.
        if (sceneAdapter == null || gridView.getAdapter() == null) {
            sceneAdapter = new SceneListAdapter2(this, scenes);
            gridView.setAdapter(sceneAdapter);
            gridView.setOnItemClickListener(createItemClickListener());
        } else {
            sceneAdapter.setItems(scenes);
        }
    }



    /**
     * 场景列表点击事件
     */
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                if (pos <= scenes.size()) {
                    Intent intent = new Intent();
                    // Result code 2 returns the tapped scene under "scene" and closes the screen.
                    setResult(2,intent.putExtra("scene",scenes.get(pos)));
                    finish();
                }
            }

        };
    }

    /**
     * 处理消息
     */
    @SuppressWarnings("HandlerLeak")
    private Handler messageHandler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            // status, msg and json are read after the base handler's handleMessage has run for
            // this message.
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadScenes();
                    break;
                case R.string.get_result:
                    // The loading dialog is dismissed for every reply to the list request,
                    // whatever its status.
                    if (AirdetectorRelationSceneActivity.this.loadingDialog != null) {
                        AirdetectorRelationSceneActivity.this.loadingDialog.dismissDialog();
                    }
                    try {
                        // Status 1 shows the returned list; status 2 empties the list and shows
                        // the message; any other status only shows the message and keeps the
                        // current list.
                        if (this.status == 1) {
                            JSONArray data = json.getJSONArray("data");
                            parseScenes(data);
                        } else if (this.status == 2) {
                            parseScenes(new JSONArray());
                            ToastUtil.showLong(AirdetectorRelationSceneActivity.this, this.msg);
                        } else {
                            ToastUtil.showLong(AirdetectorRelationSceneActivity.this, this.msg);
                        }
                    } catch (Exception e) {
                        // A missing "data" array or any other error while handling the reply is
                        // only logged.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
