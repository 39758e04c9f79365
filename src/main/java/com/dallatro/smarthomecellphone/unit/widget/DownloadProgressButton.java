/*
 * Makes a TextView act as a download control with four states: normal, downloading, paused and
 * finished. Taps and long presses change the state first and then call the DownloadListener. The
 * caller feeds setProgress; it moves a normal button to downloading, and reaching 100 moves it to
 * finished. onDraw paints a rounded grey background, then a fill as wide as the percentage, then
 * the TextView's own text, which updateText keeps as the percentage.
 */
package com.dallatro.smarthomecellphone.unit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A download button that fills up with the download's progress and shows the percentage. A tap
 * before the download asks for it (onDownloadClick), a tap while downloading pauses it (onPause),
 * a tap while paused goes on (onStart), and a long press while downloading or paused cancels it
 * (onCancel).
 */
public class DownloadProgressButton extends TextView {

    public interface DownloadListener {
        void onStart();

        void onPause();

        void onCancel();

        void onDownloadClick();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_FINISHED = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Changed by taps, long presses and setProgress; no tap leads out of STATE_FINISHED.
     */
    private int state = STATE_NORMAL;
    private int progress;
    private DownloadListener listener;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing and the state stays as it is.
                if (listener == null) {
                    return;
                }
                if (state == STATE_NORMAL) {
                    state = STATE_DOWNLOADING;
                    listener.onDownloadClick();
                } else if (state == STATE_DOWNLOADING) {
                    state = STATE_PAUSED;
                    listener.onPause();
                } else if (state == STATE_PAUSED) {
                    state = STATE_DOWNLOADING;
                    listener.onStart();
                }
                // Repaints so that the fill takes its own colour while paused.
                invalidate();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a running or paused download can be cancelled; elsewhere, returning false
                // leaves the long press unconsumed.
                if (listener == null || (state != STATE_DOWNLOADING && state != STATE_PAUSED)) {
                    return false;
                }
                state = STATE_NORMAL;
                // Cancelling resets progress, so updateText clears the text and onDraw draws no
                // fill.
                progress = 0;
                listener.onCancel();
                updateText();
                return true;
            }
        });
    }

    public void setOnDownLoadClickListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Progress in percent; 100 marks the download finished. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // Reaching 100 finishes the download from any state; setProgress(140) is clamped to 100
        // and finishes too.
        if (this.progress >= 100) {
            state = STATE_FINISHED;
        } else if (state == STATE_NORMAL) {
            state = STATE_DOWNLOADING;
        }
        updateText();
    }

    private void updateText() {
        // The label is empty in the normal state and otherwise shows the percentage, such as 42%.
        setText(state == STATE_NORMAL ? "" : progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xffdddddd);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The fill is the progress share of the view's width, so 30% of a 200 px button is 60 px;
        // it keeps the full-height corner radius.
        if (progress > 0) {
            rect.set(0, 0, getWidth() * progress / 100f, getHeight());
            paint.setColor(state == STATE_PAUSED ? 0xff9fc6ea : 0xff2a8ce6);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // The text is drawn last so it stays above the fill.
        super.onDraw(canvas);
    }
}
