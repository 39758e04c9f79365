/*
 * Full-screen intro pager showing five guide images with a dot indicator, where an enter button
 * replaces the indicator on the last page. checkFromMain reads the "tag" extra to decide what the
 * button does. With tag "MainActivity" (or no intent), it starts MainActivity with login extras
 * and finishes; otherwise it only finishes.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.PagerIndicator;

public class FunctionIntroduceActivity extends Activity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    private int[] guideImages = new int[]{
            R.drawable.guid1,
            R.drawable.guid2,
            R.drawable.guid3,
            R.drawable.guid4,
            R.drawable.guid5
    };

    private PagerIndicator pagerIndicator;

    private ImageView experienceButton;

    private boolean fromMainActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestWindowFeature has to come before setContentView, which is why the window is set
        // up first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_function_introduce);
        checkFromMain();

        viewPager = (ViewPager) findViewById(R.id.pager_introduce);
        pagerIndicator = (PagerIndicator) findViewById(R.id.indicator);
        experienceButton = (ImageView) findViewById(R.id.experience);

        // One indicator dot per guide image.
        pagerIndicator.setCircleSize(guideImages.length);

        IntroPagerAdapter adapter = new IntroPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        experienceButton.setOnClickListener(createEnterListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * fromMainActivity stays true only when the tag equals "MainActivity" or there is no intent at
     * all.
     */
    protected void checkFromMain() {
        Intent intent = getIntent();
        if (intent != null) {
            String tag = intent.getStringExtra("tag");
            if (tag == null || !tag.equals("MainActivity")) {
                fromMainActivity = false;
            }
        }
    }

    private OnClickListener createEnterListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths finish this screen, and overridePendingTransition(0, 0) turns off the
                // exit animation for either one.
                if (fromMainActivity) {
                    fromMainActivity = false;
                    Intent intent = new Intent(FunctionIntroduceActivity.this, MainActivity.class);
                    intent.putExtra("from", "loginActivity");
                    intent.putExtra("flag", true);
                    intent.putExtra("activity", "loginActivity");
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                overridePendingTransition(0, 0);
            }
        };
    }


    /**
     * Each page is a new ImageView stretched with FIT_XY; isViewFromObject works because
     * instantiateItem returns the view itself as the page key.
     */
    class IntroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(FunctionIntroduceActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(guideImages[position]);
            container.addView(imageView);
            return imageView;
        }

    }


    /**
     * Visibility of the button and indicator is handled in onPageScrolled instead.
     */
    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The indicator follows the finger, e.g. position 3 with offset 0.5 is halfway between the
        // fourth and fifth dots, and the button stays hidden until position reaches 4.
        pagerIndicator.setPageOffset(position, positionOffset);

        // position is the leftmost visible page, so the enter button appears only once the last page is
        // the leftmost one and hides again as soon as scrolling goes back.
        if (position == (guideImages.length - 1)) {
            pagerIndicator.setVisibility(View.GONE);
            experienceButton.setVisibility(View.VISIBLE);
        } else {
            experienceButton.setVisibility(View.GONE);
            pagerIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
