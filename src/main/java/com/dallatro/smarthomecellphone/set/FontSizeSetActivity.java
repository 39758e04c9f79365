/*
 * Lets the user pick an app font scale with a slider and previews it on sample texts.
 * onRangeChanged keeps the latest slider value in sliderValue. onStopTrackingTouch maps that value
 * to a scale of 0.9, 1.0 or 1.1, saves the scale and the raw slider value, applies the scale to
 * the activity's resources and resizes the samples. The save button restarts MainActivity with
 * clear-top and a config-change action.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.widget.RangeSeekBar;
import com.f.a.util.DebugLog;

public class FontSizeSetActivity extends BaseActivity {
	private RangeSeekBar fontSizeBar;
	/**
	 * Holds the last value reported by onRangeChanged, which onStopTrackingTouch reads when the
	 * touch ends.
	 */
	private float sliderValue;
	// TextViews for sample display
	private TextView sampleElementText;
	private TextView nameText;
	private TextView lampName1;
	private TextView lampName2;
	private TextView lampName3;
	private TextView lampName4;
	private TextView sampleRoomText;
	private TextView name1Text;
	private TextView name2Text;

	/**
	 * Binds all views needed for interaction
	 */
	private void bindViews() {
		ImageView photoView1 = (ImageView) findViewById(R.id.photo1);
		ImageView photoView2 = (ImageView) findViewById(R.id.photo2);
		// Both photos share one LayoutParams sized half the screen width by a third of it; on a
		// 1080px-wide screen that is 540 by 360.
		RelativeLayout.LayoutParams layoutParams =
						new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this) / 2, ScreenUtil.getScreenWidth(this) / 3);
		photoView1.setLayoutParams(layoutParams);
		photoView2.setLayoutParams(layoutParams);

		sampleElementText = (TextView) findViewById(R.id.tv_sampleEle);
		sampleRoomText = (TextView) findViewById(R.id.sampleRoom);
		lampName1 = (TextView) findViewById(R.id.tv_panel_lamp_name1);
		lampName2 = (TextView) findViewById(R.id.tv_panel_lamp_name2);
		lampName3 = (TextView) findViewById(R.id.tv_panel_lamp_name3);
		lampName4 = (TextView) findViewById(R.id.tv_panel_lamp_name4);
		nameText = (TextView) findViewById(R.id.tv_name);
		name1Text = (TextView) findViewById(R.id.name1);
		name2Text = (TextView) findViewById(R.id.name2);
	}

	/**
	 * Applies a new text size to the sample texts
	 */
	private void applyTextSize(float range) {
		// Each sample's size is 14sp times the scale, so a scale of 1.1 gives 15.4sp and 0.9 gives
		// 12.6sp.
		lampName1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * range);
		lampName2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * range);
		lampName3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * range);
		lampName4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * range);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * range);
		name1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * range);
		name2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * range);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_fontsizeset);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back),
						getString(R.string.font_size));

		bindViews();

		findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FontSizeSetActivity.this, MainActivity.class);
				// If MainActivity is already in the task, clear-top finishes the activities above
				// it, this one included.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("com.dallatro.app.configchange");
				startActivity(intent);
			}
		});

		fontSizeBar = (RangeSeekBar) findViewById(R.id.seekbar);
		// When nothing has been saved, the default of 50 selects the middle stop, which is scale
		// 1.0.
		float flevel = AppPreferences.getFloat("fontlevel", 50F);
		fontSizeBar.setValue(flevel);
		fontSizeBar.setOnRangeChangedListener(new RangeSeekBar.RangeListener() {

			@Override
			public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
			}

			@Override
			public void onStopTrackingTouch(RangeSeekBar view, final boolean isLeft) {
				int cur_section = 0;
				// The comparisons are exact, so any value other than 0, 50 or 100 leaves
				// cur_section at 0 and ends as scale 0.9.
				if (sliderValue == 0) {
					// 0.9
					cur_section = 0;
				} else if (sliderValue == 50) {
					// 1.0
					cur_section = 1;
				} else if (sliderValue == 100) {
					// 1.1
					cur_section = 2;
				}

				// Shifts the section from 0..2 to -1..1 so that the scale is 1 + section * 0.1.
				// For example, 100 gives 2, then 1, then 1.1; 0 gives -1, then 0.9.
				cur_section -= 1;

				DebugLog.info("onStopTrackingTouch", "isLeft:" + isLeft + ",range:" + sliderValue + ",cur_section:"
								+ cur_section);
				float fontLevel = 1 + cur_section * 0.1f;
				// 保存字体大小等级
				AppPreferences.saveFloat("fontsize", fontLevel);
				// "fontlevel" keeps the slider position, which is restored on the next open;
				// "fontsize" keeps the resulting scale.
				AppPreferences.saveFloat("fontlevel", sliderValue);

				applyFontScale(FontSizeSetActivity.this, fontLevel);
				applyTextSize(fontLevel);
			}

			@Override
			public void onRangeChanged(RangeSeekBar view, float minValue, float maxValue, boolean isFromUser) {
				// Only minValue is kept; maxValue is ignored.
				sliderValue = minValue;
			}
		});
	}

	/**
	 * Sets fontScale on the current configuration and recomputes scaledDensity as fontScale times
	 * density, then pushes both into the base context's resources. For example, density 3 with
	 * scale 1.1 gives a scaledDensity of 3.3.
	 */
	public void applyFontScale(Activity activity, float scale) {
		DebugLog.info("changeTextSize:", "" + scale);
		Configuration config = activity.getResources().getConfiguration();
		config.fontScale = scale;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = config.fontScale * metrics.density;
		activity.getBaseContext().getResources().updateConfiguration(config, metrics);
	}
}
