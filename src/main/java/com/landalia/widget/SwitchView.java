/*
 * A self-drawn on/off switch whose whole state is one boolean. setModeStatde sets it and asks for
 * a redraw, and onDraw paints the track and knob from it and from the current size, so the drawing
 * scales to any width and height.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a knob: knob right on a blue track when on (mode
 * 1), left on a grey track when off.
 */
public class SwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Starts false, so the switch draws as off until setModeStatde(1) is called.
     */
    private boolean on;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 1 on, anything else off. */
    public void setModeStatde(int mode) {
        // Only 1 means on; 0, 2 or -1 all mean off. setSelected lets selector drawables and
        // accessibility follow the same state.
        on = mode == 1;
        setSelected(on);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is 0, and nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // With corner radius equal to half the height, the track's ends are semicircles. For a 100
        // x 40 view, radius = 20.
        float radius = height / 2f;
        rect.set(0, 0, width, height);
        paint.setColor(on ? Color.rgb(0x2f, 0x8f, 0xe8) : Color.LTGRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits one radius in from either end. For the 100 x 40 view that is x =
        // 80 when on and 20 when off, with a knob radius of 16 (0.8 x 20), which leaves a 4 px
        // ring of track around the knob.
        float cx = on ? width - radius : radius;
        canvas.drawCircle(cx, radius, radius * 0.8f, paint);
    }
}
