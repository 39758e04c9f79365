/*
 * Inflates the audio layout for the call screen. On attach it casts its host to
 * CallIncomingActivity and registers itself through setAudioFragment, so the host can reach this
 * fragment after that.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallatro.smarthomecellphone.R;

public class AudioFragment extends Fragment {
	private CallIncomingActivity callActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.audio, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts this fragment; the null
		// check after it only covers a null host.
		callActivity = (CallIncomingActivity) activity;
		if(callActivity!=null) {
			callActivity.setAudioFragment(this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(callActivity!=null) {
		}
	}

}
