/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview, option and time wheel pickers): listener called with the
 * view inflated from the picker's custom layout, so the app can wire its own buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
