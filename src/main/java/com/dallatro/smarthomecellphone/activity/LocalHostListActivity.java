/*
 * Finds smart-home hosts on the local network and lists them in a pull-to-refresh grid. A
 * discovery runs in onResume and on every pull. Its callback hides the searching text and hands
 * the JSON array to updateHostList, which refills the hosts list with one entry per IP, refreshes
 * the adapter and starts its connection test. Tapping a host opens LocalLoginActivity with that
 * GatewayInfo, a long press offers a detail dialog, and the exit button closes the login socket
 * before opening LoginActivity.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.GatewayAdapter2;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.util.AppExitUtils;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.galnobex.callback.JsonArrayCallback;
import com.sdk.login.DeviceDiscovery;
import com.sdk.login.LoginClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地主机列表
 * extends BaseActivity
 */

public class LocalHostListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout headLayout;
    private PullDownToRefreshGridView hostGridView;
    /**
     * Backing list handed to GatewayAdapter2. updateHostList clears and refills this same list
     * object rather than replacing it.
     */
    private ArrayList<GatewayInfo> hosts = new ArrayList<>();
    private GatewayAdapter2 hostAdapter;
    private TextView searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_local_host_list);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so coming back to this
        // screen rescans the network.
        searchHosts();
    }

    private void initViews() {
        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        searchText = (TextView) findViewById(R.id.tv_search);
        hostGridView = (PullDownToRefreshGridView) findViewById(R.id.lsv_host_cloud);
        headLayout = (LinearLayout) findViewById(R.id.head);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
        // The grid supplies its own view, and that view, not the grid, is added to the head
        // layout.
        View view = hostGridView.getView();
        headLayout.addView(view, layoutParams);
        hostAdapter = new GatewayAdapter2(this, hosts, 1, SysApplication.status);
        hostGridView.setAdapter(hostAdapter);
        hostGridView.setonRefreshListener(new PullDownToRefreshGridView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                System.out.println("onRefresh");
                // Shows the searching text for the pull refresh; the discovery callback hides it
                // again.
                searchText.setVisibility(View.VISIBLE);
                searchHosts();
            }
        });
        hostGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position <= hosts.size()) {
                    GatewayInfo gatewayInfo = hosts.get(position);
                    Intent intent = new Intent(LocalHostListActivity.this, LocalLoginActivity.class);
                    // The chosen GatewayInfo travels as the "gatewayitem" extra for the login
                    // screen.
                    intent.putExtra("gatewayitem", gatewayInfo);
                    startActivity(intent);
                }
            }
        });
        hostGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showHostMenu(position);
                // Returning true consumes the long press, so it does not also count as a tap that
                // opens the login screen.
                return true;
            }
        });
    }


    private void showHostMenu(final int index) {
        // The sheet has a single item, so its own position is ignored and the long-pressed index
        // picks the host.
        ActionSheet actionSheet = new ActionSheet(context).create();
        actionSheet.setCanceledOnTouchOutside(true).addItem(
                getString(R.string.host_see_detail), ActionSheet.ActionSheetColor.Gray,
                new ActionSheet.SheetClickListener() {
                    @Override
                    public void onClick(int position) {
                        showHostDetail(hosts.get(index));
                    }
                }).show();
    }

    private void showHostDetail(GatewayInfo gatewayInfo) {
        StringBuilder sb = new StringBuilder();
        // The HomeID line shows getDevId, which updateHostList fills from the reply's "homeId"
        // field.
        sb.append("HomeID：").append(gatewayInfo.getDevId()).append("\r\n");
        sb.append(getString(R.string.type)).append("：").append(gatewayInfo.getHostModel()).append("\r\n");
        sb.append(getString(R.string.version)).append("：").append(gatewayInfo.getHostVersion()).append("\r\n");
        sb.append("IP:").append(gatewayInfo.getGatewayIp());
        new CustomAlertDialog(context).createView()
                .setTitle(getString(R.string.host_detail))
                .setMessage(sb.toString())
                .setPositiveButton(getString(R.string.btn_close), null).show();
    }

    private void searchHosts() {
        DeviceDiscovery.getInstance().startDiscovery(new JsonArrayCallback() {
            @Override
            public void onData(JSONArray arr) {
                System.out.println("search:" + arr);
                // The text is hidden on every callback, even when arr is null and the list is left
                // as it was.
                searchText.setVisibility(View.GONE);
                updateHostList(arr);
            }
        });
    }


    /**
     * Rebuilds hosts from a discovery reply in which each element holds a "data" array whose first
     * object describes one host.
     */
    private void updateHostList(JSONArray arr) {
        if (arr != null) {
            int i;
            // The list is emptied before parsing. Any exception below leaves only the hosts parsed
            // so far, and the catch skips notifyDataSetChanged and the connection test.
            hosts.clear();
            List<String> hostList = new ArrayList<String>();
            try {
                for (i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    obj = obj.getJSONArray("data").getJSONObject(0);
                    GatewayInfo gatewayInfo = new GatewayInfo();
                    String ip = obj.getString("ip");
                    gatewayInfo.setGatewayName(obj.getString("name"));
                    gatewayInfo.setGatewayIp(ip);
                    gatewayInfo.setGatewayPort(obj.getInt("port"));
                    // "homeId" fills the DevId field and "devId" fills HomeId, which is set to ""
                    // when absent. The other optional keys leave their fields unset when missing
                    // or null.
                    if (!obj.isNull("homeId")) {
                        gatewayInfo.setDevId(obj.getString("homeId"));
                    }

                    if (!obj.isNull("devId")) {
                        gatewayInfo.setHomeId(obj.getString("devId"));
                    } else {
                        gatewayInfo.setHomeId("");
                    }
                    if (!obj.isNull("gid")) {
                        gatewayInfo.setGroupId(obj.getInt("gid"));
                    }
                    if (!obj.isNull("groupName")) {
                        gatewayInfo.setGroupName(obj.getString("groupName"));
                    }
                    if (!obj.isNull("hostModel")) {
                        gatewayInfo.setHostModel(obj.getString("hostModel"));
                    }
                    if (!obj.isNull("version")) {
                        gatewayInfo.setHostVersion(obj.getString("version"));
                    }
                    if (!obj.isNull("p")) {
                        gatewayInfo.setOnLinePerson(obj.getInt("p"));
                    }
                    if (!obj.isNull("groupDevId")) {
                        String groupDevId = obj.getString("groupDevId");
                        // An empty groupDevId is ignored in the same way as a missing one.
                        if (!groupDevId.equals("")) {
                            gatewayInfo.setGroupDevId(groupDevId);
                        }
                    }

                    // Duplicates are detected by IP: if two replies carry the same ip, only the
                    // first one is kept.
                    if (!hostList.contains(ip)) {
                        hostList.add(ip);
                        hosts.add(gatewayInfo);
                    }
                }
                hostAdapter.notifyDataSetChanged();
                // Every entry in the adapter's list is marked as having no socket and being
                // offline before testConnection(0) starts at the first index.
                for (i = 0; i < hostAdapter.gateways.size(); i++) {
                    GatewayInfo item = hostAdapter.gateways.get(i);
                    item.setHasSocket(false);
                    item.setHostOnline(false);
                }

                hostAdapter.testConnection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit:
                // Clears the retry count and closes the login socket before LoginActivity is
                // started, then finishes this screen and calls AppExitUtils.exitApp.
                SysApplication.retryCount = 0;
                LoginClient.closeSocket();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                AppExitUtils.exitApp();
                break;
            // Back only closes this screen; the socket and retry count are left as they are.
            case R.id.ic_back:
                finish();
                break;
        }
    }
}
