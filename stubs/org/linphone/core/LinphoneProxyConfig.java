/*
 * Stand-in for the Linphone SIP engine API (org.linphone.core), as the app and the com.sipphone.sdk
 * stand-in use it. There is no SIP server or door unit here: a call goes through its states and
 * "connects" to nothing (no audio or video flows).
 */
package org.linphone.core;

/** The SIP account a registration is for: identity and server. */
public class LinphoneProxyConfig {
    private final String identity;
    private final String proxy;

    public LinphoneProxyConfig(String identity, String proxy) {
        this.identity = identity;
        this.proxy = proxy;
    }

    @Override
    public String toString() {
        return "LinphoneProxyConfig{" + identity + " via " + proxy + "}";
    }
}
