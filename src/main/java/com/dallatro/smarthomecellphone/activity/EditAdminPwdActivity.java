/*
 * Changes the gateway's "admin" password. The calling intent supplies the gateway, a login mode
 * and a remote type. Save checks that both new-password fields are filled and equal, then hands
 * the values to ActivationManager together with requestCallback. The callback shows the returned
 * message and closes the screen only when the status is 1.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.f.a.callback.ResultCallback;
import com.sdk.login.ActivationManager;

import org.json.JSONObject;

public class EditAdminPwdActivity extends BaseActivity {

    private EditText oldPwdEdit;
    private TextView usernameView;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button saveButton;
    private GatewayInfo host;
    private int remoteType;
    private int loginMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_edit_admin_pwd);
        Intent intent = getIntent();
        host = (GatewayInfo) intent.getSerializableExtra("host");
        // Both values default to 0 when absent and are passed unchanged to startEditPassword.
        loginMode = intent.getIntExtra("loginMode", 0);
        remoteType = intent.getIntExtra("remoteType", 0);
        initViews();
    }

    private void initViews() {
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getResources().getString(R.string.back), getResources()
                        .getString(R.string.reset_admin_initialpwd));

        usernameView = (TextView) findViewById(R.id.tv_username);
        oldPwdEdit = (EditText) findViewById(R.id.et_oldpwd);
        newPwdEdit = (EditText) findViewById(R.id.et_newpwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_newpwd_confirm);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(saveClickListener);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            oldPwdEdit.getText().toString();
            String newpwd = newPwdEdit.getText().toString();
            // 确认管理员新密码
            String newpwdconfirm = confirmPwdEdit.getText().toString();
            // If either field is empty, the click returns without any message.
            if (newpwd == null || newpwd.equals("") || newpwdconfirm == null
                    || newpwdconfirm.equals("")) {
                return;
            }
            // When the two entries differ, a toast is shown and nothing is sent.
            if (!newpwd.equals(newpwdconfirm)) {
                ToastUtil.showShortResource(EditAdminPwdActivity.this,
                        R.string.pwd_inconsistence);
            } else {
                // 保存新密码
                if (host != null) {
                    // Builds the request from the gateway's address, port, device id and name,
                    // with a null fourth argument; the username is fixed as "admin".
                    new ActivationManager(EditAdminPwdActivity.this,
                            host.getGatewayIp(),
                            host.getGatewayPort(),
                            host.getDevId(),
                            null,
                            host.getGatewayName()).startEditPassword("admin", newpwd, loginMode, remoteType, requestCallback);
                }
            }
        }
    };
    private ResultCallback requestCallback = new ResultCallback() {
        @Override
        public void onResult(String result) {
            try {
                // The reply must contain "status" and "msg". A missing key throws, the exception
                // is printed, and the screen stays open.
                JSONObject jb = new JSONObject(result);
                int status = jb.getInt("status");
                ToastUtil.showLong(EditAdminPwdActivity.this, jb.getString("msg"));
                if (status == 1) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
