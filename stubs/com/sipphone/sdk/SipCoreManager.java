/*
 * Stand-in for the intercom SDK's engine manager (com.sipphone.sdk.SipCoreManager). SipService
 * creates it; it owns the LinphoneCore (org.linphone.core stand-in). Calls go to
 * "sip:<number>@<access server host>" from the user accepted by WebUserApi and connect to
 * nothing (no audio or video). Audio routing only records where the sound would go.
 */
package com.sipphone.sdk;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.sipphone.sdk.access.WebApiConstants;
import com.sipphone.sdk.access.WebUserApi;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;

public class SipCoreManager {

    private static SipCoreManager instance;

    private final Context context;
    private final LinphoneCore core;

    private SipCoreManager(Context context) {
        this.context = context;
        String user = WebUserApi.getAuthorizedUser();
        this.core = new LinphoneCore(LinphoneAddress.parse(user == null ? "anonymous" : user, null,
                WebApiConstants.getHost()));
    }

    static synchronized void createAndStart(Context context) {
        if (instance == null) {
            instance = new SipCoreManager(context);
        }
    }

    static synchronized void destroy() {
        if (instance != null) {
            for (LinphoneCall call : instance.core.getCalls()) {
                instance.core.terminateCall(call);
            }
        }
        instance = null;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized SipCoreManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SipCoreManager not instantiated");
        }
        return instance;
    }

    /** The engine; fails when SipService has not started it. */
    public static synchronized LinphoneCore getLc() {
        return getInstance().core;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.core;
    }

    /** The stand-in has no proximity sensor handling: the screen stays as it is. */
    public static void startProximitySensorForActivity(Activity activity) {
    }

    public static void stopProximitySensorForActivity(Activity activity) {
    }

    Context getContext() {
        return context;
    }

    /** Calls a number or SIP address, showing name for the other side. */
    public void newOutgoingCall(String to, String displayName) {
        LinphoneAddress address = LinphoneAddress.parse(to, displayName, WebApiConstants.getHost());
        core.invite(address, SipCorePreferences.instance().isVideoEnabled());
    }

    public void newOutgoingCall(AddressType address) {
        newOutgoingCall(address.getText().toString(), address.getDisplayedName());
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        return core.acceptCallWithParams(call, params);
    }

    /** Adds video to the current call; false when there is no call to update or it has video. */
    public boolean addVideo() {
        LinphoneCall call = core.getCurrentCall();
        if (call == null || call.getCurrentParamsCopy().getVideoEnabled()) {
            return false;
        }
        LinphoneCallParams params = call.getCurrentParamsCopy();
        params.setVideoEnabled(true);
        return core.updateCall(call, params) == 0;
    }

    /** Stops (true) or resumes sending the local camera; there is no camera stream here. */
    public void stopLocalVideo(boolean stop) {
    }

    public void routeAudioToSpeaker() {
        routeAudio(true);
    }

    public void routeAudioToReceiver() {
        routeAudio(false);
    }

    private void routeAudio(boolean speaker) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(speaker);
        }
    }
}
