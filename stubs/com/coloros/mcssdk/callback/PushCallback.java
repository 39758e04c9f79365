/*
 * Stand-in for the OPPO push SDK (com.coloros.mcssdk.callback): told the result of registering
 * with the push service.
 */
package com.coloros.mcssdk.callback;

public interface PushCallback {
    void onRegister(int responseCode, String registerId);
}
