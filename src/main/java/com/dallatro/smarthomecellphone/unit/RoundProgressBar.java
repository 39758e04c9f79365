/*
 * setProgress clamps the value and posts a redraw, so it may be called from any thread. onDraw
 * fits a square ring into the view and draws a full grey circle. It then draws a blue arc
 * clockwise from the top, sized by the percentage, and the number in the centre.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a grey ring, a blue arc over the share done, and the percentage in
 * the middle.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(0xff2a8ce6);
    }

    /** Progress in percent, 0 to 100. */
    public synchronized void setProgress(int progress) {
        // E.g. 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Inset by half the stroke so the ring's outer edge meets the square. E.g. a 200x300 view
        // with a 12 px stroke: size 200, left 6, top 56, oval from 6 to 194 across and 56 to 244
        // down.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        ringPaint.setColor(0xffdddddd);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(0xff2a8ce6);
        // -90 degrees is the top; 25 percent sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
