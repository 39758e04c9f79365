/*
 * Forwards the push SDK's log output to the Android debug log under one fixed tag, passing the
 * throwable along when there is one.
 */
package com.dallatro.smarthomecellphone.unit;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

 class PushLogger implements LoggerInterface {
    @Override
    public void log(String content, Throwable t) {
        Log.d("PushApplication", content, t);
    }

    @Override
    public void log(String content) {
        Log.d("PushApplication", content);
    }
}
