/*
 * Lets the rows of a ListView be moved by dragging. A press on the right fifth of a row starts a
 * drag in startDrag, but only while a DropListener is set; the press can arrive through
 * onInterceptTouchEvent or through onTouchEvent. While the drag runs, onTouchEvent slides the
 * pressed row's view with the finger. On release, endDrag puts the row back, turns the vertical
 * distance into a whole number of rows and passes the old and new positions to the listener, which
 * must reorder the adapter's data itself. dragFrom also serves as the drag flag, and mNoScroller
 * makes the list tall enough for all its rows.
 */
package com.dallatro.smarthomecellphone.unit.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place. A drag starts on the right-hand fifth of a
 * row (where the rows show their drag handle) and is only possible while a DropListener is set;
 * on release the listener is told the old and the new position and reorders its data.
 */
public class DragSortListView extends ListView {

    /**
     * Called once per finished drag with adapter positions; to is already clamped into 0..count-1
     * and may equal from.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    /** When set, the list is as tall as all its rows and leaves scrolling to its parent. */
    private boolean mNoScroller;
    /** Height of one row in pixels, used to turn the drag distance into rows; 0 = measure it. */
    private int mItemHeightNormal;

    /**
     * Adapter position of the dragged row, or INVALID_POSITION when no drag is running; isDragging
     * reads only this.
     */
    private int dragFrom = AdapterView.INVALID_POSITION;
    /**
     * The child view of the pressed row, shifted and faded during the drag and reset in endDrag.
     */
    private View dragView;
    /**
     * Touch y at the start of the drag; both the row's shift and the drop distance are measured
     * from it.
     */
    private float downY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setmNoScroller(boolean noScroller) {
        this.mNoScroller = noScroller;
        requestLayout();
    }

    public void setmItemHeightNormal(int height) {
        this.mItemHeightNormal = height;
    }

    protected boolean isDragging() {
        return dragFrom != AdapterView.INVALID_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mNoScroller) {
            // An AT_MOST height this large lets ListView measure every row, so the list becomes as
            // tall as its content; shifting by 2 keeps the size within the bits a MeasureSpec can
            // hold.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the gesture here when a drag starts keeps the child rows from handling the press,
        // so the rest of the gesture comes to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A press that was not intercepted can still start a drag here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !isDragging()) {
            startDrag(ev);
        }
        // Without a drag the list scrolls and handles clicks as usual.
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    // Moves only the row view by the finger's distance from the press; the layout
                    // positions stay unchanged until the listener reorders.
                    dragView.setTranslationY(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag(ev.getY(), true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(ev.getY(), false);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        // Only presses at or to the right of 80% of the width count; with a width of 500 px that
        // is x of 400 or more.
        if (dropListener == null || ev.getX() < getWidth() * 4 / 5) {
            return false;
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == AdapterView.INVALID_POSITION) {
            return false;
        }
        dragFrom = position;
        downY = ev.getY();
        // Child indexes count from the first visible row, so the adapter position is offset by
        // getFirstVisiblePosition.
        dragView = getChildAt(position - getFirstVisiblePosition());
        if (dragView != null) {
            dragView.setAlpha(0.6f);
        }
        if (getParent() != null) {
            // Stops a scrolling parent from taking over the gesture while the row is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void endDrag(float y, boolean drop) {
        int from = dragFrom;
        // mItemHeightNormal wins when it is positive; otherwise the dragged row's own height is
        // used.
        int rowHeight = mItemHeightNormal;
        if (rowHeight <= 0 && dragView != null) {
            rowHeight = dragView.getHeight();
        }
        // The row is restored before any early return, so a cancel also puts it back.
        if (dragView != null) {
            dragView.setTranslationY(0);
            dragView.setAlpha(1f);
        }
        dragView = null;
        dragFrom = AdapterView.INVALID_POSITION;
        // A cancel, an unknown row height or a missing adapter ends the drag without telling the
        // listener.
        if (!drop || rowHeight <= 0 || getAdapter() == null) {
            return;
        }
        // Example: from 2, with the finger 130 px lower and 60 px rows, round(2.17) = 2 gives to =
        // 4; an upward drag gives a negative count.
        int to = from + Math.round((y - downY) / rowHeight);
        // Clamps to a valid position, so dragging past either end drops the row on the first or
        // last place.
        to = Math.max(0, Math.min(getAdapter().getCount() - 1, to));
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }
}
