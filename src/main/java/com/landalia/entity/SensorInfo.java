/*
 * Holds one sensor's name and on/off state, exposed only through getters.
 */
package com.landalia.entity;

/**
 * A sensor of a camera, shown as a switch: state 1 on, 0 off.
 */
public class SensorInfo {
    private String name;
    private int state;

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
