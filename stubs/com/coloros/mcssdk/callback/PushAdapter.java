/*
 * Stand-in for the OPPO push SDK (com.coloros.mcssdk.callback): a PushCallback that ignores every
 * result, for subclasses that handle only some.
 */
package com.coloros.mcssdk.callback;

public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int responseCode, String registerId) {
    }
}
