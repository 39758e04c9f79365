/*
 * Pages a fixed list of support-library fragments in a ViewPager and uses each fragment's own view
 * as the page key. The constructor hooks the adapter into the pager as both its adapter and its
 * page-change listener, so no further setup is needed. instantiateItem adds a fragment to the
 * FragmentManager the first time it is shown and then attaches its view, while destroyItem only
 * detaches the view and leaves the fragment added for reuse. Page selections pause the old
 * fragment and resume the new one, then pass on to an optional PageChangeListener.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FragmentPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private int currentPosition = 0;
    private PageChangeListener pageChangeListener;

    public FragmentPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This matches because instantiateItem returns the fragment's view itself as the page
        // object.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);

        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, fragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
            // Running the transaction at once makes the fragment create its view now, because
            // getView() is read right after.
            fragmentManager.executePendingTransactions();
        }

        // A view that destroyItem detached has no parent and is added back; a view that is still
        // attached is left alone, because adding a view that already has a parent throws.
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment.getView();
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }


    /**
     * Its bodies are empty, so a caller overrides only the callbacks it needs.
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // onPause() runs on the page being left before onResume() runs on the new one. currentPosition is
        // updated before the listener is told.
        fragments.get(currentPosition).onPause();
        // The newly selected fragment may not have been added yet, so onResume is only called
        // directly on one that has been added.
        if (fragments.get(position).isAdded()) {
            fragments.get(position).onResume();
        }
        currentPosition = position;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
