/*
 * Shown after a contact is added, this screen offers to change that device's password. The back
 * and ignore buttons just close it. Confirm hands the same Contact to ModifyNpcPasswordActivity
 * and then closes, so going back from the password screen skips this one.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.app.res.R;
import com.landalia.model.Contact;
import com.landalia.utils.ViewUtils;

public class AddContactChangPwd extends BaseActivity implements View.OnClickListener{

	ImageView backButton;
	Button ignoreButton,ensureButton;
	Context context;
	Contact contact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentView(this, R.layout.activity_addcontact_editpwd);
		context = this;
		// The caller has to put a Contact under the serializable "contact" extra, because the log
		// line right after this calls toString on it.
		contact = (Contact) getIntent().getSerializableExtra("contact");
		Log.i("AddContactChangePwd:", "修改摄像头管理者密码:" + contact.toString());
		initViews();
	}

	@Override
	public int getActivityType() {
		return 4;
	}


	public void initViews(){
		backButton = (ImageView) findViewById(R.id.back_btn);
		ignoreButton = (Button) findViewById(R.id.btn_igonre);
		ensureButton = (Button) findViewById(R.id.bt_ensure);
		backButton.setOnClickListener(this);
		ignoreButton.setOnClickListener(this);
		ensureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			finish();
		} else if (id == R.id.btn_igonre) {
			finish();
		} else if (id == R.id.bt_ensure) {
			// Passes the contact on under the same "contact" key that this screen reads, so the
			// next screen gets the same object.
			Intent intent = new Intent(context,ModifyNpcPasswordActivity.class);
			intent.putExtra("contact", contact);
			context.startActivity(intent);
			finish();
		}
	}
}
