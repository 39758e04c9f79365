/*
 * Shows gateways found by a background device search in a pull-to-refresh grid, in one of two
 * modes read from the launching intent. Mode 1 lists every searched gateway, and a tap opens local
 * login. Mode 2 lists the already added gateways with edit, delete and cloud-login actions, and
 * offers the newly found ones for adding. onResume, pull-down and the options menu start
 * DeviceSearcher on a worker thread that reports to handler, which merges results by IP and calls
 * refreshAdapter to rebind the grid. Deletion also runs on its own thread and returns through
 * handler as message 2, while the public static lists outlive each instance and are cleared in
 * onCreate before the intent is read.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.GatewayAdapter2;
import com.dallatro.smarthomecellphone.dialog.AddGatewayDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.network.DeviceSearcher;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayListActivity extends BaseActivity {

    private PullDownToRefreshGridView gatewayGrid;
    /**
     * gateways and gatewayIps grow in step: an entry joins both only when its IP is new, so
     * gatewayIps is the duplicate check for gateways.
     */
    private ArrayList<GatewayInfo> gateways = new ArrayList<GatewayInfo>();
    private ArrayList<String> gatewayIps = new ArrayList<String>();
    private GatewayAdapter2 gatewayAdapter;
    /**
     * Stays -1 until read from the intent; 1 selects the searched-list mode, and any other value
     * takes the hadAdds branches in refreshAdapter, but only 2 shows the new-gateway notice.
     */
    private int loginModel = -1;
    private LinearLayout headLayout;
    public static ArrayList<GatewayInfo> gatewaysFound = new ArrayList<GatewayInfo>();//新发现的网关
    public static ArrayList<GatewayInfo> addedGateways = new ArrayList<GatewayInfo>();//已添加过的网关
    public static ArrayList<String> hadAddedDevIds = new ArrayList<String>();//已添加网关的设备id
    public static ArrayList<GatewayInfo> hadAdds = new ArrayList<GatewayInfo>(); //已添加的网关
    private TextView noticeText;
    /**
     * Set by the delete thread before the request and read by handler case 2 when the reply
     * arrives, so only the latest delete is tracked.
     */
    private GatewayInfo gatewayToDelete;
    private AddGatewayDialog optionsDialog;
    private int uid;
    private TextView addGatewayText;

    /**
     * Only mode 2 reads the added ids, the added gateways and the uid; in any other mode uid stays
     * 0 and the two lists keep the empty contents cleared in onCreate.
     */
    private void readIntentExtras() {
        addedGateways.clear();
        Intent intent = getIntent();
        loginModel = intent.getIntExtra("loginModel", -1);
        Log.i("loginModel:", loginModel + "/");
        if (loginModel == 2) {
            // The lists are replaced by the deserialized extras, not merged into the existing
            // ones.
            hadAddedDevIds = (ArrayList<String>) intent.getSerializableExtra("hadAddedGatewayDevids");
            hadAdds = (ArrayList<GatewayInfo>) intent.getSerializableExtra("hadAdds");
            Log.i("列表界面获得已添加数量", hadAddedDevIds.size() + "/");
            Log.i("列表界面获得hadAdds", hadAdds.size() + "/");
            // The absent marker is -1, so uid is assigned only when the extra is present and
            // otherwise keeps its previous value.
            if (intent.getIntExtra("uid", -1) != -1) {
                uid = intent.getIntExtra("uid", -1);
                Log.i("listAct获得uid:", uid + "");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(GatewayListActivity.this, R.layout.activity_gateway_list);
        Log.i("GatewayList:", "onCreate"+gatewaysFound.size());
        // The static lists are cleared first because they persist across instances;
        // readIntentExtras then refills the mode 2 lists.
        addedGateways.clear();
        hadAdds.clear();
        hadAddedDevIds.clear();
        gatewaysFound.clear();
        readIntentExtras();
        initViews();
        // These are cleared only here, not before each search, so repeated searches in one
        // instance add only gateways whose IP has not been seen.
        gateways.clear();
        gatewayIps.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume:","onResume");
        // A search runs each time the screen comes back to the foreground, including on return
        // from the add and edit screens it starts.
        requestGatewayList();
    }

    private void initViews() {
        gatewayGrid = (PullDownToRefreshGridView) findViewById(R.id.lsv_gateways);
        headLayout = (LinearLayout) findViewById(R.id.head);
        // The grid's own view is placed inside the head layout with full width and a layout
        // weight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
        headLayout.addView(gatewayGrid.getView(), params);
        addGatewayText = (TextView) findViewById(R.id.tv_addgateway);
        noticeText = (TextView) findViewById(R.id.tv_notice_new_gateways);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gatewayGrid.setonRefreshListener(
                new PullDownToRefreshGridView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        Log.i("gatawaylsvAct:","下拉刷新..");
                        requestGatewayList();
                    }
                });
        gatewayGrid.setOnItemClickListener(itemClickListener);
        addGatewayText.setOnClickListener(menuClickListener);
        // The notice starts visible; refreshAdapter later hides it unless mode 2 has new gateways.
        noticeText.setVisibility(View.VISIBLE);
        noticeText.setOnClickListener(addNewClickListener);
    }

    /**
     * Shows the loading dialog unless it is already up, then starts the search off the UI thread;
     * its results come back to handler, whose cases 0 and 1 dismiss the dialog.
     */
    private void requestGatewayList() {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.showDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    DeviceSearcher.startSearch(GatewayListActivity.this, handler);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Created during activity construction, so it handles messages on the UI thread and may touch
     * views. Message 0 ends a search and shows the no-server toast when it carries nothing.
     * Message 1 carries a JSON array of search replies, and message 2 carries the delete reply.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null)
                        loadingDialog.dismissDialog();
                    if (msg.obj == null) {
                        ToastUtil.showShortResource(GatewayListActivity.this, R.string.NO_FIND_SERVER);
                    }
                    break;
                case 1:
                    if (loadingDialog != null)
                        loadingDialog.dismissDialog();
                    if (msg.obj != null) {
                        try {
                            JSONArray getinfor = new JSONArray(msg.obj
                                    .toString());

                            // Each reply element wraps its gateway in data[0], and name, ip and
                            // port are required. A reply missing one of them ends the loop with
                            // the earlier gateways kept, but refreshAdapter is then not called.
                            if (getinfor != null && getinfor.length() > 0) {

                                for (int i = 0; i < getinfor.length(); i++) {
                                    JSONObject item = getinfor.getJSONObject(i);
                                    item = item.getJSONArray("data")
                                            .getJSONObject(0);
                                    String devIdStr = null;
                                    GatewayInfo gatewayInfo = new GatewayInfo();
                                    String gatewayIp = item.getString("ip");

                                    gatewayInfo
                                            .setGatewayName(item.getString("name"));
                                    gatewayInfo.setGatewayIp(gatewayIp);
                                    gatewayInfo.setGatewayPort(item
                                            .getInt("port"));
                                    // The reply's devId is stored as the home id and its homeId as
                                    // the dev id; the home id is what deleteGateway sends to the
                                    // server.
                                    if (!item.isNull("devId")) {
                                        devIdStr = item.getString("devId");
                                        gatewayInfo.setHomeId(devIdStr);
                                    }
                                    if (!item.isNull("homeId")) {
                                        gatewayInfo.setDevId(item.getString("homeId"));

                                    }
                                    // A gateway whose IP is already known is skipped, even if its
                                    // name or ids differ. A new one is also counted as newly found
                                    // when its device id is not in hadAddedDevIds, and a missing
                                    // devId counts as new.
                                    if (!gatewayIps.contains(gatewayIp)) {
                                        gatewayIps
                                                .add(item.getString("ip"));
                                        gateways.add(gatewayInfo);

                                        if (!hadAddedDevIds.contains(devIdStr)) {
                                            gatewaysFound.add(gatewayInfo);
                                        }
                                    }

                                }
                                Log.i("gateways.size", gateways.size() + "");
                                Log.i("已添加数量:", addedGateways.size() + "");
                                Log.i("已添加hadAdds:", hadAdds.size() + "");
                                Log.i("新发现:", gatewaysFound.size() + "");
                                refreshAdapter();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                //删除网关结果

                    try {
                        if (msg != null && msg.obj != null) {

                            // The reply needs status and msg, and msg is toasted whatever the
                            // status; only status 1 changes the lists.
                            JSONObject objResult = new JSONObject(msg.obj.toString());
                            int status = objResult.getInt("status");
                            String result = objResult.getString("msg");
                            ToastUtil.showLong(GatewayListActivity.this, result);
                            if (status == 1) {
                                // On success the gateway leaves the added list.
                                hadAdds.remove(gatewayToDelete);
                                for (int i = 0; i < hadAdds.size(); i++) {
                                    if (hadAdds.get(i).getHomeId().equals(gatewayToDelete.getHomeId())) {
                                        hadAdds.remove(hadAdds.indexOf(gatewayToDelete));
                                    }
                                }
                                // The deleted gateway becomes a new gateway again, so in mode 2
                                // the notice count goes up by one and it can be re-added.
                                gatewaysFound.add(gatewayToDelete);
                                // The adapter is pointed back at hadAdds before refreshing.
                                gatewayAdapter.gateways = hadAdds;
                                refreshAdapter();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                default:
                    break;

            }
        }
    };
    private View.OnClickListener addNewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hands the static list of gateways found but not yet added, together with the uid, to
            // AddGatewayActivity.
            Intent intent = new Intent(GatewayListActivity.this, AddGatewayActivity.class);
            intent.putExtra("newsearchedGateways", gatewaysFound);
            intent.putExtra("uid", uid);
            Log.i("传递新增数量:", gatewaysFound.size()+"");
            startActivity(intent);
        }
    };
    private FloorInfo statusHolder = new FloorInfo();
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.i("网关列表点击:", position + "/");
            // Only mode 1 reacts to a plain grid tap; the position indexes gateways, which is the
            // list the adapter shows in that mode, and this screen finishes after opening local
            // login.
            if (loginModel == 1 && gateways != null && gateways.size() > 0 && position < gateways.size()) {
                GatewayInfo gateway = gateways.get(position);
                Intent intent = new Intent(GatewayListActivity.this, LocalLoginActivity.class);
                intent.putExtra("gatewayitem", gateway);
                intent.putExtra("loginModel", 1);
                startActivity(intent);
                finish();
            }
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 弹出dialog
            optionsDialog = new AddGatewayDialog(GatewayListActivity.this,
                    onMenuRefreshClick, null, onMenuDismissClick);
            // Offsets the options dialog by half the screen width on x, and upward by half the
            // screen height less 112 dp on y. For example, with a 1920 px height and 112 dp
            // converting to 336 px, y is -(960 - 336) = -624.
            WindowManager.LayoutParams param=optionsDialog.getWindow().getAttributes();
            param.x = ScreenUtil.getScreenWidth(GatewayListActivity.this) / 2;
            //xml中非dp的尺寸转换

            param.y=-(ScreenUtil.getScreenHeight(GatewayListActivity.this) / 2
                    - DensityUtil.dpToPx(GatewayListActivity.this, 112));
            optionsDialog.show();

        }
    };

    /**
     * Closes the options dialog, then starts the same search as pull-down refresh.
     */
    private View.OnClickListener onMenuRefreshClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
            }
            requestGatewayList();
        }
    };

    private View.OnClickListener onMenuDismissClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
            }

        }
    };
    private View.OnClickListener onSetTopClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //置顶点击
            Log.i("normalOnClick:", "置顶");
            // The view tag holds the row's position in hadAdds, and positions outside the list are
            // ignored.
            int position = (int) view.getTag();
            if (position >= 0 && position < hadAdds.size()) {
                GatewayInfo gatewayInfo = hadAdds.get(position);
                removeFromList(gatewayInfo);
            }
        }
    };
    /**
     * Opens EditGatewayAct for the tapped added gateway with the uid; onResume searches again on
     * return.
     */
    private View.OnClickListener onEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //编辑点击
            int position = (int) view.getTag();
            if (position >= 0 && position < hadAdds.size()) {
                GatewayInfo gatewayInfo = hadAdds.get(position);
                Intent intent = new Intent(GatewayListActivity.this, EditGatewayAct.class);
                intent.putExtra("editItem", gatewayInfo);//传递登录实体
                intent.putExtra("uid", uid);
                startActivity(intent);//开始新的页面
            }
        }
    };
    private View.OnClickListener onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {//删除点击
            // The view tag is the row's position in hadAdds; the delete runs on a worker thread
            // and its reply comes back as handler message 2.
            GatewayInfo gatewayInfo = hadAdds.get((int) view.getTag());
            Log.i("列表：", "删除" + gatewayInfo.getGatewayName());
            deleteGateway(gatewayInfo);
        }
    };

    /**
     * Creates the adapter on first use with the list for the current mode, and after that only
     * swaps its list and notifies. Mode 1 shows gateways and every other mode shows hadAdds. The
     * click callbacks are set again on every call.
     */
    private void refreshAdapter() {
        Log.i("showData:", loginModel + "/已添加hadAdds:" + hadAdds.size());
        if (gatewayAdapter == null) {
            if (loginModel == 1) {
                gatewayAdapter = new GatewayAdapter2(this,gateways,loginModel,uid);
                noticeText.setVisibility(View.GONE);
            } else {
                gatewayAdapter = new GatewayAdapter2(this, hadAdds,loginModel,uid);

            }
            gatewayGrid.setAdapter(gatewayAdapter);
        } else {
            Log.i("adapter:", "refresh");
            if (loginModel == 1) {
                gatewayAdapter.gateways = gateways;

            } else {
                gatewayAdapter.gateways = hadAdds;
            }
            gatewayAdapter.notifyDataSetChanged();
        }
        // Counts the searched gateways not yet added (gatewaysFound). A count of zero, or any
        // mode other than 2, hides the notice.
        int newCount = gatewaysFound.size();
        if (loginModel == 2 && newCount > 0) {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText("新发现" + newCount + "个网关,点击可以添加!");
        }
        else {
            noticeText.setVisibility(View.GONE);
        }

        gatewayAdapter.setOnPrimaryClickListener(onEditClick);//编辑
        gatewayAdapter.setOnSecondaryClickListener(onDeleteClick);//删除
        gatewayAdapter.setOnDetailClickListener(onSetTopClick);//置顶
        // pos indexes hadAdds, and local login is started in mode 2 with that gateway; unlike the
        // mode 1 tap, this screen stays open.
        gatewayAdapter.setClickCallback(new GatewayAdapter2.ItemClickListener() {
            @Override
            public void onClick(View view, int pos) {//选择点击
                Log.i("GatewayLsvAct:", "选择网关云端登录" + pos);
                GatewayInfo gatewayInfo = hadAdds.get(pos);
                Intent intent = new Intent(GatewayListActivity.this, LocalLoginActivity.class);
                intent.putExtra("cloudLoginItem", gatewayInfo);//传递登录实体
                intent.putExtra("loginModel", 2);
                startActivity(intent);//开始新的页面

            }
        });
    }

    private void removeFromList(GatewayInfo gatewayInfo) {
        GatewayInfo[] gates = new GatewayInfo[hadAdds.size()];

        int i = 0;
        for (int j = 0; j < hadAdds.size(); j++) {
            gates[0] = gatewayInfo;
            if (!hadAdds.get(j).equals(gatewayInfo)) {
                gates[i] = hadAdds.get(j);
                i++;
            }
        }
        for (int j = 0; j < gates.length; j++) {
            // slots that were never filled stay empty
            if (gates[j] != null) {
                Log.i("gates:", gates[j].getGatewayName() + "");
            }
        }
    }

    /**
     * Records the gateway for handler, sends the uid and the gateway's home id to
     * WebServiceApi.modifyGw, and posts the JSON reply as message 2. If the call throws, nothing
     * is posted, so the list and the toast stay unchanged.
     */
    private void deleteGateway(final GatewayInfo gateway) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.i("删除网关:", gateway.getGatewayName());
                    gatewayToDelete = gateway;
                    JSONObject objResult = WebServiceApi.modifyGw(uid, gateway.getHomeId(), null, -1, 2, gateway);
                    Message m = handler.obtainMessage();
                    m.what = 2;
                    m.obj = objResult;
                    m.sendToTarget();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

}
