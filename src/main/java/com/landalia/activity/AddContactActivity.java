/*
 * Checks the typed id and builds a Contact with type 7 and the current account. It passes the
 * Contact on with isCreatePassword false, since a manually added camera already has a password.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.home.camera.R;
import com.landalia.global.GlobalState;
import com.landalia.model.Contact;
import com.landalia.utils.CommonUtils;
import com.landalia.utils.ToastUtils;
import com.landalia.utils.ViewUtils;

/**
 * Manual add of a P2P camera, first step: the camera's P2P id. AddContactNextActivity asks for its
 * name and password.
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener {

    private EditText contactIdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_add_contact);
        contactIdEdit = (EditText) findViewById(R.id.contact_id);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.next)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.next) {
            String contactId = contactIdEdit.getText().toString().trim();
            // The id travels to the gateway as a number (addCameraV2 account=%d).
            if (!CommonUtils.isNumeric(contactId) || contactId.length() > 9) {
                ToastUtils.show(this, R.string.username_error);
                return;
            }
            Contact contact = new Contact();
            contact.contactId = contactId;
            contact.contactType = 7;
            // activeUser ties the camera to the account held in GlobalState.
            contact.activeUser = GlobalState.accountId;
            Intent intent = new Intent(this, AddContactNextActivity.class);
            intent.putExtra("isCreatePassword", false);
            intent.putExtra("contact", contact);
            startActivity(intent);
            // Finishing here means back from the next step skips this screen and returns to the
            // one before it.
            finish();
        }
    }
}
