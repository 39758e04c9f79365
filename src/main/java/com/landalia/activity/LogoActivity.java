/*
 * Splash screen: shows the logo layout, then two seconds after creation opens MainActivity and
 * finishes itself. The pending message is removed in onDestroy, so leaving earlier never starts
 * MainActivity.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.res.R;
import com.landalia.utils.ViewUtils;

public class LogoActivity extends BaseActivity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_logo);

        // Any message opens MainActivity; the value 17 sent below is never checked.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent home = new Intent(LogoActivity.this, MainActivity.class);
                startActivity(home);
                finish();
            }
        };

        Message msg = new Message();
        msg.what = 17;
        handler.sendMessageDelayed(msg, 2000);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public int getActivityType() {
        return 0;
    }
}
