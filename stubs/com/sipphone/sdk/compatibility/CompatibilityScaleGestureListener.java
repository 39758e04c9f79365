/*
 * Stand-in for the intercom SDK (com.sipphone.sdk.compatibility): told about pinch gestures.
 */
package com.sipphone.sdk.compatibility;

public interface CompatibilityScaleGestureListener {
    boolean onScale(CompatibilityScaleGestureDetector detector);
}
