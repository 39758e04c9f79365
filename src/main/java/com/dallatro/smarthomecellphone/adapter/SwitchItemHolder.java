/*
 * Plain view holder with fields for a row's container, icon and title and a SwitchButton from the
 * unit.switchbutton package.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

class SwitchItemHolder {
    LinearLayout container;
	ImageView icon;
    TextView title;
    SwitchButton switchView;
}
