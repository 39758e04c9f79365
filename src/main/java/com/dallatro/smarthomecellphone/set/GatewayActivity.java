/*
 * Menu screen that only routes taps: onCreate fills the header and registers this activity as the
 * click listener of the four rows, and onClick starts the screen that matches the tapped row's id.
 * It sends nothing to the gateway and keeps no state.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

/**
 * Gateway settings menu ("网关设置" in SetHostSetActivity): one row each for the gateway's MAC
 * address, listen port, time and IP address screens.
 */
public class GatewayActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated through StatusBarUtil, so the findViewById calls below must come
		// after this line.
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_gateway_set);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back),
						getString(R.string.gateway_set));
		findViewById(R.id.layout_gateway_mac).setOnClickListener(this);
		findViewById(R.id.layout_gateway_port).setOnClickListener(this);
		findViewById(R.id.layout_gateway_timezone).setOnClickListener(this);
		findViewById(R.id.layout_gateway_ip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each case matches an id registered in onCreate. A new row needs both a listener
			// there and a case here, or its taps fall to default and do nothing.
			case R.id.layout_gateway_mac:
				startActivity(new Intent(this, GatewayMAC.class));
				break;
			case R.id.layout_gateway_port:
				startActivity(new Intent(this, GatewayPort.class));
				break;
			case R.id.layout_gateway_timezone:
				startActivity(new Intent(this, GatewayTimeZone.class));
				break;
			case R.id.layout_gateway_ip:
				startActivity(new Intent(this, IPManageActivity.class));
				break;
			default:
				break;
		}
	}
}
