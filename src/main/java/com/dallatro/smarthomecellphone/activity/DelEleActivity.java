/*
 * Drives deletion of one device. On start it sends a delete command for the devId taken from the
 * intent, shows the icon for the device type, and runs a 120-second countdown that displays the
 * remaining seconds. Three paths send the abort command: the back button after the user confirms
 * the dialog, the cancel area, and the countdown running out. Replies arrive at one Handler keyed
 * by message code, 2002 for delete and 2014 for abort, and either code dismisses the loading
 * dialog and closes the screen. startCountDown and onFinish share the countDownTimer field and
 * clear it.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONObject;

public class DelEleActivity extends BaseActivity {
    private String eleName;
    private String eleType;
    private String devId;
    private LinearLayout cancelLayout;
    private CountDown countDownTimer;
    /**
     * Countdown length in milliseconds: 120 * 1000 = 120000, so the display starts just under 120.
     */
    private int countdownMillis = 120 * 1000;
    private TextView countdownText;
    private ImageView promptImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_add_ele);
        Intent intent = getIntent();
        eleName = intent.getStringExtra("eleName");
        eleType = intent.getStringExtra("eleType");
        devId = intent.getStringExtra("devId");
        // The title uses eleName, read just above. initViews starts the countdown before the
        // delete command is sent.
        setupTitleBar();
        initViews();
        // Uses the sendDatatoServer overload with a third argument of false, unlike
        // sendAbortRequest.
        sendDeleteRequest();
    }

    private void setupTitleBar() {
        ActionBar actionBar = new ActionBar(this);
        String delele = getString(R.string.ele_delete);
        // For example, with eleName "Lamp" the title reads "<ele_delete text>(Lamp)".
        String title = delele + "(" + eleName + ")";
        actionBar.setTitle(title);
        actionBar.setSaveButton("", null);
        actionBar.setCancelButton(getString(R.string.back), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation because the delete is still pending. Only the positive
                // button sends the abort, and the negative button just closes the dialog.
                CustomAlertDialog dialog = new CustomAlertDialog(DelEleActivity.this);
                dialog.createView()
                        .setMessage(getString(R.string.finish_while_deleting))
                        .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendAbortRequest();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });
    }

    private void initViews() {
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel_addele);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        promptImage = (ImageView) findViewById(R.id.img_prompt_img);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAbortRequest();
            }
        });
        // show the icon of the device type being deleted
        if (promptImage != null) {
            int resId = DeviceIconResolver.getDeviceIcon(eleType);
            promptImage.setImageResource(resId);
        }
        // Starts the 120-second timer that ends in an abort if no reply has closed the screen
        // first.
        startCountDown(countdownMillis);

    }

    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            JSONObject jb = null;
            String returnMsg = null;
            // If the reply cannot be parsed, returnMsg stays null and the switch below still runs,
            // so the screen closes either way.
            try {
                jb = new JSONObject(msg.obj.toString());
                jb.getInt("status");
                // "msg" is optional; returnMsg stays null when the key is absent or holds JSON
                // null.
                if (!jb.isNull("msg")) {
                    returnMsg = jb.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                // Delete reply: shows the server's message and closes. Execution then continues
                // into the abort case, which repeats the dismiss and finish calls.
                case 2002:
                    loadingDialog.dismissDialog();
                    ToastUtil.showLong(DelEleActivity.this, returnMsg);
                    DelEleActivity.this.finish();
                    // falls through
                case 2014:
                    loadingDialog.dismissDialog();
                    DelEleActivity.this.finish();
                    break;

            }

        }
    };

    /**
     * Builds the command "delElectric?devId=<devId>\r\n"; for example, devId "12" gives
     * "delElectric?devId=12\r\n". The reply is routed to the handler with code 2002.
     */
    private void sendDeleteRequest() {
        Message message = handler.obtainMessage();
        message.what = 2002;
        StringBuilder builder = new StringBuilder();
        builder.append("delElectric");
        builder.append("?");
        builder.append("devId=");
        builder.append(devId);
        builder.append("\r\n");
        sendDatatoServer(builder.toString(), message, false);
    }

    /**
     * Same command shape as the delete request under "abortDelElectric". The reply carries code
     * 2014 and is sent through the two-argument sendDatatoServer.
     */
    private void sendAbortRequest() {
        Message message = handler.obtainMessage();
        message.what = 2014;
        StringBuilder builder = new StringBuilder();
        builder.append("abortDelElectric");
        builder.append("?");
        builder.append("devId=");
        builder.append(devId);
        builder.append("\r\n");
        sendDatatoServer(builder.toString(), message);
    }

    /**
     * Ticks once per second, the interval that startCountDown passes.
     */
    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; 119500 ms shows "119".
            countdownText.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Clears the shared field so that a later startCountDown finds no timer to cancel.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // When time runs out, the delete is aborted and the screen closes without waiting for
            // the reply.
            sendAbortRequest();
            finish();
        }

    }

    /**
     * 启动定时器
     */
    private void startCountDown(int time) {
        Log.i("startCountDownTimer=", countdownMillis + "");
        // Cancels any running timer first, so two timers never write to the same text view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDown(time, 1000L);
        countDownTimer.start();
    }

}
