/*
 * Fills in the name and password of the Contact passed in, checks them in order, and hands the
 * contact on as a broadcast. It does not talk to the camera or the gateway itself.
 * isCreatePassword decides whether the confirm field is shown and checked.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.camera.R;
import com.landalia.model.Contact;
import com.landalia.utils.ToastUtils;
import com.landalia.utils.ViewUtils;
import com.p2p.core.P2PManager;

/**
 * Last step of adding a P2P camera (extras "contact", "isCreatePassword": the camera found on the
 * LAN has no password yet, so one is set and typed twice; "ipFlag": the last part of its LAN
 * address). The camera, with its name and encoded password, goes to the camera list as a
 * "com.zben.ieye.ADD_CONTACT_SUCCESS" broadcast; the list adds it to the gateway.
 */
public class AddContactNextActivity extends BaseActivity implements View.OnClickListener {

    private Contact contact;
    private boolean createPassword;
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_add_contact_next);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        createPassword = getIntent().getBooleanExtra("isCreatePassword", false);
        String ipFlag = getIntent().getStringExtra("ipFlag");
        ((TextView) findViewById(R.id.contact_id)).setText(ipFlag == null ? contact.contactId : contact.contactId + " (" + ipFlag + ")");
        nameEdit = (EditText) findViewById(R.id.contact_name);
        passwordEdit = (EditText) findViewById(R.id.contact_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pwd);
        // The confirm field is hidden when an existing password is only typed in, and its content
        // is then ignored.
        confirmPasswordEdit.setVisibility(createPassword ? View.VISIBLE : View.GONE);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.save)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.save) {
            String name = nameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // Checks run in order and stop at the first failure, each with its own toast: empty
            // name, then empty password, then, only when creating a password, a mismatch. Both
            // inputs are trimmed, so "abc " and "abc" match.
            if (name.equals("")) {
                ToastUtils.show(this, R.string.input_contact_name);
            } else if (password.equals("")) {
                ToastUtils.show(this, R.string.input_password);
            } else if (createPassword && !password.equals(confirmPasswordEdit.getText().toString().trim())) {
                ToastUtils.show(this, R.string.differentpassword);
            } else {
                contact.contactName = name;
                // Only the encoded form leaves this screen; the plain text is never stored on the
                // contact.
                contact.contactPassword = P2PManager.getInstance().encodePassword(password);
                Intent intent = new Intent("com.zben.ieye.ADD_CONTACT_SUCCESS");
                // Setting the package means only this app's receivers get the contact and its
                // encoded password.
                intent.setPackage(getPackageName());
                intent.putExtra("contact", contact);
                sendBroadcast(intent);
                // The screen closes right after sending, without waiting for the list to add the
                // camera.
                finish();
            }
        }
    }
}
