/*
 * Stand-in for the speech SDK (com.iflytek.cloud): an error of a speech session.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return getMessage() + " (" + errorCode + ")";
    }
}
