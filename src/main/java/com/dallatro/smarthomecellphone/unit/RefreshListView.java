/*
 * Pairs a PullRefreshTracker with a PaddingHeader on a ListView. Touches go to the tracker first,
 * and its state changes set the list's top padding and label. dispatchDraw paints that label after
 * the rows. A release past the threshold calls the screen's listener, and onRefreshComplete brings
 * the padding back to zero.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;


/**
 * A list that refreshes when pulled down from its top. While pulled, the rows move down and the
 * gap above them tells what letting go will do.
 */
public class RefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private PullRefreshTracker tracker;
    private final PullRefreshTracker.PaddingHeader header;
    private OnRefreshListener refreshListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // row 0 is the refresh header: the screens' click listeners count their rows from 1
        addHeaderView(new android.view.View(context), null, false);
        header = new PullRefreshTracker.PaddingHeader(context);
        tracker = new PullRefreshTracker(this, new PullRefreshTracker.Host() {
            @Override
            public void onPullChanged(int state, int distance) {
                header.show(RefreshListView.this, state, distance);
            }

            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** Called by the screen when the data asked for in onRefresh is in: the rows go back up. */
    public void onRefreshComplete() {
        tracker.complete();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Painted after the children, so the label sits in the padding gap above the first row.
        header.draw(this, canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (tracker.onTouchEvent(ev)) {
            // The pull took this event: the list only hears that its own gesture was cancelled.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
