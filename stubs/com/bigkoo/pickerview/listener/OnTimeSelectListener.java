/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview): time picker result listener, called on confirm with the
 * chosen date and the view the picker was shown for.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
