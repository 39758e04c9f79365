/*
 * Stand-in for the Huawei push agent's log helper (com.huawei.android.hms.agent.common): writes to
 * the Android log under the tag "HMSAgent".
 */
package com.huawei.android.hms.agent.common;

import android.util.Log;

public class HMSAgentLog {
    public static void e(String message) {
        Log.e("HMSAgent", String.valueOf(message));
    }
}
