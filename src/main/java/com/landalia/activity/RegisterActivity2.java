/*
 * Second registration screen: it collects an email and a password, checks them, and submits the
 * registration on a background task. onCreate reads from the launching intent whether this is an
 * email registration. If it is not, onCreate also reads the country code, phone and verification
 * code from the previous step. These values decide whether the email row is shown and which
 * arguments RegisterTask receives. The cancelled flag is set when the loading dialog is cancelled
 * and is read by the task's result handling. A successful email registration then adds a P2P
 * account, and the reply arrives at the handler, which saves credentials and closes the screen.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.app.res.R;
import com.landalia.global.MyApp;
import com.landalia.model.AppManager;
import com.landalia.utils.AppLogger;
import com.landalia.utils.CommonUtils;
import com.landalia.utils.ToastUtils;
import com.landalia.utils.ViewUtils;
import com.landalia.widget.LoadingDialog;
import com.p2p.core.network.P2PClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
    private Context context;

    private RelativeLayout emailLayout;

    private EditText emailEdit;

    private EditText passwordEdit;

    private EditText confirmPasswordEdit;

    Button registerButton;

    LoadingDialog progressDialog;

    /**
     * Set to true by the loading dialog's cancel listener and reset before each submission.
     * RegisterTask checks it, so a reply that arrives after a cancel closes the dialog without
     * prompts or navigation. The request itself keeps running.
     */
    boolean cancelled = false;

    /**
     * True when launched from the email route. When false, countryCode must be present in the
     * intent, because initViews and doRegister call equals on it.
     */
    private boolean emailRegister;

    private String countryCode;

    private String phone;

    private String verifyCode;
    /**
     * Filled after a successful email registration, so the handler can pass the same pair to
     * setAccountCredentials when the add-account reply reports status 1.
     */
    private String loginUsername;
    private String loginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.register_form2);
        context = this;
        // 由邮箱注册过来
        emailRegister = getIntent().getBooleanExtra("isEmailRegister", false);
        // Phone-route values are read only here; on the email route they stay null.
        if (!emailRegister) {
            countryCode = getIntent().getStringExtra("count");
            phone = getIntent().getStringExtra("phone");
            verifyCode = getIntent().getStringExtra("code");
        }
        initViews();
    }

    public void initViews() {
        emailEdit = (EditText) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pwd);
        emailLayout = (RelativeLayout) findViewById(R.id.layout_email);
        registerButton = (Button) findViewById(R.id.register);
        if (emailRegister) {
            emailLayout.setVisibility(View.VISIBLE);
        } else {
            // Country code "86" hides the email row, and doRegister skips the email checks for the
            // same code, so the two tests must stay in step.
            if (countryCode.equals("86")) {
                emailLayout.setVisibility(View.GONE);
            } else {
                emailLayout.setVisibility(View.VISIBLE);
            }
        }
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.register) {
            doRegister();
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast: email when the
     * route needs it, then password, then confirmation. Only when all pass does it show the dialog
     * and start a RegisterTask.
     */
    private void doRegister() {
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (emailRegister) {
            if (email == null || "".equals(email)) {
                ToastUtils.show(this, R.string.input_email);
                return;
            } else if (email.length() > 31 || email.length() < 5) {
                ToastUtils.show(this, R.string.email_too_long);
                return;
            }
        } else {
            if (countryCode.equals("86")) {
                // 国家码为86时不校验邮箱
            } else {
                if (email == null || "".equals(email)) {
                    ToastUtils.show(this, R.string.input_email);
                    return;
                } else if (email.length() > 31 || email.length() < 5) {
                    ToastUtils.show(this, R.string.email_too_long);
                    return;
                }
            }
        }
        if (password == null || "".equals(password)) {
            ToastUtils.show(this, R.string.inputpassword);
            return;
        } else if (password.length() > 27) {
            ToastUtils.show(this, R.string.password_length_error);
            return;
        }

        // These branches toast without returning, because the submit path sits only in the final
        // else.
        if (confirmPassword == null || "".equals(confirmPassword)) {
            ToastUtils.show(this, R.string.reinputpassword);
        } else if (!password.equals(confirmPassword)) {
            ToastUtils.show(this, R.string.differentpassword);
        } else {
            progressDialog = new LoadingDialog(this,
                    getResources().getString(R.string.registering), "", "", "");
            progressDialog.setStyle(2);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(
                        DialogInterface dialog) {
                    cancelled = true;
                }
            });
            // Reset after the listener is installed and before show, so a cancel from an earlier
            // attempt does not silence this one.
            cancelled = false;
            progressDialog.show();

            // The three calls differ only in the identifiers sent. The email route sends the email
            // as account and no phone. Country "86" sends phone and verification code with an
            // empty account. Other phone routes send email and phone with an empty verification
            // code. The first and last arguments are "1" in every case.
            if (emailRegister) {
                new RegisterTask("1", email, countryCode, "", password,
                        confirmPassword, verifyCode, "1").execute();
            } else {
                if (countryCode.equals("86")) {
                    new RegisterTask("1", "", countryCode, phone, password,
                            confirmPassword, verifyCode, "1").execute();
                } else {
                    new RegisterTask("1", email, countryCode, phone, password,
                            confirmPassword, "", "1").execute();
                }
            }
        }
    }

    @Override
    public int getActivityType() {
        return 22;
    }

    /**
     * Runs one registration request off the UI thread and handles the reply on it. It keeps every
     * argument in fields, so a 998 reply can start an identical task.
     */
    class RegisterTask extends AsyncTask {
        String registerType;

        String account;

        String countryCode;

        String phone;

        String password;

        String confirmPassword;

        String verifyCode;

        String extra;

        public RegisterTask(String registerType, String account,
                            String countryCode, String phone, String password, String confirmPassword,
                            String verifyCode, String extra) {
            super();
            this.registerType = registerType;
            this.account = account;
            this.countryCode = countryCode;
            this.phone = phone;
            this.password = password;
            this.confirmPassword = confirmPassword;
            this.verifyCode = verifyCode;
            this.extra = extra;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Waits one second before each request, including every retry started from code 998.
            CommonUtils.sleep(1000L);
            // The returned object goes to onPostExecute, which casts it to JSONObject.
            return P2PClient.getInstance(context).register(
                    registerType, account, countryCode, phone, password,
                    confirmPassword, verifyCode, extra);
        }

        @Override
        protected void onPostExecute(Object result) {

            AppLogger.log("注册结果返回:", result.toString());
            // A null result fails at result.toString() above. errorCode must be a numeric string,
            // or Integer.parseInt throws NumberFormatException.
            int errCode = Integer.parseInt(P2PClient.parseResult((JSONObject) result).errorCode);
            // Branches 10, 7, 0, 4 and default dismiss and clear the dialog first; 998 leaves it
            // showing while the retry runs.
            switch (errCode) {
                // Code 10 only closes the dialog and shows no message.
                case 10:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case 7:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!cancelled) {
                        CommonUtils.showPromptDialog(context,
                                R.string.prompt, R.string.email_used);
                    }
                    break;
                // On success through the email route, the activity is removed from AppManager, and
                // a switch-user broadcast limited to this package carries the new credentials.
                // addP2PAccount is then called with this activity's handler, and the screen stays
                // open until message 999 arrives. On the phone route, a phone-login broadcast with
                // number, password and country code is sent, and the screen finishes at once.
                case 0:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!cancelled) {
                        if (emailRegister) {
                            AppManager.getInstance().removeActivity(RegisterActivity2.this, false);
                            Intent intent = new Intent();
                            intent.setAction("com.zben.ieye.ACTION_SWITCH_USER");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("username", account);
                            intent.putExtra("password", password);
                            context.sendBroadcast(intent);
                            loginUsername = account;
                            loginPassword = password;
                            MyApp.hostClient.addP2PAccount(handler, account, password);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.zben.ieye.REPLACE_PHONE_LOGIN");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("username", phone);
                            intent.putExtra("password", password);
                            intent.putExtra("code", countryCode);
                            context.sendBroadcast(intent);
                            finish();
                        }
                    }
                    break;
                case 23:
                    // Sent through the application object and without a package restriction,
                    // unlike the success broadcasts.
                    Intent intent = new Intent();
                    intent.setAction("com.zben.ieye.SESSION_ID_ERROR");
                    MyApp.app.sendBroadcast(intent);
                    break;
                case 4:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!cancelled) {
                        CommonUtils.showPromptDialog(context,
                                R.string.prompt, R.string.email_format_error);
                    }
                    break;
                case 998:
                    // Starts a fresh task with the same arguments, because an AsyncTask instance
                    // runs only once. Each repeated 998 reply starts another one, one second
                    // apart.
                    new RegisterTask(registerType, account, countryCode, phone,
                            password, confirmPassword, verifyCode, extra)
                            .execute();
                    break;
                default:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!cancelled) {
                        ToastUtils.show(context, R.string.operator_error);
                    }
                    break;
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        AppManager.getInstance().removeActivity(this, false);
    }

    /**
     * Created with the activity, so it handles the addP2PAccount reply on the main thread. msg.obj
     * is parsed as JSON with "status" and "msg"; if it is null or parsing fails, status stays -1
     * and the text may be empty. Only what 999 is acted on. It saves the credentials when status
     * is 1, toasts the server text, and finishes whether or not the account was added.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int status = -1;
            String text = "";
            if (msg.obj != null) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    status = json.getInt("status");
                    text = json.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                case 999:
                    if (status == 1) {
                        MyApp.hostClient.setAccountCredentials(loginUsername, loginPassword);
                    }
                    ToastUtils.show(context, text, 1);
                    finish();
                    break;
            }
        }
    };
}
