/*
 * Stand-in for the intercom SDK's door access (com.sipphone.sdk.access.WebKeyCaseApi), over the
 * access-control server (WebApiConstants.getHttpServer(), the gateway stand-in's HTTP side here):
 * getKeyCase asks GET /access/keys for the user's door units ({"keys":[{"dir","name"}]}), openDoor
 * GET /access/open for one of them. Answers come on the main thread.
 */
package com.sipphone.sdk.access;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WebKeyCaseApi {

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

    public void getKeyCase(final String tenantCode, final String uuid, final String user) {
        final onKeyCaseListener current = listener;
        if (current == null) {
            return;
        }
        current.onPreKeyCase();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WebReponse response = WebApiConstants.get("/access/keys", "tenantCode", tenantCode, "uuid", uuid, "user", user);
                final List<KeyInfo> keys = response.getStatusCode() == 200 ? readKeys(response.getBody()) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        current.onKeyCaseFinish(keys);
                        current.onPostKeyCase(response);
                    }
                });
            }
        }).start();
    }

    public void openDoor(final String tenantCode, final String uuid, final String user, final String localDirectory) {
        final onKeyCaseListener current = listener;
        if (current == null) {
            return;
        }
        current.onPreUnlock();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WebReponse response = WebApiConstants.get("/access/open", "tenantCode", tenantCode, "uuid", uuid,
                        "user", user, "dir", localDirectory);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        current.onPostUnlock(response);
                    }
                });
            }
        }).start();
    }

    private static List<KeyInfo> readKeys(String body) {
        List<KeyInfo> keys = new ArrayList<KeyInfo>();
        try {
            JSONArray list = new JSONObject(body).getJSONArray("keys");
            for (int i = 0; i < list.length(); i++) {
                JSONObject key = list.getJSONObject(i);
                keys.add(new KeyInfo(key.getString("dir"), key.getString("name")));
            }
        } catch (Exception e) {
            return null;
        }
        return keys;
    }
}
