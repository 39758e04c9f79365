/*
 * The constructor does all the layout once. It adds a hidden, full-width view of status-bar height
 * at the top of the decor view, and adds the same height to the content view's top padding.
 * setStatusBarTintEnabled shows or hides that view, and setStatusBarTintResource sets its
 * background; they may be called in either order.
 */
package com.dallatro.smarthomecellphone.unit;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar of an activity whose window is translucent: a view as tall as the status
 * bar is laid over the top of the window, and its background is the tint. The window's content
 * starts below it.
 */
public class StatusBarTintManager {
    private final View tintView;

    public StatusBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        decor.addView(tintView);
        View content = decor.findViewById(android.R.id.content);
        // The height is added to the existing padding, so each manager built for the same activity
        // pads the content again; build one per activity.
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + params.height,
                content.getPaddingRight(), content.getPaddingBottom());
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        tintView.setBackgroundResource(res);
    }
}
