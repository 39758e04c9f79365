/*
 * Runs the forgotten-password flow: the user enters an email or mobile number plus the text of an
 * image captcha, and the server is asked either to email a reset or to send an SMS code. Worker
 * threads perform the HTTP GETs and post results to a main-thread Handler, keyed by msg.what. Each
 * 200 response stores its PHPSESSID cookie in sessionId, and later requests send it back, so the
 * captcha and the reset request share one server session. A successful phone reset opens
 * IdentifyConfirmAct, whose result can close this screen.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.UnicodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import org.json.JSONObject;

public class RetrievePwdAct extends Activity {

	private EditText accountInput;
	private EditText vcodeInput;
	/**
	 * Written by worker threads from the cookie store, read when building each request and when
	 * starting IdentifyConfirmAct; while it is null no Cookie header is sent.
	 */
	private String sessionId;
	private ImageView vcodeImage;
	private Button resetButton;
	/**
	 * Captured on the main thread when reset is pressed and later forwarded to IdentifyConfirmAct
	 * together with sessionId.
	 */
	private String account;
	private String phoneVcode;
	private SysApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_retrieve_pwd); // 加载布局
		HeaderBar bar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
		bar.setTexts(this.getString(R.string.back), this.getString(R.string.login_forget_title));

		app = SysApplication.getInstance();
		initViews();
	}

	/**
	 * Fetches a fresh captcha whenever the screen returns to the foreground. On first start
	 * initViews also loads one, so two loads run one after the other and the later image wins.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 加载图形验证码
		loadVerifyImage();
	}

	private void initViews() {
		accountInput = (EditText) findViewById(R.id.et_retrievePwd);
		vcodeInput = (EditText) findViewById(R.id.et_reset_vcode);
		resetButton = (Button) findViewById(R.id.btn_reteivePwd);
		vcodeImage = (ImageView) findViewById(R.id.imv_reset_getCode);
		vcodeImage.setOnClickListener(getCodeListener);
		resetButton.setOnClickListener(resetListener);
		loadVerifyImage();// 加载服务器图片验证码
	}

	/**
	 * 获取验证码监听，加载图像验证码
	 */
	private View.OnClickListener getCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadVerifyImage();
		}
	};

	/**
	 * 找回密码按钮点击监听
	 */
	private View.OnClickListener resetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button stays disabled until a validation failure or a handler case turns it back
			// on, which blocks a second request while one is in flight.
			v.setClickable(false);
			account = accountInput.getText().toString();
			Log.i("retrievePwdListener", (checkAccountType(account) == 2) + "");
			if (account.equals("") || account == null) {
				ToastUtil.showShortResource(RetrievePwdAct.this, R.string.account_cannot_null);
				v.setClickable(true);
			} else if (vcodeInput.getText().toString() == null || vcodeInput.getText().toString().equals("")) {
				ToastUtil.showShortResource(RetrievePwdAct.this, R.string.input_code);
				v.setClickable(true);
			} else {
				phoneVcode = vcodeInput.getText().toString();
				// checkAccountType returns 1 for an email and 2 for a mobile number;
				// sendResetRequest gets the same code as its type, and anything else is rejected
				// here.
				if (checkAccountType(account) == 1) {
					Log.i("重置:", "邮箱");
					sendResetRequest(account, 1);
				} else if (checkAccountType(account) == 2) {
					Log.i("重置:", "手机");
					sendResetRequest(account, 2);
				} else {
					ToastUtil.showShortResource(RetrievePwdAct.this, R.string.accuont_error);
					v.setClickable(true);
				}
			}
		}
	};
	/**
	 * Created on the main thread, so every UI change from the workers happens here. Case 1 carries
	 * the captcha Bitmap, case 0 the server's info text, 5 and 6 a successful phone or email
	 * reset, and 7 and 555 a failed request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("mHandler:", msg.toString());
			JSONObject jObj = null;
			try {
				jObj = (JSONObject) msg.obj;
				if (jObj != null) {
					jObj.getInt("status");
					if (!jObj.isNull("msg")) {
						jObj.getString("msg");
					} else if (!jObj.isNull("info")) {
						jObj.getString("info");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					vcodeImage.setImageBitmap(bitmap);
				}

				break;
			// Shows the server's reason and fetches a new captcha before the user tries again.
			case 0:// 重置失败
				ToastUtil.showLong(RetrievePwdAct.this, msg.obj.toString());
				resetButton.setClickable(true);
				loadVerifyImage();
				break;

			case 7:
				resetButton.setClickable(true);
				ToastUtil.showShortResource(RetrievePwdAct.this, R.string.fail);
				break;
			case 555:
				resetButton.setClickable(true);
				ToastUtil.showShortResource(RetrievePwdAct.this, R.string.fail);
				break;
			case 5:// 手机
				Intent intent = new Intent(RetrievePwdAct.this, IdentifyConfirmAct.class);
				intent.putExtra("PHPSESSID", sessionId);
				intent.putExtra("account", account);
				intent.putExtra("phoneVcode", phoneVcode);
				// Request code 12000 is matched in onActivityResult, where a status of 1 closes
				// this screen too.
				startActivityForResult(intent, 12000);
				resetButton.setClickable(true);
				break;
			case 6:// 邮箱
				ToastUtil.showResource(RetrievePwdAct.this, R.string.retrieve_email_toast, 1);
				resetButton.setClickable(true);
				finish();
				break;
			}
		}
	};

	/**
	 * 获取图片验证码
	 */
	private void loadVerifyImage() {
		new Thread() {
			@Override
			public void run() {
				// Locking on the activity makes overlapping captcha loads, such as onResume
				// followed by a tap, run one at a time, so their sessionId updates and images
				// arrive in order.
				synchronized (RetrievePwdAct.this) { try {
					HttpClient httpClient = new DefaultHttpClient();
					String url = "http://203.0.113.10/scms/User/verifyImg";
					Log.i("url:", url);
					HttpGet g = new HttpGet(AppPreferences.resolveHost(url));
					if (sessionId != null) {
						g.setHeader("Cookie", "PHPSESSID=" + sessionId);// 添加session到http头中
					}
					HttpResponse response = httpClient.execute(g);// 执行get获取HttpResponse
					HttpEntity entity = response.getEntity();
					Log.i("entity:", entity.toString());

					final int HTTPSTATE_OK = 200;// http连接状态好的话，打印请求的信息
					// Only a 200 response updates sessionId and the image; any other status is
					// ignored and the old captcha stays shown.
					if (HTTPSTATE_OK == response.getStatusLine().getStatusCode()) {
						try {
							// The first cookie named PHPSESSID wins; if none is present, the
							// previous sessionId is kept.
							List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
							for (int i = 0; i < cookies.size(); i++) {
								if ("PHPSESSID".equals(cookies.get(i).getName())) {
									sessionId = cookies.get(i).getValue();
									break;
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							InputStream in = entity.getContent();
							// The body is read fully in 1024-byte chunks before decoding. If the
							// bytes do not decode to an image, no message is sent and the old
							// captcha stays.
							byte[] buffer = new byte[1024];
							int len = 0;
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							while ((len = in.read(buffer)) != -1) {
								bos.write(buffer, 0, len);
							}
							byte[] data = bos.toByteArray();
							Log.i("byteArray", data.length + "");
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							Log.i("bitmap:", bitmap.toString());
							Message message = handler.obtainMessage();
							message.obj = bitmap;
							message.what = 1;
							message.sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} }

			}
		}.start();
	}

	/**
	 * 发送重置密码请求
	 * 
	 * @param type
	 *            1：email重置 2：手机重置
	 */
	private void sendResetRequest(final String userName, final int type) {
		new Thread() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				String url;
				// Type 2 calls the SMS endpoint with user=, while any other type calls getPw with
				// un= and type=new. Both URL-encode the account and captcha text, and both append
				// the device info unencoded.
				if (type == 2) {
					url = "http://203.0.113.10/scms/User/sendSmsPwdVcode?user=" + encodeParam(userName) + "&vcode="
							+ encodeParam(vcodeInput.getText().toString()) + "&language=" + app.getDeviceInfo();
				} else {
					url = "http://203.0.113.10/scms/User/getPw?type=new&un=" + encodeParam(userName) + "&vcode="
							+ encodeParam(vcodeInput.getText().toString()) + "&language=" + app.getDeviceInfo();
				}

				Log.i("url:", url);
				HttpGet g = new HttpGet(AppPreferences.resolveHost(url));
				// Sending the stored session lets the server see the same session that served the
				// captcha image.
				if (sessionId != null) {
					g.setHeader("Cookie", "PHPSESSID=" + sessionId);// 添加session到http头中
				}

				HttpResponse response;
				try {
					response = httpClient.execute(g);
					if (response == null) {
						handler.sendEmptyMessage(7);
					} else {
						HttpEntity entity = response.getEntity();
						Log.i("entity:", entity.toString());

						final int HTTPSTATE_OK = 200;
						// A non-200 status sends no message, so the button stays disabled.
						if (HTTPSTATE_OK == response.getStatusLine().getStatusCode()) {
							List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
							for (int i = 0; i < cookies.size(); i++) {
								if ("PHPSESSID".equals(cookies.get(i).getName())) {
									sessionId = cookies.get(i).getValue();
									break;
								}
							}
							String backStr = EntityUtils.toString(entity);
							Log.i("backStr:", backStr);
							String result = UnicodeUtil.unescape(backStr); // 转码
							JSONObject jObj = new JSONObject(result);
							// Status 1 maps to what 5 for a phone reset and 6 for an email reset;
							// any other status sends the info text as case 0. Any exception,
							// including bad JSON or a missing key, ends as case 555.
							if (jObj.getInt("status") == 1) {
								Message message = handler.obtainMessage();
								if (type == 2)
									message.what = 5;
								else if (type == 1)
									message.what = 6;
								message.obj = jObj;
								message.sendToTarget();
							} else {
								Message message = handler.obtainMessage();
								message.obj = jObj.getString("info");
								message.what = 0;
								message.sendToTarget();
							}
						}
					}
				} catch (Exception e) {
					Log.i("Exception找回密码:", "发送失败");
					handler.sendEmptyMessage(555);
					e.printStackTrace();
				}

			}
		}.start();
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Email is tested first and may have surrounding whitespace. A phone number must be exactly 11
	 * digits: a 1, then one of 3, 4, 5, 7 or 8, then nine digits. So "13812345678" gives 2,
	 * "12812345678" gives 0, and " 13812345678" gives 0 because matches() checks the whole string.
	 */
	private int checkAccountType(String account) {
		Pattern p1 = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$"); // 创建邮箱验证规则
		Pattern p2 = Pattern.compile("[1][34578]\\d{9}"); // 创建手机正则

		if (p1.matcher(account).matches()) {
			return 1;
		} else if (p2.matcher(account).matches()) {
			return 2;
		} else {
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 12000:
			try {
				int status = data.getIntExtra("status", -1);
				if (status == 1)
					finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
