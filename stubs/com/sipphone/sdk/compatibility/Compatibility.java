/*
 * Stand-in for the intercom SDK (com.sipphone.sdk.compatibility): picks the platform helpers.
 */
package com.sipphone.sdk.compatibility;

import android.content.Context;

public class Compatibility {

    public static CompatibilityScaleGestureDetector getScaleGestureDetector(Context context,
                                                                          CompatibilityScaleGestureListener listener) {
        return new CompatibilityScaleGestureDetector(context, listener);
    }
}
