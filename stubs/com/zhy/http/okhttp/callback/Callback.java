/*
 * Stand-in for okhttputils' callback base: parseNetworkResponse turns the reply into T on the
 * worker thread, then onResponse (or onError) is called on the main thread.
 * (Part of the okhttputils stand-in; see com.zhy.http.okhttp.OkHttpUtils.)
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lacks the library's onBefore, onAfter and inProgress hooks.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
