/*
 * Static flag for whether the camera list is visible, plus a lazily created instance. release
 * clears the flag and drops the instance under the class lock, so the next getInstance creates a
 * new one.
 */
package com.landalia.state;

/**
 * Whether the camera list is on screen.
 */
public class ActivityStateManager {

    private static ActivityStateManager instance;
    private static boolean foreground;

    public static synchronized ActivityStateManager getInstance() {
        if (instance == null) {
            instance = new ActivityStateManager();
        }
        return instance;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    /** Forgets the state when the camera list goes away. */
    public void release() {
        synchronized (ActivityStateManager.class) {
            foreground = false;
            instance = null;
        }
    }
}
