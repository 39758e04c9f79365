/*
 * Collects a phone number and a country calling code for registration, checks them with P2PClient
 * in the background, and moves to the next screen on success. The code starts from the device
 * locale and can be replaced by a broadcast carrying a chosen country; a receiver registered in
 * onCreate and removed in onDestroy writes it into the two text views. Submitting shows a
 * cancellable loading dialog, and the shared cancelled flag lets the task's result skip navigation
 * or prompts once the user has cancelled.
 */
package com.landalia.activity;

import java.util.Locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.app.R;
import com.landalia.utils.CommonUtils;
import com.landalia.utils.ToastUtils;
import com.landalia.utils.ViewUtils;
import com.landalia.global.MyApp;
import com.landalia.widget.LoadingDialog;
import com.p2p.core.network.P2PClient;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText accountNameInput;
	private Button nextButton;
	private Context myContext;
	private RelativeLayout countryLayout;
	private TextView countryNameText;
	private TextView countryCodeText;
	/**
	 * Records that countryReceiver was registered, so onDestroy unregisters it only if
	 * registerCountryReceiver ran.
	 */
	boolean receiverRegistered = false;
	LoadingDialog progressDialog;
	boolean cancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentView(this, R.layout.register_form);
		myContext = this;
		initViews();
		registerCountryReceiver();
	}

	

	public void initViews() {
		nextButton = (Button) findViewById(R.id.next);
		accountNameInput = (EditText) findViewById(R.id.account_name);
		countryLayout = (RelativeLayout) findViewById(R.id.country);
		countryNameText = (TextView) findViewById(R.id.name);
		countryCodeText = (TextView) findViewById(R.id.count);
		// Locale country TW maps to code 886 and CN to 86, and any other locale falls back to 1.
		// The shown name is looked up from the same number.
		Locale locale = this.getResources().getConfiguration().locale;
		if (locale.getCountry().equals("TW")) {
			countryCodeText.setText("+886");
			String countryName = SearchListActivity.getCountryName(myContext, 886);
			countryNameText.setText(countryName);
		} else if (locale.getCountry().equals("CN")) {
			countryCodeText.setText("+86");
			String countryName = SearchListActivity.getCountryName(myContext, 86);
			countryNameText.setText(countryName);
		} else {
			countryCodeText.setText("+1");
			String countryName = SearchListActivity.getCountryName(myContext, 1);
			countryNameText.setText(countryName);
		}
		nextButton.setOnClickListener(this);
		countryLayout.setOnClickListener(this);
	}

	public void registerCountryReceiver() {
		receiverRegistered = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zben.ieye.ACTION_COUNTRY_CHOOSE");
		// Only senders holding this permission, built from the app's package name, can deliver to
		// the receiver.
		registerReceiver(countryReceiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
	}

	BroadcastReceiver countryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zben.ieye.ACTION_COUNTRY_CHOOSE")) {
				// Index 0 holds the display name and index 1 holds the numeric code without a plus
				// sign, which is added here; for example, {name, "44"} shows "+44".
				String[] info = intent.getStringArrayExtra("info");
				countryNameText.setText(info[0]);
				countryCodeText.setText("+" + info[1]);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next) {
			submitPhone();
		} else if (v.getId() == R.id.country) {
			startActivity(new Intent(this, SearchListActivity.class));
		}
	}

	private void submitPhone() {
		String phone = accountNameInput.getText().toString();
		if (null == phone || phone.equals("")) {
			ToastUtils.show(myContext, R.string.input_phone);
			return;
		} else {
			// Lengths 6 to 15 inclusive pass. A 5-digit or 16-digit entry shows the toast and
			// sends nothing.
			if (phone.length() < 6 || phone.length() > 15) {
				ToastUtils.show(RegisterActivity.this, R.string.phone_too_long);
				return;
			}
			progressDialog = new LoadingDialog(
					RegisterActivity.this,
					getResources().getString(R.string.waiting_verify_code),
					"", "", "");
			progressDialog.setStyle(2);
			progressDialog
					.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancelled = true;

						}
					});
			// Reset before each submission, so a cancel from an earlier attempt does not suppress
			// this one's result.
			cancelled = false;
			progressDialog.show();

			// The code text always starts with a plus from initViews or the receiver, so dropping
			// the first character leaves only digits; for example, "+886" becomes "886".
			String countryCode = countryCodeText.getText().toString();
			new PhoneCheckTask(countryCode.substring(1, countryCode.length()),
					phone).execute();
		}
	}

	class PhoneCheckTask extends AsyncTask {
		String countryCode, phoneNumber;

		public PhoneCheckTask(String countryCode, String phoneNumber) {
			this.countryCode = countryCode;
			this.phoneNumber = phoneNumber;
		}

		@Override
		protected Object doInBackground(Object... params) {
			CommonUtils.sleep(1000L);
			return P2PClient.getInstance(myContext).checkPhone(countryCode, phoneNumber);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is the integer returned by checkPhone. 0 means success, and each other
			// listed code picks its own message.
			int errorCode = (Integer) result;
			switch (errorCode) {
			case 0:
				if (!cancelled) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (!cancelled) {
						// Only code 86 goes to VerifyPhoneActivity, and every other country goes
						// to RegisterActivity2. Both receive the phone and code extras.
						if (countryCode.equals("86")) {
							Intent intent = new Intent(myContext,
									VerifyPhoneActivity.class);
							intent.putExtra("phone", phoneNumber);
							intent.putExtra("count", countryCode);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(myContext,RegisterActivity2.class);
							intent.putExtra("phone", phoneNumber);
							intent.putExtra("count", countryCode);
							startActivity(intent);
							finish();
						}
					}
				}
				break;
			case 6:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (!cancelled) {
					CommonUtils.showPromptDialog(myContext, R.string.prompt, R.string.phone_number_used);
				}
				break;
			case 9:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (!cancelled) {
					CommonUtils.showPromptDialog(myContext, R.string.prompt,
							R.string.phone_format_error);
				}
				break;
			case 27:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (!cancelled) {
					ToastUtils.show(myContext, R.string.get_phone_code_too_times);
				}
				break;
			case 23:
				// Sends a session-error broadcast through the application object rather than
				// showing a prompt here.
				Intent sessionErrorIntent = new Intent();
				sessionErrorIntent.setAction("com.zben.ieye.SESSION_ID_ERROR");
				MyApp.app.sendBroadcast(sessionErrorIntent);
				break;
			case 998:
				// 重连
				new PhoneCheckTask(countryCode, phoneNumber).execute();
				break;
			default:
				// Any unlisted code closes the dialog and, unless cancelled, shows the generic
				// registration-failure prompt.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (!cancelled) {
					CommonUtils.showPromptDialog(myContext, R.string.prompt, R.string.registerfail);
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(countryReceiver);
		}
	}

	@Override
	public int getActivityType() {
		return 0x15;
	}
}
