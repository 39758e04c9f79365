/*
 * Stand-in for the P2P camera SDK (com.p2p.core): the events the P2P service reports to the app.
 * The app hands an implementation to P2PManager.init; the stand-in calls it on the main thread.
 */
package com.p2p.core;

public interface P2PEventListener {

    /** Answer to P2PManager.checkPassword: 9997 correct, 9999 wrong password. */
    void onCheckPassword(String deviceId, int result);

    /** Answer to P2PHandler.getFriendStatus: one online state (1 online, 0 offline) per id. */
    void onFriendStatus(String[] deviceIds, int[] states);
}
