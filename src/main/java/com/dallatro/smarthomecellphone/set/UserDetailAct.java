/*
 * Shows one user's details from the serialized UserProfile passed under userModel: name, device,
 * role, lock state, last login IP and last login device.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.UserProfile;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

public class UserDetailAct extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_user_detail);
        initViews();
    }

    private void initViews() {
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), getString(R.string.user_set_detail));
        UserProfile userProfile = (UserProfile)getIntent().getSerializableExtra("userModel");
        TextView tvUserName = (TextView)findViewById(R.id.tvUserName);
        tvUserName.setText(userProfile.getName());
        TextView tvDevice = (TextView)findViewById(R.id.tvDevice);
        tvDevice.setText(userProfile.getDevice());
        TextView tvAuth = (TextView)findViewById(R.id.tvAuth);
        // The authority string is parsed as an integer. 0 shows the manager label and any other
        // number shows the normal label.
        tvAuth.setText(Integer.valueOf(userProfile.getAuthority()) == 0 ? getString(R.string.user_auth_manager)
                : getString(R.string.user_auth_normal));
        TextView tvLock = (TextView)findViewById(R.id.tvLock);
        // A lock value of 1 shows the locked label and any other value shows unlocked.
        tvLock.setText(userProfile.getLock() == 1 ? getString(R.string.user_state_lock)
                : getString(R.string.user_state_unlock));
        TextView tvIP = (TextView)findViewById(R.id.tvIP);
        tvIP.setText(userProfile.getLastLoginIp());
        TextView tvLastLoginDevice = (TextView)findViewById(R.id.tvLastLoginDevice);
        tvLastLoginDevice.setText(userProfile.getLastLoginDevice());

    }
}
