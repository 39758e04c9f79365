/*
 * Collects a username, a password typed twice and an email, checks them locally, and sends a
 * registration request only when every check passes. onCreate creates the Handler and loading
 * dialog before wiring the buttons, because the register click uses both. A passing click shows
 * the dialog and passes sendDatatoServer a Message obtained from the Handler. handleMessage parses
 * JSON from msg.obj, toasts the server text and dismisses the dialog. A status of 6 closes the
 * screen, and a message whose what is 1000003 opens the login screen and closes this one.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//注册界面
public class InstallActivity extends BaseActivity {

    /**
     * Created in initHelpers, shown before a request is sent, and dismissed on every handleMessage
     * call, whether or not the reply parsed.
     */
    private SendDataDialog sendDialog;// 菊花提示框
    private Handler handler;// 刷新
    private boolean isActive = true;// 标记此Activity是否正在运行

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式autu
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_install);
        // The helpers must exist before the click listener runs, because it uses both handler and
        // sendDialog.
        initHelpers();
        initViews();
    }

    private void initViews() {
        // 找控件
        final Button install_btn = (Button) findViewById(R.id.installBtn);
        final Button retrun_btn = (Button) findViewById(R.id.returnBtn);
        // 用户名密码
        final EditText userNameET = (EditText) findViewById(R.id.userNameET);
        final EditText userPswET = (EditText) findViewById(R.id.userPswET);
        final EditText userPswETAg = (EditText) findViewById(R.id.userPswETAg);
        final EditText EmialET =  (EditText) findViewById(R.id.emialET);

        // 设置事件
        install_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("点击注册");
                // 提取出数据
                String TemporyName = userNameET.getText().toString()
                        .trim();
                String TempPsw = userPswET.getText().toString().trim();
                String TempPswA = userPswETAg.getText().toString().trim();
                String TempEmail = EmialET.getText().toString().trim();

                // Checks run in this order and only the first failure is toasted, so a bad
                // username hides any password or email problem.
                if (!isValidUsername(TemporyName)) {
                    ToastUtil.showShortResource(InstallActivity.this, R.string.SERVER_USERNAME_FORMAT);//用户名必须由3-10位字母数字组成
                } else if ((TempPsw.length() < 3) || (TempPsw.length() > 8)) {
                    ToastUtil.showShortResource(InstallActivity.this, R.string.SERVER_PASSWORD_FORMAT);//密码长度必须为3到8位
                } else if (!(TempPsw.equals(TempPswA))) {
                    ToastUtil.showShortResource(InstallActivity.this, R.string.TWO_PASSWORD_NOT_MATCH);//两次输入的密码不一致
                } else if (!isValidEmail(TempEmail)) {
                    ToastUtil.showShortResource(InstallActivity.this, R.string.EMAIL_FORMAR_NOT_CORRECT);//电子邮箱格式不正确
                } else {

                    //显示菊花提示框
                    sendDialog.showDialog();
                    // 发送注册请求
                    // 获得消息对象
                    Message msg = handler.obtainMessage();
                    msg.what = 1001;// 设置消息的标签
                    // 注册
                    sendDatatoServer("telRegister?name="
                            + TemporyName + "&psw=" + TempPsw+ "&email="+TempEmail +"\r\n", msg);
                }
            }

        });

        //点击返回
        retrun_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

//判断用户名是否为数字字母的组合
    public  boolean isValidUsername(final String str) {
        // Whole-string match of 3 to 10 ASCII letters or digits: "abc" and "a1b2c3d4e5" pass,
        // while "ab", "abc_1" and any 11-character name fail.
        final String regex = "[a-zA-Z0-9]{3,10}";
        return Pattern.compile(regex).matcher(str)
                .matches();
    }

    //判断电子邮箱格式是否正确
    private  boolean isValidEmail(String email) {
        boolean result = false;
        try {
            // Needs at least two characters before the single @, starting with a letter or digit,
            // then dot-terminated domain labels (each allowing one inner hyphen) and a final label
            // of two or more letters.
            final String regex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            result = Pattern.compile(regex).matcher(email).matches();
        } catch (Exception ex) {
            // Any exception from matching, including the NullPointerException for a null input,
            // yields false instead of propagating.
            result = false;
        }
        return result;
    }


    private void initHelpers() {
        handler = createHandler();
        // 初始化loadingDialog
        sendDialog = new SendDataDialog(this);
    }

    private Handler createHandler() {

        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    //收到消息
                    if(msg.obj!=null){
                        //初始化json
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        //操作状态代码
                        int status = Integer.parseInt(jsonObj.getString("status"));
                        String serverMsg = "";
                        // A missing or null msg leaves serverMsg empty, so an empty toast is
                        // shown.
                        if (!jsonObj.isNull("msg")) {
                            serverMsg = jsonObj.getString("msg");
                        }

                        ToastUtil.showLong(InstallActivity.this, serverMsg);
                        switch (status) {
                            case 6:
                                finish();
                                break;

                            default:
                                break;
                        }}

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits after the try block, so the dialog is dismissed even when obj was null
                // or parsing failed.
                sendDialog.dismissDialog();// 隐藏登陆动画

                switch (msg.what) {
                    // This tag differs from the 1001 set on the request message; when it arrives,
                    // the login screen is started and this one finished.
                    case 1000003: {
                        Intent intent = new Intent(InstallActivity.this,
                                LoginActivity.class);
                        startActivity(intent);//启动登录界面
                        finish();//关闭当前界面
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
