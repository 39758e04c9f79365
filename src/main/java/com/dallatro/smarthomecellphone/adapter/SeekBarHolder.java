/*
 * Plain view holder with fields for a container, an icon, value, title and unit text and a seek
 * bar; it is distinct from the electric package's SeekBarHolder that ControlAdapter uses.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarHolder {
    LinearLayout container;
    ImageView icon;
    TextView valueText;
    TextView title;
    TextView unitText;
    SeekBar seekBar;
}
