/*
 * Plain view holder with fields for a row's container, name, icon and three buttons; it has no
 * behaviour of its own.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class TripleButtonHolder {
    LinearLayout container;
    TextView name;
    ImageView icon;
    Button firstButton;
    Button secondButton;
    Button thirdButton;
}
