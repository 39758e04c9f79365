/*
 * Edits a scene action for an on/off device with up to four channels, either switching all
 * channels together or each one on its own. onCreate loads the child items, looks up the views and
 * rows, fills in the channel names, and then lets restoreState set the mode and switches from
 * eleJson or from each child's JSON. submitSettings builds a SetDCP JSON for the device and one
 * for each child, sending on as "255" and off as "0". It returns sceneData and the children in the
 * result Intent. The row and switch arrays are indexed in step with childItems.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAssEleMultiDoubleControlActivity extends BaseAssEleActivity {
    private final String logTag = "SceneAssEleMultiDoubleControlActivity";
    private TextView nameText;
    private SwitchButton allSwitchButton;

    private RadioGroup controlTypeGroup;
    private LinearLayout allControlLayout;
    private LinearLayout singleControlLayout;
    private LinearLayout[] singleLayouts = new LinearLayout[4];
    /**
     * These are the per-row switches; slot i belongs to childItems entry i and is filled in
     * findView from the rows of single_control_layout.
     */
    private SwitchButton[] singleSwitchButtons = new SwitchButton[4];
    private TextView[] singleNameTexts = new TextView[4];
    private ArrayList<SceneAssMulitEleItem> childItems;
    private ExecTimeFragment execTimeFragment;

    private void initExecTimeFragment() {
        execTimeFragment = new ExecTimeFragment();
        execTimeFragment.setTimePeriods(sceneData.getChildList());
        getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_mulitlamp);
        // Must run before initValue, which reads childItems to show one row per child.
        loadChildItems();
        findView();
        initValue();
        restoreState();
    }

    public void restoreState() {
        if (eleJson != null) {
            try {
                Log.v(logTag, eleJson.toString());
                // All mode is chosen when bit or port is -1, matching the "-1" string that
                // submitSettings writes for bit.
                if ((!eleJson.isNull("bit") && eleJson.getInt("bit") == -1) ||
                        (!eleJson.isNull("port") && eleJson.getInt("port") == -1)) {
                    controlTypeGroup.check(R.id.control_type_all_rb);
                    String stateStr = "";
                    if (!eleJson.isNull("iface")) {
                        stateStr = eleJson.getString("iface");
                    }
                    // The all switch is restored from iface first: "setOn" checks it and "setOff"
                    // clears it. Otherwise a value above 0 checks it, so 255 is on and 0 is off.
                    // With neither a matching iface nor a value, the switch is left unchanged.
                    if (stateStr.equals("setOn")) {
                        allSwitchButton.setChecked(true, false);
                    } else if (stateStr.equals("setOff")) {
                        allSwitchButton.setChecked(false, false);
                    } else if (!eleJson.isNull("value")) {
                        if (eleJson.getInt("value") > 0){
                            allSwitchButton.setChecked(true, false);
                        }else {
                            allSwitchButton.setChecked(false, false);
                        }

                    }
                } else {
                    controlTypeGroup.check(R.id.control_type_single_rb);
                    if (childItems != null) {
                        for (int i = 0; i < childItems.size(); i++) {
                            try {
                                // A child's switch is on when its stored value is above 0. A child
                                // JSON that fails to parse, or has no value, is skipped and its
                                // switch keeps its state.
                                JSONObject jsonObject = new JSONObject(childItems.get(i).getJsonStr());
                                if (jsonObject.getInt("value") > 0) {
                                    singleSwitchButtons[i].setChecked(true, false);
                                } else {
                                    singleSwitchButtons[i].setChecked(false, false);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        Log.v(logTag, "childData ==null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadChildItems() {
        Intent intent = getIntent();
        childItems = intent.getParcelableArrayListExtra("child");
        if (childItems == null) {
            Log.v(logTag, "getChildData ==null");
        } else {
            Log.i("多位双控childData...", childItems.toString());
        }
    }

    @Override
    public void findView() {
        super.findView();
        allSwitchButton = (SwitchButton) findViewById(R.id.sb_all_control);
        nameText = (TextView) findViewById(R.id.name_tv);
        controlTypeGroup = (RadioGroup) findViewById(R.id.controlTypeRG);
        allControlLayout = (LinearLayout) findViewById(R.id.all_control_layout);
        singleControlLayout = (LinearLayout) findViewById(R.id.single_control_layout);
        for (int i = 0; i < singleLayouts.length; i++) {
            singleLayouts[i] = (LinearLayout) singleControlLayout.getChildAt(i);
            // Each row holds a switch with the same id as the all switch; findViewById on the row
            // finds the row's own switch.
            singleSwitchButtons[i] = (SwitchButton) singleLayouts[i].findViewById(R.id.sb_all_control);
            singleNameTexts[i] = (TextView) singleLayouts[i].getChildAt(0);
        }
        initExecTimeFragment();
    }

    @Override
    public void initValue() {
        super.initValue();
        nameText.setText(sceneData.getElectricName());
        // All four rows start hidden and one is shown per child, so three children show slots 0 to
        // 2.
        for (int i = 0; i < singleLayouts.length; i++) {
            singleLayouts[i].setVisibility(View.GONE);
        }
        if (childItems != null) {
            for (int i = 0; i < childItems.size(); i++) {
                singleLayouts[i].setVisibility(View.VISIBLE);
                SceneAssMulitEleItem item = childItems.get(i);
                singleNameTexts[i].setText(item.getEleName());
            }
        }
        // Registered after the rows are set up, so the check calls in restoreState switch which of
        // the two layouts is visible.
        controlTypeGroup.setOnCheckedChangeListener(createControlTypeListener());
    }

    private RadioGroup.OnCheckedChangeListener createControlTypeListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.control_type_all_rb) {
                    allControlLayout.setVisibility(View.VISIBLE);
                    singleControlLayout.setVisibility(View.GONE);
                } else {
                    allControlLayout.setVisibility(View.GONE);
                    singleControlLayout.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * The device-level value follows only the all switch, "255" or "0", and bit marks the mode.
     */
    public void submitSettings() {
        JSONObject jsonObject = new JSONObject();
        Log.i(logTag, "type:" + sceneData.getElectricType());
        try {
            jsonObject.put("iface", "SetDCP");
            jsonObject.put("nid", sceneData.getNodeId());
            jsonObject.put("devId", sceneData.getDeviceId());
            if (allSwitchButton.isChecked()) {
                jsonObject.put("value", "255");
            } else {
                jsonObject.put("value", "0");
            }
            if (controlTypeGroup.getCheckedRadioButtonId() == R.id.control_type_all_rb) {
                jsonObject.put("bit", "-1");
            } else {
                jsonObject.put("bit", "0");
            }
            if (execTimeFragment.toJson() != null) {
                jsonObject.put("execTime", execTimeFragment.toJson());
            }
            // Each child JSON carries eid, its port as bit, and the execution time when the
            // fragment returns one.
            for (int i = 0; childItems != null && i < childItems.size(); i++) {
                JSONObject childData = new JSONObject();
                childData.put("iface", "SetDCP");
                childData.put("eid", sceneData.getElectricId());
                childData.put("nid", sceneData.getNodeId());
                childData.put("devId", sceneData.getDeviceId());
                childData.put("bit", childItems.get(i).getElePort());

                jsonObject.put("devId", sceneData.getDeviceId());
                if (execTimeFragment.toJson() != null) {
                    childData.put("execTime", execTimeFragment.toJson());
                }

                // In single mode a child's value follows its own switch. In all mode it follows
                // the all switch, and the row switch is set to match, so the rows agree with the
                // saved values.
                if(controlTypeGroup.getCheckedRadioButtonId() == R.id.control_type_single_rb){
                    if (singleSwitchButtons[i].isChecked()) {
                        childData.put("value", "255");
                        childItems.get(i).setValue(255);
                    } else {
                        childData.put("value", "0");
                        childItems.get(i).setValue(0);
                    }
                }else {
                    if (allSwitchButton.isChecked()) {
                        childData.put("value", "255");
                        childItems.get(i).setValue(255);
                        singleSwitchButtons[i].setChecked(true,false);
                    } else {
                        childData.put("value", "0");
                        childItems.get(i).setValue(0);
                        singleSwitchButtons[i].setChecked(false,false);
                    }
                }
                // The child JSON is stored on the item so that restoreState can read its value
                // back through getJsonStr.
                childItems.get(i).setJsonStr(childData.toString());
                Log.i("childDataStr...", childData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sceneData.setJsonStr(jsonObject.toString());
        // assScene is always set to true here rather than read from switchButton.
        sceneData.setAssScene(true);
        Log.i(logTag, "json:" + jsonObject.toString());
        Intent intent = new Intent();
        intent.putExtra("data", sceneData);
        intent.putParcelableArrayListExtra("child", childItems);
        // The children go back under "child" next to sceneData under "data", with RESULT_CANCELED
        // as the result code.
        setResult(RESULT_CANCELED, intent);
    }

    @Override
    public View.OnClickListener createSaveListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSettings();
                // submitSettings sets the result before finish, so this Intent is the one
                // delivered.
                finish();
            }
        };
    }
}
