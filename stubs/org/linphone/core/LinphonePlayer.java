/*
 * Stand-in for the Linphone SIP engine API (org.linphone.core), as the app and the com.sipphone.sdk
 * stand-in use it. There is no SIP server or door unit here: a call goes through its states and
 * "connects" to nothing (no audio or video flows).
 */
package org.linphone.core;

import java.io.File;

/**
 * Plays a file into a call. There is no media here: open checks that the file can be read,
 * start reports the end of the file at once.
 */
public class LinphonePlayer {

    public interface Listener {
        void endOfFile(LinphonePlayer player);
    }

    private String path;
    private Listener listener;

    /** 0 when the file can be read, -1 otherwise. */
    public int open(String path, Listener listener) {
        if (path == null || !new File(path).canRead()) {
            return -1;
        }
        this.path = path;
        this.listener = listener;
        return 0;
    }

    /** 0 when a file is open, -1 otherwise. */
    public int start() {
        if (path == null) {
            return -1;
        }
        if (listener != null) {
            listener.endOfFile(this);
        }
        return 0;
    }

    public void close() {
        path = null;
        listener = null;
    }
}
