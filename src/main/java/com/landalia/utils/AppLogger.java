/*
 * Forwards each call, with its tag unchanged, to the android.util.Log method of the same level;
 * log is a second name for info.
 */
package com.landalia.utils;

import android.util.Log;

/**
 * Logging of the camera module, to the Android log.
 */
public class AppLogger {

    public static void verbose(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /** A plain log line, at info level. */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
