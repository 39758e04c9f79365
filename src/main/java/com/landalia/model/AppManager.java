/*
 * Thin layer over private SharedPreferences: generic string access to any file, plus typed
 * settings in the file "gwell". Every write uses commit(), so the value is on disk before the call
 * returns. Per-device flags use a key made of a prefix plus the device id, so each device has its
 * own entry. A single lazily created instance also holds a list of activities for removeActivity.
 */
package com.landalia.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera module's saved settings (recent P2P logins, remember-password choices, per-device
 * flags) in preference files, and its open activities.
 */
public class AppManager {

    /** Preference file of the settings below. */
    private static final String PREFS = "gwell";

    private static AppManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Every accessor opens the named file again; within a process, Android returns the same
     * SharedPreferences object for the same name.
     */
    private SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    /** The stored text, or "" when none was stored. */
    public String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    /** 0 phone, 1 e-mail. */
    public void setRecentLoginType(Context context, int type) {
        prefs(context, PREFS).edit().putInt("recentLoginType", type).commit();
    }

    public int getRecentLoginType(Context context) {
        // Defaults to 0, the phone login, when no type was saved.
        return prefs(context, PREFS).getInt("recentLoginType", 0);
    }

    public boolean isRememberPhonePwd(Context context) {
        // Defaults to true, so passwords are remembered until the user turns this off.
        return prefs(context, PREFS).getBoolean("rememberPhonePwd", true);
    }

    public void setRememberPhonePwd(Context context, boolean remember) {
        prefs(context, PREFS).edit().putBoolean("rememberPhonePwd", remember).commit();
    }

    public boolean isRememberEmailPwd(Context context) {
        return prefs(context, PREFS).getBoolean("rememberEmailPwd", true);
    }

    public void setRememberEmailPwd(Context context, boolean remember) {
        prefs(context, PREFS).edit().putBoolean("rememberEmailPwd", remember).commit();
    }

    /** Whether the "alarm receiver list is full" prompt was shown for that device. */
    public boolean isAlarmLimitShown(Context context, String deviceId) {
        // Key example: device "123" uses "alarmLimitShown_123"; a device that was never marked
        // reads false.
        return prefs(context, PREFS).getBoolean("alarmLimitShown_" + deviceId, false);
    }

    public void setAlarmLimitShown(String deviceId, boolean shown, Context context) {
        prefs(context, PREFS).edit().putBoolean("alarmLimitShown_" + deviceId, shown).commit();
    }

    /** Records whether this account is among the device's alarm receivers. */
    public void refreshDeviceState(String deviceId, boolean bound, Context context) {
        prefs(context, PREFS).edit().putBoolean("alarmBound_" + deviceId, bound).commit();
    }

    /** Forgets an activity; finishes it too when finish is true. */
    public void removeActivity(Activity activity, boolean finish) {
        // Removing an activity that is not in the list does nothing, but finish still runs when
        // requested.
        activities.remove(activity);
        if (finish) {
            activity.finish();
        }
    }
}
