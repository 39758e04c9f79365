/*
 * Checks the fields in order: old and new present, new equal to the confirmation, then the encoded
 * old password equal to the stored contactPassword. Only when all of these pass is the encoded new
 * password saved. It goes through saveDevice with the contact's other fields, into the loaded
 * contact, and out with the in-app refresh broadcast.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.home.camera.R;
import com.landalia.global.ContactManager;
import com.landalia.model.Contact;
import com.landalia.utils.ContactDbHelper;
import com.landalia.utils.ToastUtils;
import com.landalia.utils.ViewUtils;
import com.p2p.core.P2PManager;

/**
 * Changes a P2P device's admin password (extra "contact"): the old password must be the one this
 * phone keeps for the device, the new one typed twice. The P2P stand-in has no device to tell, so
 * the new password is kept in the camera database and the loaded list.
 */
public class ModifyNpcPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Contact contact;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_modify_npc_password);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        oldPasswordEdit = (EditText) findViewById(R.id.old_pwd);
        newPasswordEdit = (EditText) findViewById(R.id.new_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pwd);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.save)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.save) {
            String oldPassword = oldPasswordEdit.getText().toString().trim();
            String newPassword = newPasswordEdit.getText().toString().trim();
            String confirmPassword = confirmPasswordEdit.getText().toString().trim();
            // The confirmation has no empty check of its own. When new is non-empty, an empty
            // confirmation fails the match test below.
            if (oldPassword.equals("") || newPassword.equals("")) {
                ToastUtils.show(this, R.string.input_password);
            } else if (!newPassword.equals(confirmPassword)) {
                ToastUtils.show(this, R.string.differentpassword);
            } else if (!P2PManager.getInstance().encodePassword(oldPassword).equals(contact.contactPassword)) {
                ToastUtils.show(this, R.string.old_pwd_error);
            } else {
                String password = P2PManager.getInstance().encodePassword(newPassword);
                // Name, type and devId are written back unchanged, so only the password differs in
                // the saved row.
                new ContactDbHelper(this).saveDevice(contact.contactId, contact.contactName, password, contact.contactType, contact.devId);
                Contact loaded = ContactManager.findContact(contact.contactId);
                if (loaded != null) {
                    loaded.contactPassword = password;
                }
                // setPackage limits the refresh broadcast to this app.
                sendBroadcast(new Intent("com.zben.ieye.refresh.contants").setPackage(getPackageName()));
                ToastUtils.show(this, R.string.modify_success);
                finish();
            }
        }
    }
}
