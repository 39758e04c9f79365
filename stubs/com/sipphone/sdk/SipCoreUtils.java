/*
 * Stand-in for the intercom SDK's helpers (com.sipphone.sdk.SipCoreUtils) around the SIP engine.
 */
package com.sipphone.sdk;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SipCoreUtils {

    /** True while a call is connected (also when paused or being updated). */
    public static boolean isCallEstablished(LinphoneCall call) {
        if (call == null) {
            return false;
        }
        LinphoneCall.State state = call.getState();
        return state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning
                || state == LinphoneCall.State.Paused || state == LinphoneCall.State.PausedByRemote
                || state == LinphoneCall.State.Pausing || state == LinphoneCall.State.Resuming
                || state == LinphoneCall.State.CallUpdatedByRemote;
    }

    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return new ArrayList<LinphoneCall>(Arrays.asList(lc.getCalls()));
    }

    /** The address's display name, else its user name, else its URI. */
    public static String getAddressDisplayName(LinphoneAddress address) {
        if (address == null) {
            return "";
        }
        if (address.getDisplayName() != null && address.getDisplayName().length() > 0) {
            return address.getDisplayName();
        }
        if (address.getUserName() != null && address.getUserName().length() > 0) {
            return address.getUserName();
        }
        return address.asStringUriOnly();
    }

    /** Volume keys change the call volume while the SIP engine runs; true when handled. */
    public static boolean onKeyVolumeAdjust(int keyCode) {
        if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                || !SipCoreManager.isInstanciated()) {
            return false;
        }
        AudioManager audioManager = (AudioManager) SipCoreManager.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /** Back sends the task to the background instead of closing the call screen; true when handled. */
    public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return false;
        }
        return activity.moveTaskToBack(true);
    }

    /** A call log timestamp (seconds) as text in the given SimpleDateFormat pattern. */
    public static String timestampToHumanDate(Context context, long timestamp, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timestamp * 1000));
        } catch (IllegalArgumentException e) {
            return new Date(timestamp * 1000).toString();
        }
    }
}
