/*
 * Extends UserProfile and overrides getUid and setUid to read and write the public value field
 * instead. enabled is a separate public flag set through setEnabled.
 */
package com.dallatro.smarthomecellphone.model;

public class Toggle extends UserProfile {
    public int value;
    public boolean enabled;

    @Override
    public int getUid() {
        return value;
    }

    @Override
    public void setUid(final int uid) {
        this.value = uid;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
