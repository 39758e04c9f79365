/*
 * Shows a P2P camera's name and hosts the host app's fragment of devices linked to it. The link
 * button opens the host app's screen for linking more. Both calls pass the camera's contactId
 * turned into an int and the gateway's devId. onCreate reads both from the starting intent, and
 * onClick relies on them.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.camera.R;
import com.landalia.global.MyApp;
import com.landalia.model.Contact;
import com.landalia.utils.CommonUtils;
import com.landalia.utils.ViewUtils;

/**
 * Watch screen of a P2P camera (extras "contact", "connectType", "devId" of the gateway the camera
 * belongs to). The P2P stand-in carries no video, so the picture area only names the camera.
 * Below it the host app lists the devices linked to the camera (hostClient.createCameraFragment)
 * and opens its screen for linking more (hostClient.createCameraIntent); the camera is known to
 * the gateway by its P2P id.
 */
public class ApMonitorActivity extends BaseActivity implements View.OnClickListener {

    private Contact contact;
    private String devId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_ap_monitor);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        devId = getIntent().getStringExtra("devId");
        ((TextView) findViewById(R.id.monitor_name)).setText(contact.getDisplayName());
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.link_devices)).setOnClickListener(this);
        FrameLayout container = (FrameLayout) findViewById(R.id.linked_devices);
        // The fragment is added only on a fresh start. After a recreation the fragment manager
        // restores the one already added, so adding it again would put a second copy in the
        // container.
        if (savedInstanceState == null) {
            Fragment fragment = MyApp.hostClient.createCameraFragment(null, CommonUtils.toInt(contact.contactId), devId);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.link_devices) {
            // Uses the same camera id and gateway as the fragment, so the linking screen works on
            // the camera shown here.
            startActivity(MyApp.hostClient.createCameraIntent(this, null, CommonUtils.toInt(contact.contactId), devId));
        }
    }
}
