/*
 * Edits a P2P camera's name and password and saves them with an editCameraV2 request. The caller
 * sets account, name, password, pid, devId and an optional callback before the dialog is first
 * shown, because onCreate copies name and password into the fields. Saving checks that both fields
 * are filled, encodes a changed password through P2PManager, shows a loading dialog and sends the
 * request. handler closes the loading dialog. On status 1 it dismisses and passes the submitted
 * name and password to callback; otherwise it shows the server's message.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.landalia.global.MyApp;
import com.p2p.core.P2PManager;

import java.util.regex.Pattern;

public class EditP2pCameraDialog extends MessageDialog implements View.OnClickListener{
    private Context context;
    private int account;// id
    private String name;// 名称
    /**
     * The stored password as given by the caller; submit compares the typed text with it to decide
     * whether to encode.
     */
    private String currentPassword;// 摄像机密码
    private String pid;
    private String devId;

    private EditText nameEdit;
    private EditText pwdEdit;
    private Button saveButton;

    private Pattern namePattern;
    private Pattern pwdPattern;

    private SendDataDialog loadingHelper;
    private MyApp.DialogCallback callback;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.currentPassword = password;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCallback(MyApp.DialogCallback callback) {
        this.callback = callback;
    }

    public EditP2pCameraDialog(Context context) {
        super(context, R.style.dialog2);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_cameraofp2p_edit);

        loadingHelper = new SendDataDialog(context);

        namePattern = Pattern.compile("[a-z|A-Z|0-9|\u4e00-\u9fa5]{3,10}");
        pwdPattern = Pattern.compile("[^0]?[1-9]{6,9}");

        initViews();
        fillFields();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.edUserName);
        pwdEdit = (EditText) findViewById(R.id.edPwd);

        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
    }

    private void fillFields() {
        nameEdit.setText(name);
        pwdEdit.setText(currentPassword + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                submit();
                break;
        }
    }

    /**
     * Hold the last submitted values so handler can pass them to callback once the reply arrives.
     */
    String password = "";
    String userName = "";

    private void submit() {
        userName = nameEdit.getText().toString().trim();
        password = pwdEdit.getText().toString().trim();

        // Both fields must be non-empty after trimming; otherwise nothing is sent.
        if(userName.equals("") || password.equals("")) {
            ToastUtil.showLong(context, "请填写完整信息!");

            return;
        }


        // Encoded before sending, so the callback also receives the encoded password. The stored
        // password shown unchanged is already encoded.
        if (!password.equals(currentPassword)) {
            password=P2PManager.getInstance().encodePassword(password);
        }

        // 请求服务器联网操作
        Message msg = handler.obtainMessage();
        msg.what = 1000;
        // account is formatted with %d, so it stays an int; the other values go into the query
        // string as they are.
        String url = String.format("editCameraV2?account=%d&name=%s&psw=%s&pid=%s&devId=%s",
                account, userName, password, pid,devId);
        // handler closes this loading dialog for any message it receives, before it looks at the
        // message code.
        loadingHelper.showDialog();
        sendMessage(url, msg);
    }



    private Handler handler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            // status and this.msg are JsonResponseHandler fields; they are read only after its
            // handleMessage has run on this reply.
            super.handleMessage(msg);

            loadingHelper.dismissDialog();

            switch (msg.what) {
                case 1000:
                    // Only status 1 counts as success; otherwise the dialog stays open with the
                    // server's message, so the user can edit and save again.
                    if (status == 1) {
                        dismiss();

                        if (callback != null) {
                            callback.onEdited(userName, EditP2pCameraDialog.this.password);
                        }
                    } else {
                        ToastUtil.showLong(context, this.msg);
                    }
                    break;
            }
        }
    };

}
