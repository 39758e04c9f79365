/*
 * Stand-in for the speech SDK (com.iflytek.cloud): the events of a recognition session.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onError(SpeechError error);

    void onEndOfSpeech();

    void onEvent(int eventType, int param1, int param2, Bundle extras);

    void onResult(RecognizerResult result, boolean isLast);

    void onVolumeChanged(int volume, byte[] data);
}
