/*
 * Stand-in for the Xiaomi push SDK's receiver base class (com.xiaomi.mipush.sdk). There is no push
 * service here; whatever delivers a push broadcasts to the app's receiver with two extras:
 * "mipush_type" (passthrough, arrived, clicked, command, register) and "mipush_payload" (a
 * MiPushMessage, or a MiPushCommandMessage for command/register). onReceive hands it to the
 * matching callback.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_TYPE = "mipush_type";
    public static final String EXTRA_PAYLOAD = "mipush_payload";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (type == null) {
            return;
        }
        if (payload instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) payload;
            if (type.equals("passthrough")) {
                onReceivePassThroughMessage(context, message);
            } else if (type.equals("arrived")) {
                onNotificationMessageArrived(context, message);
            } else if (type.equals("clicked")) {
                onNotificationMessageClicked(context, message);
            }
        } else if (payload instanceof MiPushCommandMessage) {
            MiPushCommandMessage message = (MiPushCommandMessage) payload;
            if (type.equals("command")) {
                onCommandResult(context, message);
            } else if (type.equals("register")) {
                onReceiveRegisterResult(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
