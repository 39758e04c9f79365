/*
 * Stand-in, pull-to-refresh library (com.lib.pullToRefresh): a view (made by the subclass) that
 * can be pulled down when it is scrolled to its top. The header opens as the finger moves (at half
 * speed); let go once it is fully open and the OnRefreshListener is called, the header staying
 * open until onRefreshComplete(). Inflates from XML.
 */
package com.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout header;
    private final T refreshableView;
    private final int touchSlop;
    private OnRefreshListener<T> refreshListener;
    private boolean pulling;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public void setShowIndicator(boolean show) {
        header.setIndicatorShown(show);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /** Ends the refresh and closes the header. */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        header.setState(LoadingLayout.PULL);
        setHeaderHeight(0);
    }

    private int fullHeight() {
        header.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return header.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    private boolean readyForPull() {
        return refreshListener != null && !refreshing && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && readyForPull()) {
                    pulling = true;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return readyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() > downY && readyForPull()) {
                    pulling = true;
                }
                if (pulling) {
                    int height = (int) Math.max(0, (ev.getY() - downY) / 2);
                    setHeaderHeight(height);
                    header.setState(height >= fullHeight() ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    int full = fullHeight();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && header.getLayoutParams().height >= full) {
                        refreshing = true;
                        header.setState(LoadingLayout.REFRESHING);
                        setHeaderHeight(full);
                        refreshListener.onRefresh(this);
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
