/*
 * Stand-in for okhttputils' GET request builder: url, query parameters, build().
 * (Part of the okhttputils stand-in; see OkHttpUtils.)
 */
package com.zhy.http.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lacks the library's headers, tag and id setters; only the url and params are kept.
 */
public class GetBuilder {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    GetBuilder() {
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Adds a query parameter; it is appended to the url, URL-encoded. */
    public GetBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, new LinkedHashMap<String, String>(params));
    }
}
