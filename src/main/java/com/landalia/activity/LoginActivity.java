/*
 * Signs a user in by phone number (prefixed with a country dialing code) or by email or numeric
 * account, then opens MainActivity. onCreate binds the views, picks the mode from the last saved
 * login type, and fills the fields from saved preferences through restoreRecentLogin. It then
 * overwrites the fields with credentials from MyApp.hostClient and logs in at once in email mode.
 * login() checks the fields, shows a LoadingDialog and starts LoginTask, whose onPostExecute
 * branches on the returned error code. On success it saves the recent credentials, updates the
 * active Account and GlobalState.accountId, and finishes. loginType (0 phone, 1 email) is shared
 * state that the receiver, the click handler, restoreRecentLogin and the task all read or write.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.R;
import com.landalia.model.AppManager;
import com.landalia.utils.ViewUtils;
import com.landalia.utils.ToastUtils;
import com.landalia.utils.CommonUtils;
import com.landalia.global.MyApp;
import com.landalia.global.GlobalState;
import com.landalia.global.AccountManager;
import com.landalia.entity.Account;
import com.landalia.widget.LoadingDialog;
import com.p2p.core.network.P2PClient;
import com.p2p.core.network.AccountInfo;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Serves as the click listener for every tappable view wired in initViews, and dispatches on the
 * view id in onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    TextView titleText;
    Button loginButton;
    Button registerButton;
    TextView countryCodeText;
    TextView countryNameText;
    private EditText phoneEdit;
    private EditText passwordEdit;
    TextView forgetPwdText;
    RelativeLayout rememberPassLayout;
    TextView anonymousLoginText;

    /**
     * Set to this in onCreate; every later preference, toast and navigation call goes through it,
     * and the casts to LoginActivity before finish() rely on it holding the latest instance.
     */
    public static Context activityContext;

    // 密码是否记住&勾勾图片
    ImageView rememberPwdImage;

    // 记住密码窗口
    RelativeLayout rememberDialogLayout;

    // 国家地区选择区域布局
    RelativeLayout countryLayout;

    // 切换登陆方式的单选按钮
    RadioButton phoneRadio;
    RadioButton emailRadio;

    // 0表示手机登陆，1表示邮件登陆
    int loginType;

    /**
     * Null whenever no login is pending; each branch that ends a login dismisses and nulls it, and
     * login() checks whether it is showing to avoid starting a second task.
     */
    LoadingDialog loadingDialog;

    /**
     * Handles three in-app actions: the two replace actions switch the mode, fill the fields from
     * the extras and log in at once; the third sets the country chosen in SearchListActivity.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 用邮箱登陆
            if (intent.getAction().equals("com.zben.ieye.REPLACE_EMAIL_LOGIN")) {
                emailRadio.setChecked(true);
                phoneRadio.setChecked(false);
                countryLayout.setVisibility(View.GONE);
                // 登陆账号信息
                phoneEdit.setText(intent.getStringExtra("username"));
                passwordEdit.setText(intent.getStringExtra("password"));
                // 登陆方式(手机/邮件)
                loginType = 1;
                login();

            }
            // 用手机登陆
            else if (intent.getAction().equals("com.zben.ieye.REPLACE_PHONE_LOGIN")) {
                emailRadio.setChecked(false);
                phoneRadio.setChecked(true);
                countryLayout.setVisibility(View.VISIBLE);
                // 登陆账号信息
                phoneEdit.setText(intent.getStringExtra("username"));
                passwordEdit.setText(intent.getStringExtra("password"));
                // 电话区号
                countryCodeText.setText("+" + intent.getStringExtra("code"));
                // 登陆方式(手机/邮件)
                loginType = 0;
                login();

            } else if (intent.getAction().equals("com.zben.ieye.ACTION_COUNTRY_CHOOSE")) {
                // The info array holds the country name at index 0 and the dialing code at index
                // 1, so it needs at least two elements.
                String[] tempContent = intent.getStringArrayExtra("info");
                countryNameText.setText(tempContent[0]);
                countryCodeText.setText("+" + tempContent[1]);
            }
        }
    };
    /**
     * Lets onDestroy call unregisterReceiver only after registerReceiver has actually run.
     */
    private boolean receiverRegistered = false;
    /**
     * Message 2 shrinks and hides the remember-password popup; message 3 reports an unknown
     * account and closes the loading dialog, ending a login that never reached the network.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Scales from full size to 10% around the popup's centre over 300 ms; the view
                    // is set to GONE straight after the animation starts.
                    ScaleAnimation anim = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(300);
                    rememberDialogLayout.startAnimation(anim);
                    rememberDialogLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    ToastUtils.show(activityContext, R.string.account_no_exist);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.gview_activity_login);
        activityContext = this;
        initViews();
        // A saved type of 0 selects phone mode and shows the country row; any other value selects
        // email mode.
        if (AppManager.getInstance().getRecentLoginType(activityContext) == 0) {
            loginType = 0;
            countryLayout.setVisibility(View.VISIBLE);
            phoneRadio.setChecked(true);
        } else {
            countryLayout.setVisibility(View.GONE);
            loginType = 1;
            emailRadio.setChecked(true);
        }


        // 注册广播
        registerReceiver();

        // Must follow the block above, because restoreRecentLogin reads loginType to decide which
        // preference keys to load.
        restoreRecentLogin();

        // Index 0 is the account name and index 1 the password; concatenating with an empty string
        // turns a null entry into the text "null" rather than throwing.
        String[] strs = MyApp.hostClient.getAccountCredentials();
        String strName = strs[0];
        String strPwd = strs[1];
        Log.i("登录帐号密码:", "name=" + strName);
        phoneEdit.setText(strName + "");
        passwordEdit.setText(strPwd + "");
        // Forces email mode for this login whatever mode was picked above, so the account is sent
        // without a country code.
        loginType = 1;
        login();
    }

    /**
     * Must run before any other method touches the view fields; it also registers this activity as
     * the click listener for eight views.
     */
    public void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        loginButton = (Button) findViewById(R.id.login);
        registerButton = (Button) findViewById(R.id.register);
        phoneEdit = (EditText) findViewById(R.id.phone_number);

        passwordEdit = (EditText) findViewById(R.id.password);
        // 记住密码弹窗
        rememberDialogLayout = (RelativeLayout) findViewById(R.id.dialog_remember);
        rememberPassLayout = (RelativeLayout) findViewById(R.id.remember_pass);
        rememberPwdImage = (ImageView) findViewById(R.id.remember_pwd_img);

        countryNameText = (TextView) findViewById(R.id.name);
        countryCodeText = (TextView) findViewById(R.id.count);
        countryLayout = (RelativeLayout) findViewById(R.id.country_layout);
        phoneRadio = (RadioButton) findViewById(R.id.type_phone);
        emailRadio = (RadioButton) findViewById(R.id.type_email);
        forgetPwdText = (TextView) findViewById(R.id.forget_pwd);
        // setFlags replaces the paint's whole flag set, leaving only the underline flag on the
        // forgot-password link.
        forgetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        anonymousLoginText = (TextView) findViewById(R.id.tv_Anonymous_login);

        forgetPwdText.setOnClickListener(this);
        phoneRadio.setOnClickListener(this);
        emailRadio.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        rememberPassLayout.setOnClickListener(this);
        anonymousLoginText.setOnClickListener(this);

    }

    /**
     * Fills the fields for the current mode from per-mode preference keys: phone mode uses
     * recentName, recentPass and recentCode, email mode the same names with an _email suffix. The
     * password is restored only when that mode's remember flag is set, and the tick icon is set to
     * match.
     */
    public void restoreRecentLogin() {
        if (loginType == 0) {
            String recentPhoneName = AppManager.getInstance().getString(activityContext, "gwell", "recentName");
            String recentPwd = AppManager.getInstance().getString(activityContext, "gwell", "recentPass");
            String recentCode = AppManager.getInstance().getString(activityContext, "gwell", "recentCode");

            if (!recentPhoneName.equals("")) {
                phoneEdit.setText(recentPhoneName);
            } else {
                phoneEdit.setText("");
            }

            if (!recentCode.equals("")) {
                countryCodeText.setText("+" + recentCode);
                // The saved code has no plus sign, so "86" parses to 86 for the country name
                // lookup; a non-numeric saved value would throw NumberFormatException here.
                String countryName = SearchListActivity.getCountryName(activityContext, Integer.parseInt(recentCode));
                countryNameText.setText(countryName);
            } else {
                // With no saved code the device locale decides the default: TW gives +886, CN
                // gives +86, and every other country gives +1.
                Locale l = getResources().getConfiguration().locale;
                String country = l.getCountry();
                if (country.equals("TW")) {
                    countryCodeText.setText("+886");
                    String countryName = SearchListActivity.getCountryName(activityContext, 886);
                    countryNameText.setText(countryName);
                } else if (country.equals("CN")) {
                    countryCodeText.setText("+86");
                    String countryName = SearchListActivity.getCountryName(activityContext, 86);
                    countryNameText.setText(countryName);
                } else {
                    countryCodeText.setText("+1");
                    String countryName = SearchListActivity.getCountryName(activityContext, 1);
                    countryNameText.setText(countryName);
                }
            }

            // When the phone remember flag is off, any saved password is ignored and the field is
            // cleared.
            if (AppManager.getInstance().isRememberPhonePwd(activityContext)) {
                rememberPwdImage.setImageResource(R.drawable.ic_remember_pwd);
                if (!recentPwd.equals("")) {
                    passwordEdit.setText(recentPwd);
                } else {
                    passwordEdit.setText("");
                }
            } else {
                rememberPwdImage.setImageResource(R.drawable.ic_unremember_pwd);
                passwordEdit.setText("");
            }
        } else {
            String recentPhoneName = AppManager.getInstance().getString(activityContext, "gwell", "recentName_email");
            String recentPwd = AppManager.getInstance().getString(activityContext, "gwell", "recentPass_email");

            if (!recentPhoneName.equals("")) {
                phoneEdit.setText(recentPhoneName);
            } else {
                phoneEdit.setText("");
            }

            if (AppManager.getInstance().isRememberEmailPwd(activityContext)) {
                rememberPwdImage.setImageResource(R.drawable.ic_remember_pwd);
                if (!recentPwd.equals("")) {
                    passwordEdit.setText(recentPwd);
                } else {
                    passwordEdit.setText("");
                }
            } else {
                rememberPwdImage.setImageResource(R.drawable.ic_unremember_pwd);
                passwordEdit.setText("");
            }
        }
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so only broadcasts from this
     * app arrive; on older versions a sender must hold the package-scoped APP_BROADCAST
     * permission.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zben.ieye.REPLACE_EMAIL_LOGIN");
        filter.addAction("com.zben.ieye.REPLACE_PHONE_LOGIN");
        filter.addAction("com.zben.ieye.ACTION_COUNTRY_CHOOSE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activityContext.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activityContext.registerReceiver(loginReceiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
        receiverRegistered = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 忘记密码
        if (id == R.id.forget_pwd) {
            // Opens the password reset page in whatever app handles ACTION_VIEW for the web
            // address.
            Uri uri = Uri.parse("http://www.account-service.example/pw/");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
        // 点击选择国家或地区
        else if (id == R.id.country_layout) {
            // The chosen country comes back as the country broadcast handled by loginReceiver, not
            // as an activity result.
            startActivity(new Intent(activityContext, SearchListActivity.class));
        }
        // 手机登陆单选按钮
        else if (id == R.id.type_phone) {
            phoneRadio.setChecked(true);
            emailRadio.setChecked(false);
            countryLayout.setVisibility(View.VISIBLE);
            loginType = 0;
            // Switching mode reloads that mode's saved fields, discarding whatever was typed for
            // the other mode.
            restoreRecentLogin();
        }
        // 邮箱登陆单选按钮
        else if (id == R.id.type_email) {
            phoneRadio.setChecked(false);
            emailRadio.setChecked(true);
            countryLayout.setVisibility(View.GONE);
            loginType = 1;
            restoreRecentLogin();
        }
        // 登录按钮
        else if (id == R.id.login) {
            login();
        }
        // 注册按钮
        else if (id == R.id.register) {
            startActivity(new Intent(activityContext, AltogetherRegisterActivity.class));
        }
        // 记住密码
        else if (id == R.id.remember_pass) {
            // Flips the current mode's remember flag. The popup shows the new state, grows from
            // 10% to full size in 200 ms, and 500 ms after that animation ends message 2 shrinks
            // it away.
            boolean rememberCheck;
            if (loginType == 0) {
                rememberCheck = AppManager.getInstance().isRememberPhonePwd(activityContext);
            } else {
                rememberCheck = AppManager.getInstance().isRememberEmailPwd(activityContext);
            }
            // 不记住密码
            if (rememberCheck) {
                TextView dialog_text = (TextView) rememberDialogLayout.findViewById(R.id.dialog_text);
                ImageView dialog_img = (ImageView) rememberDialogLayout.findViewById(R.id.dialog_img);
                dialog_img.setImageResource(R.drawable.ic_unremember_pwd);
                dialog_text.setText(R.string.un_rem_pass);
                dialog_text.setGravity(Gravity.CENTER);
                rememberDialogLayout.setVisibility(View.VISIBLE);

                ScaleAnimation anim = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessageDelayed(msg, 500);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                rememberDialogLayout.startAnimation(anim);

                // Only the current mode's flag changes; the other mode keeps its own setting.
                if (loginType == 0) {
                    AppManager.getInstance().setRememberPhonePwd(activityContext, false);
                } else {
                    AppManager.getInstance().setRememberEmailPwd(activityContext, false);
                }
                rememberPwdImage.setImageResource(R.drawable.ic_unremember_pwd);
            }
            // 记住密码
            else {
                TextView dialog_text = (TextView) rememberDialogLayout.findViewById(R.id.dialog_text);
                ImageView dialog_img = (ImageView) rememberDialogLayout.findViewById(R.id.dialog_img);
                dialog_img.setImageResource(R.drawable.ic_remember_pwd);
                dialog_text.setText(R.string.rem_pass);
                dialog_text.setGravity(Gravity.CENTER);
                rememberDialogLayout.setVisibility(View.VISIBLE);

                ScaleAnimation anim = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessageDelayed(msg, 500);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                rememberDialogLayout.startAnimation(anim);

                if (loginType == 0) {
                    AppManager.getInstance().setRememberPhonePwd(activityContext, true);
                } else {
                    AppManager.getInstance().setRememberEmailPwd(activityContext, true);
                }
                rememberPwdImage.setImageResource(R.drawable.ic_remember_pwd);
            }
        } else if (id == R.id.tv_Anonymous_login) {
            // Reuses the stored active account, or a new one if none exists, and overwrites it
            // with fixed values and "0" for session, user and country code before opening
            // MainActivity.
            Account account = AccountManager.getInstance().getActiveAccount(activityContext);
            if (account == null) {
                account = new Account();
            }

            account.accountId = "517400";
            account.sessionId = "0";
            account.userId = "0";
            account.countryCode = "0";
            AccountManager.getInstance().setActiveAccount(activityContext, account);
            // Reads the id back from AccountManager after storing, so GlobalState mirrors what was
            // saved.
            GlobalState.accountId = AccountManager.getInstance().getActiveAccount(activityContext).accountId;

            Intent intent = new Intent(activityContext, MainActivity.class);
            startActivity(intent);
            ((LoginActivity) activityContext).finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks exit-on-back in BaseActivity before closing this screen.
        setExitOnBack(true);
        this.finish();
    }

    /**
     * Hold the trimmed values from the last login() call; onPostExecute saves these on success,
     * not the task's own copy, which in phone mode carries the "+code-" prefix.
     */
    private String account;
    private String password;
    /**
     * Set when the loading dialog is cancelled; a result that arrives later still runs, but
     * success navigation and failure toasts are skipped.
     */
    private boolean loginCancelled = false;

    /**
     * Validation shows input_tip when both fields are empty, input_account when only the account
     * is empty, and input_password when only the password is empty; a request is started only when
     * both are filled.
     */
    private void login() {
        account = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (account == null || account.equals("") || (password == null || password.equals(""))) {
            if ((account != null && !account.equals("")) || password == null || password.equals("")) {
                if (account != null && !account.equals("") && (password == null || password.equals(""))) {
                    ToastUtils.show(activityContext, R.string.input_password);
                } else {
                    ToastUtils.show(activityContext, R.string.input_tip);
                }
            } else {
                ToastUtils.show(activityContext, R.string.input_account);
            }
        } else {
            // A second tap while the dialog is showing only logs, so no second LoginTask starts.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                Log.e("my", "isShowing");
            } else {
                loadingDialog = new LoadingDialog(activityContext);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loginCancelled = true;
                    }
                });
                loadingDialog.setTitle(activityContext.getResources().getString(R.string.login_ing));
                loadingDialog.show();
                loadingDialog.setCanceledOnTouchOutside(false);

                // Cleared for each new attempt so a cancel from an earlier attempt does not hide
                // this one's result.
                loginCancelled = false;
                // 手机号码登陆
                if (loginType == 0) {
                    // For example "+86" and "5551234" are sent as "+86-5551234".
                    String phoneNumber = countryCodeText.getText().toString() + "-" + account;
                    new LoginTask(phoneNumber, password).execute();
                } else {
                    // An all-digit account is sent only if it starts with '0': "0123" goes to
                    // LoginTask, while "123" posts message 3, which shows account_no_exist and
                    // closes the dialog with no request. Anything not all digits is sent as an
                    // email address.
                    if (CommonUtils.isNumeric(account)) {
                        if (account.charAt(0) != '0') {
                            handler.sendEmptyMessage(3);
                        } else {
                            new LoginTask(account, password).execute();
                        }
                    } else {
                        // 邮箱账号登陆
                        new LoginTask(account, password).execute();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is reset before unregistering so a repeated call cannot unregister twice.
        if (receiverRegistered) {
            receiverRegistered = false;
            activityContext.unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public int getActivityType() {
        // Reports type 2 to BaseActivity.
        return 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down so the default key-down handling for back does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs one login request: doInBackground calls the P2PClient login off the main thread, and
     * onPostExecute parses the JSON reply on the main thread and acts on its error code.
     */
    class LoginTask extends AsyncTask {

        String account;
        String password;

        public LoginTask(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Delays every attempt by one second, including the retries started for code 998, so
            // retries are spaced at least that far apart.
            CommonUtils.sleep(1000L);
            Log.i("登录..user:", account);
            return P2PClient.getInstance(activityContext).login(account, password);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Casting and logging assume the client returned a non-null JSONObject.
            Log.i("登录结果：", result.toString());
            AccountInfo stream = P2PClient.parseLoginResult((JSONObject) result);
            Log.i("成功结果,主线程接收到封装到Account的数据:", stream.toString());
            // The errorCode string is parsed to an int. Code 998 retries with the same credentials
            // with no retry count and leaves the dialog open, 0 is success, 2 is an unknown
            // account, 3 is a wrong password, 23 broadcasts a session error, and any other code is
            // a generic failure.
            switch (Integer.parseInt(stream.errorCode)) {
                case 998:
                    new LoginTask(account, password).execute();
                    break;
                case 0:
                    // If the user cancelled, a successful reply saves nothing and does not
                    // navigate.
                    if (!loginCancelled) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        //记住账号,密码,国家区号
                        if (loginType == 0) {
                            // Saves the outer fields, which hold the account as typed, not the
                            // task's prefixed copy.
                            AppManager.getInstance().putString(activityContext, "gwell", "recentName", LoginActivity.this.account);
                            AppManager.getInstance().putString(activityContext, "gwell", "recentPass", LoginActivity.this.password);

                            // Reads the code at completion time and strips the leading plus, so
                            // "+86" is stored as "86"; restoreRecentLogin adds the plus back and
                            // parses the digits.
                            String code = countryCodeText.getText().toString();
                            code = code.substring(1, code.length());
                            AppManager.getInstance().putString(activityContext, "gwell", "recentCode", code);
                            AppManager.getInstance().setRecentLoginType(activityContext, 0);
                        } else {
                            AppManager.getInstance().putString(activityContext, "gwell", "recentName_email", LoginActivity.this.account);
                            AppManager.getInstance().putString(activityContext, "gwell", "recentPass_email", LoginActivity.this.password);
                            AppManager.getInstance().setRecentLoginType(activityContext, 1);
                        }

                        // Parsing to long and back means a non-numeric id throws
                        // NumberFormatException before the account is stored, and a value such as
                        // "007" is saved as "7".
                        long sessionId = Long.parseLong(stream.sessionId);
                        long userId = Long.parseLong(stream.userId);

                        // Reusing the stored Account keeps any fields not set below at their
                        // earlier values.
                        Account account = AccountManager.getInstance().getActiveAccount(activityContext);
                        if (account == null) {
                            account = new Account();
                        }
                        account.accountId = stream.accountId;
                        account.phone = stream.phone;
                        account.email = stream.email;
                        account.countryCode = stream.countryCode;
                        account.sessionId = sessionId + "";
                        account.userId = userId + "";
                        account.verifyType = stream.verifyType;
                        AccountManager.getInstance().setActiveAccount(activityContext, account);
                        GlobalState.accountId = AccountManager.getInstance().getActiveAccount(activityContext).accountId;

                        Log.i("登录成功...缓存登录信息:", "setActiveAccount:" + account.toString());

                        // Starts the main screen and closes this one through activityContext.
                        Intent intent = new Intent(activityContext, MainActivity.class);
                        startActivity(intent);
                        ((LoginActivity) activityContext).finish();
                    }
                    break;
                case 2:
                    // For codes 2, 3 and the default, the dialog is closed even after a cancel,
                    // but the message is shown only if the login was not cancelled.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (!loginCancelled) {
                        ToastUtils.show(activityContext, R.string.account_no_exist);
                    }
                    break;
                case 3:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (!loginCancelled) {
                        ToastUtils.show(activityContext, R.string.password_error);
                    }
                    break;
                // Only broadcasts the session error; the loading dialog stays up and
                // loginCancelled is not checked.
                case 23: {
                    Intent intent = new Intent();
                    intent.setAction("com.zben.ieye.SESSION_ID_ERROR");
                    MyApp.app.sendBroadcast(intent);
                    break;
                }
                default:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (!loginCancelled) {
                        ToastUtils.show(activityContext, R.string.loginfail);
                    }
                    break;
            }
        }
    }
}
