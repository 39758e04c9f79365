/*
 * Draws and scrolls a vertical picker over an ArrayWheelAdapter. The scroll state is only
 * currentItem plus a pixel offset. onTouchEvent adds the finger's movement to offset; each time
 * offset passes half a row, currentItem moves by one and a row is taken off offset. On release,
 * settle animates offset back to zero. onDraw places row i at centreY + i·rowHeight + offset and
 * fades it with distance. Every change of currentItem goes through setCurrentItem, which wraps or
 * clamps the index and calls the registered listeners.
 */
package com.dallatro.smarthomecellphone.unit.wheelview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle row between two lines, the
 * neighbours above and below fade out. Dragging turns it a row at a time; on release it settles
 * on the nearest row. A cyclic wheel runs on past the last item to the first.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    /**
     * Index of the item in the middle row; whenever there are items, setCurrentItem keeps it in
     * 0..count−1.
     */
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private Interpolator interpolator = new DecelerateInterpolator();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private float lastY;
    /** How far the rows are moved from their resting place, in pixels (positive = down). */
    private float offset;
    /**
     * Running settle animation; the next press cancels it so the finger takes over from where the
     * rows are.
     */
    private ValueAnimator settleAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xff999999);
        linePaint.setStrokeWidth(density);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // A new adapter starts at its first item without notifying listeners.
        currentItem = 0;
        invalidate();
    }

    public void setCurrentItem(int index) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo also wraps negatives: with 10 items, −1 becomes 9 and 10 becomes
            // 0.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Listeners hear only real changes, in the order they were added.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onWheelChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The easing of the settle after a drag. */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** The text of the current item. */
    public String getCurrentItemValue() {
        return adapter == null ? null : adapter.getItem(currentItem);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getRowHeight() {
        // A row is twice the text size; 18 dp text on a density-2 screen gives 72 px rows.
        return (int) (textPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the default of five rows, the wheel asks for 5 × row height plus padding.
        int height = getRowHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        int row = getRowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines frame the middle row and are drawn even when there are no items.
        canvas.drawLine(0, centerY - row / 2f, getWidth(), centerY - row / 2f, linePaint);
        canvas.drawLine(0, centerY + row / 2f, getWidth(), centerY + row / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // One row beyond each visible edge is drawn, so a row sliding in during a drag is already
        // there; 5 visible items draw i from −3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // Without cycling, places before the first item or after the last one stay empty.
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * row + offset;
            // distance is 0 at the centre and reaches 1 at 3.5 rows away (for half = 3), so alpha
            // falls from 255 to 51.
            float distance = Math.min(1f, Math.abs(y - centerY) / (row * (half + 0.5f)));
            textPaint.setAlpha((int) (255 * (1f - distance * 0.8f)));
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the wheel takes no touches at all.
        if (getCount() == 0) {
            return false;
        }
        int row = getRowHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling leaves offset where the animation stopped, so the drag continues from
                // what is on screen.
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each full row dragged down shows the previous item, each row up the next one.
                while (offset >= row / 2f && canMove(-1)) {
                    // Subtracting a whole row keeps the same items on screen while the index
                    // changes; with 72 px rows, an offset of 40 becomes −32 and currentItem drops
                    // by one.
                    offset -= row;
                    setCurrentItem(currentItem - 1);
                }
                // canMove stops these loops at the ends of a non-cyclic wheel; offset can then
                // grow past half a row until settle pulls it back.
                while (offset <= -row / 2f && canMove(1)) {
                    offset += row;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean canMove(int step) {
        if (cyclic) {
            // A cyclic wheel can always move, because setCurrentItem wraps the index.
            return true;
        }
        int next = currentItem + step;
        return next >= 0 && next < getCount();
    }

    private void settle() {
        // Animates from the current offset to 0 over 200 ms with the set easing; currentItem
        // already names the nearest row, since drags change it at every half row.
        settleAnimator = ValueAnimator.ofFloat(offset, 0f);
        settleAnimator.setInterpolator(interpolator);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.start();
    }
}
