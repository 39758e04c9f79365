/*
 * Stand-in for the speech SDK's recognizer (com.iflytek.cloud.SpeechRecognizer). There is no audio
 * here: the utterance is taken as text from the system property "speech.utterance" when a session
 * starts. startListening then reports, on the main thread, onBeginOfSpeech, onEndOfSpeech and (in a
 * later event) one last result in the SDK's JSON shape ({"sn":1,"ls":true,...,"ws":[{"cw":[{"w":utterance}]}]}).
 * With no utterance set the session ends with onError 10118 ("no speech").
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class SpeechRecognizer extends SpeechSession {

    /** The system property the utterance is read from. */
    public static final String UTTERANCE_PROPERTY = "speech.utterance";

    static final int ERROR_NO_SPEECH = 10118;
    static final int ERROR_BUSY = 20017;

    private int sessionCount;
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.reportInit(listener);
        return recognizer;
    }

    /** Starts a session; 0 when it started, 20017 when one is still running. */
    public int startListening(final RecognizerListener listener) {
        if (listening) {
            return ERROR_BUSY;
        }
        listening = true;
        final int session = ++sessionCount;
        final String utterance = System.getProperty(UTTERANCE_PROPERTY, "").trim();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session != sessionCount) {
                    return;
                }
                listening = false;
                if (utterance.length() == 0) {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "No speech detected"));
                    return;
                }
                // onVolumeChanged is never called in this stub, while the SDK reports the volume
                // as it records.
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                // the text comes back after the speech has ended, as a separate event
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session == sessionCount) {
                            // Exactly one result is sent, always with isLast true; the SDK can
                            // deliver the recognised text over several results before the one
                            // marked last.
                            listener.onResult(new RecognizerResult(toResultJson(utterance)), true);
                        }
                    }
                });
            }
        });
        return 0;
    }

    /** Ends the audio of the session; its result still arrives. */
    public void stopListening() {
    }

    /** Drops the running session; nothing more is reported for it. */
    public void cancel() {
        sessionCount++;
        listening = false;
    }

    public boolean destroy() {
        cancel();
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    static String toResultJson(String utterance) {
        try {
            JSONObject word = new JSONObject().put("w", utterance).put("sc", 0);
            JSONObject segment = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
