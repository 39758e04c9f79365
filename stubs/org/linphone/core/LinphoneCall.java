/*
 * Stand-in for the Linphone SIP engine API (org.linphone.core), as the app and the com.sipphone.sdk
 * stand-in use it. There is no SIP server or door unit here: a call goes through its states and
 * "connects" to nothing (no audio or video flows).
 */
package org.linphone.core;

/** One call of a LinphoneCore. Its state changes are reported to the core's listeners. */
public class LinphoneCall {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, PausedByRemote, CallUpdatedByRemote,
        Error, CallEnd, CallReleased
    }

    public interface LinphoneCallListener {
        void onNextVideoFrameDecoded(LinphoneCall call);
    }

    private final String callId;
    private final CallDirection direction;
    private final LinphoneAddress remoteAddress;
    private final LinphoneCallParams remoteParams;
    private LinphoneCallParams currentParams;
    private State state = State.Idle;
    private Reason reason = Reason.None;
    private LinphoneCallListener listener;
    private final LinphonePlayer player = new LinphonePlayer();
    private final long startMillis = System.currentTimeMillis();
    private long connectedMillis;

    LinphoneCall(String callId, CallDirection direction, LinphoneAddress remoteAddress, boolean video) {
        this.callId = callId;
        this.direction = direction;
        this.remoteAddress = remoteAddress;
        this.remoteParams = new LinphoneCallParams(video, false);
        this.currentParams = new LinphoneCallParams(video, false);
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
        if ((state == State.Connected || state == State.StreamsRunning) && connectedMillis == 0) {
            connectedMillis = System.currentTimeMillis();
        }
    }

    public Reason getReason() {
        return reason;
    }

    void setReason(Reason reason) {
        this.reason = reason;
    }

    public ErrorInfo getErrorInfo() {
        return new ErrorInfo(reason);
    }

    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }

    /** A copy of the call's current media settings. */
    public LinphoneCallParams getCurrentParamsCopy() {
        return currentParams.copy();
    }

    void setCurrentParams(LinphoneCallParams params) {
        this.currentParams = params.copy();
    }

    /**
     * The listener is stored but never called in this stub, so onNextVideoFrameDecoded never
     * fires; Linphone calls it once a video frame of the call has been decoded.
     */
    public void setListener(LinphoneCallListener listener) {
        this.listener = listener;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public LinphonePlayer getPlayer() {
        return player;
    }

    /** False: no media negotiation takes place here. */
    public boolean mediaInProgress() {
        return false;
    }

    /** Zooms the received video; there is no video here, so nothing is drawn. */
    public void zoomVideo(float factor, float centerX, float centerY) {
    }

    String getCallId() {
        return callId;
    }

    CallDirection getDirection() {
        return direction;
    }

    long getStartMillis() {
        return startMillis;
    }

    int getConnectedSeconds() {
        return connectedMillis == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedMillis) / 1000);
    }
}
