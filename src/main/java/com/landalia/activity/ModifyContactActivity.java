/*
 * Fills the fields from the contact and checks on save that both are non-empty. It writes the
 * result to the database through ContactDbHelper.saveDevice, then to the matching contact in
 * ContactManager's list if one is loaded. Finally it broadcasts the refresh action inside this
 * app.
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
 * Edits the name and password this phone keeps for a P2P device (extra "contact"). The change is
 * stored in the camera database and in the loaded list, which is then told to refresh.
 */
public class ModifyContactActivity extends BaseActivity implements View.OnClickListener {

    private Contact contact;
    private EditText nameEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_modify_contact);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        nameEdit = (EditText) findViewById(R.id.contact_name);
        passwordEdit = (EditText) findViewById(R.id.contact_pwd);
        nameEdit.setText(contact.contactName);
        passwordEdit.setText(contact.contactPassword);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.save)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.save) {
            // Surrounding spaces are dropped, so a name or password of only spaces counts as
            // empty.
            String name = nameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            if (name.equals("")) {
                ToastUtils.show(this, R.string.input_contact_name);
                return;
            }
            if (password.equals("")) {
                ToastUtils.show(this, R.string.input_password);
                return;
            }
            // An untouched password field still holds the stored value, which is saved as it is.
            // Any other text is encoded first, so a kept password is not encoded a second time.
            if (!password.equals(contact.contactPassword)) {
                password = P2PManager.getInstance().encodePassword(password);
            }
            new ContactDbHelper(this).saveDevice(contact.contactId, name, password, contact.contactType, contact.devId);
            // The loaded contact is updated too, so the list matches the database without
            // reloading it.
            Contact loaded = ContactManager.findContact(contact.contactId);
            if (loaded != null) {
                loaded.contactName = name;
                loaded.contactPassword = password;
            }
            // setPackage keeps the refresh broadcast inside this app.
            sendBroadcast(new Intent("com.zben.ieye.refresh.contants").setPackage(getPackageName()));
            ToastUtils.show(this, R.string.modify_success);
            finish();
        }
    }
}
