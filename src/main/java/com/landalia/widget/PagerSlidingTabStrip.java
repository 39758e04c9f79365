/*
 * Keeps a LinearLayout of TextView tabs in step with a ViewPager. setViewPager registers one
 * listener on the pager that selects the matching tab on every page change and then forwards the
 * event to delegateListener. notifyDataSetChanged rebuilds the tabs from the adapter. Tab index
 * equals page index: a click on tab i calls setCurrentItem(i), and the pager's callback then does
 * the selecting. The adapter must be set on the pager before setViewPager, or notifyDataSetChanged
 * must be called afterwards, otherwise the strip stays empty.
 */
package com.landalia.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A
 * tap on a tab turns to its page; the current page's tab is selected. Page changes are passed on
 * to the listener given with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child. Its child at index i is the tab for page i, which selectTab
     * relies on.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Read at each callback, so it can be set before or after setViewPager. While it is null, page
     * events are simply not forwarded.
     */
    private ViewPager.OnPageChangeListener delegateListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Makes the tab row at least as wide as the strip when the tabs are few, while each tab
        // keeps its own width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // The pager is kept for the tab click handlers and for notifyDataSetChanged, which reads
        // its adapter and current item.
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The tab is selected before the delegate hears of the change, so a delegate that
                // inspects the strip already sees the new tab selected.
                selectTab(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Clearing first means repeated calls never duplicate tabs. With no pager or no adapter,
        // the strip is left empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12 dp of side padding per tab, for example 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i for the click handler to capture, so each tab keeps its own page
            // index.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is not done here. It follows from the pager's onPageSelected,
                    // which does not fire when the tab's page is already current.
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Marks the pager's current page, since tabs built after a page change would otherwise all
        // start unselected.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Marks only the child at position as selected. An out-of-range position, such as 0 with no
     * tabs, selects nothing, and getChildAt returns null, so nothing scrolls. The scroll brings
     * the tab's left edge to the strip's left. Tabs that have not been laid out yet report a left
     * of 0, so right after a rebuild this scrolls to the start.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }
}
