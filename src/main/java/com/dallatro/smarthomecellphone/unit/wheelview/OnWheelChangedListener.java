/*
 * Callback that WheelView calls with the previous and the new current index after each change.
 */
package com.dallatro.smarthomecellphone.unit.wheelview;

/**
 * Told each time a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
