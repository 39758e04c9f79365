/*
 * Edits a scene action that sets a level, shown as a percentage, with a seek bar. onCreate binds
 * the views and name, sets the captions at the two ends of the bar by device type, then restores
 * the bar from the inherited eleJson. saveResult chooses the iface and the value key by type, adds
 * nid, devId and an optional execution time, stores the command in sceneData and returns it under
 * "data".
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAssEleSeekBarActivity extends BaseAssEleActivity {


    private final String tag = "SceneAssEleSeekBarAct";

    private TextView nameText;
    private SeekBar progressBar;
    private TextView valueText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_seekbar);

        findView();

        initValue();

        restoreProgress();
    }

    @Override
    public void findView()
    {
        super.findView();

        nameText = (TextView) findViewById(R.id.eleNameText);
        progressBar = (SeekBar) findViewById(R.id.vauleSeekBar);
        valueText = (TextView) findViewById(R.id.valueText);

        nameText.setText(sceneData.getElectricName());

        // The percentage label is refreshed only when a drag ends, not while the thumb is moving.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                valueText.setText(seekBar.getProgress()+"%");
            }
        });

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
     * layout_exec_time; it is created inside findView, so it exists before saveResult reads it.
     */
    private void initExecTimeFragment(){
        execTimeFragment= new ExecTimeFragment();
        execTimeFragment.setTimePeriods(sceneData.getChildList());
        getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
    }

    /**
     * Sets the captions for the two ends of the bar. Lifting and door types get ele_up/ele_down,
     * curtain and curtain2g get ele_on/ele_he, and every other type, autowindow included, gets
     * ele_off/ele_on.
     */
    @Override
    public void initValue()
    {
        super.initValue();

        TextView offText = (TextView) findViewById(R.id.text_off);
        TextView onText = (TextView) findViewById(R.id.text_on);

        String type=sceneData.getElectricType();
        if(type.equals("autowindow"))
        {
            offText.setText(R.string.ele_off);
            onText.setText(R.string.ele_on);
        }else if(type.equals("rollershutter") ||  type.equals("hanger") || type.equals("eleTurndoor") || type.equals("lockgate") || type.equals("cagelifter"))
        {
            offText.setText(R.string.ele_up);
            onText.setText(R.string.ele_down);
        }else if(type.equals("curtain") || type.equals("curtain2g") )
        {
            offText.setText(R.string.ele_on);
            onText.setText(R.string.ele_he);
        }else
        {
            offText.setText(R.string.ele_off);
            onText.setText(R.string.ele_on);
        }
    }

    /**
     * The iface depends on type: multidimmer uses setLightness, DoubleControlDimmer1 uses SetDCD
     * and other types use setPosition, all with "value". curtain alone uses curtainPos with "val"
     * and a fixed "g" of "1", while curtain2g takes the general setPosition branch. The progress
     * is sent as a string; a curtain at 40 gives iface curtainPos, val "40" and g "1".
     */
    public void saveResult() {
        JSONObject json = new JSONObject();

        String type=sceneData.getElectricType();
        Logger.logInfo(tag, "type:" + type);

        try {
            if(type.equals("multidimmer")) {
                json.put("iface", "setLightness");
                json.put("value", "" + progressBar.getProgress());
            }else if(type.equals("curtain") ) {


                json.put("iface", "curtainPos");
                json.put("val", "" + progressBar.getProgress());
                json.put("g", "1");

            }
            else if (type.equals("DoubleControlDimmer1"))
            {
                json.put("iface", "SetDCD");
                json.put("value", "" + progressBar.getProgress());
            }
            else {   // 一般调节的
                json.put("iface", "setPosition");
                json.put("value", "" + progressBar.getProgress());
            }


            json.put("nid", sceneData.getNodeId());
            json.put("devId", sceneData.getDeviceId());

            //执行时间代码
            if (execTimeFragment.toJson() != null)
                json.put("execTime", execTimeFragment.toJson());

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        sceneData.setJsonStr(json.toString());

        // 设置延时
        sceneData.setAssScene(switchButton.isChecked());

        Log.i(tag, "json:" + json.toString());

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

    /**
     * Reads "value" first and "val" second, matching the two keys saveResult can write, so the
     * curtain example restores 40 from "val". With no saved command, or with neither key present,
     * the bar and the label show 0%.
     */
    public void restoreProgress()
    {
        int value = 0;

        try{
            if (eleJson != null)
            {
                if(!eleJson.isNull("value"))
                {
                    value = eleJson.getInt("value");
                }
                else if(!eleJson.isNull("val"))
                {
                    value = eleJson.getInt("val");
                }
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The label is set directly because a programmatic setProgress does not go through
        // onStopTrackingTouch.
        progressBar.setProgress(value);
        valueText.setText(value+"%");
    }
}
