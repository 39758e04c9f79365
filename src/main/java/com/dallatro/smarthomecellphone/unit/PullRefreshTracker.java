/*
 * Follows one touch gesture at a time on an AbsListView and keeps a pull state (IDLE, PULLING,
 * RELEASE_TO_REFRESH, REFRESHING) with a pulled distance in pixels. Every change goes through
 * setState to Host.onPullChanged so the owner can redraw its header. A release past the threshold
 * calls Host.onRefresh once and holds REFRESHING until complete(). The owner must pass every touch
 * event here before its own handling, and must cancel its own gesture when onTouchEvent returns
 * true. PaddingHeader is one way to show the state: it turns the distance into top padding on the
 * list and paints the label in that gap.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * The pull-down gesture shared by the refreshing grid and lists: a drag that starts while the
 * first row is at the top pulls a header down; let go past the threshold, it refreshes until the
 * owner calls complete().
 */
class PullRefreshTracker {
    static final int IDLE = 0;
    static final int PULLING = 1;
    static final int RELEASE_TO_REFRESH = 2;
    static final int REFRESHING = 3;

    /** The header's text for a state of the pull; none when idle. */
    static String label(android.content.Context context, int state) {
        if (state == REFRESHING) {
            return context.getString(com.dallatro.smarthomecellphone.R.string.refreshing);
        } else if (state == RELEASE_TO_REFRESH) {
            return context.getString(com.dallatro.smarthomecellphone.R.string.release_to_refresh);
        } else if (state == PULLING) {
            return context.getString(com.dallatro.smarthomecellphone.R.string.pull_to_refresh);
        }
        return null;
    }

    interface Host {
        /** The header must show this state, pulled down by distance pixels. */
        void onPullChanged(int state, int distance);

        /** The user let go past the threshold. */
        void onRefresh();
    }

    /** The drag is halved, so the header moves slower than the finger. */
    private static final float RATIO = 0.5f;

    private final AbsListView list;
    private final Host host;
    private final int threshold;
    private int state = IDLE;
    private boolean tracking;
    private float startY;
    private int distance;

    PullRefreshTracker(AbsListView list, Host host) {
        this.list = list;
        this.host = host;
        // The header must move 60 dp to pass the threshold, which is 120 dp of finger travel
        // because of RATIO.
        this.threshold = DensityUtil.dpToPx(list.getContext(), 60);
    }

    /** True when the first row is fully shown, so a downward drag means a pull. */
    private boolean isAtTop() {
        // An empty list counts as at the top. Otherwise the first adapter item must be visible
        // with its top not above the padding, so a half-scrolled first row does not start a pull.
        return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    /** Returns true when the event belonged to a pull and must not scroll the list. */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new pull cannot start while a refresh is running.
                tracking = state != REFRESHING && isAtTop();
                startY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    // A drag that began mid-list becomes a pull once the list reaches its top
                    // during the move. It is measured from that moment, not from the finger-down
                    // point.
                    if (state != REFRESHING && isAtTop()) {
                        tracking = true;
                        startY = ev.getY();
                    }
                    return false;
                }
                // E.g. a finger 250 px below startY gives 125 px pulled. With a 60 dp threshold at
                // density 2 (120 px), that is RELEASE_TO_REFRESH.
                int pulled = (int) ((ev.getY() - startY) * RATIO);
                // Moving back above the start hides the header but keeps tracking, so moving down
                // again resumes the pull. Returning false lets the list scroll normally meanwhile.
                if (pulled <= 0) {
                    if (distance > 0) {
                        setState(IDLE, 0);
                    }
                    return false;
                }
                setState(pulled >= threshold ? RELEASE_TO_REFRESH : PULLING, pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before tracking is reset, so the owner learns whether this UP or CANCEL
                // ended a visible pull and must cancel it for the list too.
                boolean pulling = tracking && distance > 0;
                tracking = false;
                if (state == RELEASE_TO_REFRESH) {
                    // REFRESHING keeps the header at exactly the threshold height until
                    // complete().
                    setState(REFRESHING, threshold);
                    host.onRefresh();
                } else if (state == PULLING) {
                    setState(IDLE, 0);
                }
                return pulling;
            default:
                return false;
        }
    }

    /** The refresh has finished: the header goes away. */
    void complete() {
        tracking = false;
        setState(IDLE, 0);
    }

    /**
     * Every call notifies the host, even when the state is unchanged; this is what lets the header
     * follow each move.
     */
    private void setState(int newState, int newDistance) {
        state = newState;
        distance = newDistance;
        host.onPullChanged(state, distance);
    }

    /** The lists' header: the rows move down by the pull and the gap above them shows its text. */
    static class PaddingHeader {
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String text;

        PaddingHeader(Context context) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xff888888);
            textPaint.setTextSize(DensityUtil.dpToPx(context, 14));
        }

        /**
         * The pulled distance replaces the list's top padding and pushes the rows down. At IDLE
         * the label is null and the top padding is set to 0.
         */
        void show(View list, int state, int distance) {
            text = label(list.getContext(), state);
            list.setPadding(list.getPaddingLeft(), distance, list.getPaddingRight(), list.getPaddingBottom());
            list.invalidate();
        }

        void draw(View list, Canvas canvas) {
            if (text != null && list.getPaddingTop() > 0) {
                // Centres the label vertically in the padding gap: half the padding, minus the
                // mean of descent and ascent.
                float y = list.getPaddingTop() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(text, list.getWidth() / 2f, y, textPaint);
            }
        }
    }
}
