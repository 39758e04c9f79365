/*
 * Static help page that makes no requests and keeps no state: onCreateView builds the view and
 * sets its help text from a string resource.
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
 * Help page of SpeechRecognizeActivity (its help button): how to word a voice command.
 */
public class VoiceFaqFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated from BaseFragment's context with no parent, so the root's layout attributes
        // from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_voicefaq, null);
        ((TextView) view.findViewById(R.id.voice_faq)).setText(R.string.vc_help);
        return view;
    }
}
