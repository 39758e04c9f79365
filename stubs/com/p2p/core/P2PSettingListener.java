/*
 * Stand-in for the P2P camera SDK (com.p2p.core): the answers to device settings requests
 * (arming, alarm receivers). The app hands an implementation to P2PManager.init.
 */
package com.p2p.core;

public interface P2PSettingListener {

    /** Current arming state of a device: 1 armed, 0 disarmed. */
    void onDefenceState(String deviceId, int state);

    /** The accounts a device pushes its alarms to, and how many it accepts at most. */
    void onAlarmReceivers(String deviceId, String[] receivers, int maxCount);

    /** Answer to P2PHandler.setAlarmReceivers: 0 when stored. */
    void onAlarmReceiversSet(String deviceId, int result);
}
