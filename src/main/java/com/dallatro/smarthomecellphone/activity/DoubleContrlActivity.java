/*
 * Lets the user choose which port on a linkage panel to pair with one channel of a double-control
 * panel, then sends a bind or unbind command. The list comes from the child ports of the passed
 * doubleControl item. When that item's type is "DoublePanel", the list is instead a single entry
 * built from the item itself. Taps keep at most one entry marked linked. Save reads the marked
 * entry and sends unbind when ChooseLinkagePanelActivity.linkedPanel is set, otherwise bind. Both
 * replies reach the handler with code 1, and on status 1 the chosen port goes back to the caller
 * with result code 2.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 双控面板绑定联动面板
 *
 */
public class DoubleContrlActivity extends BaseActivity {

    private ListView listView;
    private int position;// 双控位数
    private ArrayList<SceneAssMulitEleItem> panelItems;// 可绑定联动面板列表
    private SceneAssEleItem doubleControl;// 待绑定双控面板
    private PanelAdapter panelAdapter;
    private int bit2;// 绑定位数
    private Electric eleObj;
    private int selectedPort;// 选中顺序位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_double_contrl);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getResources().getString(R.string.bind_linkage_panel));
        TextView save = (TextView) findViewById(R.id.btn_save);
        save.setText(getResources().getString(R.string.save));
        save.setOnClickListener(saveClickListener);
        doubleControl = (SceneAssEleItem) getIntent().getSerializableExtra(
                "doubleControl");
        eleObj = (Electric) getIntent().getSerializableExtra("eleObj");
        // Index into eleObj's multi list that picks which channel of this device is bound; it
        // defaults to 1.
        position = getIntent().getIntExtra("position", 1);
        // From the caller: 0 and -1 select nothing in the child list. A positive value is a
        // 1-based index; for example, bit2 3 pre-marks panelItems.get(2).
        bit2 = getIntent().getIntExtra("bit2", 0);
        Log.i("DoubleControl:position:", position + "/bit2:" + bit2);
        panelItems = doubleControl.getSceneAssMultiChilds();
        if (bit2 != 0 && bit2 != -1) {
            panelItems.get(bit2 - 1).setLinked(true);
        }
        Log.i("DoubleControl绑定:",
                "" + doubleControl.getElectricName() + "/port:" + doubleControl.getZwPort() + "/type:" + doubleControl.getElectricType());
        // For a "DoublePanel" item, the list is emptied and refilled with one entry holding the
        // item's name and port. That entry is pre-marked linked when bit2 is -1.
        if (doubleControl.getElectricType().equals("DoublePanel")) {
            SceneAssMulitEleItem doubleControlItem = new SceneAssMulitEleItem();
            doubleControlItem.setEleName(doubleControl.getElectricName());
            doubleControlItem.setEleName(doubleControl.getElectricName());
            doubleControlItem.setElePort(doubleControl.getZwPort());
            if (bit2 == -1) {
                Log.i("Double...onCreate:", "已绑定一位双控");
                doubleControlItem.setLinked(true);
            }
            panelItems.clear();
            panelItems.add(doubleControlItem);
        }
        listView = (ListView) findViewById(R.id.listview);
        panelAdapter = new PanelAdapter();
        listView.setAdapter(panelAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    class PanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return panelItems.size();
        }

        @Override
        public Object getItem(int position) {
            return panelItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row each call; the selected or unselected icon mirrors the entry's
            // linked flag.
            View view = View.inflate(DoubleContrlActivity.this, R.layout.adapter_linkage_panel_item, null);
            TextView text = (TextView) view.findViewById(R.id.tv_linkage_item_name);
            ImageView img = (ImageView) view.findViewById(R.id.img_scene_bufang);
            SceneAssMulitEleItem obj = panelItems.get(position);
            if (obj.isLinked()) {
                img.setImageResource(R.drawable.selected);
            } else {
                img.setImageResource(R.drawable.unselected);
            }
            text.setText(obj.getEleName());
            return view;
        }

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SceneAssMulitEleItem selectedItem = panelItems.get(position);
            if (selectedItem.isLinked()) {
                selectedItem.setLinked(false);
            } else {
                for (int i = 0; i < panelItems.size(); i++) {
                    panelItems.get(i).setLinked(false);
                }
                selectedItem.setLinked(true);
            }
            panelAdapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("DoubleControl:", "绑定联动面板");

            SceneAssMulitEleItem obj = null;
            // Keeps the last linked entry found; the click rule above leaves at most one.
            for (int i = 0; i < panelItems.size(); i++) {
                if (panelItems.get(i).isLinked()) {
                    obj = panelItems.get(i);
                }
            }

            // With nothing selected the user gets a toast and no command is sent.
            if (obj == null) {
                ToastUtil.showLong(DoubleContrlActivity.this, "未选中双控面板");
            } else {
                // Stored in a field because the handler needs the port when the reply arrives
                // later.
                selectedPort = obj.getElePort();
                // A static field of another activity decides between unbind and bind.
                if (ChooseLinkagePanelActivity.linkedPanel != null) {
                    // Arguments: this device's node id, the port of the channel at position, the
                    // panel's node id, the chosen panel port, then both device ids.
                    unbindDoublePanel(
                            eleObj.getElectricNodeId(),
                            eleObj.getMulitList().get(position).getElePort(),
                            doubleControl.getNodeId(), obj.getElePort(),
                            eleObj.getDeviceId(),
                            doubleControl.getDeviceId());
                } else {
                    bindDoublePanel(
                            eleObj.getElectricNodeId(),
                            eleObj.getMulitList().get(position).getElePort(),
                            doubleControl.getNodeId(), obj.getElePort(),
                            eleObj.getDeviceId(),
                            doubleControl.getDeviceId());
                }
            }

        }
    };

    // 绑定双控
    private void bindDoublePanel(int nodeId1, int bit, int nodeId2, int bit2, String devId1, String devId2) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        // For example, nodeId1 5, bit 2, nodeId2 9, bit2 1 and devIds "d1" and "d2" give
        // "bindDCP?nid=5&bit=2&nid2=9&bit2=1&devId=d1&devId2=d2".
        String url = "bindDCP?nid=" + nodeId1 + "&bit=" + bit + "&nid2=" + nodeId2 + "&bit2=" + bit2 + "&devId=" + devId1 + "&devId2=" + devId2;
        sendDatatoServer(url, msg);
    }

    // 取消绑定双控
    private void unbindDoublePanel(int nodeId1, int bit, int nodeId2, int bit2, String devId1, String devId2) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        // Same parameters as bindDoublePanel, sent under "RevDCPRel", with the reply using the
        // same code 1.
        String url = "RevDCPRel?nid=" + nodeId1 + "&bit=" + bit + "&nid2=" + nodeId2 + "&bit2=" + bit2 + "&devId=" + devId1 + "&devId2=" + devId2;
        sendDatatoServer(url, msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The server message is shown whatever the status. Only status 1 returns a
                        // result and closes the screen; parse errors are printed and the screen
                        // stays open.
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        int status = jb.getInt("status");
                        if (!jb.isNull("msg")) {
                            String returnMsg = jb.getString("msg");
                            ToastUtil.showLong(DoubleContrlActivity.this, returnMsg);
                        }
                        if (status == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("status", 1);
                            // The panel port saved in the click handler, which the caller receives
                            // as "port".
                            intent.putExtra("port", selectedPort);
                            Log.i("setResult绑定路数:", "" + selectedPort);
                            setResult(2, intent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
