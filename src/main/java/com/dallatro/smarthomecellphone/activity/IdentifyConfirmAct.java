/*
 * Completes a password reset by SMS code: it shows the account as a masked phone number, can
 * request a new code, and submits the new password together with the entered code. Both requests
 * go through sendRequest on a background thread with a PHPSESSID cookie. They report back to
 * handler with message codes 1, 2 and 3, and the UI is updated there. sessionId starts from the
 * intent and is replaced by the PHPSESSID cookie of each successful reply. A successful code
 * request also stores it in SysApplication.userAccount, where a later reset can find it.
 */
package com.dallatro.smarthomecellphone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.UnicodeUtil;
import com.dallatro.smarthomecellphone.util.VerifyCodeTimer;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class IdentifyConfirmAct extends Activity {

	private TextView phoneText, codeTextView;
	private EditText newPwdInput, confirmPwdInput, identifyCodeInput;
	private View nextButton;
	private Button regetButton;
	private String sessionId = null, account, phoneVcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_identify_confirm);

		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back),
				getString(R.string.login_reset_title));
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		phoneVcode = intent.getStringExtra("phoneVcode");
		sessionId = intent.getStringExtra("PHPSESSID");
		bindViews();
	}

	private void bindViews() {
		phoneText = (TextView) findViewById(R.id.et_reset_phoneNumber);
		newPwdInput = (EditText) findViewById(R.id.et_newPwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_confirmnewPwd);
		identifyCodeInput = (EditText) findViewById(R.id.et_identify);
		nextButton = findViewById(R.id.btn_next);
		nextButton.setOnClickListener(nextClickListener);
		regetButton = (Button) findViewById(R.id.btn_reget);

		showMaskedPhone(account);
		regetButton.setOnClickListener(regetClickListener);
	}

	/**
	 * Keeps the first three characters and everything from index 7 onward, e.g. 12345678901
	 * becomes 123****8901. An account shorter than seven characters makes substring throw during
	 * onCreate.
	 */
	private void showMaskedPhone(String phone) {
		String head = phone.substring(0, 3);
		String stripe = "****";
		String rear = phone.substring(7);
		String text = head + stripe + rear;
		phoneText.setText(text);
	}

	private View.OnClickListener regetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The tapped button is kept so that handler can run the resend countdown on it once
			// the code request succeeds.
			codeTextView = (TextView) v;
			sendRequest(account, phoneVcode, null, 2);
		}
	};
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The button is disabled to block repeat submissions. Each validation failure
			// re-enables it, and after a request handler re-enables it through message 1 or 3.
			view.setClickable(false);
			String newPwd = newPwdInput.getText().toString();
			String confirmNewPwd = confirmPwdInput.getText().toString();
			if (newPwd.equals("") || newPwd == null || confirmNewPwd.equals("") || confirmNewPwd == null) {
				ToastUtil.showShortResource(IdentifyConfirmAct.this, R.string.please_input_pwd);
				view.setClickable(true);
			} else if (!newPwd.equals(confirmNewPwd)) {
				ToastUtil.showShortResource(IdentifyConfirmAct.this, R.string.pwd_not_same);
				view.setClickable(true);
			} else if (identifyCodeInput.getText().toString() == null
					|| identifyCodeInput.getText().toString().equals("")) {
				ToastUtil.showShortResource(IdentifyConfirmAct.this, R.string.input_code);
				view.setClickable(true);
			} else {
				sendRequest(newPwd, null, identifyCodeInput.getText().toString(), 1);
			}
		}
	};

	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Each call starts a thread with its own DefaultHttpClient, so the cookie store read below
	 * holds only the cookies of this one response. Type 1 submits the new password with the code;
	 * type 2 asks for a new code for account.
	 */
	private void sendRequest(final String pwd, final String repwd, final String vcode, final int type) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				String url = null;
				if (type == 1) {
					url = "http://203.0.113.10/scms/User/changePwdBySms" + "?" + "pwd" + "=" + encode(pwd) + "&" + "repwd" + "=" + encode(pwd) + "&" + "vcode" + "=" + encode(vcode) + "&language="+SysApplication.getInstance().getDeviceInfo();
				} else if (type == 2) {
					url = "http://203.0.113.10/scms/User/sendSmsPwdVcode" + "?" + "user" + "=" + encode(account) + "&language="+SysApplication.getInstance().getDeviceInfo();
				}
				// the reset url carries the new password, so only its path is logged
				Log.i("IndentifyConfirmAct...url:", type == 1 ? url.substring(0, url.indexOf('?')) : url);
				HttpGet httpGet = new HttpGet(AppPreferences.resolveHost(url));
				// The session from the intent takes precedence. Only when it is absent does a
				// reset fall back to the session saved by an earlier successful code request.
				if (sessionId != null) {
					httpGet.setHeader("Cookie", "PHPSESSID" + "=" + sessionId);
					Log.i("普通setHead:", "PHPSESSID" + "=" + sessionId);
				} else if (type == 1 && SysApplication.userAccount != null) {
					httpGet.setHeader("Cookie", "PHPSESSID" + "=" + SysApplication.userAccount);
					Log.i("手机重置密码setHead:", "PHPSESSID" + "=" + SysApplication.userAccount);
				}
				try {
					HttpResponse response = client.execute(httpGet);
					HttpEntity entity = response.getEntity();
					Log.i("entity:", entity.toString());
					// Only an HTTP 200 reply is parsed. For a reset, any other status or an
					// exception sends message 3 so the button is re-enabled; a failed code request
					// sends nothing.
					if (response.getStatusLine().getStatusCode() == 200) {
						// Keeps the session the server returned so the next request from this
						// screen sends it back.
						List<Cookie> cookies = ((AbstractHttpClient) client).getCookieStore().getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							if ("PHPSESSID".equals(cookies.get(i).getName())) {
								sessionId = cookies.get(i).getValue();
								break;
							}
						}
						Log.i("修改手机密码SID详情....:", ":" + sessionId);
						String backStr = EntityUtils.toString(entity);
						Log.i("backStr:", UnicodeUtil.unescape(backStr));
						JSONObject object = new JSONObject(backStr);
						int status = object.getInt("status");
						if (type == 1) {
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = object;
							message.sendToTarget();
						} else if (type == 2) {
							Log.i("获取验证码Status....:", "/:" + status);
							// A successful code request saves the session globally as the fallback
							// cookie for a later reset.
							if (status == 1) {
								SysApplication.userAccount = sessionId;
							}
							Message message = handler.obtainMessage();
							message.what = 2;
							message.obj = object;
							message.sendToTarget();
						}
					} else if (type == 1) {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (type == 1) {
						handler.sendEmptyMessage(3);
					}
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Status 1 drops the saved session, returns result code 6 with status 1 to the caller
			// and closes the screen. Any other status only shows the server's info text.
			case 1:
				nextButton.setClickable(true);
				try {
					JSONObject object = (JSONObject) msg.obj;
					String info = object.getString("info");
					int status = object.getInt("status");
					String returnStr = UnicodeUtil.unescape(info);
					ToastUtil.showLong(IdentifyConfirmAct.this, "" + returnStr);
					if (status == 1) {
						SysApplication.userAccount = null;
						Intent intent = new Intent();
						intent.putExtra("status", 1);
						IdentifyConfirmAct.this.setResult(6, intent);
						IdentifyConfirmAct.this.finish();
						Log.i("修改密码成功:", SysApplication.userAccount + "/不再保存phpsessionId");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String info = object.getString("info");
					int status = object.getInt("status");
					Log.i("status:", "" + status);
					String returnStr = UnicodeUtil.unescape(info);
					Log.i("returnStr:", returnStr);
					ToastUtil.showLong(IdentifyConfirmAct.this, returnStr);
					if (status == 1) {
						// Starts a 30-second countdown, ticking every second, on the resend button
						// stored by regetClickListener.
						VerifyCodeTimer timer = new VerifyCodeTimer(30 * 1000, 1000, codeTextView);
						timer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				nextButton.setClickable(true);
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy" + sessionId);
	}

}
