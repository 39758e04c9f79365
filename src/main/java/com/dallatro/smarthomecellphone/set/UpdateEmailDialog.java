/*
 * Lets the user replace the remote-control email. The current address appears only as a hint. The
 * typed text is checked against a pattern, and a valid address is sent as a telModifyEmail request
 * tagged 1001. The reply comes back to messageHandler, which shows the server's message and closes
 * the dialog only when the status is 1. A failed save therefore leaves the typed text in place for
 * another try.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 远程控制邮箱修改对话框
 */
public class UpdateEmailDialog extends MessageDialog implements View.OnClickListener {
    private SendDataDialog loadingDialog;
    private Context context;
    private EditText emailField;
    private Button saveButton;
    private String email;

    public UpdateEmailDialog(Context context, String email) {
        super(context);
        this.context = context;
        this.email = email;
        setTitle(this.context.getString(R.string.host_remote_updateemail));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_offhome_updateemail);
        loadingDialog = new SendDataDialog(context);
        emailField = (EditText) findViewById(R.id.edEmail);
        // Shown as a hint rather than as text, so the field starts empty. Pressing Save without
        // typing fails the format check instead of resending the old address.
        emailField.setHint(this.email);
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
            saveEmail();
            break;
        default:
            break;
        }
    }

    /**
     * Replies to requests tagged 1001 by saveEmail land here. status and msg are fields of the
     * JsonResponseHandler base, read only after super.handleMessage(msg) has run.
     */
    private Handler messageHandler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:// 保存邮箱
                    ToastUtil.showLong(UpdateEmailDialog.this.context, this.msg);
                    if (this.status == 1) {
                        UpdateEmailDialog.this.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 保存邮箱信息
     */
    private void saveEmail() {
        String e = emailField.getText().toString();
        // An invalid address only shows a short notice and sends nothing, so the dialog stays
        // open.
        if (!isValidEmail(e)) {
            ToastUtil.showShortResource(context, R.string.EMAIL_FORMAR_NOT_CORRECT);
        } else {
            Message msg = messageHandler.obtainMessage();
            msg.what = 1001;
            String url = String.format("telModifyEmail?email=%s", e);
            sendMessage(url, msg);
        }
    }

    private boolean isValidEmail(String email) {
        boolean isValid = false;
        String expression = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern pattern = null;
        try {
            pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(email);
            if (matcher.matches()) {
                isValid = true;
            }
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }
}
