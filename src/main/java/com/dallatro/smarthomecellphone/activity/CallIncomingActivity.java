package com.dallatro.smarthomecellphone.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.ItemOption;
import com.landalia.utils.ToastUtils;
import com.sipphone.sdk.BluetoothManager;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipCorePreferences;
import com.sipphone.sdk.SipCoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphonePlayer;

public class CallIncomingActivity extends BaseActivity {

    private static CallIncomingActivity instance;

    private GridView funGrid;

    private CallFunctionAdapter funAdapter;
    private VideoCallFragment videoFragment;
    private AudioFragment audioFragment;
    private LinphoneCall call;
    private TextView addressText;

    private ImageView cameraImage;
    private boolean callReady;
    private boolean speakerOn = false;
    private boolean micMuted = false;
    private boolean incoming = true;

    public static void start(Context context, boolean isComing) {
        Intent intent = new Intent(context, CallIncomingActivity.class);
        intent.putExtra("isComing", isComing);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_call_incoming);
        bindViews();

        // If the extra is missing, the screen defaults to incoming mode, so answering is possible.
        incoming = getIntent().getBooleanExtra("isComing",true);

        if (incoming) {
            setupIncomingCall();
        } else {
            setupOutgoingCall();
        }
    }

    private void showCallFragment() {

        Fragment videoCallFragment;
        boolean isVideoCall = isVideoCall(SipCoreManager.getLc().getCurrentCall());

        if (isVideoCall) {
            videoCallFragment = new VideoCallFragment();
            videoFragment = (VideoCallFragment) videoCallFragment;
            // Video calls start with the speaker on, so the first toggleSpeaker tap switches to
            // the earpiece.
            speakerOn = true;
        } else {
            videoCallFragment = new AudioFragment();
            audioFragment = (AudioFragment) videoCallFragment;
        }

        if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable())
            BluetoothManager.getInstance().routeAudioToBluetooth();
        videoCallFragment.setArguments(getIntent().getExtras());

        // This is the first fragment in the container, so it uses add. Later switches use replace.
        // The commit allows state loss because this can run from core callbacks after the
        // activity's state has been saved.
        getFragmentManager().beginTransaction().add(R.id.container, videoCallFragment).commitAllowingStateLoss();


        markCallReady();
        playIntentFile();

        // Once the next remote video frame is decoded, local video is stopped.
        if (SipCoreManager.getLc().getCurrentCall() != null)
            SipCoreManager.getLc().getCurrentCall().setListener(new LinphoneCall.LinphoneCallListener() {

                @Override
                public void onNextVideoFrameDecoded(LinphoneCall linphoneCall) {
                    SipCoreManager.getInstance().stopLocalVideo(true);
                }
            });

        // The proximity sensor is only used for audio-only calls outside a conference. During
        // video the screen has to stay usable.
        if (!isVideoCall(SipCoreManager.getLc().getCurrentCall()) && !SipCoreManager.getLc().isInConference()) {
            SipCoreManager.startProximitySensorForActivity(this);
            onCallSetupDone();
        }

    }

    private void markCallReady() {
        callReady = true;
    }

    /**
     * A null call counts as not video. The check uses the call's current, negotiated params, not
     * the requested ones.
     */
    private boolean isVideoCall(LinphoneCall call) {
        return call != null ? call.getCurrentParamsCopy().getVideoEnabled() : false;
    }

    /**
     * Calls that have ended or been released are ignored, so a late StreamsRunning from a finished
     * call cannot change the layout.
     */
    private void updateVideo(boolean videoEnabled) {
        LinphoneCall call = SipCoreManager.getLc().getCurrentCall();
        if (call == null || call.getState() == LinphoneCall.State.CallEnd ||
                call.getState() == LinphoneCall.State.CallReleased) {
            return;
        }

        if (!videoEnabled) {

            switchToAudioCall();

        } else {

            // When the remote side reports low bandwidth, video is refused with a message and
            // nothing else changes.
            if (call.getRemoteParams().isLowBandwidthEnabled()) {
                ToastUtils.show(this, getString(R.string.error_low_bandwidth));
                return;
            }

            SipCoreManager.getInstance().addVideo();

            // The speaker and the video layout are only switched when the video fragment is not
            // already showing, which avoids recreating it on every StreamsRunning.
            if (videoFragment == null || !videoFragment.isVisible()) {
                enableSpeakerVideo();
            }
        }
    }

    /**
     * Routes audio to the speaker only when no Bluetooth headset is available. The proximity
     * sensor is always stopped and the video fragment always shown.
     */
    private void enableSpeakerVideo() {
        // There is a bluetooth headset connected, we don't want to use speaker.
        if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            Logger.logWarn("CallIncomingActivity", "Bluetooth not available, using speaker");
            SipCoreManager.getInstance().routeAudioToSpeaker();
            speakerOn = true;
        }

        SipCoreManager.stopProximitySensorForActivity(this);
        showVideoFragment();
    }

    private void switchToAudioCall() {

        SipCoreManager.startProximitySensorForActivity(this);

        showAudioFragment();

        onCallSetupDone();
    }

    /**
     * Replaces whatever fragment is in the container. Commit failures are swallowed, so the screen
     * keeps its previous layout.
     */
    private void showAudioFragment() {
        audioFragment = new AudioFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, audioFragment);
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            //do nothing
        }
    }

    private void showVideoFragment() {
        videoFragment = new VideoCallFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, videoFragment);
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The static instance points at the most recently resumed screen.
        instance = this;
    }

    private void setupVideoCall() {

        cameraImage.setVisibility(View.GONE);
        markCallReady();
        playIntentFile();

        if (SipCoreManager.getLc().getCurrentCall() != null)
            SipCoreManager.getLc().getCurrentCall().setListener(new LinphoneCall.LinphoneCallListener() {

                @Override
                public void onNextVideoFrameDecoded(LinphoneCall linphoneCall) {
                    SipCoreManager.getInstance().stopLocalVideo(true);
                }
            });

        if (!isVideoCall(SipCoreManager.getLc().getCurrentCall()) && !SipCoreManager.getLc().isInConference()) {
            SipCoreManager.startProximitySensorForActivity(this);
            onCallSetupDone();
        }

    }

    /**
     * Registers a listener that closes the screen when no calls remain or the tracked call ends.
     * Then it picks the first call in any outgoing state. If no such call exists, the screen
     * finishes.
     */
    private void setupOutgoingCall() {

        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(new LinphoneCoreListenerBase() {
                @Override
                public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state,
                                      String message) {
                    super.callState(lc, call, state, message);

                    // This listener receives state changes for every call, so the count decides
                    // whether the screen still has anything to show.
                    if (SipCoreManager.getLc().getCallsNb() == 0) {
                        finish();
                    } else {
                        if (call == CallIncomingActivity.this.call && LinphoneCall.State.CallEnd == state) {
                            finish();
                        }

                        // The Connected check applies only to the tracked call, but StreamsRunning
                        // matches any call. Remote params are always read from the tracked call,
                        // not from the call in the callback.
                        if ((call == CallIncomingActivity.this.call && LinphoneCall.State.Connected == state) || LinphoneCall.State.StreamsRunning == state) {
                            LinphoneCallParams params = CallIncomingActivity.this.call.getRemoteParams();
                            if (params != null && params.getVideoEnabled() && SipCorePreferences.instance()
                                    .shouldAutomaticallyAcceptVideoRequests()) {
                                // From here on, outgoingListener also receives state changes, so
                                // pausing and resuming switch between the audio and video layouts.
                                lc.addListener(outgoingListener);
                                setupVideoCall();
                            }
                        }

                    }
                }

            });
        }

        if (SipCoreManager.getLcIfManagerNotDestroyedOrNull() != null) {
            List<LinphoneCall> calls = SipCoreUtils.getLinphoneCalls(SipCoreManager.getLc());
            for (LinphoneCall linphoneCall : calls) {
                if (LinphoneCall.State.OutgoingInit == linphoneCall.getState() ||
                        LinphoneCall.State.OutgoingProgress == linphoneCall.getState() ||
                        LinphoneCall.State.OutgoingRinging == linphoneCall.getState() ||
                        LinphoneCall.State.OutgoingEarlyMedia == linphoneCall.getState()) {
                    call = linphoneCall;
                    break;
                }

            }
        }
        if (call == null) {
            Logger.logError("CallIncomingActivity", "Couldn't find outgoing call");
            finish();
        } else {
            LinphoneAddress lAddress = call.getRemoteAddress();
            addressText.setText(SipCoreUtils.getAddressDisplayName(lAddress));
        }
    }

    /**
     * Tracks the first call still in IncomingReceived. If there is none, the screen closes right
     * away.
     */
    private void setupIncomingCall() {
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(incomingListener);
        }

        if (SipCoreManager.getLcIfManagerNotDestroyedOrNull() != null) {
            List<LinphoneCall> calls = SipCoreUtils.getLinphoneCalls(SipCoreManager.getLc());
            for (LinphoneCall linphoneCall : calls) {
                if (LinphoneCall.State.IncomingReceived == linphoneCall.getState()) {
                    call = linphoneCall;
                    break;
                }
            }
        }
        if (call == null) {
            Logger.logError("CallIncomingActivity", "Couldn't find incoming call");
            finish();
        } else {
            LinphoneAddress lAddress = call.getRemoteAddress();
            addressText.setText(SipCoreUtils.getAddressDisplayName(lAddress));
        }
    }

    /**
     * Only runs for a VIEW intent during a video call. It plays the intent's file into the call's
     * player.
     */
    private void playIntentFile() {
        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Ensure we are in video call
            LinphoneCall call = SipCoreManager.getLc().getCurrentCall();
            if (call != null) {
                boolean isVideoCall = isVideoCall(call);
                if (!isVideoCall) {
                    return;
                }
                LinphonePlayer player = call.getPlayer();
                final String path = intent.getData().getPath();
                Logger.logInfo("CallIncomingActivity", "Openning " + path);
                if (player.open(path, new LinphonePlayer.Listener() {
                    @Override
                    public void endOfFile(org.linphone.core.LinphonePlayer linphonePlayer) {
                        // The player closes itself when the file ends.
                        linphonePlayer.close();
                    }
                }) == -1) {
                    String errorMsg = "Could not open " + path;
                    Logger.logError("CallIncomingActivity", errorMsg);
                    ToastUtils.show(this, errorMsg);
                } else {
                    Logger.logInfo("CallIncomingActivity", "Start playing");
                    // If start fails, the already opened player is closed again.
                    if (player.start() == -1) {
                        player.close();
                        String errorMsg = "Could not start playing " + path;
                        Logger.logError("CallIncomingActivity", errorMsg);
                        ToastUtils.show(this, errorMsg);
                    }
                }
            }
        }
    }

    private void bindViews() {
        funGrid = (GridView) findViewById(R.id.grid_bo);
        addressText = (TextView) findViewById(R.id.tv_call_address);
        cameraImage = (ImageView) findViewById(R.id.img_camera);

        funAdapter = new CallFunctionAdapter();
        funGrid.setAdapter(funAdapter);

        funGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from an action, for example when no current call exists, is
                // printed and does not reach the click handler.
                try {
                    handleFunction(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are handled first, then back-to-home, and only then the default key
        // handling.
        return SipCoreUtils.onKeyVolumeAdjust(keyCode) ||
                SipCoreUtils.onKeyBackGoHome(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    class CallFunctionAdapter extends BaseAdapter {

        public List<ItemOption> items;

        public CallFunctionAdapter() {
            super();
            items = new ArrayList<>();

            // The order of these items fixes the positions that handleFunction dispatches on (0
            // decline through 5 video). Inserting or reordering items changes which action each
            // tap runs.
            items.add(new ItemOption(getString(R.string.acs_decline), true, R.drawable.sip_decline, R.drawable.sip_decline));
            items.add(new ItemOption(getString(R.string.acs_answer), true, R.drawable.sip_answer, R.drawable.sip_answer));
            items.add(new ItemOption(getString(R.string.acs_open), true, R.drawable.sip_opendoor, R.drawable.sip_opendoor));
            items.add(new ItemOption(getString(R.string.acs_volume), true, R.drawable.sip_voice, R.drawable.sip_voice_no));
            items.add(new ItemOption(getString(R.string.acs_voice), true, R.drawable.sip_speaker, R.drawable.sip_speaker_no));
            items.add(new ItemOption(getString(R.string.acs_videotape), true, R.drawable.sip_recording, R.drawable.sip_recording));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(CallIncomingActivity.this, R.layout.item_call_incoming_fun, null);
            TextView funText = (TextView) view.findViewById(R.id.tv_fun);
            ImageView funImage = (ImageView) view.findViewById(R.id.imv_fun);

            funText.setText(items.get(position).getLabel());

            // The resource from getCount is shown while the item is enabled, and the one from
            // getLimit while it is disabled.
            if (items.get(position).getEnabled())
            funImage.setImageResource(items.get(position).getCount());
            else
            funImage.setImageResource(items.get(position).getLimit());

            return view;
        }
    }

    private void toggleSpeaker() {
        // Ignored until the call is ready. The item at position 3 mirrors speakerOn.
        if (callReady) {
            speakerOn = !speakerOn;
            if (speakerOn) {
                SipCoreManager.getInstance().routeAudioToSpeaker();
                SipCoreManager.getLc().enableSpeaker(speakerOn);
                funAdapter.items.get(3).setEnabled(true);
                funAdapter.notifyDataSetChanged();
            } else {
                Logger.logDebug("CallIncomingActivity", "Toggle speaker off, routing back to earpiece");
                SipCoreManager.getInstance().routeAudioToReceiver();
                funAdapter.items.get(3).setEnabled(false);
                funAdapter.notifyDataSetChanged();
            }
        }
    }

    private void toggleMic() {
        LinphoneCore lc = SipCoreManager.getLc();
        micMuted = !micMuted;

        lc.muteMic(micMuted);
        // The item at position 4 is enabled while the mic is not muted.
        if (micMuted) {

            funAdapter.items.get(4).setEnabled(false);
            funAdapter.notifyDataSetChanged();
        } else {

            funAdapter.items.get(4).setEnabled(true);
            funAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True removes video from the current call by updating it with a copy of its params without
     * video. False asks to add video, unless the remote side reports low bandwidth.
     */
    private void toggleVideo(boolean MainVideo) {
        LinphoneCall call = SipCoreManager.getLc().getCurrentCall();
        if (call != null) {
            if (MainVideo) {
                LinphoneCallParams params = call.getCurrentParamsCopy();
                params.setVideoEnabled(false);
                SipCoreManager.getLc().updateCall(call, params);
            } else {

                if (call.getRemoteParams().isLowBandwidthEnabled()) {
                    ToastUtils.show(this, getString(R.string.error_low_bandwidth));
                    return;
                }

                SipCoreManager.getInstance().addVideo();
            }
        }
    }

    private void handleFunction(int position) {

        if (position == 0) {
            hangUp();
        } else if (position == 1) {
            // Answering only applies in incoming mode. In outgoing mode the tap does nothing.
            if (incoming) {
                cameraImage.setVisibility(View.GONE);
                acceptCall();
            }

        } else if (position == 2) {
            // Sends DTMF '#' on the current call.
            SipCoreManager.getLc().sendDtmf('#');

        } else if (position == 3) {
            toggleSpeaker();

        } else if (position == 4) {
            toggleMic();

        } else if (position == 5) {
            toggleVideo(isVideoCall(SipCoreManager.getLc().getCurrentCall()));
        }
    }

    /**
     * Accepts with params created for this call. The call fragment is only shown when the remote
     * side offers video and the preference auto-accepts video. Otherwise this screen stays as it
     * is.
     */
    private void acceptCall() {

        LinphoneCallParams params = SipCoreManager.getLc().createCallParams(call);

        if (!SipCoreManager.getInstance().acceptCallWithParams(call, params)) {
            ToastUtils.show(this, R.string.couldnt_accept_call);
        } else {

            LinphoneCallParams remoteParams = call.getRemoteParams();
            if (remoteParams != null && remoteParams.getVideoEnabled() && SipCorePreferences.instance()
                    .shouldAutomaticallyAcceptVideoRequests()) {
                showCallFragment();
            }
        }
    }

    private LinphoneCoreListenerBase incomingListener = new LinphoneCoreListenerBase() {

        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state,
                              String message) {
            super.callState(lc, call, state, message);

            Logger.logError("CallIncomingActivity state ", state + "");

            // Ending the tracked call closes the screen, and so does running out of calls
            // entirely.
            if (call == CallIncomingActivity.this.call && LinphoneCall.State.CallEnd == state) {
                finish();
            }

            if (SipCoreManager.getLc().getCallsNb() == 0) {
                finish();
            } else {
                if (state != LinphoneCall.State.IncomingReceived) {

                    if (state == LinphoneCall.State.Paused || state == LinphoneCall.State.PausedByRemote || state == LinphoneCall.State.Pausing ){
                        if (SipCoreManager.getLc().getCurrentCall() != null) {
                        }

                        if (isVideoCall(call)) {
                        }
                    }

                    if (state == LinphoneCall.State.Resuming) {
                        if (SipCorePreferences.instance().isVideoEnabled() && call.getCurrentParamsCopy().getVideoEnabled()) {
                            enableSpeakerVideo();
                        }

                        if (SipCoreManager.getLc().getCurrentCall() != null) {
                        }
                    }

                    if (state == LinphoneCall.State.StreamsRunning) {
                        SipCoreManager.getLc().enableSpeaker(SipCoreManager.getLc().isSpeakerEnabled());

                        updateVideo(isVideoCall(call));

                        if (SipCorePreferences.instance().isVideoEnabled()) {
                            if (!call.mediaInProgress()) {
                            }
                        }

                        // The first enableSpeaker call keeps the core's current setting, but this
                        // one then forces the speaker on whenever streams start running.
                        SipCoreManager.getLc().enableSpeaker(true);

                        // Resync from the core so the next toggleMic flips the real mute state
                        // rather than a stale local flag.
                        micMuted = SipCoreManager.getLc().isMicMuted();
                    }
                }
            }
        }
    };

    private LinphoneCoreListenerBase outgoingListener = new LinphoneCoreListenerBase() {

        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state,
                              String message) {
            if (SipCoreManager.getLc().getCallsNb() == 0) {
                finish();
            } else if (state != LinphoneCall.State.IncomingReceived) {

                if (state == LinphoneCall.State.Paused || state == LinphoneCall.State.PausedByRemote || state == LinphoneCall.State.Pausing ){
                    if (SipCoreManager.getLc().getCurrentCall() != null) {
                    }

                    if (isVideoCall(call)) {
                        // When a video call is paused, the layout falls back to audio. On resume,
                        // enableSpeakerVideo restores video if it is still enabled.
                        switchToAudioCall();
                    }
                }

                if (state == LinphoneCall.State.Resuming) {
                    if (SipCorePreferences.instance().isVideoEnabled() && call.getCurrentParamsCopy().getVideoEnabled()) {
                        enableSpeakerVideo();
                    }

                    if (SipCoreManager.getLc().getCurrentCall() != null) {
                    }
                }

                if (state == LinphoneCall.State.StreamsRunning) {
                    updateVideo(isVideoCall(call));

                    if (SipCorePreferences.instance().isVideoEnabled()) {
                        if (!call.mediaInProgress()) {
                        }
                    }

                    // Reapplies the speaker state chosen on this screen each time streams start
                    // running.
                    SipCoreManager.getLc().enableSpeaker(speakerOn);

                    micMuted = SipCoreManager.getLc().isMicMuted();
                }

                if (state == LinphoneCall.State.CallUpdatedByRemote) {

                    if (!SipCorePreferences.instance().isVideoEnabled()) {
                        // With video disabled in the preferences, this returns before
                        // markCallReady. A remote update therefore does not mark the call ready.
                        return;
                    }

                    boolean remoteVideo = call.getRemoteParams().getVideoEnabled();
                    boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();

                    boolean autoAcceptCameraPolicy = SipCorePreferences.instance().shouldAutomaticallyAcceptVideoRequests();

                    if (remoteVideo && !localVideo && !autoAcceptCameraPolicy && !SipCoreManager.getLc().isInConference()) {
                    }
                }
                // Any other state change that reaches here marks the call as ready, which enables
                // toggleSpeaker.
                markCallReady();
            }
        }
    };

    public void onCallSetupDone() {
        //do nothing
    }

    /**
     * Ends the tracked call, not necessarily the current one, and then closes the screen.
     */
    private void hangUp() {
        SipCoreManager.getLc().terminateCall(call);

        finish();
    }

    /**
     * Lets a fragment register itself as the one currently shown.
     */
    public void setVideoFragment(VideoCallFragment videoFragment) {
        this.videoFragment = videoFragment;
    }

    public void setAudioFragment(AudioFragment audioFragment) {
        this.audioFragment = audioFragment;
    }
}
