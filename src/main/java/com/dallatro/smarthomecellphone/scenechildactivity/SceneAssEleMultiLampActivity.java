/*
 * Edits one scene action for a multi-lamp device that can be driven either as a whole or lamp by
 * lamp. onCreate reads the child lamps from the intent, binds the views, fills in the names and
 * then restores the switches from the inherited eleJson. A radio group decides which of the two
 * control layouts is shown. On save, saveResult builds one parent setSwitch command plus one
 * command per child lamp, writes them into sceneData and the child items, and returns both in the
 * result intent before the activity finishes. Child i and view row i are matched by index
 * throughout.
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

public class SceneAssEleMultiLampActivity extends BaseAssEleActivity {

    private final String tag = "SceneAssEleMultiLampAct";

    /**
     * Child lamps passed in under the "child" extra. It may be null, and then no per-lamp rows are
     * shown or saved. Each item's jsonStr holds that lamp's last command, which updateView reads
     * and saveResult overwrites.
     */
    private ArrayList<SceneAssMulitEleItem> childData;

    private SwitchButton allSwitch;
    private TextView nameText;

    private RadioGroup controlTypeGroup;
    private LinearLayout allControlLayout;
    private LinearLayout singleControlLayout;

    /**
     * Four fixed slots, filled in findView from the first four children of single_control_layout;
     * slot i displays and saves child lamp i.
     */
    private LinearLayout[] singleLayouts=new LinearLayout[4];
    private SwitchButton[] singleSwitches=new SwitchButton[4];
    private TextView[] singleTexts=new TextView[4];

    /**
     * Creates the execution-time fragment, seeds it with sceneData's child list and adds it into
     * layout_exec_time. It is called from findView, so sceneData must already be set by then.
     */
    private void initExecTimeFragment(){
        execTimeFragment= new ExecTimeFragment();
    execTimeFragment.setTimePeriods(sceneData.getChildList());
    getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
}
    private ExecTimeFragment execTimeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_mulitlamp);

        // Order matters here. childData must be read before initValue sizes the rows, and views
        // must be bound before initValue and updateView touch them. updateView runs last so that
        // the radio listener installed in initValue reacts to its check() call and shows the
        // matching layout.
        readChildData();
        findView();
        initValue();
        updateView();
    }

    /**
     * Restores the UI from the saved parent command. A bit or port of -1 marks whole-device
     * control, and the master switch then follows iface or value. Otherwise each lamp switch
     * follows its own child JSON.
     */
    public void updateView()
    {
        if(eleJson != null)
        {
            try {
                Log.v(tag, eleJson.toString());

                // org.json's getInt also parses numeric strings, so the "-1" that saveResult
                // writes as a string is read back as -1 here.
                if((!eleJson.isNull("bit") && eleJson.getInt("bit") == -1) || (!eleJson.isNull("port") && eleJson.getInt("port") == -1) )
                {
                    controlTypeGroup.check(R.id.control_type_all_rb);

                    String iface = "";

                    if(!eleJson.isNull("iface"))
                    {
                        iface=eleJson.getString("iface");
                    }

                    // iface takes precedence over value. Any other iface, such as the setSwitch
                    // written by saveResult, falls through to the numeric value: value "255" turns
                    // the master switch on and "0" turns it off.
                    if(iface.equals("setOn")){
                        allSwitch.setChecked(true,false);
                    }else if(iface.equals("setOff")){
                        allSwitch.setChecked(false,false);

                    }else if(!eleJson.isNull("value"))
                    {
                        //灯光一般是value>0 为打开，否则为关闭
                        if(eleJson.getInt("value") > 0)
                        {
                            allSwitch.setChecked(true,false);
                        }else
                        {
                            allSwitch.setChecked(false,false);
                        }
                    }
                }else
                {
                    controlTypeGroup.check(R.id.control_type_single_rb);

                    if(childData != null)
                    {
                        for(int i=0; i< childData.size(); i++)
                        {
                            try {
                                // Each child's JSON is parsed on its own and any failure is
                                // swallowed. A missing or malformed child command therefore leaves
                                // only that one switch untouched and does not stop the loop.
                                JSONObject json = new JSONObject(childData.get(i).getJsonStr());

                                //灯光一般是value>0 为打开，否则为关闭

                                if(json.getInt("value") > 0)
                                {
                                    singleSwitches[i].setChecked(true,false);
                                }else
                                {
                                    singleSwitches[i].setChecked(false,false);
                                }
                            }catch (Exception e)
                            {

                            }

                        }
                    }else
                    {
                        Log.v(tag, "childData ==null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    private void readChildData()
    {
        childData = getIntent().getParcelableArrayListExtra("child");
    }

    @Override
    public void findView()
    {
        super.findView();

        allSwitch = (SwitchButton) findViewById(R.id.sb_all_control);
        nameText = (TextView) findViewById(R.id.name_tv);

        controlTypeGroup = (RadioGroup)findViewById(R.id.controlTypeRG);

        allControlLayout = (LinearLayout)findViewById(R.id.all_control_layout);
        singleControlLayout = (LinearLayout) findViewById(R.id.single_control_layout);

        // Rows are taken by position inside single_control_layout. Each row's switch reuses the
        // sb_all_control id, and the row's first child is its name label.
        for(int i = 0; i< singleLayouts.length; i++)
        {
            singleLayouts[i] =(LinearLayout) singleControlLayout.getChildAt(i);
            singleSwitches[i] = (SwitchButton) singleLayouts[i].findViewById(R.id.sb_all_control);
            singleTexts[i] = (TextView) singleLayouts[i].getChildAt(0);
        }

        initExecTimeFragment();
    }

    @Override
    public void initValue()
    {
        super.initValue();

        nameText.setText(sceneData.getElectricName());


        // All rows start hidden and only those with a matching child are shown; a device with two
        // lamps shows rows 0 and 1.
        for(int i = 0; i< singleLayouts.length; i++)
        {
            singleLayouts[i].setVisibility(View.GONE);
        }

        if(childData != null)
        {
            for(int i=0; i< childData.size(); i++)
            {
                singleLayouts[i].setVisibility(View.VISIBLE);

                SceneAssMulitEleItem item = childData.get(i);

                singleTexts[i].setText(item.getEleName());

            }
        }

        // Installed before updateView runs, so restoring the control type also toggles the
        // layouts.
        controlTypeGroup.setOnCheckedChangeListener(createCheckedChangeListener());
    }

    /**
     * Shows the master-switch layout for whole-device control and the per-lamp layout for any
     * other checked id; exactly one of the two is visible after each change.
     */
    private RadioGroup.OnCheckedChangeListener createCheckedChangeListener()
    {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.control_type_all_rb)
                {
                    allControlLayout.setVisibility(View.VISIBLE);
                    singleControlLayout.setVisibility(View.GONE);
                }else
                {
                    allControlLayout.setVisibility(View.GONE);
                    singleControlLayout.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Builds the parent command and the child commands, then returns them with result code 0. The
     * parent value always comes from the master switch, while bit records the mode: "-1" for
     * whole-device control and "0" for per-lamp control.
     */
    public void saveResult() {

        JSONObject json = new JSONObject();
        Log.i(tag, "type:" + sceneData.getElectricType());

        try {
            json.put("iface","setSwitch");
            json.put("nid", sceneData.getNodeId());
            json.put("devId", sceneData.getDeviceId());

            if(allSwitch.isChecked()){
                json.put("value", "255");
            }else
            {
                json.put("value", "0");
            }

            if(controlTypeGroup.getCheckedRadioButtonId() == R.id.control_type_all_rb)
            {
                // 统一控制，bit 设为 -1
                json.put("bit", "-1");
            }else
            {
                // 分开控制，bit 设为 0
                json.put("bit", "0");
            }

            //执行时间
            if (execTimeFragment.timePeriods.size() > 0) {
                // execTime is attached only when the fragment holds at least one time period, and
                // the same JSON is copied into every child command.
                json.put("execTime", execTimeFragment.toJson());
            }

            if(childData != null)
            {
                for (int i = 0; i < childData.size(); i++) {

                    if (singleSwitches[i] != null) {
                        JSONObject childJSON = new JSONObject();

                        childJSON.put("iface","setSwitch");
                        childJSON.put("eid",sceneData.getElectricId());
                        childJSON.put("nid",sceneData.getNodeId());
                        childJSON.put("devId", sceneData.getDeviceId());
                        // The child's bit is its own port, which is how each child command
                        // addresses a single lamp rather than the whole device.
                        childJSON.put("bit", childData.get(i).getElePort());

                        if (execTimeFragment.timePeriods.size() > 0) {
                            childJSON.put("execTime", execTimeFragment.toJson());
                        }

                        if(controlTypeGroup.getCheckedRadioButtonId() == R.id.control_type_single_rb)
                        {
                            // 分开控制就以开关的选择为准

                            if (singleSwitches[i].isChecked()) {
                                childJSON.put("value","255");

                                childData.get(i).setEleStatus(255);
                            } else {
                                childJSON.put("value","0");

                                childData.get(i).setEleStatus(0);
                            }
                        }else
                        {
                            // 统一控制就以总开关为准
                            if (allSwitch.isChecked()) {
                                childJSON.put("value","255");

                                childData.get(i).setEleStatus(255);

                                // In whole-device mode the per-lamp switches are also moved to
                                // match the master, so the next open in per-lamp mode starts from
                                // the state just saved. For example, with the master on every
                                // child gets value "255" and eleStatus 255.
                                singleSwitches[i].setChecked(true,false);
                            } else {
                                childJSON.put("value","0");

                                childData.get(i).setEleStatus(0);
                                singleSwitches[i].setChecked(false,false);
                            }
                        }

                        // The child keeps its command as a string; updateView parses it back on
                        // the next open.
                        childData.get(i).setJsonStr(childJSON.toString());

                    }
                }
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }


        // The parent command is stored as a string on sceneData, and the inherited switchButton
        // state is copied as the assScene flag.
        sceneData.setJsonStr(json.toString());

        // 设置延时
        sceneData.setAssScene(switchButton.isChecked());

        // 保存父子数据给到上层
        Intent intent = new Intent();
        // The child list goes back under "child", the same key readChildData reads it from.
        intent.putExtra("data", sceneData);
        intent.putParcelableArrayListExtra("child", childData);
        setResult(0, intent);
    }

    @Override
    public View.OnClickListener createSaveListener()
    {
        // saveResult sets the result before finish(), so the result is in place when the activity
        // closes.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
                finish();
            }
        };
    }
}
