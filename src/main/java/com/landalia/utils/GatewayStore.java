/*
 * Two in-memory key sets behind one lazily created instance. Every method synchronizes on that
 * instance, so threads see a consistent view. Nothing is saved to disk, so both sets start empty
 * in each process.
 */
package com.landalia.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * What the gateway decided about a camera's AP mode, by key ("GW_IPC_" + device id). A key that
 * is neither blocked nor allowed leaves the camera's own AP state.
 */
public class GatewayStore {

    private static GatewayStore instance;

    private final Set<String> blocked = new HashSet<String>();
    private final Set<String> allowed = new HashSet<String>();

    public static synchronized GatewayStore getInstance() {
        if (instance == null) {
            instance = new GatewayStore();
        }
        return instance;
    }

    public synchronized boolean isApBlocked(String key) {
        return blocked.contains(key);
    }

    public synchronized boolean isApAllowed(String key) {
        return allowed.contains(key);
    }
}
