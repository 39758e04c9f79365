/*
 * Checks that the SSID and Wi-Fi password are filled in, shows a loading dialog, sets searching
 * and starts ContactManager's LAN search. The search-end broadcast then closes the dialog. It
 * either opens the list of found devices or reports that none were found.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.home.camera.R;
import com.landalia.global.ContactManager;
import com.landalia.utils.ToastUtils;
import com.landalia.utils.ViewUtils;
import com.landalia.widget.LoadingDialog;

/**
 * Radar add: the user names the Wi-Fi the new camera should join, then the phone looks for the
 * camera on the LAN. Cameras found go to LocalDeviceListActivity. The P2P stand-in sends no Wi-Fi
 * settings to a camera; the search is ContactManager's.
 */
public class RadarAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText ssidEdit;
    private EditText wifiPasswordEdit;
    private LoadingDialog searchDialog;
    /**
     * Set when a search starts and cleared by the first end broadcast. Only one end is handled per
     * search, and end broadcasts that arrive while no search is pending are ignored.
     */
    private boolean searching = false;

    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!searching) {
                return;
            }
            searching = false;
            if (searchDialog != null) {
                searchDialog.dismiss();
            }
            // Any counted device opens the list and closes this screen. A count of zero keeps the
            // screen open for another try.
            if (ContactManager.getInstance().getLanDeviceCount() > 0) {
                startActivity(new Intent(RadarAddActivity.this, LocalDeviceListActivity.class));
                finish();
            } else {
                ToastUtils.show(RadarAddActivity.this, R.string.no_device_found);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.activity_radar_add);
        ssidEdit = (EditText) findViewById(R.id.wifi_ssid);
        wifiPasswordEdit = (EditText) findViewById(R.id.wifi_pwd);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.start_search)).setOnClickListener(this);
        IntentFilter filter = new IntentFilter("com.zben.ieye.LOCAL_DEVICE_SEARCH_END");
        // From Android 13 a receiver registered at runtime must declare whether it is exported.
        // This one takes no broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(searchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(searchReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.start_search) {
            // The SSID is trimmed before the empty test but the Wi-Fi password is not, so a
            // password made of spaces passes.
            if (ssidEdit.getText().toString().trim().equals("")) {
                ToastUtils.show(this, R.string.input_wifi_ssid);
                return;
            }
            if (wifiPasswordEdit.getText().toString().equals("")) {
                ToastUtils.show(this, R.string.input_wifi_pwd);
                return;
            }
            searchDialog = new LoadingDialog(this);
            searchDialog.setTitle(getString(R.string.searching_device));
            searchDialog.show();
            searching = true;
            ContactManager.getInstance().searchLocalDevices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Once the screen is gone, a later end broadcast
        // reaches no receiver here.
        unregisterReceiver(searchReceiver);
    }
}
