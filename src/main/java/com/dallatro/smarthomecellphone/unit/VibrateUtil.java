/*
 * Vibrates the device for the given number of milliseconds through the activity's vibrator system
 * service.
 */
package com.dallatro.smarthomecellphone.unit;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibrateUtil {
    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
