/*
 * Lets the user pick a device template to add. It fetches a template list from the server, filters
 * it by a category tab or by a fixed category chosen through intent flags, shows it in a list, and
 * forwards the chosen template to the next add screen. onCreate reads the flags, then initViews
 * sets defaultIndex, hides the tab bar in a restricted mode, wires the tabs and sends the request.
 * The reply arrives in handler, which stores the raw array in templates so later tab clicks can
 * refilter it without another request. Picking an item starts the add screen and closes this one.
 */
package com.dallatro.smarthomecellphone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.ElementAddAdapter;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectElectricActivity extends BaseActivity implements View.OnClickListener {
    private SelectElectricActivity activity;
    /**
     * Read from the intent and passed unchanged to AddElectricActivity; nothing else here uses it.
     */
    private Electric controlEle;
    protected String zwaveHostJson;
    private int roomId;
    private String devId;
    /**
     * Overwritten by the intent extra in loadIntentExtras, so it becomes null when that extra is
     * absent; it is only forwarded to the next screen.
     */
    private String addType = "";
    private LinearLayout roomListLayout;

    private ListView typeListView;
    /**
     * Raw data array from the last successful reply. It is null until then, and tab clicks leave
     * the list untouched while it is null.
     */
    private JSONArray templates;
    private List<Electric> templateList;
    private SendDataDialog progressDialog;

    private int type;
    private HorizontalScrollView kindScrollView;
    /**
     * Restricted-mode flags from the intent; any one of them hides the category tabs and fixes
     * defaultIndex.
     */
    private boolean justHealth = false;
    private boolean just315Sec = false;
    private boolean just315SecEle = false;
    private boolean justZwave = false;
    private boolean justRemoteTempl = false;
    /**
     * Category index used for the first filtering of a reply. 0 selects the first tab, while 8, 9,
     * 13, 14 and 15 are the fixed modes handled in matchesCategory.
     */
    private int defaultIndex = 0;

    /**
     * Indexed by tab position: highlightTab reads normalIcons for every tab and selectedIcons for
     * the chosen one, so both arrays need an entry per tab, in the tabs' layout order.
     */
    private int[] selectedIcons = new int[]{R.drawable.type_panel_selected, R.drawable.type_curtain_selected,
            R.drawable.type_hongwai_selected, R.drawable.type_appliance_selected, R.drawable.type_wifi_select4ed,
            R.drawable.type_security_selected, R.drawable.type_feed_selected};

    private int[] normalIcons = new int[]{R.drawable.type_panel_normal, R.drawable.type_curtain_normal,
            R.drawable.type_hongwai_normal, R.drawable.type_appliance_normal, R.drawable.type_wifi_normal,
            R.drawable.type_security_normal, R.drawable.type_feed_normal};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_ele_select);
        Intent selectIntent = getIntent();
        justHealth = selectIntent.getBooleanExtra("just-health", false);
        just315Sec = selectIntent.getBooleanExtra("just-315sec", false);
        just315SecEle = selectIntent.getBooleanExtra("just-315sec-ele", false);
        justRemoteTempl = selectIntent.getBooleanExtra("justRemoteTempl", false);
        justZwave = selectIntent.getBooleanExtra("just_zwave", false);
        type = selectIntent.getIntExtra("type", 0);
        Logger.logError("选中类型==", "type=" + type);
        // Extras are read before initViews because requestTemplates, called at its end, starts the
        // request whose reply uses devId and the mode flags.
        loadIntentExtras();
        initViews();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        roomId = intent.getIntExtra("roomid", 0);
        devId = intent.getStringExtra("devId");
        addType = intent.getStringExtra("add_type");
        controlEle = (Electric) intent.getSerializableExtra("controlEle");
        zwaveHostJson = intent.getStringExtra("zwaveHostJson");
    }

    private void initViews() {
        activity = this;

        HeaderBar header = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        header.setTexts(activity.getString(R.string.back), activity.getString(R.string.ele_add_select));

        progressDialog = new SendDataDialog(this);
        templateList = new ArrayList<>();
        typeListView = (ListView) activity.findViewById(R.id.lvEleType);

        roomListLayout = (LinearLayout) findViewById(R.id.line_roomlist_pop);
        // These blocks are not exclusive. When several flags are set, the later block wins, so
        // justRemoteTempl or type 3 overrides all others and gives defaultIndex 13.
        if (justHealth) {
            kindScrollView = (HorizontalScrollView) findViewById(R.id.hsvKind);
            kindScrollView.setVisibility(View.GONE);
            defaultIndex = 14;
        }
        if (just315Sec) {
            kindScrollView = (HorizontalScrollView) findViewById(R.id.hsvKind);
            kindScrollView.setVisibility(View.GONE);
            defaultIndex = 8;
        }
        if (just315SecEle) {
            kindScrollView = (HorizontalScrollView) findViewById(R.id.hsvKind);
            kindScrollView.setVisibility(View.GONE);
            defaultIndex = 9;
        }
        if (justZwave) {
            kindScrollView = (HorizontalScrollView) findViewById(R.id.hsvKind);
            kindScrollView.setVisibility(View.GONE);
            defaultIndex = 15;
        }
        if (justRemoteTempl || type == 3) {
            kindScrollView = (HorizontalScrollView) findViewById(R.id.hsvKind);
            kindScrollView.setVisibility(View.GONE);
            defaultIndex = 13;
        }
        bindTypeClicks();
        requestTemplates();
    }

    private void bindTypeClicks() {
        // Each tab's position is stored as its tag so the shared listener knows which category to
        // filter. Tab 0 is highlighted at start to match defaultIndex 0 in normal mode.
        for (int i = 0; i < roomListLayout.getChildCount(); i++) {
            roomListLayout.getChildAt(i).setTag(i);
            roomListLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int idx = Integer.valueOf(v.getTag().toString());
                    highlightTab(idx);
                    try {
                        if (templates != null) {
                            Logger.logError("eleType=", "idx=" + idx);
                            // Refilters the cached array locally; no new server request is made.
                            showTemplates(templates, idx);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        highlightTab(0);
    }

    /**
     * Resets every tab to its normal icon, colours and size, then restyles only the chosen one, so
     * exactly one tab looks selected. Each tab is a fifth of the screen width wide and a sixth of
     * it high; a 1080 px wide screen gives 216 x 180 px tabs, so five tabs fill the width.
     */
    public void highlightTab(int idx) {
        for (int i = 0; i < roomListLayout.getChildCount(); i++) {
            TextView tabView = (TextView) roomListLayout.getChildAt(i);
            tabView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(normalIcons[i]), null,
                    null);
            tabView.setLayoutParams(
                    new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this) / 5, ScreenUtil.getScreenWidth(this) / 6));
            tabView.setPadding(0, DensityUtil.dpToPx(this, 8), 0, 0);
            tabView.setTextColor(Color.parseColor("#666666"));
            tabView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        TextView textView = (TextView) roomListLayout.getChildAt(idx);
        textView.setTextColor(Color.parseColor("#1590e9"));
        textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(selectedIcons[idx]), null,
                null);
        textView.setBackgroundColor(Color.parseColor("#f5f5f5"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_roomlist:
                activity.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // Every reply is parsed as JSON with status and msg. msgStr keeps the generic error
            // text when the reply has no msg or cannot be parsed, and ret then stays 0, so a
            // broken reply takes the error branch.
            String msgStr = activity.getString(R.string.ERROR);
            int ret = 0;
            // loadingDialog is not declared in this class and is inherited; it is closed for every
            // reply before the reply is examined.
            loadingDialog.dismissDialog();
            JSONObject jsonRet = null;
            try {
                jsonRet = new JSONObject(msg.obj.toString());
                ret = jsonRet.getInt("status");
                if (!jsonRet.isNull("msg")) {
                    msgStr = jsonRet.getString("msg");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            switch (msg.what) {
                case R.string.get_result:
                    if (jsonRet != null && ret == 1) {
                        try {
                            templates = jsonRet.getJSONArray("data");
                            // In normal mode the tab at defaultIndex (0) is then clicked
                            // programmatically. That highlights it and filters again through the
                            // same path as a user tap. Restricted modes skip this because their
                            // tabs are hidden.
                            showTemplates(templates, defaultIndex);
                            if (!just315Sec && !just315SecEle && !justHealth && !justRemoteTempl && !justZwave && type != 3) {
                                roomListLayout.getChildAt(defaultIndex).callOnClick();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showLong(activity, msgStr);
                    }
                    progressDialog.dismissDialog();
                    break;
                case R.string.control_back_result:
                    // For this reply only a failure is reported; success just closes the progress
                    // dialog.
                    if (ret != 1) {
                        ToastUtil.showLong(activity, msgStr);
                    }
                    progressDialog.dismissDialog();
                    break;
            }
        };
    };

    public void requestTemplates() {
        // The command depends on the mode, checked in this order: 315 host templates, security
        // templates, remote templates for the given type, otherwise the general electric
        // templates. The health, Z-Wave and plain type-3 modes also use the general list and
        // narrow it by category.
        if (just315Sec) {
            Message rpyOfChkSensor = handler.obtainMessage();
            rpyOfChkSensor.what = R.string.get_result;
            sendDatatoServer("get315HostTempl\r\n", rpyOfChkSensor);
        } else if (just315SecEle) {
            Message rpyOfChkSensor = handler.obtainMessage();
            rpyOfChkSensor.what = R.string.get_result;
            sendDatatoServer("getSecurityTemplV2\r\n", rpyOfChkSensor);
        } else if (justRemoteTempl) {
            Message rpyOfChkSensor = handler.obtainMessage();
            rpyOfChkSensor.what = R.string.get_result;
            sendDatatoServer("getRemoteTempl?type=" + type, rpyOfChkSensor);
        } else {
            Message rpyOfChkSensor = handler.obtainMessage();
            rpyOfChkSensor.what = R.string.get_result;
            sendDatatoServer("getElectricTempl\r\n", rpyOfChkSensor);
        }
    }

    /**
     * Rebuilds templateList from every entry whose TemplateCategory passes matchesCategory for idx
     * (idx 2 keeps categories 4, 13 and 16), then installs a new adapter and item listener. A null
     * or empty array only shows the no-template toast and leaves the current list as it is. An
     * entry missing any of the four read keys throws out of the loop, so no adapter is set for
     * that call.
     */
    private void showTemplates(JSONArray elements, int idx) throws JSONException {
        if (elements != null && elements.length() > 0) {
            templateList.clear();
            for (int i = 0; i < elements.length(); i++) {
                JSONObject ele = elements.getJSONObject(i);
                String type = ele.getString("Type");
                String photoName = ele.getString("TemplateIcon");
                String templateName = ele.getString("TemplateName");

                int ele_item = ele.getInt("TemplateCategory");//返回的设备分类编号

                if (matchesCategory(idx, ele_item)) {
                    Electric newEle = new Electric();
                    newEle.setElectricType(type);
                    newEle.setElectricImg(photoName);
                    newEle.setElectricName(templateName);
                    newEle.setKindType(ele_item); //返回的设备分类
                    // Every built template carries the host devId taken from the intent.
                    newEle.setDeviceId(devId);
                    templateList.add(newEle);
                }
            }


            ElementAddAdapter hostAdapter = new ElementAddAdapter(activity, templateList);
            typeListView.setAdapter(hostAdapter);
            typeListView.setOnItemClickListener(createItemClickListener());
        } else {
            ToastUtil.showLong(activity, activity.getString(R.string.ele_add_no_tpl));
        }
    }

    // Indexes without their own category filter accept every template
    private boolean matchesCategory(int idx, int category) {
        // idx 8 (315 host mode) and 9 (security mode) fall to default, so every template in those
        // dedicated replies is listed. idx 13, 14 and 15 narrow the general list to categories 3,
        // 14 and 15.
        switch (idx) {
            case 0: return category == 1;
            case 1: return category == 2;
            case 2: return category == 4 || category == 13 || category == 16;
            case 3: return category == 5;
            case 4: return category == 11 || category == 10;
            case 5: return category == 17;
            case 6: return category == 8 || category == 9;
            case 13: return category == 3;
            case 14: return category == 14;
            case 15: return category == 15;
            default: return true;
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's tag is taken as its Electric. Entries of type __kind__ are not
                // selectable and do nothing.
                Electric selectedEle = (Electric) view.getTag();
                Logger.logInfo("选择电器..类型:", selectedEle.toString() + "/315设备=" + just315SecEle);
                if (selectedEle.getElectricType().equals("__kind__")) {
                    return;
                }
                // The three SLLTC models go to their own add screen with fewer extras. Every other
                // type goes to AddElectricActivity, which also gets the Z-Wave host JSON, the
                // security flag and controlEle. Both paths finish this screen, so going back from
                // the add screen skips the picker.
                if (selectedEle.getElectricType().equalsIgnoreCase("SLLTC-201F")
                        || selectedEle.getElectricType().equalsIgnoreCase("SLLTC-301F")
                        || selectedEle.getElectricType().equalsIgnoreCase("SLLTC-401F")) {
                    Intent intent = new Intent(SelectElectricActivity.this, AddSlltcActivity.class);
                    // 将Electric对象传递给下一个Activity
                    intent.putExtra("selectedEle", selectedEle);
                    intent.putExtra("roomid", roomId);
                    intent.putExtra("devId", devId);
                    intent.putExtra("add_type", addType);
                    startActivity(intent);
                    activity.finish();

                } else {
                    Intent intent = new Intent(SelectElectricActivity.this, AddElectricActivity.class);
                    // 将Electric对象传递给下一个Activity
                    intent.putExtra("selectedEle", selectedEle);
                    intent.putExtra("roomid", roomId);
                    intent.putExtra("devId", devId);
                    intent.putExtra("add_type", addType);
                    intent.putExtra("zwaveHostJson", zwaveHostJson);
                    intent.putExtra("just-315sec-ele", just315SecEle);
                    intent.putExtra("controlEle", controlEle);
                    startActivity(intent);
                    activity.finish();
                }
            }
        };
    }

}
