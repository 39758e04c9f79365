/*
 * Runs a self-check of the host and shows the devices that failed it. It also lets the user repair
 * failed nodes, either one at a time or all together. Each request goes out through
 * sendDatatoServer with a Message whose what code picks the case in handler that handles the
 * reply. A finished result can also arrive as a "com.dallatro.smarthome.selfcheck" broadcast, and
 * that path runs the same finishing steps as the old-protocol reply. The handler cases, the
 * receiver, the buttons and the stop timer all read and write isChecking, resultJson,
 * selfCheckItems and selectedIndex. The host's cameraVersion decides which protocol codes are
 * used, with thresholds at 331 for checking and 520 for repairing.
 */
package com.dallatro.smarthomecellphone.set;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.EventRecord;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.landalia.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler reply, broadcast and animator callback touches views from initViews and the
 * dialogs, so those must be built before the first request is sent.
 */
public class SelfCheckingActivity extends BaseActivity {

    private static final String TAG = SelfCheckingActivity.class.getSimpleName();

    ActionBar titleBar;

    private ProgressDialog progressDialog;
    public TextView statusText;
    public ImageView circleOk;
    public ImageView circleRotate;
    public ImageView circleBg;
    public Button stopButton;
    public FrameLayout iconLayout;
    public ListView errorListView;
    /**
     * Holds only the records whose status is not 1, filled by showResult. The adapter keeps this
     * same list object, so changes here show up after notifyDataSetChanged.
     */
    public List<EventRecord> selfCheckItems;
    public SelfCheckAdapter adapter;
    /**
     * Set from a broadcast or from an old-protocol reply with status 112. The title-bar repair
     * button does nothing until this is non-null.
     */
    public JSONObject resultJson;
    //是否正在自检
    private boolean isChecking;
    public int screenWidth;
    public int screenHeight;
    public ObjectAnimator rotateAnimator;
    public LinearLayout resultLayout;
    public SelfCheckReceiver receiver;
    public RelativeLayout rootLayout;
    private CustomAlertDialog repairDialog;

