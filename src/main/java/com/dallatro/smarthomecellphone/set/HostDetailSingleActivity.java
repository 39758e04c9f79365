/*
 * Shows the name, online count, model, IP and version of one host passed under "singleHostDetail",
 * read-only. onCreate builds the title bar, then loads the host from the extras, then fills the
 * five text views, so host is set before initViews reads it. The back button only finishes the
 * activity.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.landalia.utils.AppLogger;

public class HostDetailSingleActivity extends BaseActivity {

	private TextView nameView;
	private TextView typeView;
	private TextView ipView;
	private TextView versionView;
	private TextView onlineView;

	private GatewayInfo host;

	/**
	 * The caller's bundle must hold a GatewayInfo under "singleHostDetail".
	 */
	public static void start(Context context, Bundle bundle) {
		Intent intent = new Intent(context, HostDetailSingleActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.activity_host_merge_detail_single);

		initTitleBar();
		loadIntentData();
		initViews();

	}

	private void initViews() {

		nameView = (TextView) findViewById(R.id.tv_host_name);
		onlineView = (TextView) findViewById(R.id.tv_online_person);
		typeView = (TextView) findViewById(R.id.tv_host_type);
		ipView = (TextView) findViewById(R.id.tv_host_ip);
		versionView = (TextView) findViewById(R.id.tv_host_version);

		nameView.setText(host.getGatewayName());
		// Concatenating with an empty string turns the online count into a CharSequence, so
		// setText shows it as text.
		onlineView.setText("" + host.getOnLinePerson());

		typeView.setText(host.getHostModel());
		ipView.setText(host.getGatewayIp());

		versionView.setText(host.getHostVersion());

	}

	private void initTitleBar() {
		ActionBar ab = new ActionBar(this);
		ab.setCancelButton(getString(R.string.back), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ab.setTitle(getString(R.string.host_detail));

		ab.setSaveButton("", null);
	}

	private void loadIntentData() {

		Intent intent = this.getIntent();

		if (intent != null) {

			Bundle bundle = intent.getExtras();
			// Only the "singleHostDetail" extra is read; other keys in the bundle are ignored.
			host = (GatewayInfo) bundle.getSerializable("singleHostDetail");

			AppLogger.debug("HostDetailSingleActivity", host.toString());
		} else {
			// With no Intent a blank GatewayInfo is used, so initViews still has an object to
			// read.
			host = new GatewayInfo();
		}
	}

}
