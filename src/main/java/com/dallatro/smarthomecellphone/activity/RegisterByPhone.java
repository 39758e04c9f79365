/*
 * Runs a phone-number registration screen that hands its network calls to UserApi and acts on the
 * JSON replies. A single onClick dispatches by view id: back closes the screen, the agreement link
 * opens the service terms in WebViewActivity, the code button asks for an SMS code, and the
 * register button checks the form before submitting. A successful code request starts a 60-second
 * resend countdown, and a successful registration closes the screen. agreementAccepted follows the
 * checkbox and must be true before registration can proceed. The email link opens
 * RegisterByEmailDialog instead of a separate screen.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.dallatro.smarthomecellphone.util.UserApi;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.set.WebViewActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.VerifyCodeTimer;
import com.f.a.callback.ResultCallback;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterByPhone extends BaseActivity implements View.OnClickListener
{

    private UserApi userService;

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    private EditText codeInput;

    private Button     getCodeButton;
    private CheckBox   agreementCheckBox;
    private TextView   agreementLink;
    /**
     * Follows the checkbox. While it is false, the register button shows a refusal toast and sends
     * nothing.
     */
    private boolean    agreementAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_registerbyphone);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_switchEmailRegister).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.ev_phone);
        passwordInput = (EditText) findViewById(R.id.Password);
        passwordConfirmInput = (EditText) findViewById(R.id.et_psw_confirm);
        codeInput = (EditText) findViewById(R.id.ev_code);
        getCodeButton = (Button) findViewById(R.id.btn_getIdentify);
        getCodeButton.setOnClickListener(this);

        findViewById(R.id.btn_register).setOnClickListener(this);

        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);
        agreementLink = (TextView) findViewById(R.id.tv_agreement);
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementLink.getPaint().setAntiAlias(true);
        agreementLink.setOnClickListener(this);
        // The flag and the box both start accepted, and the listener below keeps the flag in step
        // with later taps.
        agreementAccepted = true;
        agreementCheckBox.setChecked(true);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                agreementAccepted = isChecked;
            }
        });

        userService = UserApi.getInstance();

        // When NetworkHelper reports a network type of 0, its dialog is shown at startup. The rest
        // of onCreate has already run and does not depend on this.
        if (NetworkHelper.getNetworkType(this) == 0)
        {
            NetworkHelper.getInstance().showNetworkDialog(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The phone text is read once before the switch because both the code request and the
        // registration checks use it.
        String phone = phoneInput.getText().toString();

        switch (v.getId())
        {
        case R.id.img_back:
            finish();
            break;

        case R.id.tv_agreement:
            Intent intent = new Intent(this, WebViewActivity.class);
            // The terms page URL carries the current language setting as its query value and goes
            // through AppPreferences.resolveHost before loading.
            intent.putExtra("url",
                    AppPreferences.resolveHost(String.format("%s%s", "http://203.0.113.10/apphome/statement/index?language=", LanguageSwitcher.getLanguageSetting(this))));
            intent.putExtra("title", getString(R.string.sola_iot_service_protocol));
            startActivity(intent);
            break;

        case R.id.btn_getIdentify:
            if ((phone != null) && (!"".equals(phone)))
            {
                // The number is trimmed before sending. In the reply, the info text is shown when
                // present, and status 1 starts a 60000 ms countdown ticking every 1000 ms on the
                // code button.
                userService.sendPhoneCode(phone.trim(), new ResultCallback() {
                    @Override
                    public void onResult(String s)
                    {
                        try
                        {
                            JSONObject jSon = new JSONObject(s);
                            int status = jSon.getInt("status");
                            if (!jSon.isNull("info"))
                            {
                                String info = jSon.getString("info");
                                ToastUtil.showLong(RegisterByPhone.this, info);
                            }
                            // 手机验证码请求成功
                            if (status == 1)
                            {
                                VerifyCodeTimer codeTimer = new VerifyCodeTimer(60000, 1000, getCodeButton);
                                codeTimer.start();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            } else
            {
                ToastUtil.showShortResource(RegisterByPhone.this, R.string.Input_cellphone);
            }
            break;

        case R.id.btn_register:
            String pwd = passwordInput.getText().toString();
            String pwdConfirm = passwordConfirmInput.getText().toString();
            String code = codeInput.getText().toString();
            // Checks run in a fixed order: phone, password, confirmation, format, match, code,
            // agreement. The first failure shows a toast and breaks out of the switch.
            if ((phone == null) || ("".equals(phone)))
            {
                ToastUtil.showShortResource(RegisterByPhone.this, R.string.Input_cellphone);
                break;
            }

            if ((pwd == null) || ("".equals(pwd)))
            {
                ToastUtil.showShortResource(RegisterByPhone.this, R.string.hint_input_password);
                break;
            }

            if ((pwdConfirm == null) || ("".equals(pwdConfirm)))
            {
                ToastUtil.showShortResource(RegisterByPhone.this, R.string.hint_input_password);
                break;
            }

            if (!isPasswordValid(passwordInput.getText().toString()))
            {
                ToastUtil.showResource(RegisterByPhone.this, R.string.register_pwd_format_error,1);
                break;
            }

            if (!pwd.equals(pwdConfirm))
            {
                ToastUtil.showShortResource(RegisterByPhone.this, R.string.pwd_not_same);
                break;
            }

            if ((code == null) || ("".equals(code)))
            {
                ToastUtil.showShortResource(RegisterByPhone.this, R.string.input_code);
                break;
            }

            if (!agreementAccepted){
                ToastUtil.showLong(RegisterByPhone.this,getString(R.string.sola_iot_service_protocol_refused));
                break;
            }

            // Only the code and password are passed to registerByPhone, not the phone number. In
            // the reply, the info text is shown when present, status 1 closes the screen, and a
            // reply without an integer status is handled by the catch.
            userService.registerByPhone(code, pwd, new ResultCallback() {
                @Override
                public void onResult(String s)
                {
                    try
                    {
                        JSONObject jSon = new JSONObject(s);
                        int status = jSon.getInt("status");
                        if (!jSon.isNull("info"))
                        {
                            String info = jSon.getString("info");
                            ToastUtil.showLong(RegisterByPhone.this, info);
                        }
                        if (status == 1)
                        {
                            RegisterByPhone.this.finish();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            break;

        case R.id.tv_switchEmailRegister:
            // Email registration opens as a dialog over this screen rather than as a new activity.
            new RegisterByEmailDialog(this).show();
            break;
        default:
            break;
        }
    }

    private boolean isPasswordValid(String password)
    {
        // Accepts 6 to 27 ASCII letters or digits: 'pass1234' passes and 'pass 1234' fails on the
        // space. Only the first password is tested here; the confirmation is compared to it
        // afterwards.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,27}$");
        return pattern.matcher(password).matches();
    }
}
