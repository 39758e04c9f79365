/*
 * Registers for the remote arming broadcast, shows loading, then asks P2PHandler for the device's
 * state. Each reply for this contactId updates defenceState and the label. The switch button sends
 * the opposite of the known state and does nothing until a reply has arrived. The receiver is
 * unregistered in onDestroy.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.camera.R;
import com.landalia.model.Contact;
import com.landalia.utils.ViewUtils;
import com.p2p.core.P2PHandler;

/**
 * Settings of a P2P device, opened once its password was accepted (extras "contact", "type").
 * The P2P stand-in keeps one setting per device, its arming state: the screen asks for it, shows
 * it and switches it.
 */
public class MainControlActivity extends BaseActivity implements View.OnClickListener {

    private Contact contact;
    private TextView defenceStateText;
    /** 1 armed, 0 disarmed, -1 not known yet. */
    private int defenceState = -1;

    private final BroadcastReceiver defenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other devices are ignored; the contactId extra must equal this contact's
            // id.
            if (contact.contactId.equals(intent.getStringExtra("contactId"))) {
                // A reply without a state extra falls back to -1, which shows loading again and
                // blocks the switch.
                defenceState = intent.getIntExtra("state", -1);
                showDefenceState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_main_control);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        ((TextView) findViewById(R.id.title_text)).setText(contact.getDisplayName());
        defenceStateText = (TextView) findViewById(R.id.defence_state);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.defence_switch)).setOnClickListener(this);
        IntentFilter filter = new IntentFilter("com.zben.ieye.RET_GET_REMOTE_DEFENCE");
        // From Android 13 a receiver registered at runtime must declare whether it is exported.
        // This one takes no broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(defenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(defenceReceiver, filter);
        }
        // Shown before the query, so the label reads loading until the first reply.
        showDefenceState();
        P2PHandler.getInstance().queryDefenceState(contact.contactId, contact.contactPassword);
    }

    private void showDefenceState() {
        if (defenceState == 1) {
            defenceStateText.setText(R.string.defence_on);
        } else if (defenceState == 0) {
            defenceStateText.setText(R.string.defence_off);
        } else {
            defenceStateText.setText(R.string.loading);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.defence_switch && defenceState != -1) {
            // Toggles: state 1 sends 0 and state 0 sends 1. defenceState is not changed here, so
            // the label only moves when a broadcast arrives.
            P2PHandler.getInstance().setDefence(contact.contactId, contact.contactPassword, defenceState == 1 ? 0 : 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(defenceReceiver);
    }
}
