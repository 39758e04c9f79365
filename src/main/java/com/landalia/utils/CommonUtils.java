/*
 * Stateless static helpers: sleeping, checking and parsing digits, formatting device ids and
 * times, filtering device types, showing an alert with only an OK button, and mapping P2P account
 * reply codes to string resources.
 */
package com.landalia.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.app.res.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the camera module.
 */
public class CommonUtils {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the caught exception cleared, so callers can still
            // see the interruption; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** True for a non-empty string of digits. */
    public static boolean isNumeric(String text) {
        // null and empty text give false; "007" gives true, while "-1" and "1.5" give false.
        return text != null && text.length() > 0 && text.matches("[0-9]+");
    }

    /** The number the text holds, or 0 when it holds none. */
    public static int toInt(String text) {
        try {
            // trim lets " 42 " give 42; null, letters, or values outside the int range throw and
            // give 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A device id as shown to the user: without surrounding blanks, "" for none. */
    public static String formatDeviceId(String deviceId) {
        return deviceId == null ? "" : deviceId.trim();
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String formatTime(long millis) {
        // A new formatter is created on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * True for the device types the camera list handles: 2 NPC, 3 phone, 5 door bell, 7 IPC and
     * 1008 gateway camera.
     */
    public static boolean isSupportedDevice(int contactType, int subType) {
        return contactType == 2 || contactType == 3 || contactType == 5 || contactType == 7
                || contactType == 1008;
    }

    public static void showPromptDialog(Context context, int titleId, int messageId) {
        // The OK button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** True when a P2P account reply code has a message of its own (see getErrorMessage). */
    public static boolean hasErrorMessage(int errorCode) {
        // Example: 6 maps to a resource, so true; 5 maps to 0, so false.
        return getErrorMessage(errorCode) != 0;
    }

    /** The string resource for a P2P account reply code, or 0 when it has none. */
    public static int getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 4:
                return R.string.email_format_error;
            case 6:
                return R.string.phone_number_used;
            case 7:
                return R.string.email_used;
            case 9:
                return R.string.phone_format_error;
            case 27:
                return R.string.get_phone_code_too_times;
            default:
                return 0;
        }
    }
}
