/*
 * Stand-in for the Huawei push SDK's receiver base class (com.huawei.hms.support.api.push). There
 * is no push service here; whatever delivers a push broadcasts to the app's receiver with either a
 * "hms_token" extra (a new push token) or a "hms_msg" extra (the message bytes); onReceive hands it
 * to onToken or onPushMsg with the intent's extras.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String EXTRA_TOKEN = "hms_token";
    public static final String EXTRA_MESSAGE = "hms_msg";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (intent.hasExtra(EXTRA_TOKEN)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (intent.hasExtra(EXTRA_MESSAGE)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** True when the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }
}
