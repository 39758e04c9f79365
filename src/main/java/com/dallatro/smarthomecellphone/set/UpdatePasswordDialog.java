/*
 * Sends a remote-control password change. On Save, the old and new password fields are read and,
 * when both are non-empty, go out together as one telModifyPsw request tagged 1001. messageHandler
 * shows the server's message for that tag and dismisses the dialog only on status 1, so a rejected
 * change keeps the dialog open for correction.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.dialog.MessageDialog;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

/**
 * 远程控制密码修改对话框
 */
public class UpdatePasswordDialog extends MessageDialog implements View.OnClickListener {
    private SendDataDialog loadingDialog;
    private Context context;
    private EditText oldPswField;
    private EditText newPswField;
    private Button saveButton;

    public UpdatePasswordDialog(Context context) {
        super(context);
        this.context = context;
        setTitle(this.context.getString(R.string.host_remote_updatepwd));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_offhome_updatepwd);
        loadingDialog = new SendDataDialog(context);
        oldPswField = (EditText) findViewById(R.id.edOPwd);
        newPswField = (EditText) findViewById(R.id.edNPwd);
        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
    }

    /**
     * 按钮事件触发的方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSave:
            savePassword();
            break;
        default:
            break;
        }
    }

    /**
     * Routes replies the same way as the email dialog. status and msg belong to the
     * JsonResponseHandler base and are read after its handleMessage has run.
     */
    private Handler messageHandler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:// 保存密码
                    ToastUtil.showLong(UpdatePasswordDialog.this.context, this.msg);
                    if (this.status == 1) {
                        UpdatePasswordDialog.this.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 保存密码信息
     */
    private void savePassword() {
        String originPsw = oldPswField.getText().toString();
        String newPsw = newPswField.getText().toString();
        // If either field is empty, nothing is sent and no message is shown. The two values are
        // not compared or checked locally before sending.
        if (!originPsw.equals("") && !newPsw.equals("")) {
            Message msg = messageHandler.obtainMessage();
            msg.what = 1001;
            String url = String.format("telModifyPsw?oldPsw=%s&psw=%s", originPsw, newPsw);
            sendMessage(url, msg);
        }
    }
}
