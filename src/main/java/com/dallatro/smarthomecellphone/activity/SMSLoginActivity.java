/*
 * Runs login by SMS code: the user asks for a code for a phone number, then submits it, and the
 * server's answers decide whether the account is logged in directly or first gets a new password.
 * The get-code reply sets the static passwordSet flag, and onCreate resets it to true. On submit,
 * a worker thread checks the code, and loginByCode then calls either the phone-login or the
 * code-register request. Both end in handleLoginResult, which parses the UID and session fields,
 * stores the user and opens MainActivity. Every server call runs off the UI thread, and only the
 * set-password dialog is built on the UI thread.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.UserInfo;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.set.WebViewActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.UserApi;
import com.dallatro.smarthomecellphone.util.VerifyCodeTimer;
import com.f.a.callback.ResultCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Activity for the SMS-code login screen; it is also the click listener for the get-code and
 * submit buttons.
 */
public class SMSLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    /**
     * Taken from UserApi.getInstance() in onCreate after initViews, and used only to request the
     * verification code.
     */
    private UserApi codeSender;

    /**
     * Stays -1 until handleLoginResult sees status 1 or 3; it then holds the parseUid result,
     * which is 0 when parsing fails.
     */
    private int uid = -1;

    /**
     * Static, so it is shared with every instance of this screen. The get-code reply writes it
     * (data.type 1 gives true, 2 gives false) and loginByCode reads it to choose between direct
     * login and the set-password dialog.
     */
    private static boolean passwordSet = true;// false 为未设置密码

    /**
     * 协议
     */
    private CheckBox agreementCheck;
    private TextView agreementText;
    /**
     * 协议是否同意
     */
    private boolean agreed;

    /**
     * Set to 2 by a successful login and passed to MainActivity as the "loginModel" extra.
     */
    public static int loginModel = -1;

    public static void launch(Context activity) {
        activity.startActivity(new Intent(activity, SMSLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_smslogin);
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getString(R.string.back), getString(R.string.sms_login));
        // Resets the flag on each creation, so direct login is used unless a new get-code reply
        // reports type 2.
        passwordSet = true;
        initViews();
        codeSender = UserApi.getInstance();
        // When NetworkHelper reports type 0 the network dialog is shown, but the screen still
        // finishes loading.
        if (NetworkHelper.getNetworkType(this) == 0) {
            NetworkHelper.getInstance().showNetworkDialog(this);
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {

        phoneEdit = findViewById(R.id.ev_phone);
        codeEdit = findViewById(R.id.ev_code);

        getCodeButton = findViewById(R.id.btn_getIdentify);
        getCodeButton.setOnClickListener(this);

        findViewById(R.id.btn_submit).setOnClickListener(this);

        agreementCheck = findViewById(R.id.checkbox);
        agreementText = findViewById(R.id.tv_agreement);
        // Paint.setFlags replaces the whole flag set, so anti-aliasing has to be turned back on in
        // the next line.
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText.getPaint().setAntiAlias(true);
        agreementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(SMSLoginActivity.this, WebViewActivity.class);
                // The language setting is appended as the value of the language query parameter,
                // and the URL goes through AppPreferences.resolveHost before it is passed to
                // WebViewActivity as the "url" extra.
                String url = AppPreferences.resolveHost(String.format("%s%s", "http://203.0.113.10/home/statement/index?language=", LanguageSwitcher.getLanguageSetting(SMSLoginActivity.this)));
                in.putExtra("url", url);
                in.putExtra("title", getString(R.string.sola_iot_service_protocol));
                SMSLoginActivity.this.startActivity(in);
            }

        });
        // The agreement starts accepted; the listener below keeps agreed equal to the checkbox
        // state.
        agreed = true;
        agreementCheck.setChecked(true);
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The phone number is read before the switch, so an empty field stops both the get-code
        // and the submit button.
        final String phone = phoneEdit.getText().toString();

        if (phone == null || "".equals(phone)) {
            ToastUtil.showShortResource(this, R.string.Input_cellphone);
            return;
        }

        switch (v.getId()) {
            case R.id.btn_getIdentify:// 获取验证码按钮

                // Sends the trimmed number; the submit path below sends the text as typed.
                codeSender.loginByPhoneCode(phone.trim(), new ResultCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                // Only status 1 starts the countdown on the button: 60000 ms in
                                // 1000 ms ticks, which is 60 steps.
                                new VerifyCodeTimer(60000, 1000, getCodeButton).start();
                            }
                            // The server's "info" text is shown whatever the status, including on
                            // failure.
                            String msg = jsonObject.getString("info");
                            ToastUtil.showLong(SMSLoginActivity.this, msg);

                            // Type 1 or 2 sets passwordSet and any other value leaves it
                            // unchanged; a missing "data" object throws, the exception is caught,
                            // and the flag keeps its earlier value.
                            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                            int type = dataJsonObject.getInt("type");
                            if (type == 1) {
                                passwordSet = true;
                            } else if (type == 2) {
                                passwordSet = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.btn_submit:

                // The code field is checked only on submit, before the agreement.
                final String code = codeEdit.getText().toString();

                if (code == null || "".equals(code)) {
                    ToastUtil.showShortResource(this, R.string.input_code);
                    return;
                }

                // Login is blocked while the agreement checkbox is cleared.
                if (!agreed) {
                    ToastUtil.showLong(this, getString(R.string.sola_iot_service_protocol_refused));
                    return;
                }

                // WebServiceApi.isPhoneCode returns its JSON directly, so the request runs on a
                // new thread to keep it off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = WebServiceApi.isPhoneCode(phone, code);
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            // On status 1 the login continues on this same worker thread with the
                            // same phone and code.
                            if (status == 1) {
                                loginByCode(phone, code);
                            } else {
                                // A Looper is prepared here so the toast can be created on this
                                // worker thread.
                                Looper.prepare();
                                ToastUtil.showLong(SMSLoginActivity.this, msg);
                                Looper.loop();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;
            default:
                break;
        }
    }

    /**
     * Called from a worker thread after the code has been verified; passwordSet picks the branch.
     */
    private void loginByCode(final String phone, final String code) {//通过验证码登录

        // The account already has a password, so the phone-login request runs on another new
        // thread and its reply goes to handleLoginResult.
        if (passwordSet) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject1 = WebServiceApi.phoneLogin(phone, code);
                        handleLoginResult(phone, jsonObject1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return;
        }

        // No password is set yet, so a dialog asks for one; it has to be built and shown on the UI
        // thread, which is why runOnUiThread is used.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // 设置密码对话框布局
                View setPwdView = getLayoutInflater().inflate(R.layout.dialog_set_password, null);
                final AlertDialog dialog = new AlertDialog.Builder(SMSLoginActivity.this).setView(setPwdView).create();

                final EditText pwdET = setPwdView.findViewById(R.id.newNameET);
                final EditText pwdAgainET = setPwdView.findViewById(R.id.newNameET2);
                Button returnBtn = setPwdView.findViewById(R.id.returnBtn);
                Button editBtn = setPwdView.findViewById(R.id.editBtn);

                returnBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                editBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final String pwd = pwdET.getText().toString();
                        final String pwdAgain = pwdAgainET.getText().toString();

                        // Checks run in this order: both fields non-empty, both match
                        // isValidPassword, then equal. The comparison uses equalsIgnoreCase, so
                        // "abc123" and "ABC123" pass.
                        if (pwd == null || "".equals(pwd)) {
                            ToastUtil.showShortResource(SMSLoginActivity.this, R.string.input_password);
                            return;

                        } else if (pwdAgain == null || "".equals(pwdAgain)) {
                            ToastUtil.showShortResource(SMSLoginActivity.this, R.string.input_password);
                            return;
                        } else if (!isValidPassword(pwd)) {

                            ToastUtil.showShortResource(SMSLoginActivity.this, R.string.register_pwd_format_error);
                            return;
                        } else if (!isValidPassword(pwdAgain)) {
                            ToastUtil.showShortResource(SMSLoginActivity.this, R.string.register_pwd_format_error);

                            return;
                        } else if (!pwd.equalsIgnoreCase(pwdAgain)) {

                            ToastUtil.showShortResource(SMSLoginActivity.this, R.string.differentpassword);
                            return;
                        }
                        // The dialog closes before the register request starts, and the request
                        // sends the phone, the new password and the same SMS code.
                        dialog.dismiss();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    JSONObject jsonObject1 = WebServiceApi.phoneCodeReg(phone, pwd, code);
                                    handleLoginResult(phone, jsonObject1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                });


                dialog.show();
            }
        });
    }

    /**
     * 处理登录结果
     *
     * @param phone 电话号码
     * @param json  json
     */
    private void handleLoginResult(String phone, JSONObject json) {
        // Runs on the worker thread that made the request, for both the direct-login and the
        // register reply.
        try {
            String msg = json.getString("msg");
            int status = json.getInt("status");

            // Status 1 and status 3 both count as success; parseUid reads the UID differently for
            // each.
            if (status == 1 || status == 3) {
                // parseUid also fills the SysApplication session fields and preferences.
                uid = parseUid(json);

                // Cloud login is stored with loginType 2 and an empty password and devid.
                UserInfo userInfo = new UserInfo();
                userInfo.setName(phone);
                userInfo.setPassword("");
                userInfo.setLoginType(2);
                userInfo.setDevid("");
                userInfo.setFlag(false);

                // The LitePal query skips saving when a loginType-2 row with this name already
                // exists, so repeated logins keep a single row per phone number.
                if (!DataSupport.isExist(UserInfo.class, "loginType = ?and name = ?", "2", userInfo.getName())) {
                    userInfo.save();
                }

                // Remembers the phone number as the last cloud user.
                AppPreferences.saveString("lastCloudUser", phone);

                // Sets loginModel and SysApplication.index to 2 before MainActivity starts.
                loginModel = 2;
                SysApplication.index = 2;

                Intent intent = new Intent(SMSLoginActivity.this, MainActivity.class);
                intent.putExtra("loginModel", loginModel);
                intent.putExtra("userName", phone);
                intent.putExtra("password", "");
                intent.putExtra("login", "login");
                intent.putExtra("from", "loginActivity");
                startActivity(intent);
            } else {

                // On failure the server "msg" is shown from this worker thread, using the same
                // Looper setup as the code check.
                Looper.prepare();
                ToastUtil.showLong(SMSLoginActivity.this, msg);
                Looper.loop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析数据
     *
     * @param jsonObject jsonObject解析
     * @return UID
     */
    private int parseUid(JSONObject jsonObject) {
        int System_uid = 0;
        try {
            int status = jsonObject.getInt("status");
            String msg = jsonObject.getString("msg");

            if (status != 1 && status != 3) {
                ToastUtil.showLong(context, msg);
                return System_uid;
            }
            // Version code 540 or lower reads the old reply format. Status 3 reads data.UID, and
            // status 1 reads UID from the first element of the data array.
            if (VersionUtil2.getVersionCode(context) < 541) {

                if (3 == status) {

                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    System_uid = jsonData.getInt("UID");
                } else if (1 == status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    System_uid = jsonArray.getJSONObject(0).getInt("UID");
                }
            } else {

                // 兼容新返回数据

                if (1 == status) {

                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = jsonObject1.getJSONArray("host");
                    System_uid = jsonArray.getJSONObject(0).getInt("UID");
                } else if (3 == status) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    System_uid = jsonData.getInt("UID");

                }

                // The freeview object is read for both statuses. If it is missing, getJSONObject
                // throws and the catch shows the error toast. The UID already parsed is still
                // returned, but SysApplication.status is not updated.
                JSONObject jsonObject1 = jsonObject.getJSONObject("data").getJSONObject("freeview");

                if (jsonObject1 != null) {
                    JSONObject tempjsonObject = jsonObject1;
                    // Copied only when DevUserName is not null. The five strings and is_bind are
                    // kept in SysApplication and written to preferences; is_bind 0 gives false and
                    // any other value gives true.
                    if (!tempjsonObject.isNull("DevUserName")) {
                        SysApplication.pushToken = tempjsonObject.getString("DevUserName");// 用户名
                        SysApplication.deviceToken = tempjsonObject.getString("signKey");
                        SysApplication.appVersion = tempjsonObject.getString("tenantCode");
                        SysApplication.serverAddress = tempjsonObject.getString("Address");
                        SysApplication.language = tempjsonObject.getString("UUID");
                        int is_bind = tempjsonObject.getInt("is_bind");
                        SysApplication.isLoggedIn = is_bind == 0 ? false : true;
                        AppPreferences.saveString("DevUserName", SysApplication.pushToken);
                        AppPreferences.saveString("UUID", SysApplication.language);
                        AppPreferences.saveString("TenantCode", SysApplication.appVersion);
                        AppPreferences.saveBoolean("sipVerify", SysApplication.isLoggedIn);
                        AppPreferences.saveString("sipAddress", SysApplication.serverAddress);
                    }
                }

            }
            // Reached only if parsing finished without an exception.
            SysApplication.status = System_uid;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(context, "数据解析异常");
        }
        return System_uid;
    }

    /**
     * 验证密码格式
     *
     * @param password 密码
     * @return 正确与否
     */
    private boolean isValidPassword(String password) {
        // Requires 6 to 27 ASCII letters or digits only. For example "abc12" (5 characters) fails,
        // "abc123" passes, and "abc_123" fails because of the underscore.
        String pattern = "^[a-zA-Z0-9]{6,27}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(password);
        return m.matches();
    }
}
