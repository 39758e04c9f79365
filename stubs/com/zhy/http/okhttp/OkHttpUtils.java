/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), a thin layer over OkHttp 3: the app sets the
 * OkHttpClient once (initClient) and sends GET requests with a builder chain
 * get().url(..).addParams(..).build().execute(callback). Callbacks run on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

/**
 * Offers only get(); the library's post, put, delete, head and patch builders and cancelTag are
 * not here.
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private final OkHttpClient okHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        okHttpClient = client != null ? client : new OkHttpClient();
    }

    /** Makes the given client the one every request goes through. */
    public static OkHttpUtils initClient(OkHttpClient client) {
        // Replaces the instance on every call, whereas the library keeps the first instance and
        // ignores later clients.
        synchronized (OkHttpUtils.class) {
            instance = new OkHttpUtils(client);
        }
        return instance;
    }

    /** The shared instance; a default client is used when initClient was never called. */
    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(null);
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Starts a GET request. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** Runs the callback step on the main thread. */
    void deliver(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
