/*
 * Groups small listener interfaces for a string result, progress reports with a total and a limit,
 * and several argument-free events; Marker declares no methods at all.
 */
package com.dallatro.smarthomecellphone.unit;

public class Callbacks {

    public interface Marker {
    }

    public interface StringCallback {
        void onResult(String result);
    }

    public interface ProgressCallback {
        void onProgress(int progress, int total, int highLimit);
    }

    public interface EventCallback {
        void onEvent();
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface ActionCallback {
        void onAction();
    }
}
