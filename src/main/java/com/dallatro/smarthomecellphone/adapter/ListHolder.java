/*
 * Plain view holder with fields for a container, a title and a list of row layouts.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class ListHolder {
    LinearLayout container;
    TextView title;
    List<LinearLayout> rows;
}
