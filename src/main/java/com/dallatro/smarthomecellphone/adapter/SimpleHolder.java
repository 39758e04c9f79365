/*
 * Plain view holder with fields for a row's container and title text.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class SimpleHolder {
        LinearLayout container;
        TextView title;
    }
