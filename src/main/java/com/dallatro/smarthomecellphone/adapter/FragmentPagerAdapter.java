package com.dallatro.smarthomecellphone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.n;
import android.support.v4.view.ViewPager;
import android.support.v4.view.o;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the given fragments in list order. The constructor registers this object as the
 * pager's adapter and as its page change listener.
 */
public class FragmentPagerAdapter extends o implements ViewPager.e {

    private List<Fragment> fragments;
    private j fragmentManager;
    private ViewPager viewPager;
    /**
     * This starts at 0, so the list must hold at least one fragment before the first page change.
     */
    private int currentPosition = 0;
    private PageChangeListener pageChangeListener;

    public FragmentPagerAdapter(j fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public boolean a(View view, Object o) {
        return view == o;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView(fragments.get(position).l());
    }

    @Override
    public Object a(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);

        // The fragment is passed together with its simple class name, so two fragments of the same
        // class get the same name.
        if (!fragment.i()) {
            n transaction = fragmentManager.a();
            transaction.a(fragment, fragment.getClass().getSimpleName());
            transaction.d();
            fragmentManager.b();
        }

        // addView throws if the view already has a parent, so the view is added only while it is
        // detached.
        if (fragment.l().getParent() == null) {
            container.addView(fragment.l());
        }
        return fragment.l();
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }


    /**
     * The methods are empty defaults, so callers override only the callbacks they need.
     */
    public static class PageChangeListener {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void b(int position) {
        // o() runs on the page being left before n() runs on the new one. currentPosition is
        // updated before the listener is told.
        fragments.get(currentPosition).o();
        if (fragments.get(position).i()) {
            fragments.get(position).n();
        }
        currentPosition = position;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void a(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
