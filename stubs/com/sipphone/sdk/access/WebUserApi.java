/*
 * Stand-in for the intercom SDK's user access (com.sipphone.sdk.access.WebUserApi). There is no
 * access-control server here: accessToken answers locally, 200 when a server address, a uuid and a
 * user name are given (the user is then the one the SIP engine calls from), 401 otherwise. The
 * answer comes on the main thread.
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

    public void accessToken(String uuid, final String user) {
        final onAccessTokenListener current = listener;
        if (current != null) {
            current.onPreAccessToken();
        }
        final boolean ok = WebApiConstants.getHttpServer() != null && uuid != null && uuid.length() > 0
                && user != null && user.length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    synchronized (WebUserApi.class) {
                        authorizedUser = user;
                    }
                }
                if (current != null) {
                    current.onPostAccessToken(ok ? new WebReponse(200, "{\"token\":\"" + Integer.toHexString(user.hashCode()) + "\"}")
                            : new WebReponse(401, "{\"error\":\"uuid and user required\"}"));
                }
            }
        });
    }

    /** The user of the last accepted accessToken, or null. */
    public static synchronized String getAuthorizedUser() {
        return authorizedUser;
    }
}
