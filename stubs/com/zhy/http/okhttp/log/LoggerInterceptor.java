/*
 * Stand-in for okhttputils' LoggerInterceptor: an OkHttp interceptor that logs each request and
 * its reply status under the given tag. (Part of the okhttputils stand-in.)
 */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {

    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, request.method() + " " + request.url());
        try {
            Response response = chain.proceed(request);
            Log.d(tag, response.code() + " " + response.message() + " <- " + request.url());
            return response;
        } catch (IOException e) {
            Log.d(tag, "failed " + request.url() + ": " + e);
            throw e;
        }
    }
}
