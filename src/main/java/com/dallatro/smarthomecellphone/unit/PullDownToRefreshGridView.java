/*
 * Wraps a GridView around a PullRefreshTracker. Touch events go to the tracker first, and its
 * state changes come back through the Host to resize and relabel a TextView header that lives
 * outside the grid. When the tracker reports a release past the threshold, the screen's listener
 * is called. The header then stays in the refreshing state until onRefreshComplete calls
 * tracker.complete(). The header starts GONE and goes back to GONE whenever the tracker is idle.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;


/**
 * A grid that refreshes when pulled down from its top. The header that shows the pull is a
 * separate view, got from getView(), which the screen places above the grid.
 */
public class PullDownToRefreshGridView extends GridView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    private final PullRefreshTracker tracker;
    private OnRefreshListener refreshListener;

    public PullDownToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullDownToRefreshGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public PullDownToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The grid does not add this view to any layout itself; it appears only once the screen
        // places getView()'s result.
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(View.GONE);
        tracker = new PullRefreshTracker(this, new PullRefreshTracker.Host() {

            @Override
            public void onPullChanged(int state, int distance) {
                showHeader(state, distance);
            }

            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    /** The pull header, to be added above the grid. */
    public View getView() {
        return header;
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** Called by the screen when the data asked for in onRefresh is in: the header goes away. */
    public void onRefreshComplete() {
        tracker.complete();
    }

    private void showHeader(int state, int distance) {
        if (state == PullRefreshTracker.IDLE) {
            header.setVisibility(View.GONE);
            return;
        }
        header.setText(PullRefreshTracker.label(getContext(), state));
        // Before the header is placed in a layout it has no layout params, so setHeight is used
        // instead. Either way the pulled distance becomes its height in pixels, e.g. a 90 px pull
        // gives a 90 px header.
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp != null) {
            lp.height = distance;
            header.setLayoutParams(lp);
        } else {
            header.setHeight(distance);
        }
        header.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (tracker.onTouchEvent(ev)) {
            // The pull took this event: the grid only hears that its own gesture was cancelled.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
