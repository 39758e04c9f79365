/*
 * Shows the number as +code then phone and requires a non-empty code. It then passes phone,
 * country code and code on to RegisterActivity2 under the same extra names it received, and closes
 * itself.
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
import com.landalia.utils.ToastUtils;
import com.landalia.utils.ViewUtils;

/**
 * Second step of a phone registration (from RegisterActivity, extras "phone" and "count", the
 * country code): the user types the code the SMS brought, then RegisterActivity2 finishes the
 * registration with phone, country code and code.
 */
public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private String phone;
    private String countryCode;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_verify_phone);
        phone = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("count");
        ((TextView) findViewById(R.id.phone_text)).setText("+" + countryCode + " " + phone);
        codeEdit = (EditText) findViewById(R.id.verify_code);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.next)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.next) {
            String code = codeEdit.getText().toString().trim();
            // Only emptiness is checked before moving on.
            if (code.equals("")) {
                ToastUtils.show(this, R.string.input_verify_code);
                return;
            }
            Intent intent = new Intent(this, RegisterActivity2.class);
            intent.putExtra("phone", phone);
            intent.putExtra("count", countryCode);
            intent.putExtra("code", code);
            startActivity(intent);
            // Finished, so going back from the next step skips the code entry.
            finish();
        }
    }
}
