/*
 * Edits a range-hood scene action: an open/close choice plus, when open, one of four modes
 * covering two fan speeds and the lamp on or off. The two groups are bound in onCreate before
 * findView, because the overridden findView attaches the listener that hides the mode group when
 * the hood is closed. updateView restores both groups from the inherited eleJson. saveResult
 * encodes them as a rangehood command with speed and status, or as setOff, then returns sceneData
 * under "data".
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

public class SceneAssEleRangehoodActivity extends BaseAssEleActivity {

    private RadioGroup openCloseGroup;
    private RadioGroup modeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_rangehood);

        // Must come before findView, which calls setOnCheckedChangeListener on openCloseGroup and
        // would otherwise find it null.
        openCloseGroup = (RadioGroup) findViewById(R.id.openCloseRG);
        modeGroup = (RadioGroup) findViewById(R.id.modeSetRG);

        findView();

        updateView();
    }

    /**
     * Any iface other than setOff counts as open. The mode comes from speed first and falls back
     * to status. getInt accepts the string numbers that saveResult writes.
     */
    public void updateView()
    {
        try{
            if (eleJson != null)
            {
                String iface = "";
                int speed = 0;
                int status = 0;

                if(!eleJson.isNull("iface"))
                {
                    iface= eleJson.getString("iface");
                }

                // INVISIBLE hides the mode choices but keeps their space in the layout.
                if(iface.equals("setOff"))
                {
                    openCloseGroup.check(R.id.induColseRB);
                    modeGroup.setVisibility(View.INVISIBLE);
                }
                else {
                    openCloseGroup.check(R.id.induOpenRB);
                    modeGroup.setVisibility(View.VISIBLE);
                }

                if(!eleJson.isNull("speed"))
                {
                    speed= eleJson.getInt("speed");
                }

                if(!eleJson.isNull("status"))
                {
                    status= eleJson.getInt("status");
                }

                // Speed 1 selects blow and 2 selects high. Anything else, including the 3 used for
                // the lamp modes or a missing speed, is decided by status, where 0 means lamp off.
                // For example, speed "3" with status "100" restores lamp on.
                if(speed == 1)
                {
                    modeGroup.check(R.id.hoodBlowRB);
                }else if(speed == 2)
                {
                    modeGroup.check(R.id.hoodHeightRB);
                }else
                {
                    if(status == 0)
                    {
                        modeGroup.check(R.id.hoodLampOffRB);
                    }else
                    {
                        modeGroup.check(R.id.hoodLampOnRB);
                    }
                }

            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void findView()
    {
        super.findView();

        // The listener fires for user taps and also for the check() calls in updateView, which
        // keeps mode visibility in step with the open/close choice.
        openCloseGroup.setOnCheckedChangeListener(createCheckedChangeListener());

        /**
         * 加入执行时间
         * **/
        initExecTimeFragment();
    }


    /**

     * 执行时间
     */
    private ExecTimeFragment execTimeFragment;
    /**
     * Seeds the execution-time fragment with sceneData's child list and adds it to
     * layout_exec_time; saveResult later reads it.
     */
    private void initExecTimeFragment(){
        execTimeFragment= new ExecTimeFragment();
        execTimeFragment.setTimePeriods(sceneData.getChildList());
        getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
    }

    /**
     * Only the open and close ids change visibility; any other id leaves it as it is.
     */
    private RadioGroup.OnCheckedChangeListener createCheckedChangeListener()
    {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.induOpenRB)
                {
                    modeGroup.setVisibility(View.VISIBLE);
                }else if(checkedId == R.id.induColseRB)
                {
                    modeGroup.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * When open, the mode sets speed and status: blow is 1/100, high is 2/100, lamp on is 3/100
     * and lamp off is 3/0. With no mode checked, the default case writes no iface. When closed,
     * only iface setOff is sent.
     */
    public void saveResult() {
        JSONObject json = new JSONObject();

        try {
            int checkedId = openCloseGroup.getCheckedRadioButtonId();

            if(checkedId == R.id.induOpenRB)
            {
                int modeId = modeGroup.getCheckedRadioButtonId();
                switch (modeId) {
                    case R.id.hoodBlowRB: {
                        json.put("iface", "rangehood");
                        json.put("speed", "1");
                        json.put("status", "100");

                        break;
                    }
                    case R.id.hoodHeightRB: {
                        json.put("iface", "rangehood");
                        json.put("speed", "2");
                        json.put("status", "100");
                        break;
                    }
                    case R.id.hoodLampOnRB: {
                        json.put("iface", "rangehood");
                        json.put("speed", "3");
                        //開燈
                        json.put("status", "100");
                        break;
                    }
                    case R.id.hoodLampOffRB: {
                        json.put("iface", "rangehood");
                        json.put("speed", "3");
                        //关灯
                        json.put("status", "0");

                        break;
                    }
                    default:
                        break;
                }
            }else
            {
                json.put("iface", "setOff");
            }

            // nid and devId are added for every choice, and execTime whenever the fragment returns
            // JSON.
            json.put("nid", sceneData.getNodeId());
            json.put("devId", sceneData.getDeviceId());

            /**
             * 加入执行时间代码
             * **/
            if (execTimeFragment.toJson() != null)
                json.put("execTime", execTimeFragment.toJson());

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
