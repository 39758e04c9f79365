/*
 * Pairs one string key with one string value. Both start null, and the setters replace them with
 * no checks on either.
 */
package com.dallatro.smarthomecellphone.model;

public class KeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }
    public void setKey(final String key) {
        this.key = key;
    }
    public String getValue() {
        return value;
    }
    public void setValue(final String value) {
        this.value = value;
    }

}
