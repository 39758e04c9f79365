/*
 * Shows four tappable rows for the remote account: change password, change email, and two
 * ForgetPwdDialog modes, each row lighting up white while pressed. The email row first asks the
 * host for user info. Its reply comes back under the R.string.get_result code and opens
 * UpdateEmailDialog filled with the current email.
 */
package com.dallatro.smarthomecellphone.set;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.ForgetPwdDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class RemoteUserInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The case code is the R.string.get_result resource id, used only as a what value that matches
     * the one set in requestUserInfo.
     */
    private Handler handler = new JsonResponseHandler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The loading dialog closes on any reply, as well as through the five-second fallback
            // in requestUserInfo.
            loadingDialog.dismissDialog();
            switch (msg.what) {
                case R.string.get_result:
                    if (status == 1) {
                        String email = "";
                        try {
                            // If the email cannot be read, it stays empty and the dialog still
                            // opens with an empty address.
                            email = json.getJSONObject("data").getString(
                                    "email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new UpdateEmailDialog(RemoteUserInfoActivity.this, email).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_set_host_remoteuser);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.help_function)
                ,
                getString(R.string.host_remote_loginuser));
        initLayoutListeners();
    }

    protected void initLayoutListeners() {
        LinearLayout layout1 = (LinearLayout) RemoteUserInfoActivity.this
                .findViewById(R.id.layout1);
        LinearLayout layout2 = (LinearLayout) RemoteUserInfoActivity.this
                .findViewById(R.id.layout2);
        LinearLayout layout3 = (LinearLayout) RemoteUserInfoActivity.this
                .findViewById(R.id.layout3);
        LinearLayout layout4 = (LinearLayout) RemoteUserInfoActivity.this
                .findViewById(R.id.layout4);
        ArrayList<LinearLayout> list = new ArrayList<LinearLayout>();
        list.add(layout1);
        list.add(layout2);
        list.add(layout3);
        list.add(layout4);
        for (int i = 0; i < list.size(); i++) {
            // All four rows share this activity as click listener, and onClick tells them apart by
            // view id.
            list.get(i).setOnClickListener(RemoteUserInfoActivity.this);
            list.get(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent eve) {
                    switch (eve.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(Color
                                    .parseColor("#ffffff"));
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            v.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires after the highlight.
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1:
                new UpdatePasswordDialog(RemoteUserInfoActivity.this).show();
                break;
            case R.id.layout2:
                requestUserInfo();
                break;
            case R.id.layout3:
                // Modes 1 and 2 select the ForgetPwdDialog variant for the third and fourth rows.
                new ForgetPwdDialog(RemoteUserInfoActivity.this, 1).show();
                break;
            case R.id.layout4:
                new ForgetPwdDialog(RemoteUserInfoActivity.this, 2).show();
                break;
        }
    }

    private void requestUserInfo() {
        Message msg = handler.obtainMessage();
        msg.what = R.string.get_result;
        loadingDialog.showDialog();
        // If no reply has closed the loading dialog within five seconds, this closes it. A reply
        // that arrives later still reaches the handler and can open the email dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismissDialog();
                }
            }
        }, 5000L);
        sendDatatoServer("telGetUserInfo", msg);
    }
}
