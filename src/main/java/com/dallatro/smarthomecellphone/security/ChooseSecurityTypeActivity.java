/*
 * Lets the user choose whether a security plan takes effect at once or at a set time of day. The
 * execTime extra is either "now" or an "HH:MM" string. findView checks the matching radio button
 * and, for a time, loads it into a 24-hour TimePicker that is visible only while the scheduled
 * radio is checked. Confirming returns "now" or the zero-padded time under the "exec" key with
 * result code 1.
 */
package com.dallatro.smarthomecellphone.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.Date;

/**
 * 安防选择类型
 *
 */
public class ChooseSecurityTypeActivity extends BaseActivity {
    private TimePicker timePicker;

    // 由execTime解析而来，指定方案是立即生效(now)，或是在指定时间生效(00:00)
    private String execTime = "now";

    private RadioGroup typeGroup;
    private final int scheduledRadioId = R.id.radio1;
    private final int nowRadioId = R.id.radio0;

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra becomes "now". This must happen before findView, which calls
            // execTime.equals.
            execTime = intent.getStringExtra("execTime");

            if (execTime == null) {
                execTime = "now";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this,R.layout.security_choose_type_activity);

        setupTitleBar();
        // readIntent runs before findView so the radio and picker reflect the incoming execTime.
        readIntent();

        findView();
    }

    @Override
    public void findView() {
        super.findView();
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        timePicker.setVisibility(View.GONE);

        // The picker starts at the current time, which is overwritten below when execTime holds an
        // hour and minute.
        Date now = new Date();
        timePicker.setCurrentHour(now.getHours());
        timePicker.setCurrentMinute(now.getMinutes());

        typeGroup = (RadioGroup) findViewById(R.id.type_rg);
        // The listener is attached before check(), and the visibility is also set directly, so the
        // picker matches the checked radio.
        typeGroup.setOnCheckedChangeListener(createCheckListener());
        if (execTime.equals("now")) {
            typeGroup.check(nowRadioId);
            timePicker.setVisibility(View.GONE);
        } else {
            typeGroup.check(scheduledRadioId);
            timePicker.setVisibility(View.VISIBLE);

            // Anything other than two colon-separated parts keeps the current time. If parsing
            // fails partway, the earlier value survives: "07:xx" gives 07:00, while "ab:30" gives
            // 00:00 because the minute is never reached.
            String[] strs = execTime.split(":");
            if (strs.length == 2) {
                int hour = 0;
                int minute = 0;
                try {
                    hour = Integer.parseInt(strs[0]);
                    minute = Integer.parseInt(strs[1]);
                } catch (Exception e) {
                }

                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener createCheckListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                if (id == scheduledRadioId) {
                    timePicker.setVisibility(View.VISIBLE);
                } else {
                    timePicker.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Zero-pads each part to two digits: 7 and 5 give "07:05", and 13 and 45 give "13:45".
     */
    protected String getTimeText() {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        String hourText = String.valueOf(hour);
        if (hour < 10) {
            hourText = "0" + hourText;
        }
        String minuteText = String.valueOf(minute);
        if (minute < 10) {
            minuteText = "0" + minuteText;
        }

        return hourText + ":" + minuteText;
    }

    public void sendResult() {
        Intent intent = new Intent();
        // Any checked state other than the "now" radio, including none, sends the picker time.
        if (typeGroup.getCheckedRadioButtonId() == nowRadioId) {
            intent.putExtra("exec", "now");
        } else {
            intent.putExtra("exec", getTimeText());
        }

        // Result code 1; the caller must compare against this value, not RESULT_OK.
        setResult(1, intent);
    }

    public View.OnClickListener createConfirmListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendResult();
                finish();
            }
        };
    }

    public void setupTitleBar() {
        ActionBar bar = new ActionBar(this);
        bar.setTitle(getString(R.string.scene_type));
        bar.setSaveListener(createConfirmListener());
    }
}
