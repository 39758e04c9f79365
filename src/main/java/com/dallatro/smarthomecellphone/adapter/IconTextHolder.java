/*
 * Plain view holder with fields for a row's container, icon and title text.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class IconTextHolder {
    LinearLayout container;
    ImageView icon;
    TextView title;
}
