/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): a push message as the receiver gets it.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Carries only content, unlike the SDK class, which also has a title, description, extras and
 * message id.
 */
public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
