/*
 * An activity that lists the scenes fetched from the server and lets the user pick at most one,
 * returning the pick to the caller through setResult. start opens it with no preselection.
 * startForEdit passes sid and devId with request code 26, and only the matching scene can then be
 * toggled. The two save buttons return different extras: btn_function adds devId, sightStatus and
 * the Scene object, while btnSave returns only sid and name. The list shows only scenes whose
 * ExecTime is "now" and, when a last-login devid exists, only those with the same devId.
 */
package com.dallatro.smarthomecellphone.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SenceSelectorAct extends BaseActivity implements View.OnClickListener
{

    private ArrayList<Scene> sceneList;
    private ListView listView;
    /**
     * -1 means no preselected scene; onCreate sets it from the "sid" extra.
     */
    private int sceneId = -1;
    private String deviceId = "";
    private SceneAdapter adapter;
    
    /**
     * json is a field of JsonResponseHandler and is read only after super.handleMessage has run.
     */
    private Handler handler = new JsonResponseHandler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is dismissed for every message, including ones with an unhandled
            // what.
            loadingDialog.dismissDialog();
            switch (msg.what) {
            
            case R.string.get_result:
                JSONArray array;
                try {
                    array = json.getJSONArray("data");
                    bindScenes(array);
                } catch (JSONException e) {
                    
                    e.printStackTrace();
                }
                
                break;
                
            default:
                break;
            }
        }

    };
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        
        this.sceneId = -1;
        this.deviceId = "";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        StatusBarUtil.inflateWithStatusBar(this,R.layout.act_sence_selector);
        
       
        // A missing devId becomes "", so the equals calls on deviceId later never run on null.
        sceneId = getIntent().getIntExtra("sid", -1);
        deviceId = getIntent().getStringExtra("devId");
        if (deviceId == null) {
            deviceId = "";
        }
        
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getString(R.string.anfang_set), getString(R.string.sence_selector));
        Button btnFun = (Button) findViewById(R.id.btn_function);
        btnFun.setVisibility(View.VISIBLE);
        btnFun.setText(R.string.save);
        btnFun.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                saveSelection(v);
            }
        });
        // btnSave is handled by onClick, while btn_function goes through saveSelection; the two
        // return different extras.
        findViewById(R.id.btnSave).setOnClickListener(this);
        sceneList = new ArrayList<Scene>();
        adapter = new SceneAdapter(this, sceneList);
        listView = (ListView) findViewById(R.id.lvSence);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
            {

                Scene scene = sceneList.get(position);
                System.out.println("sid:"+sceneId);
                // With no preset sid, any row can be toggled. With a preset, only the row matching
                // both ID and devId responds. For example, with sid 5 and devId "A", row (5,"A")
                // toggles and row (6,"A") is ignored.
                if(sceneId == -1){
                    
                }else if(!(scene.getSceneId() == sceneId && 
                        scene.getDevId().equals(deviceId)) ){
                    return;
                }
                
                // Tapping the selected row deselects it and leaves nothing selected. Selecting a
                // row first clears all the others, so at most one is ever selected.
                if (scene.getStatus()) {
                    scene.setStatus(false);
                } else {
                    // 只能同时选择一个
                    for (int i = 0; i < sceneList.size(); i++) {
                        sceneList.get(i).setStatus(false);
                    }
                    scene.setStatus(true);
                }
                System.out.println("statue:"+scene.getSightStatus());
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        requestSceneList();
    }
    
    /***
     * 从场景列表中返回选择好的那项。
     */
    public static void start(Activity activity,int requestCode){
        
        // No extras are added, so sceneId stays -1 and every row can be selected.
        Intent intent = new Intent(activity,SenceSelectorAct.class);
        
        activity.startActivityForResult(intent,requestCode);
    }
    public static void startForEdit(int sid,String devId,Activity activity)
    {
        System.out.println("editNormalScene:sid:"+sid+",devId:"+devId);
        Intent intent = new Intent(activity,SenceSelectorAct.class);
        intent.putExtra("sid", sid);
        intent.putExtra("devId", devId);
        
        activity.startActivityForResult(intent,26);
    }
    /**
     * 保存
     */
    private void saveSelection(View v) {

        switch (v.getId()) {
        
       
        case R.id.btn_function:
            int sid = -1;
            String name = "";
            int status = -1;
            String devId = "";
            Scene currentScene = null;
            for(Scene scene:sceneList){
                //取得选中的那一项
                if (scene.getStatus()) {
                    sid = scene.getSceneId();
                    name = scene.getName();
                    status = scene.getSightStatus();
                    devId = scene.getDevId();
                    
                    currentScene = scene;
                    break;
                }
            }
            Intent data = new Intent();
            data.putExtra("sid", sid);
            data.putExtra("sname", name);
            data.putExtra("devId", devId);
            data.putExtra("sightStatus",status);
            data.putExtra("data", currentScene);
            setResult(RESULT_OK, data);
            finish();
            
            break;
        default:
            break;
        }
    }

    /**
     * 做反向通知。一般通过场景Id
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btnSave:
            int sid = -1;
            String name = "";
            for(Scene scene:sceneList){
                if (scene.getStatus()) {
                    sid = scene.getSceneId();
                    name = scene.getName();
                    break;
                }
            }
            Intent data = new Intent();
            data.putExtra("sid", sid);
            data.putExtra("sname", name);
            setResult(RESULT_OK, data);
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Picks the endpoint by host version: 350 and above uses V3, 320 to 349 uses V2, and 1 to 319
     * uses the plain list. A version of 0 sends no request at all.
     */
    public void requestSceneList() {
        Message msg = handler.obtainMessage();
        msg.what = R.string.get_result;
        params.put("msg", msg);
        if(SysApplication.cameraVersion!=0&&SysApplication.cameraVersion>=350){//3.5
        	 sendDatatoServer("getSightListV3", msg);
        }else if(SysApplication.cameraVersion!=0&&SysApplication.cameraVersion>=320){//3.2
        	 sendDatatoServer("getSightListV2", msg);
        }else if(SysApplication.cameraVersion!=0&&SysApplication.cameraVersion<320){//3.1
        	 sendDatatoServer("getSightList", msg);
        }
       
    }

    /**
     * Appends to sceneList without clearing it first. lastLoginName holds the devid of the stored
     * last login.
     */
    protected void bindScenes(JSONArray array) {

        if (array == null) {
            return;
        }

        String lastLoginName = AppPreferences.getLastLoginInfo(this).getDevid();
        for (int i = 0; i < array.length(); i++) {
            Scene scene = new Scene();
            JSONObject json;
            // If a field fails to parse, the scene is left half filled, and the code below still
            // runs on it.
            try {
                json = (JSONObject) array.opt(i);
                scene.setSceneId(json.getInt("ID"));
                scene.setName(json.getString("Name"));
                scene.setTime(json.getString("ExecTime"));
                scene.setSort(json.getInt("Sort"));
                scene.setSightStatus(json.getInt("Status"));
                scene.setStatus(false);// 未选中
                scene.setImgName(json.getString("Icon"));
                if(!json.isNull("Lastest")){
                    scene.setLast(json.getInt("Lastest"));
                }
                if(!json.isNull("devId")){
                    scene.setDevId(json.getString("devId"));
                }
            } catch (JSONException e) {
                
                e.printStackTrace();
            }
            
            System.out.println("version:500,sid:"+sceneId+",itemSid:"+scene.getSceneId());
            // Preselection on hosts at version 500 and above needs both the scene ID and devId to
            // match. Older hosts match on the ID alone.
            if(SysApplication.cameraVersion>=500){
                
                if(scene.getSceneId() == sceneId && deviceId.equals(scene.getDevId())){
                    scene.setStatus(true);
                }     
            }else{
                if (scene.getSceneId() == sceneId) {
                    scene.setStatus(true);
                }
            }

            // Only scenes with ExecTime "now" are listed. When a last-login devid exists, scenes
            // from other devices are skipped; for example, with lastLoginName "X", a scene with
            // devId "Y" is dropped.
            if (scene.getTime().equals("now")) {
                if (lastLoginName != null && !lastLoginName.equals(scene.getDevId()))
                    continue;
                sceneList.add(scene);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the same list instance it is given, so changes to sceneList show up after
     * notifyDataSetChanged.
     */
    public class SceneAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<Scene> scenes;

        public SceneAdapter(Context context, ArrayList<Scene> scenes) {
            this.context = context;
            this.scenes = scenes;
        }

        @Override
        public int getCount() {

            return scenes.size();
        }

        @Override
        public Object getItem(int position) {

            return scenes.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every item reports ID 0; clicks rely on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses recycled rows and keeps their child views in a ViewHolder stored as the
            // view's tag.
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.adapter_security_list_item_selector, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.selectIcon = (ImageView) view.findViewById(R.id.img_scene_bufang);
                holder.statusIcon = (ImageView) view.findViewById(R.id.ico);
                view.setTag(holder);
            }
            final Scene scene = scenes.get(position);
            holder = (ViewHolder) view.getTag();
            holder.nameView.setText(scene.getName());
            // The select icon shows the selection, and the status icon shows the disabled drawable
            // when getSightStatus is 0.
            if (scene.getStatus()) {
                holder.selectIcon.setImageResource(R.drawable.selected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.unselected);
            }
            if (scene.getSightStatus()==0) {
                holder.statusIcon.setImageResource(R.drawable.scene_disable);
            } else {
                holder.statusIcon.setImageResource(R.drawable.scene);
            }
            return view;
        }

        private class ViewHolder {

            private TextView nameView;
            private ImageView statusIcon;
            private ImageView selectIcon;

        }
    }
}
