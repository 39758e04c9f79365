/*
 * Touches go to the pull tracker first and reach the drag-sort list only when the tracker does not
 * take them, except during a drag, when the list gets them all. The tracker reports pull changes
 * back through the Host, which redraws the header, and fires onRefresh, which reaches the screen's
 * listener if one is set. The screen must then call onRefreshComplete.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dallatro.smarthomecellphone.unit.dslv.DragSortListView;

/**
 * A drag-sort list (rows dragged by their right-hand handle) that also refreshes when pulled
 * down from its top, as RefreshListView does.
 */
public class DragSortAndOnRefreshListView extends DragSortListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnDropListener {
        void onDrop(int from, int to);
    }

    private PullRefreshTracker tracker;
    private final PullRefreshTracker.PaddingHeader header;
    private OnRefreshListener refreshListener;

    public DragSortAndOnRefreshListView(Context context) {
        this(context, null);
    }

    public DragSortAndOnRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullRefreshTracker.PaddingHeader(context);
        tracker = new PullRefreshTracker(this, new PullRefreshTracker.Host() {
            @Override
            public void onPullChanged(int state, int distance) {
                header.show(DragSortAndOnRefreshListView.this, state, distance);
            }

            @Override
            public void onRefresh() {
                // With no listener set, a finished pull still arrives here, but nothing is asked
                // for.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setDropListener(final OnDropListener listener) {
        // Wraps the caller's listener in the base list's DropListener; passing null clears it.
        setDropListener(listener == null ? null : new DropListener() {
            @Override
            public void drop(int from, int to) {
                listener.onDrop(from, to);
            }
        });
    }

    /** Called by the screen when the data asked for in onRefresh is in: the rows go back up. */
    public void onRefreshComplete() {
        tracker.complete();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows, so the header sits on top of them.
        header.draw(this, canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once a row drag is under way, every event except a new ACTION_DOWN skips the tracker, so
        // a drag can never turn into a pull.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && isDragging()) {
            return super.onTouchEvent(ev);
        }
        if (tracker.onTouchEvent(ev)) {
            // The pull took this event: the list only hears that its own gesture was cancelled.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            // The copy came from obtain, so it is recycled here; ev itself stays with the caller.
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
