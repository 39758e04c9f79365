/*
 * Stand-in for the intercom SDK's user access (com.sipphone.sdk.access.WebUserApi): accessToken
 * asks the access-control server (WebApiConstants.getHttpServer(), the gateway stand-in's HTTP side
 * here) GET /access/token?uuid=&user= and hands its status and body to the listener on the main
 * thread; on 200 the user is the one the SIP engine calls from. No server set or no answer: 503.
 */
package com.sipphone.sdk.access;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WebUserApi {

    public interface onAccessTokenListener {
        void onPreAccessToken();

        void onPostAccessToken(WebReponse response);
    }

    private static String authorizedUser;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private onAccessTokenListener listener;

    public WebUserApi(Context context) {
    }

    public void setOnAccessTokenListener(onAccessTokenListener listener) {
        this.listener = listener;
    }

    public void accessToken(final String uuid, final String user) {
        final onAccessTokenListener current = listener;
        if (current != null) {
            current.onPreAccessToken();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WebReponse response = WebApiConstants.get("/access/token", "uuid", uuid, "user", user);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getStatusCode() == 200) {
                            synchronized (WebUserApi.class) {
                                authorizedUser = user;
                            }
                        }
                        if (current != null) {
                            current.onPostAccessToken(response);
                        }
                    }
                });
            }
        }).start();
    }

    /** The user of the last accepted accessToken, or null. */
    public static synchronized String getAuthorizedUser() {
        return authorizedUser;
    }
}
