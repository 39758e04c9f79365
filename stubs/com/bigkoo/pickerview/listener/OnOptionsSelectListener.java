/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview): option picker result listener, called with the chosen
 * positions of the (up to three) wheels and the view the picker was shown for.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
