/*
 * Draws a microphone bitmap centred in the view over three grey discs, and while speech is active
 * adds a pulsing filled circle and an expanding, fading outline circle in the theme colour. init
 * loads the bitmap and derives baseRadius from it, and onSizeChanged centres the bitmap rectangle.
 * startSpeech restores the paints, turns the discs to the theme colour and starts two repeating
 * ValueAnimators whose listeners set pulseRadius and waveRadius for onDraw. stopSpeech cancels
 * both animators and makes pulse and wave transparent. The running flag, also toggled by touch,
 * only gates the wave radius updates.
 */
package com.dallatro.smarthomecellphone.unit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dallatro.smarthomecellphone.R;

public class SpeechView extends View {


    /**
     * baseRadius is half the bitmap's smaller side and maxRadius 20 px more; the pulse swings
     * between them and the wave grows from baseRadius + 30 to maxRadius + 80.
     */
    private float maxRadius, baseRadius, pulseRadius, waveRadius;
    private int themeColor, circleColor;

    private boolean running;

    private Paint fillPaint, strokePaint, ringPaint;
    private Rect bitmapRect = new Rect();
    private Bitmap speakBitmap;
    private ValueAnimator pulseAnimator, waveAnimator;

    public void setRunning(boolean running) {
        this.running = running;
    }

    private void init() {
        speakBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.speak);
        baseRadius = Math.min(speakBitmap.getWidth(), speakBitmap.getHeight()) / 2;
        maxRadius = baseRadius + 20;

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        themeColor = Color.parseColor("#1590E9");

        setupPaints();
    }


    public SpeechView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public SpeechView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SpeechView(Context context) {
        this(context, null);
    }

    private void setupPaints() {
        circleColor = 0xFFCCCCCC;

        // Alpha 80 makes the pulse translucent; stopSpeech sets it to 0, which is why startSpeech
        // calls setupPaints again before animating.
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(themeColor);
        fillPaint.setAlpha(80);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(themeColor);
        strokePaint.setStrokeWidth(2);
        strokePaint.setAntiAlias(true);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres the bitmap at its natural size, e.g. an 80 by 80 bitmap in a 100 by 100 view
        // gets the rectangle 10, 10, 90, 90.
        bitmapRect.set((w - speakBitmap.getWidth()) / 2,
                (h - speakBitmap.getHeight()) / 2,
                (speakBitmap.getWidth() + w) / 2,
                (speakBitmap.getHeight() + h) / 2);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        //measure width
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(100, widthSize);
        } else {
            width = 100;
        }
        //measure height
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(100, heightSize);
        } else {
            height = 100;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // pulse
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, pulseRadius, fillPaint);

        // wave
        if (waveRadius == 0)
            strokePaint.setAlpha(0);
        else
            strokePaint.setAlpha(computeAlpha(waveRadius));
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, waveRadius, strokePaint);

        drawRings(canvas);
    }

    private int computeAlpha(float r) {
        float max = maxRadius + 80;
        if (max > 0) {
            // Since maxRadius is always baseRadius + 20, the divisor is 70 and alpha = (1 - (r -
            // baseRadius + 30) / 70) * 355; at the wave's start r = baseRadius + 30 this gives (1
            // - 60/70) * 355 = 50, and it falls to 0 by r = baseRadius + 40 and stays there to the
            // end.
            return Math.max(0, (int) ((1 - (r - baseRadius + 30) / (maxRadius - baseRadius + 50)) * 355));
        } else {
            return 1;
        }
    }

    private void drawRings(Canvas canvas) {
        // ringPaint keeps the default fill style, so these are filled discs stacked from the
        // largest and faintest (alpha 50) to the smallest and strongest (alpha 220).
        ringPaint.setColor(circleColor);
        ringPaint.setAlpha(50);
        ringPaint.setStrokeWidth(2);
        ringPaint.setAntiAlias(true);
        canvas.drawCircle(bitmapRect.centerX(), bitmapRect.centerY(), baseRadius + 20, ringPaint);
        ringPaint.setAlpha(150);
        canvas.drawCircle(bitmapRect.centerX(), bitmapRect.centerY(), baseRadius + 10, ringPaint);
        ringPaint.setAlpha(220);
        canvas.drawCircle(bitmapRect.centerX(), bitmapRect.centerY(), baseRadius, ringPaint);


        // Setting the colour to white also resets alpha to 255, so the bitmap is drawn fully
        // opaque.
        ringPaint.setColor(Color.WHITE);
        canvas.drawBitmap(speakBitmap, null, bitmapRect, ringPaint);
    }

    public void startSpeech() {
        Log.e("Speech:", "startSpeechAnimation");
        setupPaints();
        circleColor = themeColor;

        running = true;
        // The runnable is run directly, not posted, so both animators are created and started on
        // the calling thread.
        animationRunner.run();
    }

    public void stopSpeech() {
        Log.e("Speech:", "endSpeechAnimation");
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        waveRadius = 0;

        running = false;

        circleColor = 0xFFCCCCCC;
        // The fill alpha is cleared because pulseRadius keeps its last value after the cancel.
        fillPaint.setAlpha(0);
        strokePaint.setAlpha(0);

        postInvalidate();
    }

    private void startPulseAnimation() {
        pulseAnimator = new ValueAnimator();
        // Values base, max, max, base spread evenly over 600 ms give about 200 ms growing, 200 ms
        // held at the maximum and 200 ms shrinking, repeated forever.
        setPingPong(pulseAnimator, baseRadius, maxRadius);
        pulseAnimator.setDuration(600);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseRadius = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        pulseAnimator.start();
    }


    private Runnable animationRunner = new Runnable() {
        @Override
        public void run() {
            startWaveAnimation();
            startPulseAnimation();
            invalidate();
        }
    };


    private void startWaveAnimation() {
        waveAnimator = new ValueAnimator();
        waveAnimator.setFloatValues(baseRadius + 30, maxRadius + 80);
        waveAnimator.setDuration(700);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // When running is false the wave freezes at its last radius while the pulse
                // animator keeps updating.
                if (running) {
                    waveRadius = (Float) animation.getAnimatedValue();
                    postInvalidate();
                }
            }
        });

        waveAnimator.start();
    }

    private void setPingPong(ValueAnimator animator, float start, float end) {
        animator.setFloatValues(start, end, end, start);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Log.e("Speech:", "Touch_UP");
                // Each completed touch flips running, pausing or resuming the wave, then
                // performClick notifies any click listener.
                if (!running)
                    running = true;
                else
                    running = false;
                performClick();
                break;

        }
        return true;
    }
}
