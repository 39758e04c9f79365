/*
 * Takes the LAN devices from ContactManager and lists each as its device id and IP address. A tap
 * builds a new Contact from the tapped device and hands it to AddContactNextActivity with the
 * password-creation flag set. The tapped position indexes the same devices list the labels were
 * built from.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.home.camera.R;
import com.landalia.entity.LanDevice;
import com.landalia.global.ContactManager;
import com.landalia.global.GlobalState;
import com.landalia.model.Contact;
import com.landalia.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras found on the LAN that have no password yet (ContactManager.getLocalDevices). Tapping
 * one adds it as a new camera with a password to create (AddContactNextActivity), as a tap on
 * such a camera in the list does.
 */
public class LocalDeviceListActivity extends BaseActivity {

    private List<LanDevice> devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_local_device_list);
        devices = ContactManager.getInstance().getLocalDevices();
        List<String> labels = new ArrayList<String>();
        for (LanDevice device : devices) {
            // Labels follow the order of devices, so a row position maps straight back to its
            // device.
            labels.add(device.deviceId + "  " + device.address.getHostAddress());
        }
        ListView listView = (ListView) findViewById(R.id.local_device_list);
        // With no devices, the empty text shows instead of a blank list.
        listView.setEmptyView(findViewById(R.id.empty_text));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LanDevice lanDevice = devices.get(position);
                Contact newContact = new Contact();
                newContact.contactId = lanDevice.deviceId;
                newContact.contactType = lanDevice.deviceType;
                newContact.messageCount = 0;
                // The new contact belongs to the logged-in account and starts with no messages.
                // Its password is left for the next screen to create.
                newContact.activeUser = GlobalState.accountId;
                Intent intent = new Intent(LocalDeviceListActivity.this, AddContactNextActivity.class);
                intent.putExtra("isCreatePassword", true);
                intent.putExtra("contact", newContact);
                String hostAddress = lanDevice.address.getHostAddress();
                intent.putExtra("ipFlag", hostAddress.substring(hostAddress.lastIndexOf(".") + 1));
                startActivity(intent);
                // Finished, so going back from the add screen skips this list.
                finish();
            }
        });
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
