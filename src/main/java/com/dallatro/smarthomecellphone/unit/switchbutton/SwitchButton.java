/*
 * Draws a switch on top of CompoundButton, which keeps the checked state and flips it on each
 * click. onDraw only paints the track and the thumb for the current state, and onMeasure asks for
 * 52 by 30 dp plus padding. The listener is also kept in a field, so that setChecked(checked,
 * false) can take it off the base class around a state change and put it back afterwards.
 */
package com.dallatro.smarthomecellphone.unit.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb: green track with the thumb on the
 * right when checked, grey with the thumb on the left when not. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {
    private static final int ON_COLOR = 0xff4cd964;
    private static final int OFF_COLOR = 0xffcccccc;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Copy of the checked-change listener, kept so it can be put back after setChecked(checked,
     * false) removes it from the base class.
     */
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches CompoundButton's click handling, which toggles the
        // state.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state; with notify false the checked-change listener is not told, so a state that
     * came from elsewhere can be shown without sending it back.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps this preferred size unless the parent's spec limits it or fixes it.
        int width = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // The track is at most twice as wide as it is tall and sits at the left; in a 100×30 px
        // content area it is 60 px wide.
        float width = Math.min(right - left, height * 2f);
        right = left + width;
        // A radius of half the height turns the track's ends into half-circles.
        float radius = height / 2f;

        paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb is smaller than the track's end by 8% of the height, leaving a ring of track
        // around it; at 30 px the thumb radius is 15 − 2.4 = 12.6 px.
        float inset = height * 0.08f;
        float thumbRadius = radius - inset;
        // The thumb's centre sits on the centre of the right or the left rounded end.
        float cx = isChecked() ? right - radius : left + radius;
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
