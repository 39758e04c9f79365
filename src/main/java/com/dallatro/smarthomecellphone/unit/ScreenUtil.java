/*
 * Width and height come from the display metrics of the context's resources. The dialog offset
 * comes from the platform's status_bar_height dimension.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, for laying out grids and placing dialogs and popups.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * How far a centred dialog is shifted: the height of the status bar, so the loading dialog
     * sits in the middle of the area below it.
     */
    public static int getDialogOffset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform resource is not found, and the offset is then
        // 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
