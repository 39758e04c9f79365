/*
 * Asks for the account password before deleting the user passed in through the intent. The
 * ActionBar's save button sends the delete request. When the server replies with status 1, the
 * screen returns RESULT_OK to its caller and closes. Any other status shows the server's message
 * in a toast.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.UserProfile;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONObject;

/**
 * 删除用户页面
 *
 */
public class DeleteUserActivity extends BaseActivity {

    private String userName;
    private String password;
    private EditText pwdEdit;
    private UserProfile user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_delete_user);
        // Both extras come from the caller. user supplies the uid included in the request.
        userName = getIntent().getStringExtra("userName");
        user = (UserProfile) getIntent().getSerializableExtra("user");
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        showConfirmDialog();
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty password does nothing, so no request is sent and no message is shown.
            password = pwdEdit.getText().toString().trim();
            if (password != null && !password.equals("")) {
                deleteUser(password);
            }
        }
    };

    public void showConfirmDialog() {
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.user_delete));
        actionBar.setSaveListener(confirmListener);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10006:
                    loadingDialog.dismissDialog();
                    try {
                        // If msg.obj is null or not valid JSON, the exception is only printed and
                        // the screen stays open.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        if (obj.getInt("status") == 1) {// 删除用户成功
                            DeleteUserActivity.this.setResult(RESULT_OK);
                            DeleteUserActivity.this.finish();
                        } else {
                            String message = obj.getString("msg");
                            ToastUtil.showLong(DeleteUserActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * 删除用户
     */
    private void deleteUser(String pwd) {
        Message message = handler.obtainMessage();
        message.what = 10006;
        // Builds a request of the form delUserV2?name=…&pwd=…&uid=…. Code 10006 routes the reply
        // to the handler above.
        sendDatatoServer(String.format("delUserV2?name=%s&pwd=%s&uid=%d", userName, password,user.getUid()), message);
    }
}
