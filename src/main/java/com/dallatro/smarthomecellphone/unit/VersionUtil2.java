/*
 * getPackageInfo asks the package manager about the app's own package. The code and name getters
 * fall back to 0 and the empty string when that lookup fails. isIntroduceShown stores the version
 * code in private preferences. It answers true from the second call on for the same version, and
 * false again once the code changes.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version, read from the package manager: the version code (compared with
 * limits such as 541 and 560) and the version name (shown in the settings and sent with a login).
 */
public class VersionUtil2 {
    private static final String PREFS = "version_info";
    private static final String KEY_INTRODUCE = "introduce_shown_version";

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Whether the function introduction was already shown for the installed version. The first
     * query for a version answers false and records the version, since the callers show the
     * introduction on a false answer.
     */
    public static boolean isIntroduceShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int versionCode = getVersionCode(context);
        // The default of -1 means a first run never matches. E.g. with 560 stored and 561
        // installed, the answer is false and 561 is stored.
        if (prefs.getInt(KEY_INTRODUCE, -1) == versionCode) {
            return true;
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next call.
        prefs.edit().putInt(KEY_INTRODUCE, versionCode).apply();
        return false;
    }
}
