package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;

/**
 * A list that refreshes when pulled down from its top. While pulled, the rows move down and the
 * gap above them tells what letting go will do.
 */
public class RefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private PullRefreshTracker tracker;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String headerText;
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
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xff888888);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 14));
        tracker = new PullRefreshTracker(new PullRefreshTracker.Host() {
            @Override
            public boolean isAtTop() {
                return getChildCount() == 0 || (getFirstVisiblePosition() == 0
                        && getChildAt(0).getTop() >= getPaddingTop());
            }

            @Override
            public void onPullChanged(int state, int distance) {
                headerText = PullRefreshTracker.label(getContext(), state);
                setPadding(getPaddingLeft(), distance, getPaddingRight(), getPaddingBottom());
                invalidate();
            }

            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }, DensityUtil.dpToPx(context, 60));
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
        if (headerText != null && getPaddingTop() > 0) {
            float y = getPaddingTop() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(headerText, getWidth() / 2f, y, textPaint);
        }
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
