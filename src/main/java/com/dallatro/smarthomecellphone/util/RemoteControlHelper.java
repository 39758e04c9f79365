/*
 * Drives a remote-control screen: finds the five direction keys and every Button under btn_layout,
 * asks the server which control type the remote uses, marks keys learned or disabled, and sends a
 * key command on click. Requests go out through the inherited send(activity, path, msg) and come
 * back to the private handler, which branches on msg.what: 1 for the remote's detail, get_result
 * for learned-key lists and control_back_result for key commands. The chain detail,
 * setControlType, learned list, setLearnedButtons, refresh sets the button states. Each key's
 * index is read from its view tag, so every collected button and direction key needs a numeric
 * tag.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.LearnOpDialog;
import com.dallatro.smarthomecellphone.model.MessageSender;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 遥控.
 */
public class RemoteControlHelper extends MessageSender {

    //item一般为“up、left、right、down、sure”
    private TextView upButton;
    private TextView leftButton;
    private TextView rightButton;
    private TextView downButton;
    private TextView sureButton;

    private int eid;//设备eid
    private String devId;//遥控器设备的devId
    private String controlUrl = "";//控制地址
    /**
     * Stays -1 until the detail reply arrives. 0 means every key counts as learned; 1 selects the
     * wifiCallRemoterBtnFunc command path and a per-key learned list.
     */
    private int controlType = -1;//控制类型

    private Activity activity;
    /**
     * Filled only by setLearnedButtons; duplicates are skipped, so each index appears once.
     */
    private ArrayList<Integer> learnedIndexes;//已学习按钮的下标
    /**
     * Holds only the Button views collected from btn_layout. The direction TextViews are not in
     * it, so they get no long-click listener.
     */
    private ArrayList<View> buttons;
    private LearnOpDialog dialog;

    /**
     * 构造方法
     *
     * @param controlUrl
     */
    public RemoteControlHelper(Activity activity, int eid, String devId, String controlUrl) {
        this.activity = activity;
        this.eid = eid;
        this.devId = devId;
        this.controlUrl = controlUrl;
        // The handler field is initialized before this constructor body runs, so the detail
        // request made inside initViews already has a handler to reply to. That handler uses the
        // no-argument Handler constructor, so this object must be built on a thread with a Looper,
        // such as the UI thread.
        initViews(activity);
    }

    /**
     * 初始化视图
     *
     * @param activity
     */
    public void initViews(Activity activity) {
        dialog = new LearnOpDialog(activity);
        buttons = new ArrayList<View>();
        learnedIndexes = new ArrayList<Integer>();

        LinearLayout btn_layout = (LinearLayout) activity.findViewById(R.id.btn_layout);
        bindViews(activity);//绑定方向键等组件
        collectButtons(btn_layout);//绑定view
        // Sent before the long-click listeners are bound; button states are set only when the
        // reply reaches setControlType.
        requestRemoterDetail(eid);//请求遥控器信息，判断控制类型
        bindLongClickListeners();
    }

    /**
     * 绑定view
     *
     * @param activity
     */
    public void bindViews(Activity activity) {
        upButton = (TextView) activity.findViewById(R.id.up);
        leftButton = (TextView) activity.findViewById(R.id.left);
        rightButton = (TextView) activity.findViewById(R.id.right);
        downButton = (TextView) activity.findViewById(R.id.down);
        sureButton = (TextView) activity.findViewById(R.id.sure);
    }

