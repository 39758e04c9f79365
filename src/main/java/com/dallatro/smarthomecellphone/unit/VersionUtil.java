/*
 * Compares dotted major.minor.patch version strings numerically, with wrappers that compare the
 * application's current URL string against a fixed or a given version. The result is 1 when the
 * first is at least the second and 0 when it is lower. It is -1 for a null activity, a null value
 * or a malformed string.
 */
package com.dallatro.smarthomecellphone.unit;

import android.app.Activity;

public class VersionUtil {
    private static String appVersion = "2.3.6";

    public static int compareAppVersion(Activity appactivity) {
        if (appactivity == null) {
            return -1;
        }
        SysApplication app = (SysApplication) appactivity.getApplication();
        // The getCurrentUrl value is compared as a version string, so it must have the x.y.z form
        // or the result is -1.
        String curUrl = app.getCurrentUrl();
        return compareVersions(curUrl, appVersion);
    }

    public static int compareWithActivity(Activity appactivity, String version) {
        if (appactivity == null) {
            return -1;
        }
        SysApplication app = (SysApplication) appactivity.getApplication();
        String curUrl = app.getCurrentUrl();
        return compareVersions(curUrl, version);
    }

    /**
     * 比较两个版本
     *
     * @param version1 版本1
     * @param version2 版本2
     * @return 1:version1 >= version2, 0:version1 < version2, -1:版本格式无效
     */
    public static int compareVersions(String version1, String version2) {
        if (version2 == null || version1 == null) {
            return -1;
        }
        version1 = version1.replace(".", ":");
        version2 = version2.replace(".", ":");
        String[] versionArr1 = version1.split(":");
        String[] versionArr2 = version2.split(":");
        if (versionArr1 == null || versionArr2 == null ||
                versionArr1.length != 3 || versionArr2.length != 3) {
            return -1;
        }
        int[] tempVersion1 = new int[3];
        int[] tempVersion2 = new int[3];
        for (int i = 0; i < 3; i++) {
            try {
                // Every part must parse as an integer, so "2.3.beta" returns -1; parts compare
                // numerically, so "2.10.0" ranks above "2.9.9".
                tempVersion1[i] = Integer.parseInt(versionArr1[i]);
                tempVersion2[i] = Integer.parseInt(versionArr2[i]);
            } catch (Exception e) {
                return -1;
            }
        }
        if (tempVersion1[0] == tempVersion2[0]) {
            if (tempVersion1[1] == tempVersion2[1]) {
                // Equal versions return 1; for example, 2.3.6 against 2.3.6 gives 1.
                return tempVersion1[2] >= tempVersion2[2] ? 1 : 0;
            } else if (tempVersion1[1] > tempVersion2[1]) {
                return 1;
            } else {
                return 0;
            }
        } else if (tempVersion1[0] > tempVersion2[0]) {
            return 1;
        } else {
            return 0;
        }
    }
}
