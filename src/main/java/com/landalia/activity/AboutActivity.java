/*
 * Shows three about images in a swipeable pager with three indicator dots, lighting up the dot
 * that matches the selected page, and closes when the back button is tapped. onCreate inflates the
 * layout, initViews binds the dots, pager and back button, and initPager builds the pages and
 * hooks page changes to the dots.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.res.R;
import com.landalia.adapter.ViewPagerAdapter;
import com.landalia.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	ViewPager aboutPager;
	ImageView backButton;
	ImageView firstDot;
	ImageView secondDot;
	ImageView thirdDot;
	int currentPage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentView(this, R.layout.activity_about);
		// initViews must run before initPager, which uses aboutPager and the dots found there.
		// ViewUtils.setContentView must come first of all so that findViewById can find the views.
		initViews();
		initPager();
	}
	
	@Override
	public int getActivityType() {
		// Same activity type value that AddContactChangPwd returns.
		return 4;
	}


	/**
	 * Looks up every view that initPager and onPageSelected later touch, so it has to run before
	 * either of them.
	 */
	public void initViews(){
		firstDot = (ImageView) findViewById(R.id.img_one);
		secondDot = (ImageView) findViewById(R.id.img_two);
		thirdDot = (ImageView) findViewById(R.id.img_three);
		backButton = (ImageView) findViewById(R.id.back_btn);
		aboutPager = (ViewPager) findViewById(R.id.about_pager);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * Builds one full-size ImageView per about drawable. Pages are added in order, so page index
	 * 0, 1 and 2 match the first, second and third dot.
	 */
	public void initPager(){
		List<View> views = new ArrayList<View>();
		ImageView img1 = new ImageView(this);
		img1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		img1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img1.setBackgroundResource(R.drawable.about_one);
		views.add(img1);
		ImageView img2 = new ImageView(this);
		img2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		img2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img2.setBackgroundResource(R.drawable.about_two);
		views.add(img2);
		ImageView img3 = new ImageView(this);
		img3.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		img3.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img3.setBackgroundResource(R.drawable.about_three);
		views.add(img3);
		// The adapter gets exactly three pages, so onPageSelected only ever sees positions 0 to 2.
		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		aboutPager.setAdapter(adapter);
		aboutPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// 高亮当前页对应的指示点
				switch (position) {
				// Each case sets all three dots, so no earlier highlight is left behind. For
				// example, position 1 gives the second dot about_bottom_p and the other two
				// about_bottom.
				case 0:
					firstDot.setImageResource(R.drawable.about_bottom_p);
					secondDot.setImageResource(R.drawable.about_bottom);
					thirdDot.setImageResource(R.drawable.about_bottom);
					break;
				case 1:
					firstDot.setImageResource(R.drawable.about_bottom);
					secondDot.setImageResource(R.drawable.about_bottom_p);
					thirdDot.setImageResource(R.drawable.about_bottom);
					break;
				case 2:
					firstDot.setImageResource(R.drawable.about_bottom);
					secondDot.setImageResource(R.drawable.about_bottom);
					thirdDot.setImageResource(R.drawable.about_bottom_p);
					break;
				// Positions outside 0 to 2 leave the dots as they were.
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
