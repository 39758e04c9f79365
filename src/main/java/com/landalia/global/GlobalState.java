/*
 * Read by ContactManager and ContactDbHelper to limit stored cameras to one account; null until
 * set.
 */
package com.landalia.global;

/**
 * Process-wide state of the camera module: the P2P account id in use ("517400" is the anonymous
 * account). Set after a P2P login or when a saved account is loaded.
 */
public class GlobalState {
    public static String accountId;
}
