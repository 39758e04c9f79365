/*
 * Lays out two children side by side, the first at the left edge and the second to its right, and
 * scrolls the whole group horizontally between scroll 0 (screen 0) and the second child's width
 * (screen 1). onInterceptTouchEvent watches each gesture and takes it over once horizontal
 * movement passes the touch slop, setting state to 1. onTouchEvent then drags the content and, on
 * release, picks a screen from fling speed or position and calls snapToScreen. snapToScreen starts
 * the Scroller and notifies the ScreenListener, and computeScroll drives the scroll frame by frame
 * and commits currentScreen when it ends. A tag must be set on the view whenever a listener is
 * set, since its string is passed to the listener.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class Slippage extends ViewGroup {
    private Scroller scroller;
    private int currentScreen;
    /**
     * Screen a snap animation is heading for, or -1 when none is pending; computeScroll copies it
     * into currentScreen once the Scroller finishes.
     */
    private int targetScreen = -1;

    private float downX;
    private float downY;
    private int touchSlop;

    // 0: at rest, 1: scrolling
    public int state = 0;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    private ScreenListener screenListener;

    public Slippage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentScreen = 0;
        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    public Slippage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Slippage(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureViews(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Children 0 and 1 are read directly, so both must exist; onLayout rejects any other child
     * count.
     */
    public void measureViews(int widthMeasureSpec, int heightMeasureSpec) {
        View left = getChildAt(0);
        View content = getChildAt(1);

        left.measure(widthMeasureSpec, heightMeasureSpec);
        // the layout width is made into a width spec within this view's own, as for any child
        content.measure(getChildMeasureSpec(widthMeasureSpec, 0, content.getLayoutParams().width), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (getChildCount() != 2)
            throw new IllegalStateException(
                    "The childCount of SlidingMenu must be 2");
        final View leftView = getChildAt(0);
        final View contentView = getChildAt(1);
        int contentWid = contentView.getMeasuredWidth();
        leftView.layout(0, 0, leftView.getMeasuredWidth(),
                leftView.getMeasuredHeight());
        // The second child starts at the first child's right edge, so with a first child 600 wide
        // it spans x from 600 onward and is reached by scrolling right.
        contentView.layout(leftView.getRight(), 0, leftView.getMeasuredWidth()
                        + contentWid, contentView.getMeasuredHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clickable children consume ACTION_DOWN, so the following move events still pass through
        // onInterceptTouchEvent, where a drag is detected.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setFocusable(true);
            child.setClickable(true);
        }
    }

    /**
     * 自定义事件传递
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a listener every event is intercepted from the down on, so children get no
        // touches; a listener's shouldIntercept, given this view's tag, can also force
        // interception.
        if (screenListener == null) {
            return true;
        }
        if (screenListener.shouldIntercept(getTag().toString())) {
            screenListener.onScrollingChanged(false);
            return true;
        }

        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE)
                && (state != 0)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = true;
                // A down that lands while a snap is still animating counts as scrolling at once,
                // so the moving content can be caught.
                state = scroller.isFinished() ? 0 : 1;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                disableChildrenCache();
                state = 0;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(x - downX);
                int yDiff = (int) Math.abs(y - downY);

                // Only horizontal movement past the slop starts a scroll and turns on the
                // children's drawing cache; vertical movement past it just cancels a pending long
                // press on the current screen's child.
                boolean xMoved = xDiff > touchSlop;
                boolean yMoved = yDiff > touchSlop;

                if (xMoved || yMoved) {
                    if (xMoved) {
                        state = 1;
                        enableChildrenCache();
                    }

                    if (dragging) {
                        dragging = false;
                        getChildAt(currentScreen).cancelLongPress();
                    }
                }
                break;
        }

        // Returning true hands this and later events of the gesture to onTouchEvent.
        return state != 0;
    }

    void enableChildrenCache() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View layout = getChildAt(i);
            layout.setDrawingCacheEnabled(true);
        }
    }

    void disableChildrenCache() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View layout = getChildAt(i);
            layout.setDrawingCacheEnabled(false);
        }
    }

    /**
     * 自定义滑动效果
     * handle the touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionEvent);
        int action = motionEvent.getAction();
        float x = motionEvent.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();// stop the scroller
                }
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == 1) {
                    // drag, kept between 0 and the width of the second child
                    int deltaX = (int) (downX - x);
                    // Resetting downX on each move makes deltaX the step since the last event; a
                    // positive step means the finger moved left and scrolls the content left, and
                    // a step that would pass the second child's width is skipped whole.
                    downX = x;
                    if (deltaX > 0) {
                        if (getScrollX() + deltaX <= getChildAt(1).getWidth()) {
                            scrollBy(deltaX, 0);
                        }
                        break;
                    }
                    if (deltaX < 0 && getScrollX() > 0) {
                        scrollBy(deltaX, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == 1) {
                    // Velocity is in pixels per second; from screen 0 a leftward fling faster than
                    // 1000 px/s opens screen 1, while from screen 1 any release returns to screen
                    // 0.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    if (currentScreen == 1) {
                        snapToScreen(0);
                    } else if (velocityX < -1000 && currentScreen == 0) {
                        // Fling enough to move left
                        snapToScreen(currentScreen + 1);
                    } else {
                        snapToDestination();
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                state = 0;
        }
        return false;
    }

    protected void snapToScreen(int screen) {
        enableChildrenCache();
        int whichScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        boolean screenChanges = whichScreen != currentScreen ? true : false;
        targetScreen = whichScreen;
        View view = getFocusedChild();
        if (view != null && screenChanges && view == getChildAt(currentScreen)) {
            view.clearFocus();
        }
        // The listener hears the target when the animation starts, before currentScreen changes in
        // computeScroll.
        if (screenListener != null) {
            screenListener.onScreenSelected(targetScreen, getTag().toString());
        }
        // Screen n rests at scroll n times the second child's width; the duration is twice the
        // distance in milliseconds, so a 600 px move takes 1200 ms.
        int delta = whichScreen * getChildAt(1).getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, 2 * Math.abs(delta));
        invalidate();
    }

    protected void snapToDestination() {
        if (getScrollX() != 0) {
            int width = getChildAt(1).getWidth();
            // With width 600, scrollX 100 gives (100 + 300) / 600 = 0; from half the width on it
            // gives 1.
            int screen = (getScrollX() + width / 2) / width;
            snapToScreen(screen);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each draw; while the Scroller is active it scrolls the view, and the overridden
        // scrollTo posts another invalidate, so drawing and this method repeat until the animation
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
        } else if (targetScreen != -1) {
            currentScreen = Math.max(0,
                    Math.min(targetScreen, getChildCount() - 1));
            targetScreen = -1;
            disableChildrenCache();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int x = getScrollX();
        super.dispatchDraw(canvas);
        canvas.translate(x, 0);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        boolean result = true;
        // Focus that cannot move further left or right inside the current screen switches screens
        // instead; past either end the default handling applies.
        if (direction == View.FOCUS_LEFT) {
            if (getCurrentScreen() > 0) {
                snapToScreen(getCurrentScreen() - 1);
                return result;
            }
        } else {
            if (direction == View.FOCUS_RIGHT) {
                if (getCurrentScreen() < getChildCount() - 1) {
                    snapToScreen(getCurrentScreen() + 1);
                    return result;
                }
            }
        }
        result = super.dispatchUnhandledMove(focused, direction);
        return result;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    public interface ScreenListener {
        /**
         * called with false when shouldIntercept returned true
         */
        void onScrollingChanged(boolean isScrolling);

        /**
         * returning true makes this view intercept the touch event
         */
        boolean shouldIntercept(String tag);

        /**
         * when the screen switched to a new position
         */
        void onScreenSelected(int targetIndex, String tag);
    }

    /**
     * Values other than 0 and 1 are ignored; since currentScreen is set before snapToScreen, the
     * focus check there sees no change, but the scroll still animates and the listener is told.
     */
    public void setCurrentScreen(int screen) {
        if (screen == 1 || screen == 0) {
            this.currentScreen = screen;
            snapToScreen(this.currentScreen);
        }
    }
}
