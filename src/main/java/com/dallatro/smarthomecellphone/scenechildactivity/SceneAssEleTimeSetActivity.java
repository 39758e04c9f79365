/*
 * Lets the user pick a start and an end time of day for a scene period. Tapping either field shows
 * the embedded picker bound to that field, and a confirmed selection, or scrolling while the field
 * has focus, writes HH:mm into it. Save hands both strings to the static listener and stores them
 * in preferences under exec_start and exec_end, which initTimePicker reads back next time. If
 * either field is empty, Save just closes the screen.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * 选择执行时间段  开始 结束 时间
 *
 */


public class SceneAssEleTimeSetActivity extends BaseActivity implements View.OnClickListener{
    private EditText startTimeEdit,endTimeEdit;
    private TimePickerView timePicker;
    private FrameLayout periodLayout;
    /**
     * Static, so it is shared by every instance and outlives the activity. The caller must
     * register it with setTimeListener before Save for the times to be delivered.
     */
    private static TimeSelectListener timeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //设置状态栏字体等
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_scene_choose_exec_time);

        periodLayout = (FrameLayout) findViewById(R.id.timepicker_layout);
        startTimeEdit = (EditText) findViewById(R.id.start_time);
        endTimeEdit = (EditText) findViewById(R.id.end_time);
        startTimeEdit.setOnClickListener(this);
        endTimeEdit.setOnClickListener(this);

        initPeriodDialog(); //标题，保存

        initTimePicker();
    }

    //标题，保存
    private void initPeriodDialog(){
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.time_period));
        actionBar.setCancelText(getString(R.string.back));
        actionBar.setSaveButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; otherwise the screen closes without notifying or
                // saving anything.
                if(!TextUtils.isEmpty(startTimeEdit.getText().toString()) && !TextUtils.isEmpty(endTimeEdit.getText().toString())){ //开始和结束都不为空
                    if(timeListener != null){//时间设置监听不为空
                        timeListener.onTimeSelected(startTimeEdit.getText().toString(),endTimeEdit.getText().toString());
                    }
                    com.sdk.core.prefs.PreferenceUtil.put(context,"exec_start",startTimeEdit.getText().toString());//持久化开始时段 exec_start
                    com.sdk.core.prefs.PreferenceUtil.put(context,"exec_end",endTimeEdit.getText().toString());//结束时段 exec_end
                    finish();
                }else{
                    finish();
                }
            }
        });
    }

    //创建时间选择器，并显示保存的开始 结束时间
    private void initTimePicker() {
        //持久化 开始 结束时间
        startTimeEdit.setText((String) com.sdk.core.prefs.PreferenceUtil.get(context,"exec_start",""));
        endTimeEdit.setText((String) com.sdk.core.prefs.PreferenceUtil.get(context,"exec_end",""));

        //日历
        Calendar selectedDate = Calendar.getInstance();
        // The selectable range runs from startDate up to the current moment, which is also the
        // initial selection.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2013,0,23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2019,11,28);

        // The picker is drawn inside periodLayout and shows only hour and minute columns. It
        // cannot be dismissed by tapping outside or, after the setting below, by pressing back.
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            //选择结果的回调，v为触发选择的输入框
            @Override
            public void onTimeSelect(Date date, View v) {
                ( (TextView)v).setText(formatTime(date));
            }
        }) .setLayoutRes(R.layout.scene_extc_time_picker,
                new CustomListener(){
                    @Override
                    public void customLayout(View v) {
                    }
                })
                //年月日时分秒的显示与否
                .setType(new boolean[]{false,false,false,true,true,false})
                //年月日时分秒的单位
                .setLabel("","","","时","分","")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(20)
                //初始选择时间
                .setDate(selectedDate)
                //设置时间起始和结束范围
                .setRangDate(startDate,selectedDate)
                //设置选择时间结果显示容器
                .setDecorView(periodLayout)
                .setOutSideColor(0)
                .setOutSideCancelable(false)
                //时间变化时更新获得焦点的输入框
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Only the focused field changes while scrolling; with neither field
                        // focused, the change is dropped.
                        if(startTimeEdit.isFocused()){
                            startTimeEdit.setText(formatTime(date));
                        }else if(endTimeEdit.isFocused()){
                            endTimeEdit.setText(formatTime(date));
                        }
                    }
                })
                .build();

        timePicker.setKeyBackCancelable(false);
        // Shown immediately with no bound field, so the picker is visible as soon as the screen
        // opens.
        timePicker.show();

    }

    //格式化时间 这里获取的是时分
    private String formatTime(Date date){
        // Formats hours and minutes on a 24-hour clock; for example, a quarter past two in the
        // afternoon becomes "14:15".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.start_time:
                // The field is passed as the picker's trigger view, which onTimeSelect receives as
                // v and writes into.
                timePicker.show(startTimeEdit);
                break;
            case R.id.end_time:
                timePicker.show(endTimeEdit);
                break;
        }
    }
    /**
     * Receives the two HH:mm strings when Save succeeds with both fields filled.
     */
    interface TimeSelectListener{
        void onTimeSelected(String start,String end);
    }
    public static void setTimeListener(TimeSelectListener listener){
        timeListener = listener;
    }
}
