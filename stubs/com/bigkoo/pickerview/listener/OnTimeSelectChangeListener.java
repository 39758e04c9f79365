/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview): time picker listener called whenever a wheel turns,
 * with the date the wheels now show.
 */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
