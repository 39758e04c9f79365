/*
 * Stand-in for DropDownMenu (com.yyydjk.library): a row of tabs above a content view. Tapping a
 * tab drops its own view down over the content on a shaded mask; tapping the same tab or the mask,
 * or closeMenu(), folds it up. setTabText renames the tab that is open. Inflates from XML; the tabs,
 * their drop-down views and the content are given with setDropDownMenu(titles, views, content).
 */
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {

    private static final int SELECTED_COLOR = 0xff890c85;
    private static final int UNSELECTED_COLOR = 0xff111111;
    private static final int MASK_COLOR = 0x88888888;

    private final LinearLayout tabBar;
    private final FrameLayout container;
    private FrameLayout popupHolder;
    private View mask;
    private int openTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    /**
     * Reads no styling attributes from attrs: the library's dd* attributes (text colors, mask
     * color, text size, arrow icons, menu height) are ignored here, and fixed colors are used
     * instead.
     */
    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View line = new View(context);
        line.setBackgroundColor(0xffcccccc);
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        container = new FrameLayout(context);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Builds the tabs (one per title), their drop-down views (same order) and the content below. */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("tabTexts.size() should be equal popupViews.size()");
        }
        tabBar.removeAllViews();
        container.removeAllViews();
        openTab = -1;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int k = 0; k < tabTexts.size(); k++) {
            // Tabs are plain text with no up or down arrow icon beside them, which the library
            // shows.
            final TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(k));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextColor(UNSELECTED_COLOR);
            tab.setPadding(pad / 2, pad, pad / 2, pad);
            final int index = k;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mask = new View(getContext());
        mask.setBackgroundColor(MASK_COLOR);
        mask.setVisibility(GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        container.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        popupHolder = new FrameLayout(getContext());
        popupHolder.setVisibility(GONE);
        for (View popup : popupViews) {
            if (popup.getParent() instanceof ViewGroup) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            popup.setVisibility(GONE);
            popupHolder.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container.addView(popupHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Renames the open tab. */
    public void setTabText(String text) {
        if (openTab != -1) {
            ((TextView) tabBar.getChildAt(openTab)).setText(text);
        }
    }

    /** Folds up the open drop-down, if any. */
    public void closeMenu() {
        if (openTab == -1) {
            return;
        }
        ((TextView) tabBar.getChildAt(openTab)).setTextColor(UNSELECTED_COLOR);
        popupHolder.getChildAt(openTab).setVisibility(GONE);
        popupHolder.setVisibility(GONE);
        mask.setVisibility(GONE);
        openTab = -1;
    }

    /**
     * Views switch at once, with none of the slide or fade animation the library plays when a menu
     * opens or closes.
     */
    private void toggle(int index) {
        if (openTab == index) {
            closeMenu();
            return;
        }
        for (int k = 0; k < tabBar.getChildCount(); k++) {
            boolean open = k == index;
            ((TextView) tabBar.getChildAt(k)).setTextColor(open ? SELECTED_COLOR : UNSELECTED_COLOR);
            popupHolder.getChildAt(k).setVisibility(open ? VISIBLE : GONE);
        }
        popupHolder.setVisibility(VISIBLE);
        mask.setVisibility(VISIBLE);
        openTab = index;
    }
}
