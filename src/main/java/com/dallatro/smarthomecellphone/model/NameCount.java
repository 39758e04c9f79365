/*
 * Pairs a name with an int count. The count starts at 0 and the name at null, and the setters
 * accept any value, negative counts included.
 */
package com.dallatro.smarthomecellphone.model;

public class NameCount {
    private String name;
    private int count;

    public String getName () {
        return name;
    }

    public void setName (final String name) {
        this.name = name;
    }

    public int getCount () {
        return count;
    }

    public void setCount (final int count) {
        this.count = count;
    }

}
