/*
 * Stand-in for the intercom SDK's settings (com.sipphone.sdk.SipCorePreferences): video calls are
 * on, video asked for by the other side is not accepted without the user.
 */
package com.sipphone.sdk;

public class SipCorePreferences {

    private static SipCorePreferences instance;

    private boolean videoEnabled = true;
    private boolean acceptVideoRequests = false;

    public static synchronized SipCorePreferences instance() {
        if (instance == null) {
            instance = new SipCorePreferences();
        }
        return instance;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return acceptVideoRequests;
    }
}
