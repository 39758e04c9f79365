/*
 * Full-screen dialog that registers an account by email. On creation it wires the buttons, ticks
 * the agreement box and requests a captcha image, which captchaCallback places in the captcha
 * view; tapping that view requests a fresh one. The register button runs a chain of checks that
 * toasts and stops at the first failure, and only then calls UserApi.registerByEmail.
 * registerCallback reads the JSON reply: status 1 shows a non-cancelable notice whose confirm
 * button closes the dialog and opens LoginActivity, while any other status toasts the server's
 * info text.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter2.BitmapCallback;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.MessageDialog;
import com.dallatro.smarthomecellphone.set.WebViewActivity;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.UserApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterByEmailDialog extends MessageDialog implements View.OnClickListener{
	private Context context;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmInput;
	private EditText codeInput; //验证码

	private ImageView captchaView;
	private TextView agreementText;
	/**
	 * Drives the agreed flag through its listener; registration is refused while agreed is false.
	 */
	private CheckBox agreementBox;
	/**
	 * Shared instance fetched in onCreate; both captcha and registration requests go through it.
	 */
	private UserApi userApi;
	// 是否同意服务协议
	private boolean agreed;

	public RegisterByEmailDialog(Context context) {
		super(context, R.style.dialog3);
		// Kept for toasts, string lookups and starting activities from the click handlers and
		// callbacks.
		this.context = context;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sizes the content to the full screen width and height, so the dialog covers the whole
		// screen.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext()));
		setContentView(View.inflate(getContext(), R.layout.activity_registerbyemail, null), lp);

		this.getWindow().setWindowAnimations(R.style.authorityListDilogStyle);//动画
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_tologin).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

		emailInput = (EditText) findViewById(R.id.ev_email);
		passwordInput = (EditText) findViewById(R.id.Password);
		confirmInput = (EditText) findViewById(R.id.et_psw_confirm);
		codeInput = (EditText) findViewById(R.id.ev_code);
		captchaView = (ImageView) findViewById(R.id.btn_getIdentify);
		captchaView.setOnClickListener(this);

		agreementBox = (CheckBox) findViewById(R.id.checkbox);
		agreementText = (TextView) findViewById(R.id.tv_agreement);
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreementText.getPaint().setAntiAlias(true);
		agreementText.setOnClickListener(this);
		// agreed and the checkbox start in step; afterwards the listener keeps agreed equal to the
		// box state.
		agreed = true;
		agreementBox.setChecked(true);
		agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				agreed = isChecked;
			}
		});
		// The first captcha is requested only after captchaView is assigned, since captchaCallback
		// writes into it.
		userApi = UserApi.getInstance();
		// 请求验证图片
		userApi.loadVerifyImage(captchaCallback);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回按钮
			this.dismiss();
			break;
		case R.id.tv_agreement:
			Intent webIntent = new Intent(context, WebViewActivity.class);
			// Passes WebViewActivity a url extra produced by String.format from the statement
			// address and the current language setting, plus the service protocol title.
			String url = String.format("", "http://203.0.113.10/site/statement/index?language=",
					LanguageSwitcher.getLanguageSetting(context));
			webIntent.putExtra("url", url);
			webIntent.putExtra("title", context.getString(R.string.sola_iot_service_protocol));
			context.startActivity(webIntent);
			break;
		case R.id.btn_getIdentify:
			// Each tap asks for a new captcha; a null bitmap from the callback leaves the old
			// image in place.
			userApi.loadVerifyImage(captchaCallback);
			break;
		case R.id.btn_register:
			String username = emailInput.getText().toString();
			String password = passwordInput.getText().toString();
			String confirmStr = confirmInput.getText().toString();
			String code = codeInput.getText().toString();
			// Checks run in a fixed order and each failure toasts and breaks out of the switch, so
			// only the first problem is reported: with an email filled in, password "abc" and
			// confirm "abd", the mismatch toast shows and the empty code goes unmentioned.
			if (username == null || "".equals(username)) {
				// 输入邮箱
				ToastUtil.showShortResource(context, R.string.forget_email);
				break;
			}
			if (password == null || "".equals(password) ){
				// 输入密码
				ToastUtil.showShortResource(context, R.string.input_email_pwd);
				break;
			}
			// An empty confirm field reuses the password prompt text.
			if (confirmStr == null || "".equals(confirmStr) ){
				// 输入确认密码
				ToastUtil.showShortResource(context, R.string.input_email_pwd);
				break;
			}
			if(!password.equals(confirmStr)){
				// 密码与确认密码必须一致。
				ToastUtil.showShortResource(context, R.string.pwd_not_same);
				break;
			}
			if (code == null || "".equals(code)) {
				// 输入验证码
				ToastUtil.showShortResource(context, R.string.input_code);
				break;
			}
			// Format checks run only after every emptiness check passes, so an empty email never
			// reaches isValidEmail.
			if (!isValidEmail(username)) {
				// 邮箱格式不正确
				ToastUtil
						.showShortResource(context, R.string.email_format_check_toast);
				break;
			}
			if (!isValidPassword(password)) {
				// 密码格式不正确。
				ToastUtil.showShortResource(context, R.string.register_pwd_format_error);
				break;
			}
			if (!agreed) {
				ToastUtil.showLong(context, context.getString(R.string.sola_iot_service_protocol_refused));
			} else {
				// confirmStr equals password at this point, since mismatches were rejected above;
				// the email is sent as the username.
				userApi.registerByEmail(username, code, confirmStr, registerCallback);
			}
			break;
		case R.id.tv_tologin:// "用户登录"
			Intent inte1 = new Intent(context, LoginActivity.class);
			context.startActivity(inte1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 邮箱格式检查
	 */
	private boolean isValidEmail(String email) {
		String check = "";

		// Compiles the pattern on each call and uses matches(), so the whole input must fit the
		// pattern, not just part of it.
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	/**
	 * 密码格式检查
	 */
	private boolean isValidPassword(String pwd) {
		String check = "";
		// Same whole-string match as isValidEmail, with its own pattern.
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(pwd);
		return matcher.matches();
	}

	/**
	 * 邮箱注册回调
	 */
	private com.f.a.callback.ResultCallback registerCallback = new com.f.a.callback.ResultCallback() {
		// A reply that is not JSON, or lacks status or, on failure, info, is caught and printed,
		// and the user sees nothing.
		@Override
		public void onResult(String data) {
			try {
				Logger.logInfo("registerListener=", data);
				JSONObject obj = new JSONObject(data);
				int status = obj.getInt("status");
				if (status == 1) {
					// setCancelable(false) means the notice can only be closed through its confirm
					// button, which runs loginClickListener.
					new CustomAlertDialog(context).createView()
							.setPositiveButton(context.getString(R.string.sure), loginClickListener)
							.setTitle(context.getString(R.string.msg_alert_title))
							.setMessage(context.getString(R.string.activition_email_send_toast))
							.setCancelable(false).show();
				} else {
					String info = obj.getString("info");
					ToastUtil.showLong(context, info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 注册成功时，确定登录按钮监听
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismisses this dialog before opening LoginActivity.
			dismiss();
			Intent intent1 = new Intent(context, LoginActivity.class);
			context.startActivity(intent1);
		}
	};

	//  网络请求成功就设置图片
	private BitmapCallback captchaCallback = new BitmapCallback() {
		@Override
		public void onBitmapReady(Bitmap bitmap) {
			// A null bitmap leaves whatever image the view already shows.
			if (bitmap != null) {
				captchaView.setImageBitmap(bitmap);
			}
		}
	};

}
