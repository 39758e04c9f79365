/*
 * Callback pair for two different actions on an item, given its position and view.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.view.View;

public interface ViewActionListener<T> {
    void onPrimaryAction(int position, T item, View view);
    void onSecondaryAction(int position, T item, View view);

}
