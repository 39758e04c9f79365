/*
 * Draws a horizontal track with marks at 0, 50 and 100 and one thumb at the current value, and
 * turns touches into values. valueAt maps an x position to 0..100 across the track, which is inset
 * by the thumb radius at each end. During a drag the thumb follows the finger freely; on release
 * it is rounded to the nearest multiple of STEP. moveTo reports each change as made by the user.
 * setValue always reports, even an unchanged value, with isFromUser false. The max passed to the
 * listener is always 100, and isLeft is always true.
 */
package com.dallatro.smarthomecellphone.unit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider from 0 to 100 with one thumb (the left one of a range) that settles on the nearest of
 * its steps, 0, 50 and 100. The listener hears the start of a drag, every change of the value,
 * and the end of the drag.
 */
public class RangeSeekBar extends View {

    public interface RangeListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);

        void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

        void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
    }

    private static final float MIN = 0f;
    private static final float MAX = 100f;
    private static final float STEP = 50f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value = MIN;
    private RangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float value) {
        // Clamps out-of-range input, so setValue(130) shows and reports 100.
        this.value = Math.max(MIN, Math.min(MAX, value));
        if (listener != null) {
            listener.onRangeChanged(this, this.value, MAX, false);
        }
        invalidate();
    }

    public void setOnRangeChangedListener(RangeListener listener) {
        this.listener = listener;
    }

    private float getThumbRadius() {
        // 10 dp; this also sets the view's height and the track's inset at both ends.
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float valueAt(float x) {
        float radius = getThumbRadius();
        // The thumb's centre travels from radius to width − radius, so the thumb never crosses the
        // edge.
        float track = getWidth() - 2 * radius;
        // A view too narrow for the thumb keeps the current value.
        if (track <= 0) {
            return value;
        }
        // Example: width 220 px and radius 20 px give a 180 px track; x = 110 gives (110 − 20)/180
        // × 100 = 50.
        float v = MIN + (x - radius) / track * (MAX - MIN);
        return Math.max(MIN, Math.min(MAX, v));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one thumb diameter plus padding; the width comes from the parent.
        int height = (int) (getThumbRadius() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getThumbRadius();
        float cy = getHeight() / 2f;
        float track = getWidth() - 2 * radius;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(0xffcccccc);
        canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
        // Steps of 50 from 0 to 100 draw three small dots; adding 50 is exact in float here.
        for (float step = MIN; step <= MAX; step += STEP) {
            canvas.drawCircle(radius + track * (step - MIN) / (MAX - MIN), cy, radius / 3, paint);
        }
        // The same mapping as valueAt in reverse, so the drawn thumb and a touch on it agree.
        float x = radius + track * (value - MIN) / (MAX - MIN);
        paint.setColor(0xff2a8ce6);
        // The track up to the thumb is drawn again in the active colour.
        canvas.drawLine(radius, cy, x, cy, paint);
        canvas.drawCircle(x, cy, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest step: 30 gives round(0.6) × 50 = 50, 20 gives 0, and 75
                // gives 100, since Math.round rounds halves up. A cancel snaps too, at the
                // cancel's x.
                moveTo(Math.round(valueAt(event.getX()) / STEP) * STEP);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float newValue) {
        // An unchanged value neither notifies nor redraws, so a release that is already on a step
        // sends no extra change.
        if (newValue != value) {
            value = newValue;
            if (listener != null) {
                listener.onRangeChanged(this, value, MAX, true);
            }
            invalidate();
        }
    }
}
