/*
 * Shows the result of owner verification. start() packs status and msg into an Intent, and
 * onCreate picks the success or failure icon and button label by whether status equals 1. On
 * failure the button reopens VerifyActivity and this screen finishes; on success it only finishes.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

public class VerifyStatusActivity extends BaseActivity {

    /**
     * Puts the extras under the keys "msg" and "status"; these must match the keys read in
     * onCreate, or the screen falls back to failure and an empty message.
     */
    public static void start(Context from, int status, String msg){
        Intent intent = new Intent(from, VerifyStatusActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("status", status);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_owner_certification_status);
        new HeaderBar(VerifyStatusActivity.this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), getString(R.string.submission));

        ImageView statusView = findViewById(R.id.ic_verify_status);
        Button submitTv = findViewById(R.id.btn_submit);
        String msg = getIntent().getStringExtra("msg");
        // A missing status extra defaults to 0, so the screen then shows failure.
        int status = getIntent().getIntExtra("status",0);
        if(status == 1){
            statusView.setImageResource(R.drawable.ic_owner_certificate_success);
            submitTv.setText(getString(R.string.sure));
        }else{
            statusView.setImageResource(R.drawable.ic_owner_certificate_fail);
            submitTv.setText(getString(R.string.submit_again));
        }
        TextView msgView = findViewById(R.id.tv_msg);

        // msg may be null when the server sent none; setText(null) then leaves the text view
        // empty.
        msgView.setText(msg);
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 only closes this screen; any other status opens a new VerifyActivity
                // first, so the user can submit again.
                if(status != 1){
                    Intent intent = new Intent(context, VerifyActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
