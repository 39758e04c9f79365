/*
 * Edits a scene action for a dimmer with up to four channels, either as one brightness for all
 * channels or as a brightness per channel. onCreate reads the child items from the launching
 * Intent before findView and initValue, because initValue shows one row per child. restoreState
 * then picks the mode and values from eleJson and from each child's stored JSON. On save,
 * submitSettings writes a setBitLightness JSON for the whole device and one for each child, and
 * returns sceneData and the updated child list in the result Intent. The four row arrays are
 * indexed in step with childItems.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAssEleMultiDimmerActivity extends BaseAssEleActivity {
    private final String logTag = "SceneAssEleMultiDimmerAct";
    private TextView nameText;
    private SeekBar allValueSeekBar;
    private TextView allValueText;
    private RadioGroup controlTypeGroup;
    private LinearLayout allControlLayout;
    private LinearLayout singleControlLayout;
    /**
     * There are four fixed slots, filled in findView from the first four children of
     * single_control_layout; childItems entry i maps to slot i.
     */
    private LinearLayout[] singleLayouts = new LinearLayout[4];
    private SeekBar[] singleSeekBars = new SeekBar[4];
    private TextView[] singleValueTexts = new TextView[4];
    private TextView[] singleNameTexts = new TextView[4];
    /**
     * These are the channel items passed in the launching Intent under "child". When it is null,
     * every row stays hidden and no per-child JSON is written.
     */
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
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_mulitdimmer);
        // This must run before initValue, which reads childItems to decide which rows to show.
        loadChildItems();
        findView();
        initValue();
        restoreState();
    }

    private void loadChildItems() {
        Intent intent = getIntent();
        childItems = intent.getParcelableArrayListExtra("child");
    }

    public void restoreState() {
        if (eleJson != null) {
            try {
                // All-channel mode is restored when either port or bit is -1. submitSettings
                // writes bit as the string "-1", which getInt parses to -1.
                if ((!eleJson.isNull("port") && eleJson.getInt("port") == -1) ||
                        (!eleJson.isNull("bit") && eleJson.getInt("bit") == -1)) {
                    controlTypeGroup.check(R.id.control_type_all_rb);
                    if (!eleJson.isNull("value")) {
                        // This overrides the seek bar and the percent label that initValue had
                        // already set from sceneData.
                        allValueSeekBar.setProgress(eleJson.getInt("value"));
                        allValueText.setText(eleJson.getInt("value") + "%");
                    }
                } else {
                    controlTypeGroup.check(R.id.control_type_single_rb);
                    if (childItems != null) {
                        for (int i = 0; i < childItems.size(); i++) {
                            System.out.println("childData:"+childItems.get(i).getJsonStr());
                            try {
                                JSONObject jsonObject = new JSONObject(childItems.get(i).getJsonStr());
                                int value = jsonObject.getInt("value");
                                // Values above 100 are capped, so a stored 255 shows as 100. Only
                                // the seek bar is moved; the row's percent label keeps the text
                                // from initValue. A child whose JSON can't be parsed, or has no
                                // value, is skipped silently.
                                value=value>100?100:value;
                                singleSeekBars[i].setProgress(value);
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

    @Override
    public void findView() {
        super.findView();
        nameText = (TextView) findViewById(R.id.name_tv);
        allValueSeekBar = (SeekBar) findViewById(R.id.vauleSeekBar);
        allValueText = (TextView) findViewById(R.id.valueText);
        controlTypeGroup = (RadioGroup) findViewById(R.id.controlTypeRG);
        allControlLayout = (LinearLayout) findViewById(R.id.all_control_layout);
        singleControlLayout = (LinearLayout) findViewById(R.id.single_control_layout);
        for (int i = 0; i < singleLayouts.length; i++) {
            // Each row must have its name TextView as its first child and contain its own
            // vauleSeekBar and valueText. findViewById on the row searches only that row, so these
            // are not the all-channel widgets with the same ids.
            singleLayouts[i] = (LinearLayout) singleControlLayout.getChildAt(i);
            singleSeekBars[i] = (SeekBar) singleLayouts[i].findViewById(R.id.vauleSeekBar);
            singleNameTexts[i] = (TextView) singleLayouts[i].getChildAt(0);
            singleValueTexts[i] = (TextView) singleLayouts[i].findViewById(R.id.valueText);
        }
        // Creating the fragment here ensures it exists before submitSettings queries it.
        initExecTimeFragment();
    }

    @Override
    public void initValue() {
        super.initValue();
        nameText.setText(sceneData.getElectricName());
        // The percent label updates only when the user stops dragging, not on every progress
        // change.
        allValueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                allValueText.setText(seekBar.getProgress() + "%");
            }
        });
        // These start from sceneData's status; restoreState may replace them afterwards.
        allValueSeekBar.setProgress(sceneData.getElectricStatus());
        allValueText.setText(sceneData.getElectricStatus() + "%");
        // All rows are hidden first, then one is shown per child. With two children, slots 0 and 1
        // become visible and slots 2 and 3 stay gone.
        for (int i = 0; i < singleLayouts.length; i++) {
            singleLayouts[i].setVisibility(View.GONE);
        }
        if (childItems != null) {
            for (int i = 0; i < childItems.size(); i++) {
                singleLayouts[i].setVisibility(View.VISIBLE);
                SceneAssMulitEleItem item = childItems.get(i);
                singleNameTexts[i].setText(item.getEleName());
                singleSeekBars[i].setProgress(item.getValue());
                singleValueTexts[i].setText(item.getValue() + "%");
            }
        }
        // Registered last, so the check calls in restoreState switch which of the two layouts is
        // visible.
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
     * The top-level value always comes from the all-channel seek bar, whatever mode is chosen. The
     * mode is marked only by bit: "-1" for all, "0" for single.
     */
    public void submitSettings() {
        JSONObject jsonObject = new JSONObject();
        Log.i(logTag, "type:" + sceneData.getElectricType());
        try {
            jsonObject.put("iface", "setBitLightness");
            jsonObject.put("nid", sceneData.getNodeId());
            jsonObject.put("devId", sceneData.getDeviceId());
            jsonObject.put("value", allValueSeekBar.getProgress());
            if (controlTypeGroup.getCheckedRadioButtonId() == R.id.control_type_all_rb) {
                jsonObject.put("bit", "-1");
            } else {
                jsonObject.put("bit", "0");
            }
            // Each child gets its own JSON with eid, its port as bit, and its row's seek bar
            // progress. The value is stored both on the item and in its JSON, and restoreState
            // reads the JSON back.
            for (int i = 0; childItems != null && i < childItems.size(); i++) {
                JSONObject childData = new JSONObject();
                childData.put("iface", "setBitLightness");
                childData.put("nid", sceneData.getNodeId());
                childData.put("eid", sceneData.getElectricId());
                childData.put("devId", sceneData.getDeviceId());
                childData.put("bit", childItems.get(i).getElePort());
                childData.put("value", singleSeekBars[i].getProgress());
                childItems.get(i).setValue(singleSeekBars[i].getProgress());
                childItems.get(i).setJsonStr(childData.toString());
            }
            // execTime is attached only to the device-level JSON, not to the per-child JSON.
            if (execTimeFragment.toJson() != null) {
                jsonObject.put("execTime", execTimeFragment.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(logTag, "json:" + jsonObject.toString());
        sceneData.setJsonStr(jsonObject.toString());
        sceneData.setAssScene(switchButton.isChecked());
        Intent intent = new Intent();
        intent.putExtra("data", sceneData);
        // The child list goes back under "child" next to sceneData under "data", with
        // RESULT_CANCELED as the result code.
        intent.putParcelableArrayListExtra("child", childItems);
        setResult(RESULT_CANCELED, intent);
    }

    @Override
    public View.OnClickListener createSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSettings();
                finish();
            }
        };
    }
}
