/*
 * Shows the hosts returned by the server's getAssHost command and hands the chosen one back to the
 * calling screen. onCreate sets up the list over an empty backing list and sends the request.
 * handler rebuilds hosts from a successful reply and refreshes HostAdapter, which reads hosts
 * directly. Tapping a row returns that GatewayInfo as the host extra with result code 13 and
 * closes the screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectHostActivity extends BaseActivity {

    private ListView listView;
    /**
     * Shared by the adapter, the click listener and the reply handler; list positions are indexes
     * into it.
     */
    private ArrayList<GatewayInfo> hosts;
    private HostAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_select_host);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.select_host));
        actionBar.setSaveButton("", null);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra("host", (Serializable) hosts.get(i));
                // The caller must check for result code 13 to receive the host, which is passed as
                // a Serializable extra.
                setResult(13, intent);
                finish();
            }
        });
        hosts = new ArrayList<>();
        adapter = new HostAdapter();
        listView.setAdapter(adapter);

        requestHostList();
    }

    private void requestHostList() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        sendDatatoServer("getAssHost", msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply fields default to an empty message and status 0, so an unparseable reply
            // goes to the toast branch.
            String str = "";
            int status = 0;
            try {
                loadingDialog.dismissDialog();// 关闭进度条
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                status = jsonObject.getInt("status");
                if (!jsonObject.isNull("msg")) {
                    str = jsonObject.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (msg.what) {
                case 1:
                    if (status == 1) {
                        // Clearing before parsing keeps repeated replies from duplicating entries.
                        hosts.clear();
                        parseHosts(msg.obj.toString());
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showLong(SelectHostActivity.this, "" + str);
                    }
                    break;
            }
        }
    };


    /**
     * Builds one GatewayInfo per entry of the data array. name is required, while devId and homeId
     * are copied only when present and non-null. An entry without name throws and stops parsing,
     * so the hosts added before it stay and the later ones are dropped.
     */
    private void parseHosts(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jSon = jsonArray.getJSONObject(i);
                GatewayInfo gateway = new GatewayInfo();
                gateway.setGatewayName(jSon.getString("name"));
                if (jSon.isNull("devId") == false) {
                    gateway.setDevId(jSon.getString("devId"));
                }
                if (jSon.isNull("homeId") == false) {
                    gateway.setHomeId(jSon.getString("homeId"));
                }
                hosts.add(gateway);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class HostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hosts.size();
        }

        @Override
        public Object getItem(int i) {
            return hosts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored.
            view = View.inflate(SelectHostActivity.this, R.layout.item_select_host, null);
            TextView textView = (TextView) view.findViewById(R.id.hostname);
            textView.setText(hosts.get(i).getGatewayName());
            return view;
        }
    }
}