    /**
     * Position in selfCheckItems of the last failed item whose repair icon was tapped. Case 102
     * reads it when the reply arrives, so a second tap before that reply overwrites it.
     */
    public int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_self_checking);

        initTitleBar();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;//获取屏幕宽度
        screenHeight = dm.heightPixels;//获取屏幕高度
        Logger.logVerbose(TAG, "onCreate()  width = " + screenWidth + " ；" + " height = " + screenHeight);

        // The order matters. The receiver is registered before startChecking so a quick result
        // broadcast is not lost. initViews must run before initRotateAnimator, because the
        // animator targets circleRotate, which is null until initViews finds it.
        registerReceivers();
        initProgressDialog();
        initViews();
        initRepairDialog();
        initRotateAnimator();

        // The check starts as soon as the screen opens, with no user action.
        startChecking();
    }

    //初始化标题栏
    public void initTitleBar() {
        titleBar = new ActionBar(this);
        titleBar.setTitle(getString(R.string.setting_assist_host_systemselfcheck));
        // The update button repairs all nodes, but only after a result exists. While a check runs
        // it just shows a toast, and with no result it does nothing.
        titleBar.setSaveButton(getString(R.string.ele_op_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecking) {
                    ToastUtils.show(SelfCheckingActivity.this, getString(R.string.selfcheck_now));
                } else if (resultJson != null) {
                    repair();
                }
            }
        });
        titleBar.setCancelButton(getString(R.string.back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving during a check asks for confirmation first, so the host is told to stop
                // instead of being left mid-check.
                if (isChecking)
                    showStopDialog();
                else
                    finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the title-bar back button. It returns false and
        // never reaches super, while every other key goes to super.
        boolean isDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChecking)
                showStopDialog();
            else
                finish();
        } else
            isDown = super.onKeyDown(keyCode, event);
        return isDown;
    }

    /**
     * 中断自检弹框提示
     */
    private void showStopDialog() {
        // Only the positive button acts, and it sends the stop command through stopChecking.
        CustomAlertDialog stopDialog = new CustomAlertDialog(this);
        stopDialog.createView()
                .setMessage(getString(R.string.is_stop_checking))
                .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopChecking();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void registerReceivers() {
        // "selfcheck" brings the finished check result and "repair" brings the outcome of a
        // repair-all.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallatro.smarthome.selfcheck");
        filter.addAction("com.dallatro.smarthome.repair");
        receiver = new SelfCheckReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregisters the receiver registered in onCreate so that broadcasts do not reach a
            // destroyed activity.
            unregisterReceiver(receiver);
        }
        // Stops the spinning ring so it does not keep animating a view of a destroyed screen.
        if (rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    // init UI
    private void initViews() {
        statusText = (TextView) findViewById(R.id.tv_selfchecking_status);
        stopButton = (Button) findViewById(R.id.btn_selfchecking_stop);
        circleBg = (ImageView) findViewById(R.id.iv_checking_circle_bg);
        iconLayout = (FrameLayout) findViewById(R.id.fl_selfchecking_icon);
        circleOk = (ImageView) findViewById(R.id.iv_checking_circle_ok);
        circleRotate = (ImageView) findViewById(R.id.iv_checking_circle_rotate4);

        // The circles are sized from the screen width. For example, 1080 px wide gives 930 px.
        // circleBg and circleOk share one params object, so both get the same size.
        int imageWidth = screenWidth - 150;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleBg.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        circleBg.setLayoutParams(params);
        circleOk.setLayoutParams(params);

        FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) circleRotate.getLayoutParams();
        // The rotating ring keeps a 334:564 ratio to the outer circle. Multiplying before dividing
        // keeps integer precision: 334 * 930 / 564 = 550 px.
        childParams.width = 334 * imageWidth / 564;
        childParams.height = 334 * imageWidth / 564;
        circleRotate.setLayoutParams(childParams);

        errorListView = (ListView) findViewById(R.id.listview_selfcheck_err);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_selfchecking);
        resultLayout = (LinearLayout) findViewById(R.id.ll_listview_selfcheck);

        FrameLayout.LayoutParams resultParams = (FrameLayout.LayoutParams) resultLayout.getLayoutParams();
        // The result panel takes half the screen height. playResultAnimation slides it up from
        // screenHeight to 0.
        resultParams.height = screenHeight / 2;
        resultLayout.setLayoutParams(resultParams);
        selfCheckItems = new ArrayList<>();
        adapter = new SelfCheckAdapter(this);
        adapter.setItems(selfCheckItems);
        errorListView.setAdapter(adapter);

        stopButton.setOnClickListener(createStopClickListener());
    }


    //自检修复进度条*******************************************************************************
    private void initProgressDialog() {
        // Covers a single-node repair (updateRouter). Case 102 dismisses it, or case 0 does if
        // dismissTask fires after 30 s.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.is_repairing));
    }

    private View.OnClickListener createStopClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logVerbose(TAG, "按钮被点击...isChecking = " + isChecking);
                if (isChecking) {
                    Logger.logVerbose(TAG, "按钮被点击...");
                    stopChecking();
                } else if (stopButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.selfcheck_start))) {
                    startChecking();
                }
            }
        };
    }

    //停止自检*************************************************************************************
    private void stopChecking() {
        // isChecking is cleared 8000 ms later even if the host never replies. This runs on the
        // Timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isChecking = false;
            }
        }, 8000);

        statusText.setText(getString(R.string.selfcheck_stopping));
        // The stop request is sent off the UI thread. Its reply comes back as what 1001.
        new Thread() {
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1001;
                sendDatatoServer("stopSelfChecking\r\n", msg);
            };
        }.start();

    }

    private void startChecking() {
        Logger.logVerbose(TAG, "准备自检..." + "SysApplication.version=" + SysApplication.cameraVersion);
        Message msg = handler.obtainMessage();
        // The version picks the protocol. For example, 331 or above uses what 301, so a reply with
        // status 1 starts the spinner. 330 uses what 120, where the full result can come back in
        // the reply itself.
        if (SysApplication.cameraVersion >= 331) {
            msg.what = 301;
        } else
            msg.what = 120;

        // Unlike stopChecking, this request is sent from the calling thread, which in onCreate and
        // the stop button is the UI thread.
        sendDatatoServer("selfChecking\r\n", msg, false);
    }

    /**
     * 展示自检结果
     *
     * @param resultJson 自检结果json
     */
    private void showResult(JSONObject resultJson) {
        try {
            // The fields are mapped crosswise: count→type, eleName→description, icon→name,
            // nodeId→timestamp, roomName→icon and time→level. The adapter reads them back by the
            // same mapping.
            JSONArray devices = resultJson.getJSONArray("data");
            for (int i = 0; i < devices.length(); i++) {
                EventRecord record = new EventRecord();
                JSONObject device = devices.getJSONObject(i);

                record.setType(device.getInt("count"));
                //设备名称
                record.setDescription(device.getString("eleName"));
                //图标
                record.setName(device.getString("icon"));
                //设备编号
                record.setTimestamp(device.getLong("nodeId"));
                //使用地点
                record.setIcon(device.getString("roomName"));
                //自检状态
                record.setStatus(device.getInt("status"));
                record.setLevel(device.getInt("time"));
                // devId is optional, and a JSON null leaves remark unset instead of throwing.
                if (!device.isNull("devId"))
                    record.setRemark(device.getString("devId"));
                // Only non-passing devices are listed. Records are appended to the existing list,
                // and if parsing fails at one element, the elements before it stay added.
                if (record.getStatus() != 1)
                    selfCheckItems.add(record);
            }
        } catch (JSONException e) {
            // A missing key ends the loop, but the adapter below is still refreshed with whatever
            // was added.
            e.printStackTrace();
        }
        adapter.setItems(selfCheckItems);
        adapter.notifyDataSetChanged();

    }

    // 开始展示动画
    private void playResultAnimation() {
        float scale = 1;
        float iconScale = (float) 0.72;
        float iconAlpha = 1;
        // The height is read when the animation starts. For example, 800 px gives a lift of 112 px
        // (14%). If the layout has not been measured yet, the height is 0 and there is no lift.
        int height = iconLayout.getHeight();

        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(circleBg,
                "alpha", scale, 0f);// 后面是透明度
        ObjectAnimator icAlpha = ObjectAnimator.ofFloat(circleOk,
                "alpha", 0f, iconAlpha);// 后面是透明度
        ObjectAnimator ciAlpha = ObjectAnimator.ofFloat(circleRotate,
                "alpha", scale, 0f);// 后面是透明度
        ObjectAnimator resAlpha = ObjectAnimator.ofFloat(resultLayout, "translationY", screenHeight, 0);// for show error info
        ObjectAnimator icScaleX = ObjectAnimator.ofFloat(iconLayout, "scaleX", 1, iconScale);
        ObjectAnimator icScaleY = ObjectAnimator.ofFloat(iconLayout, "scaleY", 1, iconScale);
        ObjectAnimator icHeight = ObjectAnimator.ofFloat(iconLayout, "translationY", 0,
                -(float) (height * 0.14));
        // The no-failures toast waits for the 1000 ms animation to end. Both callers fill
        // selfCheckItems right after starting it, so the list is complete by the time the toast is
        // decided.
        icScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.v("dev--selfcheck", "icon结束高度：" + iconLayout.getHeight());
                if (selfCheckItems.size() <= 0) {
                    Toast.makeText(SelfCheckingActivity.this, getString(R.string.no_faild_ele), Toast.LENGTH_LONG).show();
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        // All seven animators run at the same time, and each one takes the set's 1000 ms duration
        // and decelerating interpolator.
        set.playTogether(bgAlpha, icAlpha, resAlpha, icScaleX, icScaleY, icHeight, ciAlpha);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    private void openDetail(JSONObject js) {
        Intent intent = new Intent();
        intent.setClass(this, SelfCheckActivity.class);
        // The whole status-113 reply is passed on as a string under "selfcheck".
        intent.putExtra("selfcheck", js.toString());
        startActivity(intent);
    }

    //Receiver返回*********************************************************************************
    class SelfCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action can only be one of the two in the filter, so getAction is not null here.
            if (intent.getAction().equals("com.dallatro.smarthome.selfcheck")) {
                String strrede = intent.getStringExtra("data");

                Logger.logInfo(TAG, "SelfCheckReceiver接收到：" + strrede);
                // The raw string is saved before parsing, so it is stored even when it is not
                // valid JSON. In that case resultJson keeps its earlier value.
                AppPreferences.saveSelfCheckData(SelfCheckingActivity.this, strrede);
                try {
                    resultJson = new JSONObject(strrede);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These are the same finishing steps as case 120 with status 112. showResult runs
                // only if some result JSON is present.
                isChecking = false;
                playResultAnimation();
                rotateAnimator.cancel();
                statusText.setText(getString(R.string.selfcheck_finish));
                stopButton.setVisibility(View.GONE);

                titleBar.setTitle(getString(R.string.selfcheck_finish));
                resultLayout.setVisibility(View.VISIBLE);
                circleOk.setVisibility(View.VISIBLE);
                if (resultJson != null)
                    showResult(resultJson);

            } else if (intent.getAction().equals("com.dallatro.smarthome.repair")) {
                String strrede = intent.getStringExtra("data");
                Logger.logInfo(TAG, "repairResultReceiver接收到：" + strrede);
                // A repair broadcast only closes the repair dialog. Its data is logged but not
                // parsed.
                isChecking = false;
                repairDialog.cancel();
            }
        }

    }

    class SelfCheckAdapter extends BaseAdapter {

        public Context context;
        public LayoutInflater inflater;
        public List<EventRecord> items;
        public ViewHolder holder;

        /**
         * The item list comes separately through setItems, which must be called before the
         * ListView asks for a count.
         */
        public SelfCheckAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setItems(List<EventRecord> items) {
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return items.size();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled. A new row is inflated only when there is no convertView, and its
            // child views are cached in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_selfcheck_detail, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_selfcheck_detial);
                holder.place = (TextView) convertView.findViewById(R.id.tv_item_selfcheck_place);
                holder.room = (TextView) convertView.findViewById(R.id.tv_item_selfcheck_room);
                holder.status = (TextView) convertView.findViewById(R.id.tv_item_selfcheck_status);
                holder.settingIcon = (ImageView) convertView.findViewById(R.id.iv_item_selfcheck_setting);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final EventRecord record = items.get(position);
            holder.icon.setImageResource(DeviceIconResolver.getImageIcon(record.getName()));
            holder.place.setText(record.getDescription());
            holder.room.setText(record.getIcon());

            // Only failed records are added, so this success branch shows up only after case 102
            // has set a record's status to 1 and the list has been refreshed.
            if (record.getStatus() == 1) {
                holder.status.setText(getString(R.string.node_success));
                holder.settingIcon.setImageResource(R.drawable.sefl_check_success);
            } else {
                holder.status.setText(getString(R.string.node_fail));
                holder.settingIcon.setImageResource(R.drawable.sefl_check_error);
                holder.settingIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position and node id are captured at the time of the tap. The 30 s
                        // dismissTask closes the progress dialog if the host never answers.
                        selectedIndex = position;
                        final long nodeId = record.getTimestamp();
                        progressDialog.show();
                        handler.postDelayed(dismissTask, 30 * 1000);
                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = 102;
                                // Sent on a background thread with what 102, which marks this row
                                // as passed if the reply status is 1.
                                sendDatatoServer("updateRouter?nid=" + nodeId + "\r\n", msg);
                            }
                        }.start();
                    }
                });
            }
            return convertView;
        }
    }


    //线程间数据共享******************************************************************************
    private Handler handler = new JsonResponseHandler() {

        @Override
        public void handleMessage(Message msg) {
            // super.handleMessage runs first. Case 301 reads the status and msg fields inherited
            // from JsonResponseHandler instead of parsing msg.obj itself.
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismissDialog();
            }
            Logger.logVerbose(TAG, "handler...handleMessage()...what=" + msg.what);
            switch (msg.what) {
                case 0:
                    // Comes from dismissTask after the 30 s limit. Removing the callback stops a
                    // second queued copy from firing again.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    handler.removeCallbacks(dismissTask);
                    break;
                case 102:
                    Logger.logVerbose(TAG, "ClientSocket.STATUS_BACKSTATUS...");
                    if (msg.obj != null) {
                        try {
                            JSONObject result = new JSONObject(msg.obj.toString());
                            // On failure the host's message is shown. On success, the item at
                            // selectedIndex is marked as passed and redrawn with the success icon.
                            if (result.getInt("status") != 1) {
                                ToastUtil.showLong(SelfCheckingActivity.this, result.getString("msg"));
                            } else {
                                selfCheckItems.get(selectedIndex).setStatus(1);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog closes on any reply, even one that is empty or cannot be parsed.
                    // dismissTask stays queued and later finds it already closed.
                    progressDialog.dismiss();
                    break;
                case 301: {

                    Logger.logVerbose(TAG, "新版主机自检返回..." + msg.obj);
                    // Both 1 and 111 mean the check is running and start the spinner, and 111 also
                    // shows the host's message. Any other status resets the button to the start
                    // label so the user can retry.
                    if (status == 1) {
                        statusText.setText(getString(R.string.selfcheck_now));
                        stopButton.setText(getString(R.string.selfcheck_stop));
                        isChecking = true;
                        rotateAnimator.start();
                    } else if (status == 111) {
                        statusText.setText(getString(R.string.selfcheck_now));
                        stopButton.setText(getString(R.string.selfcheck_stop));
                        isChecking = true;
                        ToastUtil.showLong(SelfCheckingActivity.this, this.msg);
                        rotateAnimator.start();
                    } else {
                        isChecking = false;
                        statusText.setText("");
                        stopButton.setText(getString(R.string.selfcheck_start));
                        ToastUtil.showLong(SelfCheckingActivity.this, this.msg);
                    }

                    break;
                }
                case 120:
                    Logger.logVerbose(TAG, "老版主机自检返回..." + msg.obj);
                    String ms = "";
                    JSONObject js = null;
                    int un = 0;
                    // An empty reply changes nothing, not even the spinner. If parsing fails, un
                    // stays 0 and the else branch shows ms, which may be empty.
                    if (msg.obj != null) {
                        try {
                            js = new JSONObject(msg.obj.toString());
                            un = js.getInt("status");
                            ms = js.getString("msg");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        handler.removeCallbacks(timeoutTask);
                        // Status 112 means the result is finished, and it is handled the same way
                        // as the selfcheck broadcast. 111 means the check is still running, and
                        // 113 opens the detail screen with the reply.
                        if (un == 112) {
                            isChecking = false;
                            // 开始展示动画
                            playResultAnimation();

                            AppPreferences.saveSelfCheckData(SelfCheckingActivity.this, js.toString());
                            resultJson = js;
                            stopButton.setVisibility(View.GONE);
                            isChecking = false;
                            statusText.setText(getString(R.string.selfcheck_finish));
                            titleBar.setTitle(getString(R.string.selfcheck_finish));
                            resultLayout.setVisibility(View.VISIBLE);
                            circleOk.setVisibility(View.VISIBLE);
                            showResult(js);
                        } else {
                            ToastUtil.showLong(SelfCheckingActivity.this, ms);
                            if (un == 111) {
                                statusText.setText(getString(R.string.selfcheck_now));
                                stopButton.setText(getString(R.string.selfcheck_stop));
                                isChecking = true;
                            } else if (un == 113) {
                                openDetail(js);
                                AppPreferences.saveSelfCheckData(SelfCheckingActivity.this, js.toString());
                            }
                        }
                        // Reached for every parsed or unparsed non-null reply, so the spinner is
                        // stopped even for status 111.
                        rotateAnimator.cancel();
                    }
                    break;
                case 1001:
                    Logger.logVerbose(TAG, "停止自检...并且不能立即控制电器,需要休眠...");
                    if (msg.obj != null) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(msg.obj.toString());
                            ToastUtil.showLong(SelfCheckingActivity.this, obj.getString("msg"));
                            // The host's message is always shown, but only status 1 resets the
                            // screen to a state that can be started again.
                            if (obj.getInt("status") == 1) {
                                stopButton.setText(getString(R.string.selfcheck_start));
                                isChecking = false;
                                rotateAnimator.cancel();
                                statusText.setText(getString(R.string.selfcheck_is_stopped));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case 1003:
                    try {
                        JSONObject json = new JSONObject(msg.obj + "");
                        // Newer hosts (520 and above) show the repair dialog only after the host
                        // accepts the repair.
                        if (json.getInt("status") == 1) {
                            repairDialog.show();
                        } else {
                            ToastUtil.showLong(SelfCheckingActivity.this, json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    break;
                case 1002:
                    try {
                        JSONObject json = new JSONObject(msg.obj + "");
                        // Reply to stopRepair. Both branches show the host's message, whatever the
                        // status.
                        if (json.getInt("status") == 125) {
                            ToastUtil.showLong(SelfCheckingActivity.this, json.getString("msg"));
                        } else {
                            ToastUtil.showLong(SelfCheckingActivity.this, json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    break;
                case 1004: {
                    try {
                        JSONObject json = new JSONObject(msg.obj + "");
                        int status = json.getInt("status");
                        // Older hosts already show the dialog in repair(). Status 1 turns it into
                        // a completion notice, and any other status closes it.
                        if (status == 1) {
                            repairDialog.setMessage(getString(R.string.repair_complete));
                        } else {
                            repairDialog.cancel();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                    break;
                }
                // A string resource id is used as a what code. Only status 117 gives the user any
                // feedback.
                case R.string.UPDATE_STATUS:
                    Logger.logVerbose(TAG, "R.string.UPDATE_STATUS...");
                    try {
                        JSONObject json = new JSONObject(msg.obj + "");
                        if (json.getInt("status") == 117) {
                            ToastUtil.showLong(SelfCheckingActivity.this, json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                    break;
            }
        }

    };

    /**
     * Posts what 300. No switch case handles that value, so only the code before the switch runs
     * for it.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = 300;
            handler.sendMessage(msg);
        }

    };

    public static void launch(Context context, String data) {
        Intent intent = new Intent(context, SelfCheckingActivity.class);
        // Starts this screen with the given data stored under "selfcheckResult".
        intent.putExtra("selfcheckResult", data);
        context.startActivity(intent);
    }

    //修复*****************************************************************************************
    private void repair() {
        Message msg = handler.obtainMessage();
        // Uses the same 520 threshold as initRepairDialog, so the dialog built there matches the
        // protocol chosen here. For example, version 519 shows the dialog right away and expects a
        // what 1004 reply.
        if (SysApplication.cameraVersion >= 520) {
            msg.what = 1003;
        } else {
            msg.what = 1004;
            repairDialog.show();
        }

        sendDatatoServer("repair\r\n", msg, false);
    }

    private void initRepairDialog() {
        // Only hosts at 520 or above get a stop button. It sends stopRepair on a background
        // thread, and the reply comes back as what 1002.
        if (SysApplication.cameraVersion < 520) {
            repairDialog =
                    new CustomAlertDialog(this).createView()
                            .setTitle(getString(R.string.prompt))
                            .setMessage(getString(R.string.ele_op_is_repairing));
        } else {
            repairDialog = new CustomAlertDialog(this).createView()
                    .setTitle(getString(R.string.prompt))
                    .setMessage(getString(R.string.ele_op_is_repairing))
                    .setPositiveButton(getString(R.string.stop_repair), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new Thread() {
                                public void run() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1002;
                                    sendDatatoServer("stopRepair\r\n", msg, false);
                                }
                            }.start();
                        }
                    });
        }
    }

    private void initRotateAnimator() {
        if (rotateAnimator == null) {
            // Built only once, after initViews has set circleRotate. The 4000 ms linear turn gives
            // a steady speed, and 200 repeats make 201 turns, about 804 s in total.
            rotateAnimator = ObjectAnimator.ofFloat(circleRotate, "rotation", 0, 360f);
            rotateAnimator.setDuration(4000);
            rotateAnimator.setRepeatCount(200);
            rotateAnimator.setInterpolator(new LinearInterpolator());
        }
    }

    private Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            // Sends what 0 to handler, where case 0 closes the single-node repair dialog once the
            // 30 s wait has passed.
            msg.sendToTarget();
        }
    };

    /**
     * Caches one row's child views so that rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView room;
        public TextView place;
        public TextView status;
        public ImageView settingIcon;
        public ImageView icon;
    }

}
