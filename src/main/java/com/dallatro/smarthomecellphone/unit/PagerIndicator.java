/*
 * The host sets the dot count and forwards the pager's scroll events; onMeasure sizes the row from
 * the count, and onDraw draws it from the stored position.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of a ViewPager, with a filled dot that slides along as the
 * pages scroll.
 */
public class PagerIndicator extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleCount;
    private int position;
    private float positionOffset;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The number of dots, one for each page. */
    public void setCircleSize(int count) {
        this.circleCount = count;
        // The measured width depends on the count, so a layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /** As onPageScrolled reports it: the left page and how far the next one has come in. */
    public void setPageOffset(int position, float offset) {
        this.position = position;
        this.positionOffset = offset;
        invalidate();
    }

    private float getRadius() {
        // 4 dp in pixels: with density 2 the radius is 8 px.
        return 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = getRadius();
        // Each dot takes four radii of width: 5 dots with an 8 px radius want 160 px plus padding,
        // and 16 px of height plus padding.
        int width = (int) (circleCount * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount == 0) {
            return;
        }
        float radius = getRadius();
        float gap = radius * 4;
        // Centres the row in the view: a 160 px view with 5 dots and a 32 px gap puts the first
        // centre at 16 and the rest at 48, 80, 112 and 144.
        float startX = (getWidth() - gap * circleCount) / 2f + gap / 2f;
        float cy = getHeight() / 2f;
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(0xffffffff);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(startX + i * gap, cy, radius, dotPaint);
        }
        dotPaint.setStyle(Paint.Style.FILL);
        // The filled dot moves with the scroll: position 1 at offset 0.5 lands at 64, halfway
        // between the second and third dots.
        canvas.drawCircle(startX + (position + positionOffset) * gap, cy, radius, dotPaint);
    }
}
