/*
 * Converts density-independent pixels to physical pixels using the display density, rounding half
 * away from zero: 0.5 is added or subtracted before the cast truncates. At density 1.5, 3 dp gives
 * 4.5 + 0.5 = 5, and -3 dp gives -5.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;

public class DensityUtil {
    public static int dpToPx(Context context, int dp) {
    	int sign = dp >= 0 ? 1 : -1;
    	float coefficient = 0.5f; 
    	float density = context.getResources().getDisplayMetrics().density;
    	return (int) (dp * density + sign * coefficient);
    }
    /**
     * Same rounding for a boxed Double; a null dp throws when it is unboxed for the sign test.
     */
    public static int dpToPx(Context context, Double dp) {
    	float coefficient = 0.5f; 
    	int sign = dp >= 0 ? 1 : -1;
    	float density = context.getResources().getDisplayMetrics().density;
    	return (int) (dp * density + sign * coefficient);
    }
}
