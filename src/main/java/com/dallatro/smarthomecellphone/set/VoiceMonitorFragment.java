/*
 * Static prompt page, built afresh on each onCreateView and holding no state, so
 * SpeechRecognizeActivity can show it again without resetting anything here.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseFragment;

/**
 * First page of SpeechRecognizeActivity, shown while it waits for the user to speak (and again
 * when the device chooser is closed): a prompt to speak a device command.
 */
public class VoiceMonitorFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The given inflater and container are unused; inflating with a null root means the root's
        // layout attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_voicemonitor, null);
        ((TextView) view.findViewById(R.id.voice_tip)).setText(R.string.vc_speak_tip);
        return view;
    }
}
