/*
 * Stand-in for the speech SDK: what its recognizer and synthesizer share here, the main-thread
 * handler their listeners hear from, the init report and the session parameters.
 */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechSession {

    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<String, String> parameters = new HashMap<String, String>();

    /** Tells the listener, on the main thread, whether the SDK was set up (0) or not (21001). */
    void reportInit(final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechUtility.getUtility() != null ? 0 : 21001);
                }
            });
        }
    }

    /** Stores a parameter; a null "params" clears all of them. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }
}