    /**
     * 收集按钮
     *
     * @param v
     */
    public void collectButtons(View v) {

        // Descends only through LinearLayout and RelativeLayout; Buttons inside any other
        // container type are not collected.
        if (v instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) v;
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View child = linearLayout.getChildAt(i);
                if (child instanceof Button) {
                    buttons.add(child);
                } else {//不为按钮则按照该View进行递归
                    collectButtons(child);
                }
            }
        }

        if (v instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) v;
            for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                View child = relativeLayout.getChildAt(i);
                if (child instanceof Button) {
                    buttons.add(child);
                } else {
                    collectButtons(child);
                }
            }
        }
        // Logged on every recursive call, so the count grows as the walk proceeds.
        Log.i("WifiRemoter", "getBtnForLayout:" + buttons.size());
    }

    private void bindLongClickListeners() {
        for (final View btn : buttons) {
            btn.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // A missing or non-numeric tag throws here, so the dialog needs every
                    // collected button tagged with its index.
                    int btnIndex = Integer.valueOf(v.getTag().toString());
                    dialog.setEleId(eid);
                    dialog.setDevId(devId);
                    dialog.setBtnIndex(btnIndex);
                    if (v instanceof Button) {
                        dialog.setDeviceName(((Button) v).getText().toString());
                    }
                    dialog.setLearned(true);
                    dialog.setControllerType(10000123);
                    dialog.show();
                    // Consumes the press, so the release does not also send the key.
                    return true;
                }
            });
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 按钮item监听
     *
     * @return
     */
    public View.OnClickListener createButtonClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Stays -1 when the tag cannot be parsed; with control type 0 the key is still
                // treated as learned and -1 is sent as its index.
                int index = -1;
                try {
                    index = Integer.parseInt(v.getTag().toString());
                } catch (Exception e) {
                }
                if (isButtonLearned(v)) {//判断按钮是否被学习
                    sendButtonCommand(index);
                } else {//按钮未被学习
                    ToastUtil.showShortResource(activity, R.string.BTN_NOT_STUDY);
                }
            }
        };
    }

    /**
     * 设置已学习的按钮
     *
     * @param learnedBtns
     */
    protected void setLearnedButtons(JSONArray learnedBtns) {
        Log.i("WifiRemoterHelper", "setLearnedBtn");
        // A null list is treated as empty. Both refreshes below still run, and every key shows
        // disabled unless the control type is 0.
        if (learnedBtns == null) {
            learnedBtns = new JSONArray();
        }
        for (int i = 0; i < learnedBtns.length(); i++) {
            JSONObject item = (JSONObject) learnedBtns.opt(i);
            // A null entry returns at once, so later entries are ignored and the two refresh calls
            // at the end are skipped.
            if (item == null) {
                return;
            }
            try {
                int btnIdx = item.getInt("Index");//已学习按钮的索引
                String btnName = item.getString("Name");
                if (!learnedIndexes.contains(btnIdx)) {
                    learnedIndexes.add(btnIdx);
                }
                // An empty name keeps the button's existing label but still counts the index as
                // learned. Only the first button whose tag equals the index is renamed.
                if (btnName != null && btnName.length() > 0 && buttons != null) {//绑定
                    for (int j = 0; j < buttons.size(); j++) {
                        View b = buttons.get(j);
                        if (Integer.parseInt(b.getTag().toString()) == btnIdx) {
                            if (b instanceof Button) {
                                ((Button) b).setText(btnName);//设置按钮名称
                            }
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.i("WifiRemoterHelper", "learnBtnIndexList:" + learnedIndexes.size());
        refreshButtonStates();//刷新按钮状态
        refreshDirectionButtons();//刷新方向按钮
    }

    protected void refreshButtonStates() {
        for (int i = 0; i < buttons.size(); i++) {
            View btn = buttons.get(i);
            // A new click listener replaces the old one on each refresh. Unlearned keys keep a
            // listener so a tap can show the not-learned toast.
            btn.setOnClickListener(createButtonClickListener());//按钮点击监听
            if (isButtonLearned(btn)) {
                btn.setBackgroundResource(R.drawable.new_remote_btn);
            } else {
                btn.setBackgroundResource(R.drawable.new_remote_btn_disable);
            }
        }
    }


    protected void refreshDirectionButtons() {
        setDirectionButton(upButton, R.drawable.new_circle_top_btn, R.drawable.top_disabled);
        setDirectionButton(leftButton, R.drawable.new_circle_left_btn, R.drawable.left_disabled);
        setDirectionButton(rightButton, R.drawable.new_circle_right_btn, R.drawable.right_disabled);
        setDirectionButton(downButton, R.drawable.new_circle_bottom_btn, R.drawable.bottom_disabled);
        setDirectionButton(sureButton, R.drawable.new_circle_btn, R.drawable.new_circle_disable);
    }

    public void setDirectionButton(TextView directionBtn, int normalRes, int disableRes) {
        if (directionBtn != null) {
            directionBtn.setOnClickListener(createButtonClickListener());
            if (isButtonLearned(directionBtn)) {
                directionBtn.setBackgroundResource(normalRes);
            } else {
                directionBtn.setBackgroundResource(disableRes);
            }
        }
    }


    /**
     * 判断button是否已经被学习过
     *
     * @param view
     */
    public boolean isButtonLearned(View view) {
        // Example: with controlType 1 and learnedIndexes [2, 5], a key tagged 5 is learned and one
        // tagged 3 is not; with -1 before any list arrives, every key is unlearned.
        boolean isLearned = true;
        //控制类型为0时所有按钮均视为已学习
        if (controlType != 0) {
            int index = Integer.parseInt(view.getTag().toString());
            isLearned = learnedIndexes.contains(index);
        }
        return isLearned;
    }


    /**
     * 设置控制类型并刷新按钮
     *
     * @param controlType
     */
    public void setControlType(int controlType) {
        this.controlType = controlType;
        // Values other than -1, 0 and 1 only store the type and leave the buttons untouched.
        switch (this.controlType) {
            case -1:
                refreshButtonStates();
                refreshDirectionButtons();
                break;
            case 0:
                // The refresh below runs before the modified-button reply arrives. Type 0 already
                // counts every key as learned, and the reply later renames keys through
                // setLearnedButtons.
                requestModifiedButtons(eid);
                refreshButtonStates();
                refreshDirectionButtons();//刷新方向按钮
                break;
            case 1:
                // No refresh happens here; key states wait for the get_result reply.
                requestLearnedButtons(eid);//请求已学习的按钮
                break;
            default:
                break;
        }
    }

    /**
     * 按键动作
     *
     * @param btnIndex
     */
    public void sendButtonCommand(int btnIndex) {
        Message msg = handler.obtainMessage();
        msg.what = R.string.control_back_result;
        String path = null;
        // Type 1 uses a fixed command path with an index parameter. Other types append eid,
        // keyIndex and devId to the controlUrl given to the constructor.
        if (controlType == 1) {
            path = "wifiCallRemoterBtnFunc?eid="
                    + eid
                    + "&index="
                    + btnIndex
                    + "&devId=" + devId;
        } else {
            path = controlUrl
                    + "?eid="
                    + eid
                    + "&keyIndex="
                    + btnIndex
                    + "&devId=" + devId;
        }
        send(activity, path, msg);
    }

    /**
     * 请求遥控学习过的按钮
     *
     * @param eid
     */
    public void requestLearnedButtons(int eid) {
        Message msg = handler.obtainMessage();
        msg.what = R.string.get_result;
        String path = "wifiGetLearnedBtns" + "?eid=" + eid + "&devId=" + devId;
        send(activity, path, msg);
    }

    /**
     * 请求统一控制学习过的按钮
     *
     * @param eid
     */
    public void requestModifiedButtons(int eid) {
        Message msg = handler.obtainMessage();
        msg.what = R.string.get_result;
        String path = "wifiGetModifiedBtns" + "?eid=" + eid;
        send(activity, path, msg);
    }

    /**
     * 请求遥控器详情
     *
     * @param eid
     */
    public void requestRemoterDetail(int eid) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        String path = "wifiGetRemoterDetail?eid=" + eid + "&devId=" + devId;
        send(activity, path, msg);
    }

    /**
     * 处理后台返回信息
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // If the reply is not JSON, data stays null, status stays 0 and this default message
            // is kept. A missing msg field also keeps it, after status was already read.
            String error = activity.getString(R.string.ERROR);
            String resultStr = msg.obj.toString();
            JSONObject data = null;
            int status = 0;
            try {
                data = new JSONObject(resultStr);
                status = data.getInt("status");
                error = data.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case 1: {
                    if (status == 1) {
                        JSONObject detail;
                        try {
                            detail = data.getJSONObject("data");
                            // A null or absent ControlType, a missing data object or a non-1
                            // status all fall back to type -1, which shows every key disabled
                            // while no learned list has arrived.
                            if (!detail.isNull("ControlType")) {
                                setControlType(detail.getInt("ControlType"));
                            } else {
                                setControlType(-1);
                            }

                        } catch (JSONException e) {
                            setControlType(-1);
                            e.printStackTrace();
                        }
                    } else {
                        setControlType(-1);
                    }
                }
                break;
                case R.string.control_back_result: {
                    // Only failures are reported; the toast shows the server's msg text or the
                    // default error.
                    if (status != 1) {
                        ToastUtil.showLong(activity, error);
                    }
                }
                break;
                case R.string.get_result: {
                    if (data != null && status == 1) {
                        try {
                            setLearnedButtons(data.getJSONArray("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed list request still refreshes the buttons, using an empty list.
                        setLearnedButtons(new JSONArray());
                    }
                }
                break;
            }

        }
    };

}
