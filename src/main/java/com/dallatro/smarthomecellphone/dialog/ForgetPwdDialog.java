/*
 * Account recovery dialog. dialogType 1 asks for an email and calls sendInfo; dialogType 2 asks
 * for a username and calls getPw on a fixed host. onCreate picks the title and input hint from
 * dialogType. Pressing OK rejects empty input with a toast; otherwise a background thread
 * URL-encodes the text, fetches the URL with WebServiceApi.fetchUrl and parses the JSON reply.
 * Status 1 closes the dialog and toasts success, and any other status toasts the error for that
 * dialog type.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdDialog  extends Dialog implements android.view.View.OnClickListener {

	Activity activity;
	int dialogType;
	EditText nameInput;
	Button okButton;
	
	public ForgetPwdDialog(Context context, int mtype) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		dialogType = mtype;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_forgetpwd);
		setCanceledOnTouchOutside(true);
		nameInput = (EditText) findViewById(R.id.editName);
		// Any dialogType other than 1 or 2 keeps the default title and shows no hint.
		switch(dialogType){
		case 1:
			setTitle(activity.getString(R.string.login_forget_title));
			nameInput.setHint(R.string.forget_email);
			break;
		case 2:
			setTitle(activity.getString(R.string.login_reset_title));
			nameInput.setHint(R.string.forget_username);
			break;
		}
		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnOK:
			final String name = nameInput.getText().toString();
			if(name == null || name.equals("")){
				ToastUtil.showLong(activity, "请输入邮箱或用户名");
				return;
			}
			// The request runs off the main thread, because Android does not allow network access
			// on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String param = null;
					String result = null;
					String msg = "";
					//参数做URL编码
					String encodedName;
					try {
						encodedName = URLEncoder.encode(name, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						encodedName = name;
					}
					switch(dialogType){
					case 1:
						param = "http://203.0.113.10/scms/User/sendInfo?email=%s";
						result = WebServiceApi.fetchUrl(String.format(param,encodedName));
						msg = "请检查！不正确的邮箱地址";
						break;
					case 2:
						param = "http://203.0.113.10/scms/User/getPw?un=%s";
						result = WebServiceApi.fetchUrl(String.format(param,encodedName));
						msg = "请检查！不正确的用户名";
						break;
					}
					JSONObject json;
					try {
						json = new JSONObject(result);
						int s = json.getInt("status");
						// The value is discarded, but a reply without "data" throws here and
						// neither toast is shown.
						json.getString("data");
						if(s == 1){
							dismiss();
							ToastUtil.showLong(activity, "成功！已发送邮件");
						}else{
							ToastUtil.showLong(activity, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		}
	}
}
