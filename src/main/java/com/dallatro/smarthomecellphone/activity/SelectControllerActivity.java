/*
 * Collects controllers from four server lists and lets the user pick one, which goes back to the
 * caller with RESULT_OK under the "type" extra. initViews wires up the list and buttons, then
 * requestControllers schedules the IR, air-conditioner, wifi and security requests on separate
 * timers. The handler parses each reply, appends its controllers to the shared controllerList
 * through addControllers and sets that source's loaded flag; the security list is first narrowed
 * to zwave315 entries. The loading dialog closes only after all four flags are set, so it stays up
 * until every request has been answered.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.RichTextAdapter;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**选择控制器**/
public class SelectControllerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initViews, and the handler uses it for strings and toasts; requests start at
     * the end of initViews, so no reply is handled before it is set.
     */
    private SelectControllerActivity activity;

    private SendDataDialog controllerLoadingDialog;
    private ListView listView;
    private RichTextAdapter adapter;
    private List<Electric> controllerList;
    private ImageView backButton;
    private TextView settingButton;
    private ProgressBar progressBar;




    /**
     * There is one flag per source, set when that source's reply is handled, whether it succeeded
     * or not, and together they decide when the loading dialog is dismissed.
     */
    private boolean irLoaded = false;   //是否已经获取了红外控制器信息
    private boolean acLoaded = false;
    private boolean wifiLoaded = false;
    private boolean securityLoaded = false;

    private String deviceId;

    /**
     * Created with the no-argument constructor while the activity is built, so messages sent
     * through it are handled on the main thread even though the requests go out from timer
     * threads; controllerList and the adapter are therefore changed on that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // These defaults stand if msg.obj is not valid JSON: jsonObject stays null, status is
            // 0 and message is the generic error string. Every list branch then adds nothing but
            // still marks its source loaded.
            JSONObject jsonObject = null;
            int status = 0;
            String message = activity.getString(R.string.ERROR);
            try {
                jsonObject = new JSONObject(msg.obj.toString());
                status = jsonObject.getInt("status");
                message = jsonObject.getString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (msg.what) {

                // Only failures are reported here; a status of 1 shows nothing.
                case R.string.control_back_result:
                    if (status != 1)
                        ToastUtil.showLong(activity, message);
                    break;

                case 1001: //获取红外控制器列表
                    if (jsonObject != null && status == 1){
                        try {
                            addControllers(jsonObject.getJSONArray("data"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Set outside the success check, so an empty or failed IR reply still lets the
                    // dialog close; the three other sources work the same way.
                    irLoaded = true;
                    break;
                case 1002: //获取空调控制器列表
                    if (jsonObject != null && status == 1) { //获取空调列表
                        try {
                            addControllers(jsonObject.getJSONArray("data"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    acLoaded = true;
                    break;

                case 1003: //获取wifi控制器列表
                    if (jsonObject != null && status == 1) {
                        try {
                            addControllers(jsonObject.getJSONArray("data"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    wifiLoaded = true;
                    break;

                case 1018: //获取安防控制器列表
                    if (jsonObject != null && status == 1) {
                        try {
                            // Only entries whose ElectricType is exactly zwave315 are kept, e.g. a
                            // data array of three items with one zwave315 entry adds one
                            // controller.
                            JSONArray zwave315Array = new JSONArray();
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject dataObject = dataArray.getJSONObject(i);
                                // A security entry without ElectricType makes getString throw,
                                // which is caught below and drops the whole security list.
                                if(dataObject.getString("ElectricType").equals("zwave315")){ //取出315的控制器
                                    zwave315Array.put(dataObject);
                                }
                            }
                            addControllers(zwave315Array);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    securityLoaded = true;
                    break;
            }

            // The non-short-circuit & gives the same result as && here. The dialog is dismissed
            // when the fourth source is marked loaded, in whatever order the replies arrive.
            if (irLoaded & acLoaded & wifiLoaded & securityLoaded){
                controllerLoadingDialog.dismissDialog();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.inflateWithStatusBar(this,
                R.layout.activity_ele_controller);
        initViews();

    }

    private void initViews() {
        activity = this;
        // devId is appended to the air-conditioner and wifi request URLs; if the extra is absent,
        // string concatenation sends the text null.
        deviceId = getIntent().getStringExtra("devId");
        controllerList = new ArrayList<>();
        controllerLoadingDialog = new SendDataDialog(this);
        progressBar = (ProgressBar) activity.findViewById(R.id.pb);
        listView = (ListView) activity.findViewById(R.id.lvEleController);
        adapter = new RichTextAdapter(this, controllerList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(createItemClickListener());

        backButton = (ImageView) activity.findViewById(R.id.img_back_roomlist);
        backButton.setOnClickListener(this);

        settingButton = (TextView) activity.findViewById(R.id.tv_roomlist_setting);
        settingButton.setOnClickListener(this);

        // Loading starts last, after the adapter and the handler's activity reference are in
        // place.
        requestControllers();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_roomlist:
            // Both the back icon and the settings text close the screen without setting a result,
            // so the caller gets RESULT_CANCELED.
            case R.id.tv_roomlist_setting:
                activity.finish();
                break;
        }

    }

    /**
     * 网络请求获取全部控制器信息
     */
    public void requestControllers() {
        // The dialog is shown only while the activity is not finishing.
        if (!activity.isFinishing())
            controllerLoadingDialog.showDialog();

        // Each request gets its own Timer, staggered at 0, 300, 600 and 900 ms, so the four sends
        // start one after another on separate timer threads; the replies can still arrive in any
        // order.
        new Timer().schedule(new TimerTask() {//获取红外控制器列表
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1001;
                sendDatatoServer("getIR2List", msg, true);
            }
        }, 0);

        new Timer().schedule(new TimerTask() {//获取空调控制器列表
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1002;
                sendDatatoServer("getACList?devId=" + deviceId, msg, true);
            }
        }, 300);

        new Timer().schedule(new TimerTask() {//获取wifi控制器列表
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1003;
                sendDatatoServer("wifiGetAllController?devId=" + deviceId, msg, true);
            }
        }, 600);

        new Timer().schedule(new TimerTask() { //获取安防控制器列表
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1018;
                sendDatatoServer("getSecurityList", msg, true);
            }
        }, 900);
    }

    /**
     * 将指定的一批控制器添加到指定的集合中
     * @param array 待添加的控制器信息数组
     * @throws JSONException
     */
    private synchronized void addControllers(JSONArray array) throws JSONException {
        // A null or empty array adds nothing and skips the adapter refresh.
        if (array != null && array.length() > 0){
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                int eleId = jsonObject.getInt("ElectricID");
                String eleName = jsonObject.getString("ElectricName");
                // ElectricType and NodeId are optional, since a JSON null or a missing key gives
                // an empty type and node ID -1. ElectricID, ElectricName, ElectricIcon and
                // IsFailed are required, and getInt/getString throws when one is missing.
                String eleType = jsonObject.isNull("ElectricType") ? "" : jsonObject.getString("ElectricType");
                String eleImg = jsonObject.getString("ElectricIcon");
                int eleNodeId = -1;
                if (!jsonObject.isNull("NodeId")) {
                    eleNodeId = jsonObject.getInt("NodeId");
                }
                int eleIsFailed = jsonObject.getInt("IsFailed");

                Electric electric = new Electric();
                electric.setElectricId(eleId);
                // devId is set only when present; otherwise the Electric keeps its own default.
                if (!jsonObject.isNull("devId")) {
                    electric.setDeviceId(jsonObject.getString("devId"));
                }
                electric.setElectricName(eleName);
                electric.setElectricType(eleType);
                electric.setElectricNodeId(eleNodeId);
                electric.setElectricIsFailed(eleIsFailed);
                electric.setElectricImg(eleImg);

                // Entries are appended and never replaced, so the list grows source by source in
                // reply order, and a controller returned by two sources appears twice.
                controllerList.add(electric);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 创建条目的点击监听对象
     * @return 条目的点击监听对象
     */
    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Electric comes from the row view's tag rather than from controllerList by
                // position, so this relies on RichTextAdapter tagging each row with its Electric.
                Electric ele = (Electric) view.getTag();
                Intent intent = new Intent();
                // The chosen controller travels back under the key "type" with RESULT_OK, and the
                // screen then closes.
                intent.putExtra("type", ele);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
