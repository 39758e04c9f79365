/*
 * Stand-in for the intercom SDK's door access (com.sipphone.sdk.access.WebKeyCaseApi). There is no
 * access-control server or door unit here: the door units of the home are taken from the system
 * property "sipphone.keys" ("directory:name" pairs separated by ';', e.g. "101:Front door"; none
 * when unset). getKeyCase lists them; openDoor answers 200 for a listed directory and 404
 * otherwise. Answers come on the main thread.
 */
package com.sipphone.sdk.access;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class WebKeyCaseApi {

    /** The system property the door units are read from. */
    public static final String KEYS_PROPERTY = "sipphone.keys";

    public interface onKeyCaseListener {
        void onPreUnlock();

        void onPostUnlock(WebReponse response);

        void onPreKeyCase();

        void onKeyCaseFinish(List<KeyInfo> keys);

        void onPostKeyCase(WebReponse response);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private onKeyCaseListener listener;

    public WebKeyCaseApi(Context context) {
    }

    public void setOnKeyCaseListener(onKeyCaseListener listener) {
        this.listener = listener;
    }

    public void getKeyCase(String tenantCode, String uuid, String user) {
        final onKeyCaseListener current = listener;
        if (current == null) {
            return;
        }
        current.onPreKeyCase();
        final List<KeyInfo> keys = readKeys();
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onKeyCaseFinish(keys);
                current.onPostKeyCase(new WebReponse(200, keys.size() + " keys"));
            }
        });
    }

    public void openDoor(String tenantCode, String uuid, String user, final String localDirectory) {
        final onKeyCaseListener current = listener;
        if (current == null) {
            return;
        }
        current.onPreUnlock();
        boolean known = false;
        for (KeyInfo key : readKeys()) {
            if (key.getLocalDirectory().equals(localDirectory)) {
                known = true;
            }
        }
        final WebReponse response = known ? new WebReponse(200, "door " + localDirectory + " opened")
                : new WebReponse(404, "no door " + localDirectory);
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onPostUnlock(response);
            }
        });
    }

    static List<KeyInfo> readKeys() {
        List<KeyInfo> keys = new ArrayList<KeyInfo>();
        String setting = System.getProperty(KEYS_PROPERTY, "");
        for (String entry : setting.split(";")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                keys.add(new KeyInfo(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim()));
            }
        }
        return keys;
    }
}
