/*
 * Shows the add-device intro screen, and its start button opens XiaoBaiConnActivity to enter Wi-Fi
 * details.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

public class XiaoBaiAddActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_xiaobaiadd);

        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.xiaobai_add));
        findViewById(R.id.startConnBtn).setOnClickListener(this);

    }

    @Override
    public void onClick( View v ) {
        // startConnBtn is the only view given this listener, so it is the only id handled.
        switch ( v.getId() ) {
        case R.id.startConnBtn:
            startActivity(new Intent(this, XiaoBaiConnActivity.class));
            break;
        }

    }

}
