/*
 * Sets a screen's font scale and the matching text density.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Applies the text size chosen in FontSizeSetActivity (a font scale, 1 = normal) to a screen
 * before its layout is inflated.
 */
public class FontScaler {

	public static void applyFontSize(Activity activity, float scale) {
		Configuration config = activity.getResources().getConfiguration();
		config.fontScale = scale;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// scaledDensity drives sp text sizes. For example, a scale of 1.2 on a screen with density
		// 2.0 gives 2.4 pixels per sp.
		metrics.scaledDensity = config.fontScale * metrics.density;
		// Only views inflated after this update use the new size, so call it before
		// setContentView.
		activity.getBaseContext().getResources().updateConfiguration(config, metrics);
	}
}
