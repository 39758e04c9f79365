/*
 * Stand-in for the vivo push SDK's receiver base class (com.vivo.push.sdk). There is no push
 * service here; whatever delivers a push broadcasts to the app's receiver with either a
 * "vivo_reg_id" extra (the registration id) or a "vivo_notification" extra (a tapped
 * UPSNotificationMessage); onReceive hands it to the matching callback.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_REG_ID = "vivo_reg_id";
    public static final String EXTRA_NOTIFICATION = "vivo_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (intent.getSerializableExtra(EXTRA_NOTIFICATION) instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context,
                    (UPSNotificationMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION));
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);
}
