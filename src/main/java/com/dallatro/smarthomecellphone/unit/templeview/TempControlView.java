/*
 * Draws a circular temperature dial and turns touches into temperatures. The scale starts at 135°,
 * which is the lower left because canvas angles run clockwise from the 3 o'clock direction, and it
 * sweeps 270° to the lower right. Each degree of temperature takes SWEEP/(maxTemp − minTemp)
 * degrees of arc. onDraw colours every mark up to the pointer and prints the value in the middle.
 * onTouchEvent maps each touch point through moveTo and remembers the value at the press, so a
 * cancel can restore it and a release only notifies on a real change. All setters clamp, so temp
 * stays within minTemp..maxTemp.
 */
package com.dallatro.smarthomecellphone.unit.templeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A temperature dial: a 270-degree scale from the lowest to the highest temperature with a pointer
 * at the current one, which is shown in the middle. Turning the dial with a finger moves the
 * pointer a degree at a time; when the finger lifts on a new temperature the listener hears it.
 */
public class TempControlView extends View {

    public interface TempChangeListener {
        void onTempChanged(int temp);
    }

    /**
     * Canvas angles grow clockwise from the 3 o'clock direction, so 135° puts the low end at the
     * lower left.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minTemp = 16;
    private int maxTemp = 30;
    private int temp = 16;
    /** Scale marks drawn per degree. */
    private int angleRate = 1;
    /**
     * Temperature at the press, used both to detect a real change on release and to undo a cancel.
     */
    private int tempAtTouch;
    private TempChangeListener listener;

    public TempControlView(Context context) {
        this(context, null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        scalePaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36 * density);
        textPaint.setColor(0xff333333);
    }

    public void setAngleRate(int angleRate) {
        // At least one mark per degree, which also keeps the mark count above zero in onDraw.
        this.angleRate = Math.max(1, angleRate);
        invalidate();
    }

    public void setTempRange(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        // The range is made at least one degree wide so that degreesPerStep never divides by zero;
        // setTempRange(20, 18, x) gives 20..21.
        this.maxTemp = Math.max(minTemp + 1, maxTemp);
        setTemp(temp);
    }

    /** Shows a temperature; values outside the range are held at its ends. */
    public void setTemp(int temp) {
        this.temp = Math.max(minTemp, Math.min(maxTemp, temp));
        invalidate();
    }

    public void setOnTempChangeListener(TempChangeListener listener) {
        this.listener = listener;
    }

    private float degreesPerStep() {
        // With the default range of 16..30, each degree covers 270/14 ≈ 19.3° of arc.
        return SWEEP / (maxTemp - minTemp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Using 90% of the smaller half-side keeps the marks inside the view.
        float radius = Math.min(cx, cy) * 0.9f;
        // There are angleRate marks per degree plus one closing mark; 16..30 with angleRate 2
        // gives 28 intervals and 29 marks.
        int marks = (maxTemp - minTemp) * angleRate;
        float pointerAngle = START_ANGLE + (temp - minTemp) * degreesPerStep();
        for (int i = 0; i <= marks; i++) {
            float angle = START_ANGLE + SWEEP * i / marks;
            // The 0.01° margin keeps float rounding from leaving the mark under the pointer
            // uncoloured.
            scalePaint.setColor(angle <= pointerAngle + 0.01f ? 0xffff8c00 : 0xffcccccc);
            double rad = Math.toRadians(angle);
            // Marks that fall on a whole degree are drawn longer, starting at 80% of the radius
            // instead of 86%.
            float inner = radius * (i % angleRate == 0 ? 0.8f : 0.86f);
            canvas.drawLine(cx + (float) Math.cos(rad) * inner, cy + (float) Math.sin(rad) * inner,
                    cx + (float) Math.cos(rad) * radius, cy + (float) Math.sin(rad) * radius, scalePaint);
        }
        // Shifting by the middle of ascent and descent centres the text vertically on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(temp + "\u2103", cx, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tempAtTouch = temp;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while the dial is
                    // turned.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX(), event.getY());
                // Only a release on a value other than the one at the press notifies, so a tap on
                // the current value stays silent.
                if (temp != tempAtTouch && listener != null) {
                    listener.onTempChanged(temp);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture goes back to the value at the press without telling the
                // listener.
                setTemp(tempAtTouch);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Turns the pointer towards the touch point; the gap at the bottom of the dial is ignored. */
    private void moveTo(float x, float y) {
        // atan2 with screen y pointing down gives canvas-style angles in the range −180..180.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Adding 720 before % keeps the result non-negative. A touch straight below the centre is
        // at 90°, which gives (90 − 135 + 720) % 360 = 315; that is past the 270° sweep and is
        // ignored.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP) {
            return;
        }
        // Rounds to the nearest whole degree; at 19.3° per degree, an arc distance of 100° gives
        // 16 + round(5.18) = 21.
        setTemp(minTemp + (int) Math.round(fromStart / degreesPerStep()));
    }
}
