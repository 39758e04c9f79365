/*
 * Shows the settings screen under a back header and fills the sipUser field with the SIP user name
 * stored in app preferences under "DevUserName". When no name is saved, the field shows an empty
 * string.
 */
package com.dallatro.smarthomecellphone.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

public class SipSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_set);
        new HeaderBar(SipSetActivity.this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), getString(R.string.set));

        TextView sipUser = findViewById(R.id.sipUser);
        sipUser.setText(AppPreferences.getString("DevUserName", ""));
    }
}
