/*
 * Stand-in for the Linphone SIP engine API (org.linphone.core), as the app and the com.sipphone.sdk
 * stand-in use it. There is no SIP server or door unit here: a call goes through its states and
 * "connects" to nothing (no audio or video flows).
 */
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The SIP engine: its calls, call log and audio settings. State changes are reported to the
 * listeners on the main thread. An outgoing call goes OutgoingInit, OutgoingProgress, and a second
 * later Connected, StreamsRunning; a door unit's call (receiveCall) is IncomingReceived until answered; terminateCall
 * ends a call (CallEnd, CallReleased) and logs it.
 */
public class LinphoneCore {

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LinphoneCoreListenerBase> listeners = new ArrayList<LinphoneCoreListenerBase>();
    private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
    private final List<LinphoneCallLog> callLogs = new ArrayList<LinphoneCallLog>();
    private final LinphoneAddress localAddress;
    private boolean speakerEnabled;
    private boolean micMuted;
    private Object videoWindow;
    private Object previewWindow;

    public LinphoneCore(LinphoneAddress localAddress) {
        this.localAddress = localAddress;
    }

    public synchronized void addListener(LinphoneCoreListenerBase listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    /** Places a call to the address; its states are reported as the call proceeds. */
    public LinphoneCall invite(LinphoneAddress to, boolean video) {
        final LinphoneCall call = new LinphoneCall(UUID.randomUUID().toString(), CallDirection.Outgoing, to, video);
        synchronized (this) {
            calls.add(call);
        }
        changeState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (call.getState() == LinphoneCall.State.OutgoingInit) {
                    changeState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
                }
            }
        });
        // the other side answers after a second's ring
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (call.getState() == LinphoneCall.State.OutgoingProgress) {
                    changeState(call, LinphoneCall.State.Connected, "Connected");
                    changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
                }
            }
        }, 1000);
        return call;
    }

    /**
     * A call from a door unit (what its INVITE does on a real engine): the call is
     * IncomingReceived until it is answered (acceptCallWithParams) or ended (terminateCall).
     */
    public LinphoneCall receiveCall(LinphoneAddress from, boolean video) {
        LinphoneCall call = new LinphoneCall(UUID.randomUUID().toString(), CallDirection.Incoming, from, video);
        synchronized (this) {
            calls.add(call);
        }
        changeState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /** Answers an incoming call with the given media settings. */
    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || call.getState() != LinphoneCall.State.IncomingReceived) {
            return false;
        }
        call.setCurrentParams(params);
        changeState(call, LinphoneCall.State.Connected, "Connected");
        changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        return true;
    }

    /** The call in progress, or null. */
    public synchronized LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            LinphoneCall.State state = call.getState();
            if (state != LinphoneCall.State.IncomingReceived && state != LinphoneCall.State.Paused
                    && state != LinphoneCall.State.PausedByRemote) {
                return call;
            }
        }
        return null;
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    /** The finished calls, newest first. */
    public synchronized LinphoneCallLog[] getCallLogs() {
        return callLogs.toArray(new LinphoneCallLog[0]);
    }

    public synchronized int getMissedCallsCount() {
        int missed = 0;
        for (LinphoneCallLog log : callLogs) {
            if (log.getStatus() == LinphoneCallLog.CallStatus.Missed) {
                missed++;
            }
        }
        return missed;
    }

    /**
     * Only stores the flag in this stub; in Linphone it also routes the call's audio to the
     * loudspeaker.
     */
    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    /**
     * Only stores the flag in this stub; Linphone also stops sending microphone audio on the call.
     */
    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /** Where received video is drawn (an AndroidVideoWindowImpl), or null. */
    public void setVideoWindow(Object window) {
        // The window is only stored and never read in this stub, whereas Linphone renders the
        // received video into it.
        videoWindow = window;
    }

    /** Where the camera preview is drawn (a SurfaceView), or null. */
    public void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    /** Media settings for a call, starting from the call's current ones. */
    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return call == null ? new LinphoneCallParams(false, false) : call.getCurrentParamsCopy();
    }

    /** Changes the media settings of an established call; 0 when done, -1 otherwise. */
    public int updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || (call.getState() != LinphoneCall.State.StreamsRunning
                && call.getState() != LinphoneCall.State.Connected)) {
            return -1;
        }
        call.setCurrentParams(params);
        changeState(call, LinphoneCall.State.StreamsRunning, "Call updated");
        return 0;
    }

    /** Ends a call: CallEnd, then CallReleased; the call is logged. */
    public void terminateCall(LinphoneCall call) {
        if (call == null) {
            return;
        }
        LinphoneCallLog.CallStatus status;
        LinphoneCall.State state = call.getState();
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased) {
            return;
        }
        if (state == LinphoneCall.State.IncomingReceived) {
            status = LinphoneCallLog.CallStatus.Declined;
            call.setReason(Reason.Declined);
        } else if (state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning
                || state == LinphoneCall.State.Paused || state == LinphoneCall.State.PausedByRemote) {
            status = LinphoneCallLog.CallStatus.Success;
        } else {
            status = LinphoneCallLog.CallStatus.Aborted;
        }
        boolean outgoing = call.getDirection() == CallDirection.Outgoing;
        LinphoneCallLog log = new LinphoneCallLog(call.getCallId(), call.getDirection(),
                outgoing ? localAddress : call.getRemoteAddress(), outgoing ? call.getRemoteAddress() : localAddress,
                status, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(call.getStartMillis())),
                call.getStartMillis() / 1000, call.getConnectedSeconds());
        synchronized (this) {
            callLogs.add(0, log);
            calls.remove(call);
        }
        changeState(call, LinphoneCall.State.CallEnd, "Call ended");
        changeState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    /** Sends a DTMF tone on the current call (e.g. '#' opens the door on a door unit). */
    public void sendDtmf(char number) {
        // Only logs the tone in this stub; Linphone sends it to the other side of the current
        // call.
        android.util.Log.i("LinphoneCore", "DTMF " + number + " on " + getCurrentCall());
    }

    /**
     * Always false, as this stub has no conferences; Linphone returns true while the core is
     * taking part in a conference.
     */
    public boolean isInConference() {
        return false;
    }

    private void changeState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.setState(state);
        final List<LinphoneCoreListenerBase> copy;
        synchronized (this) {
            copy = new ArrayList<LinphoneCoreListenerBase>(listeners);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCoreListenerBase listener : copy) {
                    listener.callState(LinphoneCore.this, call, state, message);
                }
            }
        });
    }
}
