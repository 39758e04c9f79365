/*
 * Lists the robots registered with the server and lets the user view, rename or delete them. The
 * list is fetched with getRobotList on every onResume, so returning from the add or QR screens
 * refreshes it. Each request is tagged with a msg.what code, and all replies go through
 * messageHandler, which parses the shared status and msg fields and then branches on that code. A
 * successful delete or rename triggers another getRobotList, whose reply rebuilds robots and
 * redraws the grid. Tapping a robot opens its QR code, and a long press offers edit and delete.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.TitleBar;
import com.dallatro.smarthomecellphone.dialog.OperateDialog;
import com.dallatro.smarthomecellphone.dialog.EditServerNameDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.ItemDetail;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoBaiListActivity extends BaseActivity {

    /**
     * Filled only by the 10001 reply. Grid positions index directly into this list, so clicks and
     * long presses read it by position.
     */
    private ArrayList<ItemDetail> robots;
    private PullDownToRefreshGridView gridView;
    private RobotAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_xiaobailist);

        new TitleBar(this).setTitle(getString(R.string.xiaobai_list)).setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XiaoBaiListActivity.this, XiaoBaiAddActivity.class);
                startActivity(intent);
            }
        });

        this.gridView = this.findViewById(R.id.xiaobai_list);
        LinearLayout ly = this.findViewById(R.id.head);
        // The grid's own view is added under the head layout at full width, with a layout weight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);
        ly.addView(this.gridView.getView(), layoutParams);

        robots = new ArrayList<>();
        listAdapter = new RobotAdapter();
        this.gridView.setAdapter(listAdapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XiaoBaiListActivity.this, XiaoBaiQrcodActivity.class);
                // Passes the whole robot under "params". XiaoBaiQrcodActivity reads that key to
                // get the name and the Config string it encodes.
                intent.putExtra("params", (Serializable)robots.get(position));
                startActivity(intent);
            }
        });//注册点击事件
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final when the press happens, so both dialog actions act on this
                // robot object even if the list is reloaded while the dialog is open.
                final ItemDetail item = robots.get(position);
                final OperateDialog operateDialog = new OperateDialog(XiaoBaiListActivity.this);
                operateDialog.addOperate(getString(R.string.edit), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        operateDialog.dismiss();
                        final EditServerNameDialog editDialog = new EditServerNameDialog(XiaoBaiListActivity.this, R.style.dialog, item.getName());
                        editDialog.setListener(new Callbacks.StringCallback() {
                            @Override
                            public void onResult(String name) {
                                editDialog.dismiss();
                                // A null or empty result cancels the rename without sending a
                                // request. The check sees the raw text, while the URL carries the
                                // trimmed name.
                                if(name == null || "".equals(name)) {
                                    return;
                                }
                                Message msg = messageHandler.obtainMessage();
                                // The handler's rename case is keyed on this same 100003 code, so
                                // the two must stay equal.
                                msg.what = 100003;
                                String url = String.format("editRobotName?ID=%d&devId=%s&n=%s", item.getId(), item.getDevId(), name.trim().toString());
                                sendDatatoServer(url, msg);
                            }
                        });
                        editDialog.show();
                    }
                }).addOperate(getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        operateDialog.dismiss();
                        Message msg = messageHandler.obtainMessage();
                        // Delete shows no message of its own; its reply only triggers a reload
                        // when status is 1.
                        msg.what = 10002;
                        String url = String.format("delRobotInfo?ID=%d&devId=%s", item.getId(), item.getDevId());
                        sendDatatoServer(url, msg);
                    }
                });
                operateDialog.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the QR screen.
                return true;
            }
        });//注册长按事件
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog from BaseActivity is closed first, so it is dismissed for every
            // reply, including ones that fail to parse.
            loadingDialog.dismissDialog();
            JSONObject json = null;
            int status = 0;
            String message = "";
            // Parse failures are only logged. json stays null if the text is not JSON, and status
            // stays 0 if it has no status, so no later branch treats the reply as a success.
            try {
                json = new JSONObject(msg.obj.toString());
                message = !json.isNull("msg") ? json.getString("msg") : "";
                status = json.getInt("status");
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (msg.what) {
                case 10001://获取小白列表
                    // Cleared before parsing, so a failed or empty reply leaves an empty grid
                    // rather than stale robots. If json is null, the isNull call throws and the
                    // catch still redraws the now-empty list. A malformed entry stops the loop,
                    // keeping only the robots parsed before it.
                    robots.clear();
                    try {
                        if (!json.isNull("data")) {
                            JSONArray array = json.getJSONArray("data");
                            for(int i = 0; i < array.length(); i ++) {
                                JSONObject item = array.getJSONObject(i);
                                ItemDetail tmp = new ItemDetail();
                                tmp.setId(item.getInt("ID"));
                                tmp.setName(item.getString("Name"));
                                tmp.setDevId(item.getString("devId"));
                                tmp.setAddTime(item.getString("AddTime"));
                                // Config is kept as JSON text for the QR screen. Its data.NAME
                                // value is the host name shown in the row, and an entry without
                                // that path throws and ends the loop.
                                tmp.setConfig(item.getJSONObject("Config").toString());
                                tmp.setHostName(item.getJSONObject("Config").getJSONObject("data").getString("NAME"));
                                robots.add(tmp);
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                        ToastUtil.showLong(XiaoBaiListActivity.this, message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
                case 10002://删除小白
                    if (status == 1) {
                        // A successful delete requests the whole list again with code 10001
                        // instead of removing the row locally.
                        Message request = messageHandler.obtainMessage();
                        request.what = 10001;
                        sendDatatoServer("getRobotList", request);
                    }
                    break;
                case 100003://修改名字
                    // Unlike delete, the server's message is shown whatever the status.
                    ToastUtil.showLong(XiaoBaiListActivity.this, message);
                    if (status == 1){
                        Message request = messageHandler.obtainMessage();
                        request.what = 10001;
                        sendDatatoServer("getRobotList", request);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the list always comes fresh
        // from the server.
        Message msg = messageHandler.obtainMessage();
        msg.what = 10001;
        sendDatatoServer("getRobotList", msg);
    }

    // 小白列表数据适配器
    class RobotAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return robots.size();
        }

        @Override
        public Object getItem(int position) {
            return robots.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view and ViewHolder are made only when convertView is null;
            // otherwise the holder stored as the tag is reused. All three texts are therefore set
            // on every call.
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(XiaoBaiListActivity.this, R.layout.adapter_item_xiaobai,
                        null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.xiaobai_name);
                holder.hostTitleView = (TextView) convertView.findViewById(R.id.xiaobai_hosttitle);
                holder.hostView = (TextView) convertView.findViewById(R.id.xiaobai_host);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(robots.get(position).getName());
            holder.hostTitleView.setText(getString(R.string.host) + ":");
            holder.hostView.setText(robots.get(position).getHostName());

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView hostTitleView;
            TextView hostView;
        }
    }
}
