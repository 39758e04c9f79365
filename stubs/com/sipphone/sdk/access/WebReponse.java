/*
 * Stand-in for the intercom SDK's web reply (com.sipphone.sdk.access): an HTTP-style status code
 * (200 OK) and body.
 */
package com.sipphone.sdk.access;

public class WebReponse {
    private final int statusCode;
    private final String body;

    public WebReponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "WebReponse{" + statusCode + ", " + body + "}";
    }
}
