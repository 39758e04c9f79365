package com.dallatro.smarthomecellphone.unit;

import android.view.MotionEvent;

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
        /** True when the first row is fully shown, so a downward drag means a pull. */
        boolean isAtTop();

        /** The header must show this state, pulled down by distance pixels. */
        void onPullChanged(int state, int distance);

        /** The user let go past the threshold. */
        void onRefresh();
    }

    /** The drag is halved, so the header moves slower than the finger. */
    private static final float RATIO = 0.5f;

    private final Host host;
    private final int threshold;
    private int state = IDLE;
    private boolean tracking;
    private float startY;
    private int distance;

    PullRefreshTracker(Host host, int threshold) {
        this.host = host;
        this.threshold = threshold;
    }

    int getState() {
        return state;
    }

    int getThreshold() {
        return threshold;
    }

    /** Returns true when the event belonged to a pull and must not scroll the list. */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracking = state != REFRESHING && host.isAtTop();
                startY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    if (state != REFRESHING && host.isAtTop()) {
                        tracking = true;
                        startY = ev.getY();
                    }
                    return false;
                }
                int pulled = (int) ((ev.getY() - startY) * RATIO);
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
                boolean pulling = tracking && distance > 0;
                tracking = false;
                if (state == RELEASE_TO_REFRESH) {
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

    private void setState(int newState, int newDistance) {
        state = newState;
        distance = newDistance;
        host.onPullChanged(state, distance);
    }
}
