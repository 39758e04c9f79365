/*
 * Offers three buttons: back closes the screen, phone opens RegisterActivity with no extras, and
 * e-mail opens RegisterActivity2 with isEmailRegister set to true.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.home.camera.R;
import com.landalia.utils.ViewUtils;

/**
 * Entry of P2P account registration (from LoginActivity): by phone number (RegisterActivity) or
 * by e-mail (RegisterActivity2).
 */
public class AltogetherRegisterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_altogether_register);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.register_phone)).setOnClickListener(this);
        ((Button) findViewById(R.id.register_email)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.register_phone) {
            // This screen stays open, so back from either registration screen returns here to
            // choose again.
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (id == R.id.register_email) {
            Intent intent = new Intent(this, RegisterActivity2.class);
            // Only the e-mail path sets this extra; the phone path passes nothing.
            intent.putExtra("isEmailRegister", true);
            startActivity(intent);
        }
    }
}
