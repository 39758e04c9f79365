/*
 * Wrappers around Toast.makeText(...).show(), taking a resource id or a text, with a short
 * duration by default or an explicit one such as Toast.LENGTH_LONG. They must run on a thread that
 * has a Looper, usually the main thread.
 */
package com.landalia.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the camera module.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
