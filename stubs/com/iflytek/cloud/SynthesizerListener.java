/*
 * Stand-in for the speech SDK (com.iflytek.cloud): told when a text has been spoken.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onCompleted(SpeechError error);
}
