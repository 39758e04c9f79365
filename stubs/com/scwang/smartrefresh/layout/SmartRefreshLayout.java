/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a layout around one content view
 * (e.g. a RecyclerView) that can be pulled down to refresh and up to load more. When the content
 * is at its top (or end) and the user drags on, the content follows the finger at half speed and
 * uncovers the header (or footer); let go past the header's height and the refresh (or load-more)
 * listener is called, the header staying open until finishRefresh() (or finishLoadMore() /
 * finishLoadMoreWithNoMoreData()). Inflates from XML.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMoreData;

    private final int touchSlop;
    private int state = IDLE;
    private float downY;
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the header shown when pulling down. */
    public SmartRefreshLayout setRefreshHeader(ClassicsHeader newHeader) {
        // Only a ClassicsHeader is accepted here, while SmartRefreshLayout's own setRefreshHeader
        // takes any RefreshHeader implementation.
        if (header != null) {
            removeView(header);
        }
        header = newHeader;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** Sets the footer shown when pulling up. */
    public SmartRefreshLayout setRefreshFooter(ClassicsFooter newFooter) {
        if (footer != null) {
            removeView(footer);
        }
        footer = newFooter;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Ends the refresh: the header closes and more data may be loaded again. */
    @Override
    public SmartRefreshLayout finishRefresh() {
        if (state == REFRESHING || state == PULL_DOWN) {
            if (header != null) {
                header.setStateText(ClassicsHeader.FINISHED);
            }
            state = IDLE;
            // The header jumps shut at once here, whereas SmartRefreshLayout waits a short moment
            // after finishRefresh() and then animates the header closed.
            moveTo(0);
        }
        noMoreData = false;
        if (footer != null) {
            footer.setStateText(ClassicsFooter.PULLING);
        }
        return this;
    }

    /** Ends the load-more: the footer closes. */
    @Override
    public SmartRefreshLayout finishLoadMore() {
        if (state == LOADING || state == PULL_UP) {
            state = IDLE;
            // The footer jumps shut at once here, whereas SmartRefreshLayout animates the footer
            // closed after finishLoadMore().
            moveTo(0);
        }
        return this;
    }

    /** Ends the load-more and shows that there is no more data; pulling up then loads nothing. */
    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
        if (footer != null) {
            footer.setStateText(ClassicsFooter.NOTHING);
        }
        return this;
    }

    private View content() {
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private int headerHeight() {
        return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight()
                : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private int footerHeight() {
        return footer != null && footer.getMeasuredHeight() > 0 ? footer.getMeasuredHeight()
                : (int) (50 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child == header || child == footer) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        View content = content();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
        if (header != null) {
            int hh = header.getMeasuredHeight();
            if (header.getSpinnerStyle() == SpinnerStyle.FixedBehind) {
                header.layout(0, 0, w, hh);
            } else {
                header.layout(0, -hh, w, 0);
            }
        }
        if (footer != null) {
            footer.layout(0, h, w, h + footer.getMeasuredHeight());
        }
        applyOffset();
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        applyOffset();
    }

    private void applyOffset() {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(header.getSpinnerStyle() == SpinnerStyle.FixedBehind ? 0 : Math.max(0, offset));
            header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (footer != null) {
            footer.setTranslationY(Math.min(0, offset));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state == REFRESHING || state == LOADING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
                    state = PULL_DOWN;
                    downY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && loadMoreListener != null && !noMoreData && !content.canScrollVertically(1)) {
                    state = PULL_UP;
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
                return state == IDLE && content() != null;
            case MotionEvent.ACTION_MOVE: {
                float dy = (ev.getY() - downY) / 2;
                if (state == IDLE) {
                    View content = content();
                    if (dy > 0 && refreshListener != null && content != null && !content.canScrollVertically(-1)) {
                        state = PULL_DOWN;
                    } else if (dy < 0 && loadMoreListener != null && !noMoreData && content != null
                            && !content.canScrollVertically(1)) {
                        state = PULL_UP;
                    }
                }
                if (state == PULL_DOWN) {
                    moveTo(Math.max(0, dy));
                    if (header != null) {
                        header.setStateText(offset >= headerHeight() ? ClassicsHeader.RELEASE : ClassicsHeader.PULLING);
                    }
                    return true;
                }
                if (state == PULL_UP) {
                    moveTo(Math.min(0, dy));
                    if (footer != null) {
                        footer.setStateText(-offset >= footerHeight() ? ClassicsFooter.RELEASE : ClassicsFooter.PULLING);
                    }
                    return true;
                }
                return state != REFRESHING && state != LOADING;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void release(boolean up) {
        if (state == PULL_DOWN) {
            if (up && offset >= headerHeight()) {
                state = REFRESHING;
                moveTo(headerHeight());
                if (header != null) {
                    header.setStateText(ClassicsHeader.REFRESHING);
                }
                refreshListener.onRefresh(this);
            } else {
                state = IDLE;
                moveTo(0);
            }
        } else if (state == PULL_UP) {
            if (up && -offset >= footerHeight()) {
                state = LOADING;
                moveTo(-footerHeight());
                if (footer != null) {
                    footer.setStateText(ClassicsFooter.LOADING);
                }
                loadMoreListener.onLoadMore(this);
            } else {
                state = IDLE;
                moveTo(0);
            }
        }
    }
}
