/*
 * Stand-in for the P2P camera SDK's device request handler (com.p2p.core.P2PHandler). The devices
 * are not rebuilt: the stand-in keeps each device's arming state and alarm receiver list in memory
 * and answers through the listeners given to P2PManager.init, on the main thread.
 */
package com.p2p.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class P2PHandler {

    /** How many accounts a device accepts as alarm receivers. */
    static final int MAX_ALARM_RECEIVERS = 5;

    private static P2PHandler instance;

    private final Map<String, Integer> defenceStates = new HashMap<>();
    private final Map<String, String[]> alarmReceivers = new HashMap<>();

    public static synchronized P2PHandler getInstance() {
        if (instance == null) {
            instance = new P2PHandler();
        }
        return instance;
    }

    /** Asks a device for its arming state (answer: P2PSettingListener.onDefenceState). */
    public void queryDefenceState(final String deviceId, String password) {
        final int state;
        synchronized (this) {
            Integer stored = defenceStates.get(deviceId);
            state = stored == null ? 0 : stored;
        }
        P2PManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                P2PSettingListener listener = P2PManager.getInstance().getSettingListener();
                if (listener != null) {
                    listener.onDefenceState(deviceId, state);
                }
            }
        });
    }

    /** Arms (1) or disarms (0) a device; the new state is reported like queryDefenceState. */
    public void setDefence(String deviceId, String password, int state) {
        synchronized (this) {
            defenceStates.put(deviceId, state);
        }
        queryDefenceState(deviceId, password);
    }

    /** Asks a device for its alarm receivers (answer: P2PSettingListener.onAlarmReceivers). */
    public void requestAlarmReceivers(final String deviceId, String password) {
        final String[] receivers;
        synchronized (this) {
            String[] stored = alarmReceivers.get(deviceId);
            receivers = stored == null ? new String[0] : stored.clone();
        }
        P2PManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                P2PSettingListener listener = P2PManager.getInstance().getSettingListener();
                if (listener != null) {
                    listener.onAlarmReceivers(deviceId, receivers, MAX_ALARM_RECEIVERS);
                }
            }
        });
    }

    /** Stores the first count receivers of a device (answer: onAlarmReceiversSet, 0 = stored). */
    public void setAlarmReceivers(final String deviceId, String password, int count, String[] receivers) {
        final int result;
        if (count > MAX_ALARM_RECEIVERS || receivers == null || count > receivers.length) {
            result = 1;
        } else {
            synchronized (this) {
                alarmReceivers.put(deviceId, Arrays.copyOf(receivers, count));
            }
            result = 0;
        }
        P2PManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                P2PSettingListener listener = P2PManager.getInstance().getSettingListener();
                if (listener != null) {
                    listener.onAlarmReceiversSet(deviceId, result);
                }
            }
        });
    }

    /**
     * Asks for the online state of devices (answer: P2PEventListener.onFriendStatus). Without a
     * P2P network every device the app asks about counts as reachable once P2PManager is connected.
     */
    public void getFriendStatus(final String[] deviceIds) {
        final int[] states = new int[deviceIds.length];
        Arrays.fill(states, P2PManager.getInstance().isConnected() ? 1 : 0);
        P2PManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                P2PEventListener listener = P2PManager.getInstance().getEventListener();
                if (listener != null) {
                    listener.onFriendStatus(deviceIds, states);
                }
            }
        });
    }
}
