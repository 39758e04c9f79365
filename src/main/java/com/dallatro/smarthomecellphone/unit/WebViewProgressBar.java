/*
 * Draws a solid colour from the left edge to progressWidth pixels and animates that width.
 * setProgress sets a target width from the percentage, and the ProgressAnimator runnable, posted
 * on animation frames, widens the bar until it spans the whole view, then hides it. Below the
 * target the step grows by one pixel each frame; at or above the target the width grows by one
 * pixel per frame, so every run ends full and GONE. While it runs, the progress field is
 * overwritten with the percentage actually drawn.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class WebViewProgressBar extends View {

    private int progress;

    private int progressWidth;

    private Drawable progressDrawable;

    public WebViewProgressBar(Context context) {
        super(context);

        initDrawable();
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public WebViewProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawable();
    }

    private void initDrawable() {
        progressDrawable = new ColorDrawable(0xff4fd922);
    }

    public void setProgressColor(int color) {
        progressDrawable = new ColorDrawable(color);
        invalidate();
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are dropped; a valid value cancels any pending frame and
        // restarts the one animator, which is created on first use and then reused.
        if (progress < 0 || progress > 100) return;
        this.progress = progress;
        if (animator == null) {
            animator = new ProgressAnimator();
        } else {
            removeCallbacks(animator);
        }
        animator.start();
    }

    public int getProgress() {
        return progress;
    }

    class ProgressAnimator implements Runnable {
        int step = 1;
        int targetWidth = 0;

        public void start() {
            // A hidden bar starts again from zero width, while a visible one shrinks at once if
            // the new target is narrower; e.g. a width of 720 with progress 25 gives a target of
            // 180.
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
                progressWidth = 0;
            }
            targetWidth = getWidth() * progress / 100;
            if (progressWidth > targetWidth) {
                progressWidth = targetWidth;
            }
            postOnAnimation(this);
        }

        public void finish() {
            progressWidth = getWidth();
            setVisibility(GONE);
            removeCallbacks(this);
        }

        @Override
        public void run() {
            // Not laid out yet (width 0): nothing to draw; the next progress starts the bar again.
            if (getWidth() == 0) return;
            // e.g. width 1000 and progress 50 give a target of 500. Steps 2, 3, 4 and so on bring
            // the width to 495 after 30 frames and 527 after the next. From there it grows by 1
            // per frame until 1000, when finish hides the bar.
            if (progressWidth < targetWidth) {
                step++;
            } else {
                step = 1;
            }
            progressWidth += step;
            progress = (progressWidth * 100 / getWidth());
            if (progressWidth < getWidth()) {
                invalidate();
                postOnAnimationDelayed(this, 10);
            } else {
                finish();
            }
        }
    }

    private ProgressAnimator animator;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null) {
            progressDrawable.setBounds(0,0, progressWidth, getHeight());
            progressDrawable.draw(canvas);
        }
    }
}
