/*
 * Runs a registration screen with two modes: a phone number with an SMS code, or an email address
 * with an image captcha, both sent as plain HTTP GET requests. Click listeners check the form and
 * call requestServer. requestServer starts a worker thread for each request, builds the URL from a
 * numeric type code and posts the reply to messageHandler. The handler shows the server's info
 * text, starts a resend countdown after a code is sent, shows captcha images and closes the screen
 * when registration succeeds. For an email sign-up it first chains an activation-email request. A
 * PHP session id taken from response cookies is kept in sessionId, and after a successful SMS code
 * request also in SysApplication.nickname, so later requests join the same server session.
 */
package com.dallatro.smarthomecellphone.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.UnicodeUtil;
import com.dallatro.smarthomecellphone.util.VerifyCodeTimer;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity
{

    /**
     * 注册方式: 5 手机号码注册，6 邮箱注册
     */
    private int registerType = -1;

    private EditText  emailInput;
    private EditText  emailPasswordInput;
    private EditText  emailPasswordConfirmInput;
    private EditText  emailCodeInput;
    private ImageView emailCaptchaImage;

    private LinearLayout phoneLayout;
    private LinearLayout emailLayout;
    private LinearLayout registerTypeLayout;
    private Button       phoneGetCodeButton;
    private EditText     phoneInput;
    private Button       registerButton;
    private EditText     passwordInput;
    private EditText     passwordConfirmInput;
    private EditText     phoneCodeInput;
    /**
     * Holds the view that last started an SMS code request, set only when a non-empty number was
     * entered. The handler runs the resend countdown on it, so it stays null until the phone code
     * button has been used once.
     */
    public  TextView     getCodeButton;
    private TextView     emailTab;
    private TextView     phoneTab;

    /**
     * Last PHPSESSID value found in a response cookie. It is written on a worker thread and, once
     * set, goes out as a cookie on every later request from this screen.
     */
    private String sessionId     = null;// session id
    /**
     * Type code of the most recently started request, written on the worker thread. Case 1 of the
     * handler reads it to tell an email registration (6) from a phone one (5).
     */
    private int    requestType   = -1;
    /**
     * Email address taken when the register button is pressed in email mode, before validation. It
     * is reused as the recipient when the activation email is requested after a successful
     * registration.
     */
    private String email;// email cache
    /**
     * Parsed body of the last SMS code reply, filled in case 0 of the handler.
     */
    private JSONObject responseJson;

    // 邮箱验证码获取
    private View.OnClickListener emailCaptchaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Requests a new captcha image (type 3). The email text is passed along, but the type
            // 3 URL ignores it, so tapping the image just fetches a fresh one.
            requestServer(emailInput.getText().toString(), null, null, null, 3);
        }

    };

    // 获取手机验证码
    private View.OnClickListener phoneCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            String phone = phoneInput.getText().toString();
            // Only a non-empty number sends a request. The clicked view is saved first so that a
            // successful reply starts its countdown on this same button.
            if (null != phone && !phone.equals(""))
            {
                getCodeButton = (TextView) v;
                // The number goes in the first (password) parameter because the type 4 URL uses
                // that value as its info query field.
                requestServer(phone, null, null, null, 4);
            } else
            {
                ToastUtil.showShortResource(RegisterActivity.this, R.string.Input_cellphone);
            }
        }

    };
    // 点击注册
    private View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Phone mode checks, in order: phone present, both passwords present, password format,
            // passwords equal, code present. The first failure shows a toast and returns without
            // any request.
            if (registerType == 5)
            {
                // 手机号码注册
                if (phoneInput.getText().toString().equals("") || null == phoneInput.getText().toString())
                {
                    ToastUtil.showShortResource(RegisterActivity.this, R.string.Input_cellphone);
                    return;
                } else if (passwordInput.getText().toString().equals("") || null == passwordInput.getText() ||
                            null == passwordConfirmInput.getText().toString() ||
                            passwordConfirmInput.getText().toString().equals(""))
                {
                    ToastUtil.showShortResource(RegisterActivity.this, R.string.hint_input_password);
                    return;
                } else
                {
                    // 验证密码格式
                    if (!isPasswordValid(passwordInput.getText().toString()))
                    {
                        ToastUtil.showResource(RegisterActivity.this, R.string.register_pwd_format_error, 1);
                        return;
                    } else if (!passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString()))
                    {
                        ToastUtil.showShortResource(RegisterActivity.this, R.string.pwd_not_same);
                        return;
                    } else
                    {
                        // Only after every check passes is the type 5 request sent. It carries the
                        // code and password but no phone number, so the server matches them
                        // through the session cookie set when the code was requested.
                        if (phoneCodeInput.getText().toString().equals("") ||
                                null == phoneCodeInput.getText().toString())
                        {
                            ToastUtil.showShortResource(RegisterActivity.this,R.string.input_code);
                            return;
                        } else
                        {
                            // 提交
                            requestServer(passwordInput.getText().toString(),
                                    phoneCodeInput.getText().toString(), "phone", null, 5);
                        }
                    }
                }
            } else
            {
                // 邮箱注册
                email = emailInput.getText().toString();
                // Email mode checks, in order: email present, both passwords present, email
                // format, both password formats, passwords equal, captcha code present.
                String password = emailPasswordInput.getText().toString();
                String passwordrepeat = emailPasswordConfirmInput.getText().toString();
                String identify = emailCodeInput.getText().toString();
                Logger.logInfo("邮箱验证码:", identify+"");
                if (email == null || email.equals(""))
                {
                    ToastUtil.showShortResource(RegisterActivity.this, R.string.forget_email);
                    return;
                } else if (password == null || password.equals("") || passwordrepeat == null ||
                            passwordrepeat.equals(""))
                {
                    ToastUtil.showShortResource(RegisterActivity.this, R.string.input_email_pwd);
                    return;
                } else
                {
                    if (!isEmailValid(email))
                    {
                        ToastUtil.showShortResource(RegisterActivity.this, R.string.email_format_check_toast);
                        return;
                    } else if (!isPasswordValid(password) || !isPasswordValid(passwordrepeat))
                    {
                        ToastUtil.showShortResource(RegisterActivity.this, R.string.register_pwd_format_error);
                        return;
                    } else if (!password.equals(passwordrepeat))
                    {
                        ToastUtil.showShortResource(RegisterActivity.this, R.string.pwd_not_same);
                        return;
                    } else
                    {
                        if (identify == null || identify.equals(""))
                        {
                            ToastUtil.showShortResource(RegisterActivity.this,R.string.input_code);
                            return;
                        } else
                        {
                            // Type 6 sends password, captcha code and email together. A success
                            // reply for this type leads the handler to request the activation
                            // email.
                            requestServer(password, identify, "email", email, 6);
                        }
                    }
                }
            }
        }
    };

    /**
     * Created on the main thread with the activity, so it turns worker results into UI changes
     * there. message.what is 0 for SMS code and captcha replies, 1 for registration replies and 2
     * for the activation-email reply.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
            // 获取验证码 或者获取图片验证码
            case 0:
                // Case 0 gets either JSON text from the SMS code request or a Bitmap from the
                // captcha request. The instanceof test picks the path.
                if (null != message.obj && !message.obj.equals(""))
                {
                    // 手机验证码结果
                    if (!(message.obj instanceof Bitmap))
                    {
                        try
                        {
                            responseJson = new JSONObject(message.obj.toString());
                            String str = responseJson.getString("info");
                            int status = responseJson.getInt("status");
                            Logger.logInfo("status:", status + "");
                            String returnStr = UnicodeUtil.unescape(str);
                            Logger.logInfo("returnStr:", returnStr);
                            ToastUtil.showLong(RegisterActivity.this, returnStr);
                            // 手机验证码请求成功
                            if (status == 1)
                            {
                                // Status 1 means the code was sent. A countdown of 60000 ms,
                                // ticking every 1000 ms (60 ticks), starts on the button that made
                                // the request.
                                VerifyCodeTimer codeTimer = new VerifyCodeTimer(60000, 1000, getCodeButton);
                                codeTimer.start();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        // 获取图片验证码
                        Bitmap bitmap = (Bitmap) message.obj;
                        if (null != bitmap)
                        {
                            emailCaptchaImage.setImageBitmap(bitmap);
                        }
                    }
                }
                break;
            // 邮箱注册or手机注册
            case 1:
                // Registration reply. The info text is always shown, and only status 1 goes
                // further.
                if (null != message.obj.toString())
                {
                    Logger.logInfo("handler注册结果:", message.obj.toString());
                    try
                    {
                        JSONObject resultJson = new JSONObject(message.obj.toString());
                        int responseStatus = resultJson.getInt("status");
                        String returnStr = UnicodeUtil.unescape(resultJson.getString("info"));
                        Logger.logInfo("returnStr:", returnStr);
                        ToastUtil.showLong(RegisterActivity.this, returnStr);

                        if (responseStatus == 1)
                        {
                            // requestType holds the type of the latest request started. When it is
                            // 6, success requests the activation email (type 7) to the cached
                            // address instead of closing right away.
                            if (requestType == 6)
                            {
                                requestServer(null, null, "email", email, 7);// 发送激活邮件
                            } else
                            {
                                // Phone registration succeeded. Clearing the stored SMS session id
                                // stops the type 5 fallback cookie from being sent again, and the
                                // screen closes.
                                SysApplication.nickname = null;
                                finish();
                            }

                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (null != message.obj.toString())
                {
                    Logger.logInfo("handler..ActiveMsg:", message.obj.toString());
                    try
                    {
                        JSONObject jSon = new JSONObject(message.obj.toString());
                        int status = jSon.getInt("status");
                        // The activation toast is shown whatever the status. The screen closes
                        // only on status 1.
                        ToastUtil.showShortResource(RegisterActivity.this, R.string.activition_email_send_toast);
                        if (status == 1)
                        {
                            finish();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_newregister);
        // Phone mode is the default, matching the phone tab that initViews highlights.
        registerType = 5;// 初始化注册方式为手机号
        initViews();
    }

    /**
     * Binds the widgets, shows the phone form with its tab highlighted, and wires the code, tab
     * and register listeners. onCreate calls it only after the layout is inflated, so findViewById
     * can find the views.
     */
    private void initViews()
    {
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(null, getString(R.string.sola_register));
        phoneLayout = (LinearLayout) findViewById(R.id.ll_register_phonebody);
        emailLayout = (LinearLayout) findViewById(R.id.ll_register_emailbody);
        registerTypeLayout = (LinearLayout) findViewById(R.id.ll_register_type);

        phoneGetCodeButton = (Button) findViewById(R.id.btn_getIdentify);
        phoneInput = (EditText) findViewById(R.id.et_phoneNum);
        registerButton = (Button) findViewById(R.id.btn_register);// 点击注册

        passwordInput = (EditText) findViewById(R.id.et_pwd);
        passwordConfirmInput = (EditText) findViewById(R.id.et_phone_pwd_confirm);
        phoneCodeInput = (EditText) findViewById(R.id.tv_identify);

        // 邮箱相关
        emailInput = (EditText) findViewById(R.id.et_email);
        emailPasswordInput = (EditText) findViewById(R.id.et_pwd_email);
        emailPasswordConfirmInput = (EditText) findViewById(R.id.et_pwdemail_confirm);
        emailCodeInput = (EditText) findViewById(R.id.et_identify_email);
        // 获取图片验证码
        emailCaptchaImage = (ImageView) findViewById(R.id.btn_getIdentify_email);

        phoneTab = (TextView) findViewById(R.id.register_phone);
        emailTab = (TextView) findViewById(R.id.register_email);
        phoneTab.setBackgroundResource(R.drawable.a1);
        phoneTab.setTextColor(getResources().getColor(R.color.white));
        emailTab.setTextColor(getResources().getColor(R.color.black));
        // 显示手机注册界面
        phoneLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.GONE);
        // 点击获取验证码
        phoneGetCodeButton.setOnClickListener(phoneCodeClickListener);
        // 注册方式切换
        for (int i = 0; i < registerTypeLayout.getChildCount(); i++)
        {
            // Every child of the tab row gets the same listener. A click on any child other than
            // the phone tab is treated as choosing email.
            registerTypeLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    if (v.getId() == R.id.register_phone)
                    {
                        // 点击手机注册
                        phoneTab.setBackgroundResource(R.drawable.a1);
                        emailTab.setBackgroundResource(R.drawable.b2);
                        
                        phoneTab.setTextColor(getResources().getColor(R.color.white));
                        emailTab.setTextColor(getResources().getColor(R.color.black));

                        phoneLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.GONE);
                        // The mode switch rewrites registerType, which the register listener reads
                        // to decide which form to check.
                        registerType = 5;
                        phoneGetCodeButton.setOnClickListener(phoneCodeClickListener);
                    } else
                    {
                        // 点击邮箱注册
                        phoneTab.setBackgroundResource(R.drawable.b1);
                        emailTab.setBackgroundResource(R.drawable.a2);
                        
                        phoneTab.setTextColor(getResources().getColor(R.color.black));
                        emailTab.setTextColor(getResources().getColor(R.color.white));
                        
                        emailLayout.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.GONE);
                        registerType = 6;
                        // In email mode the captcha image is made clickable for refreshes. A first
                        // captcha is fetched right away each time the email tab is chosen.
                        emailCaptchaImage.setOnClickListener(emailCaptchaClickListener);
                        // 获取图片验证码
                        requestServer(emailInput.getText().toString(), null, null, null, 3);
                    }
                }
            });
        }
        // 点击注册
        registerButton.setOnClickListener(registerClickListener);

    }

    /**
     * 验证邮箱格式.
     */
    private boolean isEmailValid(String email)
    {
        // Allows whitespace around the address and a word-character local part with optional dot
        // or hyphen segments. The domain is alphanumeric labels joined by hyphens or dots, ending
        // in a letters-only suffix. For example ' a.b@mail-x.com ' matches, while 'a@b' fails
        // because it has no dotted suffix.
        Pattern pattern = Pattern
                .compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
        return pattern.matcher(email).matches();
    }

    private boolean isPasswordValid(String password)
    {
        // Accepts 6 to 27 ASCII letters or digits only: 'abc123' passes, 'abc12' is too short, and
        // 'abc_123' fails on the underscore.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,27}$");
        return pattern.matcher(password).matches();
    }

    /**
     * @param password
     * 
     * @param code
     * @param from
     *            (手机或邮箱)
     * @param email
     * @param type
     *            3--获取图片验证码；4--获取手机验证码；5--手机注册；6--邮箱注册；7--发送激活邮件
     */
    private void requestServer(final String password, final String code, final String from, final String email,
                final int type)
    {
        // Each call gets its own thread and its own DefaultHttpClient with its own cookie store.
        // The session carries over between calls only through sessionId and
        // SysApplication.nickname.
        new Thread() {
            public void run()
            {
                try
                {
                    HttpClient client = new DefaultHttpClient();
                    // Set as soon as the thread runs, before the request is sent, so a reply
                    // handled later sees the type of whichever request started last.
                    requestType = type;
                    String requestUrl = null;
                    // Type 4 asks for an SMS code to the number held in password. Type 3 fetches
                    // the captcha, 6 registers by email and 7 asks for the activation mail to
                    // email. Any other type, here 5, registers by phone with only code and
                    // password.
                    if (type == 4)// 获取手机验证码
                    {
                        requestUrl = "http://203.0.113.10/scms/"
                                + "User/getVerifyCode?to=phone&info=" + password+"&language="+SysApplication.getInstance().getDeviceInfo();
                    } else if (type == 3)
                    {
                        // 获取图片验证码
                        requestUrl = "http://203.0.113.10/scms/"
                                + "User/verifyImg";
                    } else if (type == 6)// 邮箱注册
                    {
                        // 注册
                        requestUrl = "http://203.0.113.10/scms/"
                                + "User/register?from=" + from + "&vcode=" + code + "&pwd="
                                + password + "&email=" + email+"&language="+SysApplication.getInstance().getDeviceInfo();
                    } else if (type == 7)// 发送激活邮件
                    {
                        requestUrl = "http://203.0.113.10/scms/"
                                + "User/getVerifyCode?to=" + from + "&info=" + email;
                    } else
                    {
                        // 注册
                        requestUrl = "http://203.0.113.10/scms/"
                                + "User/register?from=" + from + "&vcode=" + code + "&pwd="
                                + password;
                    }

                    requestUrl.trim();
                    // 只记录不含参数的地址，避免密码写入日志
                    Logger.logInfo("url:", requestUrl.split("\\?")[0]);
                    HttpGet request = new HttpGet(AppPreferences.resolveHost(requestUrl));
                    // A captured sessionId always takes priority. The SMS-stage id in
                    // SysApplication.nickname is used only for type 5 when no sessionId exists, so
                    // a phone registration joins the session in which its code was issued.
                    if (sessionId != null)
                    {
                        request.setHeader("Cookie", "PHPSESSID=" + sessionId);
                        Logger.logInfo("普通setHead:", "PHPSESSID=***");

                    } else if (type == 5 && null != SysApplication.nickname)// 手机注册：手机注册获取的验证码与服务器PHP的session保存为一次会话
                    {
                        request.setHeader("Cookie", "PHPSESSID=" + SysApplication.nickname);
                        Logger.logInfo("手机注册setHead:", "PHPSESSID=***");
                    }

                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();
                    // Only HTTP 200 replies are processed. Any other status, or an exception
                    // anywhere in this method, posts no message, so the screen shows nothing for
                    // that request.
                    if (response.getStatusLine().getStatusCode() == 200)
                    {
                        // 获取请求返回中的SessionId
                        try
                        {

                            // The cast holds because client is always a DefaultHttpClient here.
                            // The first PHPSESSID cookie in its store replaces sessionId; if there
                            // is none, the earlier value is kept.
                            List<Cookie> cookies = ((AbstractHttpClient) client).getCookieStore()
                                        .getCookies();
                            for (int i = 0; i < cookies.size(); i++)
                            {
                                if ("PHPSESSID".equals(cookies.get(i).getName()))
                                {
                                    sessionId = cookies.get(i).getValue();
                                    break;
                                }
                            }

                            Logger.logInfo("SID...", ":" + (sessionId != null ? "***" : null));

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // 返回类型有两种，（1）json（2）验证码照片
                        String str = null;
                        Bitmap bitmap = null;
                        try
                        {
                            // Captcha replies are read as raw bytes in 1024-byte chunks and
                            // decoded into a Bitmap. If decoding returns null, the logging call
                            // throws, the catch below handles it and no message is posted.
                            if (type == 3)
                            {
                                InputStream inputStream = entity.getContent();
                                byte[] data = new byte[1024];
                                int len = 0;
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                while ((len = inputStream.read(data)) != -1)
                                {
                                    outputStream.write(data, 0, len);
                                }

                                byte[] byteArray = outputStream.toByteArray();
                                Logger.logInfo("byteArray", byteArray.length + "");

                                // 将字节数组转换成为Bitmap
                                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                Logger.logInfo("bitmap:", bitmap.toString());
                            } else
                            {
                                // Every other reply is read as UTF-8 JSON and must contain an
                                // integer status; otherwise the catch skips posting the message.
                                str = EntityUtils.toString(entity, "utf-8");
                                Logger.logInfo("注册界面str:", UnicodeUtil.unescape(str));
                                JSONObject registerObject = new JSONObject(str);
                                int status = registerObject.getInt("status");
                                Logger.logInfo("str..status:", status + "");

                                if (type == 4)// 获取验证码：如果status==1，则注册阶段的session記錄下來以便過php
                                                    // session驗證
                                {
                                    // A successful code request copies the session id into
                                    // SysApplication.nickname. The type 5 cookie branch above
                                    // falls back on it when sessionId is null.
                                    if (status == 1)
                                    {
                                        SysApplication.nickname = sessionId;
                                    }
                                }
                            }
                            // Type 3 never sets what, so it keeps the default 0 and captcha
                            // bitmaps reach handler case 0 along with SMS code replies. obj
                            // carries the Bitmap for type 3 and the JSON text otherwise.
                            Message msg = messageHandler.obtainMessage();
                            if (type == 4)
                            {
                                msg.what = 0;// 获取验证码
                            } else if (type == 5 || type == 6)
                            {
                                msg.what = 1;// 邮箱注册or手机号码注册
                            } else if (type == 7)
                            {
                                msg.what = 2;// 发送激活邮件
                            }
                            if (type == 3)
                            {
                                msg.obj = bitmap;// 获取图片
                            } else
                            {
                                msg.obj = str;// 其它
                            }
                            msg.sendToTarget();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
