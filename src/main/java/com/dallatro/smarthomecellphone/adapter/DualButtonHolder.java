/*
 * Package-private view holder with plain fields for a row's container, icon, name text and two
 * buttons; it has no behaviour of its own.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class DualButtonHolder {
    LinearLayout container;
    ImageView icon;
    TextView name;
    Button primaryButton;
    Button secondaryButton;
}
