/*
 * Reads the call extras, shows the contact name and the kind of call, and closes on hang-up. The
 * password, isOutCall and contactType extras are not read here.
 */
package com.landalia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.home.camera.R;
import com.landalia.activity.BaseActivity;
import com.landalia.utils.ViewUtils;

/**
 * Call / watch screen of a P2P device (extras "callId", "contactName", "password", "isOutCall",
 * "type": 0 call, 1 watch, "contactType"). The P2P stand-in carries no audio or video, so the
 * screen shows whom it calls and hangs up when asked.
 */
public class CallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_call);
        String callId = getIntent().getStringExtra("callId");
        String contactName = getIntent().getStringExtra("contactName");
        int type = getIntent().getIntExtra("type", 0);
        TextView nameText = (TextView) findViewById(R.id.call_name);
        // A missing or empty contactName falls back to callId, so the line then shows the device
        // id.
        nameText.setText(contactName == null || contactName.equals("") ? callId : contactName);
        TextView stateText = (TextView) findViewById(R.id.call_state);
        // Only type 1 shows the monitoring text; 0 and any other value show the calling text. A
        // missing extra defaults to 0.
        if (type == 1) {
            stateText.setText(R.string.monitoring);
        } else {
            stateText.setText(R.string.calling);
        }
        Button hangUpButton = (Button) findViewById(R.id.hang_up);
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hanging up only finishes this screen.
                finish();
            }
        });
    }
}
