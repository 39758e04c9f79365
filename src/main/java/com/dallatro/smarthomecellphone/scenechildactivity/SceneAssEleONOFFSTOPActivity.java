/*
 * Edits a scene action from a radio group with on and off buttons, mapping the checked button to
 * an iface command and back. onCreate binds the views and restores the selection from the
 * inherited eleJson. saveResult builds the command, stores it in sceneData together with the
 * assScene flag, and returns it under "data". No execution time is attached to this command.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAssEleONOFFSTOPActivity extends BaseAssEleActivity {

    private RadioGroup onoffGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_onoffstop);

        findView();

        onoffGroup = (RadioGroup) findViewById(R.id.onoffRG);

        updateView();
    }

    /**
     * For alarm, anything but alarmClose checks On. For other types only setOff and setOn change
     * the selection; any other iface leaves the group as the layout defined it.
     */
    public void updateView()
    {
        try{
            if (eleJson != null)
            {
                String iface = "";

                if(!eleJson.isNull("iface"))
                {
                    iface= eleJson.getString("iface");
                }

                String type=sceneData.getElectricType();

                if(type.equals("alarm") )
                {
                    if(iface.equals("alarmClose"))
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
                    else if(iface.equals("setOn"))
                    {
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
     * For alarm, any choice other than On writes alarmClose. For other types, a checked button
     * that is neither On nor Off, or no checked button at all, writes no iface, so the command
     * carries only nid and devId.
     */
    public void saveResult() {
        JSONObject json = new JSONObject();

        String type=sceneData.getElectricType();
        try {
            int checkedId = onoffGroup.getCheckedRadioButtonId();

            if(type.equals("alarm") )
            {
                if(checkedId == R.id.onoffControlOn)
                {
                    json.put("iface", "alarmOpen");
                }
                else {
                    json.put("iface", "alarmClose");
                }

            }else  // 一般的
            {
                if(checkedId == R.id.onoffControlOn)
                {
                    json.put("iface", "setOn");
                }else if(checkedId == R.id.onoffControlOff) {
                    json.put("iface", "setOff");
                }

            }

            json.put("nid", sceneData.getNodeId());
            json.put("devId", sceneData.getDeviceId());
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The command is stored as a JSON string, and the inherited switchButton state becomes the
        // assScene flag.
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
