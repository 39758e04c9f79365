/*
 * Stand-in for the Linphone SIP engine API (org.linphone.core), as the app and the com.sipphone.sdk
 * stand-in use it. There is no SIP server or door unit here: a call goes through its states and
 * "connects" to nothing (no audio or video flows).
 */
package org.linphone.core;

/** The record of a finished call. Times: start date as text, timestamp in seconds. */
public class LinphoneCallLog {

    public enum CallStatus {
        Success, Aborted, Missed, Declined
    }

    private final String callId;
    private final CallDirection direction;
    private final LinphoneAddress from;
    private final LinphoneAddress to;
    private final CallStatus status;
    private final String startDate;
    private final long timestamp;
    private final int callDuration;

    public LinphoneCallLog(String callId, CallDirection direction, LinphoneAddress from, LinphoneAddress to,
                           CallStatus status, String startDate, long timestamp, int callDuration) {
        this.callId = callId;
        this.direction = direction;
        this.from = from;
        this.to = to;
        this.status = status;
        this.startDate = startDate;
        this.timestamp = timestamp;
        this.callDuration = callDuration;
    }

    public String getCallId() {
        return callId;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public LinphoneAddress getTo() {
        return to;
    }

    public CallStatus getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Seconds the call was connected. */
    public int getCallDuration() {
        return callDuration;
    }
}
