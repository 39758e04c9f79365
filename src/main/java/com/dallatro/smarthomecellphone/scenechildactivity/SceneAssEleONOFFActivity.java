/*
 * Edits an on/off scene action for many device types, translating between a two-button radio group
 * and each type's own command format. onCreate binds the views, relabels the buttons as up/down
 * for SLWMZN, attaches the execution-time fragment and then restores the selection from the
 * inherited eleJson. updateView and saveResult branch on the same electric type names, so a type
 * needs matching branches in both to round-trip. saveResult stores the command in sceneData and
 * returns it under "data".
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAssEleONOFFActivity extends BaseAssEleActivity {

    private RadioGroup onoffGroup;

    /**
     * 执行时间
     */
    private ExecTimeFragment execTimeFragment;
    /**
     * Seeds the execution-time fragment with sceneData's child list and adds it to
     * layout_exec_time. It must run before saveResult, which reads the fragment.
     */
    private void initExecTimeFragment(){
        execTimeFragment = new ExecTimeFragment();
        execTimeFragment.setTimePeriods(sceneData.getChildList());
        getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_onoff);

        // findView runs first. The on/off group and the two buttons are looked up only once the
        // layout has been inflated.
        findView();

        onoffGroup = (RadioGroup) findViewById(R.id.onoffRG);

        RadioButton onBtn  = (RadioButton) findViewById(R.id.onoffControlOn);
        RadioButton offBtn = (RadioButton) findViewById(R.id.onoffControlOff);

        if(sceneData.getElectricType().equals("SLWMZN")) {
            onBtn.setText(R.string.ele_up);
            offBtn.setText(R.string.ele_down);
        }

        /**
         * 加入执行时间
         * **/
        initExecTimeFragment();


        // The selection is restored last, after the group exists. When eleJson is null nothing is
        // checked.
        updateView();
    }

    /**
     * Each branch checks Off only when the saved command matches that type's off form, and checks
     * On in every other case, including an empty or missing iface. For example, a
     * standardswitchpanel command with iface basicOff checks Off, while a blank command checks On.
     */
    public void updateView()
    {
        try{
            if (eleJson != null)
            {
                String iface = "";
                String value = "";

                if(!eleJson.isNull("iface"))
                {
                    iface= eleJson.getString("iface");
                }
                if(!eleJson.isNull("value"))
                {
                    // getString also returns numbers as text, so the numeric 0 that saveResult
                    // writes for DoublePanel and 86TypeSocket reads back as "0".
                    value = eleJson.getString("value");
                }

                String type=sceneData.getElectricType();


                if(type.equals("alarm") || type.equals("JTB100806") )
                {
                    if(iface.equals("alarmClose"))
                    {
                        onoffGroup.check(R.id.onoffControlOff);
                    }
                    else {
                        onoffGroup.check(R.id.onoffControlOn);
                    }
                }else if(type.equals("standardswitchpanel"))
                {
                    if(iface.equals("basicOff"))
                    {
                        onoffGroup.check(R.id.onoffControlOff);
                    }
                    else {
                        onoffGroup.check(R.id.onoffControlOn);
                    }

                }else if(type.equals("watervalve"))
                {
                    // 水阀
                    if(iface.equals("switchOff"))
                    {
                        onoffGroup.check(R.id.onoffControlOff);
                    }
                    else {
                        onoffGroup.check(R.id.onoffControlOn);
                    }

                }else if(type.equals("DoublePanel") || type.equals("86TypeSocket"))
                {
                    // DoublePanel and 86TypeSocket are read by value rather than iface. Only the exact string "0"
                    // shows Off, and a missing value shows On.
                    if(value.equals("0"))
                    {
                        onoffGroup.check(R.id.onoffControlOff);
                    }else
                    {
                        onoffGroup.check(R.id.onoffControlOn);
                    }
                }else if(type.equals("VRVAircond"))
                {
                    // VRVAircond keeps its power state in Onoff rather than in iface; a missing
                    // key defaults to 1, which shows On.
                    if(eleJson.optInt("Onoff", 1) == 0)
                    {
                        onoffGroup.check(R.id.onoffControlOff);
                    }
                    else {
                        onoffGroup.check(R.id.onoffControlOn);
                    }
                }else  // 一般的
                {
                    if(iface.equals("setOff"))
                    {
                        onoffGroup.check(R.id.onoffControlOff);
                    }
                    else {
                        onoffGroup.check(R.id.onoffControlOn);
                    }
                }
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Writes one command shape per type. The alarm types, standardswitchpanel and watervalve pick
     * an iface. DoublePanel and 86TypeSocket send bit "-1" with a value of 255 or 0. VRVAircond
     * sends Onoff 1 or 0 plus the electric id. Every other type, SLWMZN included, uses
     * setOn/setOff.
     */
    public void saveResult() {
        JSONObject json = new JSONObject();

        String type=sceneData.getElectricType();
        try {
            // Each branch tests only for the On id, so when no button is checked every type writes
            // its off form.
            int checkedId = onoffGroup.getCheckedRadioButtonId();

            if(type.equals("alarm") || type.equals("JTB100806") )
            {
                if(checkedId == R.id.onoffControlOn)
                {
                    json.put("iface", "alarmOpen");
                }
                else {
                    json.put("iface", "alarmClose");
                }

            }else if(type.equals("standardswitchpanel"))
            {
                if(checkedId == R.id.onoffControlOn)
                {
                    json.put("iface", "basicOn");
                }
                else {
                    json.put("iface", "basicOff");
                }

            }else if(type.equals("watervalve")) {
                // 水阀
                if(checkedId == R.id.onoffControlOn)
                {
                    json.put("iface", "switchOn");
                }
                else {
                    json.put("iface", "switchOff");
                }

            }else if(type.equals("DoublePanel"))
            {
                // For example, DoublePanel with On checked gives iface SetDCP, bit "-1" and value
                // 255, followed by nid and devId.
                json.put("iface", "SetDCP");
                json.put("bit", "-1");
                if(checkedId == R.id.onoffControlOn)
                {
                    json.put("value", 255);
                }else {
                    json.put("value", 0);
                }
            }else if(type.equals("VRVAircond")) {

                json.put("iface", "VRVairPower");
                json.put("eid", sceneData.getElectricId());
                if (checkedId == R.id.onoffControlOn) {
                    json.put("Onoff", 1);
                } else {
                    json.put("Onoff", 0);
                }
            }else if(type.equals("SLWMZN")) {

                if (checkedId == R.id.onoffControlOn) {
                    json.put("iface", "setOn");
                } else  {
                    json.put("iface", "setOff");
                }
            }else if(type.equals("86TypeSocket")) {

                json.put("iface", "setSwitch");
                json.put("bit", "-1");

                if (checkedId == R.id.onoffControlOn) {
                    json.put("value", 255);
                } else {
                    json.put("value", 0);
                }

            }else  // 一般的
            {
                if(checkedId == R.id.onoffControlOn)
                {
                    json.put("iface", "setOn");
                }
                else {
                    json.put("iface", "setOff");
                }
            }

            // nid and devId are added for every type after the type-specific keys, and execTime is
            // added whenever the fragment returns JSON.
            json.put("nid", sceneData.getNodeId());
            json.put("devId", sceneData.getDeviceId());

            //执行时间代码
            if (execTimeFragment.toJson() != null)
                json.put("execTime", execTimeFragment.toJson());

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The command is stored as a JSON string, the inherited switchButton becomes the assScene
        // flag, and only sceneData is returned, with result code 0.
        sceneData.setJsonStr(json.toString());

        // 设置延时
        sceneData.setAssScene(switchButton.isChecked());


        Intent intent = new Intent();
        intent.putExtra("data", sceneData);
        setResult(0, intent);
    }

    @Override
    public View.OnClickListener createSaveListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
                finish();
            }
        };
    }
}
