/*
 * Shows an introductory step in the radar-adding flow. The next button opens RadarAddActivity and
 * closes this screen, while the back button only closes it.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.home.app.R;
import com.landalia.utils.ViewUtils;

public class RadarAddFirstActivity extends BaseActivity{
	Button nextButton;
	ImageView backButton;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentView(this, R.layout.activity_radar_add_first);
		context = this;
		nextButton = (Button) findViewById(R.id.next);
		backButton = (ImageView) findViewById(R.id.back_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Finishing right after starting RadarAddActivity removes this screen from the
				// back stack, so pressing back on the next screen does not return here.
				intent.setClass(context, RadarAddActivity.class);
				startActivity(intent);
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public int getActivityType() {
		return 0x37;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
