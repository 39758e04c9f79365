/*
 * Stand-in for the Linphone SIP engine API (org.linphone.core), as the app and the com.sipphone.sdk
 * stand-in use it. There is no SIP server or door unit here: a call goes through its states and
 * "connects" to nothing (no audio or video flows).
 */
package org.linphone.core;

/** The media settings of a call. */
public class LinphoneCallParams {
    private boolean videoEnabled;
    private boolean lowBandwidth;

    public LinphoneCallParams(boolean videoEnabled, boolean lowBandwidth) {
        this.videoEnabled = videoEnabled;
        this.lowBandwidth = lowBandwidth;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isLowBandwidthEnabled() {
        return lowBandwidth;
    }

    LinphoneCallParams copy() {
        return new LinphoneCallParams(videoEnabled, lowBandwidth);
    }
}
