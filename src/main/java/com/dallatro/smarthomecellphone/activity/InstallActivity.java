/*
 * Registration form that checks the user name, password, repeated password and e-mail locally,
 * then sends a telRegister command from a background thread and handles the reply in handler.
 * handler is created at the end of initButtons, before any click can run. Each request is paired
 * with a message whose what is 1001. The reply's msg text is shown, and a status of 6 closes the
 * screen.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallActivity extends BaseActivity {

	private boolean isForeground = true;
	private SendDataDialog loadingDialog;
	private Handler handler;

	private InstallActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_install);
		activity = this;
		initDialog();
		initButtons();
	}

	private void initButtons() {
		Button buttonInquiry = (Button) findViewById(R.id.installBtn);
		Button buttonReturn = (Button) findViewById(R.id.returnBtn);
		final EditText userNameET = (EditText) findViewById(R.id.userNameET);
		final EditText userPswET = (EditText) findViewById(R.id.userPswET);
		final EditText userPswETAg = (EditText) findViewById(R.id.userPswETAg);
		final EditText emialET = (EditText) findViewById(R.id.emialET);
		buttonInquiry.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				System.out.println("点击注册");
				final String userName = userNameET.getText().toString().trim();
				final String userPsw = userPswET.getText().toString().trim();
				final String userPsw2 = userPswETAg.getText().toString().trim();
				final String email = emialET.getText().toString().trim();
				// Checks run in this order and stop at the first failure, each with its own toast.
				// The password must be 3 to 8 characters after trimming, so 9 characters fail.
				if (!isValidUsername(userName)) {
					ToastUtil.showShortResource(InstallActivity.this, R.string.SERVER_USERNAME_FORMAT);
					return;
				} else if (userPsw.length() < 3 || userPsw.length() > 8) {
					ToastUtil.showShortResource(InstallActivity.this, R.string.SERVER_PASSWORD_FORMAT);
					return;
				} else if (!userPsw.equals(userPsw2)) {
					ToastUtil.showShortResource(InstallActivity.this, R.string.TWO_PASSWORD_NOT_MATCH);
					return;
				} else if (!isValidEmail(email)) {
					ToastUtil.showShortResource(InstallActivity.this, R.string.EMAIL_FORMAR_NOT_CORRECT);
					return;
				}

				loadingDialog.showDialog();
				new Thread() {
					public void run() {
						Message message = handler.obtainMessage();
						message.what = 1001;
						// The trimmed values are joined as query parameters and the command ends
						// in CRLF; the prepared 1001 message is handed to sendDatatoServer along
						// with it.
						String cmdStr = "telRegister?name=" + userName + "&psw=" + userPsw + "&email=" + email + "\r\n";
						sendDatatoServer(cmdStr, message);
					};
				}.start();

			}
		});
		buttonReturn.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				InstallActivity.this.finish();
			}
		});
		handler = createHandler();
	}

	public boolean isValidUsername(String text) {
		// Matches the whole string against 3 to 10 ASCII letters or digits, e.g. user1 passes,
		// while ab or any string with a space fails.
		String regex = "[a-zA-Z0-9]{3,10}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		return m.matches();
	}

	private boolean isValidEmail(String email) {
		boolean valid = false;
		try {
			// The local part needs at least two characters, alphanumeric at both ends, with a
			// single -, | or . allowed between them. The domain needs one or more labels, each
			// ending in a dot, and a final label of at least two letters. Any exception yields
			// false.
			String regex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(email);
			valid = m.matches();
		} catch (Exception e) {
		}
		return valid;
	}

	private void initDialog() {
		loadingDialog = new SendDataDialog(this);
	}

	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// status stays 0 and response stays empty when msg.obj is null or not valid JSON;
				// the dialog is still dismissed below, but the screen stays open.
				int status = 0;
				String response = "";
				try {
					if (msg.obj != null) {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						status = Integer.parseInt(jsonObject.getString("status"));
						if (!jsonObject.isNull("msg")) {
							response = jsonObject.getString("msg");
						}
						ToastUtil.showLong(InstallActivity.this, response);
						if (status == 6) {
							InstallActivity.this.finish();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				loadingDialog.dismissDialog();
				switch (msg.what) {
				case 1001:
					loadingDialog.dismissDialog();
					ToastUtil.showLong(activity, response);
					if (status == 6) {
						activity.finish();
					}
					break;

				// Message 1000003 opens LoginActivity and closes this screen.
				case 1000003:

					Intent intent = new Intent(InstallActivity.this, LoginActivity.class);
					startActivity(intent);
					InstallActivity.this.finish();
					break;
				}
				super.handleMessage(msg);

			}

		};
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
