/*
 * Abstract item source for a wheel picker: a subclass reports how many items there are and returns
 * the view for each index, given a view to refill or null.
 */
package com.landalia.wheel.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items of a wheel picker.
 */
public abstract class WheelAdapter {

    public abstract int getItemsCount();

    /** The view of item index, reusing convertView when it is not null. */
    public abstract View getItem(int index, View convertView, ViewGroup parent);
}
