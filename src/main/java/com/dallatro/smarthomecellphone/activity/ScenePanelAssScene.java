/*
 * Lets the user pick one scene to bind to a smart panel key, which arrives as a serialized
 * ScenePanelItem under the "scenePanel" extra. onCreate requests the scene list with
 * getSightListV3. The handler rebuilds sceneItems from the reply and pre-checks the scene whose ID
 * and devId match the panel's current binding. Row clicks clear every other scene's check mark,
 * toggle the clicked one and record it in selectedItem. The save button sends an associate, update
 * or remove request, chosen by whether selectedItem is checked and whether the panel already has a
 * scene ID, and any of those replies shows the server message and closes the screen.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.model.ScenePanelItem;
import com.dallatro.smarthomecellphone.unit.RefreshListView;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**智能面板关联情景**/
public class ScenePanelAssScene extends BaseActivity {

    /**
     * Panel key being edited: its sid and sDevId name the currently bound scene, and its panel
     * node ID, zwPort and panelDevId go into every save request.
     */
    private ScenePanelItem scenePanel;
    private ArrayList<Scene> sceneItems;
    private RefreshListView sceneListView;
    private SceneAdapter adapter;
    /**
     * Holds the last clicked scene, or the pre-bound one after loading; it stays null until one of
     * those happens, and the save button does nothing while it is null.
     */
    private Scene selectedItem;

    /**
     * status, json and msg used below are fields of JsonResponseHandler, and they are read only
     * after super.handleMessage(msg) has been called.
     */
    private Handler handler = new JsonResponseHandler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is dismissed for every reply, whatever its what code or status.
            loadingDialog.dismissDialog();

            switch (msg.what){
                case 100002:
                    try {
                        // Status 1 means the list came back and replaces the old contents; any
                        // other status shows the server message and leaves the current list
                        // untouched.
                        if(status == 1){
                            sceneItems.clear();
                            JSONArray array = json.getJSONArray("data");
                            for(int i=0; i<array.length(); i++){
                                Scene item = new Scene();
                                JSONObject jsonObj = array.getJSONObject(i);
                                item.setSceneId(jsonObj.getInt("ID"));
                                item.setName(jsonObj.getString("Name"));
                                item.setDevId(jsonObj.getString("devId"));

                                // A scene counts as bound only if both its numeric ID and its
                                // devId match the panel, e.g. ID 5 under a different devId stays
                                // unchecked. The match becomes selectedItem, so saving without
                                // touching the list resends it as an update.
                                if(item.getSceneId() == scenePanel.getSid() && item.getDevId().equals(scenePanel.getSDevId())){
                                    item.setChecked(true);
                                    selectedItem = item;
                                }
                                sceneItems.add(item);
                            }

                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLong(ScenePanelAssScene.this, this.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // All three save replies end the screen the same way, whether or not the server
                // reported success, with the server message as the toast.
                case 10003: //关联情景
                case 10004: //修改关联情景
                case 10005: //取消关联情景
                    ToastUtil.showLong(ScenePanelAssScene.this, this.msg);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_scenepanel_choosescene);
        setupTitleBar();

        Intent intent = getIntent();
        scenePanel = (ScenePanelItem) intent.getSerializableExtra("scenePanel");
        if(scenePanel != null){
            Logger.logInfo( "已关联情景：", scenePanel.toString());
        }

        sceneItems = new ArrayList<>();

        sceneListView = (RefreshListView)findViewById(R.id.scene_listview);
        adapter = new SceneAdapter();
        sceneListView.setAdapter(adapter);
        //设置集合中点击时的监听
        sceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The click position is one ahead of the sceneItems index, so position 1 maps to
                // sceneItems.get(0).
                Scene selectedItem = sceneItems.get(position-1);

                // Unchecks every scene that differs from the clicked one in ID or devId, and
                // leaves the clicked one's state for the toggle below.
                for (int i = 0; i < sceneItems.size(); i++) {
                    if (sceneItems.get(i).getSceneId() != selectedItem.getSceneId()
                            || !sceneItems.get(i).getDevId().equals(selectedItem.getDevId())) {
                        sceneItems.get(i).setChecked(false);
                    }
                }
                // Clicking the already checked scene unchecks it, and a later save then sends a
                // remove request.
                if (selectedItem.isChecked()){
                    selectedItem.setChecked(false);
                } else {
                    selectedItem.setChecked(true);
                }

                // Assigns the field, which the local variable of the same name shadows here; the
                // save button reads the field.
                ScenePanelAssScene.this.selectedItem = selectedItem;
                adapter.notifyDataSetChanged();
            }
        });

        //发送请求，获取情景列表
        Message msg = handler.obtainMessage();
        // 100002 routes the reply to the list-parsing branch of the handler.
        msg.what = 100002;
        sendDatatoServer("getSightListV3",msg);
    }

    public void setupTitleBar() {
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.sence_selector));

        actionBar.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem == null){
                    return;
                }

                Message msg = handler.obtainMessage();
                if (selectedItem.isChecked()) {
                    // A panel sid of 0 is treated as having no bound scene, so the associate URL
                    // is used; any other value updates the existing binding. Both send the
                    // selected scene's ID and devId along with the panel node ID, zwPort and panel
                    // devId.
                    if (scenePanel.getSid() == 0) { //新建关联
                        msg.what = 10003;
                        sendDatatoServer(String.format("sightPanelAss?pid=%d&bit=%d&sid=%d&devIdForSight=%s&devId=%s",
                                scenePanel.getPanelNodeId(), scenePanel.getZwPort(), selectedItem.getSceneId(), selectedItem.getDevId(), scenePanel.getPanelDevId()), msg);

                    } else {    //修改关联
                        msg.what = 10004;
                        sendDatatoServer(String.format("sightPanelUpdateAss?pid=%d&bit=%d&sid=%d&devIdForSight=%s&devId=%s",
                                scenePanel.getPanelNodeId(), scenePanel.getZwPort(), selectedItem.getSceneId(), selectedItem.getDevId(), scenePanel.getPanelDevId()), msg);
                    }
                } else {
                    // Unchecked: remove, sending the ID and devId of the scene the panel is bound to.
                    msg.what = 10005;
                    sendDatatoServer(String.format("sightPanelRemoveAss?pid=%d&bit=%d&sid=%d&devIdForSight=%s&devId=%s",
                            scenePanel.getPanelNodeId(), scenePanel.getZwPort(), scenePanel.getSid(), scenePanel.getSDevId(), scenePanel.getPanelDevId()), msg);
                }
            }
        });
    }

    /**
     * Renders sceneItems directly, one row per scene, with a filled or empty circle for its
     * checked flag.
     */
    class SceneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sceneItems.size();
        }

        @Override
        public Object getItem(int position) {
            return sceneItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row is inflated once and its views are cached in a ViewHolder tag, so a
            // recycled row skips findViewById.
            if(convertView == null){
                convertView = View.inflate(ScenePanelAssScene.this, R.layout.adapter_scenepanel_choosescene, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView)convertView.findViewById(R.id.sceneName);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Scene item = sceneItems.get(position);
            viewHolder.nameText.setText(item.getName());

            // Both branches set the image, so a recycled row never keeps the previous scene's
            // icon.
            if (item.isChecked()) {
                viewHolder.iconView.setImageResource(R.drawable.select_circle_fill);
            }else {
                viewHolder.iconView.setImageResource(R.drawable.select_circle_empety);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView iconView;
        }
    }

}
