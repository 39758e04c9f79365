package com.dallatro.smarthomecellphone.scenechildactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.a.a.d.f;
import com.a.a.d.g;
import com.a.a.f.c_2;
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
    private c_2 timePicker;
    private FrameLayout periodLayout;
    /**
     * Static, so a listener set before this screen starts receives the result; it stays set after
     * the activity finishes until replaced.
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
                // Saving needs both times; with either empty the screen closes without notifying
                // or storing anything. Start is not checked against end, so 22:00 to 06:00 passes
                // as entered.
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
        Calendar startDate = Calendar.getInstance();
        startDate.set(2013,0,23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2019,11,28);

        timePicker = new com.a.a.b.b_2(this, new g() {
            //选择结果的回调，v为触发选择的输入框
            @Override
            public void a(Date date, View v) {
                ( (TextView)v).setText(formatTime(date));
            }
        }) .a(R.layout.scene_extc_time_picker,
                new com.a.a.d.a_2(){
                    @Override
                    public void a(View v) {
                    }
                })
                //年月日时分秒的显示与否
                .a(new boolean[]{false,false,false,true,true,false})
                //年月日时分秒的单位
                .a("","","","时","分","")
                .b(Color.DKGRAY)
                .a(20)
                //初始选择时间
                .a(selectedDate)
                //设置时间起始和结束范围
                .a(startDate,selectedDate)
                //设置选择时间结果显示容器
                .a(periodLayout)
                .c(0)
                .a(false)
                //时间变化时更新获得焦点的输入框
                .a(new f() {
                    @Override
                    public void a(Date date) {
                        // Only the focused field is updated; if neither has focus the change is
                        // dropped.
                        if(startTimeEdit.isFocused()){
                            startTimeEdit.setText(formatTime(date));
                        }else if(endTimeEdit.isFocused()){
                            endTimeEdit.setText(formatTime(date));
                        }
                    }
                })
                .a();

        timePicker.a(false);
        timePicker.d();

    }

    //格式化时间 这里获取的是时分
    private String formatTime(Date date){
        // 24-hour hours and minutes, e.g. 7:05 PM becomes "19:05"; the date part is discarded.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.start_time:
                timePicker.a(startTimeEdit);
                break;
            case R.id.end_time:
                timePicker.a(endTimeEdit);
                break;
        }
    }
    interface TimeSelectListener{
        void onTimeSelected(String start,String end);
    }
    /**
     * Call before starting this activity; one listener is shared by all instances.
     */
    public static void setTimeListener(TimeSelectListener listener){
        timeListener = listener;
    }
}
