/*
 * One helper that sets an activity's layout and then, on KitKat and later, adds a window flag.
 */
package com.landalia.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Layout helper of the camera screens.
 */
public class ViewUtils {

    /** Sets the activity's layout and lets it draw under a translucent status bar (API 19+). */
    public static void setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        // Older versions lack this flag, so the layout is left as it was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
