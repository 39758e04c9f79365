/*
 * Stand-in for the speech SDK's synthesizer (com.iflytek.cloud.SpeechSynthesizer). There is no
 * audio here: a text to speak is written to the Android log (tag "SpeechSynthesizer") and the
 * listener, if any, is told at once that speaking completed.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;


public class SpeechSynthesizer extends SpeechSession {


    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.reportInit(listener);
        return synthesizer;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        Log.i("SpeechSynthesizer", "speak [" + parameters.get("voice_name") + "]: " + text);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(null);
                }
            });
        }
        return 0;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
