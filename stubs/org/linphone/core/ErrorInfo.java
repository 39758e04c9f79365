/*
 * Stand-in for the Linphone SIP engine API (org.linphone.core), as the app and the com.sipphone.sdk
 * stand-in use it. There is no SIP server or door unit here: a call goes through its states and
 * "connects" to nothing (no audio or video flows).
 */
package org.linphone.core;

/** The error a call ended with. */
public class ErrorInfo {
    private final Reason reason;

    public ErrorInfo(Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
