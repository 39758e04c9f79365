/*
 * Shows the devices the user has recently controlled, as fetched from the host, and lets the user
 * control each one in place, open its detail screen, delete one entry or clear the whole list.
 * Each request goes through sendMessage with a Message from messageHandler. The Message's what
 * code (1024 history, 1066 delete one, 1067 clear all, 1022 device control) tells handleMessage
 * which reply it is handling. A history reply goes to setHistoryData, which rebuilds electricList
 * and the parallel statusJson array, both indexed by grid position, and wires the adapter's
 * control listeners. Control listeners record currentPosition, currentSubIndex, lastStatus and
 * newStatus before calling sendControl. The 1022 reply then rolls back or commits that status in
 * updateStatusAfterControl and reloads the history.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.RoomControlAdapter;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.eleactivity.Dimmer;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.AlarmDialogHelper;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the history grid, the draggable clear button and the state of the device control in
 * progress; most handlers call getActivity(), so they expect the fragment to be attached.
 */
public class ControlHistoryFragment extends BaseFragment {
    private Context context;
    private LinearLayout headLayout;
    private PullDownToRefreshGridView refreshGridView;
    private RoomControlAdapter historyAdapter;
    private ImageView emptyImage;
    /**
     * Models shown in the grid; entry i lines up with entry i of statusJson, and every control
     * listener relies on that pairing when it turns a tapped position into a command.
     */
    private ArrayList<Electric> electricList = new ArrayList<Electric>();
    //清空history
    private ImageButton clearButton;//清除历史记录按钮
    /**
     * Bounds for dragging the clear button, set once in onCreate: the right edge may not pass
     * screenWidth and the bottom edge may not pass maxBottom.
     */
    private int screenWidth, maxBottom;
    /**
     * Raw screen coordinates of the previous touch event; they are reset on each down and after
     * each move, so a move shifts the button only by the distance since the last event.
     */
    private int lastRawX, lastRawY;
    private CustomAlertDialog alertDialog;
    private String logTag = "ControlHistroyFrg";
    //电器
    private int currentPosition = -1,//当前操作的电器位置
            currentSubIndex = -1;//当前操作的多路电器子电器位置
    /**
     * newStatus is the value just requested and lastStatus the value to restore if the host
     * reports failure; multi-lamp toggles use 0 and 255, switches use 0 and 1, and sliders use the
     * seek progress.
     */
    private int newStatus = -1,//新一次的控制结果
            lastStatus = -1;//控制前一次的状态
    /**
     * statusJson holds the raw JSON object of each listed device, in the same order as
     * electricList; commands are built from it and its Status fields are rewritten after control
     * replies.
     */
    private JSONArray rawDevices = null,statusJson = null;
    /**
     * Set by a long press and read later by deleteSelectedHistory when the user confirms the
     * delete dialog.
     */
    private Electric selectedElectric;
    /**
     * Confirmation first: only the positive button calls clearHistory, and the negative button
     * passes no listener, so cancel just closes the dialog.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog = new CustomAlertDialog(getActivity())
                    .createView().setTitle(getString(R.string.msg_alert_title)).setMessage(getString(R.string.msg_sure_clear_history))
                    .setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearHistory();
                        }
                    });
            alertDialog.show();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // Keeps the dragged button's bottom edge 150 pixels above the screen height; for example,
        // a 1920-pixel-high display gives a maxBottom of 1770.
        maxBottom = displayMetrics.heightPixels - 150;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ControlHistroy==", "onCreateView");
        context = getActivity();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_control_histroy, null);
        headLayout = (LinearLayout) view.findViewById(R.id.head);
        emptyImage = (ImageView)view.findViewById(R.id.img);
        refreshGridView = (PullDownToRefreshGridView)view.findViewById(R.id.gv);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,17f);
        // The pull-to-refresh wrapper supplies its own view, which is added into the head layout
        // with a layout weight of 17 rather than being placed by the inflated layout.
        headLayout.addView(refreshGridView.getView(), layoutParams);
        refreshGridView.setonRefreshListener(refreshListener);
        clearButton = (ImageButton)view.findViewById(R.id.imgbtn_clear);
        // A touch listener drives the button instead of a click listener, and it returns true to
        // consume every event, so the button follows a drag and each ACTION_UP, even one ending a
        // drag, opens the clear confirmation.
        clearButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int left,top,right,bottom;
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = (int)event.getRawX();
                        lastRawY = (int)event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Distance moved since the previous event, in raw screen pixels.
                        int dx = (int)event.getRawX() - lastRawX;
                        int dy = (int)event.getRawY() - lastRawY;
                        left = v.getLeft() + dx;
                        top = v.getTop() + dy;
                        right = v.getRight() + dx;
                        bottom = v.getBottom() + dy;
                        // Each edge is clamped while the width and height are kept; for example,
                        // with width 100 and screenWidth 1080, a right edge of 1150 becomes 1080,
                        // and left becomes 980.
                        if(left<0){
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if(right>screenWidth){
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        if(top<0){
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if(bottom>maxBottom){
                            bottom = maxBottom;
                            top = bottom - v.getHeight();
                        }
                        // Positions the view directly with the clamped box rather than through
                        // layout parameters.
                        v.layout(left, top, right, bottom);
                        // Saved after the move so that the next ACTION_MOVE measures its delta
                        // from here, not from the original touch-down.
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        alertDialog = new CustomAlertDialog(getActivity())
                                .createView().setTitle(getString(R.string.msg_alert_title)).setMessage(getString(R.string.msg_sure_clear_history))
                                .setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearHistory();
                                    }
                                });
                        alertDialog.show();
                        break;
                }
                return true;
            }
        });
        // History is only requested when the host version is 340 or above; on older hosts the
        // clear button is hidden, an alert explains why, and no request is sent.
        if(SysApplication.cameraVersion >= 340) {
            requestHistory();
        } else{
            clearButton.setVisibility(View.GONE);
            new CustomAlertDialog(getActivity()).createView().setTitle(getString(R.string.msg_alert_title))
                    .setMessage(getString(R.string.host_version_lower_msg)).show();
        }

        return view;
    }
    /**
     * Pull-to-refresh repeats the same version gate, but an older host gets a short toast instead
     * of a dialog.
     */
    private PullDownToRefreshGridView.OnRefreshListener refreshListener = new PullDownToRefreshGridView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //如果主机版本号大于等于3.40再去获取历史控制
            if(SysApplication.cameraVersion >= 340) {
                requestHistory();
            } else{
                ToastUtil.showShortResource(getActivity(), R.string.host_version_lower_msg);
            }
        }
    };
    private void requestHistory(){
        // The what code 1024 sends the reply to the history branch of messageHandler.
        Message msg = messageHandler.obtainMessage();
        msg.what = 1024;
        sendMessage("getHistoryCtrl", msg);
    }
    //请求删除一次历史记录
    private void deleteSelectedHistory(){
        // Requires that a long press has already set selectedElectric; the reply comes back as
        // what 1066 and, on success, triggers a fresh history request.
        Message msg = messageHandler.obtainMessage();
        msg.what = 1066;
        sendMessage("delHistoryCtrl?eid=" + selectedElectric.getElectricId() + "&devId=" + selectedElectric.getDeviceId(), msg);
    }
    //请求清空所有历史
    private void clearHistory(){
        // The reply comes back as what 1067; on success the list is requested again and the clear
        // button is hidden.
        Message msg = messageHandler.obtainMessage();
        msg.what = 1067;
        sendMessage("cleanHistoryCtrl", msg);
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logInfo("item", "list="+electricList.size()+"/pos="+position);
            // A position at or beyond the list size is ignored, so a stale or extra grid cell
            // never indexes past electricList.
            if(position < electricList.size()) {
                Electric electric = electricList.get(position);
                Log.i("itemClick==", "pos=" + position + "/" + electric.getElectricName());
                openElectricDetail(electric);
            }
        }
    };
    /**
     * Stores the pressed device and then asks for confirmation; returning true marks the long
     * press as handled, so the item click listener does not also open the device.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if(position < electricList.size()) {
                selectedElectric = electricList.get(position);
                alertDialog = new CustomAlertDialog(getActivity())
                        .createView().setMessage(getString(R.string.msg_del_one_history))
                        .setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.sure),deleteOneClickListener);
                alertDialog.show();
            }
            return true;
        }
    };
    private View.OnClickListener deleteOneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteSelectedHistory();
        }
    };
    /**
     * Rebuilds electricList and statusJson from the host's data array, one entry per device. Each
     * entry is parsed into an Electric with its sub-devices, and each device JSON is appended to
     * statusJson. The adapter is created once with all control listeners, or is given the new list
     * on later calls. The grid is re-bound after each added entry. For an empty array the loop
     * body never runs, so the adapter, the listeners and the empty image are left untouched here.
     */
    private void setHistoryData(JSONArray jsonArray){
        Log.i("DesktopFrag==", "setHistoryData");
        rawDevices = jsonArray;
        // Both collections are reset together so that their positions stay aligned after the
        // rebuild.
        statusJson = new JSONArray();
        electricList.clear();
        for(int i=0;i<jsonArray.length();i++){
            JSONObject electricObj = (JSONObject) jsonArray.opt(i);
            try{
                // Multilamp and DoublePanel entries get a one-element MultiElectrics array holding
                // the device's own name, port 1 and status, if it has one. The array is written
                // back into electricObj, so both the model and statusJson treat the device as
                // having one sub-device at index 0.
                if (electricObj.getString("ElectricType").equals("multilamp")||electricObj.getString("ElectricType").equals("DoublePanel") ) {//多路灯及多路面板
                    JSONArray multiArray = new JSONArray();
                    JSONObject multiObject = new JSONObject();
                    multiObject.put("ElectricName", electricObj.getString("ElectricName"));
                    multiObject.put("ZWavePort", 1);
                    if (!electricObj.isNull("Status")) {
                        multiObject.put("Status", electricObj.getInt("Status"));
                    }
                    multiArray.put(multiObject);
                    electricObj.put("MultiElectrics", multiArray);
                }
                Electric electric = new Electric();
                electric.setElectricId(electricObj.getInt("ElectricID"));
                electric.setElectricName(electricObj.getString("ElectricName"));
                electric.setElectricImg(electricObj.getString("ElectricIcon"));
                electric.setElectricType(electricObj.getString("ElectricType"));
                electric.setElectricNodeId(electricObj.getInt("NodeId"));
                electric.setElectricOrder(electricObj.getInt("Order"));
                electric.setElectricIsFailed(electricObj.getInt("IsFailed"));//得到是否需要验证密码
              //添加一个ControlType
                String controlType = electricObj.getString("ControlType");
                // A blank ControlType becomes 0; any other value is read with getInt, which throws
                // on non-numeric text and causes the whole entry to be skipped.
                electric.setControlType(controlType.trim().equals("") ? 0 : electricObj.getInt("ControlType"));//可能为空字符串,判断一下
                if (!electricObj.isNull("Status")) {
                    electric.setElectricStatus(electricObj.getInt("Status"));
                }
                if (!electricObj.isNull("devId")) {
                    electric.setDeviceId(electricObj.getString("devId"));
                }

                //多路电器的子电器列表
                ArrayList<MultiElectric> mArray = new ArrayList<MultiElectric>();
                // Sub-device name and port are required, while status is optional; a missing name
                // or port throws and drops the whole entry.
                if (!electricObj.isNull("MultiElectrics")) {
                    JSONArray multiElectrics = electricObj.getJSONArray("MultiElectrics");
                    for (int j=0; j<multiElectrics.length(); j++) {
                        MultiElectric multi = new MultiElectric();
                        JSONObject multiObj = (JSONObject) multiElectrics.opt(j);
                        System.out.println(j + "");
                        multi.setEleName(multiObj.getString("ElectricName"));
                        multi.setElePort(multiObj.getInt("ZWavePort"));
                        if (!multiObj.isNull("Status")) {
                            multi.setEleStatus(multiObj.getInt("Status"));
                        }
                        mArray.add(multi);
                    }
                }
                electric.setMulitList(mArray);
                // statusJson and electricList are appended only after every field has parsed. An
                // entry that throws is therefore left out of both, and index i still names the
                // same device in each.
                statusJson.put(electricObj);
                electricList.add(electric);
                // The listeners are attached only when the adapter is first created; on later
                // refreshes the existing adapter, with its listeners, just receives the rebuilt
                // list.
                if(historyAdapter == null) {
                    Log.i("ControlHistroy==", "setAdapter/" + electricList.size());
                    historyAdapter = new RoomControlAdapter(electricList, getActivity());
                    historyAdapter.setToggleListener(createIconClickListener());
                    historyAdapter.setOnListener(createOnButtonClickListener());
                    historyAdapter.setOffListener(createOffButtonClickListener());
                    historyAdapter.setPowerListener(createPowerClickListener());
                    historyAdapter.setSeekBarListener(createSeekBarListener());
                    historyAdapter.setMultilampListener(createMultilampSwitchListener());
                    historyAdapter.setDimmerListener(createDimmerClickListener());
                    historyAdapter.setSwitchCheckedListener(createCheckedChangeListener());
                    historyAdapter.setStopListener(createStopClickListener());
                } else {
                    Log.i(logTag, "refresh/" + electricList.size());
                    historyAdapter.setItems(electricList);
                }
                refreshGridView.setAdapter(historyAdapter);
                refreshGridView.setOnItemLongClickListener(itemLongClickListener);
                refreshGridView.setOnItemClickListener(itemClickListener);
                if(electricList.size()>0){
                    emptyImage.setVisibility(View.GONE);
                }else {
                    emptyImage.setVisibility(View.VISIBLE);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Dismisses the progress dialog, parses the reply and dispatches on msg.what. Status defaults
     * to -1 with the localized ERROR text, and the reply's msg field replaces that text when it is
     * present. Status 1 means success; for history, status 2 means there is no data.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status;
            String statusString = "";
            if (dialog!=null) {
                dialog.dismissDialog();
            }
            status = -1;
            if (getActivity() != null) {
                statusString = getActivity().getString(R.string.ERROR);
            }
            JSONObject jsonObj = null;
            JSONObject statusObj = null;
            // A null or unparsable msg.obj leaves status at -1, so each case below takes its
            // failure branch; for a control reply that means updateStatusAfterControl restores
            // lastStatus.
            if(msg.obj!=null) {
                try {
                    jsonObj = new JSONObject(msg.obj.toString());
                    statusObj = jsonObj;
                    status = statusObj.getInt("status");
                    if(!statusObj.isNull("msg")) {
                        statusString = statusObj.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what){
                case 1024://获取历史
                    // The list is cleared and the refresh indicator is stopped before the status
                    // is checked, so after an error reply electricList stays empty until the next
                    // successful load.
                    electricList.clear();
                    refreshGridView.onRefreshComplete();
                    if(status == 1){//成功
                        clearButton.setVisibility(View.VISIBLE);
                        try {
                            // A success reply without a data array throws here; the exception is
                            // caught and the list stays empty.
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            setHistoryData(jsonArray);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(status ==2){//无数据
                        ToastUtil.showLong(getActivity(), statusString);
                        clearButton.setVisibility(View.GONE);
                        //not kept as historyAdapter, which setHistoryData creates with its listeners
                        refreshGridView.setAdapter(historyAdapter != null ? historyAdapter : new RoomControlAdapter(electricList, getActivity()));
                        emptyImage.setVisibility(View.VISIBLE);//无数据显示图片
                    }else{//错误提示
                        ToastUtil.showLong(getActivity(), statusString);
                    }
                    break;
                // Control reply: the optimistic status is committed or rolled back, and then the
                // history is requested again. The toast shows the reply text whether the command
                // succeeded or failed.
                case 1022:
                    dialog.dismissDialog();
                    updateStatusAfterControl(status);//更新失败的状态
                    requestHistory();
                    ToastUtil.showLong(getActivity(), statusString);
                    break;
                case 1066://删除某一次的历史记录
                    dialog.dismissDialog();
                    // A successful delete reloads the history, which rebuilds both electricList
                    // and statusJson from the host.
                    if(status == 1){
                        requestHistory();
                    }else{
                        ToastUtil.showLong(getActivity(), statusString);
                    }
                    break;
                case 1067://清空历史记录
                    dialog.dismissDialog();
                    // Hiding the button comes after the reload request; the status 1 history
                    // branch shows it again if the host still returns entries.
                    if(status == 1){
                        requestHistory();
                        clearButton.setVisibility(View.GONE);
                    }else{
                        ToastUtil.showLong(getActivity(), statusString);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Sends a control command with a 1022 reply message. When isAuthRequired says the device needs
     * a check, the send is deferred until the alarm dialog reports success. A failed or cancelled
     * check calls updateStatusAfterControl(0), which counts as a failure and restores lastStatus
     * at the recorded position.
     */
    protected void sendControl(final String command, int isFailed) {
        Logger.logInfo("", "control....");
        if (isAuthRequired(isFailed)) {
            AlarmDialogHelper dialogHelper = new AlarmDialogHelper(getActivity());
            dialogHelper.setCallback(new AlarmDialogHelper.DismissCallback() {
                @Override
                public void onResult(boolean check) {
                    if(check){
                        sendMessage(command, createControlMessage());
                    }else{
                        updateStatusAfterControl(0);
                    }
                }
            });
            dialogHelper.showAlarm();
        }else{
            sendMessage(command, createControlMessage());
        }
    }

    /**
     * A fresh Message is needed for each send; the what code 1022 sends the reply to the control
     * branch of messageHandler.
     */
    protected Message createControlMessage() {
        Message msg = messageHandler.obtainMessage();
        msg.what = 1022;
        return msg;
    }
    /**
     * Applies a control reply to the position that the last listener recorded. Without
     * MultiElectrics, a status other than 1 restores lastStatus in both the model and the JSON,
     * while success writes newStatus to the JSON only, since the listener already set the model.
     * With sub-devices the same rule applies at currentSubIndex. For example, turning a multi-lamp
     * off sets lastStatus 255 and newStatus 0, and a failed reply puts 255 back. A currentPosition
     * of -1 makes optJSONObject return null, and nothing happens.
     */
    private void updateStatusAfterControl(int status){
        JSONObject jobj = statusJson.optJSONObject(currentPosition);
        if (jobj != null) {
            try{
                if (jobj.isNull("MultiElectrics")) {
                    if (status != 1) {//控制失败，将状态设置为以前的状态
                        historyAdapter.items.get(currentPosition).setElectricStatus(lastStatus);
                        jobj.put("Status", lastStatus);
                    }else {
                        jobj.put("Status", newStatus);
                    }
                }else {//子电器
                    if (status != 1) {
                        historyAdapter.items.get(currentPosition).getMulitList().get(currentSubIndex).setEleStatus(lastStatus);
                        jobj.getJSONArray("MultiElectrics").getJSONObject(currentSubIndex).put("Status", lastStatus);
                    }else {
                        jobj.getJSONArray("MultiElectrics").getJSONObject(currentSubIndex).put("Status", newStatus);
                    }
                }
                historyAdapter.notifyDataSetChanged();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    protected View.OnClickListener createIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores the row position as the view's tag text, and parseInt turns
                // it back into an index.
                int pos = Integer.parseInt(v.getTag().toString());
                Log.i("hisIconOnClickListener", "pos="+pos);
                if(pos < electricList.size()) {
                    Electric electric = electricList.get(pos);
                    openElectricDetail(electric);
                }
            }
        };
    }

    /**
     * Builds a JSON from the model's fields and passes it as the ElectricData extra on the intent
     * that ElectricIntentFactory picks for the device type; a null intent means nothing is opened.
     * If a check is required, the activity starts only after the alarm dialog succeeds. Without a
     * check, curtain devices are not opened.
     */
    protected void openElectricDetail(Electric electric) {
        if(electric != null) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("ElectricIcon", electric.getElectricImg());
                jobj.put("ElectricName", electric.getElectricName());
                jobj.put("NodeId", electric.getElectricNodeId());
                jobj.put("Status", electric.getElectricStatus());
                jobj.put("ZWavePort", electric.getElectricZwavePort());
                jobj.put("ElectricType", electric.getElectricType());
                jobj.put("ElectricID", electric.getElectricId());
                jobj.put("ControlType", electric.getControlType());
                jobj.put("devId", electric.getDeviceId());//虚拟设备ID号
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //跳转页面
            try {
                final Intent intent = ElectricIntentFactory.createDeviceIntent(getActivity(), jobj.getString("ElectricType"));//根据电器类型获取不同的intent
                if (intent != null) {
                    intent.putExtra("ElectricData", jobj.toString());
                    intent.putExtra("backName", "");
                    intent.putExtra("isIRDevice", electric.hasControlTypeThree());
                    Logger.logInfo("onClick==", "" + jobj.toString());
                    if (isAuthRequired(electric.getElectricIsFailed())) {
                        AlarmDialogHelper dialogHelper = new AlarmDialogHelper(getActivity());
                        dialogHelper.setCallback(new AlarmDialogHelper.DismissCallback() {
                            @Override
                            public void onResult(boolean check) {
                                if(check){
                                    startActivity(intent);
                                }
                            }
                        });
                        dialogHelper.showAlarm();
                    }else{
                        if(!jobj.getString("ElectricType").equals("curtain")){
                            startActivity(intent);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * True only when the node-check preference is on and the device's isFailed value is exactly 1;
     * with the preference off, no device needs the check.
     */
    protected boolean isAuthRequired(int isFailed) {
        boolean nodeCheck = AppPreferences.getNodeCheck(getActivity());
        return nodeCheck && isFailed==1;
    }
    /**
     * Builds the on command for the tapped row from its statusJson entry and records the row in
     * currentPosition. ControlType 3 sends by electric id, channel and button index 0. The other
     * branches pick a prefix by ElectricType and add the node id, the electric id or a URL from
     * ElectricIntentFactory. The devId parameter is appended to every command.
     */
    protected View.OnClickListener createOnButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("", "onBtnOnClickListener");
                int pos = Integer.parseInt(v.getTag().toString());
                if(historyAdapter != null && pos < historyAdapter.items.size()) {
                    int isFailed = historyAdapter.items.get(pos).getElectricIsFailed();
                    currentPosition = pos;
                    JSONObject controlJson = (JSONObject) statusJson.opt(pos);//整个电器的json数据
                    try {
                        String devId = null;
                        if (!controlJson.isNull("devId")) {//是虚拟设备ID号
                            devId = controlJson.getString("devId");
                        }
                        boolean useRemote = controlJson.getString("ControlType").trim().equals("") ? false : controlJson.getInt("ControlType") == 3;//看是不是用了红外遥控

                        // Defaults to 0 when ElectricID is absent; only the VRVAircond branch uses
                        // this value.
                        int electricID = !controlJson.isNull("ElectricID") ? controlJson.getInt("ElectricID") : 0;
                        String type = controlJson.getString("ElectricType");
                        String command = "";
                        if(useRemote){//使用红外发送
                            command = "" + controlJson.getString("ElectricID") + "&channel=" + controlJson.getString("ZWavePort") + "&btnIndex=0";
                        }else if ("".equals(controlJson.getString("ElectricType"))) {
                            command = "" + controlJson.getString("NodeId") + "" + controlJson.getString("ElectricID");
                        } else if ("".equals(controlJson.getString("ElectricType")) || "".equals(controlJson.getString("ElectricType"))) {
                            command = "" + controlJson.getString("NodeId");
                        } else if ("alarm".equals(controlJson.getString("ElectricType"))) {//传感器
                            command = "" + controlJson.getString("NodeId");
                        } else if ("".equals(controlJson.getString("ElectricType"))) {
                            command = "" + controlJson.getString("NodeId");
                        } else if ("standardswitchpanel".equals(controlJson.getString("ElectricType"))) {//普通面板
                            command = "" + controlJson.getString("NodeId");
                        } else if ("watervalve".equals(controlJson.getString("ElectricType"))) {//水阀
                            command = "" + controlJson.getString("NodeId");
                        } else if ("aircond".equals(controlJson.getString("ElectricType"))) {//空调，单独处理
                            command = "" + controlJson.getString("ElectricID") + "&channel=" + controlJson.getString("ZWavePort") + "&btnIndex=" + "0";
                        } else if ("wifiProjector".equals(controlJson.getString("ElectricType")) || "".equals(controlJson.getString("ElectricType")) ) {//wifi投影仪等
                            command = ElectricIntentFactory.buildWifiPowerOnUrl(controlJson.getString("ElectricType"), controlJson.getInt("ElectricID"), devId);
                        } else if ("curtain".equals(controlJson.get("ElectricType"))) {//窗帘打开
                            command = "" + controlJson.getString("NodeId");
                        } else if ("daikinPPanel".equals(controlJson.get("ElectricType"))) {//大金面板
                            command = "" + controlJson.getString("NodeId");
                        } else if("VRVAircond".equals(type)){
                            command = "" + electricID + "&Onoff=1";
                        }else {
                            // For switchSocket the model is set to on before the reply arrives, so
                            // the row updates at once.
                            if("switchSocket".equals(controlJson.getString("ElectricType"))){//单孔插座发送后自己更新状态
                                newStatus = 1;
                                historyAdapter.items.get(pos).setElectricStatus(newStatus);
                                historyAdapter.notifyDataSetChanged();
                            }
                            command = "" + controlJson.getString("NodeId");
                        }
                        command = command + "&devId=" + devId;
                        sendControl(command, isFailed);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    /**
     * Mirror of the on listener: remote control uses button index 1, and sensors, panels, valves,
     * air conditioners, curtains and VRV units get their own off commands, with VRV sending
     * Onoff=0. Unlike the on listener, devId is appended only when the JSON has that key, and its
     * value is taken from the model.
     */
    protected View.OnClickListener createOffButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("", "offBtnOnClickListener");
                int pos = Integer.parseInt(v.getTag().toString());
                if(historyAdapter != null && pos < historyAdapter.items.size()) {
                    Electric electric = historyAdapter.items.get(pos);
                    int isFailed = electric.getElectricIsFailed();
                    currentPosition = pos;
                    JSONObject controlJson = (JSONObject) statusJson.opt(pos);
                    try {
                        String devId = null;
                        if (!controlJson.isNull("devId")) {
                            devId = controlJson.getString("devId");
                        }
                        boolean useRemote = controlJson.getString("ControlType").trim().equals("") ? false : controlJson.getInt("ControlType") == 3;
                        int electricID = !controlJson.isNull("ElectricID") ? controlJson.getInt("ElectricID") : 0;
                        String type = controlJson.getString("ElectricType");
                        String command = "";
                        if(useRemote){
                            command = "" + controlJson.getString("ElectricID") + "&channel="+controlJson.getString("ZWavePort")+"&btnIndex=" + "1";
                        }else if ("".equals(controlJson.getString("ElectricType"))) {
                            command = "" + controlJson.getString("NodeId") + "" + controlJson.getString("ElectricID");
                        } else if ("".equals(controlJson.getString("ElectricType")) || "".equals(controlJson.getString("ElectricType"))) {
                            command = "" + controlJson.getString("NodeId");
                        } else if ("alarm".equals(controlJson.getString("ElectricType"))) {//传感器
                            command = "alarmClose?nid=" + controlJson.getString("NodeId");
                        } else if ("".equals(controlJson.getString("ElectricType"))) {
                            command = "" + controlJson.getString("NodeId");
                        } else if ("standardswitchpanel".equals(controlJson.getString("ElectricType"))) {//普通面板
                            command = "basicOff?nid=" + controlJson.getString("NodeId");
                        } else if ("watervalve".equals(controlJson.getString("ElectricType"))) {//水阀
                            command = "switchOff?nid=" + controlJson.getString("NodeId");
                        } else if ("aircond".equals(controlJson.getString("ElectricType"))) {//空调，单独处理
                            command = "sendLearnedCmd?eid=" + controlJson.getString("ElectricID") + "&channel=" + controlJson.getString("ZWavePort") + "&btnIndex=" + "1";
                        } else if ("wifiProjector".equals(controlJson.getString("ElectricType")) || "".equals(controlJson.getString("ElectricType"))) {
                            command = ElectricIntentFactory.buildWifiPowerOffUrl(controlJson.getString("ElectricType"), controlJson.getInt("ElectricID"), devId);
                        } else if ("curtain".equals(controlJson.get("ElectricType"))) {//窗帘关闭
                            command = "setOff?nid=" + controlJson.getString("NodeId");
                        } else if ("daikinPPanel".equals(controlJson.get("ElectricType"))) {//大金面板
                            command = "daikinClose?nid=" + controlJson.getString("NodeId");
                        } else if("VRVAircond".equals(type)){
                            command = "VRVairPower?eid=" + electricID + "&Onoff=0";
                        }else {
                            // switchSocket is shown as off right away; the reply then commits or
                            // restores the status through updateStatusAfterControl.
                            if("switchSocket".equals(controlJson.getString("ElectricType"))){//单孔插座发送后自己更新状态
                                newStatus = 0;
                                historyAdapter.items.get(pos).setElectricStatus(newStatus);
                                historyAdapter.notifyDataSetChanged();
                            }
                            command = "setOff?nid=" + controlJson.getString("NodeId");
                        }
                        if(!controlJson.isNull("devId")){
                            command = command + "&devId=" + electric.getDeviceId();
                        }
                        sendControl(command, isFailed);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    /**
     * Sends a power command for the tapped row: by electric id and channel for ControlType 3,
     * through buildWifiPowerOnUrlDevice for wifiTV and the other listed types, and otherwise
     * through sendPowerCmd. It does not set currentPosition or the status pair. ElectricID and
     * ZWavePort are read with getInt, so a missing or non-numeric value skips the send.
     */
    protected View.OnClickListener createPowerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("", "powerOnClickListener");
                int pos = Integer.parseInt(v.getTag().toString());
                if(historyAdapter != null && pos < historyAdapter.items.size()) {
                    Electric electric = historyAdapter.items.get(pos);
                    int isFailed = historyAdapter.items.get(pos).getElectricIsFailed();
                    JSONObject controlJson = (JSONObject) statusJson.opt(pos);
                    try {
                        int deviceID = controlJson.getInt("ElectricID");
                        int port = controlJson.getInt("ZWavePort");
                        String type = controlJson.getString("ElectricType");
                        boolean useRemote = controlJson.getString("ControlType").trim().equals("") ? false : controlJson.getInt("ControlType") == 3;
                        if(useRemote){
                            sendControl("" + deviceID + "&channel=" + port+"&devId=" + electric.getDeviceId(), isFailed);
                        }else if (type.equals("") || type.equals("") || type.equals("") || type.equals("wifiTV")) {
                            sendControl(ElectricIntentFactory.buildWifiPowerOnUrlDevice(type, deviceID, electric.getDeviceId())+"&devId=" + electric.getDeviceId(), isFailed);
                        } else {
                            sendControl("sendPowerCmd?eid=" + deviceID + "&channel=" + port + "&devId=" + electric.getDeviceId(),isFailed);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    /**
     * Sends the slider's final value once the drag ends. lastStatus is captured when the touch
     * starts, so either a failed reply or an out-of-range position can put the slider back. For
     * example, dragging from 40 to 70 sends value 70, sets the model to 70 at once, and a failed
     * reply restores 40.
     */
    protected SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastStatus = seekBar.getProgress();
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int pos = Integer.parseInt(seekBar.getTag().toString());
                Log.i("", "seekBarChangeListener"+pos+"/historyAdapter"+historyAdapter);
                if(historyAdapter != null && pos < historyAdapter.items.size()) {
                    int isFailed = historyAdapter.items.get(pos).getElectricIsFailed();
                    currentPosition = pos;
                    newStatus = progress;
                    JSONObject jsonObj = (JSONObject) statusJson.opt(pos);
                    String nID = null,type = null;
                    String devId = null;
                    try {
                        nID = jsonObj.getString("NodeId");
                        type = jsonObj.getString("ElectricType");
                        if (!jsonObj.isNull("devId")) {
                            devId = jsonObj.getString("devId");
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // multidimmer rows send setLightness and every other type sends setPosition,
                    // both with the node id and the new value.
                    if(type.equals("multidimmer")){
                        sendControl("setLightness?nid="+nID+"&value="+ newStatus+"&devId=" + devId, isFailed);
                    }else {
                        sendControl("setPosition?nid="+nID+"&value="+ newStatus+"&devId=" + devId, isFailed);
                    }
                    historyAdapter.items.get(pos).setElectricStatus(newStatus);
                }else {
                    // An invalid position snaps the slider back to where the drag started.
                    seekBar.setProgress(lastStatus);
                }
            }
        };
    }
    /**
     * Toggles one sub-device; the tag is "row:sub", and a tag that does not split into two parts
     * is ignored. Any current status above 0 counts as on, and the opposite value is sent, with
     * lastStatus and newStatus set to 255 and 0 in the matching order. The chosen sub-device is
     * updated in the model before the reply, and a failed reply restores it.
     */
    protected View.OnClickListener createMultilampSwitchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("", "multilampSwitchOnClickListener");
                String[] position = v.getTag().toString().split(":");
                if (position.length == 2) {
                    int pos = Integer.parseInt(position[0]);
                    if(historyAdapter != null && pos < historyAdapter.items.size()) {
                        final Electric electric = historyAdapter.items.get(pos);
                        Log.i("ElectricActivity:",electric.getElectricName() + ""+pos + ""+electric.getElectricType());
                        int isFailed = electric.getElectricIsFailed();
                        String devId = electric.getDeviceId();
                        int subPos = Integer.parseInt(position[1]);
                        currentPosition = pos;
                        currentSubIndex = subPos;
                        int sw = 0;
                        JSONObject jobj = (JSONObject) statusJson.opt(pos);
                        System.out.println("currentControlPosition:"+pos);
                        try {
                            boolean isSingle = jobj.getString("ElectricType").equals("multilamp");
                            String type = jobj.getString("ElectricType");
                            Log.i("isSingle:",isSingle + "/ElectricType:"+jobj.getString("ElectricType"));
                            if (isSingle) {
                                if(historyAdapter.items.get(pos).getMulitList().get(0).getEleStatus() > 0){
                                    sw = 1;
                                }
                                // A multilamp has exactly one synthetic sub-device from
                                // setHistoryData, so the index is forced to 0 whatever the tag
                                // said.
                                currentSubIndex = 0;
                                if (sw == 1) {
                                    sendControl("setOff?nid=" + jobj.getString("NodeId")+"&devId=" + devId, isFailed);
                                    lastStatus = 255;
                                    newStatus = 0;
                                } else {
                                    sendControl("" + jobj.getString("NodeId")+"&devId=" + devId, isFailed);
                                    lastStatus = 0;
                                    newStatus = 255;
                                }
                            } else if(type.equals("DoublePanel") || (type.equals("DoublePanel2")) || (type.equals("DoublePanel3"))){
                                // jobj now points at the sub-device entry, so ZWavePort below is
                                // the sub-device's own port.
                                jobj = (JSONObject) jobj.getJSONArray("MultiElectrics").opt(currentSubIndex);
                                Log.i("", jobj.toString());
                                if(historyAdapter.items.get(pos).getMulitList().get(currentSubIndex).getEleStatus() > 0){
                                    sw = 1;
                                }
                                String panelType = "";
                                if(type.equals("DoublePanel")){
                                    // Plain DoublePanel sends bit -1 instead of its synthetic port
                                    // 1; DoublePanel2 and DoublePanel3 send the sub-device port.
                                    panelType = "-1";
                                }else{
                                    panelType = jobj.getString("ZWavePort");
                                }
                                if (sw == 0) {
                                    sendControl(""+electric.getElectricNodeId()+"&bit="+panelType+"&value=255&devId=" + devId, isFailed);
                                    lastStatus = 0;
                                    newStatus = 255;
                                } else {
                                    sendControl("" + electric.getElectricNodeId()+"&bit="+panelType+"&value=0&devId=" + devId, isFailed);
                                    lastStatus = 255;
                                    newStatus = 0;
                                }

                            } else {
                                // Other multi-switch types address the sub-device by its port
                                // through setSwitch, using the parent's node id.
                                JSONObject subObj = (JSONObject) jobj.getJSONArray("MultiElectrics").opt(currentSubIndex);
                                if(historyAdapter.items.get(pos).getMulitList().get(currentSubIndex).getEleStatus() > 0){
                                    sw = 1;
                                }
                                if (sw == 0) {
                                    sendControl("setSwitch?nid=" + jobj.getString("NodeId") + "&bit=" + subObj.getString("ZWavePort") + "&value=255&devId=" + devId, isFailed);
                                    lastStatus = 0;
                                    newStatus = 255;
                                } else {
                                    sendControl("setSwitch?nid=" + jobj.getString("NodeId") + "&bit=" + subObj.getString("ZWavePort") + "&value=0&devId=" + devId, isFailed);
                                    lastStatus = 255;
                                    newStatus = 0;
                                }
                            }
                            historyAdapter.items.get(pos).getMulitList().get(currentSubIndex).setEleStatus(newStatus);
                            historyAdapter.notifyDataSetChanged();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }
    /**
     * Opens the Dimmer screen with the row's full JSON and the tapped sub position. The static
     * progress callback is registered just before each start, so that progress reported from that
     * screen reaches this fragment's rows. The same alarm check gates the launch when it is
     * required.
     */
    protected View.OnClickListener createDimmerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("", "dimmerOnClickListener");
                String[] position = v.getTag().toString().split(":");
                if (position.length == 2) {
                    int pos = Integer.parseInt(position[0]);
                    if(historyAdapter != null && pos < historyAdapter.items.size()) {
                        Electric electric = historyAdapter.items.get(pos);
                        if(electric != null){
                            Logger.logInfo("", electric.getElectricName()+"/"+electric.getDeviceId());
                        }
                        historyAdapter.items.get(pos).getElectricIsFailed();
                        int subPos = Integer.parseInt(position[1]);
                        JSONObject jobj = (JSONObject) statusJson.opt(pos);
                        final Intent intent = new Intent(getActivity(), Dimmer.class);
                        intent.putExtra("ElectricData", jobj.toString());
                        intent.putExtra("currentControlBit", subPos);
                        if (isAuthRequired(historyAdapter.items.get(pos).getElectricIsFailed())) {
                            AlarmDialogHelper dialogHelper = new AlarmDialogHelper(getActivity());
                            dialogHelper.setCallback(new AlarmDialogHelper.DismissCallback() {
                                @Override
                                public void onResult(boolean check) {
                                    if(check){
                                        Dimmer.setListener(createDimmerCallback());
                                        startActivity(intent);
                                    }
                                }
                            });
                            dialogHelper.showAlarm();
                        }else{
                            Dimmer.setListener(createDimmerCallback());
                            startActivity(intent);
                        }
                    }
                }
            }
        };
    }
    /**
     * Applies dimmer progress to every row whose NodeId equals deviceID, treating subPos as
     * counting from 1. For example, node 12 with subPos 2 and progress 60 writes 60 to
     * MultiElectrics index 1 in both the JSON and the model. A row without MultiElectrics throws
     * inside its own try block and is skipped, and the loop continues.
     */
    private Callbacks.ProgressCallback createDimmerCallback() {
        return new Callbacks.ProgressCallback() {
            @Override
            public void onProgress(int deviceID, int subPos, int progress) {
                for(int jpos=0; jpos<statusJson.length(); jpos++) {
                    JSONObject jobj = null;
                    try {
                        int device = 0;
                        jobj = statusJson.getJSONObject(jpos);
                        device =jobj.getInt("NodeId");
                        jobj.getString("ElectricType");
                        if (deviceID == device ) {
                            jobj.getJSONArray("MultiElectrics").getJSONObject(subPos - 1).put("Status", progress);
                            historyAdapter.items.get(jpos).getMulitList().get(subPos - 1).setEleStatus(progress);
                            System.out.println("MultiElectrics:"+progress+":"+subPos);
                            historyAdapter.notifyDataSetChanged();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    /**
     * Records the switch row and the 0 and 1 status pair, sends on or off, and then sets the model
     * to the new state before the reply. CompoundButton fires this for programmatic setChecked
     * calls as well as for user taps.
     */
    protected CompoundButton.OnCheckedChangeListener createCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("", "onCheckedChangeListener");
                int pos = Integer.parseInt(buttonView.getTag().toString());
                if(historyAdapter != null && pos < historyAdapter.items.size()) {
                    int isFailed = historyAdapter.items.get(pos).getElectricIsFailed();
                    currentPosition = pos;
                    if (isChecked) {
                        lastStatus = 0;
                        newStatus = 1;
                        sendOn(pos, isFailed);
                    } else {
                        lastStatus = 1;
                        newStatus = 0;
                        sendOff(pos, isFailed);
                    }
                    historyAdapter.items.get(pos).setElectricStatus(newStatus);
                }
            }
        };
    }
    /**
     * Builds the on command for a switch-style row from statusJson: ControlType 3 uses button
     * index 0, alarm rows send alarmOpen, and WiFi projector rows use ElectricIntentFactory. The
     * devId parameter is always appended before the command is handed to sendControl.
     */
    private void sendOn(int pos, int isFailed) {
        JSONObject jsonObj = (JSONObject) statusJson.opt(pos);
        Log.i("", jsonObj.toString());
        try {
            String devId = null;
            String sendString = "";
            boolean useRemote = jsonObj.getString("ControlType").trim().equals("") ? false : jsonObj.getInt("ControlType") == 3;
            if (!jsonObj.isNull("devId")) {
                devId = jsonObj.getString("devId");
            }
            if(useRemote){
                sendString = "" + jsonObj.getString("ElectricID") + "&channel="+jsonObj.getString("ZWavePort")+"&btnIndex=" + "0";
            }else if ("".equals(jsonObj.getString("ElectricType")) || "".equals(jsonObj.getString("ElectricType"))) {
                sendString = "" + jsonObj.getString("NodeId");
            } else if ("alarm".equals(jsonObj.getString("ElectricType")) || "".equals(jsonObj.getString("ElectricType")) ) {//传感器
                sendString = "alarmOpen?nid=" + jsonObj.getString("NodeId");
            } else if ("standardswitchpanel".equals(jsonObj.getString("ElectricType"))) {//普通面板
                sendString = "" + jsonObj.getString("NodeId");
            } else if ("watervalve".equals(jsonObj.getString("ElectricType"))) {//水阀
                sendString = "" + jsonObj.getString("NodeId");
            }  else if ("wifiProjector".equals(jsonObj.getString("ElectricType")) ||  "".equals(jsonObj.getString("ElectricType")) ) {//wifi投影仪等
                sendString = ElectricIntentFactory.buildWifiPowerOnUrl(jsonObj.getString("ElectricType"), jsonObj.getInt("ElectricID"), devId);
            }  else if ("daikinPPanel".equals(jsonObj.get("ElectricType"))) {//大金面板
                sendString = "daikinOpen?nid="+jsonObj.getString("NodeId");
            }  else {
                // switchSocket is marked on and redrawn before the send, matching the optimistic
                // update in the checked listener.
                if("switchSocket".equals(jsonObj.getString("ElectricType"))){//单孔插座发送后自己更新状态
                    newStatus = 1;
                    historyAdapter.items.get(pos).setElectricStatus(newStatus);
                    historyAdapter.notifyDataSetChanged();
                }
                sendString = "" + jsonObj.getString("NodeId");//开关插座
            }
            sendControl(sendString+"&devId=" + devId, isFailed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Counterpart of sendOn: ControlType 3 uses button index 1, and WiFi projector rows use the
     * power-off URL; devId is always appended.
     */
    private void sendOff(int pos, int isFailed) {
        try {
            JSONObject jsonObj = (JSONObject) statusJson.opt(pos);
            boolean useRemote = jsonObj.getString("ControlType").trim().equals("") ? false : jsonObj.getInt("ControlType") == 3;
            String devId = null;
            String sendString = "";
            if (!jsonObj.isNull("devId")) {
                devId = jsonObj.getString("devId");
            }
            if(useRemote){
                sendString = "" + jsonObj.getString("ElectricID") + "&channel=" + jsonObj.getString("ZWavePort")+"&btnIndex=" + "1";
            }else if ("".equals(jsonObj.getString("ElectricType")) || "".equals(jsonObj.getString("ElectricType"))) {
                sendString = "" + jsonObj.getString("NodeId");
            } else if ("alarm".equals(jsonObj.getString("ElectricType")) || "".equals(jsonObj.getString("ElectricType"))) {//传感器
                sendString = ""+jsonObj.getString("NodeId");
            } else if ("standardswitchpanel".equals(jsonObj.getString("ElectricType"))) {//普通面板
                sendString = ""+jsonObj.getString("NodeId");
            } else if ("watervalve".equals(jsonObj.getString("ElectricType"))) {//水阀
                sendString = ""+jsonObj.getString("NodeId");
            } else if ("wifiProjector".equals(jsonObj.getString("ElectricType")) ||  "".equals(jsonObj.getString("ElectricType")) ) {//wifi投影仪等
                sendString = ElectricIntentFactory.buildWifiPowerOffUrl(jsonObj.getString("ElectricType"), jsonObj.getInt("ElectricID"), devId);
            }  else if ("daikinPPanel".equals(jsonObj.get("ElectricType"))) {//大金面板
                sendString = ""+jsonObj.getString("NodeId");
            }  else {
                if("switchSocket".equals(jsonObj.getString("ElectricType"))){//单孔插座发送后自己更新状态
                    newStatus = 0;
                    historyAdapter.items.get(pos).setElectricStatus(newStatus);
                    historyAdapter.notifyDataSetChanged();
                }
                sendString = ""+jsonObj.getString("NodeId");
            }
            sendControl(sendString+"&devId=" + devId, isFailed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the stop command for the row, built from its node id plus devId when present, and
     * records the row in currentPosition. It leaves lastStatus and newStatus as they were.
     */
    protected View.OnClickListener createStopClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("", "stopBtnOnClickListener");
                int pos = Integer.parseInt(v.getTag().toString());
                if(historyAdapter != null && pos < historyAdapter.items.size()) {
                    int isFailed = historyAdapter.items.get(pos).getElectricIsFailed();
                    currentPosition = pos;
                    JSONObject jsonObject = (JSONObject) statusJson.opt(pos);
                    try {
                        String command = "" + jsonObject.getString("NodeId");
                        if(!jsonObject.isNull("devId")) {
                            command = command+"&devId=" + jsonObject.getString("devId");
                        }
                        sendControl(command, isFailed);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
