/*
 * Stand-in for the intercom SDK (com.sipphone.sdk.compatibility): a pinch detector over Android's
 * ScaleGestureDetector.
 */
package com.sipphone.sdk.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class CompatibilityScaleGestureDetector {

    private ScaleGestureDetector detector;

    public CompatibilityScaleGestureDetector(Context context, final CompatibilityScaleGestureListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return listener.onScale(CompatibilityScaleGestureDetector.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector != null && detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return detector == null ? 1f : detector.getScaleFactor();
    }

    /** Stops detecting; later touch events are ignored. */
    public void destroy() {
        detector = null;
    }
}
